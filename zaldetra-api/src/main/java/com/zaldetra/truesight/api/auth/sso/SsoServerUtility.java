/*
 * Builds the SSO server address and turns it into SDK objects.
 * fetchAndConstructSsoServerParametersFromProperties reads the host and port from the application
 * properties, falling back to JVM system properties. It passes them to constructSsoServerUrl and
 * stores the resulting HTTPS address under SSO_SERVER_URL. fetchSsoServerWithAllServerCertificates
 * takes that map and returns either the static test mock or an SDK instance, and
 * getAuthenticationObjectForSsoServer asks that server for its authentication object. Failures
 * along this path are logged and replaced by EmptySsoServer or EmptyAuthentication placeholders
 * instead of null, so the three calls can be chained in that order.
 */
package com.zaldetra.truesight.api.auth.sso;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.Authentication;
import com.zaldetra.atrium.sso.sdk.SSOServer;
import com.zaldetra.truesight.api.properties.AppProperties;

import java.util.EnumMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @desc: APIs for dealing with initializing of SSO Server. Works as a utility for all functionalities needed for initializing and fetching SSO.
 */
public class SsoServerUtility {
    private static final Logger LOGGER = LoggerFactory.getLogger(SsoServerUtility.class);
    /**
     * Shared by every caller in the JVM. While it is non-null,
     * fetchSsoServerWithAllServerCertificates returns it instead of doing an SDK lookup, and it
     * stays set until the setter is called again with null.
     */
    private static SSOServer _ssoServerMock = null;

    //Used for unit test case execution
    public static void setSsoServerMock(final SSOServer ssoServerMock) {
        _ssoServerMock = ssoServerMock;
    }

    /**
     * Reads the SSO server parameters stored in properties file, falling back to system properties.
     * @return - A EnumMap of SSO server parameter keys with string-based values.
     */
    public static EnumMap<SsoServerParametersKeys, String> fetchAndConstructSsoServerParametersFromProperties() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Fetching SSO server related properties from properties file.");
        }
        final EnumMap<SsoServerParametersKeys, String> serverArgsToReturn = new EnumMap<>(SsoServerParametersKeys.class);
        String ssoServerHostName = null;
        String ssoServerHttpsPort = null;//For site wide SSO only HTTPS is supported.
        final AppProperties configurationProperties = AppProperties.getInstance();

        // Each key is resolved separately. A value present in the properties file wins, even an
        // empty one. Only a missing value is looked up as a system property, and that lookup may
        // itself return null.
        if(configurationProperties.getProperty("bmc.sso.servername").isPresent())
            ssoServerHostName=configurationProperties.getProperty("bmc.sso.servername").get();
        if(configurationProperties.getProperty("bmc.sso.port").isPresent())
            ssoServerHttpsPort=configurationProperties.getProperty("bmc.sso.port").get();
        if(ssoServerHostName==null)
            ssoServerHostName = System.getProperty("bmc.sso.servername");
        if(ssoServerHttpsPort==null)
            ssoServerHttpsPort = System.getProperty("bmc.sso.port");

        String useHttps = "true";

        String ssoServerUrl = "";
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Received SSO server host as :" + ssoServerHostName + " HTTPS port as :" + ssoServerHttpsPort
                    + " HTTP port as : not supported" + " and use HTTPS as :" + useHttps);
        }
        if (null != useHttps && useHttps.trim().length() > 0 && useHttps.equalsIgnoreCase("true")) {
            // With host h and port 8443 the result is https, then h:8443, then the /atriumsso
            // path. A missing or blank host or port gives an empty string instead.
            ssoServerUrl = constructSsoServerUrl(ssoServerHostName, ssoServerHttpsPort, Boolean.TRUE);
        } else {
            LOGGER.error("Cannot create server URL for HTTP protocol");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Constructed SSO server URL as :" + ssoServerUrl);
        }
        // The returned map always holds exactly this one key, and its value is an empty string,
        // never null, when the URL could not be built.
        serverArgsToReturn.put(SsoServerParametersKeys.SSO_SERVER_URL, ssoServerUrl);
        return serverArgsToReturn;
    }

    /**
     * Joins scheme, host, colon, port and the fixed /atriumsso path. Host and port must both be
     * non-null and non-blank, or a warning is logged and an empty string returned. Values are
     * appended untrimmed, so surrounding spaces end up in the URL, and isHttps is unboxed, so it
     * must be non-null whenever host and port are valid.
     */
    public static String constructSsoServerUrl(final String ssoServerHostName, final String ssoServerPort, final Boolean isHttps) {
        final StringBuffer httpsUrlToReturn = new StringBuffer();
        if (null != ssoServerHostName && ssoServerHostName.trim().length() > 0 && null != ssoServerPort && ssoServerPort.trim().length() > 0) {
            if (isHttps) {
                httpsUrlToReturn.append("https://");
            } else {
                httpsUrlToReturn.append("http://");
            }
            httpsUrlToReturn.append(ssoServerHostName);
            httpsUrlToReturn.append(":");
            httpsUrlToReturn.append(ssoServerPort);
            httpsUrlToReturn.append("/atriumsso");
        } else {
            LOGGER.warn("Cannot construct SSO server HTTPS url as either server host or HTTPS port is null.");
        }
        return httpsUrlToReturn.toString();
    }

    /**
     * Never returns null. A null or empty map, a blank URL or an SDK exception each yields a fresh
     * EmptySsoServer, which getAuthenticationObjectForSsoServer recognises by its server version.
     * When the mock field is set, it is returned whatever the URL value is, provided the URL is
     * non-blank.
     */
    public static SSOServer fetchSsoServerWithAllServerCertificates(final EnumMap<SsoServerParametersKeys, String> serverArgs) {
        SSOServer ssoServerToReturn = new EmptySsoServer();
        if (null != serverArgs && serverArgs.size() > 0) {
            String ssoServerUrl = serverArgs.get(SsoServerParametersKeys.SSO_SERVER_URL);
            if (null != ssoServerUrl && ssoServerUrl.trim().length() > 0) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Got SSO server URL as :" + ssoServerUrl);
                }
                try {
                    if (null != _ssoServerMock) {
                        ssoServerToReturn = _ssoServerMock;
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("This is a mock SSO server instance.");
                        }
                    } else {
                        ssoServerToReturn = SSOServer.getInstance(ssoServerUrl);
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("This is a production SSO server instance.");
                        }
                    }
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Got a instance of SSO server for URL :" + ssoServerUrl);
                    }

                    // Applied to whichever instance was chosen, so a test mock receives this call
                    // too; an AtriumSSOException thrown here also lands in the catch below.
                    ssoServerToReturn.setAcceptAllServerCertificates(true);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Setting accept all server certificates to true for SSO server :" + ssoServerUrl);
                    }
                } catch (final AtriumSSOException e) {
                    ssoServerToReturn = null;
                    // The placeholder replaces any instance obtained before the failure, so
                    // callers never receive a server on which the certificate setting was not
                    // applied.
                    ssoServerToReturn = new EmptySsoServer();
                    final String logStatement = "Received exception :" + e.getMessage()
                            + " while fetching instance of SSO server :" + ssoServerUrl
                            + ". Check jserver.out for stack trace.";
                    logAtriumSsoException(e, logStatement);
                }
            } else {
                LOGGER.error("Unable to fetch SSO server parameters from bppmws.properties file."
                        + " Please check bppmws.log file for details.");
            }
        } else {
            LOGGER.error("Cannot work on empty server arguements.");
        }
        return ssoServerToReturn;
    }

    /**
     * ssoServer must be non-null. Placeholder servers are detected by comparing the server version
     * with EmptySsoServer's constant. For a placeholder, and whenever the SDK throws, an
     * EmptyAuthentication is returned instead of null.
     */
    public static Authentication getAuthenticationObjectForSsoServer(final SSOServer ssoServer) {
        Authentication authenticationObjectToReturn = new EmptyAuthentication();
        try {
            if (ssoServer.getServerVersion() != EmptySsoServer.EMPTY_SERVER_VERSION) {
                String ssoServerUrl = ssoServer.getServerUrl().toString();
                authenticationObjectToReturn = ssoServer.getAuthentication();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Fetched the authentication object for SSO server :" + ssoServerUrl);
                }
            } else {
                LOGGER.error("Unable to fetch valid SSO server object. "
                        + "Please check the logs (jserver.out, bppmws.log) for details.");
            }
        } catch (final AtriumSSOException e) {
            final String logStatement = new StringBuilder().append("Received exception :").append(e.getMessage())
                    .append(" while fetching authentication object.").append(". Check jserver.out for stack trace.")
                    .toString();
            logAtriumSsoException(e, logStatement);
        }
        return authenticationObjectToReturn;
    }

    /**
     * Writes the given message and fixed troubleshooting hints at error level, then prints the
     * exception's stack trace to standard error instead of sending it through the logger.
     */
    private static void logAtriumSsoException(final AtriumSSOException exp, final String logStatement) {
        LOGGER.error(logStatement);
        LOGGER
                .error("Please check whether the fully qualified hostname of the machine on which Atrium SSO server "
                        + "is installed can be pinged from WS API host machine.");
        LOGGER.error("For windows machine if the Atrium SSO server machine is pingable by its IP address but not by its fully qualified host name");
        LOGGER
                .error(" please modify the hosts file present under <WINDOWS_OS_INSTALLATION>\\system32\\drivers\\etc\\ folder"
                        + " with fully qualified host name entry of the SSO server host machine.");
        LOGGER.error("Please check the <BMC_PROACTIVENET_HOME>\\pronto\\logs\\jserver.out file for stack trace.");
        exp.printStackTrace();
    }
}
