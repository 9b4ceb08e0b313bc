package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;
import java.util.List;

/**
 * Not a persistent entity. Equality rests on ciMcUdid and ciHomeCell, while the hash rests on
 * ciMcUdid alone.
 */
public class CI implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ciName;
	private String ciHomeCell;
	private String ciMcUdid; // Primary Key in the context of in-memory graph
	private String ciTokenId;
	private String ciClassName;
	private int ciServerId;
	private String status;
	private String priority;
	private String serviceType;
	private String maintenanceMode;
	private String manualStatus;
	private String SLAStatus;
	private String subStatus;
	private String directEventsCount;


	private boolean _hasProviders = false; // true if this CI has relationships on the provider side
	private boolean _hasConsumers = false; // true if this CI has relationships on the Consumer side
	private List<String> _readSecurity = null; // Security for reading the data for this CI
	private List<String> _writeSecurity = null; // Security for updating the data of this CI
	private boolean _isShadow = false; // true if this CI is a shadow component

	public String getCiName() {
		return ciName;
	}

	public String getCiHomeCell() {
		return ciHomeCell;
	}

	public String getCiMcUdid() {
		return ciMcUdid;
	}

	public String getCiClassName() {
		return ciClassName;
	}

	public int getCiServerId() {
		return ciServerId;
	}

	public void setCiName(String ciName) {
		this.ciName = ciName;
	}

	public void setCiHomeCell(String ciHomeCell) {
		this.ciHomeCell = ciHomeCell;
	}

	public void setCiMcUdid(String ciMcUdid) {
		this.ciMcUdid = ciMcUdid;
	}

	public void setCiClassName(String ciClassName) {
		this.ciClassName = ciClassName;
	}

	public void setCiServerId(int ciServerId) {
		this.ciServerId = ciServerId;
	}

	public String getCiTokenId() {
		return ciTokenId;
	}

	public void setCiTokenId(String ciTokenId) {
		this.ciTokenId = ciTokenId;
	}

	public void set_writeSecurity(List<String> _writeSecurity) {
		this._writeSecurity = _writeSecurity;
	}

	public List<String> get_writeSecurity() {
		return _writeSecurity;
	}

	public void set_readSecurity(List<String> _readSecurity) {
		this._readSecurity = _readSecurity;
	}

	/**
	 * Returns null until a list is set, and _writeSecurity behaves the same way.
	 */
	public List<String> get_readSecurity() {

		return _readSecurity;
	}

	/**
	 * @return the hasProviders
	 */
	public boolean is_hasProviders() {
		return _hasProviders;
	}

	/**
	 * @return the hasConsumers
	 */
	public boolean is_hasConsumers() {
		return _hasConsumers;
	}

	/**
	 * @param hasProviders
	 *            the hasProviders to set
	 */
	public void set_hasProviders(boolean hasProviders) {
		this._hasProviders = hasProviders;
	}

	/**
	 * @param hasConsumers
	 *            the hasConsumers to set
	 */
	public void set_hasConsumers(boolean hasConsumers) {
		this._hasConsumers = hasConsumers;
	}

	public String getMaintenanceMode() {
		return maintenanceMode;
	}

	public void setMaintenanceMode(String maintenanceMode) {
		this.maintenanceMode = maintenanceMode;
	}

	public String getManualStatus() {
		return manualStatus;
	}

	public void setManualStatus(String manualStatus) {
		this.manualStatus = manualStatus;
	}

	public String getSLAStatus() {
		return SLAStatus;
	}

	public void setSLAStatus(String sLAStatus) {
		SLAStatus = sLAStatus;
	}

	public String getSubStatus() {
		return subStatus;
	}

	public void setSubStatus(String subStatus) {
		this.subStatus = subStatus;
	}

	public String getDirectEventsCount() {
		return directEventsCount;
	}

	public void setDirectEventsCount(String directEventsCount) {
		this.directEventsCount = directEventsCount;
	}

	/**
	 *
	 * @return true if the CI does not have relationships on either side
	 *         returns true if the CI have relations only on provider side
	 */
	public boolean isTopLevel() {
		boolean isTopLevel = false;
		// Both branches require !_hasConsumers, so this reduces to "has no consumer-side
		// relationships". _hasProviders does not change the result.
		if ((_hasProviders && !_hasConsumers) || (!_hasProviders && !_hasConsumers)) {
			isTopLevel = true;
		}
		return isTopLevel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public boolean isShadowComponent() {
		return _isShadow;
	}

	public void SetShadowComponent(boolean shadow) {
		this._isShadow = shadow;
	}

	@Override
	public String toString() {
		// Null fields print as "null", and the security lists print through List.toString.
		StringBuilder builder = new StringBuilder();
		// @formatter:off
		builder.append("CI [ciName=").append(ciName).append(", ciHomeCell=")
				.append(ciHomeCell).append(", ciMcUdid=").append(ciMcUdid)
				.append(", ciTokenId=").append(ciTokenId)
				.append(", ciClassName=").append(ciClassName)
				.append(", ciServerId=").append(ciServerId)
				.append(", _readSecurity=").append(_readSecurity)
				.append(", _writeSecurity=").append(_writeSecurity)
				.append(", _hasProviders=").append(_hasProviders)
				.append(", _hasConsumers=").append(_hasConsumers)
				.append(", priority=").append(priority)
				.append(", serviceType=").append(serviceType)
				.append(", _isShadow=").append(_isShadow)
				.append(", status=").append(status)
				.append("]")
				.append(", maintenancemode=").append(maintenanceMode)
				.append("]");
		// @formatter:on
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: a null ciMcUdid gives 31 * 1 + 0 = 31.
		result = prime * result + ((ciMcUdid == null) ? 0 : ciMcUdid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a plain CI.
		if (getClass() != obj.getClass())
			return false;
		CI other = (CI) obj;
		if (ciMcUdid == null) {
			if (other.ciMcUdid != null)
				return false;
		} else if (!ciMcUdid.equals(other.ciMcUdid))
			return false;
		// Home cells compare case-insensitively. Two null home cells are equal, while a null
		// against a non-null just yields false.
		if (ciHomeCell == null) {
			if (other.ciHomeCell != null)
				return false;
		} else if (!this.ciHomeCell.equalsIgnoreCase(other.ciHomeCell))
			return false;
		return true;
	}

}
