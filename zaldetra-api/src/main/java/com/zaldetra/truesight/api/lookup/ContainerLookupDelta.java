/*
 * Gathers one round of lookup changes: ContainerKeysDelta maps keyed by string for dev, inst and
 * apmNode lookups, app strings added for auto sync, changed CIs, a destination server id and an
 * app db id to app id map. Callers fill the collections through the getters, which return the live
 * maps and sets; only the server id has a setter.
 */
package com.zaldetra.truesight.api.lookup;

import com.zaldetra.truesight.api.dto.im.CIKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ContainerLookupDelta {
    Map<String, ContainerKeysDelta> devLookupDelta = new HashMap<>();
    Map<String, ContainerKeysDelta> instLookupDelta = new HashMap<>();
    Map<String, ContainerKeysDelta> apmNodeLookupDelta = new HashMap<>();
    Set<String> addedAutoSyncApps = new HashSet<>();
    Set<CIKey> changedCIs = new HashSet<>();
    /**
     * Stays null until setEventDestinationServerId is called.
     */
    String eventDestinationServerId;
    Map<String,String> appDbIdToAppId = new HashMap<>();

    public Map<String, ContainerKeysDelta> getDevLookupDelta() {
        return devLookupDelta;
    }
    public Map<String, ContainerKeysDelta> getInstLookupDelta() {
        return instLookupDelta;
    }
    public Set<CIKey> getChangedCIs() {
        return changedCIs;
    }
    public Map<String, ContainerKeysDelta> getApmNodeLookupDelta() {
        return apmNodeLookupDelta;
    }
    public String getEventDestinationServerId() {
        return eventDestinationServerId;
    }
    public void setEventDestinationServerId(String eventDestinationServerId) {
        this.eventDestinationServerId = eventDestinationServerId;
    }
    public Set<String> getAddedAutoSyncApps() {
        return addedAutoSyncApps;
    }
    public Map<String, String> getAppDbIdToAppId() {
        return appDbIdToAppId;
    }
}
