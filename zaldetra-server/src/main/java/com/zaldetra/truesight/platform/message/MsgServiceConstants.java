/*
 * Defines the strings used as message types, map keys and request kinds in the map messages sent
 * over the message service. Each value equals its constant's name except SYNC_COMPLETED, whose
 * value is COMPLETED. Messages are matched on these exact strings, so changing a value changes
 * both what is sent and what incoming messages are compared against.
 */
package com.zaldetra.truesight.platform.message;

public class MsgServiceConstants {

	/**
	 * Used as the type of a synchronous request message. The kind of request travels under the
	 * SYNC_REQUEST_TYPE key, for example PA_CMDEX for an agent command.
	 */
	public static final String SYNC_REQUEST = "SYNC_REQUEST";
	public static final String SYNC_RESPONSE = "SYNC_RESPONSE";
	public static final String SYNC_REQUEST_TYPE = "SYNC_REQUEST_TYPE";
	public static final String SYNC_DEVICES = "SYNC_DEVICES";
	public static final String SYNC_MOMETA = "SYNC_MOMETA";
	public static final String SYNC_MOS = "SYNC_MOS";
	public static final String SYNC_STATS = "SYNC_STATS";
	public static final String SYNC_GRAPH = "SYNC_GRAPH";
	/**
	 * Key under which a reply carries its result; for an agent command it is read as an int.
	 */
	public static final String SYNC_DATA = "SYNC_DATA";
	public static final String SYNC_PATROLVERSION = "SYNC_PATROLVERSION";
	public static final String SYNC_GROUPS = "SYNC_GROUPS";
	public static final String SYNC_OTHER_CI = "SYNC_OTHER_CI";
	public static final String SYNC_CI_RELATIONS = "SYNC_CI_RELATIONS";	
	public static final String GET_TOPNGRAPH = "GET_TOPNGRAPH";
	public static final String GET_ALARMHISTORY = "GET_ALARMHISTORY";
	public static final String CLOSE_ALARM = "CLOSE_ALARM";
	public static final String GET_THRESHOLD = "GET_THRESHOLD"; 
	public static final String OTHER_CI_DELTA = "OTHER_CI_DELTA";
	public static final String CI_DELTA_REG = "CI_DELTA_REG";
	public static final String CI_SYNC_ACTION = "CI_SYNC_ACTION"; 
	public static final String CI_ADD = "CI_ADD";
	public static final String CI_UPDATE = "CI_UPDATE";
	public static final String CI_DELETE = "CI_DELETE";
	public static final String CI_OVERWRITE = "CI_OVERWRITE";
	public static final String CI_RELATIONS_DELTA = "CI_RELATIONS_DELTA";
	public static final String CI_REL_ADD = "CI_REL_ADD";
	public static final String CI_REL_DELETE = "CI_REL_DELETE";
	public static final String CI_REL_SYNC_ACTION = "CI_REL_SYNC_ACTION";
	
	
	public static final String MOTYPEID = "MOTYPEID";
	public static final String RELOAD_MCELL = "RELOAD_MCELL";
	public static final String REQ_ACT_STATUS = "REQ_ACT_STATUS";

	public static final String MO_DELTA = "MO_DELTA";
	public static final String MO_DELTA_TYPE = "MO_DELTA_TYPE";
	public static final String MO_ADD = "MO_ADD";
	public static final String MO_UPDATE = "MO_UPDATE";
	public static final String MO_DELETE = "MO_DELETE"; 
	/**
	 * Key for the agent id in an agent command request.
	 */
	public static final String MO_INSTANCE = "MO_INSTANCE";
	/**
	 * Key whose presence in a reply marks a failed request; its value is read as the error text.
	 */
	public static final String ERROR = "ERROR";
	
	public static final String DEV_ADD = "DEV_ADD";
	public static final String DEV_UPDATE = "DEV_UPDATE";
	public static final String DEV_DELETE = "DEV_DELETE";
	

	public static final String GROUP_DELTA = "GROUP_DELTA";
	public static final String GROUP_DELTA_TYPE = "GROUP_DELTA_TYPE";
	public static final String GROUP_ADD = "GROUP_ADD";
	public static final String GROUP_UPDATE = "GROUP_UPDATE";
	public static final String GROUP_DELETE = "GROUP_DELETE";	
	public static final String GROUP_MO = "GROUP_MO";
	public static final String GROUP_DELTA_MO = "GROUP_DELTA_MO"; 

	public static final String META_DELTA = "META_DELTA";
	public static final String META_DELTA_TYPE = "META_DELTA_TYPE";
	public static final String META_ADD = "META_ADD";
	public static final String META_UPDATE = "META_UPDATE";
	public static final String META_DELETE = "META_DELETE";
	public static final String META_DATA = "META_DATA";	
 

	public static final String SYNC_DEVICES_REQUEST = "SYNC_DEVICES_REQUEST";
	public static final String SYNC_DEVICES_RESPONSE = "SYNC_DEVICES_RESPONSE";
	public static final String DEVICE_MO = "DEVICE_MO";
	public static final String DEVICE_MOS = "DEVICE_MOS";
	public static final String SYNC_DEVICES_COMPLETED = "SYNC_DEVICES_COMPLETED";
	public static final String SYNC_STARTED = "SYNC_STARTED";
	public static final String SYNC_INPROGRESS = "SYNC_INPROGRESS";
	/**
	 * The value is COMPLETED, not SYNC_COMPLETED, so code comparing raw text must use that value.
	 */
	public static final String SYNC_COMPLETED = "COMPLETED";
	public static final String SYNC_FAILED = "SYNC_FAILED";
	
	public static final String DATACORRELATION_COEFF = "DATACORRELATION_COEFF"; 
	public static final String DATACORRELATION_INFO = "DATACORRELATION_INFO";
	
	/**
	 * Sent as the CMD entry of an agent command request to ask for the retention period.
	 */
	public static final String GET_PA_RETENTION_PERIOD = "GET_PA_RETENTION_PERIOD";
	/**
	 * Used both as the SYNC_REQUEST_TYPE value of an agent command request and as the message type
	 * that marks the reply holding the command result.
	 */
	public static final String PA_CMDEX = "PA_CMDEX";
		
	public static final String PERF_DATA_REQUEST = "PERF_DATA_REQUEST";
	public static final String PERF_DATA_RESPONSE = "PERF_DATA_RESPONSE";
	
	public static final String PERF_DATA_REQ_OBJ ="PERF_DATA_REQ_OBJ";
	public static final String PERF_DATA_RESP_OBJ ="PERF_DATA_RESP_OBJ";


	public static final String USER_NAME = "USER_NAME";

}
