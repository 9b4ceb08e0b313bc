package com.zaldetra.truesight.api.auth.sso;

/** 
 *  Keys identifying the SSO server parameters.
 */
public enum SsoServerParametersKeys {
	/**
	 * Keys of the EnumMap of SSO server parameters built from configuration properties.
	 */
	SSO_SERVER_HOST,
	SSO_SERVER_HTTP_PORT,
	SSO_SERVER_HTTPS_PORT,
	SSO_SERVER_URL;
}
