/*
 * Mutable holder pairing a monitor type's display name with its unique name and an optional
 * category. The UniqueMetaInfo constructor copies the display and unique names and leaves the
 * category null, as the two-argument constructor does.
 */
package com.zaldetra.truesight.api.extended.meta;

public class OMMonitorType {
	
	/**
	 * Plain string constants; nothing in this class checks the category against them, so any
	 * string can be stored.
	 */
	public static final String INSTANCE = "instance";
	public static final String GROUP = "group";
	
	String name;
	String monUniqueName;
	String monitorCategory;
	public OMMonitorType(String name, String monitorUniqueName) {
		super();
		this.name = name;
		this.monUniqueName = monitorUniqueName;
	}
	
	public OMMonitorType(String name, String monitorUniqueName, String category) {
		super();
		this.name = name;
		this.monUniqueName = monitorUniqueName;
		this.monitorCategory = category;
	}
	
	public OMMonitorType(UniqueMetaInfo metaInfo) {
			super();
			this.name = metaInfo.getDisplayName();
			this.monUniqueName = metaInfo.getUniqueName();
		}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMonUniqueName() {
		return monUniqueName;
	}
	public void setMonUniqueName(String monUniqueName) {
		this.monUniqueName = monUniqueName;
	}
	public String getMonitorCategory() {
		return monitorCategory;
	}

	public void setMonitorCategory(String monitorCategory) {
		this.monitorCategory = monitorCategory;
	}

}
