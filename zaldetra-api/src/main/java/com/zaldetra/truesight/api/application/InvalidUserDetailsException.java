package com.zaldetra.truesight.api.application;

/**
 * The user details ("user@tenant") are malformed, or the user may not see what was asked for.
 */
public class InvalidUserDetailsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param code the HTTP status the refusal stands for, "401" or "403"; the message starts with it
	 */
	public InvalidUserDetailsException(String code, String message) {
		super(code + " : " + message);
	}
}
