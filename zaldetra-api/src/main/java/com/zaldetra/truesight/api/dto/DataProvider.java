/*
 * Holds the connection settings and runtime state of one monitored server whose kind is TSIM, APM
 * or ITDA: host names, ports, credentials, tenant, cell details and sync tuning. An instance
 * starts from the no-argument constructor and is filled through plain setters, none of which
 * validate or convert their input. connectionStatus starts at DISCONNECTED and changes only when a
 * caller sets it, and that setter writes while holding the instance's monitor. The fields marked
 * @Transient from connectionErrorMessage on are still ordinary Java fields, so they take part in
 * Java serialization like the rest.
 */
package com.zaldetra.truesight.api.dto;

import com.zaldetra.truesight.api.dto.componentmanager.SubComponents;

import java.io.Serializable;
import java.util.ArrayList;

import javax.persistence.Transient;

public class DataProvider implements Serializable {

	/**
	 * Fixed at 1L so serialized instances stay readable across rebuilds; changing it makes older
	 * streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int serverID;

	/**
	 * Stays null until setType is called, and toString then prints type=null.
	 */
	private Type type;
	private String serverDNSName;
	private String serverIPAddress;
	private String serverDescription;
	private String serverOs;
	private String serverVersion;
	private String serverDrilldown;
	/**
	 * Port fields are plain ints, so an unset port reads as 0 rather than null, and no setter here
	 * checks the 0 to 65535 range.
	 */
	private int serverHttpPort;
	private int serverHttpsPort;
	private String serverProtocol;
	private int serverPort;
	private int serverJndiPort;
	private int serverjmsPort;
	private String serverUserName;
	private String serverPassword;
	private String serverTenant;
	private int serverTSIMEventChannelId;
	private String tsimcellname;
	private int tsimcellport;
	private String tsimCustomCellHost;
	private int tsimCustomCellPort;
	private String tsimCustomCellEncryptKey;
	private String tsimCellEncryptKey;
	/**
	 * Kinds of provider this object can describe; the type field has no default among them.
	 */
	public enum Type {
		TSIM,
		APM,
		ITDA;
	}

	/**
	 * States a caller moves the provider through; apart from the initial value, this class never
	 * changes the status itself.
	 */
	public static enum ConnectionStatus {
		/**
		 * Initial state of the data provider
		 */
		DISCONNECTED,
		/**
		 * Synchronization in progress
		 */
		INITIALIZING,

		/**
		 * synchronization finished
		 */
		CONNECTED,

		/**
		 * Delete In Progress
		 */
		INITIALIZING_DELETE,
		/**
		 * Delete Finished
		 */
		DELETED,

		/**
		 * This class attaches no behaviour to any error state; the matching message and code are
		 * stored separately through their own setters.
		 */
		INITIALIZING_ERROR,

		REGISTRATION_ERROR,

		DELETE_ERROR,

		ERROR;
	}

	/**
	 * Matches the Javadoc on DISCONNECTED, so a freshly constructed provider reports DISCONNECTED
	 * before any setter runs.
	 */
	private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
	private long createTime;
	private long lastModifiedTime;

	/**
	 * Both sync settings default to 0 when never set.
	 */
	private int tsimSyncTimeout;
	private int tsimSyncDeltaInterval;
	/**
	 * These two have no access modifier, so code in the same package can read or write them
	 * directly without the getters and setters.
	 */
	@Transient String connectionErrorMessage;
	@Transient String connectionErrorCode;
	// sub components of the server
	@Transient private ArrayList<SubComponents> serverSubComponents;
	
	/**
	 * Runtime flags; each starts false and changes only through its setter.
	 */
	@Transient private boolean active = false;
	@Transient private boolean pinged = false;
	@Transient private boolean isSyncCompleted=false;
	@Transient private boolean isITSMIntegrationSet=false;
	@Transient private String userTenant;
	public String getUserTenant() {
		return userTenant;
	}

	public void setUserTenant(String userTenant) {
		this.userTenant = userTenant;
	}
	public boolean isSyncCompleted() {
		return isSyncCompleted;
	}

	public void setSyncCompleted(boolean isSyncCompleted) {
		this.isSyncCompleted = isSyncCompleted;
	}

	public boolean isITSMIntegrationSet() {
		return isITSMIntegrationSet;
	}

	public void setITSMIntegrationSet(boolean isIntegrationSet) {
		this.isITSMIntegrationSet = isIntegrationSet;
	}

	/**
	 * Leaves every field at its Java default: strings, type and serverSubComponents null, numbers
	 * 0, flags false, except connectionStatus, which is DISCONNECTED.
	 */
	public DataProvider() {}
	
	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getServerDNSName() {
		return serverDNSName;
	}

	public void setServerDNSName(String serverDNSName) {
		this.serverDNSName = serverDNSName;
	}

	public String getServerIPAddress() {
		return serverIPAddress;
	}

	public void setServerIPAddress(String serverIPAddress) {
		this.serverIPAddress = serverIPAddress;
	}

	public String getServerOs() {
		return serverOs;
	}

	public void setServerOs(String serverOs) {
		this.serverOs = serverOs;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public String getServerDrilldown() {
		return serverDrilldown;
	}
	
	public void setServerDrilldown(String serverDrilldown) {
		this.serverDrilldown = serverDrilldown;
	}

	public int getServerHttpPort() {
		return serverHttpPort;
	}

	public void setServerHttpPort(int serverHttpPort) {
		this.serverHttpPort = serverHttpPort;
	}

	public int getServerHttpsPort() {
		return serverHttpsPort;
	}

	public void setServerHttpsPort(int serverHttpsPort) {
		this.serverHttpsPort = serverHttpsPort;
	}

	public String getServerProtocol() {
		return serverProtocol;
	}

	public void setServerProtocol(String serverProtocol) {
		this.serverProtocol = serverProtocol;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getServerJndiPort() {
		return serverJndiPort;
	}

	public void setServerJndiPort(int serverJndiPort) {
		this.serverJndiPort = serverJndiPort;
	}

	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * The assignment happens inside synchronized(this), so it cannot interleave with other code
	 * that locks this same instance.
	 */
	public void setConnectionStatus(ConnectionStatus connectionStatus) {
		synchronized (this) {
			this.connectionStatus = connectionStatus;
		}
		
	}

	public String getServerDescription() {
		return serverDescription;
	}

	public void setServerDescription(String serverDescription) {
		this.serverDescription = serverDescription;
	}

	public String getServerUserName() {
		return serverUserName;
	}

	public void setServerUserName(String serverUserName) {
		this.serverUserName = serverUserName;
	}

	public String getServerPassword() {
		return serverPassword;
	}

	public void setServerPassword(String serverPassword) {
		this.serverPassword = serverPassword;
	}

	public String getServerTenant() {
		return serverTenant;
	}

	public void setServerTenant(String serverTenant) {
		this.serverTenant = serverTenant;
	}

	public int getServerTSIMEventChannelId() {
		return serverTSIMEventChannelId;
	}

	public void setServerTSIMEventChannelId(int serverTSIMEventChannelId) {
		this.serverTSIMEventChannelId = serverTSIMEventChannelId;
	}

	public String getTsimcellname() {
		return tsimcellname;
	}

	public void setTsimcellname(String tsimcellname) {
		this.tsimcellname = tsimcellname;
	}

	public int getTsimcellport() {
		return tsimcellport;
	}

	public void setTsimcellport(int tsimcellport) {
		this.tsimcellport = tsimcellport;
	}

	public String getTsimCustomCellHost() {
		// Returns "" instead of null when unset, so callers can compare or concatenate without a
		// null check.
		return tsimCustomCellHost != null ? tsimCustomCellHost : "";
	}

	public void setTsimCustomCellHost(String tsimCustomCellHost) {
		this.tsimCustomCellHost = tsimCustomCellHost;
	}

	public int getTsimCustomCellPort() {
		return tsimCustomCellPort;
	}

	public void setTsimCustomCellPort(int tsimCustomCellPort) {
		this.tsimCustomCellPort = tsimCustomCellPort;
	}

	public String getTsimCustomCellEncryptKey() {
		// Same null-to-empty substitution as the custom cell host, so an unset custom key reads as
		// "".
		return tsimCustomCellEncryptKey != null ? tsimCustomCellEncryptKey : "";
	}

	public void setTsimCustomCellEncryptKey(String tsimCustomCellEncryptKey) {
		this.tsimCustomCellEncryptKey = tsimCustomCellEncryptKey;
	}

	
	/**
	 * Returns the stored list itself, which is null until setServerSubComponents is called;
	 * changes made through the returned list change this provider's state.
	 */
	public ArrayList<SubComponents> getServerSubComponents() {
		return serverSubComponents;
	}

	public void setServerSubComponents(ArrayList<SubComponents> serverSubComponents) {
		this.serverSubComponents = serverSubComponents;
	}

	public int getServerjmsPort() {
		return serverjmsPort;
	}

	public void setServerjmsPort(int serverjmsPort) {
		this.serverjmsPort = serverjmsPort;
	}

	
	/**
	 * Unlike getTsimCustomCellEncryptKey, this returns null when the key was never set.
	 */
	public String getTsimCellEncryptKey() {
		return tsimCellEncryptKey;
	}

	public void setTsimCellEncryptKey(String tsimCellEncryptKey) {
		this.tsimCellEncryptKey = tsimCellEncryptKey;
	}

	

	public boolean isActive() {
		return active;
	}

	public void setPinged(boolean pinged) {
		this.pinged = pinged;

	}

	public boolean isPinged() {
		return pinged;

	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public int getTsimSyncDeltaInterval() {
		return tsimSyncDeltaInterval;
	}

	public void setTsimSyncDeltaInterval(int tsimSyncDeltaInterval) {
		this.tsimSyncDeltaInterval = tsimSyncDeltaInterval;
	}

	public int getTsimSyncTimeout() {
		return tsimSyncTimeout;
	}

	public void setTsimSyncTimeout(int tsimSyncTimeout) {
		this.tsimSyncTimeout = tsimSyncTimeout;
	}

	public String getConnectionErrorMessage() {
		return connectionErrorMessage;
	}

	public void setConnectionErrorMessage(String connectionErrorMessage) {
		this.connectionErrorMessage = connectionErrorMessage;
	}

	public String getConnectionErrorCode() {
		return connectionErrorCode;
	}

	public void setConnectionErrorCode(String connectionErrorCode) {
		this.connectionErrorCode = connectionErrorCode;
	}

	/**
	 * serverSubComponents is rendered through ArrayList.toString, which prints each element's own
	 * toString in list order, or null when no list was set.
	 */
	@Override
	public String toString() {
		// Lists every field except serverPassword, createTime, active and pinged.
		// tsimCustomCellHost appears as a raw field, so an unset value prints "null", not "".
		// Both cell encryption keys print masked, or "null" when unset.
		return "DataProvider [serverID=" + serverID + ", type=" + type
				+ ", serverDNSName=" + serverDNSName + ", serverIPAddress="
				+ serverIPAddress + ", serverDescription=" + serverDescription
				+ ", serverOs=" + serverOs + ", serverVersion=" + serverVersion
				+ ", serverDrilldown=" + serverDrilldown + ", serverHttpPort="
				+ serverHttpPort + ", serverHttpsPort=" + serverHttpsPort
				+ ", serverProtocol=" + serverProtocol + ", serverPort="
				+ serverPort + ", serverJndiPort=" + serverJndiPort
				+ ", serverjmsPort=" + serverjmsPort + ", serverUserName="
				+ serverUserName + ", serverTenant=" + serverTenant
				+ ", serverTSIMEventChannelId=" + serverTSIMEventChannelId
				+ ", tsimcellname=" + tsimcellname + ", tsimcellport="
				+ tsimcellport + ", tsimCustomCellHost=" + tsimCustomCellHost
				+ ", tsimCustomCellPort=" + tsimCustomCellPort
				+ ", tsimCustomCellEncryptKey=" + (tsimCustomCellEncryptKey != null ? "****" : null)
				+ ", tsimCellEncryptKey=" + (tsimCellEncryptKey != null ? "****" : null)
				+ ", connectionStatus=" + connectionStatus
				+ ", lastModifiedTime=" + lastModifiedTime
				+ ", tsimSyncTimeout=" + tsimSyncTimeout
				+ ", tsimSyncDeltaInterval=" + tsimSyncDeltaInterval
				+ ", connectionErrorMessage=" + connectionErrorMessage
				+ ", connectionErrorCode=" + connectionErrorCode
				+ ", serverSubComponents=" + serverSubComponents
				+ ", isSyncCompleted="+ isSyncCompleted
				+ ", isITSMIntegrationSet="+ isITSMIntegrationSet
				+ ", userTenant="+ userTenant
				+ "]";
	}

	
}
