package com.zaldetra.truesight.api.dto.usermgmt;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * One object an authorization profile allows (row of rbac_object, owned by the profile through
 * auth_profile_id). id is the row id; rbacObjectId is the id of the object itself, objectType an
 * RBACObjectType name and componentId the server the object comes from.
 */
@Entity
@Table(name = "rbac_object")
public class RBACObjectEntity {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "id", nullable = false)
    private String id;

    @Column(name = "rbac_object_id", length = 255)
    private String rbacObjectId;

    @Column(name = "name", length = 512)
    private String name;

    @Column(name = "object_type", length = 64)
    private String objectType;

    @Column(name = "component_id", length = 255)
    private String componentId;

    @Column(name = "tenant_id", length = 255)
    private String tenantId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRbacObjectId() {
        return rbacObjectId;
    }

    public void setRbacObjectId(String rbacObjectId) {
        this.rbacObjectId = rbacObjectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
