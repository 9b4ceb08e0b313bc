/*
 * Holds one application's severity and a string-keyed map of its nodes' statuses, and serves as
 * the value type of the application map in AppVisStatusUpdateMessage.
 */
package com.zaldetra.truesight.api.apmapplication.json.pojo;

import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The application Severity and internally its Nodes with respective Severity are mapped to this DTO.
 *
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ApplicationStatus{

	private String applicationID;
	private AppContextEnums.Severity applicationLevelStatus;
	private Map<String,NodeStatus> nodesStatus;
	
	
	
	/**
	 * Starts the application at Severity.OK with no nodes, so a status built by hand has a defined
	 * severity before any node is added.
	 */
	public ApplicationStatus(String applicationID)
	{
		this.applicationID=applicationID;
		this.applicationLevelStatus= AppContextEnums.Severity.OK;
		this.nodesStatus=new HashMap<String,NodeStatus>();
	}
	
	/**
	 * Used by Jackson; leaves the severity and the node map null unless the JSON supplies them.
	 */
	public ApplicationStatus(){}

	
	public String getApplicationID() {
		return applicationID;
	}
	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}
	public AppContextEnums.Severity  getApplicationLevelStatus() {
		return applicationLevelStatus;
	}
	public void setApplicationLevelStatus(AppContextEnums.Severity  applicationLevelStatus) {
		this.applicationLevelStatus = applicationLevelStatus;
	}
	public Map<String, NodeStatus> getNodesStatus() {
		return nodesStatus;
	}
	public void setNodesStatus(Map<String, NodeStatus> nodesStatus) {
		this.nodesStatus = nodesStatus;
	}
}
