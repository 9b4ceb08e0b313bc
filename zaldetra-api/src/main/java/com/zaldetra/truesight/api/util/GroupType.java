/*
 * Fixed set of group kinds, each an ID and a display name, looked up by ID through a static
 * registry. The constructor is private, so the only instances are the constants below; the static
 * block registers each one in allGroupTypes by ID. getGroupType falls back to DEFAULT for any ID
 * not registered, and equality and hashing use the ID alone.
 */
package com.zaldetra.truesight.api.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class GroupType implements Serializable {

	private static final long serialVersionUID = 1L;

	// Listing Group Type Constructor to be private
	@SuppressWarnings("unused")
	private GroupType(int groupTypeID, String groupTypeName) {
		this.groupTypeID = groupTypeID;
		this.groupTypeName = groupTypeName;
	}

	/**
	 * Instance initializers run before the constructor body, so each constructor call overwrites
	 * these defaults.
	 */
	private int groupTypeID = 0;
	private String groupTypeName = "Default";

	/**
	 * Declared before the static block that fills it, because static initializers run in textual
	 * order.
	 */
	private static HashMap<Integer, GroupType> allGroupTypes = new HashMap<Integer, GroupType>();

	public static final int DEFAULT_ID = 0;
	public static final GroupType DEFAULT = new GroupType(0, "Default");

	public static final int VMWARE_DATACENTRE_ID = 100;
	public static final int VMWARE_FOLDER_ID = 101;
	public static final int VMWARE_CLUSTER_ID = 102;
	public static final int VMWARE_RESOURCEPOOL_ID = 103;
	public static final int VMWARE_VIRTUALCENTRE_ID = 104;
	public static final int VMWARE_HOST_ID = 105;
	public static final int VMWARE_VSM_VAPP_ID = 106;

	public static final int IBM_SHARED_PROCESSORS_POOL_ID = 301;

	public static final GroupType VMWARE_DATACENTRE = new GroupType(VMWARE_DATACENTRE_ID, "Data Center");
	public static final GroupType VMWARE_FOLDER = new GroupType(VMWARE_FOLDER_ID, "Folder");
	public static final GroupType VMWARE_CLUSTER = new GroupType(VMWARE_CLUSTER_ID, "Cluster");
	public static final GroupType VMWARE_RESOURCEPOOL = new GroupType(VMWARE_RESOURCEPOOL_ID, "Resource Pool");
	public static final GroupType VMWARE_VIRTUALCENTRE = new GroupType(VMWARE_VIRTUALCENTRE_ID, "Virtual Center");
	public static final GroupType VMWARE_HOST = new GroupType(VMWARE_HOST_ID, "Host Server");
	public static final GroupType VMWARE_VSM_VAPP = new GroupType(VMWARE_VSM_VAPP_ID, "vApp");
	public static final GroupType IBM_SHARED_PROCESSORS_POOL = new GroupType(IBM_SHARED_PROCESSORS_POOL_ID, "ibmPool");

	static {
		// Nine entries, keyed by the ID each constant returns; a new constant must be added here
		// too, or getGroupType returns DEFAULT for its ID.
		allGroupTypes.put(DEFAULT.getGroupTypeID(), DEFAULT);
		allGroupTypes.put(VMWARE_DATACENTRE.getGroupTypeID(), VMWARE_DATACENTRE);
		allGroupTypes.put(VMWARE_FOLDER.getGroupTypeID(), VMWARE_FOLDER);
		allGroupTypes.put(VMWARE_CLUSTER.getGroupTypeID(), VMWARE_CLUSTER);
		allGroupTypes.put(VMWARE_RESOURCEPOOL.getGroupTypeID(), VMWARE_RESOURCEPOOL);
		allGroupTypes.put(VMWARE_VIRTUALCENTRE.getGroupTypeID(), VMWARE_VIRTUALCENTRE);
		allGroupTypes.put(VMWARE_HOST.getGroupTypeID(), VMWARE_HOST);
		allGroupTypes.put(VMWARE_VSM_VAPP.getGroupTypeID(), VMWARE_VSM_VAPP);
		allGroupTypes.put(IBM_SHARED_PROCESSORS_POOL.getGroupTypeID(), IBM_SHARED_PROCESSORS_POOL);
	}

	/**
	 * Example: getGroupType(102) returns VMWARE_CLUSTER, while getGroupType(200) finds nothing and
	 * returns DEFAULT, so callers never get null.
	 */
	public static GroupType getGroupType(int aGroupTypeId) {
		GroupType retType = allGroupTypes.get(aGroupTypeId);

		if (retType == null) {
			return DEFAULT;
		}
		return retType;
	}

	public static Collection<GroupType> getAllGroupTypes() {
		// Returns the map's live values view, not a copy; removing through it drops entries from
		// the registry.
		return allGroupTypes.values();
	}

	public int getGroupTypeID() {
		return groupTypeID;
	}

	/**
	 * Gives the display name, for example "Data Center" for ID 100.
	 */
	public String toString() {
		return groupTypeName;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares IDs only, so two objects with ID 101 are equal even if their names differ;
		// hashCode returns the ID to match.
		if (obj instanceof GroupType) {
			GroupType groupType = (GroupType) obj;
			return getGroupTypeID() == (groupType.getGroupTypeID());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return groupTypeID;
	}

}
