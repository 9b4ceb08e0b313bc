package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * User counts of an automatic application, one row per application under the application's own
 * database id. The counts are kept as the text the APM provider sends.
 */
@Entity
@Table(name = "applicationmetrics")
public class ApplicationMetrics implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "id", length = 128)
    private String id;

    @Column(name = "total_users", length = 255)
    private String TOTAL_USERS;

    @Column(name = "impacted_users", length = 255)
    private String IMPACTED_USERS;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTOTAL_USERS() {
        return TOTAL_USERS;
    }

    public void setTOTAL_USERS(String totalUsers) {
        this.TOTAL_USERS = totalUsers;
    }

    public String getIMPACTED_USERS() {
        return IMPACTED_USERS;
    }

    public void setIMPACTED_USERS(String impactedUsers) {
        this.IMPACTED_USERS = impactedUsers;
    }
}
