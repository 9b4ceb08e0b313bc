/*
 * Holds two serializable key sets, one of group keys and one of app key strings, with add, remove
 * and membership checks. The add and remove calls report whether the set actually changed, and the
 * getters hand out the live sets, so changes made through them change this object.
 */
package com.zaldetra.truesight.api.lookup;

import com.zaldetra.truesight.api.dto.im.GroupKey;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ContainerKeys implements Serializable {
    private static final long serialVersionUID = 1L;
    Set<GroupKey> groupKeys = new HashSet<>();
    Set<String> appKeys = new HashSet<>();

    public boolean containsGroupKey(GroupKey key) {
        return groupKeys.contains(key);
    }

    public boolean containsAppKey(String key) {
        return appKeys.contains(key);
    }

    /**
     * Returns true only when the key was new; a duplicate leaves the set as it is and returns
     * false.
     */
    public boolean addGroupKey(GroupKey key) {
        boolean exists = containsGroupKey(key);
        if(!exists) {
            groupKeys.add(key);
        }
        return !exists;
    }

    /**
     * Returns true only when the key was present and has now been removed.
     */
    public boolean removeGroupKey(GroupKey key) {
        boolean exists = containsGroupKey(key);
        if(exists) {
            groupKeys.remove(key);
        }
        return exists;
    }

    public void addAllGroupKeys(Set<GroupKey> keys) {
        groupKeys.addAll(keys);
    }

    public boolean addAppKey(String key) {
        boolean exists = containsAppKey(key);
        if(!exists) {
            appKeys.add(key);
        }
        return !exists;
    }

    public void addAllAppKeys(Set<String> keys) {
        appKeys.addAll(keys);
    }

    public Set<GroupKey> getGroupKeys() {
        return groupKeys;
    }
    public Set<String> getAppKeys() {
        return appKeys;
    }
}
