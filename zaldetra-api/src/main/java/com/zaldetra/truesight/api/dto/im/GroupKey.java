package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a group: the id of its data provider (server id, 0 for local groups) and the group
 * id. Its text is "serverId+groupId", the form group links store and parse.
 * Both parts feed hashCode, so a key must not change while it is held in a hash-based collection.
 */
public class GroupKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private int serverID;
    private String groupID;

    public GroupKey(int serverID, String groupID) {
        this.serverID = serverID;
        this.groupID = groupID;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverID, groupID);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GroupKey other = (GroupKey) obj;
        return serverID == other.serverID && Objects.equals(groupID, other.groupID);
    }

    @Override
    public String toString() {
        return serverID + "+" + groupID;
    }
}
