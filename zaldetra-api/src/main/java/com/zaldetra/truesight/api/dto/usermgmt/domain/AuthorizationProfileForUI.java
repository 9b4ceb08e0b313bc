package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The UI form of an authorization profile: user groups grouped by tenant, allowed objects grouped
 * by source per object type, and accessToAllObjects when every type is unrestricted.
 */
public class AuthorizationProfileForUI implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private List<Role> roles;
    private Map<String, List<UserGroup>> userGroups;
    private Map<RBACObjectType, RbacObjectDetailsForUI> allowedObjects;
    private boolean accessToAllObjects;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public Map<String, List<UserGroup>> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(Map<String, List<UserGroup>> userGroups) {
        this.userGroups = userGroups;
    }

    public Map<RBACObjectType, RbacObjectDetailsForUI> getAllowedObjects() {
        return allowedObjects;
    }

    public void setAllowedObjects(Map<RBACObjectType, RbacObjectDetailsForUI> allowedObjects) {
        this.allowedObjects = allowedObjects;
    }

    /**
     * The UI entry for one object type, or null when there is none (or no map at all).
     */
    public RbacObjectDetailsForUI getAllowedObjects(RBACObjectType type) {
        return allowedObjects == null ? null : allowedObjects.get(type);
    }

    public boolean isAccessToAllObjects() {
        return accessToAllObjects;
    }

    public void setAccessToAllObjects(boolean accessToAllObjects) {
        this.accessToAllObjects = accessToAllObjects;
    }
}
