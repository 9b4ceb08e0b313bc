/*
 * Carries one AppVis status update: the server ID plus two string-keyed maps, one of
 * per-application status and one of global node status. Jackson fills it through the no-arg
 * constructor and the setters, while code building a message by hand uses the ID constructor so
 * both maps start empty.
 */
package com.zaldetra.truesight.api.apmapplication.json.pojo;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This DTO class maps the Json status update payload from AppVis.
 *
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class AppVisStatusUpdateMessage{

	
	   //*******Keys in the JSON***************
	   //appVisServerId,applicationsStatus:[[applicationID,[nodesStatus[[nodeKey,[nodeSeverity,["metricName","status","nodeKey"]]]]]],]
	   //nodesGlobalStatus:[[nodeKey,[nodeSeverity,["metricName","status","nodeKey"]]]]
	private String appVisServerID;
	private Map<String,ApplicationStatus> applicationsStatus;
	private Map<String,NodeStatus> nodesGlobalStatus;
	
	
	
	/**
	 * Jackson needs this because another constructor exists; both maps stay null until their
	 * setters run.
	 */
	public AppVisStatusUpdateMessage(){}
	
	
	/**
	 * Starts both maps empty so callers can put entries in straight away.
	 */
	public AppVisStatusUpdateMessage(String appVisServerID)
	{
		this.appVisServerID=appVisServerID;
		this.applicationsStatus=new HashMap<String,ApplicationStatus>();
		this.nodesGlobalStatus=new HashMap<String,NodeStatus>();
	}
	
	public String getAppVisServerID() {
		return appVisServerID;
	}
	public void setAppVisServerID(String appVisServerID) {
		this.appVisServerID = appVisServerID;
	}
	public Map<String, ApplicationStatus> getApplicationsStatus() {
		return applicationsStatus;
	}
	public void setApplicationsStatus(Map<String, ApplicationStatus> applicationsStatus) {
		this.applicationsStatus = applicationsStatus;
	}
	public Map<String, NodeStatus> getNodesGlobalStatus() {
		return nodesGlobalStatus;
	}
	public void setNodesGlobalStatus(Map<String, NodeStatus> nodesGlobalStatus) {
		this.nodesGlobalStatus = nodesGlobalStatus;
	}
}
