/*
 * SSOServer whose operations return null, false or -1. The setters for certificates, key store and
 * trust store discard their arguments.
 */
package com.zaldetra.truesight.api.auth.sso;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.Authentication;
import com.zaldetra.atrium.sso.sdk.Identity;
import com.zaldetra.atrium.sso.sdk.Realms;
import com.zaldetra.atrium.sso.sdk.SSOServer;

import java.net.URL;
import java.security.KeyStore;

public class EmptySsoServer extends SSOServer {
	
	/**
	 * Public and not final. getServerVersion returns the literal -1, so assigning this field does
	 * not change what that method reports.
	 */
	public static double EMPTY_SERVER_VERSION = -1;
	
	@Override
	public Authentication getAuthentication() throws AtriumSSOException {
		// Returns null rather than an EmptyAuthentication, so callers must check for null before
		// calling connect.
		return null;
	}

	@Override
	public Identity getIdentity(String arg0) throws AtriumSSOException {
		return null;
	}

	@Override
	public Realms getRealms() {
		return null;
	}

	@Override
	public URL getServerUrl() {
		return null;
	}

	@Override
	public double getServerVersion() throws AtriumSSOException {
		return -1;
	}

	public boolean isServerInFIPS140Mode() throws AtriumSSOException {
		return false;
	}

	/**
	 * Ignored, like the key-store and trust-store setters below. Nothing is stored, so later
	 * getters are unaffected.
	 */
	@Override
	public void setAcceptAllServerCertificates(boolean arg0) {
		
	}

	public void setKeyStore(KeyStore arg0, char[] arg1) {
		
	}

	public void setTrustStore(KeyStore arg0) {
		
	}
	
	

}
