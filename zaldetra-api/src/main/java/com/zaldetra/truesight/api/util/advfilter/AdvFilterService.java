/*
 * Provides one lazily created, process-wide facade for advanced filter CRUD. It forwards each call
 * to an AdvFilterPersistenceService built in the private constructor and adds debug logging.
 * renameFilter combines two of those calls: it loads a filter with its conditions, changes only
 * the name, and writes the whole object back through updateAdvFilter.
 */
package com.zaldetra.truesight.api.util.advfilter;

import com.zaldetra.truesight.api.dto.AdvFilter;
import com.zaldetra.truesight.api.util.advfilter.persistence.AdvFilterPersistenceService;
import com.zaldetra.truesight.api.util.advfilter.persistence.AdvFilterPersistenceServiceImpl;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;

public class AdvFilterService {

    /**
     * Singleton instance.
     */
    private static AdvFilterService instance = null;

    private AdvFilterPersistenceService service = null;

    public static final String INFRAAPP = "InfraApp";

    private final static Log LOGGER = LogManager.getInstance().getLogger(INFRAAPP);

    private AdvFilterService() {
        service = new AdvFilterPersistenceServiceImpl();
    }

    /**
     * Get singleton Instance
     */
    public static synchronized AdvFilterService getInstance() {
        // getInstance is synchronized, so concurrent first calls cannot construct two facades,
        // each with its own persistence service.
        if (AdvFilterService.instance == null) {
            AdvFilterService.instance = new AdvFilterService();
        }
        return AdvFilterService.instance;
    }

    /**
     * Returns false when no filter exists for the id or when the update throws. The exception is
     * logged at info level and not rethrown, so callers learn of a failure only from the boolean.
     */
    public boolean renameFilter(String newFilterName, Integer filterID) {
        boolean status = true;
        // The filter is read together with its conditions because the update writes back the whole
        // object, so the loaded conditions are persisted again alongside the new name.
        AdvFilter filterobj = service.getFilterAndConditions(filterID);
        if (filterobj == null) {
            status = false;
            return status;
        }
        try {
            filterobj.setName(newFilterName);
            filterobj = updateAdvFilter(filterobj);
        } catch (Exception e) {
            LOGGER.info(e.getMessage() + " failed to rename filter");
            status = false;
        }
        return status;
    }

    public AdvFilter createAdvFilter(AdvFilter advfilterobj) {
        LOGGER.debug("creating a new filter with object:" + advfilterobj);
        AdvFilter advf = service.createFilter(advfilterobj);
        LOGGER.debug("created a new filter with :" + advf);
        return advf;
    }

    /*
     * get all the conditions also for the advfilterid
     */
    public AdvFilter getAdvFilter(Integer filterID) {
        AdvFilter filterobj = service.getFilterAndConditions(filterID);
        LOGGER.debug("found filter " + filterobj);
        return filterobj;
    }

    public AdvFilter updateAdvFilter(AdvFilter filter) {
        AdvFilter filter1 = service.updateFilter(filter);
        LOGGER.debug("updated filter " + filter1);
        return filter1;
    }

    /**
     * Deleting an id with no stored filter does nothing, because the DAO only deletes a row it has
     * loaded.
     */
    public void deleteAdvFilter(Integer filterid) {
        service.deleteFilter(filterid);
        LOGGER.debug("deleted filter:" + filterid);
    }
    
    /**
     * Null tenant and type values are given defaults by the persistence implementation, but a null
     * username yields null instead of a list.
     */
    public List<AdvFilter> getFiltersForUserTenant(String username, String tenantname, Integer type) {
        return service.getFiltersForUserTenant(username, tenantname, type);
    }
}
