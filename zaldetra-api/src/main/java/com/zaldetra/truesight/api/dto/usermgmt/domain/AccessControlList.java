/*
 * Serializable carrier of an access control list with plain get and set pairs. policyCondition can
 * be set but has no getter here, so callers read the criteria as a list through policyCriteria.
 */
package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;
import java.util.List;

/**
 * An access control list: its policy criteria, and policyCondition, the same criteria as the one
 * stored string they were read from.
 */
public class AccessControlList implements Serializable {

    /**
     * The version is fixed at 1 so serialized copies stay readable while the fields keep their
     * types; an incompatible field change calls for a new value.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private String ownername;
    private String tenantname;
    private String policyCondition;
    /**
     * This is null until a list is set. The getter returns this same list, not a copy, so changes
     * made through it show here.
     */
    private List<String> policyCriteria;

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

    public void setPolicyCondition(String policyCondition) {
        this.policyCondition = policyCondition;
    }

    public List<String> getPolicyCriteria() {
        return policyCriteria;
    }

    public void setPolicyCriteria(List<String> policyCriteria) {
        this.policyCriteria = policyCriteria;
    }
}
