/*
 * Serves as the embeddable composite key for an application node dependency, made of an id plus
 * source and destination node ids, each in a column of up to 128 characters. equals and hashCode
 * both use all three fields, so two keys match only when every part matches, and a null part
 * matches only null.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * This POJO Class is to hold the primary key field set of AppNodeDependency.
 * 
 */
@Embeddable
public class AppNodeDependencyPK implements Serializable {

    @Column(name="id_fk",length = 128)
    private String id;

    @Column(name="sourceappnodeid",length = 128)
    private String sourceAppNodeId;

    @Column(name="destinationappnodeid",length = 128)
    private String destinationAppNodeId;

    /**
     * The no-argument constructor lets JPA create the embeddable before filling in its fields.
     */
    public AppNodeDependencyPK() {
        super();
    }

    /**
     * Arguments go in the order id, source node id, destination node id, so swapping the last two
     * yields a different key.
     */
    public AppNodeDependencyPK(String id, String sourceappnodeid, String destinationAppNodeId) {
        super();
        this.id = id;
        this.sourceAppNodeId = sourceappnodeid;
        this.destinationAppNodeId = destinationAppNodeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSourceAppNodeId() {
        return sourceAppNodeId;
    }

    public void setSourceAppNodeId(String sourceAppNodeId) {
        this.sourceAppNodeId = sourceAppNodeId;
    }

    public String getDestinationAppNodeId() {
        return destinationAppNodeId;
    }

    public void setDestinationAppNodeId(String destinationAppNodeId) {
        this.destinationAppNodeId = destinationAppNodeId;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppNodeDependencyPK)) {
            return false;
        }
        AppNodeDependencyPK other = (AppNodeDependencyPK) o;
        return Objects.equals(id, other.id)
                && Objects.equals(sourceAppNodeId, other.sourceAppNodeId)
                && Objects.equals(destinationAppNodeId, other.destinationAppNodeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sourceAppNodeId, destinationAppNodeId);
    }

    /**
     * Appends the three fields with no separator, so id "7", source "a1" and destination "b2" give
     * "7a1b2", and a null part prints as "null".
     */
    public String toString(){
    	StringBuilder sb = new StringBuilder();
    	sb.append(id).append(sourceAppNodeId).append(destinationAppNodeId);
    	return sb.toString();
    }
}
