package com.zaldetra.truesight.api.dto.usermgmt;

import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * An authorization profile as stored. Roles are shared and only linked (auth_profile_role). The
 * per-type access rows, the allowed objects and the user groups belong to the profile: each row
 * carries the profile id in its auth_profile_id column, and they are saved and deleted with the
 * profile. Everything loads with the profile, because profiles are converted after their session
 * has closed; the lists load with one extra select each, as Hibernate cannot join-fetch several
 * lists at once.
 */
@Entity
@Table(name = "auth_profile")
public class AuthProfileEntity {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "id", nullable = false)
    private String authProfileId;

    @Column(name = "name", length = 255)
    private String name;

    @Column(name = "description", length = 1024)
    private String desc;

    @Column(name = "ownername", length = 255)
    private String ownername;

    @Column(name = "tenantname", length = 255)
    private String tenantname;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "auth_profile_role", joinColumns = @JoinColumn(name = "auth_profile_id"),
            inverseJoinColumns = @JoinColumn(name = "role_id"))
    private Set<RoleEntity> roles;

    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "auth_profile_id")
    @Fetch(FetchMode.SUBSELECT)
    private List<AuthprofileRBACAccessEntity> rbacObjectsAccess;

    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "auth_profile_id")
    @Fetch(FetchMode.SUBSELECT)
    private List<RBACObjectEntity> rbacEntities;

    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "auth_profile_id")
    @Fetch(FetchMode.SUBSELECT)
    private List<UserGroupEntity> userGroups;

    public String getAuthProfileId() {
        return authProfileId;
    }

    public void setAuthProfileId(String authProfileId) {
        this.authProfileId = authProfileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public Set<RoleEntity> getRoles() {
        return roles;
    }

    public void setRoles(Set<RoleEntity> roles) {
        this.roles = roles;
    }

    public List<AuthprofileRBACAccessEntity> getRbacObjectsAccess() {
        return rbacObjectsAccess;
    }

    public void setRbacObjectsAccess(List<AuthprofileRBACAccessEntity> rbacObjectsAccess) {
        this.rbacObjectsAccess = rbacObjectsAccess;
    }

    public List<RBACObjectEntity> getRbacEntities() {
        return rbacEntities;
    }

    public void setRbacEntities(List<RBACObjectEntity> rbacEntities) {
        this.rbacEntities = rbacEntities;
    }

    public List<UserGroupEntity> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(List<UserGroupEntity> userGroups) {
        this.userGroups = userGroups;
    }
}
