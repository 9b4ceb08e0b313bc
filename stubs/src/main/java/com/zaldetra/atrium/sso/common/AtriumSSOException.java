// Stand-in for the sign-in SDK's checked exception (the SDK is not served by any registry).
package com.zaldetra.atrium.sso.common;

public class AtriumSSOException extends Exception {

	private static final long serialVersionUID = 1L;

	public AtriumSSOException(String message) {
		super(message);
	}
}
