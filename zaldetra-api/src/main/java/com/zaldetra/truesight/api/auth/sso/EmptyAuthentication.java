/*
 * Authentication that performs no real login. connect returns an empty session string, disconnect
 * does nothing, getToken hands back a new EmptySsoToken whatever id it gets, and isValid reports
 * false for any arguments.
 */
package com.zaldetra.truesight.api.auth.sso;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.Authentication;
import com.zaldetra.atrium.sso.sdk.Realms;
import com.zaldetra.atrium.sso.sdk.SSOToken;

import javax.security.auth.callback.CallbackHandler;

public class EmptyAuthentication implements Authentication {

	@Override
	public String connect(Realms.Realm arg0, CallbackHandler arg1)
			throws AtriumSSOException {
		return "";
	}

	@Override
	public void disconnect(String arg0) throws AtriumSSOException {
		
	}

	@Override
	public SSOToken getToken(String arg0) throws AtriumSSOException {
		// A new token is built on every call, but all of them report the same token id and are
		// never valid.
		return new EmptySsoToken();
	}

	public boolean isValid(String arg0, boolean arg1) throws AtriumSSOException {
		return false;
	}
	
	

}
