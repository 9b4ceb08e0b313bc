package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A node reported by an APM provider, stored in the apmnode table. Two nodes are equal when they
 * have the same provider and the same APM node id, whatever their database id, because the caches
 * hold nodes per provider and look them up by APM node id.
 */
@Entity
@Table(name = "apmnode")
public class APMNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database id, the decimal text of the next hibernate_sequence value, as for Application.
     */
    @Id
    @GenericGenerator(name = "tsapmnodeid_generator", strategy = "com.zaldetra.truesight.api.dto.appcontext.ApplicationIdGenerator")
    @GeneratedValue(generator = "tsapmnodeid_generator")
    private String id;

    @Column(name = "apmnodeid", length = 128)
    private String apmNodeId;

    @Column(name = "providerid", length = 128)
    private String providerId;

    @Column(name = "displayname", length = 255)
    private String displayName;

    @Column(name = "nodetype", length = 255)
    private String nodeType;

    /**
     * Database id of the associated device as decimal text, or null when there is none.
     */
    @Column(name = "deviceid", length = 128)
    private String deviceId;

    @Column(name = "lastmodifiedtimestamp")
    private long lastModifiedTime;

    public String getId() {
        return id;
    }

    public String getApmNodeId() {
        return apmNodeId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(providerId, apmNodeId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof APMNode)) {
            return false;
        }
        APMNode other = (APMNode) obj;
        return Objects.equals(providerId, other.getProviderId()) && Objects.equals(apmNodeId, other.getApmNodeId());
    }
}
