// Stand-in for the sign-in SDK's identity service: searches the users and groups of the server's
// directory file (see SSOServer), acting with a token the server issued.
package com.zaldetra.atrium.sso.sdk;

import com.zaldetra.atrium.sso.common.AtriumSSOException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Identity {

	public enum Type {
		USER, GROUP
	}

	public static class Attribute {

		private final String name;
		private final String value;

		Attribute(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	private final SSOServer server;
	private final String tokenId;

	Identity(SSOServer server, String tokenId) {
		this.server = server;
		this.tokenId = tokenId;
	}

	/**
	 * One list per identity of that type in the realm whose id matches the pattern ('*' stands for
	 * any run of characters, case is ignored). A list holds the identity's attributes named in
	 * attributeNames, or all of them when none are named; an attribute with several values appears
	 * once per value.
	 */
	public Iterator<List<Attribute>> search(Realms.Realm realm, Type type, String pattern, List<String> attributeNames)
			throws AtriumSSOException {
		if (!server.getToken(tokenId).isValid()) {
			throw new AtriumSSOException("The token is not valid");
		}
		if (realm == null) {
			throw new AtriumSSOException("No realm given");
		}
		Pattern ids = Pattern.compile(Arrays.stream(pattern.split("\\*", -1)).map(Pattern::quote)
				.collect(Collectors.joining(".*")), Pattern.CASE_INSENSITIVE);
		List<List<Attribute>> found = new ArrayList<>();
		for (SSOServer.Entry entry : server.entries) {
			if (entry.type() == type && entry.realm().equals(realm.getName()) && ids.matcher(entry.id()).matches()) {
				found.add(entry.attributes().stream()
						.filter(a -> attributeNames == null || attributeNames.isEmpty() || attributeNames.contains(a.getName()))
						.collect(Collectors.toList()));
			}
		}
		return found.iterator();
	}
}
