/*
 * Lazily creates a single facade for agent selection filters. It forwards create, read, update,
 * delete and user-tenant listing to an AgentSelectionFilterPersistenceService built in the private
 * constructor. The facade only adds logging: debug messages guarded by isDebugEnabled, and error
 * messages when a read or update returns null. Results, including null, are returned unchanged,
 * and each CRUD method declares throws Exception, so failures reach the caller.
 */
package com.zaldetra.truesight.api.util.agentSelectionFilter;

import com.zaldetra.truesight.api.dto.AgentSelectionFilter;
import com.zaldetra.truesight.api.util.agentSelectionFilter.persistence.AgentSelectionFilterPersistenceService;
import com.zaldetra.truesight.api.util.agentSelectionFilter.persistence.AgentSelectionFilterPersistenceServiceImpl;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;

public class AgentSelectionFilterService {
    /**
     * Singleton instance.
     */
    private static AgentSelectionFilterService instance = null;
    
    private AgentSelectionFilterPersistenceService service = null;
    
    public static final String INFRAAPP = "InfraApp";

    private final static Log LOGGER = LogManager.getInstance().getLogger(INFRAAPP);
    
    private AgentSelectionFilterService(){
        service = new AgentSelectionFilterPersistenceServiceImpl();
    }
    /**
     * Get singleton Instance
     */
    public static AgentSelectionFilterService getInstance() 
    {
        if (AgentSelectionFilterService.instance == null) {
            AgentSelectionFilterService.instance = new AgentSelectionFilterService();
        }
        return AgentSelectionFilterService.instance;
    }
    
    /**
     * Passes the object to createAgentSelectionFilter and returns its result unchanged. Nothing is
     * logged after the call.
     */
    public AgentSelectionFilter createEventGroup(AgentSelectionFilter agentSelectionFilterobj) throws Exception
    {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("creating a new agent selection filer with object:" + agentSelectionFilterobj);
        AgentSelectionFilter asf = service.createAgentSelectionFilter(agentSelectionFilterobj);
        return asf;
    }
    
    /**
     * A missing filter is logged as an error but returned as null, not thrown, so callers must
     * check the result.
     */
    public AgentSelectionFilter getAgentSelectionFilter(Integer agentSelectionFitlerID) throws Exception
    {
        AgentSelectionFilter asfobj = service.getAgentSelectionFilter(agentSelectionFitlerID);
        if (asfobj == null)
        {
            LOGGER.error("Agent Selection Filter not found with ID:" + agentSelectionFitlerID);
        }
        else
        {
            if (LOGGER.isDebugEnabled()) LOGGER.debug("found group " + asfobj.toString());
        }
        return asfobj;
    }
    
    public AgentSelectionFilter updateAgentSelectionFilter(AgentSelectionFilter agentSelectionFilterobj) throws Exception
    {
        AgentSelectionFilter asfobjUpdated = service.updateAgentSelectionFilter(agentSelectionFilterobj);
        if (asfobjUpdated == null)
        {
            // The id comes from the argument, because the returned object is null here.
            LOGGER.error("UpdateEventGroup: Agent Selection Filter not found with ID:" + agentSelectionFilterobj.getAgentFilterId());
        }
        else
        {
            if (LOGGER.isDebugEnabled()) LOGGER.debug("updated group " + asfobjUpdated.toString());
        }
        return asfobjUpdated;
    }
    
    /**
     * Returns 0 whether or not a filter existed. Failures surface only as exceptions from the
     * persistence call.
     */
    public int deleteAgentSelectionFilter(Integer agentSelectionFilterID) throws Exception
    {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("deleting agent Selection Fitler with id:" + agentSelectionFilterID);
        service.deleteAgentSelectionFilter(agentSelectionFilterID);
        return 0;
    }
    
    public List<AgentSelectionFilter> getAgentSelectionFilters(String username, String tenantname) throws Exception
    {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("getting agent selection filters for user and tenant provided. username:" + username + " tenant name:" + tenantname);
        // The method name is used exactly as the persistence service declares it.
        return service.getAgentSelctionFiltersForUserTenant(username, tenantname);
    }
}
