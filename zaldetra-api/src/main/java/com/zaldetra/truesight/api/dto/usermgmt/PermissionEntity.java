/*
 * JPA mapping of the permission table, whose identity is only its assigned integer id. equals and
 * hashCode ignore name, category and the other columns. Two loaded copies of one row are therefore
 * equal, as in a role's permission set.
 */
package com.zaldetra.truesight.api.dto.usermgmt;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A permission as stored: its id is assigned, not generated, since permissions are product data
 * that roles refer to. action holds a PermissionAction constant name and obj the display name.
 */
@Entity
@Table(name = "permission")
public class PermissionEntity {

    /**
     * There is no generator, so the id must be set with setPermissionId before saving.
     */
    @Id
    @Column(name = "id", nullable = false)
    private Integer permissionId;

    @Column(name = "name", length = 255)
    private String name;

    @Column(name = "category", length = 255)
    private String category;

    @Column(name = "component_type", length = 255)
    private String componentType;

    @Column(name = "action", length = 64)
    private String action;

    @Column(name = "obj", length = 255)
    private String obj;

    @Column(name = "description", length = 1024)
    private String description;

    /**
     * This is a primitive boolean, so an unset value reads as false. It has no setter, so only
     * loading the row fills it.
     */
    @Column(name = "is_default")
    private boolean isDefault;

    public Integer getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(Integer permissionId) {
        this.permissionId = permissionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Equal ids are the same permission; a permission without an id equals only itself.
     */
    @Override
    public int hashCode() {
        // A null id hashes to 0, so unsaved permissions share one bucket but stay unequal.
        return Objects.hashCode(permissionId);
    }

    @Override
    public boolean equals(Object obj) {
        // && binds tighter than ||, so this reads: same object, or another permission whose
        // non-null id equals this one's. Ids 7 and 7 match; null and null do not.
        return this == obj || obj instanceof PermissionEntity && permissionId != null && permissionId.equals(((PermissionEntity) obj).getPermissionId());
    }
}
