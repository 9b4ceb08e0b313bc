package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * This is a wrapper object  to carry information about whether usergroup is restricted or Unrestricted access
 * along with objects per Source.
 *
 */
public class RbacObjectDetailsForUI implements Serializable{
	
	private boolean unrestrictedAccess;
	/** map of RbacObjects per Source . key - bppm1, value - list of rbac objects under bppm1**/
	private Map<String, List<RBACObject>> rbacObjectsperSource;

	/**
	 * The no-arg constructor leaves the map null, so callers must set it before adding objects, as
	 * main does.
	 */
	public RbacObjectDetailsForUI(){}
	
	/**
	 * This constructor starts with an empty mutable map, so objects can be added per source at
	 * once.
	 */
	public RbacObjectDetailsForUI(boolean unrestrictedAccess) {
		this.unrestrictedAccess = unrestrictedAccess;	
		rbacObjectsperSource = new HashMap<String, List<RBACObject>>();
	}
	
	public boolean isUnrestrictedAccess() {
		return unrestrictedAccess;
	}
	
	public void setUnrestrictedAccess(boolean unrestrictedAccess) {
		this.unrestrictedAccess = unrestrictedAccess;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it alter this object.
	 */
	public Map<String, List<RBACObject>> getRbacObjectsperSource() {
		return rbacObjectsperSource;
	}

	public void setRbacObjectsperSource(
			Map<String, List<RBACObject>> rbacObjectsperSource) {
		this.rbacObjectsperSource = rbacObjectsperSource;
	}

	/**
	 * Prints Jackson's JSON for a restricted holder with one source, "BPPM1", holding one object.
	 */
	public static void main(String[] args) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		RbacObjectDetailsForUI r = new RbacObjectDetailsForUI();
		r.setUnrestrictedAccess(false);
		r.setRbacObjectsperSource(new HashMap<String, List<RBACObject>>());
		r.getRbacObjectsperSource().put("BPPM1", new ArrayList<RBACObject>());
		RBACObject rbacObject = new RBACObject();
		rbacObject.setId("1");
		rbacObject.setName("object-1");
		r.getRbacObjectsperSource().get("BPPM1").add(rbacObject);
		
		System.out.println(objectMapper.writeValueAsString(r));
	}
	
}
