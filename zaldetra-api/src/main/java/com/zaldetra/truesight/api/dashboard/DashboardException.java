/*
 * Checked exception carrying a DashboardError code that tells callers which kind of dashboard
 * failure occurred; the code stays null when the no-argument constructor is used.
 */
package com.zaldetra.truesight.api.dashboard;

public class DashboardException extends Exception {

	private static final long serialVersionUID = 1L;
	
	
	private DashboardError error;
	
	public DashboardException() {
		
	}
	
	public DashboardException(DashboardError error) {
		this.error = error;
	}
	
	public enum DashboardError {
		INVALID_ID, UNABLE_TO_PARSE, UNKNOWN_USER, EMPTY_JSON, DATABASE_ERROR, GENERAL_ERROR;
	}

	public DashboardError getDashboardError() {
		return error;
	}

	public void setDashboardError(DashboardError error) {
		this.error = error;
	}

}
