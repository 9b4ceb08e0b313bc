/*
 * A checked exception carrying only an optional message, so callers must catch or declare it
 * wherever it can be thrown.
 */
package com.zaldetra.truesight.saas.remedy.integration.exception;

public class BulkEventsIngestionFailedException extends Exception {

	private static final long serialVersionUID = -4457538956003878309L;

	public BulkEventsIngestionFailedException() {
		super();
	}

	public BulkEventsIngestionFailedException(String message) {
		super(message);
	}

}
