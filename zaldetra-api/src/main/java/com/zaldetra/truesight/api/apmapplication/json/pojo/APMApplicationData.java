/*
 * Holds one parsed APM application payload: an array of per-application data, an array of group
 * info and a version ID, all filled by Jackson through the setters.
 */
package com.zaldetra.truesight.api.apmapplication.json.pojo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APMApplicationData {

	 @JsonProperty("applicationsData")
	 private ApplicationData []applicationsData;
	 /**
	  * Has no annotation, so Jackson binds it by its getter and setter name; it stays null if the
	  * key is absent.
	  */
	 private String versionID;
	
	 @JsonProperty("groupsInfo")
	 private GroupInfo []groupsInfo;
	 

	public GroupInfo[] getGroupsInfo() {
		return groupsInfo;
	}

	public void setGroupsInfo(GroupInfo[] groupsInfo) {
		this.groupsInfo = groupsInfo;
	}

	public ApplicationData []getApplicationsData() {
		return applicationsData;
	}
	public void setApplicationsData(ApplicationData []applicationsData) {
		this.applicationsData = applicationsData;
	}
	public String getVersionID() {
		return versionID;
	}

	public void setVersionID(String versionID) {
		this.versionID = versionID;
	}
}
