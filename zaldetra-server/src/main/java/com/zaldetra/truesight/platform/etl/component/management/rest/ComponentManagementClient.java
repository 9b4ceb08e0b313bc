/*
 * Calls a managed server over REST on behalf of an APMComponent. Each public call takes its URI
 * from the component and builds the base URL from its protocol, host and port. It then installs a
 * certificate-bound client in the shared RestClient and runs the matching run* method under this
 * object's lock. A status that is not a success becomes a ComponentManagementException, and every
 * call but heartbeat also stores the body as the component's connection error. The run* methods
 * are public and not final, so a subclass client can change a request and keep the status handling
 * here.
 */
package com.zaldetra.truesight.platform.etl.component.management.rest;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.util.im.IPAddress;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentInfo;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener.CalledFrom;
import com.zaldetra.truesight.platform.etl.component.management.tasks.CMTasksService;
import com.zaldetra.truesight.platform.etl.component.management.tasks.ComponentManagementTask.Type;
import com.zaldetra.truesight.platform.etl.component.management.types.APMComponent;
import com.zaldetra.truesight.platform.util.rest.AppVisibilityCertificateInfoProvider;
import com.zaldetra.truesight.platform.util.rest.CertificateInfo;

import java.util.HashMap;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.Response.Status;

/**
 * Each public call builds a client from the component's certificate info, installs it in the
 * shared restClient, then calls the matching run* method. That method does only the HTTP request.
 * A call replaces whatever client the previous call left in place.
 */
public class ComponentManagementClient  {
	
	/**
	 * The client swap and the request both happen inside synchronized (this), so two threads
	 * cannot replace the client between one call's install and its request.
	 */
	public RestClient restClient = null;
	private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentManagementClient.class);

	public ComponentManagementClient() throws ComponentManagementException {
		// Each public call replaces this RestClient's Client before its request, so the Client it
		// starts with matters only to code that calls a run* method directly.
		restClient = new RestClient();
	}

	/**
	 * A plain PUT of the register payload, while component and force are passed along for
	 * overriding clients.
	 */
	public RestResponse<Object> runRegistration(String serverURL, String restURI, Object cellData,
			ComponentType component, boolean force) throws ComponentManagementException {

		return restClient.invokeJSONPutRequest(serverURL, restURI, cellData);
	}

	/**
	 * When force is set, the override URI is used instead. Any status other than 200 throws, using
	 * the response body as the message, which is also stored as the component's connection error.
	 */
	public RestResponse<Object> registration(APMComponent component, boolean force) throws ComponentManagementException {

		// The force flag chooses only the URI; the payload and the status check stay the same.
		String restURI = component.getRegistrationRestURI();
		if (force) {
			restURI = component.getRegistrationOverrideRestURI();
		}

		
		// Built before the lock is taken, so only the client swap and the request itself are
		// serialized across threads.
		Client client = getRestClient(component);
		LOGGER.info("Notifying " + getComponentDescription(component) + " on getting Infrastructure Management Events Channel Data");

		String serverURL = getServerURL(component.getServerProtocol(), component.getServerDNSName(), component.getServerPort());
		// Also made outside the lock; ComponentType's default payload is the map of serverID,
		// tenantName and tspsHostName.
		Object registerData = component.createRegisterData();
		RestResponse<Object> response;
		synchronized (this) {
			restClient.setClient( client);
			response = runRegistration(serverURL, restURI, registerData, component, force);
		}

		// A status that Status does not know maps to null, which is not OK, so it also throws. 201
		// or 204 counts as a failure here.
		if (Status.fromStatusCode(response.getResponseCode()) != Status.OK) {
			LOGGER.error("BMC_TS-PL000099E", restURI, response.getResponseCode());
			component.setConnectionErrorMessage(response.getResponseValue());
			throw new ComponentManagementException(response.getResponseValue());
		}
		return response;
	}

	public RestResponse<Object> runPutCellServiceInfo(String serverURL, String restURI, Object cellData,
			ComponentType component) throws ComponentManagementException {

		return restClient.invokeJSONPutRequest(serverURL, restURI, cellData);
	}

	/**
	 * Unlike registration, the payload comes from the caller, not from the component, and the same
	 * 200-only rule holds, so a 204 answer still throws.
	 */
	public RestResponse<Object> putCellServiceInfo(APMComponent component, Object cellSeviceData) throws ComponentManagementException {

		String restURI = component.getCellServiceInfoRestURI();
		
		Client client = getRestClient(component);
		LOGGER.info("Notifying " + getComponentDescription(component) + " on getting Infrastructure Management Events Channel Data");

		String serverURL = getServerURL(component.getServerProtocol(), component.getServerDNSName(), component.getServerPort());
		RestResponse<Object> response;
		synchronized (this) {
			restClient.setClient( client);
			response = runPutCellServiceInfo(serverURL, restURI, cellSeviceData, component);
		}

		if (Status.fromStatusCode(response.getResponseCode()) != Status.OK) {
			LOGGER.error("BMC_TS-PL000099E", restURI, response.getResponseCode());
			component.setConnectionErrorMessage(response.getResponseValue());
			throw new ComponentManagementException(response.getResponseValue());
		}
		return response;
	}

	/**
	 * A DELETE with no body, used by both delete paths, so an override here changes
	 * deleteNotification and forceDeleteNotification together.
	 */
	public RestResponse<Object> runDeleteNotification(String serverURL, String restURI, ComponentType component)
			throws ComponentManagementException {
		return restClient.invokeDeleteRequest(serverURL, restURI);
	}

	/**
	 * The previous error message is cleared first, so a successful delete leaves none behind. Both
	 * 200 and 204 count as success.
	 */
	public RestResponse<Object> deleteNotification(APMComponent component) throws ComponentManagementException {
		component.setConnectionErrorMessage(null);
		String restURI = component.getDeleteRestURI();
		
		Client client = getRestClient(component);
		LOGGER.info("Notifying " + getComponentDescription(component) + " on delete");

		String serverURL = getServerURL(component.getServerProtocol(), component.getServerDNSName(), component.getServerPort());
		RestResponse<Object> response;
		synchronized (this) {
			restClient.setClient(client);
			response = runDeleteNotification(serverURL, restURI, component);
		}
		// For example, a 202 gives ACCEPTED, which is neither OK nor NO_CONTENT, so its body is
		// stored and thrown.
		if (Status.fromStatusCode(response.getResponseCode()) != Status.OK
				&& Status.fromStatusCode(response.getResponseCode()) != Status.NO_CONTENT) {
			component.setConnectionErrorMessage(response.getResponseValue());
			LOGGER.error("BMC_TS-PL000100E", restURI, response.getResponseCode());
			throw new ComponentManagementException(response.getResponseValue());
		}
		return response;
	}

	/**
	 * Same as deleteNotification, but it targets the force-delete URI.
	 */
	public RestResponse<Object> forceDeleteNotification(APMComponent component) throws ComponentManagementException {
		String restURI = component.getForceDeleteRestURI();
		component.setConnectionErrorMessage(null);
		
		Client client = getRestClient(component);
		LOGGER.info("Notifying " + getComponentDescription(component) + " on delete");

		String serverURL = getServerURL(component.getServerProtocol(), component.getServerDNSName(), component.getServerPort());
		RestResponse<Object> response;
		synchronized (this) {
			restClient.setClient(client);
			response = runDeleteNotification(serverURL, restURI, component);
		}
		if (Status.fromStatusCode(response.getResponseCode()) != Status.OK
				&& Status.fromStatusCode(response.getResponseCode()) != Status.NO_CONTENT) {
			component.setConnectionErrorMessage(response.getResponseValue());
			LOGGER.error("BMC_TS-PL000100E", restURI, response.getResponseCode());
			throw new ComponentManagementException(response.getResponseValue());
		}
		return response;
	}
	

	public RestResponse<ComponentInfo> runGetComponentInfo(String serverURL, String restURI,
			HashMap<String, List<String>> params, ComponentType component)
					throws ComponentManagementException {
		return restClient.invokeJSONGetRequest(serverURL, restURI, params);
	}

	/**
	 * On failure the body is stored as the connection error here too, unlike heartbeat.
	 */
	public ComponentInfo getComponentInfo(APMComponent component) throws ComponentManagementException {

		String restURI = component.getComponentInfoRestURI();
		
		Client client = getRestClient(component);LOGGER.info("Get " + getComponentDescription(component) + " info");

		
		String serverURL = getServerURL(component.getServerProtocol(), component.getServerDNSName(), component.getServerPort());
		// Passing null sends no query parameters.
		RestResponse<ComponentInfo> response;
		synchronized (this) {
			restClient.setClient(client);
			response = runGetComponentInfo(serverURL, restURI, null, component);
		}
		if (Status.fromStatusCode(response.getResponseCode()) != Status.OK) {
			component.setConnectionErrorMessage(response.getResponseValue());
			LOGGER.error("BMC_TS-PL000101E", restURI, response.getResponseCode());
			throw new ComponentManagementException(response.getResponseValue());
		}
		// The body is read as ComponentInfo only after a 200.
		return response.getEntity(ComponentInfo.class);
	}

	/**
	 * The heartbeat is a POST with no request body.
	 */
	public RestResponse<Object> runHeartbeat(String serverURL, String restURI, ComponentType component)
			throws ComponentManagementException {
		return restClient.invokePostRequest(serverURL, restURI);
	}

	/**
	 * A failed heartbeat throws but leaves the connection error message unchanged.
	 */
	public RestResponse<Object> heartbeat(APMComponent component) throws ComponentManagementException {
		
		String restURI = component.getHeartbeatRestURI();
		Client client = getRestClient(component);
		LOGGER.info("ping " + getComponentDescription(component) + " for status");
		String serverURL = getServerURL(component.getServerProtocol(), component.getServerDNSName(), component.getServerPort());
		RestResponse<Object> response;
		synchronized (this) {
			restClient.setClient(client);
			response = runHeartbeat(serverURL, restURI, component);
		}
		// The message uses the full URL, base plus URI, so the log shows which server failed.
		if (Status.fromStatusCode(response.getResponseCode()) != Status.OK) {
			LOGGER.error("BMC_TS-PL000102E", serverURL + restURI, response.getResponseCode());
			throw new ComponentManagementException(response.getResponseValue());
		}
		// A successful ping while the component is DISCONNECTED queues a REGISTER task, so a
		// server that comes back is registered again.
		if ((component).getConnectionStatus() == Component.ConnectionStatus.DISCONNECTED) {

			// Reached only after the status check passed, so a failed ping never queues a
			// REGISTER; the response is returned whether or not a task was queued.
			CMTasksService.createTask(component, Type.REGISTER, CalledFrom.TASK);
		}
		return response;
	}

	public RestResponse<Object> runUpdate(String serverURL, String restURI, Object component)
			throws ComponentManagementException {
		return restClient.invokeJSONPutRequest(serverURL, restURI, component);
	}

	/**
	 * The payload comes from createUpdateObject, which by default in ComponentType is the same
	 * identity map that registration sends.
	 */
	public RestResponse<Object> update(APMComponent component) throws ComponentManagementException {
				LOGGER.info("update for " + getComponentDescription(component));
		String restURI = component.getUpdateRestURI();	
		Client client = getRestClient(component);

		String serverURL = getServerURL(component.getServerProtocol(), component.getServerDNSName(), component.getServerPort());
		Object updateObject = component.createUpdateObject();
		RestResponse<Object> response;
		synchronized (this) {
			restClient.setClient(client);
			response = runUpdate(serverURL, restURI, updateObject);
		}
		if (Status.fromStatusCode(response.getResponseCode()) != Status.OK) {
			component.setConnectionErrorMessage(response.getResponseValue());
			// It logs the same message key as a failed heartbeat, with base URL plus URI.
			LOGGER.error("BMC_TS-PL000102E", serverURL + restURI, response.getResponseCode());
			throw new ComponentManagementException(response.getResponseValue());
		}
		return response;
	}
	
	/**
	 * A new RestClient is built from the component's certificate info on every call, and only its
	 * Client is kept.
	 */
	protected Client getRestClient(APMComponent component) throws ComponentManagementException {
		AppVisibilityCertificateInfoProvider certificateInfoProvider = new AppVisibilityCertificateInfoProvider();
		// Certificate info is looked up for each component, so components with different
		// certificates get different Clients from the same ComponentManagementClient.
		CertificateInfo certificateInfo = certificateInfoProvider.getCertificateInfo(component);
		RestClient restClient = new RestClient(certificateInfo);
		return restClient.getClient();
	}
	
	
	protected String getServerURL(String protocol, String host, int port) {
		return protocol + "://" + (IPAddress.isIPv6Address(host) ? "[" + host + "]" : host) + ":" + port;
	}
	
	/**
	 * For example, description "Prod" and host "h1" give "Prod(h1)".
	 */
	private String getComponentDescription(ComponentType component) {
		// A null description appears as the text "null", for example "null(h1)".
		return component.getServerDescription() + "(" + component.getServerDNSName() + ")";
	}
	
}
