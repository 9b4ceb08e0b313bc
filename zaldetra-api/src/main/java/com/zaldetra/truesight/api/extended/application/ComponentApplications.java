/*
 * Holds everything cached for one provider: its applications, APM nodes and groups, and, per
 * application, the nodes, dependencies, metrics and app-node-to-APM mapping. It implements
 * Serializable so it can be stored as an Infinispan value. Getters hand out the live collections,
 * which ApplicationCacheOperations changes while synchronized on the instance. Per-application
 * maps are keyed by the application's appId, not its database id.
 */
package com.zaldetra.truesight.api.extended.application;

import com.zaldetra.truesight.api.dto.appcontext.APMGroup;
import com.zaldetra.truesight.api.dto.appcontext.APMNode;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationMetrics;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeDependency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentApplications  implements Serializable {
	private static final long serialVersionUID = 1L;
	private String providerId;
	private String tenantId;
	private List<APMGroup> applicationsGroupList = new ArrayList<APMGroup>();
	private List<APMNode> apmNodeList = new ArrayList<APMNode>();
	private List<Application> applicationList = new ArrayList<Application>();
	/**
	 * Maps appId to that application's nodes; ApplicationCacheOperations creates each list when an
	 * application is first cached.
	 */
	private Map<String,List<ApplicationNode>> appNodes = new HashMap<>();
	private Map<String,List<ApplicationNodeDependency>> dependencies =new HashMap<>(); 
	private Map<String,ApplicationMetrics> appMetrics =new HashMap<>();
	/**
	 * Maps appId to a map from app node id to the ids of its APM nodes.
	 */
	Map<String,Map<String,List<String>>> appNodeToAPMNodes = new HashMap<>();
	/**
	 * Maps appId to the database id, which is the key used in the model-fetch cache.
	 */
	Map<String,String> appIdToDBId = new HashMap<String,String>();
	
	
	public Map<String, String> getAppIdToDBId() {
		return appIdToDBId;
	}
	public void setAppIdToDBId(Map<String, String> appIdToDBId) {
		this.appIdToDBId = appIdToDBId;
	}
	public Map<String, Map<String, List<String>>> getAppNodeToAPMNodes() {
		return appNodeToAPMNodes;
	}
	/**
	 * Replaces any mapping already held for appId.
	 */
	public void addAppNodeToAPMNodes(String appId,Map<String, List<String>> applicationAppNodeToAPMNodes) {
		this.appNodeToAPMNodes.put(appId, applicationAppNodeToAPMNodes);
	}
	public Map<String, ApplicationMetrics> getAppMetrics() {
		return appMetrics;
	}
	public Map<String, List<ApplicationNode>> getAppNodes() {
		return appNodes;
	}
	public Map<String, List<ApplicationNodeDependency>> getDependencies() {
		return dependencies;
	}
	public String getProviderId() {
		return providerId;
	}
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
	public String getTenantId() {
		return tenantId;
	}
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public List<APMGroup> getApplicationsGroupList() {
		return applicationsGroupList;
	}
	public void setApplicationsGroupList(List<APMGroup> applicationsGroupList) {
		this.applicationsGroupList = applicationsGroupList;
	}
	public List<APMNode> getApmNodeList() {
		return apmNodeList;
	}
	public void setApmNodeList(List<APMNode> apmNodeList) {
		this.apmNodeList = apmNodeList;
	}
	public List<Application> getApplicationList() {
		return applicationList;
	}
	public void setApplicationList(List<Application> applicationList) {
		this.applicationList = applicationList;
	}
	
}
