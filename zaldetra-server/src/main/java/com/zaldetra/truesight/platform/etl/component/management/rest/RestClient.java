/*
 * Sends HTTP GET, POST, PUT and DELETE requests through one shared JAX-RS Client and reports each
 * outcome as a RestResponse instead of throwing. A typical call builds a WebTarget from the server
 * URL with getBaseURI, adds query parameters with setQueryParams, appends the path and sends the
 * request. It then copies the status, sometimes normalized, and sometimes the body into a new
 * RestResponse, and closes the Response in a finally block. Caught failures become 500 with the
 * exception's cause, or the exception itself, as error cause, while some JSON methods report
 * serialization failures as 415 through setClientError. invokeFileGetRequest instead hands back
 * the open Response, or null when the call fails.
 */
package com.zaldetra.truesight.platform.etl.component.management.rest;

import static javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR;
import static javax.ws.rs.core.Response.Status.UNSUPPORTED_MEDIA_TYPE;

import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.util.rest.CertificateInfo;
import com.zaldetra.truesight.platform.util.rest.RSClientBuilder;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriBuilder;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataOutput;

public class RestClient {

	private static final Log LOGGER = LogManager.getInstance().getLogger(RestClient.class);

	/**
	 * Shared by every request method; the constructors build it and setClient can replace it,
	 * which changes the client for all later calls.
	 */
	private Client client;

	public RestClient() throws ComponentManagementException {
		// Passes null certificate info to RSClientBuilder; a failure to build surfaces as
		// ComponentManagementException from this constructor.
		client = RSClientBuilder.createClient(null);
	}

	public RestClient(CertificateInfo certificateInfo) throws ComponentManagementException {
		// Same as the no-argument constructor except that certificateInfo is handed to
		// RSClientBuilder when building the client.
		client = RSClientBuilder.createClient(certificateInfo);
	}

	/**
	 * Each invoke method calls this before its try block, so a URL that UriBuilder rejects (null
	 * or malformed) throws IllegalArgumentException to the caller rather than becoming a 500
	 * RestResponse.
	 */
	private URI getBaseURI(String url) {
		URI uri = UriBuilder.fromUri(url).build();
		return uri;
	}

	/**
	 * Returns a bare WebTarget for the url with no query parameters or path added, leaving request
	 * building and Response closing to the caller.
	 */
	public WebTarget resource(String url) {
		WebTarget resource = client.target(url);
		return resource;
	}

	/**
	 * The code reported is 200 when a body was read with a successful server status, and otherwise
	 * the server's status. A null body gives 500 with no cause.
	 */
	public RestResponse invokeJSONGetRequest(String serverURL, String path, HashMap<String, List<String>> params) {
		Response clientResponse = null;
		RestResponse response = new RestResponse();

		WebTarget service = client.target(getBaseURI(serverURL));

		// WebTarget is immutable, so the target returned with the parameters must be reassigned;
		// path(path) is appended after the parameters and they are kept.
		service = setQueryParams(service, params);

		try {
			clientResponse = service.path(path).request(MediaType.APPLICATION_JSON).get();

			// The body is read whatever the status, so an error page comes back as responseValue
			// next to the server's code, e.g. a 404 with body "x" gives code 404 and value "x",
			// while a 201 with a body gives 200.
			String result = clientResponse.readEntity(String.class);

			if (result == null) {
				response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
				response.setErrorCause(null);
			} else {
				response.setResponseCode(Status.Family.familyOf(clientResponse.getStatus()) == Status.Family.SUCCESSFUL
						? Status.OK.getStatusCode() : clientResponse.getStatus());
				response.setResponseValue(result);
			}

		} catch (Exception e) {
			LOGGER.info("invokeJSONGetRequest(): failed reason - " + e.getMessage());
			LOGGER.debug("BMC_TS-PL000132E  + invokeJSONGetRequest(): failed ", e);

			// The cause is preferred because request failures are usually wrapped, e.g. a
			// ProcessingException wrapping a ConnectException stores the ConnectException; the
			// same unwrapping is repeated in every handler below.
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());

			return response;
		} finally {
			// Runs on both the success and the exception path, releasing the connection even when
			// readEntity fails.
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Like invokeJSONGetRequest, a readable body is reported as 200 only with a successful server
	 * status.
	 */
	public RestResponse invokeTextPlainGetRequest(String serverURL, String path) {
		RestResponse response = new RestResponse();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response clientResponse = null;
		try {
			clientResponse = service.path(path).request(MediaType.TEXT_PLAIN).get();
			// The status is taken before the body is read and the Response closed; the second
			// close in finally is harmless because closing a closed Response has no further
			// effect.
			int status = clientResponse.getStatus();
			String result = clientResponse.readEntity(String.class);
			clientResponse.close();
			if (result == null) {
				response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
				response.setErrorCause(null);
			} else {
				response.setResponseCode(Status.Family.familyOf(status) == Status.Family.SUCCESSFUL
						? Status.OK.getStatusCode() : status);
				response.setResponseValue(result);
			}

		} catch (Exception e) {
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Only the status is mapped; the response body is never read, so responseValue stays null.
	 */
	public RestResponse invokeTextPlainPostRequest(String serverURL, String path, String value) {
		RestResponse response = new RestResponse();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response clientResponse = null;
		try {
			// The value goes out as a text/plain entity with a text/plain Accept header.
			clientResponse = service.path(path).request(MediaType.TEXT_PLAIN).post(Entity.text(value));
			// A successful server status is reported as 202 Accepted, any other as itself.
			response.setResponseCode(Status.Family.familyOf(clientResponse.getStatus()) == Status.Family.SUCCESSFUL
					? Status.ACCEPTED.getStatusCode() : clientResponse.getStatus());
		} catch (Exception e) {
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Unlike invokeTextPlainPostRequest, this keeps the raw server status and reads the body as
	 * responseValue, error bodies included.
	 */
	public RestResponse invokeTextPlainPostRequestWithParams(String serverURL, String path,
			HashMap<String, List<String>> params, String value) {
		RestResponse response = new RestResponse();
		WebTarget service = client.target(getBaseURI(serverURL));

		// Runs before the try block, so an exception thrown while adding parameters reaches the
		// caller instead of becoming a 500 result.
		service = setQueryParams(service, params);
		Response clientResponse = null;
		try {
			clientResponse = service.path(path).request(MediaType.TEXT_PLAIN).post(Entity.text(value));
			response.setResponseCode(clientResponse.getStatus());
			response.setResponseValue(clientResponse.readEntity(String.class));
		} catch (Exception e) {
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Posts the fixed text body "payload" without an Accept type and keeps only the raw status.
	 */
	public RestResponse invokePostRequest(String serverURL, String path) {
		RestResponse response = new RestResponse();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response clientResponse = null;
		try {
			clientResponse = service.path(path).request().post(Entity.text("payload"));
			response.setResponseCode(clientResponse.getStatus());
			clientResponse.close();
		} catch (Exception e) {
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Serializes value to a JSON string with a new ObjectMapper and PUTs it; only the raw status
	 * is kept and the body is not read.
	 */
	public RestResponse invokeJSONPutRequest(String serverURL, String path, Object value) {
		RestResponse response = new RestResponse();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response clientResponse = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			// Serialization failures are JsonProcessingException subtypes, which are IOExceptions,
			// so they end in one of the handlers below before any request is sent.
			String valueStr = mapper.writeValueAsString(value);
			clientResponse = service.path(path).request(MediaType.APPLICATION_JSON).put(Entity.json(valueStr));
			response.setResponseCode(clientResponse.getStatus());
			clientResponse.close();
		}

		catch (JsonParseException e) {
			LOGGER.info("JsonParseException " + serverURL + path + " " + e.getMessage());
			LOGGER.debug("BMC_TS-PL000132E", e);

			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());

			return response;
		} catch (JsonMappingException e) {
			LOGGER.info("JsonMappingException " + e.getMessage());
			LOGGER.debug("BMC_TS-PL000132E", e);

			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());

			return response;
		} catch (IOException e) {
			LOGGER.info("IOException " + e.getMessage());
			LOGGER.debug("BMC_TS-PL000132E", e);

			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());

			return response;
		} catch (Exception e) {
			LOGGER.info("Exception " + e.getMessage());
			LOGGER.debug("BMC_TS-PL000132E", e);

			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());

			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Serialization failures and any IOException are reported as 415 through setClientError, and
	 * other exceptions as 500; a success keeps the raw status without reading the body.
	 */
	public RestResponse invokeJSONPostRequestWithParams(String serverURL, String path, Object value,
			HashMap<String, List<String>> params) {
		RestResponse response = new RestResponse();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response clientResponse = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			String valueStr = mapper.writeValueAsString(value);
			// Inside the try here, unlike most callers, so a failure while adding parameters
			// becomes a 500 result instead of propagating.
			service = setQueryParams(service, params);
			clientResponse = service.path(path).request(MediaType.APPLICATION_JSON).post(Entity.entity(valueStr, MediaType.APPLICATION_JSON));
			response.setResponseCode(clientResponse.getStatus());
			clientResponse.close();
		} catch (JsonParseException e) {
			LOGGER.info("JsonParseException " + serverURL + path + " , reason -" + e.getMessage());
			LOGGER.debug("BMC_TS-PL000132E", e);
			setClientError(response, e);
			return response;
		} catch (JsonMappingException e) {
			LOGGER.info("JsonMappingException " + serverURL + path + " , reason - " + e.getMessage());
			LOGGER.debug("BMC_TS-PL000132E", e);
			setClientError(response, e);
			return response;
		} catch (IOException e) {
			LOGGER.info("IOException " + serverURL + path + " , reason - " + e.getMessage());
			LOGGER.debug("BMC_TS-PL000132E", e);
			setClientError(response, e);
			return response;
		} catch (Exception e) {
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * A null value is sent as an empty text/plain entity, otherwise the string is sent unchanged
	 * as JSON, so it must already be serialized; the body and raw status are both kept.
	 */
	public RestResponse invokePutRequest(String serverURL, String path, HashMap<String, List<String>> params,
			String value) {
		RestResponse response = new RestResponse();
		WebTarget service = client.target(getBaseURI(serverURL));

		service = setQueryParams(service, params);
		Response clientResponse = null;
		try {
			if (value == null) {
				clientResponse = service.path(path).request(MediaType.APPLICATION_JSON).put(Entity.text(""));
			} else {
				clientResponse = service.path(path).request(MediaType.APPLICATION_JSON).put(Entity.json(value));
			}

			// The body is set before the code, and a readEntity failure skips setting the server
			// code so the handler reports 500.
			String result = clientResponse.readEntity(String.class);
			response.setResponseValue(result);
			response.setResponseCode(clientResponse.getStatus());
			clientResponse.close();
		} catch (Exception e) {
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * The status is recorded before the body is read, so a null body leaves responseValue null but
	 * keeps the server code; serialization failures yield 415.
	 */
	public RestResponse invokeJSONPostRequest(String serverURL, String path, Object value) {
		RestResponse<Object> response = new RestResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response clientResponse = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			String valueStr = mapper.writeValueAsString(value);

			clientResponse = service.path(path).request(MediaType.APPLICATION_JSON).post(Entity.json(valueStr));

			response.setResponseCode(clientResponse.getStatus());
			String result = clientResponse.readEntity(String.class);
			if (result != null) {
				response.setResponseValue(result);
			}
			clientResponse.close();

		} catch (JsonParseException e) {
			setClientError(response, e);
			return response;
		} catch (JsonMappingException e) {
			setClientError(response, e);
			return response;
		} catch (IOException e) {
			setClientError(response, e);
			return response;
		} catch (Exception e) {
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Stores the cause, or e when it has none, and sets 415; callers wanting 500 overwrite the
	 * code afterwards, as the delete methods and the last handler of invokePOSTMethodWithEntity
	 * do.
	 */
	private void setClientError(RestResponse<Object> response, Throwable e) {
		if (e.getCause() != null) {
			response.setErrorCause(e.getCause());
		} else {
			response.setErrorCause(e);
		}
		response.setResponseCode(UNSUPPORTED_MEDIA_TYPE.getStatusCode());
	}

	/**
	 * Keeps only the raw status; any exception ends as 500 because the code from setClientError is
	 * overwritten.
	 */
	public RestResponse<Object> invokeDeleteRequest(String serverURL, String path) {
		RestResponse<Object> response = new RestResponse<>();
		Response clientResponse = null;
		WebTarget service = client.target(getBaseURI(serverURL));
		try {
			clientResponse = service.path(path).request().delete();
			response.setResponseCode(clientResponse.getStatus());
			clientResponse.close();
		} catch (Exception e) {
			setClientError(response, e);
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Like invokeDeleteRequest but also adds query parameters and keeps the body as responseValue.
	 */
	public RestResponse invokeDeleteRequestWithParams(String serverURL, String path,
			HashMap<String, List<String>> params) {
		RestResponse<Object> response = new RestResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response clientResponse = null;
		service = setQueryParams(service, params);
		try {
			clientResponse = service.path(path).request().delete();
			response.setResponseCode(clientResponse.getStatus());
			response.setResponseValue(clientResponse.readEntity(String.class));
			clientResponse.close();
		} catch (Exception e) {

			setClientError(response, e);
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());

			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * The entity string is posted unchanged as JSON; a non-null body keeps the server's status as
	 * is, while a null body forces 500 with a null cause.
	 */
	public RestResponse invokePOSTMethodWithEntity(String serverURL, String path,
			HashMap<String, List<String>> queryParams, String requestEntityasString) {
		RestResponse<Object> response = new RestResponse<>();
		WebTarget service = client.target(getBaseURI(serverURL));
		Response clientResponse = null;
		service = setQueryParams(service, queryParams);
		try {
			clientResponse = service.path(path).request(MediaType.APPLICATION_JSON)
					.post(Entity.json(requestEntityasString));
			// The null branch sets 500 with no cause, the same result as an empty read below.
			if (clientResponse != null) {
				response.setResponseCode(clientResponse.getStatus());
				String result = clientResponse.readEntity(String.class);
				clientResponse.close();
				if (result == null) {
					response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
					response.setErrorCause(null);
				} else {
					response.setResponseValue(result);
				}
			} else {
				response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
				response.setErrorCause(null);
			}
		} catch (Exception e) {
			LOGGER.info("invokePOSTMethodWithEntity(): failed reason - " + e.getMessage());
			LOGGER.debug("BMC_TS-PL000132E", e);

			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			// errorCause was set just above to e or its cause, so it is non-null here.
			LOGGER.info("invokePOSTMethodWithEntity(): failed reason - " + response.getErrorCause().getMessage());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Serializes value first; Jackson and IO failures give 415, and any other exception gives 500
	 * after setClientError records the cause.
	 */
	public RestResponse invokePOSTMethodWithEntity(String serverURL, String path, Object value) {
		RestResponse<Object> response = new RestResponse<>();

		Response clientResponse = null;
		WebTarget service = client.target(getBaseURI(serverURL));

		try {
			ObjectMapper mapper = new ObjectMapper();
			String valueStr = mapper.writeValueAsString(value);
			clientResponse = service.path(path).request(MediaType.APPLICATION_JSON).post(Entity.json(valueStr));
			response.setResponseCode(clientResponse.getStatus());
			String result = clientResponse.readEntity(String.class);

			if (result != null) {
				response.setResponseValue(result);
			}
			clientResponse.close();
		} catch (JsonParseException e) {
			setClientError(response, e);
			return response;
		} catch (JsonMappingException e) {
			setClientError(response, e);
			return response;
		} catch (IOException e) {
			setClientError(response, e);
			return response;
		} catch (Exception e) {
			setClientError(response, e);
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}

		}
		return response;
	}

	public RestResponse invokeStreamPOSTMethodWithEntity(String serverURL, String path, InputStream value) {
		RestResponse response = new RestResponse();

		Response clientResponse = null;
		WebTarget service = client.target(getBaseURI(serverURL));

		try {
			// The InputStream is sent as application/octet-stream and only the status is kept;
			// this method does not close the stream.
			clientResponse = service.path(path).request(MediaType.APPLICATION_OCTET_STREAM).post(Entity.entity(value, MediaType.APPLICATION_OCTET_STREAM));
			response.setResponseCode(clientResponse.getStatus());
			clientResponse.close();
		} catch (Exception e) {
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Each key becomes one query parameter repeated for every value of its list, e.g. {"id": ["1",
	 * "2"]} gives ?id=1&id=2; a null map returns target unchanged, and a key mapped to a null list
	 * throws NullPointerException.
	 */
	private WebTarget setQueryParams(WebTarget target, HashMap<String, List<String>> params) {
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				List<String> paramValues = params.get(key);
				target = target.queryParam(key, paramValues.toArray());
			}
		}
		return target;
	}

	/**
	 * The open Response is returned so the caller can read the octet stream, and the caller must
	 * close it; on any exception the error is logged and null is returned.
	 */
	public Response invokeFileGetRequest(String serverURL, String path, HashMap<String, List<String>> params) {
		Response clientResponse = null;

		WebTarget service = client.target(getBaseURI(serverURL));
		service = setQueryParams(service, params);
		try {
			clientResponse = service.path(path).request(MediaType.APPLICATION_OCTET_STREAM).get(Response.class);

		} catch (Exception e) {
			LOGGER.error("BMC_TS-PL000132E", "invokeFileGetRequest(): failed ", e);
		}
		return clientResponse;
	}

	/**
	 * Sends a POST, not a PUT, whose multipart/form-data body has one part named "file" that
	 * carries requestEntity as octet-stream; only the status is kept.
	 */
	public RestResponse invokeStreamPutRequest(String serverURL, String path, HashMap<String, List<String>> params,
			InputStream requestEntity) {
		RestResponse response = new RestResponse();
		WebTarget service = client.target(getBaseURI(serverURL));

		service = setQueryParams(service, params);
		Response clientResponse = null;

		MultipartFormDataOutput mdo = new MultipartFormDataOutput();
		mdo.addFormData("file", requestEntity, MediaType.APPLICATION_OCTET_STREAM_TYPE);
		// The empty anonymous subclass is needed because this GenericEntity constructor reads the
		// entity's generic type from the subclass declaration.
		GenericEntity<MultipartFormDataOutput> entity = new GenericEntity<MultipartFormDataOutput>(mdo) {
		};

		try {
			clientResponse = service.path(path).request().post(Entity.entity(entity, MediaType.MULTIPART_FORM_DATA_TYPE));
			response.setResponseCode(clientResponse.getStatus());
			clientResponse.close();
		} catch (Exception e) {
			if (e.getCause() != null) {
				response.setErrorCause(e.getCause());
			} else {
				response.setErrorCause(e);
			}
			response.setResponseCode(INTERNAL_SERVER_ERROR.getStatusCode());
			return response;
		} finally {
			if (clientResponse != null) {
				clientResponse.close();
			}
		}
		return response;
	}

	/**
	 * Copies the stream one byte at a time until read returns -1, so an empty stream gives an
	 * empty array; the stream is left open.
	 */
	public static byte[] toByteArrayUsingJava(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int reads = is.read();

		while (reads != -1) {
			baos.write(reads);
			reads = is.read();
		}

		return baos.toByteArray();
	}

	public void setClient(Client client) {
		// The previous client is not closed here.
		this.client = client;
	}

	public Client getClient() {
		return client;
	}
}
