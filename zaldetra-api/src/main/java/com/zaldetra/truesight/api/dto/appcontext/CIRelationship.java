package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;
import java.util.Objects;

/**
 * A provider-to-consumer relationship between two CIs of one data provider (server id). The
 * active flag is state, not identity: equals and hashCode use server id, provider and consumer
 * only, so a cached relationship can be found and its flag updated.
 */
public class CIRelationship implements Serializable {

    private static final long serialVersionUID = 1L;

    private int serverId;
    private String provider;
    private String consumer;
    private boolean active;

    public int getServerId() {
        return serverId;
    }

    public String getProvider() {
        return provider;
    }

    public String getConsumer() {
        return consumer;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverId, provider, consumer);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CIRelationship)) {
            return false;
        }
        CIRelationship other = (CIRelationship) obj;
        return serverId == other.serverId && Objects.equals(provider, other.provider)
                && Objects.equals(consumer, other.consumer);
    }

    @Override
    public String toString() {
        return "CIRelationship [serverId=" + serverId + ", provider=" + provider + ", consumer=" + consumer
                + ", active=" + active + "]";
    }
}
