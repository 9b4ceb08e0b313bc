/*
 * Placeholder SSO token that never authenticates anyone. Every call returns a fixed id, zero,
 * false, empty or null. Adding or removing listeners and logging out have no effect.
 */
package com.zaldetra.truesight.api.auth.sso;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.Realms;
import com.zaldetra.atrium.sso.sdk.SSOPrincipal;
import com.zaldetra.atrium.sso.sdk.SSOToken;
import com.zaldetra.atrium.sso.sdk.SSOTokenListener;

import java.util.Date;
import java.util.List;

public class EmptySsoToken implements SSOToken {

	/**
	 * Fixed serialization version so a serialized token stays readable after this class is
	 * recompiled.
	 */
	private static final long serialVersionUID = 3109299569122843633L;

	/**
	 * Public and not final. getTokenID reads this field on every call, so reassigning it changes
	 * the id reported by every EmptySsoToken at once.
	 */
	public static String EMPTY_TOKEN_ID = "EMPTY_TOKEN";

	/**
	 * Listeners are not stored, so none will ever be notified.
	 */
	public void addSSOTokenListener(SSOTokenListener arg0)
			throws AtriumSSOException {
		

	}

	@Override
	public String getClientHostname() throws AtriumSSOException {
		return "";
	}

	@Override
	public long getIdleTime() throws AtriumSSOException {
		// All time values, idle, max idle, max session, time left and max cache, are 0.
		return 0;
	}

	@Override
	public long getMaxIdleTime() throws AtriumSSOException {
		return  0;
	}

	@Override
	public long getMaxSessionTime() throws AtriumSSOException {
		return  0;
	}

	@Override
	public SSOPrincipal getPrincipal() throws AtriumSSOException {
		// No principal, so code that reads user details from this token gets null.
		return null;
	}

	@Override
	public long getTimeLeft() throws AtriumSSOException {
		return  0;
	}

	public String getTokenID() {
		return EMPTY_TOKEN_ID;
	}

	@Override
	public boolean isValid() throws AtriumSSOException {
		return false;
	}

	public void logout() throws AtriumSSOException {
		

	}

	public void removeSSOTokenListener(SSOTokenListener arg0)
			throws AtriumSSOException {
		

	}

	public Date getCreateTime() throws AtriumSSOException {
		return null;
	}

	public List<String> getAttribute(String arg0) throws AtriumSSOException {
		return null;
	}

	public long getMaxCacheTime() throws AtriumSSOException {
		return  0;
	}

	public Realms.Realm getAuthenticationRealm() throws AtriumSSOException {
		return null;
	}

	/**
	 * Delegates to isValid(), so both overloads always agree and return false whatever the flag.
	 */
	public boolean isValid(boolean arg0) throws AtriumSSOException {
		return isValid();
	}
	
	
}
