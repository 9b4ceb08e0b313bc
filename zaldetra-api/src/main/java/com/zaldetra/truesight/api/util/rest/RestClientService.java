/*
 * Wraps a JAX-RS Client to send GET, POST, PUT and DELETE calls and report each outcome as a
 * ClientResponse instead of throwing. Each invoke method builds a WebTarget from serverURL via
 * getBaseURI, may add query parameters with setQueryParams, appends path, sends the request, and
 * closes the Response in the try block and again in finally. An exception during the call becomes
 * response code 500, with the exception's cause, or the exception itself, as errorCause. The
 * methods differ in how they record a status: both GETs turn any 2xx into 200,
 * invokeTextPlainPostRequest turns any 2xx into 202, and the rest copy the server's status.
 */
package com.zaldetra.truesight.api.util.rest;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

public class RestClientService {

	/**
	 * Shared by every call on this instance; setClient replaces it for later calls.
	 */
	private Client client = ClientBuilder.newClient();

	private static final Log logger = LogManager.getInstance().getLogger(
			RestClientService.class);

	/**
	 * Called outside each try block, so a serverURL that UriBuilder cannot parse throws to the
	 * caller instead of becoming a 500 response.
	 */
	private URI getBaseURI(String url) {
		URI uri = UriBuilder.fromUri(url).build();
		return uri;

	}

	/**
	 * Targets the URL as given, without going through getBaseURI, and sends nothing.
	 */
	public WebTarget resource(String url) {
		WebTarget resource = client.target(url);
		return resource;
	}

	public ClientResponse invokeJSONGetRequest(String serverURL, String path,
			HashMap<String, List<String>> params) {
		Response response = null;
		ClientResponse clientResponse = new ClientResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));

		// Query parameters go on the base target before path is appended, so they remain on the
		// final URL.
		service = setQueryParams(service, params);
		try {
			response = service.path(path).request(MediaType.APPLICATION_JSON)
					.get();
			// The body is read as a String before closing. A successful status is recorded as 200;
			// an error status is recorded as received, with the body kept as the value.
			String result = response.readEntity(String.class);
			int status = response.getStatus();
			// Closed as soon as body and status are read; finally closes again for the case where
			// an exception struck before this line.
			response.close();

			logger.info(
					"RestClientService.invokeJSONGetRequest()" + "Path: "
							+ path + " Result:" + result);

			// A null body is treated as failure: code 500, no error cause and no response value.
			// Otherwise a 204 reply, for example, records 200.
			if (result == null) {
				clientResponse.setResponseCode(500);
				clientResponse.setErrorCause(null);
			} else {
				clientResponse.setResponseCode(Response.Status.Family
						.familyOf(status) == Response.Status.Family.SUCCESSFUL ? Response.Status.OK
						.getStatusCode() : status);

				clientResponse.setResponseValue(result);
			}

		} catch (Exception e) {
			// Only the message is logged; the code is 500 whatever went wrong, including failures
			// while sending or reading the body.
			logger.error("RestClientService.invokeJSONGetRequest() Error:"
					+ e.getMessage());
			if (e.getCause() != null) {
				clientResponse.setErrorCause(e.getCause());
			} else {
				clientResponse.setErrorCause(e);
			}
			clientResponse.setResponseCode(500);
			return clientResponse;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return clientResponse;

	}

	/**
	 * Same handling as invokeJSONGetRequest, but it accepts TEXT_PLAIN and has no query parameters
	 * and no logging.
	 */
	public ClientResponse invokeTextPlainGetRequest(String serverURL,
			String path) {
		ClientResponse clientResponse = new ClientResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response response = null;
		try {
			response = service.path(path).request(MediaType.TEXT_PLAIN).get();
			String result = response.readEntity(String.class);
			int status = response.getStatus();
			response.close();
			if (result == null) {
				clientResponse.setResponseCode(500);
				clientResponse.setErrorCause(null);
			} else {
				clientResponse.setResponseCode(Response.Status.Family
						.familyOf(status) == Response.Status.Family.SUCCESSFUL ? Response.Status.OK
						.getStatusCode() : status);

				clientResponse.setResponseValue(result);

			}
		} catch (Exception e) {
			if (e.getCause() != null) {
				clientResponse.setErrorCause(e.getCause());
			} else {
				clientResponse.setErrorCause(e);
			}
			clientResponse.setResponseCode(500);
			return clientResponse;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return clientResponse;

	}

	/**
	 * Sends value as a text/plain entity; a 201 reply, for example, is recorded as 202.
	 */
	public ClientResponse invokeTextPlainPostRequest(String serverURL,
			String path, String value) {
		ClientResponse clientResponse = new ClientResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response response = null;

		try {
			response = service.path(path).request(MediaType.TEXT_PLAIN)
					.post(Entity.text(value));
			// Records 202 for any successful server reply and the server's status otherwise; the
			// body is not read.
			clientResponse.setResponseCode(response.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL ? Response.Status.ACCEPTED
					.getStatusCode() : response.getStatus());
		} catch (Exception e) {
			if (e.getCause() != null) {
				clientResponse.setErrorCause(e.getCause());
			} else {
				clientResponse.setErrorCause(e);
			}
			clientResponse.setResponseCode(500);
			return clientResponse;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return clientResponse;

	}

	/**
	 * Posts the fixed text body "payload" with no Accept type and copies the server's status
	 * unchanged, e.g. 404 stays 404; the reply body is not read.
	 */
	public ClientResponse invokePostRequest(String serverURL, String path) {
		ClientResponse clientResponse = new ClientResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response response = null;
		try {
			response = service.path(path).request().post(Entity.text("payload"));

			clientResponse.setResponseCode(response.getStatus());

			response.close();

		} catch (Exception e) {
			if (e.getCause() != null) {
				clientResponse.setErrorCause(e.getCause());
			} else {
				clientResponse.setErrorCause(e);
			}
			clientResponse.setResponseCode(500);
			return clientResponse;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return clientResponse;

	}

	/**
	 * 
	 * @param serverURL
	 * @param path
	 * @param value
	 *            Java object that is marshaled to JSON
	 * @return
	 */
	public ClientResponse invokeJSONPutRequest(String serverURL, String path,
			Object value) {
		ClientResponse clientResponse = new ClientResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response response = null;
		try {

			// A fresh ObjectMapper serializes value before any request is made, so a value Jackson
			// cannot serialize ends as 500 with nothing sent.
			ObjectMapper mapper = new ObjectMapper();
			String valueStr = mapper.writeValueAsString(value);

			response = service.path(path).request(MediaType.APPLICATION_JSON)
					.put(Entity.json(valueStr));
			clientResponse.setResponseCode(response.getStatus());

			response.close();

		} catch (JsonParseException e) {
			// The Jackson and I/O branches print the stack trace to standard error, set 500 and
			// fall through to the final return, which gives the same result as the general
			// branch's early return.
			e.printStackTrace();
			clientResponse.setErrorCause(e.getCause() != null ? e.getCause() : e);
			clientResponse.setResponseCode(500);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			clientResponse.setErrorCause(e.getCause() != null ? e.getCause() : e);
			clientResponse.setResponseCode(500);
		} catch (IOException e) {
			e.printStackTrace();
			clientResponse.setErrorCause(e.getCause() != null ? e.getCause() : e);
			clientResponse.setResponseCode(500);
		} catch (Exception e) {
			if (e.getCause() != null) {
				clientResponse.setErrorCause(e.getCause());
			} else {
				clientResponse.setErrorCause(e);
			}
			clientResponse.setResponseCode(500);
			return clientResponse;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return clientResponse;

	}

	/**
	 * 
	 * @param serverURL
	 * @param path
	 * @param value
	 *            Java object that is marshaled to JSON
	 * @return
	 */
	public ClientResponse invokeJSONPostRequest(String serverURL, String path,
			Object value) {
		ClientResponse clientResponse = new ClientResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response response = null;
		try {

			ObjectMapper mapper = new ObjectMapper();
			String valueStr = mapper.writeValueAsString(value);

			// Same as invokeJSONPutRequest apart from using POST; the status is copied unchanged
			// and the reply body is not read.
			response = service.path(path).request(MediaType.APPLICATION_JSON)
					.post(Entity.json(valueStr));
			clientResponse.setResponseCode(response.getStatus());

			response.close();

		} catch (JsonParseException e) {
			e.printStackTrace();
			clientResponse.setErrorCause(e.getCause() != null ? e.getCause() : e);
			clientResponse.setResponseCode(500);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			clientResponse.setErrorCause(e.getCause() != null ? e.getCause() : e);
			clientResponse.setResponseCode(500);
		} catch (IOException e) {
			e.printStackTrace();
			clientResponse.setErrorCause(e.getCause() != null ? e.getCause() : e);
			clientResponse.setResponseCode(500);
		} catch (Exception e) {
			if (e.getCause() != null) {
				clientResponse.setErrorCause(e.getCause());
			} else {
				clientResponse.setErrorCause(e);
			}
			clientResponse.setResponseCode(500);
			return clientResponse;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return clientResponse;

	}

	/**
	 * Copies the server's status unchanged, e.g. 204 stays 204, and reads no body.
	 */
	public ClientResponse invokeDeleteRequest(String serverURL, String path) {
		ClientResponse clientResponse = new ClientResponse<>();
		Response response = null;
		WebTarget service = client.target(getBaseURI(serverURL));
		try {

			response = service.path(path).request().delete();

			clientResponse.setResponseCode(response.getStatus());

			response.close();
		} catch (Exception e) {
			if (e.getCause() != null) {
				clientResponse.setErrorCause(e.getCause());
			} else {
				clientResponse.setErrorCause(e);
			}
			clientResponse.setResponseCode(500);
			return clientResponse;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return clientResponse;

	}

	public ClientResponse invokeDeleteRequestWithParams(String serverURL,
			String path, HashMap<String, List<String>> params) {
		ClientResponse clientResponse = new ClientResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response response = null;
		// Like invokeDeleteRequest, but params are added as query parameters before path is
		// appended.
		service = setQueryParams(service, params);
		try {
			response = service.path(path).request().delete();

			clientResponse.setResponseCode(response.getStatus());

			response.close();
		} catch (Exception e) {
			if (e.getCause() != null) {
				clientResponse.setErrorCause(e.getCause());
			} else {
				clientResponse.setErrorCause(e);
			}
			clientResponse.setResponseCode(500);
			return clientResponse;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return clientResponse;

	}

	/**
	 * 
	 * @param serverURL
	 * @param path
	 * @param queryParams
	 * @param requestEntityasString
	 *            The string to be posted to server, should be in standard JSON
	 *            format
	 * @return
	 */
	public ClientResponse invokePOSTMethodWithEntity(String serverURL,
			String path, HashMap<String, List<String>> queryParams,
			String requestEntityasString) {
		ClientResponse clientResponse = new ClientResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response response = null;
		service = setQueryParams(service, queryParams);
		try {
			// requestEntityasString is posted unchanged as the JSON entity.
			response = service.path(path).request(MediaType.APPLICATION_JSON)
					.post(Entity.json(requestEntityasString));
			// A null Response is recorded as 500 with no cause.
			if (response != null) {
				// The raw status is stored before the body is read, so an error reply such as 400
				// keeps 400 with its body as responseValue; only a null body changes the code to
				// 500.
				clientResponse.setResponseCode(response.getStatus());
				String result = response.readEntity(String.class);
				response.close();
				if (result == null) {
					clientResponse.setResponseCode(500);
					clientResponse.setErrorCause(null);
				} else {
					clientResponse.setResponseValue(result);
				}
			} else {
				clientResponse.setResponseCode(500);
				clientResponse.setErrorCause(null);
			}
		} catch (Exception e) {
			logger.error("RestClient.invokePOSTMethodWithEntity Error:"
					+ e.getMessage());
			if (e.getCause() != null) {
				clientResponse.setErrorCause(e.getCause());
			} else {
				clientResponse.setErrorCause(e);
			}
			clientResponse.setResponseCode(500);
			// errorCause was just set to the exception or its cause, so it is not null here.
			logger.error(clientResponse.getErrorCause().getMessage());
			return clientResponse;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return clientResponse;

	}

	/**
	 * Overload that serializes value with Jackson and posts it the way invokeJSONPostRequest does;
	 * the reply body is not read.
	 */
	public ClientResponse invokePOSTMethodWithEntity(String serverURL,
			String path, Object value) {
		ClientResponse clientResponse = new ClientResponse<>();
		Response response = null;
		WebTarget service = client.target(getBaseURI(serverURL));
		try {

			ObjectMapper mapper = new ObjectMapper();
			String valueStr = mapper.writeValueAsString(value);

			response = service.path(path).request(MediaType.APPLICATION_JSON)
					.post(Entity.json(valueStr));
			clientResponse.setResponseCode(response.getStatus());

			response.close();

		} catch (JsonParseException e) {
			e.printStackTrace();
			clientResponse.setErrorCause(e.getCause() != null ? e.getCause() : e);
			clientResponse.setResponseCode(500);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			clientResponse.setErrorCause(e.getCause() != null ? e.getCause() : e);
			clientResponse.setResponseCode(500);
		} catch (IOException e) {
			e.printStackTrace();
			clientResponse.setErrorCause(e.getCause() != null ? e.getCause() : e);
			clientResponse.setResponseCode(500);
		} catch (Exception e) {
			if (e.getCause() != null) {
				clientResponse.setErrorCause(e.getCause());
			} else {
				clientResponse.setErrorCause(e);
			}
			clientResponse.setResponseCode(500);
			return clientResponse;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return clientResponse;

	}

	// *************************************** Helper Methods
	// **********************//

	private WebTarget setQueryParams(WebTarget target,
			HashMap<String, List<String>> params) {
		// A null map leaves the target unchanged. Each key adds all of its values as repeated
		// parameters, e.g. {"id": ["1","2"]} gives ?id=1&id=2. queryParam returns a new WebTarget,
		// so the result must be reassigned.
		if (params != null) {
			Set<String> keys = params.keySet();

			for (String key : keys) {

				List<String> paramValues = params.get(key);
				target = target.queryParam(key, paramValues.toArray());
			}

		}
		return target;

	}

	// *** Getters/Setters ***//
	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		// Takes effect for all later calls on this instance; the previous client is not closed
		// here.
		this.client = client;
	}

}
