/*
 * Enumerates the categories a permission can belong to. Constant names mix upper-case and
 * underscored mixed-case forms, and Enum.valueOf matches them exactly, so "Execution" resolves but
 * "EXECUTION" throws IllegalArgumentException.
 */
package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;

/**
 * Permissions category 
 * 
 *
 */
public enum PermissionCategory implements Serializable {
    DATACOLLECT, EVENT, GRAPH, MISC, WEBSERVICES, PRODADMIN, REPORT, SLO, THRESHOLD, SERVICEMODEL, UIADMIN,PROVISIONING,UNIFIEDADMIN, AGENTACTIONS,
    Execution,Agents,Applications,Locations_Synthetic,Entry_Point_Configuration,Application,Locations,APM_Agent_Policies,
    Components,APM_Integrations,APM_Collector_Policies,Recording_Configuration,Traces,Single_trace,All_Transaction,Executions_Plans,Technology_Configuration
}
