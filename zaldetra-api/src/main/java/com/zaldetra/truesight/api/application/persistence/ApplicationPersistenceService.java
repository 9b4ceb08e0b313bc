/*
 * Declares the persistence operations for an application model made of application nodes,
 * dependencies between nodes, metrics, APM nodes and links from application nodes to APM nodes,
 * plus an application's severity and CI-association fields. An application can be created in one
 * call with its whole graph, or its parts can be created, updated and deleted later in batches.
 * Batch calls take and return lists or maps. Whole-application update and delete, and the two
 * single-field updates, return a boolean.
 */
package com.zaldetra.truesight.api.application.persistence;

import com.zaldetra.truesight.api.dto.appcontext.APMNode;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationMetrics;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeAPMNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeDependency;

import java.util.List;
import java.util.Map;

public interface ApplicationPersistenceService {

    /**
     * Creates an application together with its nodes, node dependencies, metrics and
     * node-to-APM-node links in one call, so they arrive together rather than through the separate
     * batch methods below.
     */
    public Application createApplication(Application app, List<ApplicationNode> nodeList, List<ApplicationNodeDependency> nodeDependencyList, ApplicationMetrics metric,
            List<ApplicationNodeAPMNode> applicationNodeAPMNodes);

    /**
     * Node and dependency lists are grouped under String keys here, unlike the flat lists taken by
     * createApplication.
     */
    public boolean updateApplication(Application app, Map<String, List<ApplicationNode>> nodeList, Map<String, List<ApplicationNodeDependency>> nodeDependencyList);

    public boolean deleteApplication(String id);

    /**
     * Overload that names the target application by id separately from the data to apply.
     */
    public boolean updateApplication(String applicationId, Application app);

    public Map<String, ApplicationMetrics> updateApplicationMetrics(Map<String, ApplicationMetrics> appMetrics);

    public List<APMNode> createAPMNodes(List<APMNode> apmNodeList);

    public List<APMNode> deleteAPMNodes(List<APMNode> apmNodeList);

    public List<APMNode> updateAPMNodes(List<APMNode> apmNodeList);

    public Map<String, List<String>> createAppNodeToApmNodes(List<ApplicationNodeAPMNode> appToAPMNodes);

    /**
     * Takes a node id plus a map of String to id lists, the same map shape that
     * createAppNodeToApmNodes returns.
     */
    public Map<String, List<String>> deleteAppNodeToApmNodes(String nodeId, Map<String, List<String>> appToAPMNodes);

    public List<ApplicationNode> createApplicationNodes(List<ApplicationNode> appNodes);

    public List<ApplicationNode> deleteApplicationNodes(List<ApplicationNode> appNodes);

    public List<ApplicationNode> updateApplicationNodes(List<ApplicationNode> appNodes);

    public List<ApplicationNodeDependency> createDependencies(List<ApplicationNodeDependency> dependencies);

    public List<ApplicationNodeDependency> deleteDependencies(List<ApplicationNodeDependency> dependencies);

    public List<ApplicationNodeDependency> updateDependencies(List<ApplicationNodeDependency> dependencies);

    /**
     * Sets an application's severity together with a long timestamp in one call.
     */
    public boolean updateApplSeverityInfo(String appId, AppContextEnums.Severity sev, long impactedTS);

    public boolean updateApplCIAssociationInfo(String appId, String associatedCI);
}
