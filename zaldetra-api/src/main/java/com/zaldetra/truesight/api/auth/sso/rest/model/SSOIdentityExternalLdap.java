package com.zaldetra.truesight.api.auth.sso.rest.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An identity found in an external LDAP: the same shape as SSOIdentity, kept as its own type for
 * SSOGroupsInfoExternalLdap.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SSOIdentityExternalLdap extends SSOIdentity {

	private static final long serialVersionUID = 1L;
}
