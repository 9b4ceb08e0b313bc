/*
 * Value holder for DeviceTypeIntf: the constructor takes all five values, with idx stored as
 * hierarchyIndex, and each getter returns its field unchanged; there are no setters, so an
 * instance keeps its values once built.
 */
package com.zaldetra.truesight.api.util;

public class ExtendedDeviceType implements DeviceTypeIntf {
	private int id;
	private String name;
	private String entityName;
	private int hierarchyIndex;
	private TYPE type;

	public ExtendedDeviceType(int id, String name, String entityName, int idx, TYPE type) {
		this.id = id;
		this.name = name;
		this.entityName = entityName;
		this.hierarchyIndex = idx;
		this.type = type;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getEntityName() {
		return entityName;
	}

	@Override
	public TYPE getType() {
		return type;
	}

	@Override
	public int getHierarchyIndex() {
		return hierarchyIndex;
	}

}
