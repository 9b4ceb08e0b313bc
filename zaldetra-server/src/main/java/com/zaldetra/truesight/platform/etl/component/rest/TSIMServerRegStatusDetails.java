/*
 * Carries the registration status of a server and the cell settings reported for it, as a
 * Java-serializable bean: ports, cell name and port, versions, a status code and message, licence
 * type and a list of error strings. Every field is a plain value set through setters with no
 * checks. toString prints every field in declaration order.
 */
package com.zaldetra.truesight.platform.etl.component.rest;

import java.io.Serializable;
import java.util.ArrayList;

public class TSIMServerRegStatusDetails implements Serializable {

	/**
	 * Explicit version id for Java serialization; a stream written under a different id fails to
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = 1L;
	private String jmsport;
	private String jndiport;
	private String cellname;
	/**
	 * Primitive int, so an unset server id reads as 0 rather than null.
	 */
	private int serverid;
	private String regStatus;
	private String tsimDetails;
	private String cellPort;
	private String cellEncryptionkey;
	private String serverOSversion;
	private String tsimVersion;
	/**
	 * Starts as an empty list, so getErrors needs no null check unless setErrors replaced it with
	 * null; the getter hands out the live list, so callers can append errors to it directly.
	 */
	private ArrayList<String> errors = new ArrayList<String>();
	private boolean isITSMIntegrationSet = false;
	private String statusCode;
	private String statusMessage;
	private String licenceType;
	
	

	public String getLicenceType() {
		return licenceType;
	}

	public void setLicenceType(String licenceType) {
		this.licenceType = licenceType;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getJmsport() {
		return jmsport;
	}

	public void setJmsport(String jmsport) {
		this.jmsport = jmsport;
	}

	public String getJndiport() {
		return jndiport;
	}

	public void setJndiport(String jndiport) {
		this.jndiport = jndiport;
	}

	public String getCellname() {
		return cellname;
	}

	public void setCellname(String cellname) {
		this.cellname = cellname;
	}

	public int getServerid() {
		return serverid;
	}

	public void setServerid(int serverid) {
		this.serverid = serverid;
	}

	public ArrayList<String> getErrors() {
		return errors;
	}

	public String getRegStatus() {
		return regStatus;
	}

	public void setRegStatus(String regstatus) {
		this.regStatus = regstatus;
	}

	public void setErrors(ArrayList<String> errors) {
		this.errors = errors;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getTsimDetails() {
		return tsimDetails;
	}

	public void setTsimDetails(String tsimDetails) {
		this.tsimDetails = tsimDetails;
	}

	public String getCellPort() {
		return cellPort;
	}

	public void setCellPort(String cellPort) {
		this.cellPort = cellPort;
	}

	public String getCellEncryptionkey() {
		return cellEncryptionkey;
	}

	public void setCellEncryptionkey(String cellEncryptionkey) {
		this.cellEncryptionkey = cellEncryptionkey;
	}

	public String getServerOSversion() {
		return serverOSversion;
	}

	public void setServerOSversion(String serverOSversion) {
		this.serverOSversion = serverOSversion;
	}

	public String getTsimVersion() {
		return tsimVersion;
	}

	public void setTsimVersion(String tsimVersion) {
		this.tsimVersion = tsimVersion;
	}
	
	/**
	 * This pair and the getITSMIntegrationSet pair below read and write the same field, so the
	 * flag can be set or read under either accessor name and the last setter called wins.
	 */
	public boolean getIsITSMIntegrationSet() {
		return isITSMIntegrationSet;
	}

	public void setIsITSMIntegrationSet(boolean itsmIntegrationSet) {
		this.isITSMIntegrationSet = itsmIntegrationSet;
	}
	
	public boolean getITSMIntegrationSet() {
		return isITSMIntegrationSet;
	}

	public void setITSMIntegrationSet(boolean itsmintegrationSet) {
		this.isITSMIntegrationSet = itsmintegrationSet;
	}

	@Override
	public String toString() {
		return "TSIMServerRegStatusDetails [jmsport=" + jmsport + ", jndiport=" + jndiport + ", cellname=" + cellname
				+ ", serverid=" + serverid + ", regStatus=" + regStatus + ", tsimDetails=" + tsimDetails
				+ ", cellPort=" + cellPort + ", cellEncryptionkey=" + cellEncryptionkey + ", serverOSversion="
				+ serverOSversion + ", tsimVersion=" + tsimVersion + ", errors=" + errors + ", isITSMIntegrationSet="
				+ isITSMIntegrationSet + ", statusCode=" + statusCode + ", statusMessage=" + statusMessage
				+ ", licenceType=" + licenceType + "]";
	}
	
	

}
