package com.zaldetra.truesight.api.dto;

import com.zaldetra.truesight.api.dto.componentmanager.SubComponents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.hibernate.annotations.DiscriminatorFormula;

/**
 * One managed server (TSIM, APM, ITDA...) as stored in the component table; the successor of
 * DataProvider, whose field names it keeps, with the type as a plain string and the per-type
 * settings moved to attributes. Subclasses add behaviour only: the table has no discriminator
 * column, so the constant formula makes every row load as a Component, and a subclass mapped as
 * an entity must keep its own fields @Transient.
 */
@Entity
@Table(name = "component")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorFormula("'Component'")
@DiscriminatorValue("Component")
public class Component implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by name. DataProvider's nine states come first in the same order.
	 */
	public enum ConnectionStatus {
		DISCONNECTED,
		INITIALIZING,
		CONNECTED,
		INITIALIZING_DELETE,
		DELETED,
		INITIALIZING_ERROR,
		REGISTRATION_ERROR,
		DELETE_ERROR,
		ERROR,
		REGISTRATION,
		UPDATING,
		UPDATE_ERROR;
	}

	// The upgrade import sets GEN_VAL of COMP_ID past the highest imported id, so new ids follow on.
	@Id
	@TableGenerator(name = "COMP_ID", table = "ID_GEN", pkColumnName = "GEN_NAME", valueColumnName = "GEN_VAL",
			pkColumnValue = "COMP_ID", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "COMP_ID")
	@Column(name = "serverid", nullable = false)
	private int serverID;

	@Column(name = "type", length = 256)
	private String type;

	@Column(name = "serverdnsname", length = 256)
	private String serverDNSName;

	@Column(name = "serveripaddress", length = 256)
	private String serverIPAddress;

	@Column(name = "serverport")
	private int serverPort;

	@Column(name = "serverprotocol", length = 256)
	private String serverProtocol;

	@Column(name = "serverdefaulthttpport")
	private int serverDefaultHttpPort;

	@Column(name = "serverdefaulthttpsport")
	private int serverDefaultHttpsPort;

	@Column(name = "checkprotocol")
	private boolean checkProtocol;

	@Column(name = "serveros", length = 256)
	private String serverOs;

	@Column(name = "serverversion", length = 256)
	private String serverVersion;

	@Column(name = "serverusername", length = 256)
	private String serverUserName;

	@Column(name = "serverpassword", length = 256)
	private String serverPassword;

	@Column(name = "servertenant", length = 256)
	private String serverTenant;

	@Column(name = "serverdescription", length = 256)
	private String serverDescription;

	@Enumerated(EnumType.STRING)
	@Column(name = "connectionstatus", length = 256)
	// Volatile: tasks change it while REST calls and other tasks read it.
	private volatile ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;

	@Column(name = "createtimestamp")
	private long createTime;

	@Column(name = "updatetimestamp")
	private long lastModifiedTime;

	// Values only: an update writes the whole set again, so rows never pile up. Eager, because
	// components are converted after their session has ended.
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "component_attribute", joinColumns = @JoinColumn(name = "serverid"))
	private Set<ComponentAttributeEntity> attributes = new HashSet<>();

	@Transient
	private String connectionErrorMessage;

	@Transient
	private String connectionErrorCode;

	@Transient
	private ArrayList<SubComponents> serverSubComponents;

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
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

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerProtocol() {
		return serverProtocol;
	}

	public void setServerProtocol(String serverProtocol) {
		this.serverProtocol = serverProtocol;
	}

	public int getServerDefaultHttpPort() {
		return serverDefaultHttpPort;
	}

	public void setServerDefaultHttpPort(int serverDefaultHttpPort) {
		this.serverDefaultHttpPort = serverDefaultHttpPort;
	}

	public int getServerDefaultHttpsPort() {
		return serverDefaultHttpsPort;
	}

	public void setServerDefaultHttpsPort(int serverDefaultHttpsPort) {
		this.serverDefaultHttpsPort = serverDefaultHttpsPort;
	}

	public boolean isCheckProtocol() {
		return checkProtocol;
	}

	public void setCheckProtocol(boolean checkProtocol) {
		this.checkProtocol = checkProtocol;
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

	public String getServerDescription() {
		return serverDescription;
	}

	public void setServerDescription(String serverDescription) {
		this.serverDescription = serverDescription;
	}

	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * Subclasses that also store or announce the change override this one; the plain setter below
	 * stays a field write.
	 */
	public void setConnectionStatus(ConnectionStatus connectionStatus) {
		setConnectionStatusWithOutDB(connectionStatus);
	}

	public void setConnectionStatusWithOutDB(ConnectionStatus connectionStatus) {
		this.connectionStatus = connectionStatus;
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

	/**
	 * The live set: types declare their attributes by adding to it.
	 */
	public Set<ComponentAttributeEntity> getAttributes() {
		return attributes;
	}

	public void setAttributes(Set<ComponentAttributeEntity> attributes) {
		this.attributes = attributes;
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

	public ArrayList<SubComponents> getServerSubComponents() {
		return serverSubComponents;
	}

	public void setServerSubComponents(ArrayList<SubComponents> serverSubComponents) {
		this.serverSubComponents = serverSubComponents;
	}
}
