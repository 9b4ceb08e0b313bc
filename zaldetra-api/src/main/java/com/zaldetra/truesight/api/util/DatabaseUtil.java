package com.zaldetra.truesight.api.util;

import com.zaldetra.truesight.api.install.DatabaseConfigurationUtil;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Provides utility methods that other TrueSight products can use for database related work.
 */
public class DatabaseUtil {
	private static final Log LOGGER = LogManager.getInstance().getLogger (DatabaseUtil.class);
	
	/** True Sight's main database name */
	public static final String TRUESIGHT_DB_NAME		             	 = "truesight";	
	
	public static final String DB_PROPS_SECRET_KEY                  = "secret";
	public static final String DB_PROPS_IDENTITY_KEY                = "identity";
	public static final String DB_PROPS_HOST_KEY                    = "host";
	public static final String DB_PROPS_PORT_KEY                    = "port";
	public static final String DB_PROPS_IMPERSONATE_USER_KEY        = "impersonateuseras";
	
	public static @NonNull String getDatabaseJdbcConnectionURL () {
		String dbHost = AppProperties.getInstance ().getProperty (DB_PROPS_HOST_KEY).orElse (null);
		String dbPort = AppProperties.getInstance ().getProperty (DB_PROPS_PORT_KEY).orElse (null);
		return String.format ("jdbc:postgresql://%s:%s/%s", dbHost, dbPort, TRUESIGHT_DB_NAME);
	}
	
	/**
	 * This method will attempt to make a connection to postgres using credentials stored in the application properties.
	 * @return true if a connection could be opened
	 */
	public static boolean isDatabaseReachable () {
		boolean retValue = false;
		// The connection is opened only as a probe. Try-with-resources closes it before returning.
		try (Connection dbConn = getDatabaseConnection ()) {
			if (dbConn != null) {
				retValue = true;
			}
		} catch (SQLException sqlEx) {
			// Any SQLException from the attempt counts as unreachable.
			LOGGER.error ("BMC_TS-PL000007F", sqlEx);
		}
		return retValue;
	}
		
	/**
	 * This method will return a connection to postgres using credentials stored in the application properties.
	 * @return the database connection
	 */
	@SuppressWarnings ("null")
	public static @Nullable Connection getDatabaseConnection () throws SQLException {
		String dbUser = AppProperties.getInstance ().getProperty (DB_PROPS_IDENTITY_KEY).orElse (null);
		String decryptedDbPasswd = null;
		try {
			// If decryption throws, the password stays null and the connection is still attempted
			// with it.
			decryptedDbPasswd = CredentialsManagerUtil.decryptString (AppProperties.getInstance ().getProperty (DB_PROPS_SECRET_KEY).orElse (null));
		} catch (Exception e) {
			// Can drop this exception
		}
		Connection retConnection = DriverManager.getConnection (getDatabaseJdbcConnectionURL (), dbUser, decryptedDbPasswd);
		return retConnection;
	}
	
	/**
	 * This method will retry a pre-configured number of times with a delay
	 * between attempts to figure out if the database is reachable. This method blocks until a result is returned.
	 * 
	 * Supports the following application property
	 * db.conn.maxretrycount - Default will be 15, with a 20 second delay between each attempt which means 300 seconds will be the upper 
	 * time limit this will wait until the database is ready. Min limit of 15 and max limit of 90 retries will be applied.
	 */
	public static boolean isDatabaseReachableWithRetry () {
		boolean retValue = false;
		int retryCount = 0;
		// Default 15, kept within 15..90. Every failed attempt sleeps 20 s, the last one too, so
		// 15 attempts wait 300 s and 90 wait 1800 s.
		int maxRetryCount = AppProperties.getInstance ().getPropertyAsInt ("db.conn.maxretrycount", 15, 15, 90);
		int delayBetweenAttemptsInSecs = 20;
		// The post-increment gives exactly maxRetryCount attempts.
		while (retryCount++ < maxRetryCount) {
			retValue = isDatabaseReachable ();
			if (retValue) break;
			try {
				// An interrupt ends only the current sleep, and the attempts go on.
				Thread.sleep (delayBetweenAttemptsInSecs * 1000);
			} catch (InterruptedException intrEx) {
				
			}
		}
		return retValue;
	}
	
	public static boolean writePropertyToConfigurationTable (@NonNull String key, @NonNull String value) {
		boolean retStatus = false;
		try (Connection conn = getDatabaseConnection ()){
			// A connection is opened even for a blank key. A blank or whitespace-only key writes
			// nothing and returns false.
			if (key != null && !key.trim ().equals ("")) {
				if (value == null) value = "";
				// An existing key is updated; only a new one is inserted.
				PreparedStatement update = conn.prepareStatement ("update configuration set value = ? where key = ?");
				update.setString (1, value.trim ());
				update.setString (2, key.trim ());
				String insertQuery = "insert into configuration(key, value) values (?, ?)";
				PreparedStatement stmt = conn.prepareStatement (insertQuery);
				stmt.setString (1, key.trim ());
				stmt.setString (2, value.trim ());
				if (update.executeUpdate () == 0) stmt.executeUpdate ();
				retStatus = true;
			}
		} catch (Exception sqlEx) {
			LOGGER.error ("Unable to write to Configuration table.", sqlEx);
		}
		
		return retStatus;
	}
	
	public static boolean isHighAvailabilityEnabled () {
		boolean retStatus = false;
		try (Connection conn = getDatabaseConnection ()){
			Statement stmt  = conn.createStatement ();
			// A site-local row takes precedence. The global table is read only when no site-local
			// row exists, so a site-local "false" hides a global "true".
			ResultSet rs = stmt.executeQuery ("select value from sitelocalconfiguration where key = 'ha.enabled'");
			if (rs.next ()) {
				String value = rs.getString (1);
				try {
					// parseBoolean gives true only for "true" in any case. Anything else, null
					// included, gives false.
					retStatus = Boolean.parseBoolean (value);
				} catch (Exception e) {
					// Can ignore this exception
				}
			} else {
				// Fall back to the global configuration table
				rs = stmt.executeQuery ("select value from configuration where key = 'ha.enabled'");
				if (rs.next ()) {
					String value = rs.getString (1);
					try {
						retStatus = Boolean.parseBoolean (value);
					} catch (Exception e) {
						// Can ignore this exception
					}
				}
			}
		} catch (SQLException sqlEx) {
			LOGGER.error ("BMC_TS-PL000007F", sqlEx);
		}
		
		return retStatus;
	}
	
	public static void databaseInitForComponent (String sqlFilePath) throws SQLException {
		String dbPort = AppProperties.getInstance ().getProperty (DB_PROPS_PORT_KEY).orElse (null);
		String dbUser = AppProperties.getInstance ().getProperty (DB_PROPS_IDENTITY_KEY).orElse (null);
		
		String dbPasswd = null;
		try {
			dbPasswd = CredentialsManagerUtil.decryptString (AppProperties.getInstance ().getProperty (DB_PROPS_SECRET_KEY).orElse (null));
		} catch (Exception e) {
			// Can drop this exception
		}
		// Host is not passed, only the port. Integer.parseInt throws NumberFormatException when
		// the port property is missing or not numeric.
		DatabaseConfigurationUtil.importIntoDatabase (AppProperties.getInstance ().getServerHome (), "truesight", 
			  dbUser, dbPasswd,  Integer.parseInt (dbPort), sqlFilePath);
	}
}
