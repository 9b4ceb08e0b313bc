/*
 * Talks to an SSO identity REST service to create groups, create users inside a group and delete
 * users, all through one lazily created shared instance. The constructor reads the server URL and
 * admin credentials once. Each operation then gets an admin token by posting those credentials to
 * the authenticate endpoint, and appends the token as the admin query parameter of a create or
 * delete request. The token is kept in an instance field shared by all operations: user creation
 * and deletion overwrite it, and group creation reuses it when it is already set. Every request
 * builds its own HTTPS client.
 */
package com.zaldetra.truesight.api.util;

import com.zaldetra.truesight.api.auth.sso.SsoServerParametersKeys;
import com.zaldetra.truesight.api.auth.sso.SsoServerUtility;
import com.zaldetra.truesight.api.properties.AppProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOUserAndGroupOperationsHelper {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(SSOUserAndGroupOperationsHelper.class);
	
	/**
	 * Groups and users share one create path. The group request adds identity_type=Group, while
	 * the user request sends attribute and group parameters instead.
	 */
	private static final String AUTHENTICATE_URI = "/identity/authenticate";
	private static final String CREATE_GROUP_URI = "/identity/create";
	private static final String CREATE_USER_URI = "/identity/create";
	private static final String DELETE_USER_URI = "/identity/delete";

	private String serverUrl = "";
	private String ssoAdminUserName = "";
	private String ssoAdminUserPassword = "";
	/**
	 * Admin token from the most recent authentication. It stays empty until the first call, and
	 * createUserGroup checks for that to decide whether to authenticate.
	 */
	private String authToken = "";
	private static SSOUserAndGroupOperationsHelper ssoUserManagementUtil = null;

	/**
	 * Builds the instance at most once under the class lock. The second null check stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static SSOUserAndGroupOperationsHelper getInstance()
	{	
		if (ssoUserManagementUtil == null)
		{
			synchronized (SSOUserAndGroupOperationsHelper.class) {
				if (ssoUserManagementUtil == null)
				{
					ssoUserManagementUtil = new SSOUserAndGroupOperationsHelper();
				}
			}
		}
		return ssoUserManagementUtil;
	}
	
	private SSOUserAndGroupOperationsHelper() {
		this.populateAttributesForSSOCommunication();
	}

	/**
	 * This method will create user and add it to user group.
	 */
	public boolean createUserAndAssociateToUserGroup(String user, String userGroup, String tenantName, String password) {
		try {

			// A fresh token is fetched on every call and replaces the shared one. Any thrown
			// failure, including one while fetching the token, is caught and reported as false. An
			// HTTP error status from creation is only logged inside createUser, so that case still
			// returns true.
			authToken = getAuthToken();
			createUser(user, userGroup, authToken, tenantName, password);

		} catch (Exception exception) {
			LOGGER.error("Exception while generating AuthToken / creating user and associating to user group : ", exception);
			return false;
		}
		return true;
	}

	/**
	 * This method will create user group.
	 * 
	 * @param userGroup
	 *            name of user group.
	 */
	public boolean createUserGroup(String userGroup, String tenantName) {
		try {
			// Authenticates only when no token is cached yet. A token cached by an earlier call is
			// reused as it is.
			if (authToken.length() == 0)
			{
				authToken = getAuthToken();
			}
			createGroup(userGroup, authToken, tenantName);
		} catch (Exception exception) {
			LOGGER.error("Exception while generating AuthToken / creating user group : ", exception);
			return false;
		}
		return true;
	}

	private void createGroup(String userGroup, String authToken, String tenantName)
			throws Exception {
		CloseableHttpClient httpclient = createHttpClient();

		String url = serverUrl + CREATE_GROUP_URI + "?identity_name="
				+ userGroup + "&identity_type=Group&identity_realm="+tenantName+"&admin=" + authToken;
		// Each run of whitespace in any value becomes a single plus, e.g. the group "Sales Team"
		// gives identity_name=Sales+Team. Other characters go into the URL unchanged.
		url = url.replaceAll("\\s+", "+");
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("authToken for userGroup creation obtained");
			// the admin token is the last parameter and is kept out of the log
			LOGGER.debug("create userGroup URL : " + url.substring(0, url.lastIndexOf("&admin=")));
		}
		HttpPost httpPost = new HttpPost(url);
		CloseableHttpResponse response = httpclient.execute(httpPost);
		int statusCode = response.getStatusLine().getStatusCode();
		// A non-200 status is logged, not thrown, so createUserGroup still reports true for it,
		// for example when the group already exists.
		if (statusCode == 200) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Group " + userGroup + " created successfully");
			}
		} else {
			LOGGER.error("Error in creating " + userGroup
					+ ". Received Http Status Code " + statusCode);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Please check if group: " + userGroup
					+ " already exist for tenant : " + tenantName);
			}
		}
		response.close();
	}

	/**
	 * This method will be used to create a new user under specified group.
	 * 
	 * @param user
	 *            name of user.
	 * @param userGroup
	 *            name of that group, in which user needs to create.
	 */
	private void createUser(String user, String userGroup, String authToken, String tenantName,
			String password) throws Exception {
		CloseableHttpClient httpclient = createHttpClient();

		// The password goes in as the userpassword attribute value and the group as
		// identity_groups, so the user is placed in the group in the same request.
		String url = serverUrl + CREATE_USER_URI
				+ "?identity_name=" + user
				+ "&identity_attribute_names=userpassword&identity_attribute_values_userpassword="
				+ password
				+ "&identity_realm="+tenantName+"&identity_groups=" + userGroup
				+ "&admin=" + authToken;
		url = url.replaceAll("\\s+", "+");

		HttpPost httpPost = new HttpPost(url);
		CloseableHttpResponse response = httpclient.execute(httpPost);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("User " + user + " created successfully");
			}
		} else {
			LOGGER.error("Error in creating " + user
					+ ".Received Http Status Code " + statusCode);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Please check if user: " + user
					+ " already exist for tenant :" + tenantName);
			}
		}
		response.close();

	}

	/**
	 * Unlike the create methods, this one lets errors propagate to the caller. Its URL also gets
	 * no whitespace replacement, so names go into the request as given.
	 */
	public void deleteUser(String user, String tenantName) throws Exception {
		authToken = getAuthToken();
		CloseableHttpClient httpclient = createHttpClient();
		String url = serverUrl+DELETE_USER_URI+"?identity_name="+user+"&identity_type=User&identity_realm="+tenantName+"&admin="+ authToken;

		HttpDelete httpDelete = new HttpDelete(url);
		CloseableHttpResponse response = httpclient.execute(httpDelete);

		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("User " + user + " deleted successfully");
			}
		} else {
			LOGGER.error("Error in deleting " + user
					+ ".Received Http Status Code " + statusCode);
		}
		response.close();
	}

	/**
	 * The constructor calls this once. Because it is public, calling it again re-reads the
	 * configuration into the shared instance.
	 */
	public void populateAttributesForSSOCommunication() {
		AppProperties confProperties = AppProperties.getInstance();
		
		EnumMap<SsoServerParametersKeys,String> serverArgsToReturn = SsoServerUtility.fetchAndConstructSsoServerParametersFromProperties();
		// Falls back to a localhost address when the SSO parameters carry no server URL.
		serverUrl =  serverArgsToReturn.getOrDefault(SsoServerParametersKeys.SSO_SERVER_URL, "https://localhost:8443/atriumsso");
		if(confProperties.getProperty("bmc.sso.username").isPresent()) {
			ssoAdminUserName = confProperties.getProperty("bmc.sso.username").get();
		}
		if (ssoAdminUserName == null)
		{
			ssoAdminUserName = System.getProperty("bmc.sso.username");
		}
		
		if (ssoAdminUserName == null)
		{
			ssoAdminUserName = "amAdmin";
			
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("SSo SuperAdmin username= "+ssoAdminUserName);
			}
		}
		
		// The stored password is encrypted and is decrypted here. A decryption failure is logged
		// and leaves the password as it was, which is empty on the first load.
		if(confProperties.getProperty("bmc.sso.password").isPresent()) {
		String encryptedPassword = confProperties.getProperty("bmc.sso.password").get();
		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Encrypted password present");
			}
			ssoAdminUserPassword = CredentialsManagerUtil
					.decryptString(encryptedPassword);

		} catch (Exception exception) {
			LOGGER.error("Exception while decrypting data in SsoAclFacade.",
					exception);
		}
		}
		
		if (ssoAdminUserPassword == null)
		{
			ssoAdminUserPassword = System.getProperty("bmc.sso.password");
		}
		
		if (ssoAdminUserPassword != null) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("passord is not null");
		}
		else {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("passord is null");
		}
	}
	

	/**
	 * The credentials are sent as a URL-encoded form body, not in the query string like the other
	 * requests.
	 */
	private String getAuthToken() throws Exception {
		String authToken = "";
		CloseableHttpClient httpclient = createHttpClient();
		String restUrlForAuthentication = serverUrl
				+ AUTHENTICATE_URI;
		HttpPost httpPost = new HttpPost(restUrlForAuthentication);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("username", ssoAdminUserName));
		nvps.add(new BasicNameValuePair("password", ssoAdminUserPassword));
		httpPost.setEntity(new UrlEncodedFormEntity(nvps));
		CloseableHttpResponse response = httpclient.execute(httpPost);
		try {
			HttpEntity entity = response.getEntity();
			// The whole body is joined without line breaks, so a token split across lines stays
			// contiguous.
			StringBuilder sb = new StringBuilder();

			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent()), 8 * 8216);
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				LOGGER.error("Error During AuthPermission", e);
			} catch (Exception e) {
				LOGGER.error("Exception", e);
			}
			// A body shorter than nine characters makes substring throw. The public create methods
			// catch that, and deleteUser passes it on.
			String str = sb.toString();
			// skip the "token.id=" prefix of the response
			authToken = str.substring(9);

		} finally {
			// Closing in finally releases the response even when the substring throws.
			response.close();
		}

		return authToken;
	}

	/**
	 * A new client is built for each request. The trust strategy accepts self-signed server
	 * certificates in addition to the default trust store.
	 */
	private CloseableHttpClient createHttpClient()
			throws NoSuchAlgorithmException, KeyStoreException,
			KeyManagementException {
		SSLContextBuilder builder = new SSLContextBuilder();
		builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
		SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
				builder.build());
		CloseableHttpClient httpclient = HttpClients.custom()
				.setSSLSocketFactory(sslsf).build();
		return httpclient;
	}

}
