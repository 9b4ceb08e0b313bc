/*
 * Wraps a JAX-RS client, built once from certificate info, and uses it to send GET requests that
 * fetch JSON as plain text. invokeJSONFromPortalRequest turns each result or failure into a
 * RestResponse. getClient hands out the same client for other requests.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.rest.RestResponse;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class RestClient {

	private Client client;
	private static final Log logger = LogManager.getInstance().getLogger(RestClient.class);
	


	public RestClient(CertificateInfo certificateInfo) throws Exception {
		client = RSClientBuilder.createClient(certificateInfo);
	}

	public RestResponse invokeJSONFromPortalRequest(URI serverURL, String path) {
		Response clientResponse = null;
		// A null body or any exception gives response code 500. Otherwise the code is 200 and the
		// raw body string is the value.
		RestResponse response = new RestResponse<Object>();
        WebTarget service = client.target(serverURL);
        // Every request from this method carries the query parameter latestVersion=0, added before
        // the path is appended.
        service = service.queryParam("latestVersion", 0);

		try {
			clientResponse = service.path(path).request(MediaType.APPLICATION_JSON).get();

			String result = clientResponse.readEntity(String.class);
			clientResponse.close();
			if (result == null) {
				response.setResponseCode(500);
				response.setErrorCause(null);
			} else {
				response.setResponseCode(Response.Status.OK.getStatusCode());
				response.setResponseValue(result);
			}

		} catch (Exception e) {
			// When the exception wraps another one, the inner cause is stored in preference to the
			// wrapper. For example, a processing exception wrapping a connection error stores the
			// connection error.
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(500);
		} finally {
			// Releases the response when readEntity throws before the close in the try block runs.
			// On the normal path the response has already been closed.
			if(clientResponse != null)
				clientResponse.close();
		}
		return response;
	}



	public Client getClient() {
		return client;
	}

}
