/*
 * JAXB binding for one tenant-certificate element. Its attributes tenant, path, password and
 * truststorePath map onto the tenant name, keystore path, keystore password and truststore path.
 * The annotations sit on the setters, which pair with the getters to form each bound property.
 */
package com.zaldetra.truesight.platform.util.rest;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "tenant-certificate")
public class TenantCertificateItem {

	private String keystore;
	private String keystorePassword;
	private String truststore;
	private String tenant;

	public String getTenant() {
		return tenant;
	}

	/**
	 * tenant, path and password are declared required in the binding. truststorePath is not, so
	 * truststore can stay null.
	 */
	@XmlAttribute(name = "tenant", required = true)
	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public String getKeystore() {
		return keystore;
	}

	/**
	 * The XML attribute is named path, but its value lands in the keystore field.
	 */
	@XmlAttribute(name = "path", required = true)
	public void setKeystore(String keystore) {
		this.keystore = keystore;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	/**
	 * The keystore password is read from the password attribute as plain text.
	 */
	@XmlAttribute(name = "password", required = true)
	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}


	public String getTruststore() {
		return truststore;
	}
	@XmlAttribute(name = "truststorePath")
	public void setTruststore(String truststore) {
		this.truststore = truststore;
	}
}
