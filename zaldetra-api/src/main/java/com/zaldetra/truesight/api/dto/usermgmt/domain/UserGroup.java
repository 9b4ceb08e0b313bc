package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;

/**
 * A user group assigned to an authorization profile. id is the assignment's row id; userGroupId
 * and userGroupName identify the group in its tenant.
 */
public class UserGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String userGroupId;
    private String userGroupName;
    private String tenantName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }
}
