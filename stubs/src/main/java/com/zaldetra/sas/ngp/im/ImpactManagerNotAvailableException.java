// Stand-in for the cell client SDK's checked exception (the SDK is not served by any registry):
// the cell is not in the cell directory, or the cell service has not been initialised.
package com.zaldetra.sas.ngp.im;

public class ImpactManagerNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImpactManagerNotAvailableException(String message) {
		super(message);
	}
}
