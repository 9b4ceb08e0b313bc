/*
 * A serializable role record whose fields are set and read through plain accessors. Each
 * permission group is a set, so permissions sharing an id collapse to one entry whatever their
 * selected or default flags.
 */
package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A role: its permissions grouped by component type. A super-admin role holds every permission
 * without listing them.
 */
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String ownername;
    private String tenantname;
    private boolean superAdmin;
    /**
     * Null until setCategorizedPermissions is called; both the setter and the getter pass the same
     * map object through without copying, so a caller's later changes to it show in the role.
     */
    private Map<String, Set<Permission>> categorizedPermissions;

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

    public Map<String, Set<Permission>> getCategorizedPermissions() {
        return categorizedPermissions;
    }

    public void setCategorizedPermissions(Map<String, Set<Permission>> categorizedPermissions) {
        this.categorizedPermissions = categorizedPermissions;
    }
}
