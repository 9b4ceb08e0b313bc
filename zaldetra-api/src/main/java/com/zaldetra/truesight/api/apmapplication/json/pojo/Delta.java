/*
 * Lists what was added to an application: new node relationships and new nodes, each as an array.
 */
package com.zaldetra.truesight.api.apmapplication.json.pojo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Delta {
	

	/**
	 * The JSON keys addedRelationships and addedNodes differ from the field names; each array
	 * stays null when its key is missing.
	 */
	@JsonProperty("addedRelationships")
	private ApplicationNodeRelationship []appNodeRelationships;
	
	@JsonProperty("addedNodes")
	private APMNode []apmNodes;
	
	
	
	
	public ApplicationNodeRelationship[] getAppNodeRelationships() {
		return appNodeRelationships;
	}

	public void setAppNodeRelationships(ApplicationNodeRelationship[] appNodeRelationships) {
		this.appNodeRelationships = appNodeRelationships;
	}

	public APMNode[] getApmNodes() {
		return apmNodes;
	}

	public void setApmNodes(APMNode[] apmNodes) {
		this.apmNodes = apmNodes;
	}

}
