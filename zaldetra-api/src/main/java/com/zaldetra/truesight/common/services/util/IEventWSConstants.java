/*
 * Holds shared string constants for event slot names, result keys and grouping words, plus the
 * severity and status value sets; the only built value is the global search exclusion list.
 */
package com.zaldetra.truesight.common.services.util;

import java.util.ArrayList;

/**
 * Constants for SaaS Event Web Services.
 */
public interface IEventWSConstants {
	
	/**
	 * Field names of an event; EVENT_CLASS holds the same className text that
	 * BinaryTreeExpConvertToTSEvtQueryCtx queries for its superclass and subclass operators.
	 */
	public static final String STATUS_SLOT = "status";
    public static final String SEVERITY_SLOT = "severity";
    public static final String EVENT_CLASS = "className";
    public static final String MC_HOST_SLOT = "mc_host";
    public static final String MC_HOST_ID_SLOT = "mc_host_id";
    public static final String PN_GROUP_IDS_SLOT = "pn_group_ids";
    public static final String MSG_SLOT = "msg";
    public static final String PRIORITY_SLOT = "mc_priority";
    public static final String PN_OBJECT_CLASS_ID = "pn_object_class_id";
    public static final String PN_OBJECT_ID = "pn_object_id";
    public static final String DATE_RECEPTION_SLOT = "date_reception";
    public static final String MC_DATE_MODIFICATION_SLOT = "mc_date_modification";
    public static final String MC_ARRIVAL_SLOT = "mc_arrival_time";
    public static final String MC_TOOL_TIME_SLOT = "mc_tool_time";
    public static final String EVENT_HANDLE_SLOT = "event_handle";
    public static final String MC_UEID_SLOT = "mc_ueid";
    
	
	/**
	 * Names that are not event slots but are still listed for exclusion from global search below.
	 */
	public static final String ROWNUMBER= "rowNumber";
	public static final String MENU = "menu";
	public static final String ROWCHECKBOX = "rowCheckBox";
	
	 public static final String SERVER_ID = "serverID";

	 /**
	  * Built by an instance initializer inside an anonymous ArrayList subclass, which is why it
	  * declares its own serialVersionUID; it holds ten names.
	  */
	 public static final ArrayList<String> excludeSlotListForGlobalSearch = new ArrayList<String>() {
      private static final long serialVersionUID = 1L;

      {
	        add(STATUS_SLOT);
	        add(SEVERITY_SLOT);
	        add(PRIORITY_SLOT);
	        add(DATE_RECEPTION_SLOT);
	        add(MENU);
	        add(ROWCHECKBOX);
	        add(ROWNUMBER);
	        add(MC_DATE_MODIFICATION_SLOT);
	        add(MC_ARRIVAL_SLOT);
	        add(MC_TOOL_TIME_SLOT);
	      }
	    };

	  public static final String EVENT_LIST = "EVENT";
	  public static final String EVENT_GROUP_INFO_LIST = "EVENT_GROUP_INFO_LIST";
	  public static final String	STATUS_COUNT = "STATUS_COUNT";
	  public static final String SEVERITY_COUNT =  "SEVERITY_COUNT";
	  public static final String ADVANCE_FILTER = "ADVANCE_FILTER";
	  public static final String TOTAL_COUNT = "TOTAL_COUNT";
	  public static final String EVENTGROUP_NAME = "EVENTGROUP_NAME";
	
	  public static enum SevertityType {
	    CRITICAL,
	    MAJOR,
	    MINOR,
	    WARNING,
	    INFO,
	    OK,
	    UNKNOWN;
	  }

	  /**
	   * The converter compares grouping operators against the literals AND and OR ignoring case
	   * rather than through these constants.
	   */
	  public static final String AND_CONDITION = "AND";
	  public static final String OR_CONDITION = "OR";
	  
	  public static enum StatusType {
	    OPEN,
	    ACK,
	    ASSIGNED,
	    CLOSED,
	    BLACKOUT;
	  }

	  public static final String DUMMY_SERVER_ID = "-99";
	
	  /**
	   * BinaryTreeExpConvertToTSEvtQueryCtx treats an identifier equal to this, ignoring case, as
	   * a string slot when the slot map has no attribute for it.
	   */
	  public static final String STR_CLASS = "CLASS";
	  public static final String STR_HIDDEN = "hidden";
	  public static final String WITH_HIDDEN_SLOT = "withHiddenSlots";
	  
	  /**
	   * Compared ignoring case against a slot attribute's data type to choose case-insensitive
	   * queries; STRING_LIST does not satisfy that check.
	   */
	  public static final String DATATYPE_STRING = "STRING";
	  public static final String DATATYPE_STRING_LIST = "STRING_LIST";

	    public static final String OPEN_STATUS_DEF = "openEvent";
	    public static final String HIGHEST_SEVERITY_DEF = "highestSeverityValue";
	    //for open status
	    public static final String HIGHEST_SEVERITY_OPEN = "open";
}
