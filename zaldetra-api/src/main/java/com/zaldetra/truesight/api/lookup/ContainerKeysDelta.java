/*
 * Carries the group keys and app keys added to and removed from one container as four plain sets,
 * each set and read through a paired accessor.
 */
package com.zaldetra.truesight.api.lookup;

import com.zaldetra.truesight.api.dto.im.GroupKey;

import java.util.HashSet;
import java.util.Set;

public class ContainerKeysDelta {
    Set<GroupKey> addedGroupKeys = new HashSet<>();
    Set<GroupKey> removedGroupKeys = new HashSet<>();
    /**
     * Unlike the group key sets, both app key sets start null until a setter assigns them, so
     * readers must allow for null.
     */
    Set<String> addedAppKeys;
    Set<String> removedAppKeys;

    public Set<GroupKey> getAddedGroupKeys() {
        return addedGroupKeys;
    }
    /**
     * Replaces the set reference rather than copying into it.
     */
    public void setAddedGroupKeys(Set<GroupKey> addedGroupKeys) {
        this.addedGroupKeys = addedGroupKeys;
    }
    public Set<GroupKey> getRemovedGroupKeys() {
        return removedGroupKeys;
    }
    public void setRemovedGroupKeys(Set<GroupKey> removedGroupKeys) {
        this.removedGroupKeys = removedGroupKeys;
    }
    public Set<String> getAddedAppKeys() {
        return addedAppKeys;
    }
    public void setAddedAppKeys(Set<String> addedAppKeys) {
        this.addedAppKeys = addedAppKeys;
    }
    public Set<String> getRemovedAppKeys() {
        return removedAppKeys;
    }
    public void setRemovedAppKeys(Set<String> removedAppKeys) {
        this.removedAppKeys = removedAppKeys;
    }
}
