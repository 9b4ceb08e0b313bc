package com.zaldetra.truesight.platform.etl.component.management;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * What a managed component reports about itself: its OS and version, and for each of its
 * sub-components the counts [total, running].
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentInfo {

	private String os;
	private String version;
	private Map<String, int[]> componentAvailability = new HashMap<>();

	public String getOS() {
		return os;
	}

	public void setOS(String os) {
		this.os = os;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Map<String, int[]> getComponentAvailability() {
		return componentAvailability;
	}

	public void setComponentAvailability(Map<String, int[]> componentAvailability) {
		this.componentAvailability = componentAvailability;
	}
}
