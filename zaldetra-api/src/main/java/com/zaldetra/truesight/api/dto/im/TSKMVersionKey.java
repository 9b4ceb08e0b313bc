/*
 * Immutable key whose equality and hash both come from the server id and the unique id, so two
 * keys built separately from the same pair find the same map entry.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.Objects;

/**
 * Cache key of a PATROL instance version: the data provider's server id and the instance's
 * unique id.
 */
public class TSKMVersionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int serverID;
    private final String uniqueId;

    public TSKMVersionKey(int serverID, String uniqueId) {
        this.serverID = serverID;
        this.uniqueId = uniqueId;
    }

    public int getServerID() {
        return serverID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverID, uniqueId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TSKMVersionKey other = (TSKMVersionKey) obj;
        // Uses getClass rather than instanceof, so a subclass never equals a plain key;
        // Objects.equals lets two null unique ids match.
        return serverID == other.serverID && Objects.equals(uniqueId, other.uniqueId);
    }

    @Override
    public String toString() {
        // Joins the two parts with a plus: server 3 and id "ab" give "3+ab".
        return serverID + "+" + uniqueId;
    }
}
