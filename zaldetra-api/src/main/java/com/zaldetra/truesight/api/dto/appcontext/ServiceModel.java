/*
 * Holds a graph of CI nodes and CIRelationship edges, plus a string-to-integer map for expanded
 * nodes. All three start empty, and the setters replace them whole.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ServiceModel {

	private Set<CI> nodes = new HashSet<>();
	private Set<CIRelationship> relations = new HashSet<>();
	/**
	 * Left out of toString, so a printed model shows only its nodes and relations.
	 */
	private Map<String,Integer> expandedNodeMap = new HashMap<>();
	
	public ServiceModel() {}
	
	/**
	 * Returns the live set, so changes made by callers alter this model directly.
	 */
	public Set<CI> getNodes() {
		return nodes;
	}

	public void setNodes(Set<CI> nodes) {
		this.nodes = nodes;
	}

	public Set<CIRelationship> getRelations() {
		return relations;
	}

	public void setRelations(Set<CIRelationship> relations) {
		this.relations = relations;
	}
	
	public Map<String, Integer> getExpandedNodeMap() {
		return expandedNodeMap;
	}

	public void setExpandedNodeMap(Map<String, Integer> expandedNodeMap) {
		this.expandedNodeMap = expandedNodeMap;
	}

	@Override
	public String toString() {
		return "ServiceModel [nodes=" + nodes + ", relations=" + relations + "]";
	}

}
