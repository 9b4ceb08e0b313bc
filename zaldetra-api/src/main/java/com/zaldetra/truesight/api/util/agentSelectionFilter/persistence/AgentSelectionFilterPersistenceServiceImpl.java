/*
 * Implements the persistence service by checking arguments, logging and handing each call to one
 * AgentSelectionFilterDao. A null filter, or a null user or tenant name, returns null without
 * reaching the database. Other calls pass straight through, so DAO exceptions reach the caller
 * unchanged.
 */
package com.zaldetra.truesight.api.util.agentSelectionFilter.persistence;

import com.zaldetra.truesight.api.dto.AgentSelectionFilter;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;

public class AgentSelectionFilterPersistenceServiceImpl implements
		AgentSelectionFilterPersistenceService {

	/**
	 * The DAO keeps no per-call state, so one instance per service serves every call.
	 */
	private AgentSelectionFilterDao agentSelectionFilterDao = new AgentSelectionFilterDao();
	public static final String CMA_APP = "CMA";
	private static final Log _logger = LogManager.getInstance().getLogger(
			"CMA");

	@Override
	public AgentSelectionFilter createAgentSelectionFilter(
			AgentSelectionFilter filter) throws Exception {
		// A null filter returns null instead of failing, so callers must check the result before
		// reading its id.
		if (null == filter) {
			_logger.debug("Object recieved for creating AgentSelectionFilter is null ");
			return null;
		}
		// The guard skips building the concatenated message when debug logging is off.
		if (_logger.isDebugEnabled()) {
			_logger.debug("Creating agent selection filter with name "
					+ filter.getName() + " for user:" + filter.getUser_name()
					+ " for tenant:" + filter.getTenant_name());
		}
		filter = agentSelectionFilterDao.create(filter);
		if (_logger.isDebugEnabled()) {
			_logger.debug("created filter with id " + filter.getAgentFilterId());
		}
		return filter;
	}

	@Override
	public AgentSelectionFilter updateAgentSelectionFilter(
			AgentSelectionFilter filter) throws Exception {
		// As with create, a null filter returns null and nothing is written.
		if (null == filter) {
			return null;
		}
		_logger.debug("Updating agent selection filter with name "
				+ filter.getName() + " for user:" + filter.getUser_name()
				+ " for tenant:" + filter.getTenant_name());
		filter = agentSelectionFilterDao.update(filter);
		return filter;
	}
	
	@Override
	public void deleteAgentSelectionFilter(Integer filterID) throws Exception {
		_logger.debug("deleting agent selection filter id:" + filterID);
		// An id with no row raises the DAO's _FOR_DELETE exception, which this method passes on.
		agentSelectionFilterDao.delete(filterID);
		
	}
	
	@Override
	public AgentSelectionFilter getAgentSelectionFilter(Integer filterID) throws Exception {
		_logger.debug("getting agent selection filter id:" + filterID);
		// Returns null when no row has this id.
		return agentSelectionFilterDao.getAgentSelectionFilter(filterID);
		
	}

	@Override
	public List<AgentSelectionFilter> getAgentSelctionFiltersForUserTenant(
			String userName, String tenantName) throws Exception {
		// Either name being null returns null rather than an empty list, so null means rejected
		// input and an empty list means no matching filters.
		if (userName == null) {
			_logger.debug("getFiltersForUser received userName is null -- cannot return filters");
			return null;
		}
		if (tenantName == null) {
			_logger.debug("getFiltersForUser received tenantName is null  -- cannot return filters");
			return null;
		}

		List<AgentSelectionFilter> definitions = null;
		definitions = agentSelectionFilterDao
				.getAgentSelectionFiltersForUserTenant(userName, tenantName);
		if (_logger.isDebugEnabled()) {
			_logger.debug("Retrieved "
					+ (definitions != null ? definitions.size() : 0)
					+ " AdvFilter ForUser: " + userName + " of tenant:"
					+ tenantName);
		}
		return definitions;
	}
}
