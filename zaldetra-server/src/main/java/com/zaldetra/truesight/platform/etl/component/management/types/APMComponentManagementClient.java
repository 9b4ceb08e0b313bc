/*
 * Extends the component management client with one call that fetches the APM application model as
 * JSON. It resolves the component's protocol, host and port into a server URL and issues a GET
 * with latestVersion=0 on the applications path. A non-OK status is logged and raised as a
 * ComponentManagementException.
 */
package com.zaldetra.truesight.platform.etl.component.management.types;

import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.rest.ComponentManagementClient;
import com.zaldetra.truesight.platform.etl.component.management.rest.RestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.Response;

public class APMComponentManagementClient extends ComponentManagementClient {
	private static final Log LOGGER = LogManager.getInstance().getLogger(APMComponentManagementClient.class);
	public APMComponentManagementClient() throws ComponentManagementException {
		super();
	}

	public String getApplicationJSON(APMComponent component) throws ComponentManagementException {
		String restURI = component.getApplicationsRestURI();
		Client client = getRestClient(component);
		String jsonString = "";
		// The inherited restClient is pointed at this component's client before each request,
		// which replaces any client set by an earlier call.
		restClient.setClient(client);
		String serverURL = getServerURL(component.getServerProtocol(), component.getServerDNSName(),
				component.getServerPort());
		List<String> paramValues = new ArrayList<String>();
		// latestVersion is sent with the single value "0".
		paramValues.add("0");

		HashMap<String, List<String>> params = new HashMap<String, List<String>>();
		params.put("latestVersion", paramValues);

		RestResponse response = restClient.invokeJSONGetRequest(serverURL, restURI, params);
		// fromStatusCode returns null for codes it does not know, and null also fails the OK test
		// below.
		Response.Status status = Response.Status.fromStatusCode(response.getResponseCode());
		if (status != Response.Status.OK) {

			LOGGER.error("Status code :" + response.getResponseCode() + " Path: " + restURI);
			throw new ComponentManagementException();
		}
		// Returns the body as text through toString, with no parsing here.
		jsonString = response.getResponseValue().toString();
		return jsonString;
	}
	

	
}
