/*
 * Sends control calls to a remote portal component over HTTPS: pushing cell service data and
 * connection info, delete notices, info reads, heartbeats and application-model fetches. Each
 * request method gets a client via getAdopsRestClient, sets it on the one shared
 * RestClientService, forms the base URL from the component's DNS name and port plus /portal/rest/,
 * then requests a sub-path. The methods are synchronized because the client swap and the request
 * must not interleave across threads. Failing statuses are logged and, except in
 * putInternalUserInfo, thrown.
 */
package com.zaldetra.truesight.platform.etl.component.rest.client;

import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentInfo;
import com.zaldetra.truesight.platform.etl.component.rest.AppVisibilityResponseTO;
import com.zaldetra.truesight.platform.etl.component.tasks.CellSeviceData;
import com.zaldetra.truesight.platform.util.rest.AppVisibilityCertificateInfoProvider;
import com.zaldetra.truesight.platform.util.rest.CertificateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.Response;

/*
 * Control interface for remote server. Implements all of the interface specific logic (paths, parameters etc.)
 * Uses RestClientService for actual communications
 */
public class ComponentManagementClient {

	private RestClientService restClientService = new RestClientService();

	/**
	 * Sub-path resolved against PORTAL_REST_URI; different methods below use it with PUT, DELETE,
	 * GET and POST.
	 */
	private static final String PORTAL_ADMIN = "/admin/tsps";

	private static final String PORTAL_INFO_PATH = "application-model";
	public static final String PORTAL_REST_URI = "/portal/rest/";
	public static final String PORTAL_CONNECTION_INFO = "/admin/tsps/connectionInfo";
	private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentManagementClient.class);

	private static ComponentManagementClient instance;

	static {
		// Created eagerly in a static initializer, so getInstance never returns null and needs no
		// lazy-creation guard.
		instance = new ComponentManagementClient();
	}

	public static ComponentManagementClient getInstance() {
		return instance;
	}



	public synchronized void putCellServiceInfo(IComponentType component, CellSeviceData cellSeviceData) throws Exception {
		Client client = getAdopsRestClient(component);
		LOGGER.debug("Notifying " + getComponentDescription(component) + " on getting Infrastructure Management Events Channel Data");
		restClientService.setClient(client);
		String serverURL = getServerURL("https", component.getServerDNSName(), component.getServerPort(), PORTAL_REST_URI);
		ClientResponse<String> response = restClientService.invokeJSONPutRequest(serverURL, PORTAL_ADMIN, cellSeviceData);
		// fromStatusCode yields null for codes outside the Response.Status enum, so an unknown
		// code also counts as failure; the thrown Exception has no message, the details go only to
		// the log.
		if (Response.Status.fromStatusCode(response.getResponseCode()) != Response.Status.OK) {
			LOGGER.error("BMC_TS-PL000099E", PORTAL_ADMIN, response.getResponseCode());
			throw new Exception();
		}
	}
	
	public synchronized void putInternalUserInfo(IComponentType component, AppVisibilityResponseTO appVisConnInfo) throws Exception {
		Client client = getAdopsRestClient(component);
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Sending internal user details to portal " +  component.getServerDNSName());
		}
		restClientService.setClient(client);
		String serverURL = getServerURL("https", component.getServerDNSName(), component.getServerPort(), PORTAL_REST_URI);
		ClientResponse<String> response = restClientService.invokeJSONPutRequest(serverURL, PORTAL_CONNECTION_INFO, appVisConnInfo);
		// Unlike the other calls, a non-OK status here is only logged and the method returns
		// normally, so callers see no failure.
		if (Response.Status.fromStatusCode(response.getResponseCode()) != Response.Status.OK) {
			LOGGER.error("Status code :" + response.getResponseCode() + " Path: " + PORTAL_CONNECTION_INFO);
		}
	}

	public synchronized void deleteNotification(IComponentType component) throws Exception {
		Client client = getAdopsRestClient(component);
		LOGGER.debug("Notifying " + getComponentDescription(component) + " on delete");
		restClientService.setClient(client);
		String serverURL = getServerURL("https", component.getServerDNSName(), component.getServerPort(), PORTAL_REST_URI);
		ClientResponse<String> response = restClientService.invokeDeleteRequest(serverURL, PORTAL_ADMIN);
		// Accepts both 200 and 204 (no content); any other status is logged and thrown.
		if (Response.Status.fromStatusCode(response.getResponseCode()) != Response.Status.OK && Response.Status.fromStatusCode(response.getResponseCode()) != Response.Status.NO_CONTENT) {
			LOGGER.error("BMC_TS-PL000100E", PORTAL_ADMIN, response.getResponseCode());
			throw new Exception();
		}
	}

	public synchronized ComponentInfo getComponentInfo(IComponentType component) throws Exception {
		Client client = getAdopsRestClient(component);
		LOGGER.debug("Get " + getComponentDescription(component) + " info");
		restClientService.setClient(client);
		String serverURL = getServerURL("https", component.getServerDNSName(), component.getServerPort(), PORTAL_REST_URI);
		ClientResponse<ComponentInfo> response = restClientService.invokeJSONGetRequest(serverURL, PORTAL_ADMIN, null);
		if (Response.Status.fromStatusCode(response.getResponseCode()) != Response.Status.OK) {
			LOGGER.error("BMC_TS-PL000101E", PORTAL_ADMIN, response.getResponseCode());
			throw new Exception();
		}
		// getEntity parses the body with Jackson; it returns a new empty ComponentInfo for a blank
		// body and null for a null body or on a parse error, so callers can get null even after a
		// 200.
		return response.getEntity(ComponentInfo.class);
	}

	public synchronized void heartbeat(IComponentType component) throws Exception {
		Client client = getAdopsRestClient(component);
		LOGGER.debug("ping " + getComponentDescription(component) + " for status");
		restClientService.setClient(client);
		String serverURL = getServerURL("https", component.getServerDNSName(), component.getServerPort(), PORTAL_REST_URI);
		// Issues a POST with no payload argument to PORTAL_ADMIN as a status check; only a 200
		// passes.
		ClientResponse<String> response = restClientService.invokePostRequest(serverURL, PORTAL_ADMIN);
		if (Response.Status.fromStatusCode(response.getResponseCode()) != Response.Status.OK) {
			LOGGER.error("BMC_TS-PL000102E", PORTAL_ADMIN, response.getResponseCode());
			throw new Exception();
		}
	}
	
	public synchronized String getApplicationJSON(IComponentType component) throws Exception {
		// Builds the parameter map latestVersion to the single value "0", passed with the GET to
		// application-model; values are lists so a name could carry several.
		List<String> paramValues = new ArrayList<String>();
		paramValues.add("0");
		HashMap<String, List<String>> params = new HashMap<String, List<String>>();
		params.put("latestVersion", paramValues);
		String jsonString = "";
		Client client = getAdopsRestClient(component);
		LOGGER.debug("Get" + getComponentDescription(component) + " application info");
		restClientService.setClient(client);
		String serverURL = getServerURL("https", component.getServerDNSName(), component.getServerPort(), PORTAL_REST_URI);
		@SuppressWarnings("unchecked")
		ClientResponse response = restClientService.invokeJSONGetRequest(serverURL, PORTAL_INFO_PATH, params);
		if (Response.Status.fromStatusCode(response.getResponseCode()) != Response.Status.OK) {
			LOGGER.error("Status code :" + response.getResponseCode() + " Path: " + PORTAL_INFO_PATH);
			throw new Exception();
		}
		// Returns the body text as received; the empty-string initial value is never returned,
		// since a non-OK status throws first.
		jsonString = response.getResponseValue().toString();
		return jsonString;
	}

	/**
	 * Joins protocol, "://", host, ":", port and uri with no separator added, so uri must begin
	 * with "/" as PORTAL_REST_URI does.
	 */
	private String getServerURL(String protocol, String host, int port, String uri) {
		return protocol + "://" + host + ":" + port + uri;
	}

	private String getComponentDescription(IComponentType component) {
		return component.getServerDescription() + "(" + component.getServerDNSName() + ")";
	}

	/**
	 * Builds a new client on every call from the certificate info
	 * AppVisibilityCertificateInfoProvider yields for this component, so nothing is cached between
	 * requests; a failure in either step propagates as an exception.
	 */
	protected Client getAdopsRestClient(IComponentType component) throws Exception {
		AppVisibilityCertificateInfoProvider certificateInfoProvider = new AppVisibilityCertificateInfoProvider();
		CertificateInfo certificateInfo = certificateInfoProvider.getCertificateInfo(component);
		AdopsRestClient adopsRestClient = new AdopsRestClient(certificateInfo);
		Client client = adopsRestClient.getClient();

		return client;
	}
}
