package com.zaldetra.truesight.api.dto.usermgmt;

import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A role as stored, with the permissions it grants through the role_permission join table. The
 * permissions load with the role, because roles are converted after their session has closed;
 * saving a role never saves the permissions themselves.
 */
@Entity
@Table(name = "role")
public class RoleEntity {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "id", nullable = false)
    private String roleId;

    @Column(name = "name", length = 255)
    private String name;

    @Column(name = "ownername", length = 255)
    private String ownername;

    @Column(name = "tenantname", length = 255)
    private String tenantname;

    @Column(name = "is_super_admin")
    private boolean superAdmin;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "role_permission", joinColumns = @JoinColumn(name = "role_id"),
            inverseJoinColumns = @JoinColumn(name = "permission_id"))
    private Set<PermissionEntity> permissions;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public boolean isSuperAdmin() {
        return superAdmin;
    }

    public void setSuperAdmin(boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    public Set<PermissionEntity> getPermissions() {
        return permissions;
    }

    public void setPermissions(Set<PermissionEntity> permissions) {
        this.permissions = permissions;
    }

    /**
     * Equal ids are the same role; a role not saved yet (no id) equals only itself.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(roleId);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof RoleEntity && roleId != null && roleId.equals(((RoleEntity) obj).getRoleId());
    }
}
