/*
 * Holds shared constants: bit masks and name strings for operating systems, integer ids of object
 * types and attributes, attribute names, and codes for stream options, active streams and data
 * collection. It also has a stub that maps an operating system name to a mask. No code in the
 * class reads these constants itself.
 */
package com.zaldetra.truesight.api.util.im;

public class Util {
	/**
	 * Class name string; no method here reads it.
	 */
	static String mClassName = "Util";

	/*
	 * Mask values for Operating Systems
	 */
	public static final int SOLARIS_MASK = 0x000001;
	/**
	 * Each operating system mask is a distinct bit, so masks combine with | and are tested with &.
	 */
	public static final int WINDOWSNT_MASK = 0x000002;
	public static final int WINDOWS2000_MASK = 0x000004;
	/**
	 * Adding two distinct bits is the same as OR-ing them: 4 + 2 gives 6, which matches either of
	 * the two variants.
	 */
	public static final int WINDOWS_MASK = WINDOWS2000_MASK
			+ WINDOWSNT_MASK;
	public static final int LINUX_MASK = 0x000008;
	public static final int HPUX_MASK = 0x000010;
	public static final int AIX_MASK = 0x000020;
	public static final int SOLARIS_X86 = 0x000040;

	/**
	 * WINDOWS is a prefix of WINDOWS_NT, and SOLARIS is a prefix of X86, so a startsWith test on
	 * the shorter name matches both.
	 */
	public static final String WINDOWS_NT = "Windows NT";
	public static final String WINDOWS = "Windows";
	public static final String SUN_SOLARIS = "Solaris";
	public static final String SOLARIS = "SunOS";
	public static final String LINUX = "Linux";
	public static final String HP_UX = "HP-UX";
	public static final String AIX = "AIX";
	public static final String X86 = "SunOS x86";

	/*
	 * Patrol Agent related constants
	 */
	public static final int PATROL_AGENT_MOTYPE_ID = 11000;
	public static final int IS_AGENT_MOTYPE_ID = 10000;
	public static final String IS_STATUS_ATTR = "STATUS";
	public static final int PATROL_AGENT_ASSOC_DEVICE_ATTR_ID = 110012;
	public static final int PATROL_AGENT_CONN_STATUS_ATTR_ID = 110004;
	public static final int PATROL_AGENT_MFD_STATUS_ATTR_ID = 110020;
	public static final int PATROL_AGENT_PROXY_ID_ATTR_ID = 110009;
	public static final int IS_AGENT_CONN_STATUS_ATTR_ID = 100004;
	public static final int IS_AGENT_ASSOC_DEVICE_ATTR_ID = 100018;
	public static final String CONNECTIONSTATUS_ACTIVE = "Connection Active";
	public static final String CONNECTIONSTATUS_DISCONNECTED = "Agent Disconnected";
	public static final String PATROL_AGENT_ID = "PATROL_AGENT_ID";

	/*
	 * Topo service (TSIM) related constants 
	 */
	public static final int TSIM_DEVICE_PARENT_HOST_ATTR_ID =  442;
	public static final int TSIM_DEVICE_DNSNAME_ATTR_ID =  446;
	
	// Name of Patrol stream option attribute
	public static final String STREAM_OPTIONS = "STREAM_OPTIONS";
	// Name of blackout attribute
	public static final String IS_BLACKOUT = "IS_BLACKOUT";
	
	// Multi-attribute name
	public static final String ACTIVE_ATTRIBUTES = "ACTIVE_ATTRIBUTES";

	// Patrol stream options
	public static final int PATROL_STREAM_OPTIONS_NA_INT = 128;
	/**
	 * These codes differ from the active-stream codes below even where the names match. DATAONLY
	 * is 4 here and 3 there, NONE is 8 here and 4 there, and 0 means default here but not
	 * applicable there, so the two sets must not be swapped.
	 */
	public static final int PATROL_STREAM_OPTIONS_DATAANDEVENT_INT = 1;
	public static final int PATROL_STREAM_OPTIONS_EVENTONLY_INT = 2;
	public static final int PATROL_STREAM_OPTIONS_PARTIAL_DATA_FULL_EVENT_INT = 3;
	public static final int PATROL_STREAM_OPTIONS_DATAONLY_INT = 4;
	public static final int PATROL_STREAM_OPTIONS_PARTIAL_EVENT_FULL_DATA_INT = 5;
	public static final int PATROL_STREAM_OPTIONS_NONE_INT = 8;
	public static final int PATROL_STREAM_OPTIONS_PARTIAL_EVENTS_NODATA_INT = 10;
	public static final int PATROL_STREAM_OPTIONS_PARTIAL_DATA_NOEVENTS_INT = 12;
	public static final int PATROL_STREAM_OPTIONS_DEFAULT_INT = 0;

	// Patrol active streams
	public static final int PATROL_ACTIVE_STREAM_NA_INT = 0;
	public static final int PATROL_ACTIVE_STREAM_DATAANDEVENT_INT = 1;
	public static final int PATROL_ACTIVE_STREAM_EVENTONLY_INT = 2;
	public static final int PATROL_ACTIVE_STREAM_DATAONLY_INT = 3;
	public static final int PATROL_ACTIVE_STREAM_NONE_INT = 4;

	// Collect Configuration Data Attribute Constants
	public static final String ATTR_COLLECTDATA = "COLLECTDATA";
	/**
	 * Zero means enabled, so an int field left at its default reads as enabled.
	 */
	public static final int COLLECTDATA_ENABLED = 0;
	public static final int COLLECTDATA_DISABLED = 1;
	
	/**
	 * Returns the operating system mask for the given operating system name.
	 * Currently always returns "0".
	 * 
	 * @param osname
	 *            - operating system name
	 * @return the mask as a string
	 */
	public static String getOSMask(String osname) {
		// Builds a new String on each call, so compare results with equals, not ==.
		return new String("0");
	}
}
