/*
 * Vendor kinds for groups, each an ID and a name, with five predefined constants kept in a static
 * list. Unlike GroupType, the constructor is public, so other instances can be made, though
 * parsing only ever returns a predefined one. parseGroupVendorType maps a numeric string to a
 * constant by linear search and falls back to DEFAULT; equality and hashing use the ID alone.
 */
package com.zaldetra.truesight.api.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupVendorType {

	public GroupVendorType(int groupVendorTypeID, String groupVendorTypeName) {
		this.groupVendorTypeID = groupVendorTypeID;
		this.groupVendorTypeName = groupVendorTypeName;
	}

	public static final int DEFAULT_ID = 0;

	private int groupVendorTypeID = 0;
	private String groupVendorTypeName = "Default";

	private static List<GroupVendorType> allGroupVendorTypes = new ArrayList<GroupVendorType>();

	public static final GroupVendorType DEFAULT = new GroupVendorType(0, "Default");
	/**
	 * Each ID is a single bit: 0x80 is 128, 0x100 is 256, 0x200 is 512 and 0x400 is 1024.
	 */
	public static final GroupVendorType VMWARE = new GroupVendorType(0x80, "VMware");
	public static final GroupVendorType XEN = new GroupVendorType(0x100, "XEN");
	public static final GroupVendorType VBLOCK = new GroupVendorType(0x200, "VBlock");
	public static final GroupVendorType AIX = new GroupVendorType(0x400, "AIX");
	
	static {
		// Only these five are searched by parseGroupVendorType; constants not added here are never
		// returned by it.
		allGroupVendorTypes.add(DEFAULT);
		allGroupVendorTypes.add(VMWARE);
		allGroupVendorTypes.add(XEN);
		allGroupVendorTypes.add(VBLOCK);
		allGroupVendorTypes.add(AIX);
	}

	/**
	 * These repeat the IDs written inline above and must stay equal to them.
	 */
	public static final int VMWARE_ID = 0x80;
	public static final int XEN_ID = 0x100;
	public static final int VBLOCK_ID = 0x200;
	public static final int AIX_ID = 0x400;

	/**
	 * Example: "256" parses to 256 and matches XEN. "999" matches nothing, while "abc" and null
	 * both throw NumberFormatException, which is swallowed, so all three return DEFAULT.
	 */
	public static GroupVendorType parseGroupVendorType(String groupTypeStr) {
		GroupVendorType groupVendorType = DEFAULT;
		try {
			int groupVendorTypeID = Integer.parseInt(groupTypeStr);
			for (Iterator<GroupVendorType> groupVendorTypeIter = allGroupVendorTypes.iterator(); groupVendorTypeIter.hasNext();) {
				GroupVendorType groupVendorTypeConst = groupVendorTypeIter.next();
				// The loop does not stop at a match, so if two IDs were equal the later list entry
				// would win.
				if (groupVendorTypeConst.getGroupVendorTypeID() == groupVendorTypeID) {
					groupVendorType = groupVendorTypeConst;
				}
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return groupVendorType;
	}

	public int getGroupVendorTypeID() {
		return groupVendorTypeID;
	}

	@Override
	public String toString() {
		return groupVendorTypeName;
	}

	public String getGroupVendorTypeName() {
		return groupVendorTypeName;
	}

	/**
	 * The name can be changed, so renaming a shared constant such as VMWARE changes what toString
	 * returns everywhere it is used; equality is unaffected.
	 */
	public void setGroupVendorTypeName(String groupVendorTypeName) {
		this.groupVendorTypeName = groupVendorTypeName;

	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GroupVendorType) {
			GroupVendorType groupVendorType = (GroupVendorType) obj;
			return getGroupVendorTypeID() == (groupVendorType.getGroupVendorTypeID());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return getGroupVendorTypeID();
	}

}
