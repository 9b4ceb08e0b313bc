/*
 * Holds the settings for reaching the ITSM server as a plain mutable bean. Each field starts null,
 * or false for the protocol flag, and changes only through its setter. Nothing here validates a
 * value or supplies a default.
 */
package com.zaldetra.truesight.soap.itsmClient;

/**
 * Connection settings of the ITSM server: the UDDI registry where its change service is looked up
 * (host, port, protocol, business and service name), a SOAP URL used when the lookup finds nothing,
 * and the CMDB account the service calls authenticate with.
 */
public class IntrServerInfo {

	/**
	 * The CMDB account is kept apart from the registry account held in the uddi fields, so the two
	 * logins can differ.
	 */
	private String cmdbUserName;
	private String cmdbPassword;
	private String uddiHostName;
	/**
	 * The port is kept as text, so nothing here checks that it is numeric or in range; whoever
	 * builds the registry address must parse it or use it as given.
	 */
	private String uddiPort;
	private String uddiUserName;
	private String uddiPassword;
	private String uddiServiceName;
	private String uddiServiceVersion;
	private String uddiApplicationName;
	private String uddiBusinessName;
	/**
	 * Because this is a primitive boolean, an instance whose setter was never called reports false
	 * from isUddiSecureProtocol.
	 */
	private boolean uddiSecureProtocol;
	/**
	 * Held as a whole URL string with no parsing; it stays null until setDefaultItsmSoapUrl is
	 * called.
	 */
	private String defaultItsmSoapUrl;

	public String getCmdbUserName() {
		return cmdbUserName;
	}

	public void setCmdbUserName(String cmdbUserName) {
		this.cmdbUserName = cmdbUserName;
	}

	public String getCmdbPassword() {
		return cmdbPassword;
	}

	public void setCmdbPassword(String cmdbPassword) {
		this.cmdbPassword = cmdbPassword;
	}

	public String getUddiHostName() {
		return uddiHostName;
	}

	public void setUddiHostName(String uddiHostName) {
		this.uddiHostName = uddiHostName;
	}

	public String getUddiPort() {
		return uddiPort;
	}

	public void setUddiPort(String uddiPort) {
		this.uddiPort = uddiPort;
	}

	public String getUddiUserName() {
		return uddiUserName;
	}

	public void setUddiUserName(String uddiUserName) {
		this.uddiUserName = uddiUserName;
	}

	public void setUddiPassword(String uddiPassword) {
		this.uddiPassword = uddiPassword;
	}

	public String getUddiServiceName() {
		return uddiServiceName;
	}

	public void setUddiServiceName(String uddiServiceName) {
		this.uddiServiceName = uddiServiceName;
	}

	public String getUddiServiceVersion() {
		return uddiServiceVersion;
	}

	public void setUddiServiceVersion(String uddiServiceVersion) {
		this.uddiServiceVersion = uddiServiceVersion;
	}

	public void setUddiApplicationName(String uddiApplicationName) {
		this.uddiApplicationName = uddiApplicationName;
	}

	public String getUddiBusinessName() {
		return uddiBusinessName;
	}

	public void setUddiBusinessName(String uddiBusinessName) {
		this.uddiBusinessName = uddiBusinessName;
	}

	public boolean isUddiSecureProtocol() {
		return uddiSecureProtocol;
	}

	public void setUddiSecureProtocol(boolean uddiSecureProtocol) {
		this.uddiSecureProtocol = uddiSecureProtocol;
	}

	public String getDefaultItsmSoapUrl() {
		return defaultItsmSoapUrl;
	}

	public void setDefaultItsmSoapUrl(String defaultItsmSoapUrl) {
		this.defaultItsmSoapUrl = defaultItsmSoapUrl;
	}
}
