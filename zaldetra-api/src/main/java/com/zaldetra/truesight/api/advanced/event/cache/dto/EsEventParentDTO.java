/*
 * Carries one event parent entry: its ID, device, type and instance IDs, database ID, group,
 * direct-group, service and application sets, and an application node ID. A CIKey is kept in step
 * with dpID and mcUdID whenever those two setters are called. The set getters return the stored
 * references, null until set.
 */
package com.zaldetra.truesight.api.advanced.event.cache.dto;

import com.zaldetra.truesight.api.dto.im.CIKey;

import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

public class EsEventParentDTO {
	private String parentID;
	private String deviceID;
	private String dpID;
	private String motypeID;
	private String moinstID;
	private String appDBId;
	private Set<String> groups;
	private Set<String> groupdirect;
	private String mcUdID;
	private Set<String>services;
	private Set<String> applications;
	private String apmAppNodeId;

	@JsonIgnore
	private CIKey ciKey = new CIKey("", 0);

	public String getParentID() {
		return parentID;
	}

	public Set<String> getServices() {
		return services;
	}

	public void setServices(Set<String> services) {
		this.services = services;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public Set<String> getGroups() {
		return groups;
	}

	public void setGroups(Set<String> groups) {
		this.groups = groups;
	}

	public Set<String> getGroupdirect() {
		return groupdirect;
	}

	public void setGroupdirect(Set<String> groupdirect) {
		this.groupdirect = groupdirect;
	}

	public String getMotypeID() {
		return motypeID;
	}

	public void setMotypeID(String motypeID) {
		this.motypeID = motypeID;
	}

	public String getMoinstID() {
		return moinstID;
	}

	public void setMoinstID(String moinstID) {
		this.moinstID = moinstID;
	}

	public String getDpID() {
		return dpID;
	}

	public String getAppDBId() {
		return appDBId;
	}

	public void setAppDBId(String appDBId) {
		this.appDBId = appDBId;
	}

	public void setDpID(String dpID) {
		this.dpID = dpID;
		// dpID must be a decimal integer string; otherwise parseInt throws NumberFormatException
		// after the field is already assigned. For example "7" sets the key's server id to 7.
		int serverId = Integer.parseInt(dpID);
		if (ciKey.getCiServerId() != serverId) {
			ciKey.setCiServerId(serverId);
		}

	}

	public String getMcUdID() {
		return mcUdID;
	}

	public void setMcUdID(String mcUdID) {
		this.mcUdID = mcUdID;

		// The key is written only when its current value differs from the new one.
		if (!ciKey.getCiMcUdid().equals(mcUdID)) {
			ciKey.setCiMcUdid(mcUdID);
		}
	}

	/**
	 * Returns the same CIKey instance each time, so a caller that changes it changes this entry's
	 * key.
	 */
	public CIKey getCiKey() {
		return ciKey;
	}

	public Set<String> getApplications() {
		return applications;
	}

	public void setApplications(Set<String> applications) {
		this.applications = applications;
	}

	public String getApmAppNodeId() {
		return apmAppNodeId;
	}

	public void setApmAppNodeId(String apmAppNodeId) {
		this.apmAppNodeId = apmAppNodeId;
	}
}
