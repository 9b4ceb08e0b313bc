/*
 * Read-only view of a device type: ID, names, TYPE and hierarchy position.
 */
package com.zaldetra.truesight.api.util;

public interface DeviceTypeIntf {
	int getId();

	String getName();

	String getEntityName();

	TYPE getType();

	int getHierarchyIndex();
}
