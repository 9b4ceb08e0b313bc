/*
 * Holds the settings needed to reach a cell: a protocol, host and port for tsps, a host, port and
 * encryption key for the cell, plus a component id and a tenant name. Ports are kept as strings,
 * and componentId defaults to 0 until it is set.
 */
package com.zaldetra.truesight.platform.etl.component.tasks;

/**
 * a data structure contains the necessary data to connecting to a cell.
 */

public class CellSeviceData {
	/**
	 * Only the tsps side carries a protocol; the cell side has a host and port but no protocol
	 * field.
	 */
	private String tspsProtocol;
	private String tspsHost;
	private String tspsPort;
	private String cellHost;
	private String cellPort;
	private String cellEncryptionKey;
	private int componentId;
	private String tenantName;

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}


	public int getComponentId() {
		return componentId;
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public String getTspsProtocol() {
		return tspsProtocol;
	}

	public void setTspsProtocol(String tspsProtocol) {
		this.tspsProtocol = tspsProtocol;
	}

	public String getTspsHost() {
		return tspsHost;
	}

	/**
	 * The parameter is spelled tspstHost, but it is stored in tspsHost.
	 */
	public void setTspsHost(String tspstHost) {
		this.tspsHost = tspstHost;
	}

	public String getTspsPort() {
		return tspsPort;
	}

	public void setTspsPort(String tspsPort) {
		this.tspsPort = tspsPort;
	}

	public String getCellHost() {
		return cellHost;
	}

	public void setCellHost(String cellHost) {
		this.cellHost = cellHost;
	}

	public String getCellPort() {
		return cellPort;
	}

	public void setCellPort(String cellPort) {
		this.cellPort = cellPort;
	}
	
	public String getCellEncryptionKey() {
		return cellEncryptionKey;
	}

	public void setCellEncryptionKey(String cellEncryptionKey) {
		this.cellEncryptionKey = cellEncryptionKey;
	}
}
