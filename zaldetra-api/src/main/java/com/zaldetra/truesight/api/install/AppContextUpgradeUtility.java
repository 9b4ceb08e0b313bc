/*
 * Upgrade step that rewrites the appid of each AUTOMATIC application row to the uppercase hex
 * CRC32 of its old value. Rows come from one query and are updated one at a time through a second
 * statement reused for each row, so a row that fails to update is logged and skipped.
 */
package com.zaldetra.truesight.api.install;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.CRC32;

public class AppContextUpgradeUtility {
	private static final Log mLogger = LogManager.getInstance().getLogger(AppContextUpgradeUtility.class);

	private static String GET_ALL_APPS_QUERY = "SELECT id,appid FROM " + "application" + " WHERE applicationtype='AUTOMATIC'";
	
	/**
	 * Replaces the appid of an application with its CRC32 hash value.
	 */
	private static String UPDATE_APP_QUERY = "UPDATE " + "application" + " SET appid=? WHERE id=?";
	public static void updateAppId(String serverHome) {
		mLogger.info("Upgrade : appIDs update start");
		// Failure to connect or prepare either statement ends the whole pass; it is logged below
		// and the end marker is still logged.
		try (Connection databaseConnection = ComponentUpgradeUtility.getDatabaseConnection(serverHome)) {
			try (PreparedStatement getAppDetailsQuery = databaseConnection.prepareStatement(GET_ALL_APPS_QUERY)) {
				try (PreparedStatement updateAppDetailsQuery = databaseConnection.prepareStatement(UPDATE_APP_QUERY)) {
					ResultSet appDetailsSet = getAppDetailsQuery.executeQuery();
					while (appDetailsSet.next()) {
						String id = appDetailsSet.getString("id") ; 
						String appId = appDetailsSet.getString("appid");
						// The hash is computed outside the per-row try, so a null appid throws
						// into the outer catch and stops the remaining rows.
						String appidHashValue = crc32Hash(appId);
						try {
							updateAppDetailsQuery.setString(1, appidHashValue);
							updateAppDetailsQuery.setString(2, id);
							updateAppDetailsQuery.executeUpdate();
						} catch(Exception exception) {
							mLogger.error("Upgrade : Exception Got while updating application with ID = " + id, exception);
						}
					}
				}
			}
		} catch (Exception exception) {
			mLogger.error("Upgrade : Exception Got while saving the content", exception);
		}
		mLogger.info("Upgrade : appIDs update end");
	}
	
	/**
	 * This method returns the appID checksum value(Hash value for give input string)
	 * @param
	 * stringToHash String appID
	 * @return
	 * checksum value of crc32 for appID
	 */
	private static String crc32Hash(String stringToHash){
		CRC32 crc32 = new CRC32();
	      crc32.update(stringToHash.getBytes());
	      long checksum = crc32.getValue();
	      // Hex is not zero-padded: a checksum of 0x0A1B2C3D becomes A1B2C3D, seven characters
	      // rather than eight.
	      return Long.toHexString(checksum).toUpperCase();
	}
}
