/*
 * Implements the persistence service by passing each call to one EventGroupDao, adding null guards
 * on the input and debug logging of counts and ids. Null handling differs by method. Create and
 * update return null for a null group without touching the database. The user-tenant lookup
 * returns null for a null user and falls back to the global tenant for a null tenant. The
 * remaining methods pass their arguments straight through.
 */
package com.zaldetra.truesight.api.util.eventGroup.persistence;

import com.zaldetra.truesight.api.dto.EventGroup;
import com.zaldetra.truesight.api.util.eventGroup.EventGroupNode;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventGroupPersistenceServiceImpl implements EventGroupPersistenceService   {

    /**
     * The DAO has no instance fields, so one instance serves every call, and each DAO method
     * manages its own transactions.
     */
    private EventGroupDao eventGroupDao = new EventGroupDao();
	public static final String INFRAAPP = "InfraApp";
    private static final Log _logger = LogManager.getInstance().getLogger(INFRAAPP);
    private static final String GLOBAL_USER = "GLOBAL_USER";
    /**
     * Must equal the DAO's GLOBAL_TENANT literal, because the value substituted for a null tenant
     * is compared against stored tenant names.
     */
    private static final String GLOBAL_TENANT = "GLOBAL_TENANT";

	@Override
	public EventGroup createEventGroups(EventGroup eventGroup) throws Exception {
		
        if(null == eventGroup){
            _logger.debug("Object received for creating EventGroup is null ");
            return null;
        }
		if(_logger.isDebugEnabled())
		 _logger.debug("creating group with name " +eventGroup.getName());
		
		// The DAO returns the same object with its id set and its conditions restored. It throws
		// if the parent is missing or if a sibling already has the name.
		eventGroup =  eventGroupDao.create(eventGroup);
		
		if(_logger.isDebugEnabled())
			_logger.debug("created group with id " +eventGroup.getEventGroupID());
		
		return eventGroup;
	}

	@Override
	public EventGroup updateEventGroups(EventGroup eventGroup){
		if(null == eventGroup)
			return null;

		_logger.debug("in update Event Group: eventGroup object"+eventGroup+"&& event Group id set to"+eventGroup.getEventGroupID());
		eventGroup = eventGroupDao.update(eventGroup);
		
		return eventGroup;
	}

	@Override
	public List<Integer> deleteEventGroups(Integer eventGroupID) {
		// Returns the deleted ids, the given one first. The list includes every descendant and any
		// other group the DAO found without a parent.
		return eventGroupDao.delete(eventGroupID );
	}

	@Override
	public EventGroup getEventGroupsAndConditions(Integer eventGroupID) {
		EventGroup objEventGroup = eventGroupDao.getEventGroupWithConditions(eventGroupID);
		return objEventGroup;
	}
    @Override
    public List<EventGroup> getEventGroupsForTenant(String tenantName) throws Exception {
        List<EventGroup> definitions = eventGroupDao.getEventGroupForTenant(tenantName) ;
        _logger.debug("Retrieved " + (( definitions != null) ? definitions.size() : 0) + " EventGroups ForTenant: " + tenantName);
        return definitions;
    }

    @Override
    public List<EventGroup> getAllEventGroups() throws Exception {
        List<EventGroup> definitions = eventGroupDao.getAllEventGroup() ;
        _logger.debug("Retrieved " + (( definitions != null) ? definitions.size() : 0) + " EventGroups returned ");
        return definitions;
    }

    
    @Override
    public List<EventGroup> getEventGroupsForUserTenant(String userName,String tenantName) {

        if (userName == null) {
            _logger.debug("getEventGroupsForUserTenant received userName is null -- cannot return event Groups");
            // Returns null rather than an empty list, so callers must check for it.
            return null;
        }
        if (tenantName == null) {
            _logger.debug("getEventGroupsForUserTenant received tenantName is null ");
            // With the tenant replaced, both sides of the DAO's tenant test compare against
            // GLOBAL_TENANT. Only global-tenant groups owned by the user or by GLOBAL_USER are
            // then returned.
            tenantName = GLOBAL_TENANT;
        }
        
        List<EventGroup> definitions = eventGroupDao.getEventGroupForUserTenant(userName, tenantName) ;
        if (_logger.isDebugEnabled()) {
            _logger.debug("Retrieved " + (( definitions != null) ? definitions.size() : 0) + " EventGroups ForUser: " + userName);
        }
        return definitions;
    }
    
    
    @Override
    public Set<Integer> getIdsForTenantSuperParentEventGroups(String tenantName) {
        Set<Integer> resultSet = new HashSet<>();
        // The empty set built above is discarded and replaced by the set the DAO returns.
        resultSet = eventGroupDao.getIdsForTenantSuperParentEventGroups (tenantName );

        return resultSet;
    }
    
    @Override
    public List<EventGroup> getEventGroupSubTrees(Set<Integer> eventGroupIDs) {
        return eventGroupDao.getEventGroupSubTrees(eventGroupIDs );
    }
    
    @Override
    public EventGroupNode getEventGroupAncestorPath(Integer eventGroupId) throws Exception {
        return eventGroupDao.getEventGroupAncestorPath( eventGroupId);
    }

    @Override
    public List<EventGroup> getEventGroupsOfScope(Integer scope) throws Exception {
        return eventGroupDao.getEventGroupsOfScope(scope);
    }
    
    
    private static String PERSISTENCE_SERVICE = "PERSISTENCE SERVICE :: ";



}
