package com.zaldetra.truesight.rest.exception;

/**
 * Thrown by a REST resource when a request fails; it carries the HTTP status to answer with.
 */
public class RESTInvocationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public RESTInvocationException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
