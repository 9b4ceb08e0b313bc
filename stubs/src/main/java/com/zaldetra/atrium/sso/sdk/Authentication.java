// Stand-in for the sign-in SDK's authentication service: signs a user in to a realm and hands out the
// token for a token id. See SSOServer for what the stand-in does.
package com.zaldetra.atrium.sso.sdk;

import com.zaldetra.atrium.sso.common.AtriumSSOException;

import javax.security.auth.callback.CallbackHandler;

public interface Authentication {

	/**
	 * Asks the handler for a name and a password and returns the id of a new token.
	 */
	String connect(Realms.Realm realm, CallbackHandler credentials) throws AtriumSSOException;

	/**
	 * Ends the token with that id.
	 */
	void disconnect(String tokenId) throws AtriumSSOException;

	SSOToken getToken(String tokenId) throws AtriumSSOException;
}
