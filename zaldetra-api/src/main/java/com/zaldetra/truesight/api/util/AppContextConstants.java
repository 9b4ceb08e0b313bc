/*
 * Holds shared string constants and two enums. As interface members, every field is implicitly
 * public static final, and the nested enums are implicitly public and static.
 */
package com.zaldetra.truesight.api.util;

public interface AppContextConstants {

	public static final String APM_PORTAL_DATA_FETCH_INTERVAL = "APM_PORTAL_DATA_FETCH_INTERVAL";


	enum ComponentContentType {
		MO, DEVICE, GROUP, CI
	};


	enum GroupContentOperations {
		ADDED_GROUP_MO, DELETED_GROUP_MO, ADDED_GROUP_DEVICE, DELETED_GROUP_DEVICE, ADDED_CHILD_GROUP, DELETED_CHILD_GROUP, ADDED_PARENT_GROUP, DELETED_PARENT_GROUP
	};

	/**
	 * These lowercase names are constants too, with the same implicit modifiers as the rest.
	 */
	String added = "ADDED";
	String deleted = "DELETED";
	String updated = "UPDATED";

	public static final String PERMISSION_APPSVIEW = "view_all_applications";
	public static final String PERMISSION_APPCONFIGVIEWLIST = "view_application_configuration_list";
	public static final String PERMISSION_APPCONFIGVIEW = "view_application_configuration";
	public static final String PERMISSION_APPCONFIGEDIT = "edit_application_configuration";
	public static final String PERMISSION_APPMONITORING = "view_all_tabs_for_an_application";
	public static final String PERMISSION_MANAGEGROUP = "manage_group";

	public static final String PERMISSION_SERVICEVIEW = "view_services_menu";

	/**
	 * All three internal names carry the same value, so code cannot tell them apart by value
	 * alone.
	 */
	public static final String userName = "App_Visibility_Internal";
	public static final String userGroupName = "App_Visibility_Internal";
	public static final String authProfileName = "App_Visibility_Internal";

	public static final String EVENTS_CHUNK_SIZE = "EVENTS_CHUNK_SIZE";

}//end of interface
