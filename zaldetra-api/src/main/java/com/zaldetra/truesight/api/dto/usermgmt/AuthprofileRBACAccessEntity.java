/*
 * Maps one row of the auth_profile_rbac_access table through JPA: a generated string id, the RBAC
 * object type the row covers, and a flag for whether access to that type is unrestricted. The
 * mapping annotations sit on the fields, so the persistence provider reads and writes the fields
 * directly and the accessors serve other callers.
 */
package com.zaldetra.truesight.api.dto.usermgmt;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 
 * Auth profile access entity
 * 
 *
 */
@Entity
@Table(name = "auth_profile_rbac_access")
public class AuthprofileRBACAccessEntity {
    
    /**
     * Hibernate's uuid2 generator fills this on persist, so a new instance can be saved with a
     * null id.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "id", nullable = false)
    private String id;
    
    @Column(name = "rbacObjectType", nullable = false)
    private String rbacObjectType;
    
    /**
     * Because this is a primitive, a newly built instance starts as false.
     */
    @Column(name = "is_unrestricted_access")
    private boolean isUnrestrictedAccess;

    /**
     * Get the id
     * 
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Set id
     * 
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }
    
    
    /**
     * Get the RbacObjectType
     * 
     * @return RbacObjectType
     */
    public String getRbacObjectType() {
        return rbacObjectType;
    }

    /**
     * Set RbacObjectType
     * 
     * @param rbacObjectType
     */
    public void setRbacObjectType(String rbacObjectType) {
        this.rbacObjectType = rbacObjectType;
    }

    /**
     * Get the isUnrestrictedAccess
     * 
     * @return isUnrestrictedAccess
     */
	public boolean isUnrestrictedAccess() {
		// The bean property name is unrestrictedAccess, not the field name.
		return isUnrestrictedAccess;
	}

	/**
     * Set isUnrestrictedAccess
     * 
     * @param isUnrestrictedAccess
     */
	public void setUnrestrictedAccess(boolean isUnrestrictedAccess) {
		this.isUnrestrictedAccess = isUnrestrictedAccess;
	}
}
