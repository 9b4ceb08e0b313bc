package com.zaldetra.truesight.platform.etl.component.management.rest;

/**
 * Answer of every component-management REST call, serialized as JSON: the HTTP status, the result
 * or, on failure, the message, its message key and the cause's message, and when it was made.
 */
public class CMRestResponse {

	private int statusCode;
	private String statusMsg;
	private String errorMessage;
	private String errorMessageKey;
	private String exceptionMessage;
	private Object response;
	private Object responseTimeStamp;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessageKey() {
		return errorMessageKey;
	}

	public void setErrorMessageKey(String errorMessageKey) {
		this.errorMessageKey = errorMessageKey;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public Object getResponseTimeStamp() {
		return responseTimeStamp;
	}

	public void setResponseTimeStamp(Object responseTimeStamp) {
		this.responseTimeStamp = responseTimeStamp;
	}
}
