/*
 * Adapts AdvFilterDao to the persistence service interface, adding null guards, argument defaults
 * and debug logging around each DAO call. A null filter passed to create or update returns null
 * without touching the DAO. Delete and single lookups pass the id straight through. The
 * user-tenant listing requires a user name and fills in GLOBAL_TENANT and the event filter type
 * when tenant or type are null.
 */
package com.zaldetra.truesight.api.util.advfilter.persistence;

import com.zaldetra.truesight.api.dto.AdvFilter;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;

/**
 * Simple implementation for @AdvFilterPersistenceService
 * 
 */
public class AdvFilterPersistenceServiceImpl implements AdvFilterPersistenceService {

    private static final String GLOBAL_USER = "GLOBAL_USER";
    /**
     * This is the same literal that the DAO query treats as the global tenant.
     */
    private static final String GLOBAL_TENANT = "GLOBAL_TENANT";

    private static String PERSISTENCE_SERVICE = "PERSISTENCE SERVICE :: ";

    /**
     * Each instance creates its own DAO in the constructor. DAO exceptions propagate out of every
     * method unchanged.
     */
    private AdvFilterDao advFilterDao;

    public static final String INFRAAPP = "InfraApp";

    private final static Log _logger = LogManager.getInstance().getLogger(INFRAAPP);

    public AdvFilterPersistenceServiceImpl() {
        super();
        this.advFilterDao = new AdvFilterDao();
    }

    @Override
    public AdvFilter createFilter(AdvFilter filter) {
        if (null == filter) {
            _logger.debug("Object received for creating AdvFilter is null ");
            return null;
        }
        // The isDebugEnabled check avoids building the message string when debug logging is off.
        if (_logger.isDebugEnabled()) {
            _logger.debug("creating filter with name " + filter.getName());
        }

        filter = this.advFilterDao.create(filter);

        if (_logger.isDebugEnabled()) {
            _logger.debug("created filter with id " + filter.getAdvFilterID());
        }

        return filter;
    }

    @Override
    public AdvFilter updateFilter(AdvFilter filter) {
        if (null == filter) {
            return null;
        }
        _logger.debug("in update FILTER: filter object" + filter + "&& filter id set to"
                + filter.getAdvFilterID());

        filter = this.advFilterDao.update(filter);
        return filter;
    }

    @Override
    public void deleteFilter(Integer filterID) {
        this.advFilterDao.delete(filterID);
    }

    @Override
    public AdvFilter getFilterAndConditions(Integer filterID) {
        AdvFilter objAdvFilter = this.advFilterDao.getFilterWithConditions(filterID);
        return objAdvFilter;
    }

    @Override
    public List<AdvFilter> getFiltersForUserTenant(String userName, String tenantName, Integer type) {

        // A null user name yields null, not an empty list, so callers must check for null.
        if (userName == null) {
            _logger.debug("getFiltersForUser received userName is null -- cannot return filters");
            return null;
        }

        if (tenantName == null) {
            _logger.debug("getFiltersForUser received tenantName is null ");
            // With GLOBAL_TENANT as the tenant, the query returns global rows of that tenant plus
            // the user's non-global rows stored under it.
            tenantName = AdvFilterPersistenceServiceImpl.GLOBAL_TENANT;

        }
        if (type == null) {
            _logger.debug("type is null, so getting for event");
            type = AdvFilter.EVENT_FILTER;
        }

        List<AdvFilter> definitions =
                this.advFilterDao.getFiltersForUserTenant(userName, tenantName, type);

        if (_logger.isDebugEnabled()) {
            // A null result from the DAO is logged as a count of 0.
            _logger.debug(
                    "Retrieved " + (definitions != null ? definitions.size() : 0) + " AdvFilter ForUser: "
                            + userName);
        }

        return definitions;
    }


}
