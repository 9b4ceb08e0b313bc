/*
 * Checked exception, optionally carrying a message, that callers must catch or declare when a
 * Remedy login fails.
 */
package com.zaldetra.truesight.saas.jira.exception;

public class RemedyLoginFailedException extends Exception {

	private static final long serialVersionUID = -4739634227509447336L;

	public RemedyLoginFailedException() {
        super();
    }

    public RemedyLoginFailedException(String message) {
        super(message);
    }
}
