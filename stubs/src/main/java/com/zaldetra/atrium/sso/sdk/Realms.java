// Stand-in for the sign-in SDK's realms (tenants) of a server: "/" and every realm its directory
// file names (see SSOServer).
package com.zaldetra.atrium.sso.sdk;

import com.zaldetra.atrium.sso.common.AtriumSSOException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Realms {

	public static class Realm {

		private final String name;

		Realm(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final Map<String, Realm> realms = new TreeMap<>();

	Realms(Collection<String> names) {
		for (String name : names) {
			realms.put(name, new Realm(name));
		}
	}

	public Realm getDefaultRealm() {
		return realms.get("/");
	}

	/**
	 * Null for a realm the server does not have.
	 */
	public Realm getRealm(String name) {
		return realms.get(name);
	}

	/**
	 * Every realm, for a valid token.
	 */
	public Set<Realm> getRealms(SSOToken token) throws AtriumSSOException {
		if (token == null || !token.isValid()) {
			throw new AtriumSSOException("The token is not valid");
		}
		return new LinkedHashSet<>(realms.values());
	}
}
