/*
 * Shared string constants: URL scheme prefixes, a port separator and a path suffix, key names for
 * super-admin username and password with a default username, and a root realm name. Interface
 * fields are implicitly public static final, so the repeated modifiers change nothing.
 */
package com.zaldetra.truesight.api.auth.sso;

public interface IConstants {
	
	public final static String FLAG_TRUE = "true";
	
	public final static String HTTPS_URL_PREFIX="https://";
	
	public final static String HTTP_URL_PREFIX="http://";
	
	public final static String PORT_NUMBER_SEPARATOR=":";
	
	public final static String ATRIUM_APPLICATION_NAME_SUFFIX = "/atriumsso";
	
	public final static String ATRIUM_SSO_SUPER_ADMIN_USERNAME_KEY = "bmc.sso.username";
	
	public final static String ATRIUM_SSO_SUPER_ADMIN_DEFAULT = "amAdmin";
	
	public final static String ATRIUM_SSO_SUPER_ADMIN_PASSWORD_KEY = "bmc.sso.password";
		
	public final static String ATRIUM_SSO_ROOT_REALM_NAME = "/";
}
