package com.zaldetra.truesight.platform.etl.component.rest.client;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.ws.rs.core.MultivaluedMap;

public class ClientResponse<T> {
    private static final Log logger = LogManager.getInstance().getLogger(ClientResponse.class);
	
	public static final int RC_OK = 200;

	/**
	 * Defaults to 200, so a response whose code is never set reads as success.
	 */
	private int responseCode = RC_OK;
	private String responseValue;
	private Throwable errorCause;
	private MultivaluedMap<String, String> headers = null;

    public ClientResponse() {
    	super();
    }
    
	/**
	 * Returns entity as an instance of a class defined in the <param>entityClass</param> parameter.
	 * The entity class must provide accessor methods for all fields that are obtained from responseValue
	 * and have a valid unmarshaller (e.g. Jackson's JSON parse) registered for it.
	 * 
	 * @param entityClass - an entity class, for which unmarshaller is available.
	 * @return created instance of the entity class, a new empty instance if the response value is blank,
	 * or null if the response value is null. In case of error null is returned and the error is logged.
	 */
	public T getEntity(Class<T> entityClass) {
		ObjectMapper mapper = new ObjectMapper();
    	T newInstance = null;
    	try {
    		// Three cases. A non-blank body is parsed by Jackson. A whitespace-only body such as "
    		// " yields a fresh instance. A null body leaves the result null.
    		if (responseValue != null && responseValue.trim().length() > 0) {
    			newInstance = mapper.readValue(responseValue, entityClass); 
    		} else if (responseValue != null && responseValue.trim().length() == 0) {
    			// This requires an accessible no-argument constructor. Otherwise the exception is
    			// caught below and null is returned.
    			newInstance = entityClass.newInstance();
    		}
		} catch (JsonParseException e) {
	    	logger.error(this.getClass().getName() + ".getEntity: failed to parse object for entity class = " + entityClass + ".", e);
		} catch (JsonMappingException e) {
	    	logger.error(this.getClass().getName() + ".getEntity: failed to parse object for entity class = " + entityClass + ".", e);
		} catch (IOException e) {
	    	logger.error(this.getClass().getName() + ".getEntity: failed to parse object for entity class = " + entityClass + ".", e);
		} catch (InstantiationException e) {
	    	logger.error(this.getClass().getName() + ".getEntity: failed to parse object for entity class = " + entityClass + ".", e);
		} catch (IllegalAccessException e) {
	    	logger.error(this.getClass().getName() + ".getEntity: failed to parse object for entity class = " + entityClass + ".", e);
		}
    	return newInstance;
	}
	
	/**
	 * Returns HTTP response code of the operation being executed.
	 * 
	 * @return HTTP response code
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Sets HTTP response code of the operation being executed.
	 *  
	 * @param responseCode
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * Returns content retrieved as a result of operation being executed 
	 * as a String in format selected for the method.
	 * 
	 * @return response content
	 */
	public String getResponseValue() {
		return responseValue;
	}

	/**
	 * Sets content returned by the operatation being executed as a String
	 * in format selected for the method.
	 * 
	 * @param responseValue
	 */
	public void setResponseValue(String responseValue) {
		this.responseValue = responseValue;
	}

	/**
	 *  Returns error cause as the exception object issued at the time
	 *  when operation was being executed or null in case it completed successfully
	 *  
	 * @return error cause
	 */
	public Throwable getErrorCause() {
		return errorCause;
	}

	/**
	 * Sets the eception caught at the moment when operation was being executed
	 * 
	 * @param cause - an exception caught by the operation being executed
	 */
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
