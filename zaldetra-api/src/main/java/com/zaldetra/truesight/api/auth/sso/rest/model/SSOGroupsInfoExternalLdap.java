/*
 * Same shape as SSOGroupsInfo but typed for SSOIdentityExternalLdap entries, with the inherited
 * error fields; Jackson skips unknown JSON properties when reading it.
 */
package com.zaldetra.truesight.api.auth.sso.rest.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SSOGroupsInfoExternalLdap extends BaseSSOResponse{
	private List<SSOIdentityExternalLdap> identities;

	public List<SSOIdentityExternalLdap> getIdentities() {
		return identities;
	}

	public void setIdentities(List<SSOIdentityExternalLdap> identities) {
		this.identities = identities;
	}
}
