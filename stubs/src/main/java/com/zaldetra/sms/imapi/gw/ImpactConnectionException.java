// Stand-in for the cell client SDK's checked exception (the SDK is not served by any registry):
// a connection to a cell or gateway client failed, e.g. while writing an answer back to it.
package com.zaldetra.sms.imapi.gw;

public class ImpactConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImpactConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
