/*
 * Holds a default-certificate XML element bound by JAXB, mapping its path, password and
 * truststorePath attributes onto keystore, keystore password and truststore fields.
 */
package com.zaldetra.truesight.platform.util.rest;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="default-certificate")
public class DefaultCertificateItem {
	
	private String keystore;
	private String keystorePassword;
	private String truststore;

	public String getKeystore() {
		return keystore;
	}
	/**
	 * The annotations sit on the setters, so JAXB binds through these properties; path and
	 * password are required, while truststorePath is optional and stays null when absent.
	 */
	@XmlAttribute(name="path",required=true)
	public void setKeystore(String keystore) {
		this.keystore = keystore;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	@XmlAttribute(name="password",required=true)
	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}

	public String getTruststore() {
		return truststore;
	}
	
	@XmlAttribute(name="truststorePath")	
	public void setTruststore(String truststore) {
		this.truststore = truststore;
	}
}
