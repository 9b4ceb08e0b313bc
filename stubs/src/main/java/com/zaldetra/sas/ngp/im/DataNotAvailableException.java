// Stand-in for the cell client SDK's checked exception (the SDK is not served by any registry):
// the cell has no such data (event, action) or its data file cannot be read.
package com.zaldetra.sas.ngp.im;

public class DataNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataNotAvailableException(String message) {
		super(message);
	}
}
