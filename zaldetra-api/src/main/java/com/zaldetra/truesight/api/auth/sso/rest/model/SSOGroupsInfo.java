/*
 * Carries a list of SSOIdentity entries plus the inherited error fields; ignoreUnknown lets
 * Jackson skip JSON properties that have no matching field instead of failing.
 */
package com.zaldetra.truesight.api.auth.sso.rest.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SSOGroupsInfo extends BaseSSOResponse{
	private List<SSOIdentity> identities;

	public List<SSOIdentity> getIdentities() {
		return identities;
	}

	public void setIdentities(List<SSOIdentity> identities) {
		this.identities = identities;
	}

}
