package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;

/**
 * An object an authorization profile allows. id is the object's own id, rowId the id of the row
 * that stores the grant (null until saved), componentId the server the object comes from, and
 * componentType carries the object's tenant id.
 */
public class RBACObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String rowId;
    private String name;
    private RBACObjectType type;
    private String componentId;
    private String componentType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(RBACObjectType type) {
        this.type = type;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }
}
