package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An authorization profile: the roles it gives to its user groups and, per object type, the
 * objects those users may see.
 */
public class AuthorizationProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private String ownername;
    private String tenantname;
    private List<Role> roles;
    private List<UserGroup> userGroups;
    private Map<RBACObjectType, RBACObjectDetails> allowedObjects;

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

    public String getOwnername() {
        return ownername;
    }

    public void setOwnername(String ownername) {
        this.ownername = ownername;
    }

    public String getTenantname() {
        return tenantname;
    }

    public void setTenantname(String tenantname) {
        this.tenantname = tenantname;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public List<UserGroup> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(List<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }

    public Map<RBACObjectType, RBACObjectDetails> getAllowedObjects() {
        return allowedObjects;
    }

    public void setAllowedObjects(Map<RBACObjectType, RBACObjectDetails> allowedObjects) {
        this.allowedObjects = allowedObjects;
    }

    /**
     * The access for one object type, or null when the profile has none for it (or no map at
     * all).
     */
    public RBACObjectDetails getAllowedObjects(RBACObjectType type) {
        return allowedObjects == null ? null : allowedObjects.get(type);
    }
}
