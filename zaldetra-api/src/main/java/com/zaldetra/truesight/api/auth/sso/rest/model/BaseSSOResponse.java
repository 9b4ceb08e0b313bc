/*
 * Holds the error details and the SSO server name that SSO REST responses share, with subclasses
 * adding their own payload; when the exception flag is set, exMessage and exClass describe the
 * failure.
 */
package com.zaldetra.truesight.api.auth.sso.rest.model;

import java.io.Serializable;

/**
 * Base class for REST response to be used for all SSO REST responses.
 * 
 */

public class BaseSSOResponse implements Serializable {

	private String exMessage;
	private String exClass;
	/**
	 * Read and written through isException() and setException(), so bean-style mapping such as
	 * Jackson sees this boolean as the property "exception", not "isException".
	 */
	private boolean isException;
	private String atssoServer;

	public String getExMessage() {
		return exMessage;
	}

	public void setExMessage(String exMessage) {
		this.exMessage = exMessage;
	}

	public String getExClass() {
		return exClass;
	}

	public void setExClass(String exClass) {
		this.exClass = exClass;
	}

	public boolean isException() {
		return isException;
	}

	public void setException(boolean isException) {
		this.isException = isException;
	}

	public String getAtssoServer() {
		return atssoServer;
	}

	public void setAtssoServer(String atssoServer) {
		this.atssoServer = atssoServer;
	}

}
