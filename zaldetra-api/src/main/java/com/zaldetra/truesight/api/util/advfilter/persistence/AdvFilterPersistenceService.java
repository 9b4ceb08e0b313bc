/*
 * Declares the storage operations that the advanced filter facade calls, addressing each filter by
 * its Integer id and narrowing user-tenant listings by an Integer type.
 */
package com.zaldetra.truesight.api.util.advfilter.persistence;

import com.zaldetra.truesight.api.dto.AdvFilter;

import java.util.List;

/**
 * Persistence Service interface for AdvFilter
 * 
 */
public interface AdvFilterPersistenceService {

    AdvFilter createFilter(AdvFilter filter);

    AdvFilter updateFilter(AdvFilter filter);

    void deleteFilter(Integer filterID);

    AdvFilter getFilterAndConditions(Integer filterID);

    List<AdvFilter> getFiltersForUserTenant(String userName, String tenantName, Integer type);


}
