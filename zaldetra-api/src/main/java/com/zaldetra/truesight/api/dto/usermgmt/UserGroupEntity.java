package com.zaldetra.truesight.api.dto.usermgmt;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A user group assigned to an authorization profile (row of user_group, owned by the profile
 * through auth_profile_id). id is the row id; userGroupId and userGroupName identify the group
 * in its tenant.
 */
@Entity
@Table(name = "user_group")
public class UserGroupEntity {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "id", nullable = false)
    private String id;

    @Column(name = "user_group_id", length = 255)
    private String userGroupId;

    @Column(name = "user_group_name", length = 255)
    private String userGroupName;

    @Column(name = "tenant_name", length = 255)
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
