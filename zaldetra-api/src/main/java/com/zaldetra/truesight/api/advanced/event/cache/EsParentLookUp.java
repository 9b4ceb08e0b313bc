/*
 * Declares a lookup of event parent entries keyed by parent ID. Entries are loaded, checked,
 * fetched and inserted, and their group, application or service terms are added or removed for
 * sets of devices and parents. Container lookup deltas and per-device parent clearing and
 * re-adding are also applied through it.
 */
package com.zaldetra.truesight.api.advanced.event.cache;

import com.zaldetra.truesight.api.advanced.event.cache.dto.EsEventParentDTO;
import com.zaldetra.truesight.api.lookup.ContainerLookupDelta;

import java.util.HashSet;
import java.util.Set;

public interface EsParentLookUp {

    static enum ASSOCIATED_TERMS { 
        GROUP, 
        APPLICATION, 
        SERVICE };
    
    /**
     * Interface fields are implicitly public static final, so this one HashSet is shared by every
     * implementation and caller; only the reference is fixed, not its contents.
     */
    static Set<String> idInsertInProgress = new HashSet<String>();
    
    public void load();

    public boolean isParentExist(String parentID);

    public EsEventParentDTO getParentEntry(String parentID);

    public void insertParent(EsEventParentDTO dto);

    public void deleteAssociateTerm(ASSOCIATED_TERMS terms, Set<String> deviceSet, Set<String> parentIDs);

    public void addAssociateTerm(ASSOCIATED_TERMS terms, Set<String> deviceSet, Set<String> parentIDs);

    public void processLookupDelta(ContainerLookupDelta delta);
    
    public void clearParentForDevice(String deviceId, String parentID);
    
    public void reAddDeviceOnRevisit(String deviceId, String parentID);
}
