/*
 * Immutable holder of a key store path, password and type, and a trust store path and type. They
 * are set once in the constructor and only read afterwards, and none of them is checked.
 */
package com.zaldetra.truesight.platform.util.rest;

/**
 * Key store and optional trust store with which a REST client authenticates to a component.
 */
public class CertificateInfo {

	private final String keystorePath;
	private final String keystorePassw;
	private final String keystoreType;
	/**
	 * May be null: AppVisibilityCertificateInfoProvider passes null when its entry names no trust
	 * store, and likewise for the key store path.
	 */
	private final String truststorePath;
	private final String truststoreType;

	public CertificateInfo(String keystorePath, String keystorePassw, String keystoreType, String truststorePath,
			String truststoreType) {
		this.keystorePath = keystorePath;
		this.keystorePassw = keystorePassw;
		this.keystoreType = keystoreType;
		this.truststorePath = truststorePath;
		this.truststoreType = truststoreType;
	}

	public String getKeystorePath() {
		return keystorePath;
	}

	public String getKeystorePassw() {
		return keystorePassw;
	}

	public String getKeystoreType() {
		return keystoreType;
	}

	public String getTruststorePath() {
		return truststorePath;
	}

	public String getTruststoreType() {
		return truststoreType;
	}
}
