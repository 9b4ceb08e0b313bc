package com.zaldetra.truesight.saas.jira.exception;

/**
 * Checked exception; callers must catch it or declare it.
 */
public class BulkEventsIngestionFailedException1 extends Exception {

	private static final long serialVersionUID = -4457538956003878309L;

	public BulkEventsIngestionFailedException1() {
		super();
	}

	public BulkEventsIngestionFailedException1(String message) {
		super(message);
	}

}
