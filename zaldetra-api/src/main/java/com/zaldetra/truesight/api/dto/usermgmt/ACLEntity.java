/*
 * JPA mapping of the acl table. Hibernate fills aclId with a generated UUID string when the row is
 * first saved. The other columns are nullable text with length caps, and criteriaUI carries the
 * joined criteria.
 */
package com.zaldetra.truesight.api.dto.usermgmt;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * An access control list as stored. criteriaUI holds the policy criteria joined into one string
 * by ConvertUtil (each criterion preceded by the U+2060 delimiter).
 */
@Entity
@Table(name = "acl")
public class ACLEntity {

    /**
     * The uuid2 strategy produces a UUID in its text form, so the key column holds a string, not a
     * number.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "id", nullable = false)
    private String aclId;

    @Column(name = "name", length = 255)
    private String name;

    /**
     * The field is named desc but maps to the description column.
     */
    @Column(name = "description", length = 1024)
    private String desc;

    @Column(name = "ownername", length = 255)
    private String ownername;

    @Column(name = "tenantname", length = 255)
    private String tenantname;

    /**
     * The 8192-character cap covers the whole joined criteria text, delimiters included, so many
     * or long criteria can exceed the declared column length.
     */
    @Column(name = "criteria_ui", length = 8192)
    private String criteriaUI;

    public String getAclId() {
        return aclId;
    }

    public void setAclId(String aclId) {
        this.aclId = aclId;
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

    public String getCriteriaUI() {
        return criteriaUI;
    }

    public void setCriteriaUI(String criteriaUI) {
        this.criteriaUI = criteriaUI;
    }
}
