package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Links an application node to an APM node. The row holds only its key: application id, app
 * node id and APM node id.
 */
@Entity
@Table(name = "applicationnodeapmnode")
public class ApplicationNodeAPMNode implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ApplicationNodeAPMNodePK apmNodePk;

    public ApplicationNodeAPMNodePK getApmNodePk() {
        return apmNodePk;
    }
}
