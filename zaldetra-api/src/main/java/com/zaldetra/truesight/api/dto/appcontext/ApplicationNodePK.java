/*
 * Serves as an embeddable composite key. Equality and hashing use both string parts, so two keys
 * built separately from the same pair match in sets, maps and the persistence context.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of an application node: the owning application's database id (column id_fk) and the
 * node id within that application.
 */
@Embeddable
public class ApplicationNodePK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "id_fk", length = 128)
    private String id;

    @Column(name = "nodeid", length = 128)
    private String nodeId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Objects.hash accepts nulls, so a key with a missing part still hashes. It uses the same two
     * fields as equals, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, nodeId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ApplicationNodePK)) {
            return false;
        }
        ApplicationNodePK other = (ApplicationNodePK) obj;
        // Objects.equals treats two nulls as equal. So keys (null, n1) and (null, n1) match, while
        // (a1, n1) and (a1, n2) do not.
        return Objects.equals(id, other.getId()) && Objects.equals(nodeId, other.getNodeId());
    }
}
