/*
 * Drives the life cycle of a change-management integration subscription on a remote integration
 * server through four operations: activate, inactivate, suspend and a status query. Each operation
 * follows the same path. It checks its preconditions, then fetches the server details and the
 * instance settings map from ITSMIntegrationPropertyHandler. It configures ITSMClient through
 * static setters, makes one subscription call and, on the success marker, writes the new state
 * back as properties. The persisted instance name links the calls: activation stores it, and the
 * other three refuse to proceed without a stored name. Failures of the client call are rethrown as
 * ITSMChangeIntegrationException with an operation-specific code.
 */
package com.zaldetra.truesight.itsm;

import static com.zaldetra.truesight.itsm.ITSMIntegrationConstants.*;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.soap.itsmClient.ITSMClient;
import com.zaldetra.truesight.soap.itsmClient.IntrServerInfo;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * The <code>ITSMChangeIntegrationImpl</code> class invokes the integration service APIs to perform integration tasks.
 */
public class ITSMChangeIntegrationImpl implements ITSMChangeIntegration {

    /**
     * One logger for the class; every message either starts with or is tagged by a code from
     * ITSMIntegrationConstants.
     */
    private static final Log LOGGER = LogManager.getInstance().getLogger(ITSMChangeIntegrationImpl.class);

    /**
     * Returns true only when the client replies with the success marker; any other reply gives
     * false and leaves the stored properties unchanged. It does not call isAlreadyIntegrated, so
     * it can run whatever the current status is. Only statusReason is checked; emailAddrs is
     * passed to the client as given.
     */
    @Override
    public boolean activateIntegration(String statusReason, String emailAddrs) throws ITSMChangeIntegrationException {

        boolean activationResult = false;
        LOGGER.info(INTEGRATION_INFO_CODE + " Starting integration activation");
        String result = FAILURE;

        // A null, empty or whitespace-only reason, such as "  ", fails validation before any
        // server details are read.
        if (null == statusReason || statusReason.trim().length() <= 0) {
            LOGGER.error(INTEGRATION_ERROR_CODE, "Missing parameter : reason");
            throw new ITSMChangeIntegrationException(VALIDATION_ERROR_CODE, "Missing Parameter: Status reason");
        }

        // Retrieve the ATRIUM server details
        IntrServerInfo serverInfo = null;
        // Errors from reading the server details are logged here and rethrown unchanged, so they
        // keep their original code.
        try {
            serverInfo = ITSMIntegrationPropertyHandler.getAtriumServerDatails();
        } catch (ITSMChangeIntegrationException ex) {
            LOGGER.error(INTEGRATION_ERROR_CODE, "exception while activating integration", ex);
            throw ex;
        }

        // A null server-details result sends control to the else branch, which reports
        // CMDB_INFORMATION_NOTAVAILABLE instead of contacting the server.
        if (null != serverInfo) {
            LOGGER.debug(INTEGRATION_VERBOSE_CODE + "Retrieved server information");
            Map<String, String> intrgData = null;
            try {
                intrgData = ITSMIntegrationPropertyHandler.getTSPSInfromation();
            } catch (ITSMChangeIntegrationException ex) {
                LOGGER.error(INTEGRATION_ERROR_CODE, "Error while performing activation call", ex);
                throw ex;
            }
            // Connection details, timeout and retry count are all set on ITSMClient before the
            // subscription call below, which takes none of them as arguments.
            ITSMClient.setConnectionDetails(serverInfo); // Set the server details
            // retrieve the timeout and retry attempts from the property
            long timeout = 5L * 60L * 1000L;
            // Defaults are 5 × 60 × 1000 = 300000 for the timeout and 3 retries, kept when the
            // settings map values cannot be parsed.
            int retry = 3;
            try {
                // Both values are parsed in one try block. If the timeout parses but the retry
                // count does not, the parsed timeout is kept and only the retry count stays at its
                // default. A bad timeout skips the retry parse, leaving both at their defaults. A
                // missing key yields null, which the parse methods also reject with
                // NumberFormatException.
                timeout = Long.parseLong(intrgData.get(ITSM_REQUEST_TIMEOUT));
                retry = Integer.parseInt(intrgData.get(ITSM_REQUEST_RETRY_COUNT));
            } catch (NumberFormatException noe) {
                LOGGER.error(INTEGRATION_ERROR_CODE, "Error while reading the timeout setting it to default.", noe);
            }
            // Set the defaults, if not set
            if (timeout <= 0) {
                // Zero or negative timeouts are replaced, so a stored "0" ends up as 300000.
                timeout = 5L * 60L * 1000L;
            }
            // Only negative retry counts are reset, so a stored "0" is kept as zero retries.
            if (retry < 0) {
                retry = 3;
            }
            ITSMClient.setConnectionTimeOut(timeout);
            ITSMClient.setConnectionRetryAttempts(retry);
            LOGGER.debug(INTEGRATION_VERBOSE_CODE + "Setting server connection details.");

            // A stored instance name takes precedence, so repeated activations keep the same name;
            // the settings map value is used only when the stored name is null or blank.
            String instanceName = ITSMIntegrationPropertyHandler.getTSPSInstanceName();
            if (null == instanceName || instanceName.trim().length() <= 0) {
                instanceName = intrgData.get(INSTANCE_NAME);
                LOGGER.info(INTEGRATION_INFO_CODE, "Created new instance: " + instanceName);
            }
            String query = ITSMIntegrationPropertyHandler.getSubscriptionQuery();
            try {
                LOGGER.debug(INTEGRATION_VERBOSE_CODE + "Invoking SOAP Client for activation.....Input Params   "
                        + "instanceName : " + instanceName + "  authURL   :   " + intrgData.get(AUTH_URI) + "  "
                        + "eventURL  :   " + intrgData.get(EVENT_URI) + "  email list : " + emailAddrs + "  "
                        + "status Reason : " + statusReason + "  Query : " + query + "  company : "
                        + ITSMIntegrationPropertyHandler.getSubscriptionCompany());
                // The auth and event URIs come from the settings map; the query and company come
                // from the property handler.
                result = ITSMClient.activateSubscription(instanceName, intrgData.get(AUTH_URI), intrgData.get(EVENT_URI), emailAddrs, statusReason, query, ITSMIntegrationPropertyHandler.getSubscriptionCompany());
            } catch (Exception ex) {
                LOGGER.error(ACTIVATION_ERROR, "Error while performing activation call", ex);
                // Any exception from the client, checked or unchecked, becomes
                // ITSMChangeIntegrationException with ACTIVATION_ERROR. Only its message is
                // carried over, and the stack trace appears only in the log.
                throw new ITSMChangeIntegrationException(ACTIVATION_ERROR, ex.getMessage());
            }

            // The client's reply is compared with SUCCESS ignoring case.
            if (result.equalsIgnoreCase(SUCCESS)) {
                LOGGER.info(INTEGRATION_ACTIVATED + "TrueSight Presentation Server instance integration activated successfully");
                // The three properties are written only after a successful reply, so a failed or
                // rejected call leaves the stored instance name, flag and status as they were.
                ITSMIntegrationPropertyHandler.updatePropertyForITSMIntegration(TSPS_INSTANCE_NAME_KEY, instanceName);
                ITSMIntegrationPropertyHandler.updatePropertyForITSMIntegration(ITSM_INTEGRATION_PROPERTY_KEY, Boolean.TRUE.toString());
                ITSMIntegrationPropertyHandler.updatePropertyForITSMIntegration(ITSM_INTEGRATION_STATUS_PROPERTY_KEY, STATUS_ACTIVE);
                activationResult = true;
            }

            LOGGER.info(INTEGRATION_INFO_CODE + "ITSM integration activation result " + result);
            return activationResult;
        } else {
            LOGGER.error(CMDB_INFORMATION_NOTAVAILABLE, "ITSM integration activation is not done.");
            String errMsg = ITSMIntegrationPropertyHandler.getMessage(CMDB_INFORMATION_NOTAVAILABLE, null);
            throw new ITSMChangeIntegrationException(CMDB_INFORMATION_NOTAVAILABLE, errMsg);
        }
    }

    /**
     * Requires an existing integration, a non-blank reason and a stored instance name, checked in
     * that order. Because the integration check comes first, a blank reason on a never-integrated
     * server reports INTEGRATION_NOTSET_CODE rather than a validation error. Returns false, with
     * nothing persisted, when the reply is not the success marker.
     */
    @Override
    public boolean inactivateIntegration(String statusReason) throws ITSMChangeIntegrationException {

        boolean inActivateResult = false;
        LOGGER.debug(INTEGRATION_INFO_CODE + "About to start the inactivation");
        String result = FAILURE;

        // Check that the integration is already done.
        if (!ITSMIntegrationPropertyHandler.isAlreadyIntegrated()) {
            LOGGER.error(INTEGRATION_NOTSET_CODE, "Request aborted");
            String errMsg = ITSMIntegrationPropertyHandler.getMessage(INTEGRATION_NOTSET_CODE, null);
            throw new ITSMChangeIntegrationException(INTEGRATION_NOTSET_CODE, errMsg);
        }

        // Validation
        if (null == statusReason || statusReason.trim().length() <= 0) {
            LOGGER.error(INTEGRATION_ERROR_CODE, "Missing parameter : reason");
            throw new ITSMChangeIntegrationException(VALIDATION_ERROR_CODE, "Missing Parameter: Status reason");
        }

        // Retrieve the ATRIUM server details
        IntrServerInfo serverInfo = null;
        try {
            serverInfo = ITSMIntegrationPropertyHandler.getAtriumServerDatails();
        } catch (ITSMChangeIntegrationException rex) {
            LOGGER.error(INTEGRATION_ERROR_CODE, "exception while inactivating integration", rex);
            throw rex;
        }

        // The connection setup below, including the 300000 timeout and 3-retry defaults and their
        // parsing rules, matches activateIntegration.
        if (null != serverInfo) {
            LOGGER.debug(INTEGRATION_VERBOSE_CODE + "Retrieved server information");
            Map<String, String> intrgData = null;
            try {
                intrgData = ITSMIntegrationPropertyHandler.getTSPSInfromation();
            } catch (ITSMChangeIntegrationException ex) {
                LOGGER.error(INTEGRATION_ERROR_CODE, "Error while performing activation call", ex);
                throw ex;
            }

            LOGGER.debug(INTEGRATION_VERBOSE_CODE + "Setting the server details");
            ITSMClient.setConnectionDetails(serverInfo);
            // retrieve the timeout and retry attempts from the property
            long timeout = 5L * 60L * 1000L;
            int retry = 3;
            try {
                timeout = Long.parseLong(intrgData.get(ITSM_REQUEST_TIMEOUT));
                retry = Integer.parseInt(intrgData.get(ITSM_REQUEST_RETRY_COUNT));
            } catch (NumberFormatException noe) {
                LOGGER.error(INTEGRATION_ERROR_CODE, "Error while reading the timeout setting it to default.", noe);
            }
            // Set the defaults, if not set
            if (timeout <= 0) {
                timeout = 5L * 60L * 1000L;
            }
            if (retry < 0) {
                retry = 3;
            }
            ITSMClient.setConnectionTimeOut(timeout);
            ITSMClient.setConnectionRetryAttempts(retry);

            String instanceName = ITSMIntegrationPropertyHandler.getTSPSInstanceName();
            // Unlike activation there is no fallback to the settings map: without a stored name
            // the request is refused before any remote call.
            if (null == instanceName || instanceName.trim().length() <= 0) {
                LOGGER.error(INSTANCE_NOT_AVAILABLE, "Unable to determine registered instance name");
                String errMsg = ITSMIntegrationPropertyHandler.getMessage(INSTANCE_NOT_AVAILABLE, null);
                throw new ITSMChangeIntegrationException(INSTANCE_NOT_AVAILABLE, errMsg);
            }

            try {
                LOGGER.debug(INTEGRATION_VERBOSE_CODE + "Invoking SOAP Client for inactivation");
                result = ITSMClient.inactivateSubscription(instanceName, statusReason);
            } catch (Exception ex) {
                LOGGER.error(INACTIVATION_ERROR, "Error while performing inactivation request", ex);
                throw new ITSMChangeIntegrationException(INACTIVATION_ERROR, ex.getMessage());
            }

            if (result.equalsIgnoreCase(SUCCESS)) {
                LOGGER.info(INTEGRATION_INACTIVATED + "TSPS instance has been inactivated");
                // The instance name property is left in place, so a later activation reuses it;
                // only the status and the enabled flag change.
                ITSMIntegrationPropertyHandler.updatePropertyForITSMIntegration(ITSM_INTEGRATION_STATUS_PROPERTY_KEY, STATUS_INACTIVE);
                ITSMIntegrationPropertyHandler.updatePropertyForITSMIntegration(ITSM_INTEGRATION_PROPERTY_KEY, Boolean.FALSE.toString());
                inActivateResult = true;
            }

            LOGGER.info(INTEGRATION_INFO_CODE + "ITSM integration inactivation result " + result);
            return inActivateResult;
        } else {
            LOGGER.error(CMDB_INFORMATION_NOTAVAILABLE, "ITSM integration inactivate call failed");
            String errMsg = ITSMIntegrationPropertyHandler.getMessage(CMDB_INFORMATION_NOTAVAILABLE, null);
            throw new ITSMChangeIntegrationException(CMDB_INFORMATION_NOTAVAILABLE, errMsg);
        }
    }

    /**
     * Follows the same precondition and setup sequence as inactivateIntegration, except that
     * statusReason is not checked and is passed to the client as given, even when null. On success
     * only the status property changes, to Suspended, and the enabled flag keeps its value. The
     * reply is not logged and the method returns false when it is not the success marker.
     */
    @Override
    public boolean suspendIntegration(String statusReason) throws ITSMChangeIntegrationException {

        LOGGER.debug(INTEGRATION_VERBOSE_CODE + "About to start the suspend call");
        String result = FAILURE;

        if (!ITSMIntegrationPropertyHandler.isAlreadyIntegrated()) {
            LOGGER.error(INTEGRATION_NOTSET_CODE, "Request aborted");
            String errMsg = ITSMIntegrationPropertyHandler.getMessage(INTEGRATION_NOTSET_CODE, null);
            throw new ITSMChangeIntegrationException(INTEGRATION_NOTSET_CODE, errMsg);
        }

        IntrServerInfo serverInfo = null;
        boolean suspendStatus = false;
        try {
            serverInfo = ITSMIntegrationPropertyHandler.getAtriumServerDatails();
        } catch (ITSMChangeIntegrationException rex) {
            LOGGER.error(INTEGRATION_ERROR_CODE, "exception while suspending integration", rex);
            throw rex;
        }

        if (null != serverInfo) {
            LOGGER.debug(INTEGRATION_VERBOSE_CODE + "Retrieved server information");
            Map<String, String> intrgData = null;
            try {
                intrgData = ITSMIntegrationPropertyHandler.getTSPSInfromation();
            } catch (ITSMChangeIntegrationException ex) {
                LOGGER.error(INTEGRATION_ERROR_CODE, "Error while performing activation call", ex);
                throw ex;
            }

            ITSMClient.setConnectionDetails(serverInfo);
            // retrieve the timeout and retry attempts from the property
            long timeout = 5L * 60L * 1000L;
            int retry = 3;
            try {
                timeout = Long.parseLong(intrgData.get(ITSM_REQUEST_TIMEOUT));
                retry = Integer.parseInt(intrgData.get(ITSM_REQUEST_RETRY_COUNT));
            } catch (NumberFormatException noe) {
                LOGGER.error(INTEGRATION_ERROR_CODE, "Error while reading the time-out setting it to default.", noe);
            }
            // Set the defaults, if not set
            if (timeout <= 0) {
                timeout = 5L * 60L * 1000L;
            }
            if (retry < 0) {
                retry = 3;
            }
            ITSMClient.setConnectionTimeOut(timeout);
            ITSMClient.setConnectionRetryAttempts(retry);

            // As in inactivation, a blank stored instance name aborts the request with
            // INSTANCE_NOT_AVAILABLE before any remote call.
            String instanceName = ITSMIntegrationPropertyHandler.getTSPSInstanceName();
            if (null == instanceName || instanceName.trim().length() <= 0) {
                LOGGER.error(INSTANCE_NOT_AVAILABLE, "Request aborted.");
                String errMsg = ITSMIntegrationPropertyHandler.getMessage(INSTANCE_NOT_AVAILABLE, null);
                throw new ITSMChangeIntegrationException(INSTANCE_NOT_AVAILABLE, errMsg);
            }

            try {
                LOGGER.debug(INTEGRATION_VERBOSE_CODE + "Invoking SOAP call for instance suspend");
                result = ITSMClient.suspendSubscription(instanceName, statusReason);
            } catch (Exception ex) {
                LOGGER.error(SUSPEND_ERROR, "Error while performing the suspend call", ex);
                throw new ITSMChangeIntegrationException(SUSPEND_ERROR, ex.getMessage());
            }

            if (result.equalsIgnoreCase(SUCCESS)) {
                LOGGER.info(INTEGRATION_SUSPENDED + "TSPS Instance is suspended");
                ITSMIntegrationPropertyHandler.updatePropertyForITSMIntegration(ITSM_INTEGRATION_STATUS_PROPERTY_KEY, STATUS_SUSPENDED);
                suspendStatus = true;
            }
            return suspendStatus;
        } else {
            LOGGER.error(CMDB_INFORMATION_NOTAVAILABLE, "ITSM integration suspend call failed.");
            String errMsg = ITSMIntegrationPropertyHandler.getMessage(CMDB_INFORMATION_NOTAVAILABLE, null);
            throw new ITSMChangeIntegrationException(CMDB_INFORMATION_NOTAVAILABLE, errMsg);
        }
    }

    /**
     * Returns the client's reply unchanged whenever it differs from FAILURE, compared ignoring
     * case; the FAILURE marker itself becomes an INFO_NOT_FOUND exception. It neither checks the
     * integration flag nor takes input, but still needs a stored instance name.
     */
    @Override
    public String getIntegrationDetails() throws ITSMChangeIntegrationException {

        // Errors from the server-details lookup propagate directly here, without the logging the
        // other three methods add.
        IntrServerInfo serverInfo = ITSMIntegrationPropertyHandler.getAtriumServerDatails();
        String result = FAILURE;
        String errMsg = null;
        if (null != serverInfo) {
            LOGGER.debug(INTEGRATION_VERBOSE_CODE, "Retrieved server information");
            // Only the connection details are set; this method neither reads nor sets the timeout
            // and retry count.
            ITSMClient.setConnectionDetails(serverInfo);
            String instanceName = ITSMIntegrationPropertyHandler.getTSPSInstanceName();
            // A blank stored name is reported here with UDDI_SERVER_NOT_REACHABLE, where the other
            // methods use INSTANCE_NOT_AVAILABLE.
            if (null == instanceName || instanceName.trim().length() <= 0) {
                LOGGER.error(UDDI_SERVER_NOT_REACHABLE,
                        "BMC Remedy Change Management integration has not been done or is not in active state.");
                errMsg = ITSMIntegrationPropertyHandler.getMessage(UDDI_SERVER_NOT_REACHABLE, null);
                throw new ITSMChangeIntegrationException(UDDI_SERVER_NOT_REACHABLE, errMsg);
            }

            try {
                // Only RemoteException is wrapped; unchecked exceptions from the client propagate
                // as they are.
                result = ITSMClient.getSubscriptionStatus(instanceName);
            } catch (RemoteException ex) {
                LOGGER.error(INTEGRATION_ERROR_CODE, "Error while retrieving the instance information", ex);
                throw new ITSMChangeIntegrationException(INTEGRATION_ERROR_CODE, ex.getMessage());
            }

            if (!result.equalsIgnoreCase(FAILURE)) {
                LOGGER.info(INTEGRATION_INFO_CODE, "Retrieved server response: " + result);
                return result;
            } else {
                LOGGER.error(INTEGRATION_ERROR_CODE, "Request cannot be completed");
                errMsg = ITSMIntegrationPropertyHandler.getMessage(INFO_NOT_FOUND, null);
                throw new ITSMChangeIntegrationException(INFO_NOT_FOUND, errMsg);
            }
        } else {
            LOGGER.error(CMDB_INFORMATION_NOTAVAILABLE, "Unable to get the instance information.");
            errMsg = ITSMIntegrationPropertyHandler.getMessage(CMDB_INFORMATION_NOTAVAILABLE, null);
            throw new ITSMChangeIntegrationException(CMDB_INFORMATION_NOTAVAILABLE, errMsg);
        }
    }
}
