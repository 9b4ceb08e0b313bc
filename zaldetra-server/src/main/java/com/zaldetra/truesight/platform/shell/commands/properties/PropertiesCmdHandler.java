/*
 * Implements the properties shell command, with list, set and reload subcommands for configuration
 * key/value pairs. list opens a database connection, reads the default and site-local tables,
 * drops defaults whose key also has a site-local row, and prints both groups as one sorted,
 * bordered table. set checks key and value lengths, can encrypt the value, and writes it through
 * ManageProperties.updateDatabase. reload posts a JSON request to the local HTTPS web service on
 * the configured port. Column widths live in the instance fields keyLength and valLenght, which
 * calculateLength raises and listProperties reads and pads.
 */
package com.zaldetra.truesight.platform.shell.commands.properties;

import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.properties.ManageProperties;
import com.zaldetra.truesight.api.util.CredentialsManagerUtil;
import com.zaldetra.truesight.platform.etl.component.management.utils.HttpClient;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Scanner;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesCmdHandler implements ShellCommand {
    private static final String SUBCMD_LIST = "list";
    private static final String SUBCMD_SET = "set";
    private static final String SUBCMD_RELOAD = "reload";
    private static final String PROPERTY_ENCRYPT = "encrypt";
    /**
     * Maximum key length accepted by set, in characters; a 256-character key passes and a
     * 257-character key is rejected.
     */
    private static final int KEY_LENGTH = 256;
    /**
     * Maximum value length for set, checked on the plain value before any encryption.
     */
    private static final int VALUE_LENGTH = 512;
    private static final String TABLE_CONFIGURATION = "configuration";
    private static final String TABLE_SITE_LOCAL_CONFIGURATION = "sitelocalconfiguration";
    private static final String SQL_SELECT_ALL_FROM_CONFIGURATION_TABLE = "SELECT key, value FROM " + TABLE_CONFIGURATION;
    private static final String SQL_SELECT_ALL_FROM_SITE_LOCAL_CONFIGURATION_TABLE = "SELECT key, value FROM " + TABLE_SITE_LOCAL_CONFIGURATION;

    /**
     * Widest key and value seen by calculateLength; they are passed through instance state rather
     * than return values, and listProperties adds padding to keyLength before printing.
     */
    private int keyLength = 0;
    private int valLenght = 0;

    @Override
    public void handle(@Nullable Optional<List<String>> argsList) throws Exception {
        // With no arguments only usage is printed. The first element picks the subcommand after
        // trimming and lower-casing, so " LIST " selects list, and the remaining elements go to
        // the handler.
        if (argsList.isPresent()) {
            String subCmd = argsList.get().get(0);
            switch (subCmd.trim().toLowerCase()) {
                case SUBCMD_LIST:
                    listProperties(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
                    break;
                case SUBCMD_SET:
                    setProperty(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
                    break;
                case SUBCMD_RELOAD:
                    reloadProperties(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
                    break;
                default:
                    usage();
                    break;
            }
        } else {
            usage();
        }
    }

    /**
     * Reload properties.
     *
     * @param argsWithoutFirstElement
     *            the args without first element
     */
    @SuppressWarnings({"fallthrough","null" })
    private void reloadProperties(List<String> argsWithoutFirstElement) {
        System.out.print("Reloading properties ....\n");

        try {
            // The port comes from the server home's configuration for the HTTPS web server
            // component, or its default, and the request body is {"type":"reloadProperties"}.
            int port = PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(), PortsManager.PortComponent.WEBSRV_HTTPS);
            JSONObject inputData = new JSONObject();
            inputData.put("type", "reloadProperties");
            HttpResponse response = HttpClient.postWebServiceCall("https://localhost:" + port + "/tsws/10.0/api/tssh/cmdhandler", inputData);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 counts as success. Other codes are printed, and connection, JSON and
            // key-store errors go to stderr instead of leaving the method.
            if (statusCode == 200) {
                System.out.println("Reload completed.");
            } else {
                System.out.println("Reload failed. with error code : " + statusCode);
            }
        } catch (IOException | JSONException e) {
            System.err.println("Server is not reachable/unavailable:" + e.getMessage());
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            System.err.println("Key Stroke exception :" + e.getMessage());
        }
    }

    /**
     * List properties.
     *
     * @param argsWithoutFirstElement
     *            the args without first element
     */
    private void listProperties(List<String> argsWithoutFirstElement) {
        Connection databaseConnection = null;
        try {
            databaseConnection = ManageProperties.getDatabaseConnection(ShellMain.getServerHome());
            // Both tables are read over the same connection; a failed read yields an empty
            // Properties, so the table can print with no rows.
            Properties defaultConfiguration = readPropertiesFromTable(databaseConnection, SQL_SELECT_ALL_FROM_CONFIGURATION_TABLE);
            Properties siteLocalConfiguration = readPropertiesFromTable(databaseConnection, SQL_SELECT_ALL_FROM_SITE_LOCAL_CONFIGURATION_TABLE);
            // TreeMap orders rows by key, so each group is printed alphabetically.
            Map<Object, Object> sortedSiteLocalConfiguration = new TreeMap<Object, Object>();
            // A key present in both tables keeps only its site-local value, so each key appears
            // once. For example, if both tables hold "a", the default "a" is removed and the
            // site-local "a" is printed.
            siteLocalConfiguration.forEach((key, value) -> {
                if (defaultConfiguration.containsKey(key)) {
                    defaultConfiguration.remove(key);
                }
                sortedSiteLocalConfiguration.put(key, value);
            });
            Map<Object, Object> sortedDefaultConfiguration = new TreeMap<Object, Object>();
            sortedDefaultConfiguration.putAll(defaultConfiguration);
            // Widths are taken after overridden defaults are removed, across both groups.
            calculateLength(defaultConfiguration);
            calculateLength(siteLocalConfiguration);
            // The extra 3 leaves room around the key. Default rows print "^" plus the key padded
            // to keyLength, and site-local rows pad the key to keyLength+1, so both columns line
            // up. For a widest key of 10, keyLength becomes 13 and every key cell is 14
            // characters.
            keyLength = keyLength + 3;
            // Border width is count+6 ('+', count+1 dashes, "---+"). This matches a row's "|  " +
            // (keyLength+1) + valLenght + " |".
            printBorder(keyLength + valLenght);
            // The leading newline ends the border line, because printBorder does not print one.
            System.out.println(String.format("\n%s%-" + (keyLength + 1) + "s%-" + valLenght + "s%s", "|  ", "PropertyName", "PropertyValue", " |"));
            printBorder(keyLength + valLenght);
            System.out.println();
            int actKeyLength = keyLength;
            int actValLenght = valLenght;
            // Default rows come first and are marked with a caret; site-local rows follow without
            // it.
            sortedDefaultConfiguration.forEach((key, value) -> {
                System.out.println(String.format("%s^%-" + actKeyLength + "s%-" + actValLenght + "s%s", "|  ", key, value, " |"));
            });

            sortedSiteLocalConfiguration.forEach((key, value) -> {
                System.out.println(String.format("%s%-" + (actKeyLength + 1) + "s%-" + actValLenght + "s%s", "|  ", key, value, " |"));
            });
            printBorder(keyLength + valLenght);
        } catch (SQLException e) {
            System.err.println("Unable to get database connection.");
        } finally {
            // The connection is closed in finally, including on the early paths, and a failure to
            // close is ignored.
            if (databaseConnection != null) {
                try {
                    databaseConnection.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Raises keyLength and valLenght to the longest key and value strings in the given set; an
     * empty set leaves both unchanged.
     */
    private void calculateLength(Properties configuration) {
        for (Iterator<Map.Entry<Object, Object>> iterator = configuration.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Object, Object> next = iterator.next();
            int kLength = next.getKey().toString().length();
            keyLength = (keyLength < kLength) ? kLength : keyLength;
            int vLength = next.getValue().toString().length();
            valLenght = (valLenght < vLength) ? vLength : valLenght;
        }
    }

    /**
     * Prints the ---border.
     */
    private void printBorder(int count) {
        // Prints without a trailing newline, so callers end the line themselves.
        System.out.print('+');
        for (int i = 0; i < (count + 1); i++) {
            System.out.print('-');
        }
        System.out.print("---+");
    }

    /**
     * With one argument it asks before storing an empty value. With two or more it stores the
     * second argument under the first, encrypting it when a third argument is "encrypt". With none
     * it prints usage. The connection is opened before the argument count is checked.
     */
    @SuppressWarnings({ "fallthrough", "null" })
    /**
     * Sets the.
     *
     * @param argsWithoutFirstElement
     *            the args without first element
     */
    private void setProperty(List<String> argsWithoutFirstElement) {
        String key = null;
        String value = null;
        if (argsWithoutFirstElement != null) {
            Connection databaseConnection = null;
            try {
                databaseConnection = ManageProperties.getDatabaseConnection(ShellMain.getServerHome());
                if (argsWithoutFirstElement.size() == 1) {
                    key = argsWithoutFirstElement.get(0);
                    // Returning here skips the write, but the finally block still closes the
                    // connection.
                    if (key.length() > KEY_LENGTH) {
                        System.err.println("Key length is exceeded max length (" + KEY_LENGTH + " chars)");
                        return;
                    }
                    System.out.println("Property '" + key + "' will be updated with empty value, do you want to proceed (y/n) ?");
                    Scanner scanner = new Scanner(System.in);
                    // Reads a single token; only "y" or "yes", in any case, proceeds, and any
                    // other answer leaves the property unchanged.
                    String next = scanner.next();
                    if ("y".equalsIgnoreCase(next) || "yes".equalsIgnoreCase(next)) {
                        ManageProperties.updateDatabase(databaseConnection, key, "");
                    }
                    scanner.close();
                } else if (argsWithoutFirstElement.size() >= 2) {
                    key = argsWithoutFirstElement.get(0);
                    if (key.length() > KEY_LENGTH) {
                        System.err.println("Key length is exceeded max length (" + KEY_LENGTH + " chars)");
                        return;
                    }
                    value = argsWithoutFirstElement.get(1);
                    if (value.length() > VALUE_LENGTH) {
                        System.err.println("Value length is exceeded max length (" + VALUE_LENGTH + " chars)");
                        return;
                    }
                    // Encryption happens only with exactly three arguments and a third equal to
                    // "encrypt" ignoring case. With four or more arguments the extras are ignored
                    // and the plain value is stored.
                    if (argsWithoutFirstElement.size() == 3) {
                        String encryptValue = argsWithoutFirstElement.get(2);
                        if (encryptValue != null && encryptValue.equalsIgnoreCase(PROPERTY_ENCRYPT)) {
                            try {
                                value = CredentialsManagerUtil.encryptString(value);
                            } catch (Exception e) {
                                System.err.println("Error in encrypting the value " + e.getMessage());
                                return;
                            }
                        }
                    }
                    ManageProperties.updateDatabase(databaseConnection, key, value);
                } else {
                    usage();
                }
            } catch (SQLException e) {
                System.err.println("Unable to get Database Connection.");
            } finally {
                if (databaseConnection != null) {
                    try {
                        databaseConnection.close();
                    } catch (SQLException e) {
                    }
                }
            }
        } else {
            usage();
        }
    }

    /**
     * Usage.
     */
    private void usage() {
        // Arrays.toString wraps the help text in square brackets.
        System.out.println(Arrays.toString(getHelpInformation()));
    }

    @Override
    public String[] getHelpInformation() {
        return new String[] { "Usage : tssh properties [list | set {propertyName} {propertyValue}] | reload" };
    }

    @Override
    public List<String> getOptions() {
        // Lists the subcommands that handle dispatches on.
        String[] options = new String[] { SUBCMD_LIST, SUBCMD_SET, SUBCMD_RELOAD };
        return Arrays.asList(options);
    }

    /**
     * Read properties from table.
     *
     * @param dbConn
     *            the {@link Connection}
     * @param sqlQuery
     *            the String
     * @return {@link Properties}
     */
    private Properties readPropertiesFromTable(Connection dbConn, final String sqlQuery) {
        // Returns an empty Properties when dbConn is null or the query fails. A row that fails to
        // read is skipped, and a null value is stored as "" because Properties rejects null
        // values.
        Properties retProperties = new Properties();
        if (dbConn != null) {
            Statement stmt;
            try {
                stmt = dbConn.createStatement();
                ResultSet rs = stmt.executeQuery(sqlQuery);
                while (rs.next()) {
                    try {
                        String key = rs.getString(1);
                        String value = rs.getString(2);
                        retProperties.setProperty(key, value == null ? "" : value);
                    } catch (SQLException sqlEx) {
                        sqlEx.printStackTrace();
                    }
                }
            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
            }
        }
        return retProperties;
    }
}
