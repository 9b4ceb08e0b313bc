/*
 * A serializable permission whose fields are filled through setters after construction, with only
 * the selected flag given up front. Identity rests on the id alone, so a permission can sit in a
 * role's set of permissions and is matched there regardless of its name, action or flags.
 */
package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * A permission a role can grant. componentType groups permissions in a role; selected tells
 * whether the role holds it, defaultSelection whether new roles get it by default. Permissions
 * are equal when their ids are.
 */
public class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only field equals and hashCode use; once a permission is in a hash-based set, changing
     * its id leaves the entry stored under its old hash, so lookups stop finding it.
     */
    private Integer id;
    private String name;
    private String displayName;
    private String description;
    private String category;
    private String componentType;
    private PermissionAction action;
    private boolean defaultSelection;
    private boolean selected;

    /**
     * The only constructor: every field but selected starts as null or false until its setter is
     * called.
     */
    public Permission(boolean selected) {
        this.selected = selected;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public PermissionAction getAction() {
        return action;
    }

    public void setAction(PermissionAction action) {
        this.action = action;
    }

    public void setDefaultSelection(boolean defaultSelection) {
        this.defaultSelection = defaultSelection;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        // Two permissions whose ids are both null count as equal, which matches the zero hash
        // Objects.hashCode gives a null id; a null or non-Permission argument yields false.
        return obj instanceof Permission && Objects.equals(id, ((Permission) obj).id);
    }
}
