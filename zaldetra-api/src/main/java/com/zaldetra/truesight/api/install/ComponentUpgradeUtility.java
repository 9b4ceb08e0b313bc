/*
 * Copies component, proxy and patrol agent rows out of a PostgreSQL database into three JSON files
 * in the server temp folder, and later reads those files back into differently shaped tables of a
 * database reached the same way. exportComponentsDetails must run first: it writes the files and
 * records the server home in a static field. Every import step reuses that field, falling back to
 * the configured server home when it is still null. importComponentsDetails then loads components
 * (with their attribute rows and the component id generator), patrol agents and proxies in that
 * order, and finally rewrites each dashboard's JSON to tag every dashlet with a component type.
 * Every step opens its own connection through getDatabaseConnection.
 */
package com.zaldetra.truesight.api.install;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.CredentialsManagerUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * All members are static; the only state is the shared serverHome field that links the export half
 * to the import half.
 */
public final class ComponentUpgradeUtility {

    /**
     * The export writes this file and importComponentDetails reads it back from the same temp
     * folder, so both sides depend on this one name.
     */
    private static final String CONPONENT_FILE_NAME = "dataprovider.json";
    /**
     * Written by the export and read by importProxyDetails.
     */
    private static final String PROXY_FILE_NAME = "proxy.json";
    /**
     * Written by the export and read by importPADetails.
     */
    private static final String PA_FILE_NAME = "patrolagent.json";
    /**
     * Parameters are bound in this order by insertIntoCompAttr: attribute name, attribute value,
     * then the owning server id.
     */
    private static final String COMP_ATTR_INSERT_QUERY = "insert into component_attribute" + "(" + "  attribute_name "
            + ", attribute_value, serverid) values (?, ?, ?) ";
    private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentUpgradeUtility.class);

    /**
     * Set by exportComponentsDetails and read by every import method. When an import runs without
     * a prior export in the same process, it stays null and each import falls back to
     * AppProperties' server home.
     */
    private static String serverHome = null;

    /**
     * Runs the three select queries and uses Jackson to serialize each result list as a JSON
     * array, one file per table. The FileWriter constructors create or truncate all three files
     * before any query runs, so the previous export files are overwritten even when a query then
     * fails.
     */
    public static void exportComponentsDetails(String serverHome) {
        LOGGER.info("readComponentsDetais");
        // Stored so that the later import reads its files from this temp folder and connects with
        // the same vault.
        ComponentUpgradeUtility.serverHome = serverHome;
        String serverTempFolder = AppProperties.getServerTempFolder(serverHome);
        try (Connection databaseConnection = getDatabaseConnection(serverHome);
                FileWriter dpFile = new FileWriter(serverTempFolder + File.separator + CONPONENT_FILE_NAME);
                FileWriter proxyFile = new FileWriter(serverTempFolder + File.separator + PROXY_FILE_NAME);
                FileWriter paFile = new FileWriter(serverTempFolder + File.separator + PA_FILE_NAME)) {
            // The import side looks these fields up by lower-case names such as serverid and
            // servertsimeventchannelid. PostgreSQL folds unquoted identifiers like serverId to
            // lower case.
            String componentQuery = "select serverId, connectionstatus, serverdescription, "
                    + "serverdnsname, serverdrilldown, serverhttpport, serverhttpsport, "
                    + "serverport, serverprotocol, serveripaddress,	serverjndiport,	serveros,"
                    + "serverpassword,servertsimeventchannelId, servertenant, serverusername, "
                    + "serverversion, serverjmsport, tsimcellencryptkey, "
                    + "tsimcustomcellencryptkey, tsimcustomcellhost, tsimcustomcellport, "
                    + "tsimcellname, tsimcellport,type, createtimestamp,updatetimestamp,	tsimsynctimeout, "
                    + "tsimsyncdeltainterval from dataprovider";
            String proxeyDetailsQuery = "select  proxyid, proxyhostname, proxyport, "
                    + "proxyusername, proxypassword, serverid, hostid, is_name, conn_type,"
                    + "send_events_to, primary_cell, control_port, is_staging, moinstanceid, "
                    + " is_version, ip, os from proxy_details";
            String patrolAgentQuery = "select  patrolagentid, serverid, moinstanceid, patrolagentport, hostid, "
                    + "proxyid, tenantid, tagid,transid, patrolagentos, patrolagentversion, "
                    + "patrolagentip, ipaddresslist, policiesapplied, policieslastappliedtime, "
                    + "policiesfailedtoapply, policiesfailedtoapplytime, status, mfdstatus, bostatus, "
                    + "hostname, policiesfailedtoapplyerror from patrolagent_details";
            // Each list holds one map per row. The three reads share one connection and run one
            // after another.
            List<Map<String, Object>> findMultiple = EntityFactory.findMultiple(databaseConnection, componentQuery);
            List<Map<String, Object>> findMultiple2 = EntityFactory.findMultiple(databaseConnection, proxeyDetailsQuery);
            List<Map<String, Object>> findMultiple3 = EntityFactory.findMultiple(databaseConnection, patrolAgentQuery);
            ObjectMapper mapper = new ObjectMapper();
            // Nothing is written until all three queries have returned. A failing query therefore
            // leaves the freshly truncated files empty.
            dpFile.write(mapper.writeValueAsString(findMultiple));
            proxyFile.write(mapper.writeValueAsString(findMultiple2));
            paFile.write(mapper.writeValueAsString(findMultiple3));
        } catch (Exception exception) {
            // Any failure here is logged and rethrown, so the caller can tell that the files may
            // be incomplete.
            LOGGER.error("", exception);
            throw new IllegalStateException("Export of component details failed", exception);
        }
    }

    public static Connection getDatabaseConnection(String serverHome) {
        String dbHost;
        String dbPort;
        String dbUser;
        String dbPasswd;
        String decryptedDbPasswd;
        Connection retConnection = null;
        try (FileReader reader = new FileReader(AppProperties.getDBVaultFile(serverHome));) {
            Properties dbVaultProps = new Properties();
            dbVaultProps.load(reader);
            dbUser = dbVaultProps.getProperty("identity");
            dbHost = dbVaultProps.getProperty("host");
            dbPort = dbVaultProps.getProperty("port");
            dbPasswd = dbVaultProps.getProperty("secret");
            decryptedDbPasswd = CredentialsManagerUtil.decryptString(dbPasswd);
            retConnection = DriverManager.getConnection(
                    String.format("jdbc:postgresql://%s:%s/%s", dbHost, dbPort, "truesight"), dbUser,
                    decryptedDbPasswd);
        } catch (IOException ioException) {
            // Raised while opening or loading the vault file, for example when it does not exist.
            System.err.println("Unable to parse dbvault.ks");
        } catch (SQLException sqlException) {
            System.err.println("Database is not running");
        } catch (Exception exception) {
            // Any other failure, including one thrown by the decryption call, is reduced to its
            // message.
            System.err.println(exception.getMessage());
        }
        return retConnection;
    }

    /**
     * Entry point of the import half. Each step catches and logs its own failures, so a failed
     * component import does not stop patrol agents, proxies or dashboards from being processed.
     */
    public static void importComponentsDetails() {
        LOGGER.info("writeComponentsDetais");
        String serverHome = ComponentUpgradeUtility.serverHome;
        if (serverHome == null) {
            serverHome = AppProperties.getInstance().getServerHome();
        }
        String serverTempFolder = AppProperties.getServerTempFolder(serverHome);
        LOGGER.info("serverTempFolder -> " + serverTempFolder);
        importComponentDetails(serverTempFolder);
        importPADetails(serverTempFolder);
        importProxyDetails(serverTempFolder);
        // The dashboard rewrite reads only the database, never the temp files.
        updateDashboardWithComponent();
    }

    /**
     * For each dashboard row, walks rows, then columns, then dashlets in config_json, and collects
     * one text replacement per distinct dashlet type. It applies the replacements to the
     * serialized JSON and writes the result back by id. The replacement works on the JSON text
     * rather than the object tree, so every occurrence of the exact text "type":"<value>" anywhere
     * in the document is extended, including occurrences outside dashlets.
     */
    private static void updateDashboardWithComponent() {
        String updateQuery = "update dashboard set config_json=? where id=?";
        Map<String, String> dashletComponnetTypeMapping = new HashMap<>();
        Map<String, String> replaceMap = new HashMap<>();
        String serverHome = ComponentUpgradeUtility.serverHome;
        if (serverHome == null) {
            serverHome = AppProperties.getInstance().getServerHome();
        }
        // Maps a dashlet type to the componentType value injected into it. The type application
        // maps to the combined value TSIM:APM.
        dashletComponnetTypeMapping.put("youtube", "TSPS");
        dashletComponnetTypeMapping.put("message", "TSPS");
        dashletComponnetTypeMapping.put("urldashlet", "TSPS");
        dashletComponnetTypeMapping.put("topBottomN", "TSIM");
        dashletComponnetTypeMapping.put("lineArea", "TSIM");
        dashletComponnetTypeMapping.put("appvis.dashlet.appview", "APM");
        dashletComponnetTypeMapping.put("appvis.dashlet.apphealth", "APM");
        dashletComponnetTypeMapping.put("application", "TSIM:APM");
        try (Connection retConnection = getDatabaseConnection(serverHome);
                Statement stmt = retConnection.createStatement();
                ResultSet rs = stmt.executeQuery("select id, config_json from dashboard");
                PreparedStatement prepareStatement = retConnection.prepareStatement(updateQuery)) {
            // The same prepared update is reused for every dashboard. Under JDBC's default
            // auto-commit, each executeUpdate takes effect on its own, so dashboards already
            // updated stay updated if a later one fails.
            while (rs.next()) {
                int id = rs.getInt(1);
                JSONObject jsonObj;
                try {
                    // A dashboard whose config_json cannot be parsed, or that lacks a rows,
                    // columns or dashlets array, throws JSONException here and is skipped by the
                    // catch below.
                    jsonObj = new JSONObject(rs.getString(2));
                    JSONArray jsonRows = jsonObj.getJSONArray("rows");
                    LOGGER.info("\nBefore - " + jsonObj);
                    for (int i = 0; i < jsonRows.length(); i++) {
                        JSONObject jsonRow = jsonRows.getJSONObject(i);
                        JSONArray jsonColumns = jsonRow.getJSONArray("columns");
                        for (int j = 0; j < jsonColumns.length(); j++) {
                            JSONObject jsonColumn = jsonColumns.getJSONObject(j);
                            JSONArray jsonDashlets = jsonColumn.getJSONArray("dashlets");
                            for (int k = 0; k < jsonDashlets.length(); k++) {
                                JSONObject jsonDashlet = jsonDashlets.getJSONObject(k);
                                // For example, type "youtube" turns the text "type":"youtube" into
                                // "type":"youtube","componentType":"TSPS","isDashletAvailabe":true. A
                                // type missing from the mapping gets the text null as its
                                // componentType.
                                String exp = "\"type\":\"" + jsonDashlet.get("type") + "\"";
                                // Keyed by the match text, so dashlets sharing a type produce a
                                // single entry, and each type is replaced once across the whole
                                // document.
                                replaceMap.put(exp, exp + ",\"componentType\":\""
                                        + dashletComponnetTypeMapping.get(jsonDashlet.get("type"))
                                        + "\",\"isDashletAvailabe\":true");
                            }
                        }
                    }
                } catch (JSONException exception) {
                    // A malformed dashboard is skipped and the remaining dashboards are still upgraded.
                    LOGGER.error("Upgrade of dashboard " + id + " failed.", exception);
                    // Cleared so that entries collected before the error do not leak into the next
                    // dashboard's replacements.
                    replaceMap.clear();
                    continue;
                }
                // Serialized from the parsed object, so the text searched is org.json's compact
                // form with no spaces around colons. The match strings built above rely on that
                // form.
                String result = jsonObj.toString();
                for (String key : replaceMap.keySet()) {
                    result = result.replace(key, replaceMap.get(key));
                }
                // Reset on the success path too, before the next dashboard.
                replaceMap.clear();
                prepareStatement.setString(1, result);
                prepareStatement.setInt(2, id);
                prepareStatement.executeUpdate();
                LOGGER.info("\nAfter - " + result);
            }
        } catch (Exception exception) {
            // A database failure ends the loop for all remaining dashboards.
            LOGGER.error("Upgrade of Dashboard filed.", exception);

        }
    }

    /**
     * Inserts one component row per exported dataprovider entry, adds component_attribute rows for
     * APM and TSIM components, and finally seeds the COMP_ID generator. Type selects checkprotocol
     * and the default https and http ports (parameters 13, 17 and 18): APM gets false, 8100 and 0;
     * TSIM gets true, 443 and 80; ITDA gets true, 9443 and 9797; any other type gets true, 0 and
     * 0.
     */
    private static void importComponentDetails(String serverTempFolder) {
        // Starts at 1, so an empty file still seeds the generator with 3.
        Long maxServerId = 1L;
        String type;
        String serverHome = ComponentUpgradeUtility.serverHome;
        if (serverHome == null) {
            serverHome = AppProperties.getInstance().getServerHome();
        }
        String componetQuery = "insert into component" + "(" + "serverid, connectionstatus, "
                + "serverdnsname , type , serverport , "
                + "serverprotocol ,serveripaddress , serveros , serverpassword, "
                + "servertenant , serverusername , serverversion , "
                + "checkprotocol , createtimestamp ,  updatetimestamp , "
                + "serverdescription, serverdefaulthttpsport, serverdefaulthttpport ) "
                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        String iDGenInsertQuery = "insert into ID_GEN (GEN_NAME,GEN_VAL) values( 'COMP_ID', ?)";
        try (Connection databaseConnection = getDatabaseConnection(serverHome);
                PreparedStatement ps = databaseConnection.prepareStatement(componetQuery);
                PreparedStatement idGenPs = databaseConnection.prepareStatement(iDGenInsertQuery);
                FileReader fileReader = new FileReader(serverTempFolder + File.separator + CONPONENT_FILE_NAME);) {
            JSONParser parser = new JSONParser();
            // json-simple returns integral numbers as Long, which is why every numeric field below
            // is cast to Long. A null in a field that is cast and then unboxed by setLong throws
            // NullPointerException. The outer catch logs it, which ends the import of the
            // remaining components.
            org.json.simple.JSONArray components = (org.json.simple.JSONArray) parser.parse(fileReader);
            for (Object object : components) {
                org.json.simple.JSONObject component = (org.json.simple.JSONObject) object;
                LOGGER.info("component -> " + component.get("serverid"));
                type = (String) component.get("type");
                Long serverId = (Long) component.get("serverid");
                // Tracks the largest server id; ids 3 and 7 leave it at 7.
                if (maxServerId < serverId) {
                    maxServerId = serverId;
                }
                ps.setLong(1, serverId);
                ps.setString(2, (String) component.get("connectionstatus"));
                ps.setString(3, (String) component.get("serverdnsname"));
                ps.setString(4, type); // type
                ps.setString(6, (String) component.get("serverprotocol")); // serverprotocol
                ps.setString(7, (String) component.get("serveripaddress")); // serveripaddress
                ps.setString(8, (String) component.get("serveros")); // serveros
                ps.setString(9, (String) component.get("serverpassword")); // serverpassword
                ps.setString(10, (String) component.get("servertenant")); // servertenant
                ps.setString(11, (String) component.get("serverusername")); // serverusername
                ps.setString(12, (String) component.get("serverversion")); // serverversion
                ps.setLong(14, (Long) component.get("createtimestamp")); // createtimestamp
                ps.setLong(15, (Long) component.get("updatetimestamp")); // updatetimestamp
                ps.setString(16, (String) component.get("serverdescription")); // serverdescription
                // For APM, the stored serverport is taken from the exported https port instead of
                // serverport.
                if ("APM".equals(type)) {
                    ps.setBoolean(13, false);
                    ps.setLong(5, (Long) component.get("serverhttpsport")); // serverport
                    ps.setInt(17, 8100);
                    ps.setInt(18, 0);
                    Map<String, String> valuesMap = new HashMap<>();
                    // A missing custom cell host, port or encryption key is stored as an empty
                    // string instead of null.
                    valuesMap.put("cellname", component.get("tsimcustomcellhost") == null ? ""
                            : (String) component.get("tsimcustomcellhost"));
                    valuesMap.put("cellport", component.get("tsimcustomcellport") == null ? ""
                            : Long.toString(((Long) component.get("tsimcustomcellport")).longValue()));
                    valuesMap.put("cellencryptkey",
                            component.get("tsimcustomcellencryptkey") == null ? ""
                            : (String) component.get("tsimcustomcellencryptkey"));
                    // Event Destination is always written for APM, as text, with 0 when the
                    // channel id is absent.
                    Long channelId = (Long) component.get("servertsimeventchannelid");
                    if (channelId != null) {
                        valuesMap.put("Event Destination", Long.toString(channelId));
                    } else {
                        valuesMap.put("Event Destination", "0");
                    }
                    // Each attribute goes through the same connection but its own statement, and a
                    // failing attribute is logged while the rest still go in. These rows are
                    // inserted before the component row itself.
                    valuesMap.forEach((key, value) -> insertIntoCompAttr(databaseConnection, key, value, serverId));
                } else {
                    ps.setLong(5, (Long) component.get("serverport")); // serverport
                    ps.setBoolean(13, true);
                    // TSIM attributes use the standard cell fields, not the custom ones used for
                    // APM, and ITSMIntegrationSet is always true.
                    if ("TSIM".equals(type)) {
                        ps.setInt(17, 443);
                        ps.setInt(18, 80);
                        Map<String, String> valuesMap = new HashMap<>();
                        // Unlike the APM branch, these fields get no defaults. A null port,
                        // timeout or interval throws NullPointerException at longValue() and ends
                        // the component import.
                        valuesMap.put("cellname", (String) component.get("tsimcellname"));
                        valuesMap.put("cellport",
                                Long.toString(((Long) component.get("tsimcellport")).longValue()));
                        valuesMap.put("cellencryptkey", (String) component.get("tsimcellencryptkey"));
                        valuesMap.put("ServerjmsPort",
                                Long.toString(((Long) component.get("serverjmsport")).longValue()));
                        valuesMap.put("ServerJndiPort",
                                Long.toString(((Long) component.get("serverjndiport")).longValue()));
                        valuesMap.put("tsimSyncTimeout",
                                Long.toString(((Long) component.get("tsimsynctimeout")).longValue()));
                        valuesMap.put("ITSMIntegrationSet", Boolean.toString(true));
                        valuesMap.put("tsimSyncDeltaInterval",
                                Long.toString(((Long) component.get("tsimsyncdeltainterval")).longValue()));
                        valuesMap.forEach((key, value) -> insertIntoCompAttr(databaseConnection, key, value, serverId));
                    } else if ("ITDA".equals(type)) {
                        ps.setInt(17, 9443);
                        ps.setInt(18, 9797);
                    } else {
                        ps.setInt(17, 0);
                        ps.setInt(18, 0);
                    }
                }
                // Runs once per component, after every parameter for its type has been bound.
                LOGGER.info("Rows inserted : " + ps.executeUpdate());
            }
            // the component id generator continues after the highest imported server id
            idGenPs.setLong(1, maxServerId + 2);
            // With a highest server id of 7, the generator row gets 9.
            idGenPs.executeUpdate();
        } catch (Exception exception) {
            // Every failure, including a missing file, is printed and logged without rethrowing,
            // so importComponentsDetails goes on to the patrol agent step.
            exception.printStackTrace();
            LOGGER.error("", exception);
        }
    }

    /**
     * Writes one component_attribute row on the caller's connection, which it leaves open for the
     * caller to close. SQLException is logged rather than thrown, so the forEach over attributes
     * keeps going after a failed row.
     */
    private static void insertIntoCompAttr(Connection databaseConnection, String attrName, String attrValue,
            Long compId) {
        try (PreparedStatement ps = databaseConnection.prepareStatement(COMP_ATTR_INSERT_QUERY)) {
            ps.setString(1, attrName);
            ps.setString(2, attrValue);
            ps.setLong(3, compId);
            LOGGER.info("Rows inserted : " + ps.executeUpdate());
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            LOGGER.error("", sqlException);
        }

    }

    /**
     * Copies each exported proxy_details entry back into proxy_details field for field, keeping
     * the original proxyid. Parameters 1 to 17 follow the column order of the insert.
     */
    private static void importProxyDetails(String serverTempFolder) {
        String serverHome = ComponentUpgradeUtility.serverHome;
        if (serverHome == null) {
            serverHome = AppProperties.getInstance().getServerHome();
        }
        String proxyDetailsQuery = "insert into proxy_details (proxyid, proxyhostname, proxyport, proxyusername, proxypassword, serverid, hostid, is_name, conn_type, send_events_to,  primary_cell, control_port, is_staging, moinstanceid, is_version, ip, os) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection databaseConnection = getDatabaseConnection(serverHome);
                PreparedStatement ps = databaseConnection.prepareStatement(proxyDetailsQuery);
                FileReader fileReader = new FileReader(serverTempFolder + File.separator + PROXY_FILE_NAME);) {
            JSONParser parser = new JSONParser();
            // Every numeric column is cast to Long and unboxed, so a null in any of them ends the
            // proxy import through the outer catch. String columns accept null.
            org.json.simple.JSONArray proxys = (org.json.simple.JSONArray) parser.parse(fileReader);
            for (Object object : proxys) {
                org.json.simple.JSONObject proxyDetails = (org.json.simple.JSONObject) object;
                LOGGER.info("proxyDetails -> " + proxyDetails.get("proxyid"));
                ps.setLong(1, (Long) proxyDetails.get("proxyid"));
                ps.setString(2, (String) proxyDetails.get("proxyhostname"));
                ps.setLong(3, (Long) proxyDetails.get("proxyport")); // proxyport
                ps.setString(4, (String) proxyDetails.get("proxyusername"));
                ps.setString(5, (String) proxyDetails.get("proxypassword"));
                ps.setLong(6, (Long) proxyDetails.get("serverid"));
                ps.setLong(7, (Long) proxyDetails.get("hostid"));
                ps.setString(8, (String) proxyDetails.get("is_name"));
                ps.setLong(9, (Long) proxyDetails.get("conn_type"));
                ps.setLong(10, (Long) proxyDetails.get("send_events_to"));
                ps.setString(11, (String) proxyDetails.get("primary_cell"));
                ps.setLong(12, (Long) proxyDetails.get("control_port"));
                ps.setLong(13, (Long) proxyDetails.get("is_staging"));
                ps.setLong(14, (Long) proxyDetails.get("moinstanceid"));
                ps.setString(15, (String) proxyDetails.get("is_version"));
                ps.setString(16, (String) proxyDetails.get("ip"));
                ps.setString(17, (String) proxyDetails.get("os"));
                LOGGER.info("Rows inserted : " + ps.executeUpdate());
            }
        } catch (Exception exception) {
            // Logged and not rethrown, so the dashboard rewrite that follows still runs.
            exception.printStackTrace();
            LOGGER.error("", exception);
        }
    }

    /**
     * Copies patrol agent entries back into patrolagent_details with their original ids. Only
     * moinstanceid has a default, 0 when absent.
     */
    private static void importPADetails(String serverTempFolder) {
        String serverHome = ComponentUpgradeUtility.serverHome;
        if (serverHome == null) {
            serverHome = AppProperties.getInstance().getServerHome();
        }
        String patrolagentQuery = "insert into patrolagent_details (patrolagentid,  serverid,  moinstanceid,  patrolagentport,  hostid, "
                + " proxyid,  tenantid,  tagid,  transid,  patrolagentos,  patrolagentversion, "
                + "patrolagentip,  ipaddresslist,  policiesapplied,  policieslastappliedtime, "
                + "policiesfailedtoapply,  policiesfailedtoapplytime,  status,  mfdstatus,  bostatus, "
                + "hostname,  policiesfailedtoapplyerror) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?)";
        try (Connection databaseConnection = getDatabaseConnection(serverHome);
                PreparedStatement ps = databaseConnection.prepareStatement(patrolagentQuery);
                FileReader fileReader = new FileReader(serverTempFolder + File.separator + PA_FILE_NAME);) {
            JSONParser parser = new JSONParser();
            org.json.simple.JSONArray pas = (org.json.simple.JSONArray) parser.parse(fileReader);
            for (Object object : pas) {
                org.json.simple.JSONObject paDetails = (org.json.simple.JSONObject) object;
                // Logs the whole entry, not only its id.
                LOGGER.info("paDetails -> " + paDetails);
                ps.setLong(1, (Long) paDetails.get("patrolagentid"));
                ps.setLong(2, (Long) paDetails.get("serverid"));
                // The null check comes before the cast and unboxing, so a missing moinstanceid
                // becomes 0 instead of throwing.
                ps.setLong(3, (Long) (paDetails.get("moinstanceid") == null ? 0L : paDetails.get("moinstanceid")));
                ps.setLong(4, (Long) paDetails.get("patrolagentport"));
                ps.setLong(5, (Long) paDetails.get("hostid"));
                ps.setLong(6, (Long) paDetails.get("proxyid"));
                ps.setString(7, (String) paDetails.get("tenantid"));
                ps.setString(8, (String) paDetails.get("tagid"));
                ps.setString(9, (String) paDetails.get("transid"));
                ps.setString(10, (String) paDetails.get("patrolagentos"));
                ps.setString(11, (String) paDetails.get("patrolagentversion"));
                ps.setString(12, (String) paDetails.get("patrolagentip"));
                ps.setString(13, (String) paDetails.get("ipaddresslist"));
                ps.setString(14, (String) paDetails.get("policiesapplied"));
                ps.setString(15, (String) paDetails.get("policieslastappliedtime"));
                ps.setString(16, (String) paDetails.get("policiesfailedtoapply"));
                ps.setString(17, (String) paDetails.get("policiesfailedtoapplytime"));
                // status, mfdstatus and bostatus are bound as numbers, while the policy and time
                // fields above are bound as strings.
                ps.setLong(18, (Long) paDetails.get("status"));
                ps.setLong(19, (Long) paDetails.get("mfdstatus"));
                ps.setLong(20, (Long) paDetails.get("bostatus"));
                ps.setString(21, (String) paDetails.get("hostname"));
                ps.setString(22, (String) paDetails.get("policiesfailedtoapplyerror"));
                LOGGER.info("Rows inserted : " + ps.executeUpdate());
            }
        } catch (Exception exception) {
            // Logged only, so importProxyDetails still runs after a failure here.
            exception.printStackTrace();
            LOGGER.error("", exception);
        }
    }

}
