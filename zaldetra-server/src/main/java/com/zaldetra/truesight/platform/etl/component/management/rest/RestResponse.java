/*
 * Carries the result of one HTTP call: a status code, the raw body text, an error cause and
 * optional headers. getEntity turns the stored body into an object of the requested class with
 * Jackson.
 */
package com.zaldetra.truesight.platform.etl.component.management.rest;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.ws.rs.core.MultivaluedMap;

public class RestResponse<T> {

	private static final Log LOGGER = LogManager.getInstance().getLogger(RestResponse.class);
	public static final int RC_OK = 200;

	/**
	 * Starts at RC_OK, so a new instance reads as success until a setter changes the code.
	 */
	private int responseCode = RC_OK;
	private String responseValue;
	private Throwable errorCause;

	private MultivaluedMap<String, String> headers = null;

	public RestResponse() {
	}

	/**
	 * A non-blank body is parsed with unknown properties ignored; a whitespace-only body gives a
	 * no-argument instance, e.g. "  " yields new T(); a null body, or any parse or instantiation
	 * failure, which is logged, returns null.
	 */
	public T getEntity(Class<T> entityClass) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

		T newInstance = null;
		try {
			if (this.responseValue != null && this.responseValue.trim().length() > 0) {
				newInstance = mapper.readValue(this.responseValue, entityClass);
			} else if (this.responseValue != null && this.responseValue.trim().length() == 0) {
				newInstance = entityClass.newInstance();
			}
		} catch (JsonParseException e) {
			LOGGER.error("getEntity: failed to parse object for entity class = " + entityClass + ".", e);
		} catch (JsonMappingException e) {
			LOGGER.error("getEntity: failed to parse object for entity class = " + entityClass + ".", e);
		} catch (IOException e) {
			LOGGER.error("getEntity: failed to parse object for entity class = " + entityClass + ".", e);
		} catch (InstantiationException e) {
			LOGGER.error("getEntity: failed to parse object for entity class = " + entityClass + ".", e);
		} catch (IllegalAccessException e) {
			LOGGER.error("getEntity: failed to parse object for entity class = " + entityClass + ".", e);
		}

		return newInstance;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int rc) {
		this.responseCode = rc;
	}

	public String getResponseValue() {
		return responseValue;
	}

	public void setResponseValue(String responseValue) {
		this.responseValue = responseValue;
	}

	public Throwable getErrorCause() {
		return errorCause;
	}

	public void setErrorCause(Throwable errorCause) {
		this.errorCause = errorCause;
	}

	public MultivaluedMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(MultivaluedMap<String, String> headers) {
		this.headers = headers;
	}
}
