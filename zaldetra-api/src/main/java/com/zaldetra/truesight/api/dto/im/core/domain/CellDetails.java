/*
 * Holds the connection details for one cell: a name, a primary host and port, a secondary host and
 * port, and an encryption key string. Each field is read and written only through its plain
 * accessor pair, with no validation or defaults beyond Java's own.
 */
package com.zaldetra.truesight.api.dto.im.core.domain;

@SuppressWarnings("serial")
public class CellDetails {
	
	String cellName;
	
	String cellHost;
	
	String cellSecondaryHost;
	
	/**
	 * As primitives, both ports read as 0 until set, so an unset port cannot be told apart from an
	 * explicit 0.
	 */
	int cellPort;
	
	int cellSecondaryPort; 
	
	String cellEncKey;

	public String getCellName() {
		return cellName;
	}

	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	public String getCellHost() {
		return cellHost;
	}

	public void setCellHost(String cellHost) {
		this.cellHost = cellHost;
	}

	public String getCellSecondaryHost() {
		return cellSecondaryHost;
	}

	public void setCellSecondaryHost(String cellSecondaryHost) {
		this.cellSecondaryHost = cellSecondaryHost;
	}

	public int getCellPort() {
		return cellPort;
	}

	public void setCellPort(int cellPort) {
		this.cellPort = cellPort;
	}

	public int getCellSecondaryPort() {
		return cellSecondaryPort;
	}

	public void setCellSecondaryPort(int cellSecondaryPort) {
		this.cellSecondaryPort = cellSecondaryPort;
	}

	public String getCellEncKey() {
		return cellEncKey;
	}

	public void setCellEncKey(String cellEncKey) {
		this.cellEncKey = cellEncKey;
	}
}
