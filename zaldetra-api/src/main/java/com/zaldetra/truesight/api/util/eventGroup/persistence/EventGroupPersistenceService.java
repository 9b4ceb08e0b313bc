package com.zaldetra.truesight.api.util.eventGroup.persistence;

import com.zaldetra.truesight.api.dto.EventGroup;
import com.zaldetra.truesight.api.util.eventGroup.EventGroupNode;

import java.util.List;
import java.util.Set;

/**
 * An interface to handle persistence of EventGroup information.
 * Implementations of the service provide specific persistence mechanism.
 *
 */
public interface EventGroupPersistenceService {

    public EventGroup createEventGroups(EventGroup EventGroupObj) throws Exception;

    public EventGroup updateEventGroups(EventGroup EventGroupObj) throws Exception;

    // will return Ids of object which are deleted
    public List<Integer> deleteEventGroups(Integer EventGroupID) throws Exception;

    /**
     * Returns the group with its conditions, or null if no group has that id.
     */
    public EventGroup getEventGroupsAndConditions(Integer EventGroupID) throws Exception;

    public List<EventGroup>  getEventGroupsForUserTenant(String userName, String  tenantName) throws Exception;

    /**
     * Returns the given groups together with all of their descendants.
     */
    public List<EventGroup> getEventGroupSubTrees (Set<Integer> eventGroupIDs) throws Exception;
    
    /**
     * Returns the chain from the given group up to its topmost stored ancestor.
     */
    public EventGroupNode getEventGroupAncestorPath ( Integer eventGroupId) throws Exception;
    
    public List<EventGroup> getEventGroupsOfScope(Integer scope) throws Exception;

    public List<EventGroup> getAllEventGroups() throws Exception ;

    public List<EventGroup> getEventGroupsForTenant(String tenantname) throws Exception;

    /**
     * Returns the ids of the tenant's top-level groups, those whose parentId is 0.
     */
    public Set<Integer> getIdsForTenantSuperParentEventGroups(String tenantName) throws Exception; //get hold of super parent groups

}
