/*
 * Describes one cell entry for JSON exchange: an id, a cell name, a primary host and port, an
 * encryption key, a secondary host and port, and an operation type, all kept as strings. Jackson
 * omits null fields on output and ignores unknown properties on input, so an entry without
 * secondary values serializes without those keys.
 */
package com.zaldetra.truesight.platform.etl.component.rest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TsimCellInformation {

	private String tsimId;
	private String cellName;
	private String cellHost;
	/**
	 * Ports are held as strings, so no numeric or range check happens here and any text passes
	 * through untouched.
	 */
	private String cellPort;
	private String cellEncryptionKey;
	private String secondaryCellHost;
	private String secondaryCellPort;
	private String operationType;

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

	public String getSecondaryCellHost() {
		return secondaryCellHost;
	}

	public void setSecondaryCellHost(String secondaryCellHost) {
		this.secondaryCellHost = secondaryCellHost;
	}

	public String getSecondaryCellPort() {
		return secondaryCellPort;
	}

	public void setSecondaryCellPort(String secondaryCellPort) {
		this.secondaryCellPort = secondaryCellPort;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getTsimId() {
		return tsimId;
	}

	public void setTsimId(String tsimId) {
		this.tsimId = tsimId;
	}

}
