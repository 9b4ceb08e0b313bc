/*
 * Static facade over the Atrium SSO SDK. It logs users in to get token ids, checks token ids and
 * reads their attributes (client host, groups, idle and session times, principal name), lists
 * tenants, logs users off and gets a super admin token. Most methods first call
 * fetchSsoAuthenticationObject, which builds server parameters from configuration through
 * SsoServerUtility, builds a server and asks it for an Authentication, then queries that. Nearly
 * every method catches AtriumSSOException, logs it with troubleshooting hints and returns a
 * fallback value such as "", an empty array, -1, false or EmptySsoToken; getAllTenants rethrows
 * instead. The static mock fields are read only on the login path and in fetchValidRealmFor.
 */
package com.zaldetra.truesight.api.auth.sso;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.Authentication;
import com.zaldetra.atrium.sso.sdk.Realms;
import com.zaldetra.atrium.sso.sdk.SSOPrincipal;
import com.zaldetra.atrium.sso.sdk.SSOServer;
import com.zaldetra.atrium.sso.sdk.SSOToken;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.CredentialsManagerUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, so the mock fields below are the only state, and they are shared by all
 * callers and threads.
 */
public class SsoAclFacade {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SsoAclFacade.class);
	  
	/**
	 * Stay in force until setMockObjects is called again, for example with nulls to restore real
	 * SDK objects.
	 */
	private static SSOServer _mockSsoServer = null;
	private static CredentialCallbackHandler _cch = null;
	private static Authentication _auth = null;
	private static Realms _realms = null;

	/**
	 * Each argument may be null. The handler in cch is used only when mockSsoServer is non-null,
	 * so passing a handler without a server has no effect.
	 */
	public static void setMockObjects(SSOServer mockSsoServer, Realms realms, CredentialCallbackHandler cch, Authentication auth) { 
		_mockSsoServer = mockSsoServer; 
		_cch = cch; 
		_auth = auth; 
		_realms = realms;
	}

  /**
   * Returns the token id from Authentication.connect, or "" when the authentication is null, the
   * realm cannot be resolved or any exception is thrown. Exceptions are logged here and never
   * reach the caller.
   */
  public static String authenticateUserAndFetchTokenId(String userName, String password, String tenantName) {
  	  EnumMap<SsoServerParametersKeys, String> ssoServerArguments = null;
      String ssoTokenIdToReturn = "";
      if(LOGGER.isDebugEnabled()) {
      	LOGGER.debug("Authenticating the user :" + userName + " and fetching the SSO token.");
      } else {
    	  LOGGER.info("debug is not enabled.");
      }

      // First fetch all SSO server configuration and parameters from configuration file.
      ssoServerArguments = SsoServerUtility.fetchAndConstructSsoServerParametersFromProperties();
      
      SSOServer ssoServer = null;
      CredentialCallbackHandler cch = null;

      // When a mock server is set, the mocked callback handler is used too, and userName and
      // password are not read at all.
      if(null != _mockSsoServer) {
    	  ssoServer = _mockSsoServer;
    	  cch = _cch;
      } else {
	      ssoServer = SsoServerUtility.fetchSsoServerWithAllServerCertificates(ssoServerArguments);
		  cch = new CredentialCallbackHandler(userName, password);
      }
      
      // On an invalid server version or an SDK exception this returns an EmptyAuthentication
      // rather than null, so the null check below only fails if getAuthentication itself gives
      // null.
      Authentication ssoAuthentication = fetchValidSsoAuthenticationFor(ssoServer);
      // Null when tenantName is null or empty, the server version is rejected, or the lookup
      // throws; any of these leaves the token as "".
      Realms.Realm realm = fetchValidRealmFor(ssoServer, tenantName);
      
      // Attempt logging to SSO server
      if(ssoAuthenticationIsValid(ssoAuthentication)) {
    	  String ssoServerUrl = null;
          
          try {
        	  // Read inside the try so that a failure here is caught by the generic catch below
        	  // and does not escape.
        	  ssoServerUrl = ssoServer.getServerUrl().toString();
              
        	  if(null != realm) {
        		  // The mock authentication replaces the real one only after the null check above
        		  // has passed, and only when a realm was found.
        		  if(null != _auth)
        			  ssoAuthentication = _auth;
        		  
        		  ssoTokenIdToReturn = ssoAuthentication.connect(realm, cch);
        	  } else {
        		  LOGGER.error("Cannot work with null realm. Unable to fetch token for server :" + ssoServerUrl);
        	  }
          } catch(AtriumSSOException e) {
        	  String logStatement = "Received exception :" + e.getMessage() + " while fetching token for SSO server :" + ssoServerUrl + ". Check session.stdout*.out for stack trace.";
        	  
        	  logAtriumSsoException(e, logStatement);
          } catch(Exception exp) {
        	  LOGGER.error("Received exception :" + exp.getMessage() + ". Check session.stdout*.out for stack trace.");
        	  exp.printStackTrace();
          }
          
          // Logged whether or not a token was actually obtained, so a debug line here does not by
          // itself prove success.
          if(LOGGER.isDebugEnabled()) {
          	LOGGER.debug("Received a token id for user :" + userName + " from SSO server :" + ssoServerUrl);
          }
      }  
      
      return ssoTokenIdToReturn;
  }
  
  /**
   * A server version of exactly -1.0 marks a server object that cannot be used. Unlike
   * fetchValidRealmFor, which needs a version greater than -1.0, any other value such as -2.0
   * passes here.
   */
  public static Authentication fetchValidSsoAuthenticationFor(SSOServer ssoServer) {
	  Authentication authToReturn = new EmptyAuthentication();
	  // Validate whether we have a valid Atrium SSO server object
	  try {
		  if(ssoServer.getServerVersion() != -1.0) {
			  String ssoServerUrl = ssoServer.getServerUrl().toString();
			  authToReturn = ssoServer.getAuthentication();
			  
			  if(LOGGER.isDebugEnabled()) {
				  LOGGER.debug("Fetched the authentication object for SSO server :" + ssoServerUrl);
			  }
		  } else {
			  LOGGER.error("Received an invalid SSO server object. Cannot fetch the authentication object.");
		  }
	  } catch(AtriumSSOException e) {
		  String logStatement = "Received exception :" + e.getMessage() + " while fetching authentication object for given SSO token id.";
		  
		  logAtriumSsoException(e, logStatement);
		  
		  // Swaps in a fresh EmptyAuthentication on the exception path, so this method never
		  // passes a null from that path to the caller.
		  authToReturn = null;
		  authToReturn = new EmptyAuthentication();
	  }
	  
	  return authToReturn;
  }
  
  /**
   * Turns a tenant name into a realm path by trimming it and adding a leading slash: " acme "
   * becomes "/acme", and "/" stays "/". A whitespace-only name passes the length check, trims to
   * "" and so becomes "/", the root realm. Returns null when no lookup happens or when it throws.
   */
  public static Realms.Realm fetchValidRealmFor(SSOServer ssoServer, String tenantName) {
	  Realms.Realm realmToReturn = null;
	  Realms realms = null;
	  
	  try {
		  if(ssoServer.getServerVersion() > -1.0) {
			  // When a mock Realms is set, it replaces the server's realms for this lookup.
			  if(null != _realms)
				  realms = _realms;
			  else
				  realms = ssoServer.getRealms();
			  
			  if (tenantName != null && tenantName.length() > 0) {
				  String realmName = tenantName.trim();
				  if (!realmName.startsWith("/")) {
					  realmName = "/" + realmName;
				  }

				  realmToReturn = realms.getRealm(realmName);
			  }
		  } else {
			  LOGGER.error("Cannot work on server object having negative server version.");
		  }
	  } catch(AtriumSSOException e) {
		  String logStatement = "Received exception :" + e.getMessage() + " while fetching realm and realms object for given SSO token id."; 
		  
		  logAtriumSsoException(e, logStatement);
	  }
	  
	  return realmToReturn;
  }
  
  /**
   * Checks only for null; a non-null EmptyAuthentication counts as valid.
   */
  private static boolean ssoAuthenticationIsValid(Authentication ssoAuthentication) {
	  boolean isAuthValid = false;
	  
	  if(ssoAuthentication != null) {
		  isAuthValid = true;
	  }
	  
	  return isAuthValid;
  }
  
  /**
   * Returns the client host name of a valid token. It returns "" when the token is null, not
   * valid, or the SDK throws.
   */
  public static String validateTokenAndFetchClientHostName(String ssoTokenId) {
	  String clientHostNameToReturn = "";
			  
      // Fetch authentication object from SSO
      Authentication ssoAuthentication = fetchSsoAuthenticationObject();
      
      SSOToken token = null;
      
      try {
      	// Fetch SSO Token object from token id
      	token = ssoAuthentication.getToken(ssoTokenId);
      	
          // Extract client host name from the token
      	if(token != null && token.isValid()) {
      		clientHostNameToReturn = token.getClientHostname();
      		
      		if(LOGGER.isDebugEnabled()) {
      			LOGGER.debug("Received client host :" + clientHostNameToReturn + " from token.");
      		}
      	} else {
      		if(LOGGER.isDebugEnabled()) {
      			LOGGER.debug("Unable to fetch valid token for given token id.");
      		}
      	}
      } catch(AtriumSSOException e) {
    	  String logStatement = "Received exception :" + e.getMessage() + " while fetching SSO token object and client host name for given SSO token id."; 
    	  
    	  logAtriumSsoException(e, logStatement);
      }
            
      return clientHostNameToReturn;
  }
  
  /**
   * Reads configuration and builds a new server object on every call. Nothing is cached, so every
   * validate* call pays this cost again.
   */
  public static Authentication fetchSsoAuthenticationObject() {
	  EnumMap<SsoServerParametersKeys, String> serverArgs = 
		      SsoServerUtility.fetchAndConstructSsoServerParametersFromProperties();
		  
    SSOServer ssoServer = SsoServerUtility.fetchSsoServerWithAllServerCertificates(serverArgs);
	Authentication ssoAuthentication = SsoServerUtility.getAuthenticationObjectForSsoServer(ssoServer);

    return ssoAuthentication;
  }

 /**
  * Returns the names of the realms visible to the token, in the iteration order of the SDK's set,
  * and an empty list when that set is empty. Unlike its siblings, it logs an AtriumSSOException
  * and then rethrows it.
  */
 public static List<String> getAllTenants(String ssoTokenId)throws AtriumSSOException
 {
	
	   EnumMap<SsoServerParametersKeys, String> serverArgs = 
		      SsoServerUtility.fetchAndConstructSsoServerParametersFromProperties();
	 SSOServer ssoServer = SsoServerUtility.fetchSsoServerWithAllServerCertificates(serverArgs);
	 Authentication authentication = SsoServerUtility.getAuthenticationObjectForSsoServer(ssoServer);
	 SSOToken ssoToken = null;
	 List<String> tenants = new ArrayList<String>();
	 try
	 {
		 if(LOGGER.isDebugEnabled()) {			
				LOGGER.debug("Trying to fetch SSO Token object for token");
			}
		 ssoToken = authentication.getToken(ssoTokenId);
		 if(LOGGER.isDebugEnabled()) {			
			 LOGGER.debug("Successfully fetched SSO Token object for token");
		 }
		Realms realms = ssoServer.getRealms();
		Set <Realms.Realm> tenantSet = realms.getRealms(ssoToken);

		for(Realms.Realm tenant : tenantSet)
		{
			tenants.add(tenant.getName());
		}
	 }
	 catch(AtriumSSOException e)
	 {
		 String logStatement = "Received exception :" + e.getMessage() + " while fetching SSO token object for token"; 
	 	  
		 logAtriumSsoException(e, logStatement);
		 throw e;
	 }
	 
	return tenants; 
  }

/**
 * Copies the token's groups into an array in list order. A failed getToken leaves the zero-length
 * array, so callers never get null.
 */
public static String[] validateTokenAndFetchSsoUserGroups(String ssoTokenId) {
	  String[] ssoUserGroupsToReturn = new String[0];;
	  
      // Fetch authentication object from SSO
	  Authentication ssoAuthentication = fetchSsoAuthenticationObject();
	  
      SSOToken token = null;
      try {
      	token = ssoAuthentication.getToken(ssoTokenId);
      	
      	// Fetch user group details now
      	List<String> bunchOfGroups = fetchUserGroupsFrom(token);
      	
      	// fetchUserGroupsFrom never returns null: on every failure branch, and when getGroups
      	// throws, it keeps or rebuilds an empty list. This makes size() safe here.
      	ssoUserGroupsToReturn = new String[bunchOfGroups.size()];
      	int i = 0;
      	for(String ssoGroup : bunchOfGroups) {
      		ssoUserGroupsToReturn[i] = ssoGroup;
  			i++;

    		if(LOGGER.isDebugEnabled()) {
    			LOGGER.debug("Received SSO user group :" + ssoGroup + " from given token.");
    		}
      	}
      } catch(AtriumSSOException e) {
    	  String logStatement = "Received exception :" + e.getMessage() + " while fetching SSO token object for given SSO token id."; 
    	  
    	  logAtriumSsoException(e, logStatement);
      }
      
  	return ssoUserGroupsToReturn;
  }
  
  /**
   * Returns the SDK's own group list when the principal has one, without copying it. It returns an
   * empty ArrayList for a null or invalid token, a null principal, a null group list or an SDK
   * exception.
   */
  public static java.util.List<java.lang.String> fetchUserGroupsFrom(SSOToken ssoToken) {
  	  java.util.List<java.lang.String> userGroupsToReturn = new ArrayList<String>();
  	SSOPrincipal principal = null;
  	
  	try {
  		if(ssoToken != null && ssoToken.isValid()) {
  			principal = ssoToken.getPrincipal();
  			
  			// The assignment inside the condition both stores the SDK list and tests it for null.
  			// A null principal short-circuits before getGroups is called.
  			if(null != principal && (userGroupsToReturn = principal.getGroups()) != null) {
  		  		if(LOGGER.isDebugEnabled()) {
  		  			LOGGER.debug("We have some user groups configured for given token.");
  		  		}
  			} else {
  				// Replaces the null list from getGroups with an empty one, keeping this method's
  				// non-null result.
  				userGroupsToReturn = null;
  	  			userGroupsToReturn = new ArrayList<String>();
  	  			
  	  			if(null == principal) {
  	  				LOGGER.error("Received null principal for given token. Returning empty user groups.");
  	  			} else {
  	  				LOGGER.error("Received null user groups for given token.");
  	  			}
  			}
  		} else {
  			if(LOGGER.isDebugEnabled()) {
  	    		LOGGER.debug("Unable to fetch groups for given token. Returning empty user groups.");
  	    	}
  		}
  	} catch(AtriumSSOException e) {
  		String logStatement = "Received exception :" + e.getMessage() + " while fetching SSO user groups for given SSO token."; 
  		  
  		logAtriumSsoException(e, logStatement);
  	}
  	
  	return userGroupsToReturn;
  }

/**
 * -1 is the fallback when the token is missing, not valid, or the SDK throws. Otherwise the value
 * from getIdleTime is returned unchanged.
 */
public static long validateTokenAndFetchTokenIdleTimeInSec(String ssoTokenId) {
	  long ssoTokenIdleTimeToReturn = -1;
	  
      // Fetch authentication object from SSO
	  Authentication ssoAuthentication = fetchSsoAuthenticationObject();
	  
      SSOToken token = null;
      try {
      	token = ssoAuthentication.getToken(ssoTokenId);
      	
      	if(token != null && token.isValid()) {
  	    	ssoTokenIdleTimeToReturn = token.getIdleTime();
  	    	
  	    	if(LOGGER.isDebugEnabled()) {
    			LOGGER.debug("Received idle time :" + ssoTokenIdleTimeToReturn + " from given token id.");
    		}
  	    } else {
  	    	if(LOGGER.isDebugEnabled()) {
  				LOGGER.debug("Unable to fetch valid token for given token id.");
  			}
  	    }
      } catch(AtriumSSOException e) {
    	  String logStatement = "Received exception :" + e.getMessage() + " while fetching token idle time in secs for given SSO token."; 
    	  
    	  logAtriumSsoException(e, logStatement);
      }
      
  	return ssoTokenIdleTimeToReturn;
  }
  
  /**
   * Same fetch-and-validate pattern as the idle time method, but it reads getMaxIdleTime and
   * returns -1 on any failure.
   */
  public static long validateTokenAndFetchTokenMaxIdleTimeInMins(String ssoTokenId) {
  	  long ssoTokenMaxIdleTimeToReturn = -1;
  	  
        // Fetch authentication object from SSO
  	  Authentication ssoAuthentication = fetchSsoAuthenticationObject();
  	  
  	  SSOToken token = null;
  	  try {
  		token = ssoAuthentication.getToken(ssoTokenId);
  		
  		if(token != null && token.isValid()) {
  			ssoTokenMaxIdleTimeToReturn = token.getMaxIdleTime();
  	    	
  	    	if(LOGGER.isDebugEnabled()) {
      			LOGGER.debug("Received maximum idle time :" + ssoTokenMaxIdleTimeToReturn + " from given token id.");
      		}
  		} else {
  			if(LOGGER.isDebugEnabled()) {
      			LOGGER.debug("Unable to fetch valid token for given token.");
      		}
  		}
  	  } catch(AtriumSSOException e) {
  		String logStatement = "Received exception :" + e.getMessage() + " while fetching maximum idle time in mins for given SSO token."; 
    	  
    	logAtriumSsoException(e, logStatement);
  	  }
  	  
  	  return ssoTokenMaxIdleTimeToReturn;
  }
  
  /**
   * Returns getMaxSessionTime from a valid token, and -1 when the token is missing, not valid, or
   * the lookup throws.
   */
  public static long validateTokenAndFetchTokenMaxSessionTimeInMins(String ssoTokenId) {
  	  long ssoTokenMaxSessionTimeToReturn = -1;
  	  
        // Fetch authentication object from SSO
  	  Authentication ssoAuthentication = fetchSsoAuthenticationObject();
  	  
  	  SSOToken token = null;
  	  try {
  		token = ssoAuthentication.getToken(ssoTokenId);
  		
  		if(token != null && token.isValid()) {
  			ssoTokenMaxSessionTimeToReturn = token.getMaxSessionTime();
  	    	
  	    	if(LOGGER.isDebugEnabled()) {
      			LOGGER.debug("Received maximum session time :" + ssoTokenMaxSessionTimeToReturn + " from given token id.");
      		}
  		} else {
  			if(LOGGER.isDebugEnabled()) {
      			LOGGER.debug("Unable to fetch valid token for given token id.");
      		}
  		}
  	  } catch(AtriumSSOException e) {
  		String logStatement = "Received exception :" + e.getMessage() + " while fetching maximum session time in mins for given SSO token."; 
    	  
    	logAtriumSsoException(e, logStatement);
  	  }
  	  
  	  return ssoTokenMaxSessionTimeToReturn;
  }
  
  /**
   * Returns getTimeLeft from a valid token unchanged, and -1 when there is no valid token or an
   * SDK exception occurs.
   */
  public static long validateTokenAndFetchSessionTimeLeftInMins(String ssoTokenId) {
  	  long ssoTokenSessionTimeLeftToReturn = -1;
  	  
        // Fetch authentication object from SSO
  	  Authentication ssoAuthentication = fetchSsoAuthenticationObject();
  	  
  	  SSOToken token = null;
  	  try {
  		token = ssoAuthentication.getToken(ssoTokenId);
  		
  		if(token != null && token.isValid()) {
  			ssoTokenSessionTimeLeftToReturn = token.getTimeLeft();

  	    	if(LOGGER.isDebugEnabled()) {
      			LOGGER.debug("Received session time left :" + ssoTokenSessionTimeLeftToReturn + " from given token id.");
      		}
  		} else {
  			if(LOGGER.isDebugEnabled()) {
      			LOGGER.debug("Unable to fetch valid token for given token id.");
      		}
  		}
  	  } catch(AtriumSSOException e) {
  		String logStatement = "Received exception :" + e.getMessage() + " while fetching session time left in mins for given SSO token."; 
    	  
    	logAtriumSsoException(e, logStatement);
  	  }
  	  
  	  return ssoTokenSessionTimeLeftToReturn;
  }
  
  /**
   * Returns "" when the token is missing or not valid, or the SDK throws. If the principal exists
   * but getName gives null, the assignment in the condition keeps that null, so this method then
   * returns null.
   */
  public static String validateTokenAndFetchPrincipalName(String ssoTokenId) {
  	  String principalNameToReturn = "";
  	  
        // Fetch authentication object from SSO
  	  Authentication ssoAuthentication = fetchSsoAuthenticationObject();
  	  
  	  SSOToken token = null;
  	  SSOPrincipal principal = null;
  	  
  	  try {
  		token = ssoAuthentication.getToken(ssoTokenId);
  		
  		if(token != null && token.isValid()) {
  			principal = token.getPrincipal();
  			
  			// A null principal short-circuits, so the "" set above is kept in that case.
  			if(null != principal && (principalNameToReturn = principal.getName()) != null) {
  		  		if(LOGGER.isDebugEnabled()) {
  		    		LOGGER.debug("Received principal name as :" + principalNameToReturn + " from given token id.");
  		    	}
  			} else {
  				LOGGER.error("Cannot fetch principal name from null principal object.");
  			}
  		} else {
  			if(LOGGER.isDebugEnabled()) {
      			LOGGER.debug("Unable to fetch valid token for given token id.");
      		}
  		}
  	  } catch(AtriumSSOException e) {
  		String logStatement = "Received exception :" + e.getMessage() + " while fetching principal name for given SSO token."; 
    	  
    	logAtriumSsoException(e, logStatement);
  	  }
  	  
  	  return principalNameToReturn;
  }
  
  /**
   * Does no isValid check: whatever getToken returns, possibly null or an expired token, goes
   * straight to the caller. Only an AtriumSSOException is turned into an EmptySsoToken.
   */
  public static SSOToken validateTokenIdAndFetchToken(String ssoTokenId) {
  	  SSOToken ssoTokenToReturn = null;
  	  
        // Fetch authentication object from SSO
  	  Authentication ssoAuthentication = fetchSsoAuthenticationObject();
  	  
  	  // Fetch SSO Token Object from given id
  	  try {
  		if(LOGGER.isDebugEnabled()) {			
  			LOGGER.debug("Trying to fetch SSO Token object for token");
  		}
  		// Fetch SSO Token object for given token id
  	  	ssoTokenToReturn = ssoAuthentication.getToken(ssoTokenId);
  	  	if(LOGGER.isDebugEnabled()) {			
  			LOGGER.debug("Successfully fetched SSO Token object for token");
  		}
  	  } catch(AtriumSSOException e) {
  		ssoTokenToReturn = new EmptySsoToken();
  		String logStatement = "Received exception :" + e.getMessage() + " while fetching SSO token object for token"; 
  	  
  		logAtriumSsoException(e, logStatement);
  	  }
  	  
  	  return ssoTokenToReturn;
  }

  /**
   * Returns true only when disconnect completes without an AtriumSSOException. Any other exception
   * is not caught and propagates.
   */
  public static boolean logOffUserFor(String ssoTokenId) {
  	  boolean operationStatus = false;
  	  
        // Fetch authentication object from SSO
  	  Authentication ssoAuthentication = fetchSsoAuthenticationObject();
  	  
  	  try {
  		if(LOGGER.isDebugEnabled()) {			
  			LOGGER.debug("Trying to log off the user for sso token");
  		}
  		
  	  	ssoAuthentication.disconnect(ssoTokenId);
  	  	operationStatus = true;
  	  	
  		if(LOGGER.isDebugEnabled()) {			
  			LOGGER.debug("Successfully logged off the user for sso token ");
  		}
  	  } catch(AtriumSSOException e) {
  		String logStatement = "Received exception :" + e.getMessage() + " while logging off the user for SSO token"; 
  	  
  		logAtriumSsoException(e, logStatement);
  	  }
  	  
  	  return operationStatus;
  }
  
  // Logs an exception received from Atrium SSO together with troubleshooting hints
  private static void logAtriumSsoException(AtriumSSOException exp, String logStatement) {
	  // The message is logged first so it comes before the fixed hints that follow.
	  LOGGER.error(logStatement);
	  
	  LOGGER.error("Please check whether the fully qualified hostname of the machine on which Atrium SSO server is installed can be pinged from WS API host machine.");
	  LOGGER.error("For windows machine if the Atrium SSO server machine is pingable by its IP address but not by its fully qualified host name");
	  LOGGER.error(" please modify the hosts file present under <WINDOWS_OS_INSTALLATION>\\system32\\drivers\\etc\\ folder with fully qualified host name entry of the SSO server host machine.");
	  LOGGER.error("Please check the <BMC_PROACTIVENET_HOME>\\pronto\\logs\\session.stdout*.out file for stack trace.");
	  
	  // Writes the trace to standard error through Throwable.printStackTrace, outside the SLF4J
	  // logger.
	  exp.printStackTrace();
  }
  
  /**
   * Returns the Super Admin Token from SSO. The super admin username and password 
   * are read from the application properties, falling back to system properties.
   * The default username is amAdmin.
   */
  public static String getSAT() {
	  AppProperties configurationProperties = AppProperties.getInstance();
	  String superAdminUser = null;

	  // getProperty returns an Optional, so an absent key falls through to the system property and
	  // then to the default.
	  if (configurationProperties.getProperty("bmc.sso.username").isPresent())
		  superAdminUser = configurationProperties.getProperty("bmc.sso.username").get();

	  if (superAdminUser == null)
		  superAdminUser = System.getProperty("bmc.sso.username");

	  if (superAdminUser == null)
		  superAdminUser = "amAdmin";

	  String superAdminPassword = null;
	  
	  if(configurationProperties.getProperty("bmc.sso.password").isPresent()) {
		  String encryptedPassword = configurationProperties.getProperty("bmc.sso.password").get();
		  try {
			  // If decryption throws, the password stays null and the system property below is
			  // used instead.
			  superAdminPassword = CredentialsManagerUtil.decryptString(encryptedPassword);
		  }
		  catch (Exception e) {
			  LOGGER.error("Exception while decrypting data in SsoAclFacade.");
			  e.printStackTrace();
		  }
	  }

	  if (superAdminPassword==null)
		  superAdminPassword = System.getProperty("bmc.sso.password");

	  // Logs in through the normal login path with tenant "/", which fetchValidRealmFor keeps as
	  // the root realm. A failed login therefore yields "" here, not an exception.
	  String superAdminToken = authenticateUserAndFetchTokenId(superAdminUser, superAdminPassword, "/");
	  if (LOGGER.isDebugEnabled()) 
	  	LOGGER.debug("Got Token for SA");

	  return superAdminToken;
  }

	/**
	 * Same configuration-to-server steps as fetchSsoAuthenticationObject, but it stops before
	 * asking for an Authentication.
	 */
	private static SSOServer getSSOServerInstance() {
		EnumMap<SsoServerParametersKeys, String> serverArgs = SsoServerUtility
				.fetchAndConstructSsoServerParametersFromProperties();
		
		  SSOServer ssoServer = SsoServerUtility.fetchSsoServerWithAllServerCertificates(serverArgs);
		  return ssoServer;
	}
	
	/**
	 * Throws its own Exception only when the server object is null. Any exception from getRealms
	 * or getDefaultRealm propagates unchanged.
	 */
	public static String getDefaultRealm() throws Exception{
		SSOServer server = getSSOServerInstance();
		if(server!=null){
			return server.getRealms().getDefaultRealm().getName();
		}
		
		throw new Exception("Error Retrieving the Default Realm Name.");
		
	}
}
