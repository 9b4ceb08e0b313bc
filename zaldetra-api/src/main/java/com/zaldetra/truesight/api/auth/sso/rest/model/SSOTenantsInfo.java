/*
 * Pairs one SSO server name with the tenant names reported for it. It keeps its own error message,
 * error class and exception flag rather than inheriting them from BaseSSOResponse, so it is not a
 * BaseSSOResponse subtype.
 */
package com.zaldetra.truesight.api.auth.sso.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * POJO to hold the list of Tenants per SSO Server. For Eg:
 * ssoserver1:8080=[tenant1,tenant2]
 * 
 */
public class SSOTenantsInfo implements Serializable {

	/**
	 * An explicit id means Java serialization compares this value instead of one computed from the
	 * class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String atssoServer;
	private List<String> names;
	private String exMessage;
	private String exClass;
	private boolean isException;

	@Override
	public String toString() {
		return "SSOTenants [atssoServer=" + atssoServer + ", names=" + names
				+ "]";
	}

	public String getAtssoServer() {
		return atssoServer;
	}

	public void setAtssoServer(String atssoServer) {
		this.atssoServer = atssoServer;
	}

	public List<String> getNames() {
		return names;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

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

}
