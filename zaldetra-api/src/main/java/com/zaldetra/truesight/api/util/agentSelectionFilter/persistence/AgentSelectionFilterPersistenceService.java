/*
 * Declares the calls used to create, update and delete agent selection filters, and to fetch them
 * by id or by user and tenant; the implementation below adds null checks and logging around the
 * DAO.
 */
package com.zaldetra.truesight.api.util.agentSelectionFilter.persistence;

import com.zaldetra.truesight.api.dto.AgentSelectionFilter;

import java.util.List;

public interface AgentSelectionFilterPersistenceService {
	
	public AgentSelectionFilter createAgentSelectionFilter(
			AgentSelectionFilter agentSelctionFilterObj) throws Exception;
	
	public AgentSelectionFilter updateAgentSelectionFilter(
			AgentSelectionFilter agentSelctionFilterObj) throws Exception;
	
	public void deleteAgentSelectionFilter(
			Integer filterID) throws Exception;
	
	public List<AgentSelectionFilter> getAgentSelctionFiltersForUserTenant(
			String userName, String tenantName) throws Exception;
	
	public AgentSelectionFilter getAgentSelectionFilter(Integer filterID) throws Exception;

}
