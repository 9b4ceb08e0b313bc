/*
 * Loads application settings from two database tables and an optional override file into the
 * AppProperties singleton, and offers helpers to upsert one site-local key and to open a JDBC
 * connection from a vault file. reloadProperties reads the default table, then the site-local
 * table, then the override file, and pushes each set to AppProperties in that order; override-file
 * entries also become JVM system properties. SQL and I/O failures are logged or printed rather
 * than thrown to the caller.
 */
package com.zaldetra.truesight.api.properties;

import com.zaldetra.truesight.api.util.CredentialsManagerUtil;
import com.zaldetra.truesight.api.util.DatabaseUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Utility class to read and manage the application properties.
 *
 */
public final class ManageProperties {
    private static final Log LOGGER = LogManager.getInstance().getLogger(ManageProperties.class);
    private static final String TABLE_CONFIGURATION = "configuration";
    private static final String TABLE_SITE_LOCAL_CONFIGURATION = "sitelocalconfiguration";

    /**
     * Both selects return the key in column 1 and the value in column 2, which
     * readPropertiesFromTable relies on by position.
     */
    private static final String SQL_SELECT_ALL_FROM_CONFIGURATION_TABLE = "SELECT key, value FROM " + TABLE_CONFIGURATION;
    private static final String SQL_SELECT_ALL_FROM_SITE_LOCAL_CONFIGURATION_TABLE = "SELECT key, value FROM " + TABLE_SITE_LOCAL_CONFIGURATION;
    private static final String SQL_INSERT_TO_SITE_LOCAL_CONFIGURATION_TABLE = "INSERT INTO " + TABLE_SITE_LOCAL_CONFIGURATION + " (key, value) VALUES (?, ?)";
    /**
     * Parameter order here is value then key, the reverse of the insert, and updateDatabase binds
     * them to match.
     */
    private static final String SQL_UPDATE_TO_SITE_LOCAL_CONFIGURATION_TABLE = "UPDATE " + TABLE_SITE_LOCAL_CONFIGURATION + " set value = ? where key = ?";

    /**
     * Reloads the properties from the database.
     *
     */
    public static final void reloadProperties() {
        // One connection serves both table reads and is closed by try-with-resources; if obtaining
        // it throws SQLException, nothing is applied, not even the override file.
        try (Connection dbConn = DatabaseUtil.getDatabaseConnection()) {
            Properties defaultConfiguration = readPropertiesFromTable(dbConn, SQL_SELECT_ALL_FROM_CONFIGURATION_TABLE);
            Properties siteLocalConfiguration = readPropertiesFromTable(dbConn, SQL_SELECT_ALL_FROM_SITE_LOCAL_CONFIGURATION_TABLE);
            // The default table is pushed before the site-local table, so for a key in both, the
            // site-local value is the one set last.
            AppProperties.getInstance().setProperties(defaultConfiguration);
            AppProperties.getInstance().setProperties(siteLocalConfiguration);

            // Now check if there is a properties override file available at the standard location. If so, load these properties
            // into the System property map and this will take precedence.
            if (new File(AppProperties.getInstance().getPropertiesOverrideFile()).exists()) {
                LOGGER.info("Loading properties from the override file.");
                try {
                    Properties appProps = new Properties();
                    try (FileReader reader = new FileReader(AppProperties.getInstance().getPropertiesOverrideFile())) {
                        appProps.load(reader);
                    }
                    // The casts hold because Properties.load only stores String keys and values.
                    appProps.forEach((key, value) -> System.setProperty((String) key, (String) value));
                    AppProperties.getInstance().setProperties(appProps);
                } catch (Exception ex) {
                    // A failure while reading the file only skips the override step; values
                    // already pushed from the database stay applied.
                    LOGGER.error("BMC_TS-PL000004E", ex);
                }
            }
        } catch (SQLException sqlEx) {
            LOGGER.error("BMC_TS-PL000077E", sqlEx);
        }
    }

    /**
     * Reads all properties from the given table and returns them as {@link Properties} object.
     *
     * @param dbConn the database connection
     * @param sqlQuery the query to be used to read all the entries
     * @return the read properties from the given table
     */
    private static Properties readPropertiesFromTable(@NonNull Connection dbConn, @NonNull String sqlQuery) {
        // Always returns a Properties object, empty when the connection is null or the query
        // fails, so callers can pass it on without a null check.
        Properties retProperties = new Properties();
        if (dbConn != null) {
            try (Statement stmt = dbConn.createStatement();
                    ResultSet rs = stmt.executeQuery(sqlQuery)) {
                while (rs.next()) {
                    // A SQLException on one row only skips that row; the loop goes on to the next.
                    try {
                        String key = rs.getString(1);
                        String value = rs.getString(2);
                        // Rows whose value is SQL NULL are skipped because Properties.setProperty
                        // throws NullPointerException on a null value.
                        if (value != null) {
                            retProperties.setProperty(key, value);
                        }
                    } catch (SQLException sqlEx) {
                        sqlEx.printStackTrace();
                    }
                }
            } catch (SQLException sqlEx) {
                // Rows copied before the failure stay in the returned object.
                LOGGER.error("BMC_TS-PL000077E", sqlEx);
            }
        }

        return retProperties;
    }

    /**
     * Writes one key to the site-local table: it selects by key, updates the value if a row exists
     * and otherwise inserts a new row, then prints the outcome to standard output. The connection
     * belongs to the caller and is not closed here; nothing happens when it is null.
     */
    public static void updateDatabase(Connection databaseConnection, String key, String value) {
        PreparedStatement prepareStatement = null;

        try {
            if (databaseConnection != null) {
                // Appends a key filter to the shared select, giving "SELECT key, value FROM
                // sitelocalconfiguration where key = ? ".
                prepareStatement = databaseConnection.prepareStatement(SQL_SELECT_ALL_FROM_SITE_LOCAL_CONFIGURATION_TABLE + " where key = ? ");
                prepareStatement.setString(1, key);
                ResultSet executeQuery = prepareStatement.executeQuery();

                // check if this key value pair is present in database.
                // if yes, then update the database. Otherwise insert key value pair.
                if (executeQuery.next()) {
                    // Binds value as parameter 1 and key as parameter 2 to match the update
                    // statement's placeholder order.
                    try (PreparedStatement pStmt = databaseConnection.prepareStatement(SQL_UPDATE_TO_SITE_LOCAL_CONFIGURATION_TABLE)) {
                        pStmt.setString(1, value);
                        pStmt.setString(2, key);
                        pStmt.executeUpdate();
                    }
                    System.out.println("Updated property '" + key + "' with value '" + value + "'.");
                } else {
                    try (PreparedStatement pStmt = databaseConnection.prepareStatement(SQL_INSERT_TO_SITE_LOCAL_CONFIGURATION_TABLE)) {
                        pStmt.setString(1, key);
                        pStmt.setString(2, value);
                        pStmt.executeUpdate();
                    }
                    System.out.println("Inserted property '" + key + "' with value '" + value + "'.");
                }

                // The select result is closed after the write; the select statement itself is
                // closed in the finally block.
                if (executeQuery != null) {
                    executeQuery.close();
                }
            }
        } catch (SQLException sqlEx) {
            System.err.println("Unable to get database connection.");
            sqlEx.printStackTrace();
        } finally {
            // Errors while closing are swallowed so they do not replace the outcome already
            // reported.
            try {
                if (prepareStatement != null) {
                    prepareStatement.close();
                }
            } catch (SQLException e) {
                // Intentionally left blank
            }
        }
    }

    /**
     * Opens a new JDBC connection with credentials from the vault file under serverHome:
     * "identity" is the user, and "secret" is decrypted by CredentialsManagerUtil before use. Any
     * failure prints a message to standard error and yields null instead of an exception; a
     * returned connection must be closed by the caller.
     */
    public static Connection getDatabaseConnection(String serverHome) throws SQLException {
        Connection retConnection = null;

        try (FileReader vaultReader = new FileReader(AppProperties.getDBVaultFile(serverHome))) {
            Properties dbVaultProps = new Properties();
            dbVaultProps.load(vaultReader);

            String dbUser = dbVaultProps.getProperty("identity");
            String decryptedDbPasswd = CredentialsManagerUtil.decryptString(dbVaultProps.getProperty("secret"));

            retConnection = DriverManager.getConnection(DatabaseUtil.getDatabaseJdbcConnectionURL(), dbUser, decryptedDbPasswd);
        } catch (IOException ex) {
            System.err.println("Unable to parse dbvault.ks");
        } catch (SQLException e) {
            System.err.println("Database is not running");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // Null here means one of the catch blocks ran.
        return retConnection;
    }
}
