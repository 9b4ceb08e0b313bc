/*
 * Holds six maps that pair devices, groups, application-level keys, application nodes and TSMO
 * keys with a String value each. Every map starts empty and non-null. Getters hand out the live
 * map so callers fill it in place, and setters swap in the caller's map as given.
 */
package com.zaldetra.truesight.api.advanced.event.cache;

import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.im.TSMOKey;

import java.util.HashMap;
import java.util.Map;

public class AppEventSummary {

	/**
	 * Keyed by Device objects, so lookups depend on Device's equals and hashCode.
	 */
	private Map<Device, String> allDeviceToEventsMap = new HashMap<Device, String>();

	private Map<Group, String> groupsToEventsMap = new HashMap<Group, String>();

	private Map<String, String> appLevelToEventsMap = new HashMap<String, String>();

	/**
	 * Two-level map from an outer String key to an inner String-to-String map; inner maps are
	 * never created here, so callers must put one in before adding entries under that key.
	 */
	private Map<String, Map<String, String>> appNodeLevelToEventsMap = new HashMap<String, Map<String, String>>();

	private Map<String, String> appNodeOnlyToEventsMap = new HashMap<String, String>();

	/**
	 * Keyed by TSMOKey, so lookups depend on that type's equals and hashCode.
	 */
	private Map<TSMOKey, String> allTSMOsToEventsMap = new HashMap<TSMOKey, String>();

	public Map<Group, String> getGroupsToEventsMap() {
		return groupsToEventsMap;
	}

	/**
	 * Stores the reference without copying, so later changes to the caller's map show through
	 * here, and a null argument makes the getter return null.
	 */
	public void setGroupsToEventsMap(Map<Group, String> groupsToEventsMap) {
		this.groupsToEventsMap = groupsToEventsMap;
	}

	public Map<Device, String> getAllDeviceToEventsMap() {
		return allDeviceToEventsMap;
	}

	public void setAllDeviceToEventsMap(Map<Device, String> allDeviceToEventsMap) {
		this.allDeviceToEventsMap = allDeviceToEventsMap;
	}

	public Map<String, String> getAppLevelToEventsMap() {
		return appLevelToEventsMap;
	}

	public void setAppLevelToEventsMap(Map<String, String> appLevelToEventsMap) {
		this.appLevelToEventsMap = appLevelToEventsMap;
	}

	public Map<String, Map<String, String>> getAppNodeLevelToEventsMap() {
		return appNodeLevelToEventsMap;
	}

	public void setAppNodeLevelToEventsMap(Map<String, Map<String, String>> appNodeLevelToEventsMap) {
		this.appNodeLevelToEventsMap = appNodeLevelToEventsMap;
	}

	public Map<String, String> getAppNodeOnlyToEventsMap() {
		return appNodeOnlyToEventsMap;
	}

	public void setAppNodeOnlyToEventsMap(Map<String, String> appNodeOnlyToEventsMap) {
		this.appNodeOnlyToEventsMap = appNodeOnlyToEventsMap;
	}

	public Map<TSMOKey, String> getAllTSMOsToEventsMap() {
		return allTSMOsToEventsMap;
	}

	public void setAllTSMOsToEventsMap(Map<TSMOKey, String> allTSMOsToEventsMap) {
		this.allTSMOsToEventsMap = allTSMOsToEventsMap;
	}
}
