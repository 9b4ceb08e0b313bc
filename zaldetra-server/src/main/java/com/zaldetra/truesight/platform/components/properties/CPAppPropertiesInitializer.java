/*
 * Builds the in-memory application property cache at startup. Values come from the configuration
 * and site-local configuration tables and an optional override file, while an optional upload file
 * is written into the site-local table and then deleted. One database connection is shared by the
 * table reads, the upload write and any missing server UUID or release information, and it is
 * closed before the port, encryption key and high-availability settings are added. A database
 * failure is logged, and the rest of the settings are still loaded.
 */
package com.zaldetra.truesight.platform.components.properties;

import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.api.util.DatabaseUtil;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CPAppPropertiesInitializer implements StartupTask {

	private static final Log mLogger = LogManager.getInstance().getLogger(CPAppPropertiesInitializer.class);

	private static final String TABLE_CONFIGURATION = "configuration";
	private static final String TABLE_SITE_LOCAL_CONFIGURATION = "sitelocalconfiguration";

	private static final String SQL_SELECT_ALL_FROM_CONFIGURATION_TABLE = "SELECT key, value FROM " + TABLE_CONFIGURATION;
	private static final String SQL_SELECT_ALL_FROM_SITE_LOCAL_CONFIGURATION_TABLE = "SELECT key, value FROM "
			+ TABLE_SITE_LOCAL_CONFIGURATION;
	private static final String SQL_INSERT_TO_SITE_LOCAL_CONFIGURATION_TABLE = "INSERT INTO "
			+ TABLE_SITE_LOCAL_CONFIGURATION + " (key, value) VALUES (?, ?)";
	private static final String SQL_INSERT_INTO_CONFIGURATION_TABLE = "INSERT INTO "
			+ TABLE_CONFIGURATION + " (key, value) VALUES (?, ?)";


	/**
	 * Eagerly created single instance, reached only through getInstance because the constructor is
	 * private.
	 */
	private static CPAppPropertiesInitializer INSTANCE = new CPAppPropertiesInitializer();

	private CPAppPropertiesInitializer() {
	}

	public static CPAppPropertiesInitializer getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean initialize() {

		mLogger.info("Started Properties Cache initialization");

		try (Connection dbConn = DatabaseUtil.getDatabaseConnection()) {
			
			// Default rows are applied first, then site-local rows, so this order decides which
			// source is applied last for a shared key.
			Properties defaultConfiguration = readPropertiesFromTable(dbConn, SQL_SELECT_ALL_FROM_CONFIGURATION_TABLE);
			Properties siteLocalConfiguration = readPropertiesFromTable(dbConn, SQL_SELECT_ALL_FROM_SITE_LOCAL_CONFIGURATION_TABLE);
			
			AppProperties.getInstance().setProperties(defaultConfiguration);
			AppProperties.getInstance().setProperties(siteLocalConfiguration);
			
			// Read from properties OVERRIDE file
			if (new File(AppProperties.getInstance().getPropertiesOverrideFile()).exists()) {
				mLogger.info("Loading properties from the override file.");
				try {
					Properties appProps = new Properties();
					try (FileReader reader = new java.io.FileReader(AppProperties.getInstance().getPropertiesOverrideFile())) {
						appProps.load(reader);
					}
					appProps.forEach((key, value) -> {
						// Each override entry also becomes a JVM system property, so code that
						// reads System.getProperty sees the same value.
						System.setProperty((String) key, (String) value);
					});
					AppProperties.getInstance().setProperties(appProps);
				} catch (Exception ex) {
					mLogger.error("BMC_TS-PL000004E", ex);
				}
			}

			// Read from properties UPLOAD file
			File propsUploadFile = new File(AppProperties.getInstance().getPropertiesUploadFile());
			// canWrite is false for a missing file, so this single check covers both "no upload"
			// and "not writable".
			if (propsUploadFile.canWrite()) {
				mLogger.info("Loading properties from the upload file.");
				try {
					Properties appProps = new Properties();
					try (FileReader reader = new java.io.FileReader(AppProperties.getInstance().getPropertiesUploadFile())) {
						appProps.load(reader);
					}
					// Uploaded values go into the site-local table, and writePropertiesToTable
					// also pushes each one into the in-memory cache.
					writePropertiesToTable(dbConn, appProps);
				} catch (Exception ex) {
					mLogger.error("BMC_TS-PL000004E", ex);
				} finally {
					// Delete the properties file
					try {
						// The file is removed whether or not loading succeeded, so an upload is
						// processed at most once. If deletion fails now, it is retried at JVM
						// exit.
						if (!propsUploadFile.delete()) {
							propsUploadFile.deleteOnExit();
						}
					} catch (Exception ignoredEx) {}
				}
			}
			
			// Server UUID
			String srvUuid = AppProperties.getInstance().getServerUUID().orElse(null);
			// A UUID is generated only when none was loaded. The in-memory value is set only after
			// the insert succeeds, so a failed insert leaves the property unset for this run.
			if (srvUuid == null) {
				srvUuid = UUID.randomUUID().toString();
				try (PreparedStatement pStmt = dbConn.prepareStatement(SQL_INSERT_INTO_CONFIGURATION_TABLE)) {
					pStmt.setString(1, "server.uuid");
					pStmt.setString(2, srvUuid);
					pStmt.executeUpdate();
					AppProperties.getInstance().setProperty("server.uuid", srvUuid);
				} catch (SQLException sqlEx) {
					// A failure to store the UUID in the DB is ignored
				}
			}
			
			// Server Release Information
			String releaseInformation = AppProperties.getInstance().getServerReleaseInformation().orElse(null);
			if (releaseInformation == null) {
				List<String> releaseInfoList = FileManagerUtil.getReleaseInformation(AppProperties.getInstance().getServerHome()).orElse(null);
				// The release file must give exactly two entries, release number first and build
				// number second. Any other count leaves both properties unset.
				if (releaseInfoList != null && releaseInfoList.size() == 2) {
					String releaseInfoStr = releaseInfoList.get(0);
					String buildInfoStr = releaseInfoList.get(1);
					// Both values must be non-blank. They are trimmed before being stored in the
					// table and in the cache.
					if (releaseInfoStr != null && !releaseInfoStr.trim().equals("") && buildInfoStr != null && !buildInfoStr.trim().equals("")) {
						try (PreparedStatement pStmt = dbConn.prepareStatement(SQL_INSERT_INTO_CONFIGURATION_TABLE)) {
							pStmt.setString(1, "server.release.number");
							pStmt.setString(2, releaseInfoStr.trim());
							pStmt.executeUpdate();
							pStmt.clearParameters();
							pStmt.setString(1, "server.build.number");
							pStmt.setString(2, buildInfoStr.trim());
							pStmt.executeUpdate();
						} catch (SQLException sqlEx) {
							// A failure to store the release information in the DB is ignored
						}
						// The cache is updated even when the database insert above failed.
						AppProperties.getInstance().setProperty("server.release.number", releaseInfoStr.trim());
						AppProperties.getInstance().setProperty("server.build.number", buildInfoStr.trim());
					}
				}
			}


		} catch (SQLException sqlEx) {
			mLogger.error("BMC_TS-PL000077E", sqlEx);
		}

		// Component ports
		String serverHome = AppProperties.getInstance().getServerHome();

		// Port settings are outside the connection block, so they are set even if the database was
		// unreachable. Each int port is turned into a string by concatenating it with "".
		AppProperties.getInstance().setProperty("server.port.db",
				"" + PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.DATABASE));
		AppProperties.getInstance().setProperty("server.port.egw",
				""
						+ PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.EVENT_GATEWAY));
		AppProperties.getInstance().setProperty("server.port.idx.client",
				"" + PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.IDXSRV_CLIENT));
		AppProperties.getInstance().setProperty("server.port.idx.rest",
				"" + PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.IDXSRV_REST));
		AppProperties.getInstance().setProperty("server.port.websrv.http",
				"" + PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.WEBSRV_HTTP));
		AppProperties.getInstance().setProperty("server.port.websrv.https",
				"" + PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.WEBSRV_HTTPS));

		// EVENT GATEWAY encryption key
		AppProperties.getInstance().setProperty("server.eventgateway.encryption.key",
				FileManagerUtil.readEventGatewayEncryptionKeyFromFile(serverHome));


		// High Availability settings
		AppProperties.getInstance().setProperty("ha.enabled", DatabaseUtil.isHighAvailabilityEnabled() + "");
		// When the database reports HA off, a master or standby denote file still turns it on,
		// with the master file checked first. If neither file exists, ha.master.node is left
		// unset.
		if (!AppProperties.getInstance().getPropertyAsBoolean("ha.enabled", false)) {
			// HA is not configured in the database; a node denote file still marks this node as part of an HA pair
			if (new File(AppProperties.getInstance().getHighAvailabilityMasterNodeDenoteFile()).exists()) {
				AppProperties.getInstance().setProperty("ha.master.node", "true");
				AppProperties.getInstance().setProperty("ha.enabled", "true");
			} else if (new File(AppProperties.getInstance().getHighAvailabilityStandbyNodeDenoteFile()).exists()) {
				AppProperties.getInstance().setProperty("ha.master.node", "false");
				AppProperties.getInstance().setProperty("ha.enabled", "true");
			}
		} else {
			// HA is configured, but we need to see if we are a STANDBY or an ACTIVE node
			if (new File(AppProperties.getInstance().getHighAvailabilityMasterNodeDenoteFile()).exists()) {
				// With HA already enabled, this node is master only when the master denote file
				// exists. Otherwise it is recorded as standby.
				AppProperties.getInstance().setProperty("ha.master.node", "true");
			} else {
				AppProperties.getInstance().setProperty("ha.master.node", "false");
			}
		}

		// Register the High Availability unique name
		String idxServerClusterName = FileManagerUtil.readIndexServerPropertyFromFile(
				serverHome, "cluster.name");
		// A missing or blank cluster.name from the index server file falls back to "truesight".
		if (idxServerClusterName == null || idxServerClusterName.trim().equals("")) {
			idxServerClusterName = "truesight";
		}
		AppProperties.getInstance().setProperty("ha.server.pair.uniquename", idxServerClusterName);

		mLogger.info("Completed Properties Cache initialization");

		// Returns true on every path, including after a logged database error.
		return true;
	}

	// -------------------------------------------------------------------------
	// PRIVATE METHODS
	// -------------------------------------------------------------------------

	private static Properties readPropertiesFromTable(@NonNull Connection dbConn, @NonNull String sqlQuery) {

		// Rows with a null value are skipped. A row that fails to read is printed and skipped, and
		// the remaining rows are still read.
		Properties retProperties = new Properties();

		// A null connection gives an empty Properties. A failed query is logged and returns
		// whatever rows were collected before the failure.
		if (dbConn != null) {
			try (Statement stmt = dbConn.createStatement();
					ResultSet rs = stmt.executeQuery(sqlQuery)) {
				while (rs.next()) {
					try {
						String key = rs.getString(1);
						String value = rs.getString(2);
						
						if (value != null) {
							retProperties.setProperty(key, value);
						}
					} catch (SQLException sqlEx) {
						sqlEx.printStackTrace();
					}
				}
			} catch (SQLException sqlEx) {
				mLogger.error("BMC_TS-PL000077E", sqlEx);
			}
		}

		return retProperties;
	}


	private static void writePropertiesToTable(@NonNull Connection dbConn, @NonNull Properties props) {
		if (dbConn != null && props != null) {
			// One prepared statement is reused for every entry, with parameters cleared before
			// each row.
			try (PreparedStatement pStmt = dbConn.prepareStatement(SQL_INSERT_TO_SITE_LOCAL_CONFIGURATION_TABLE)) {
				props.forEach((key, value) -> {
					String keyStr = (String) key;
					// Entries whose key is blank are skipped.
					if (keyStr != null && !keyStr.trim().equals("")) {
						String valueStr = (String) value;
						if (valueStr == null) {
							value = "";
						}
						try {
							pStmt.clearParameters();
							pStmt.setString(1, keyStr);
							// The table gets the trimmed value, while the cache below gets it
							// untrimmed. For example, " abc " is stored as "abc" in the table and
							// " abc " in memory.
							pStmt.setString(2, valueStr.trim());
							pStmt.executeUpdate();
							// Also update the values into the in-memory Properties
							AppProperties.getInstance().setProperty(keyStr, valueStr);
						} catch (SQLException sqlEx1) {
							// A failed row is logged and the loop continues with the next entry.
							mLogger.error("BMC_TS-PL000077E",
									sqlEx1);
						}
					}
				});
			} catch (SQLException sqlEx) {
				mLogger.error("BMC_TS-PL000077E", sqlEx);
			}
		}
	}

}
