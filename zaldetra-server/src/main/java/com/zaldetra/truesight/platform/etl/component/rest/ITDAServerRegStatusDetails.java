package com.zaldetra.truesight.platform.etl.component.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Status an ITDA server answers its registration, cell and heartbeat calls with; "200" in
 * statusCode means success. OS and version describe the ITDA server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ITDAServerRegStatusDetails {

	private String statusCode;
	private String statusMessage;
	private String os;
	private String version;

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
