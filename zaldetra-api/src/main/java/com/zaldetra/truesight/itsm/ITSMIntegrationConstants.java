/*
 * Collects the string constants shared by the change-management integration code. These are keys
 * of persisted properties, lookup keys for connection and instance settings, and the status values
 * written to the status property. They also include the reply markers compared with client
 * responses and the codes passed to the logger and to ITSMChangeIntegrationException.
 */
package com.zaldetra.truesight.itsm;

/**
 * The <code>ITSMIntegrationConstants</code> class defines all the constants
 * that can be used in TrueSight Presentation Server ITSM Change Management integration with BMC Remedy Change Management.
 */
public class ITSMIntegrationConstants {

    /**
     * Set to Boolean "true" on a successful activation and "false" on a successful inactivation;
     * suspension leaves it unchanged.
     */
    public static final String ITSM_INTEGRATION_PROPERTY_KEY = "isITSMIntegrationEnabled";
    /**
     * Holds one of the STATUS_* values, written after each successful activate, inactivate or
     * suspend.
     */
    public static final String ITSM_INTEGRATION_STATUS_PROPERTY_KEY = "itsmIntegrationStatus";
    /**
     * Activation stores under this key the instance name it subscribed with, whether reused or
     * taken from the settings map.
     */
    public static final String TSPS_INSTANCE_NAME_KEY = "itsmTSPSInstanceName";
    public static final String TSPS_INSTANCE_COMPANY_KEY = "tspsSubscriptionCompanyName";
    public static final String TSPS_INSTANCE_QUERY_KEY = "tspsNotificationQuery";

    public static final String ITSM_UDDI_SERVICE_LOOKUP_KEY = "itsmCMServiceName";
    public static final String ITSM_UDDI_SERVICE_VERSION_LOOKUP_KEY = "itsmCMServiceVersion";
    public static final String ITSM_UDDI_SERVICE_DESCRIPTION_LOOKUP_KEY = "itsmCMServiceDescription";
    public static final String ITSM_UDDI_APPLICATION_LOOKUP_KEY = "itsmCMApplicationName";
    public static final String ITSM_UDDI_BUSINESS_LOOKUP_KEY = "itsmCMBusinessName";
    public static final String ITSM_UDDI_LOOKUP_SECURE_PROTOCOL_KEY = "itsmCMenableSecureProtocol";
    public static final String TSPS_RESTFUL_API_PREFERRED_PROTOCOL_KEY = "tspsPreferredWebServiceProtocol";

    public static final String UDDI_HOST_NAME = "uddi_host_name";
    public static final String UDDI_PORT = "uddi_port";
    public static final String UDDI_PROTOCOL = "uddi_protocol";
    public static final String UDDI_USER_NAME = "uddi_user_name";
    public static final String UDDI_PASSWORD = "uddi_password";
    public static final String CMDB_USER_NAME = "cmdb_user_name";
    public static final String CMDB_PASSWORD = "cmdb_password";

    public static final String STATUS_ACTIVE = "Active";
    public static final String STATUS_INACTIVE = "Inactive";
    public static final String STATUS_SUSPENDED = "Suspended";

    public static final String SUBSCRIPTION_QUERY_DEFAULT = "";
    public static final String SUBSCRIPTION_COMPANY_DEFAULT = "- Global -";
    public static final String SUBSCRIPTION_INSTANCE_PREFIX = "TSPS:";


    public static final String TSWS_PROTOCOL_KEY = "TSWSProtocol";
    public static final String TSWS_SELFHOST_PORT_KEY = "selfHostTSPSPort";
    public static final String TSWS_AUTHENTICATION_URL_ACTION_KEY = "TSWSAuthUrlAction";
    public static final String TSWS_EVENT_URL_ACTION_KEY = "TSWSEventUrlAction";
    public static final String ITSM_DEFAULT_SOAP_WS_URL_KEY = "defaultItsmSoapWSURL";

    /**
     * A client reply equal to SUCCESS, ignoring case, is the only reply that activate, inactivate
     * and suspend treat as success.
     */
    public static final String SUCCESS = "0";
    /**
     * FAILURE is the starting result in each operation and, for the details query, the reply that
     * is turned into an INFO_NOT_FOUND exception.
     */
    public static final String FAILURE = "s";

    /* Keys for the timeout, retries and TSPS information */
    public static final String ITSM_REQUEST_TIMEOUT = "itsmIntrConnectionTimeout";
    /**
     * This key and ITSM_REQUEST_TIMEOUT index the settings map read before activate, inactivate
     * and suspend calls. Their values are parsed as numbers and fall back to 300000 and 3 when
     * unparsable or out of range.
     */
    public static final String ITSM_REQUEST_RETRY_COUNT = "itsmIntrConnectionRetryCount";
    /**
     * These keys give the instance name used when none is stored yet, and the auth and event URIs
     * sent with an activation request.
     */
    public static final String INSTANCE_NAME = "instanceName";
    public static final String AUTH_URI = "authURI";
    public static final String EVENT_URI = "eventURI";

    /**
     * Constants for the error message codes.
     */
    public static final String INTEGRATION_ERROR_CODE = "BMC_TS-ITSM500200E";
    /**
     * The codes serve as the first logger argument and as the code of
     * ITSMChangeIntegrationException; some are also passed to
     * ITSMIntegrationPropertyHandler.getMessage to obtain the exception text.
     */
    public static final String INTEGRATION_WARN_CODE = "BMC_TS-ITSM500302W";
    public static final String VALIDATION_ERROR_CODE = "BMC_TS-ITSM400201E";
    public static final String INTEGRATION_NOTSET_CODE = "BMC_TS-ITSM500202E";
    public static final String INTEGRATION_INFO_CODE = "BMC_TS-ITSM201200I";
    public static final String INTEGRATION_VERBOSE_CODE = "BMC_TS-ITSM201205V";
    public static final String INTEGRATION_ACTIVATED = "BMC_TS-ITSM201201I";
    public static final String INTEGRATION_INACTIVATED = "BMC_TS-ITSM201202I";
    public static final String INTEGRATION_SUSPENDED = "BMC_TS-ITSM201203I";
    public static final String CMDB_INFORMATION_NOTAVAILABLE = "BMC_TS-ITSM400202E";
    public static final String MISSING_END_POINT_URL = "BMC_TS-ITSM400203E";
    public static final String INFO_NOT_FOUND = "BMC_TS-ITSM400204E";
    public static final String UDDI_SERVER_NOT_REACHABLE = "BMC_TS-ITSM500202E";
    public static final String END_POINT_NOT_REACHABLE = "BMC_TS-ITSM500203E";
    public static final String ACTIVATION_ERROR = "BMC_TS-ITSM500204E";
    public static final String INACTIVATION_ERROR = "BMC_TS-ITSM500205E";
    public static final String SUSPEND_ERROR = "BMC_TS-ITSM500206E";
    public static final String INSTANCE_NOT_AVAILABLE = "BMC_TS-ITSM500206E";
}
