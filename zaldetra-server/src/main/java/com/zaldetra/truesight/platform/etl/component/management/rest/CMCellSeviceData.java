/*
 * Holds a host name and HTTP and HTTPS port values as plain strings, with a getter and setter for
 * each; nothing here parses, checks or defaults the values.
 */
package com.zaldetra.truesight.platform.etl.component.management.rest;

public class CMCellSeviceData {
	private String tspsHost;
	private String tspsHttpPort;
	private String tspsHttpsPort;

	public String getTspsHost() {
		return tspsHost;
	}

	public void setTspsHost(String tspstHost) {
		this.tspsHost = tspstHost;
	}

	public String getTspsHttpPort() {
		return tspsHttpPort;
	}

	public void setTspsHttpPort(String tspsHttpPort) {
		this.tspsHttpPort = tspsHttpPort;
	}

	public String getTspsHttpsPort() {
		return tspsHttpsPort;
	}

	public void setTspsHttpsPort(String tspsHttpsPort) {
		this.tspsHttpsPort = tspsHttpsPort;
	}

}
