/*
 * Checked exception, optionally carrying a message, that callers must catch or declare when a
 * Remedy read fails.
 */
package com.zaldetra.truesight.saas.jira.exception;

public class RemedyReadFailedException extends Exception {

	private static final long serialVersionUID = -6337692208390334342L;

	public RemedyReadFailedException() {
        super();
    }

    public RemedyReadFailedException(String message) {
        super(message);
    }
}
