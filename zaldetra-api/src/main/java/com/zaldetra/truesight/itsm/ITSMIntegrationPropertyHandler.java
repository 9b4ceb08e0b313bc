/*
 * Reads ITSM integration settings from the application's property store and turns them into the
 * objects and strings that callers need to connect. getAtriumServerDatails fills an IntrServerInfo
 * with CMDB, UDDI and service fields, then runs validateParameters, which throws when a required
 * field is blank. getTSPSInfromation builds this server's own web-service URLs from the host,
 * protocol and port. The smaller getters turn blank settings into null or a fixed fallback.
 * getMessage formats localized text from a per-locale resource file.
 */
package com.zaldetra.truesight.itsm;

import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.soap.itsmClient.IntrServerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ITSMIntegrationPropertyHandler {

    private static  String TSWS_AUTH_LOGIN_ACTION = "/tsws/10.0/api/authenticate/login";
    private static  String TSWS_EVENT_CI_ACTION = "/tsws/10.0/api/CI/{ReconId}/event?idType=ReconId";
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ITSMIntegrationPropertyHandler.class);

    
    /**
     * Method to retrieve the IntrServerInfo object with user configured
     * parameters
     * 
     * @return IntrServerInfo instance with user configured values
     * @throws com.zaldetra.truesight.itsm.ITSMChangeIntegrationException
     */
    public static IntrServerInfo getAtriumServerDatails() throws ITSMChangeIntegrationException {
        
        IntrServerInfo connData = new IntrServerInfo();

        AppProperties properties = AppProperties.getInstance();

        //Get the CMDB details
        String cmdbUser = properties.getPropertyOrDefault("cmdb_user_name", "").get();
        connData.setCmdbUserName(cmdbUser);

        String cmdbPass = properties.getPropertyOrDefault("cmdb_password", "").get();
        // A blank or whitespace-only password is stored as "". Passwords are not checked by
        // validateParameters, so an empty one does not cause a failure.
        if (null == cmdbPass || cmdbPass.trim().length() == 0) {
            cmdbPass = "";
        }
        connData.setCmdbPassword(cmdbPass);

        //Get the UDDI details
        connData.setUddiHostName(properties.getPropertyOrDefault("uddi_host_name", "").get());
        connData.setUddiUserName(properties.getPropertyOrDefault("uddi_user_name", "").get());
        String uddiPass = properties.getPropertyOrDefault("uddi_password", "").get();
        if (null == uddiPass || uddiPass.trim().length() == 0) {
            uddiPass = "";
        }
        connData.setUddiPassword(uddiPass);
        connData.setUddiPort(properties.getPropertyOrDefault("uddi_port", "").get());

        //Get ITSM service details
        connData.setUddiServiceName(properties.getPropertyOrDefault("itsmCMServiceName", "").get());
        connData.setUddiServiceVersion(properties.getPropertyOrDefault("itsmCMServiceVersion", "").get());
        connData.setUddiApplicationName(properties.getPropertyOrDefault("itsmCMApplicationName", "").get());
        connData.setUddiBusinessName(properties.getPropertyOrDefault("itsmCMBusinessName", "").get());

        // Passes true as the fallback, so the secure protocol is requested unless the property
        // says otherwise.
        connData.setUddiSecureProtocol(properties.getPropertyAsBoolean("itsmCMenableSecureProtocol", true));

        connData.setDefaultItsmSoapUrl(properties.getPropertyOrDefault("defaultItsmSoapWSURL", "").get());
        // Validations for mandatory parameters
        validateParameters(connData);

        return connData;
    }

    /**
     * Method to validate ITSM user details for mandatory fields
     * 
     * @param conn
     *            Object populated with user inputs
     * @throws com.zaldetra.truesight.itsm.ITSMChangeIntegrationException
     */
    private static void validateParameters(IntrServerInfo conn) throws ITSMChangeIntegrationException {
        // Every blank field is collected before anything is thrown, so one exception reports all
        // gaps. For example, a blank user name and port give "Missing Parameters: [cmdb_user_name,
        // uddi_port]". The last three entries use display labels rather than property keys.
        // Passwords, the application name and the default SOAP URL are not checked.
        List<String> missingParamList = new ArrayList<String>();
        if (null == conn.getCmdbUserName() || conn.getCmdbUserName().trim().length() <= 0) {
            missingParamList.add("cmdb_user_name");
        }

        if (null == conn.getUddiUserName() || conn.getUddiUserName().trim().length() <= 0) {
            missingParamList.add("uddi_user_name");
        }

        if (null == conn.getUddiHostName() || conn.getUddiHostName().trim().length() <= 0) {
            missingParamList.add("uddi_host_name");
        }

        if (null == conn.getUddiPort() || conn.getUddiPort().trim().length() <= 0) {
            missingParamList.add("uddi_port");
        }

        if (null == conn.getUddiServiceName() || conn.getUddiServiceName().trim().length() <= 0) {
            missingParamList.add("ITSM service Name");
        }

        if (null == conn.getUddiBusinessName() || conn.getUddiBusinessName().trim().length() <= 0) {
            missingParamList.add("ITSM Business Name");
        }

        if (null == conn.getUddiServiceVersion() || conn.getUddiServiceVersion().trim().length() <= 0) {
            missingParamList.add("ITSM service version");
        }

        if (!missingParamList.isEmpty()) {
            LOGGER.warn("BMC_TS-ITSM500302W : Required integration parameters are missing");
            StringBuilder errors = new StringBuilder();
            errors.append("Missing Parameters: ").append(missingParamList.toString());
            throw new ITSMChangeIntegrationException("BMC_TS-ITSM400201E", errors.toString());
        }
    }

    /**
     * Method to retrieve TSPS information
     * 
     * @throws ITSMChangeIntegrationException
     */
    public static Map<String, String> getTSPSInfromation() throws ITSMChangeIntegrationException {

        String wsHostName="";
        String wsProtocol = "http";
        // Used only when the protocol is neither http nor https, since only those two branches
        // look up a configured port.
        int wsPort = 80 ;
        
        Map<String, String> intrData = new HashMap<String, String>();
        AppProperties properties = AppProperties.getInstance();
        
        try {
            Optional<String> hostName =properties.getIntegrationHostName();
            // Prefers the configured integration host name and falls back to the local machine's
            // host name.
            if(!hostName.isPresent()) {
                InetAddress addr = InetAddress.getLocalHost();
                wsHostName = addr.getHostName();
            }else {
                wsHostName = hostName.get();
            }
                
            wsProtocol = properties.getPropertyOrDefault("tspsPreferredWebServiceProtocol", "http").get();
            if (wsProtocol.equalsIgnoreCase("http")) {
                wsPort = PortsManager.getConfiguredPortOrDefault(properties.getServerHome(), PortsManager.PortComponent.WEBSRV_HTTP);
            } else if (wsProtocol.equalsIgnoreCase("https")) {
                wsPort = PortsManager.getConfiguredPortOrDefault(properties.getServerHome(), PortsManager.PortComponent.WEBSRV_HTTPS);
            }
            LOGGER.debug("BMC_TS-ITSM201205V : Server details received. Name: " + wsHostName + ", port: " + wsPort + ", protocol: " + wsProtocol);
        } catch (Exception ex) {
            throw new ITSMChangeIntegrationException("Error while reading the server details");
        }

        String bppmwsAuthURL = wsProtocol + "://" + wsHostName + ":" + wsPort + properties
                .getPropertyOrDefault("TSWSAuthUrlAction", TSWS_AUTH_LOGIN_ACTION).get();

        String bppmwsEventURL = wsProtocol + "://" + wsHostName + ":" + wsPort + properties
                .getPropertyOrDefault("TSWSEventUrlAction", TSWS_EVENT_CI_ACTION).get();

        String tswsInstanceName = "TSPS:" + wsHostName + ":" + wsPort;
        
        // Timeout and retry count are returned as raw strings under their property names. Callers
        // parse them.
        String timeOut = properties.getPropertyOrDefault("itsmIntrConnectionTimeout", "300000").get();
        String retryAttempts = properties.getPropertyOrDefault("itsmIntrConnectionRetryCount", "3").get();

        intrData.put("instanceName", tswsInstanceName);
        intrData.put("authURI", bppmwsAuthURL);
        intrData.put("eventURI", bppmwsEventURL);
        intrData.put("itsmIntrConnectionTimeout", timeOut);
        intrData.put("itsmIntrConnectionRetryCount", retryAttempts);
        
        return intrData;
    }

    
    /**
     * To get the subscription Query. Default is null.
     */
    public static String getSubscriptionQuery() {
        AppProperties prop = AppProperties.getInstance();
        String query = prop.getPropertyOrDefault(ITSMIntegrationConstants.TSPS_INSTANCE_QUERY_KEY, "").get();
        // A blank query becomes null rather than "", so callers must check for null.
        if (query.trim().length() <= 0) {
            query = null;
        }
        return query;
    }
    
    /**
     * To get the subscription company. Default is "- Global -".
     */
    public static String getSubscriptionCompany() {
        AppProperties prop = AppProperties.getInstance();
        String company = prop.getPropertyOrDefault("tspsSubscriptionCompanyName", "").get();
        // Unlike the query, a blank company falls back to a fixed value instead of null.
        if (null == company || company.trim().length() <= 0) {
            company = "- Global -";
        }
        return company;
    }
    
    /**
     * Method to get the integration status
     */
    public static String getSubscriptionStatus() {
        AppProperties prop = AppProperties.getInstance();
        String intrStatus = prop.getPropertyOrDefault("itsmIntegrationStatus", "").get();
        if (null == intrStatus || intrStatus.trim().length() <= 0) {
            intrStatus = "Inactive";
        }
        return intrStatus;
    }
    
    /**
     * Method to get the TSPS instance Name
     */
    public static String getTSPSInstanceName() {
        AppProperties prop = AppProperties.getInstance();
        String instanceName = prop.getPropertyOrDefault("itsmTSPSInstanceName", "").get();
        // Blank becomes null here too, matching getSubscriptionQuery.
        if (instanceName.trim().length() == 0) {
            instanceName = null;
        }
        
        return instanceName;
    }
    
    
    public static boolean updatePropertyForITSMIntegration(String propertyKey, String propertyValue) {
        AppProperties prop = AppProperties.getInstance();
        // The return value is true whenever writeSiteLocalConfiguration returns normally. A failed
        // write can only show up as an exception from that call.
        prop.writeSiteLocalConfiguration(propertyKey, propertyValue);
        return true;
    }
    
    
    public static boolean isAlreadyIntegrated() {
        AppProperties prop = AppProperties.getInstance();
        // A missing setting counts as not integrated.
        boolean isIntegrated = prop.getPropertyAsBoolean("isITSMIntegrationEnabled", false);
        return isIntegrated;
    }
    
    /**
     * Method to get an internationalized message from the locale's resource file
     * 
     * @param msgKey Key to create and identify resource
     * @param param String which need to be added to message
     * @return Resource message of the msgkey formatted with param, or msgKey if the resource file can't be read
     */
    public static String getMessage(String msgKey, String param) {
        Properties resprop = new Properties();
        AppProperties prop = AppProperties.getInstance();
        Locale locale = Locale.getDefault();
        // The path depends on the default locale. For en_US it ends in
        // i18nData/en_US/java/itsmIntegration.properties. The file is read again on every call.
        String resPath = prop.getServerConfFolder() +
                File.separator + "resources" + File.separator + "i18nData" +
                File.separator + locale.toString() + File.separator + "java" +
                File.separator + "itsmIntegration.properties";
        File resFile = new File(resPath);
        // A missing file, a missing key and a read error all return msgKey itself, so callers
        // always get a non-null string.
        if (resFile.exists()) {
            try (FileInputStream in = new FileInputStream(resFile)) {
                resprop.load(in);
                String property = resprop.getProperty(msgKey);
                if (property == null) {
                    return msgKey;
                }
                // param fills the {0} slot of the pattern. A malformed pattern makes applyPattern
                // throw IllegalArgumentException, and that exception is not caught here.
                MessageFormat formatter = new MessageFormat("");
                formatter.applyPattern(property);
                return formatter.format(new Object[] {param});
            } catch (IOException ex) {
                return msgKey;
            }
        } else {
            return msgKey;
        }
    }
   
}
