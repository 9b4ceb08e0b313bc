// Stand-in for the sign-in SDK's token: the members the project's own tokens implement.
package com.zaldetra.atrium.sso.sdk;

import com.zaldetra.atrium.sso.common.AtriumSSOException;

import java.util.Date;
import java.util.List;

public interface SSOToken {

	void addSSOTokenListener(SSOTokenListener listener) throws AtriumSSOException;

	void removeSSOTokenListener(SSOTokenListener listener) throws AtriumSSOException;

	/**
	 * The values the signed-in identity holds for that attribute.
	 */
	List<String> getAttribute(String name) throws AtriumSSOException;

	Realms.Realm getAuthenticationRealm() throws AtriumSSOException;

	String getClientHostname() throws AtriumSSOException;

	Date getCreateTime() throws AtriumSSOException;

	/** Seconds since the token was last used. */
	long getIdleTime() throws AtriumSSOException;

	/** Minutes a client may keep the token without asking again. */
	long getMaxCacheTime() throws AtriumSSOException;

	/** Minutes of idleness after which the token ends. */
	long getMaxIdleTime() throws AtriumSSOException;

	/** Minutes after sign-in at which the token ends. */
	long getMaxSessionTime() throws AtriumSSOException;

	/** Minutes left until the token ends. */
	long getTimeLeft() throws AtriumSSOException;

	SSOPrincipal getPrincipal() throws AtriumSSOException;

	String getTokenID();

	boolean isValid() throws AtriumSSOException;

	/**
	 * With refresh, a valid token counts as used now.
	 */
	boolean isValid(boolean refresh) throws AtriumSSOException;

	void logout() throws AtriumSSOException;
}
