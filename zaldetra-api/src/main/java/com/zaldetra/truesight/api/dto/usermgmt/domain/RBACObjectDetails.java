package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A profile's access to one object type: either unrestricted (every object of the type) or the
 * listed objects only. id is the id of the stored access row. The object list starts empty and
 * is changed in place by callers.
 */
public class RBACObjectDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private boolean unrestrictedAccess;
    private List<RBACObject> rbacObjects = new ArrayList<>();

    public RBACObjectDetails() {
    }

    public RBACObjectDetails(boolean unrestrictedAccess) {
        this.unrestrictedAccess = unrestrictedAccess;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isUnrestrictedAccess() {
        return unrestrictedAccess;
    }

    public void setUnrestrictedAccess(boolean unrestrictedAccess) {
        this.unrestrictedAccess = unrestrictedAccess;
    }

    public List<RBACObject> getRbacObjects() {
        return rbacObjects;
    }
}
