/*
 * Registers, updates, heartbeats, unregisters and queries remote TSIM servers over their REST API,
 * and runs the local setup that follows a registration. Each POST goes through
 * webServiceRequestToTSIM, which builds the URL from the component's protocol, host and port,
 * sends a JSON body and turns the reply or the HTTP status into a TSIMServerRegStatusDetails;
 * componentInfoNotification uses a GET instead. addTSIM registers a new component and copies the
 * returned cell, JMS and JNDI details into its attributes, and updateTSIM and initializeTSIM later
 * need those attributes to add the cell entry, the leaf server and the child server
 * initialization. heartBeatPerform passes a successful reply to performAction, which can clear the
 * sync flag so that the next initialization runs again.
 */
package com.zaldetra.truesight.platform.etl.component.tsim;

import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.auth.sso.rest.SSOACLRestFacade;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.itda.ITDAUtility;
import com.zaldetra.truesight.platform.etl.component.management.ComponentInfo;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponent;
import com.zaldetra.truesight.platform.etl.component.management.utils.HttpClient;
import com.zaldetra.truesight.api.util.im.IPAddress;
import com.zaldetra.truesight.platform.etl.component.rest.TSIMServerRegStatusDetails;
import com.zaldetra.truesight.platform.etl.event.TSIMCellConnectionMgr;
import com.zaldetra.truesight.platform.etl.event.task.TSIMEventDeleteTask;
import com.zaldetra.truesight.platform.message.DataProviderRegCache;
import com.zaldetra.truesight.platform.message.InitializeTSIMServers;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Optional;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TSIMWSUtility {
    /**
     * All messages from this class go to the logger named "TsimAudit" rather than a per-class
     * logger.
     */
    private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

    /**
     * Request paths on the remote server; each is appended to TSIM_REST_URI to form the full
     * endpoint.
     */
    public static final String TSIM_REG_PATH = "/provider/register";
    public static final String TSIM_UNREG_PATH = "/provider/unregister";
    public static final String TSIM_HEARTBEAT_PATH = "/provider/heartbeat";
    public static final String TSIM_MODULEINFO_PATH = "/provider/moduleinfo";

    private static final String TSIM_REST_URI = "/bppmws/api";

    /**
     * Expected regStatus in a good reply. Registration and update compare it ignoring case, while
     * heartbeat and unregister compare it exactly.
     */
    private static final String WS_REQ_SUCCESS = "SUCCESS";

    /**
     * These three values are read once, when the class loads. The encryption key Optional is
     * unwrapped with get(), so that property must be set for the class to initialize.
     */
    private static final int CELLGATEWAYPORT = AppProperties.getInstance().getPropertyAsInt("server.port.egw");
    private static final String CELL_GATEWAY_ENCRYPTION_KEY = AppProperties.getInstance().getProperty("server.eventgateway.encryption.key").get();
    /**
     * Sent as "version" in register, update and heartbeat bodies; "UNKNOWN" is used when no
     * release information is available.
     */
    private static final String TSPSVERSION = AppProperties.getInstance().getServerReleaseInformation().orElse("UNKNOWN");

    /**
     * Posts inputData to the given path and returns the parsed reply. Returns null when inputData
     * is null (no request is sent) or when the reply has no JSON body and a status other than 400
     * or 500 and up.
     */
    public static TSIMServerRegStatusDetails webServiceRequestToTSIM(TSIMComponent dataProvider, String path,
        JSONObject inputData) throws ClientProtocolException, IOException, JSONException, KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException {
        final int port = dataProvider.getServerPort();
        String protocol = dataProvider.getServerProtocol();
        protocol = protocol.toLowerCase();
        String pathUrl = null;
        if (IPAddress.isIPv6Address(dataProvider.getServerDNSName())) {
            pathUrl = protocol + "://[" + dataProvider.getServerDNSName() + "]:" + port + TSIM_REST_URI + path;
        } else {
            pathUrl = protocol + "://" + dataProvider.getServerDNSName() + ":" + port + TSIM_REST_URI + path;
        }

        LOGGER.info("URL [ " + pathUrl + " ]");
        // pathUrl is always set by one of the branches above, so in practice this test only guards
        // against a null inputData.
        if (pathUrl != null && inputData != null) {
            final HttpResponse response = HttpClient.postWebServiceCall(pathUrl, inputData);
            final JSONObject jsonResp = HttpClient.getResponseAsJSON(response);
            // A JSON body takes priority over the status code: even a 500 reply with a JSON body
            // is parsed as-is.
            if (jsonResp != null) {
                return new ObjectMapper().readValue(jsonResp.toString(), TSIMServerRegStatusDetails.class);
            } else if (response.getStatusLine().getStatusCode() >= 500) {
                LOGGER.info("Response code [ " + response.getStatusLine().getStatusCode() + " ], message : "
                    + response.getStatusLine().getReasonPhrase());
                TSIMServerRegStatusDetails tsimServerRegStatusDetails = new TSIMServerRegStatusDetails();
                tsimServerRegStatusDetails.setRegStatus("FAILURE");
                tsimServerRegStatusDetails.setStatusCode("component.tsim.reg.service.unavaliable");
                return tsimServerRegStatusDetails;
            } else if (response.getStatusLine().getStatusCode() == 400) {
                LOGGER.info("Response code [ " + response.getStatusLine().getStatusCode() + " ], message : "
                    + response.getStatusLine().getReasonPhrase());
                TSIMServerRegStatusDetails tsimServerRegStatusDetails = new TSIMServerRegStatusDetails();
                tsimServerRegStatusDetails.setRegStatus("FAILURE");
                tsimServerRegStatusDetails.setStatusCode("component.tsim.reg.invalid.port");
                return tsimServerRegStatusDetails;
            } else {
                LOGGER.info("Response code [ " + response.getStatusLine().getStatusCode() + " ], message : "
                    + response.getStatusLine().getReasonPhrase());
            }
        }
        return null;
    }

    /**
     * Shared by updateTSIM and initializeTSIM. When isUpdate is true it first re-registers with
     * the remote server, and only a successful reply lets it continue. It then runs the
     * initialization phase if the sync interval has elapsed, the last sync did not complete, or
     * this is an update. Errors from the first phase keep their message; any error in the second
     * phase is logged and replaced by a message-less ComponentManagementException.
     */
    private static boolean performTSIMUpdateOrInitilize(TSIMComponent component, boolean isUpdate)
        throws ComponentManagementException {
        // returnValue is set to false only just before an exception is thrown, so a normal return
        // is true.
        boolean returnValue = true;
        if (isUpdate) {
            try {
                JSONObject inputData = new JSONObject();
                inputData.put("tsimServerID", component.getServerID());
                // Identifies this server to the remote one by its configured FQDN, falling back to
                // the local host name when none is set. The same rule is used in every request
                // built in this class.
                inputData.put("tspsHostName", AppProperties.getInstance().getServerFQDN().isPresent()
                    ? AppProperties.getInstance().getServerFQDN().get()
                    : InetAddress.getLocalHost().getHostName());
                inputData.put("tspsEventGateWayPort", CELLGATEWAYPORT);
                Optional<String> cellConnectionType = AppProperties.getInstance().getProperty("tsps.cell.conntype");
                // The gateway encryption key is sent only when the cell connection type is exactly
                // "ssl" after trimming.
                if (cellConnectionType.isPresent() && cellConnectionType.get().trim().equals("ssl")) {
                    inputData.put("cellEncryptionkey", CELL_GATEWAY_ENCRYPTION_KEY);
                }
                inputData.put("serverUUID", AppProperties.getInstance().getServerUUID().orElse(null));
                inputData.put("version", TSPSVERSION);
                inputData.put("tenantName", component.getServerTenant());
                inputData.put("userName", component.getServerUserName());
                // Unlike addTSIM, which sends the stored server password with skipAuthToken false,
                // the update sends this server's own token and sets skipAuthToken to true.
                inputData.put("authToken", SSOACLRestFacade.getSAT()); // Pass TSPS
                                                                       // SAT token to TSIM
                inputData.put("httpPort", component.getServerPort());
                inputData.put("httpsPort", component.getServerPort());
                inputData.put("tspsHttpPort", AppProperties.getInstance().getPropertyAsInt("server.port.websrv.http", 80));
                inputData.put("tspsHttpsPort",
                    AppProperties.getInstance().getPropertyAsInt("server.port.websrv.https", 443));
                inputData.put("skipAuthToken", true);
                String isSyncEvents = component.getComponentAttributeValue("tsimSyncEvents");

                // syncEvents is sent only as false, and only when the attribute is "false"
                // ignoring case; an absent or other value leaves the remote default.
                if (isSyncEvents != null && "false".equalsIgnoreCase(isSyncEvents)) {
                    inputData.put("syncEvents", false);
                }

                TSIMServerRegStatusDetails regDetails =
                    TSIMWSUtility.webServiceRequestToTSIM(component, TSIM_REG_PATH, inputData);

                // A null reply (no JSON and no recognized error status) counts as failure just
                // like a non-SUCCESS status.
                if (regDetails == null || !WS_REQ_SUCCESS.equalsIgnoreCase(regDetails.getRegStatus())) {
                    LOGGER.info("TSIM update failed : " + (regDetails != null ? regDetails.getErrors() : ""));
                    throw new ComponentManagementException(
                        "TSIM update failed : " + (regDetails != null ? regDetails.getStatusMessage() : ""));
                }

                // The cell entry is added unless event sync is switched off. It uses the cell
                // attributes that addTSIM stored from the registration reply.
                if (isSyncEvents == null || "true".equalsIgnoreCase(isSyncEvents)) {
                    TSIMCellConnectionMgr.getInstance().addCellEntryInTSConfig(
                        component.getComponentAttributeValue("cellname"), component.getServerDNSName(),
                        component.getComponentAttributeAsInt("cellport"),
                        component.getComponentAttributeValue("cellencryptkey"));
                }
                // The leaf server is added only when no JS connection exists for this server ID.
                // The result is ignored here and checked again in the phase below.
                if (!NGPMessageServiceImpl.getInstance().isConnectedToJS(component.getServerID())) {
                    DataProviderRegCache.getInstance().addLeafServer(component);
                }
            } catch (JSONException | ComponentManagementException e) {
                LOGGER.error("BMC_TS-PL000053E", e);
                returnValue = false;
                throw new ComponentManagementException(e.getMessage());
            } catch (IOException | KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
                LOGGER.error("BMC_TS-PL000053E", e);
                returnValue = false;
                throw new ComponentManagementException(e.getMessage());
            }
        }

        try {
            // Milliseconds since the component was last modified. With the default interval of 15
            // that addTSIM sets, the threshold is 15 * 60 * 1000 = 900000 ms.
            long diff = System.currentTimeMillis() - component.getLastModifiedTime();
            if (diff >= component.getComponentAttributeAsInt("tsimSyncDeltaInterval") * 60 * 1000
                || !component.isSyncCompleted() || isUpdate) {
                // Initialization needs the host name and all three cell attributes; a cell port of
                // 0 counts as missing. A component that never completed addTSIM fails here.
                if (component.getServerDNSName() == null
                    || component.getComponentAttributeValue("cellencryptkey") == null
                    || component.getComponentAttributeAsInt("cellport") == 0
                    || component.getComponentAttributeValue("cellname") == null) {
                    LOGGER.info("Cell information for TSIM [ " + component.getServerDNSName() + " ] is not available.");
                    throw new ComponentManagementException(
                        "Cell information for TSIM [ " + component.getServerDNSName() + " ] is not available.");
                }
                boolean status = true;
                // Stays true when a JS connection already exists; otherwise it takes the result of
                // adding the leaf server, and false aborts the initialization.
                if (!NGPMessageServiceImpl.getInstance().isConnectedToJS(component.getServerID())) {
                    status = DataProviderRegCache.getInstance().addLeafServer(component);
                }
                LOGGER.debug("Status from InitializeTSIM : " + status);
                if (!status) {
                    throw new ComponentManagementException("Unable to establish JMS connection.");
                }

                boolean initializeChildBPPMserverStaus =
                    InitializeTSIMServers.getInstance().initializeChildBPPMserver(component);

                if (!initializeChildBPPMserverStaus) {
                    throw new ComponentManagementException(
                        "TSIM Component [" + component.getServerDNSName() + "] initialization failed.");
                } else {
                    // Marking sync as completed stops later initialize calls from repeating this
                    // phase until the interval elapses, an update is requested, or performAction
                    // clears the flag.
                    component.setSyncCompleted(true);
                    LOGGER.info(
                        "TSIM Component [" + component.getServerDNSName() + "] is initialized successfully.");
                }
            }
        } catch (Throwable e) {
            LOGGER.error("BMC_TS-PL000056E", e);
            throw new ComponentManagementException();
        }

        return returnValue;
    }

    /**
     * Always runs the re-registration phase; calledFrom is not used.
     */
    public static boolean updateTSIM(final TSIMComponent component, final CMEventListener.CalledFrom calledFrom)
        throws ComponentManagementException {
        LOGGER.debug(() -> "updating TSIM [ " + component + " ]");
        return performTSIMUpdateOrInitilize(component, true);
    }

    public static boolean initializeTSIM(final TSIMComponent component, final CMEventListener.CalledFrom calledFrom)
        throws ComponentManagementException {
        LOGGER.debug(() -> "Initializing TSIM [ " + component + " ]");
        // Re-registration is done only when called for an ADD; for any other source only the
        // interval-driven initialization phase can run.
        return performTSIMUpdateOrInitilize(component, (calledFrom == CMEventListener.CalledFrom.ADD ? true : false));
    }

    /**
     * Registers the component with the remote server unless it already has a server version. On
     * success it stores the returned connection details, adds the cell entry, notifies each ITDA
     * provider of the same tenant, and queues an event delete task. Returns true whether or not
     * registration was needed; every failure is thrown.
     */
    public static boolean addTSIM(final TSIMComponent component) throws ComponentManagementException {
        boolean status = true;
        try {
            if (!isTSIMAlreadyRegistered(component)) {
                JSONObject inputData = new JSONObject();
                inputData.put("tsimServerID", component.getServerID());
                inputData.put("tspsHostName", AppProperties.getInstance().getServerFQDN().isPresent()
                    ? AppProperties.getInstance().getServerFQDN().get()
                    : InetAddress.getLocalHost().getHostName());
                inputData.put("tspsEventGateWayPort", CELLGATEWAYPORT);
                Optional<String> cellConnectionType = AppProperties.getInstance().getProperty("tsps.cell.conntype");
                if (cellConnectionType.isPresent() && cellConnectionType.get().trim().equals("ssl")) {
                    inputData.put("cellEncryptionkey", CELL_GATEWAY_ENCRYPTION_KEY);
                }
                inputData.put("serverUUID", AppProperties.getInstance().getServerUUID().orElse(null));
                inputData.put("version", TSPSVERSION);
                inputData.put("tenantName", component.getServerTenant());
                inputData.put("userName", component.getServerUserName());
                // The stored server password is sent as the auth token, and skipAuthToken is false
                // so that the remote side checks it.
                inputData.put("authToken", component.getServerPassword());
                inputData.put("httpPort", component.getServerPort());
                inputData.put("httpsPort", component.getServerPort());
                inputData.put("tspsHttpPort", AppProperties.getInstance().getPropertyAsInt("server.port.websrv.http", 80));
                inputData.put("tspsHttpsPort",
                    AppProperties.getInstance().getPropertyAsInt("server.port.websrv.https", 443));
                inputData.put("skipAuthToken", false);
                String isSyncEvents = component.getComponentAttributeValue("tsimSyncEvents");

                if (isSyncEvents != null && "false".equalsIgnoreCase(isSyncEvents)) {
                    inputData.put("syncEvents", false);
                }

                TSIMServerRegStatusDetails regDetails =
                    TSIMWSUtility.webServiceRequestToTSIM(component, TSIM_REG_PATH, inputData);

                if (regDetails == null || !WS_REQ_SUCCESS.equalsIgnoreCase(regDetails.getRegStatus())) {
                    // A non-null failure reply passes the remote status code and message through
                    // to the exception. A null reply is reported with the incompatible-version
                    // message key.
                    if (regDetails != null) {
                        LOGGER.info("TSIM registration failed : " + regDetails.getErrors());
                        throw new ComponentManagementException(regDetails.getStatusCode(),
                            regDetails.getStatusMessage());
                    } else {
                        LOGGER.info("TSIM registration failed");
                        throw new ComponentManagementException("component.tsim.reg.incompatible.version", (String) null);
                    }
                }
                String jndiPort = regDetails.getJndiport();
                String cellname = regDetails.getCellname();
                String cellPort = regDetails.getCellPort();
                String jmsport = regDetails.getJmsport();
                String osName = regDetails.getServerOSversion();
                String serverVersion = regDetails.getTsimVersion();
                String cellEncryptionkey = regDetails.getCellEncryptionkey();
                boolean isITSMIntegrated = regDetails.getIsITSMIntegrationSet();
                String tsimLicenseType = regDetails.getLicenceType();
                LOGGER.debug(() -> "addTsim regDetails : " + regDetails);
                // Seven of the reply fields must be present. The licence type and the ITSM flag
                // are not checked, so the licence attribute may be stored as null.
                if (jndiPort == null || cellname == null || cellPort == null || jmsport == null
                    || cellEncryptionkey == null || osName == null || serverVersion == null) {
                    LOGGER.error("BMC_TS-PL000053E", regDetails.getErrors());
                    throw new ComponentManagementException(regDetails.getStatusCode(), regDetails.getStatusMessage());
                }
                // The attributes stored here are the ones performTSIMUpdateOrInitilize later
                // requires.
                component.updateComponentAttribute("ServerJndiPort", jndiPort);
                component.updateComponentAttribute("cellname", cellname);
                component.updateComponentAttribute("cellport", cellPort);
                component.updateComponentAttribute("cellencryptkey", cellEncryptionkey);
                component.updateComponentAttribute("ServerjmsPort", jmsport);
                component.updateComponentAttribute("ITSMIntegrationSet", Boolean.toString(isITSMIntegrated));
                component.setServerOs(osName);
                // Setting the server version is what makes isTSIMAlreadyRegistered return true, so
                // later addTSIM calls skip registration for this component.
                component.setServerVersion(serverVersion);
                // Sets the resync interval to 15 minutes on each new registration, overwriting any
                // earlier value.
                component.updateComponentAttribute("tsimSyncDeltaInterval", "15");
                component.updateComponentAttribute("tsimLicenseType", tsimLicenseType);
                if (isSyncEvents == null || "true".equalsIgnoreCase(isSyncEvents)) {
                    // A cell port that is not a valid integer throws NumberFormatException here.
                    // It reaches the catch below and is reported as a refused connection.
                    TSIMCellConnectionMgr.getInstance().addCellEntryInTSConfig(cellname, component.getServerDNSName(),
                        Integer.valueOf(cellPort), cellEncryptionkey);
                }

                // ITDA providers are notified only after the component's attributes are updated,
                // so each one receives the new cell details.
                java.util.Optional<List<IComponentType>> allITDADataProviders =
                    ComponentsDAO.getComponentsByTenantAndType(component.getServerTenant(), "ITDA");
                if (allITDADataProviders.isPresent()) {
                    allITDADataProviders.get().forEach(
                        itda -> ITDAUtility.sendTSIMUpdateToITDA(component, itda, "ADD"));
                }

                // Queued last, so the delete task is added only when every earlier step has
                // succeeded.
                TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_DELETE_EVENT_TASK)
                    .addTask(new TSIMEventDeleteTask(component));
            }
        } catch (Exception e) {
            ComponentManagementException compEx = null;
            if (!(e instanceof ComponentManagementException)) {
                compEx = new ComponentManagementException("component.tsim.reg.connection.refuse",
                    component.getServerDNSName());
            } else {
                compEx = (ComponentManagementException) e;
            }
            throw compEx;
        }
        return status;
    }

    /**
     * Registration is inferred from a non-blank server version, which addTSIM sets from the
     * registration reply.
     */
    private static boolean isTSIMAlreadyRegistered(final TSIMComponent component) {
        return (component.getServerVersion() != null && !component.getServerVersion().trim().isEmpty()) ? true : false;
    }

    /**
     * Sends the component's connection status and registration flag to the remote heartbeat
     * endpoint and hands a successful reply to performAction. A normal return is always false;
     * failure is signalled only by exception.
     */
    public static boolean heartBeatPerform(final TSIMComponent component) throws ComponentManagementException {
        LOGGER.debug(() -> "heartBeat Perform for component : " + component);
        try {
            JSONObject inputData = new JSONObject();
            inputData.put("tsimServerID", component.getServerID());
            inputData.put("tspsHostName", AppProperties.getInstance().getServerFQDN().isPresent()
                ? AppProperties.getInstance().getServerFQDN().get()
                : InetAddress.getLocalHost().getHostName());
            inputData.put("status", component.getConnectionStatus());
            inputData.put("tspsEventGateWayPort", CELLGATEWAYPORT);
            Optional<String> cellConnectionType = AppProperties.getInstance().getProperty("tsps.cell.conntype");
            if (cellConnectionType.isPresent() && cellConnectionType.get().trim().equals("ssl")) {
                inputData.put("cellEncryptionkey", CELL_GATEWAY_ENCRYPTION_KEY);
            }
            inputData.put("version", TSPSVERSION);
            inputData.put("serverUUID", AppProperties.getInstance().getServerUUID().orElse(null));
            // Tells the remote server whether this side still holds a server version for it, as
            // worked out by isTSIMAlreadyRegistered.
            inputData.put("tsimRegStatus", isTSIMAlreadyRegistered(component));
            inputData.put("tenantName", component.getServerTenant());
            inputData.put("httpPort", component.getServerPort());
            inputData.put("httpsPort", component.getServerPort());
            inputData.put("tspsHttpPort", AppProperties.getInstance().getPropertyAsInt("server.port.websrv.http", 80));
            inputData.put("tspsHttpsPort",
                AppProperties.getInstance().getPropertyAsInt("server.port.websrv.https", 443));

            String isSyncEvents = component.getComponentAttributeValue("tsimSyncEvents");
            if (isSyncEvents != null && "false".equalsIgnoreCase(isSyncEvents)) {
                inputData.put("syncEvents", false);
            }

            final TSIMServerRegStatusDetails regDetails =
                TSIMWSUtility.webServiceRequestToTSIM(component, TSIM_HEARTBEAT_PATH, inputData);
            if (regDetails != null) {
                LOGGER.debug(() -> "Response [ " + regDetails + " ]");
            }
            // This success check is case-sensitive, unlike the registration paths. A missing or
            // failed reply throws a message-less exception after logging the errors.
            if (regDetails == null || !WS_REQ_SUCCESS.equals(regDetails.getRegStatus())) {
                LOGGER.info("TSIM Heartbeat status failed."
                    + ((regDetails != null) ? regDetails.getErrors() : " regDetails is null. "));
                throw new ComponentManagementException();
            } else {
                performAction(component, regDetails);
            }
        } catch (IOException | JSONException | KeyManagementException | NoSuchAlgorithmException
            | KeyStoreException e) {
            LOGGER.debug("BMC_TS-PL000067E", e);
            throw new ComponentManagementException(e.getMessage());
        }
        return false;
    }

    /**
     * Applies a heartbeat reply to the component. It writes through a changed ITSM integration
     * flag and, when the component is disconnected and the reply names a different server ID,
     * clears the sync flag. That flag makes the next performTSIMUpdateOrInitilize run its
     * initialization phase.
     */
    private static void performAction(final TSIMComponent component, final TSIMServerRegStatusDetails regDetails)
        throws ComponentManagementException {
        if (component != null) {
            LOGGER.debug("Componet ITSMIntegrationSet value -> "
                + component.getComponentAttributeValue("ITSMIntegrationSet"));
            LOGGER.debug("From TSIM ITSMIntegrationSet value -> " + regDetails.getIsITSMIntegrationSet());
            // Both sides are compared as strings, so the stored attribute must be "true" or
            // "false" in Boolean.toString form to match.
            if (!component.getComponentAttributeValue("ITSMIntegrationSet")
                .equals(Boolean.toString(regDetails.getIsITSMIntegrationSet()))) {
                component.updateComponentAttribute("ITSMIntegrationSet",
                    Boolean.toString(regDetails.getIsITSMIntegrationSet()));
                LOGGER.debug(() -> "Setting recent ITSM integration information status");
                // The component is persisted only when the flag actually changed, avoiding an
                // update on every heartbeat.
                CMService.getInstance().updateComponent(component);
            }

            // Diagnostic only; it repeats the interval test from performTSIMUpdateOrInitilize
            // without acting on it.
            LOGGER.debug("Diff status : "
                + (System.currentTimeMillis() - component
                    .getLastModifiedTime() >= component.getComponentAttributeAsInt("tsimSyncDeltaInterval") * 60 * 1000)
                + ", Diff value : " + (System.currentTimeMillis() - component.getLastModifiedTime())
                + ", isSync Completed : " + component.isSyncCompleted() + ", Component id : "
                + component.getServerID() + ", id in repsonse : " + regDetails.getServerid());

            if (component.getConnectionStatus() == Component.ConnectionStatus.DISCONNECTED
                && regDetails.getServerid() != component.getServerID()) {
                component.setSyncCompleted(false);
            } else {
                LOGGER.debug(() -> "No action from heartbeat");
            }
        }
    }

    /**
     * Asks the remote server to unregister this server. A non-success reply is thrown with the
     * "delete failed" key; any other error is logged and replaced by an exception carrying that
     * key.
     */
    public static void deleteTSIMConfiguration(final TSIMComponent component) throws ComponentManagementException {
        try {
            JSONObject inputData = new JSONObject();
            inputData.put("tsimServerID", component.getServerID());
            Optional<String> cellConnectionType = AppProperties.getInstance().getProperty("tsps.cell.conntype");
            if (cellConnectionType.isPresent() && cellConnectionType.get().trim().equals("ssl")) {
                inputData.put("cellEncryptionkey", CELL_GATEWAY_ENCRYPTION_KEY);
            }
            inputData.put("tspsHostName", AppProperties.getInstance().getServerFQDN().isPresent()
                ? AppProperties.getInstance().getServerFQDN().get()
                : InetAddress.getLocalHost().getHostName());
            final TSIMServerRegStatusDetails regDetails =
                TSIMWSUtility.webServiceRequestToTSIM(component, TSIM_UNREG_PATH, inputData);
            if (regDetails == null || !WS_REQ_SUCCESS.equals(regDetails.getRegStatus())) {
                LOGGER.info(
                    "TSIM deletion failed." + ((regDetails != null) ? regDetails.getErrors() : ""));
                throw new ComponentManagementException(
                    "TSIM deletion failed." + ((regDetails != null) ? regDetails.getErrors() : ""),
                    "component.tsim.delete.failed", (String) null);
            }
            LOGGER.info("delete : TSIM configuration for " + component.getServerDNSName()
                + " deleted successfully");
        } catch (ComponentManagementException ex) {
            LOGGER.error("BMC_TS-PL000059E", component.getServerDNSName(), ex);
            throw ex;
        } catch (Exception ex) {
            LOGGER.error("BMC_TS-PL000059E", component.getServerDNSName(), ex);
            throw new ComponentManagementException("component.tsim.delete.failed", (String) null);
        }
    }

    /**
     * Purges every TSIM component: a forced delete task each, which removes the component even
     * when its server does not answer.
     */
    public static void deleteAllTSIMs() {
        // A failed forced delete is logged and the loop moves on to the remaining components.
        for (ComponentType component : CMService.getInstance().getAllComponentTypes()) {
            if (component instanceof TSIMComponent) {
                try {
                    CMService.getInstance().forceDeleteComponent(component, CMEventListener.CalledFrom.DELETE);
                } catch (ComponentManagementException ex) {
                    LOGGER.error("BMC_TS-PL000059E", component.getServerDNSName(), ex);
                }
            }
        }
    }

    /**
     * Fetches module information from the remote server with a GET. Returns null when the
     * component is in REGISTRATION or REGISTRATION_ERROR status, when the reply has no JSON body,
     * or when the call or parsing fails; failures are logged as warnings only.
     */
    public static ComponentInfo componentInfoNotification(final TSIMComponent tsimComponent) {

        ComponentInfo componentInfo = null;
        if (!(Component.ConnectionStatus.REGISTRATION_ERROR == tsimComponent.getConnectionStatus())
            && !(Component.ConnectionStatus.REGISTRATION == tsimComponent.getConnectionStatus())) {
            try {
                final int port = tsimComponent.getServerPort();
                String protocol = tsimComponent.getServerProtocol();
                protocol = protocol.toLowerCase();
                // Same URL rule as webServiceRequestToTSIM, including brackets for an IPv6 host,
                // with the module info path appended.
                String pathUrl = protocol + "://" + (IPAddress.isIPv6Address(tsimComponent.getServerDNSName())
                    ? "[" + tsimComponent.getServerDNSName() + "]" : tsimComponent.getServerDNSName())
                    + ":" + port + TSIM_REST_URI + TSIM_MODULEINFO_PATH;
                LOGGER.debug(() -> "Module info url [ " + pathUrl + " ] ");
                final HttpResponse response = HttpClient.getWebServiceCall(pathUrl);
                final JSONObject regResponse = HttpClient.getResponseAsJSON(response);
                LOGGER.debug(() -> "Resposne for url [ " + pathUrl + " ] is [ " + regResponse + " ]");
                if (regResponse != null) {
                    ObjectMapper mapper = new ObjectMapper();
                    // Parse errors from the mapper are IOExceptions, so they are caught below and
                    // leave componentInfo null.
                    componentInfo = mapper.readValue(regResponse.toString(), ComponentInfo.class);
                }
            } catch (JSONException | KeyManagementException | NoSuchAlgorithmException | KeyStoreException
                | IOException e) {
                LOGGER.warn("BMC_TS-PL000132W", e);
            }
            return componentInfo;
        }
        return componentInfo;
    }
}
