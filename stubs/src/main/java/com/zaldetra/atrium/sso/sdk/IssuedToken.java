// Part of the sign-in SDK stand-in (see SSOServer): a token the stand-in server issued, or, with no
// user, a token id it did not issue, which is never valid.
package com.zaldetra.atrium.sso.sdk;

import com.zaldetra.atrium.sso.common.AtriumSSOException;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

final class IssuedToken implements SSOToken {

	private static final long MAX_IDLE_MINUTES = 30;
	private static final long MAX_SESSION_MINUTES = 120;
	private static final long MINUTE = 60_000;

	private final SSOServer server;
	private final String id;
	private final Realms.Realm realm;
	private final SSOServer.Entry user;
	private final String clientHostname;
	private final long created = System.currentTimeMillis();
	private volatile long lastUsed = created;

	IssuedToken(SSOServer server, String id, Realms.Realm realm, SSOServer.Entry user, String clientHostname) {
		this.server = server;
		this.id = id;
		this.realm = realm;
		this.user = user;
		this.clientHostname = clientHostname;
	}

	@Override
	public boolean isValid() {
		long now = System.currentTimeMillis();
		boolean valid = user != null && server.isIssued(this) && now - lastUsed < MAX_IDLE_MINUTES * MINUTE
				&& now - created < MAX_SESSION_MINUTES * MINUTE;
		if (!valid) {
			server.drop(this);
		}
		return valid;
	}

	@Override
	public boolean isValid(boolean refresh) {
		boolean valid = isValid();
		if (valid && refresh) {
			lastUsed = System.currentTimeMillis();
		}
		return valid;
	}

	private void checkValid() throws AtriumSSOException {
		if (!isValid()) {
			throw new AtriumSSOException("The token is not valid");
		}
	}

	@Override
	public String getTokenID() {
		return id;
	}

	@Override
	public List<String> getAttribute(String name) throws AtriumSSOException {
		checkValid();
		return user.attributes().stream().filter(a -> a.getName().equals(name)).map(Identity.Attribute::getValue)
				.collect(Collectors.toList());
	}

	@Override
	public SSOPrincipal getPrincipal() throws AtriumSSOException {
		return new SSOPrincipal(user.id(), getAttribute("memberof"));
	}

	@Override
	public Realms.Realm getAuthenticationRealm() throws AtriumSSOException {
		checkValid();
		return realm;
	}

	@Override
	public String getClientHostname() throws AtriumSSOException {
		checkValid();
		return clientHostname;
	}

	@Override
	public Date getCreateTime() throws AtriumSSOException {
		checkValid();
		return new Date(created);
	}

	@Override
	public long getIdleTime() throws AtriumSSOException {
		checkValid();
		return (System.currentTimeMillis() - lastUsed) / 1000;
	}

	@Override
	public long getMaxCacheTime() throws AtriumSSOException {
		checkValid();
		return 0;
	}

	@Override
	public long getMaxIdleTime() throws AtriumSSOException {
		checkValid();
		return MAX_IDLE_MINUTES;
	}

	@Override
	public long getMaxSessionTime() throws AtriumSSOException {
		checkValid();
		return MAX_SESSION_MINUTES;
	}

	@Override
	public long getTimeLeft() throws AtriumSSOException {
		checkValid();
		return (created + MAX_SESSION_MINUTES * MINUTE - System.currentTimeMillis()) / MINUTE;
	}

	@Override
	public void logout() {
		server.drop(this);
	}

	/**
	 * The stand-in sends no token events, so listeners are not kept.
	 */
	@Override
	public void addSSOTokenListener(SSOTokenListener listener) {
	}

	@Override
	public void removeSSOTokenListener(SSOTokenListener listener) {
	}
}
