/*
 * Carries the outcome of one REST call made by RestClientService: a status code, the body as a
 * string, any error cause, and headers. getEntity turns the stored body into an object of the
 * requested class, using a new Jackson ObjectMapper on each call.
 */
package com.zaldetra.truesight.api.util.rest;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.ws.rs.core.MultivaluedMap;

public class ClientResponse<T> {
	/**
	 * Starting value of responseCode, so a response whose code is never set reads as success.
	 */
	public static final int RC_OK = 200;

	private static final Log logger = LogManager.getInstance().getLogger(
			ClientResponse.class);

	/**
	 * Response code value.
	 */
	private int responseCode = RC_OK;

	/**
	 * Response value as String.
	 */
	private String responseValue;
	
	/**
	 * The cause of the exception if any
	 */
	private Throwable errorCause;
	
	private MultivaluedMap<String, String> headers = null; 	
	

	/**
	 * @return the entity associated with the response value.
	 */
	public T getEntity(Class<T> entityClass) {
		// A non-blank body is parsed as JSON. A body of only whitespace, e.g. "  ", yields a fresh
		// instance from the class's no-argument constructor, and a null body yields null. Parse,
		// I/O and instantiation failures are logged and also yield null, so the return value alone
		// cannot tell them apart from a null body.
		ObjectMapper mapper = new ObjectMapper();
		T newInstance = null;
		try {
			if (responseValue != null && responseValue.trim().length() > 0) {
				newInstance = mapper.readValue(responseValue, entityClass);
			} else if (responseValue != null
					&& responseValue.trim().length() == 0) {//case when success return is void, or an acknowledgement code as http
				newInstance = entityClass.newInstance();
			}
		} catch (JsonParseException e) {
			logger.error(getClass().getName()
					+ ".getEntity: failed to parse object for entity class = "
					+ entityClass + ".", e);
		} catch (JsonMappingException e) {
			logger.error(getClass().getName()
					+ ".getEntity: failed to parse object for entity class = "
					+ entityClass + ".", e);
		} catch (IOException e) {
			logger.error(getClass().getName()
					+ ".getEntity: failed to parse object for entity class = "
					+ entityClass + ".", e);
		} catch (InstantiationException e) {
			logger.error(getClass().getName()
					+ ".getEntity: failed to parse object for entity class = "
					+ entityClass + ".", e);
		} catch (IllegalAccessException e) {
			logger.error(getClass().getName()
					+ ".getEntity: failed to parse object for entity class = "
					+ entityClass + ".", e);
		}
		return newInstance;
	}

	/**
	 * @return the responseCode
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * @param responseCode the responseCode to set
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * @return the responseValue
	 */
	public String getResponseValue() {
		return responseValue;
	}

	/**
	 * @param responseValue the responseValue to set
	 */
	public void setResponseValue(String responseValue) {
		this.responseValue = responseValue;
	}

	public Throwable getErrorCause() {
		return errorCause;
	}

	public void setErrorCause(Throwable cause) {
		this.errorCause = cause;
	}

	public MultivaluedMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(MultivaluedMap<String, String> headers) {
		this.headers = headers;
	}
}
