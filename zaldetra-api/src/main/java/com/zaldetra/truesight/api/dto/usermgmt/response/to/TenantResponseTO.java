package com.zaldetra.truesight.api.dto.usermgmt.response.to;

/**
 * A tenant as the SSO service answers for it.
 */
public class TenantResponseTO {

	private String tenantName;

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

}
