// Stand-in for the sign-in SDK's principal: the signed-in user's name and groups.
package com.zaldetra.atrium.sso.sdk;

import java.util.List;

public class SSOPrincipal {

	private final String name;
	private final List<String> groups;

	SSOPrincipal(String name, List<String> groups) {
		this.name = name;
		this.groups = groups;
	}

	public String getName() {
		return name;
	}

	public List<String> getGroups() {
		return groups;
	}
}
