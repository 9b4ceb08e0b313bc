/*
 * Checked exception that carries an optional message and never a cause.
 */
package com.zaldetra.truesight.remedy.exception;

public class InitializationException extends Exception {

	private static final long serialVersionUID = -3288803001201992312L;

	public InitializationException() {
	}

	public InitializationException(String message) {
		super(message);
	}
}
