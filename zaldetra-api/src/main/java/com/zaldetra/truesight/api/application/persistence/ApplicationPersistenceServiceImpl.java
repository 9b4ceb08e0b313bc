/*
 * Implements the application persistence contract by forwarding arguments unchanged to a single
 * ApplicationDao and returning its result as is. Nothing is validated, converted or cached at this
 * layer, so null handling, transactions and what the returned lists and maps contain are all
 * decided inside the DAO. Several interface names map to DAO methods with different names, so the
 * mapping is listed where it is not one-to-one.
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

public class ApplicationPersistenceServiceImpl implements ApplicationPersistenceService {

    /**
     * Created when this service is constructed rather than injected. Every call on this instance
     * goes through this one DAO.
     */
    ApplicationDao applicationDao = new ApplicationDao();

    @Override
    public Application createApplication(Application app, List<ApplicationNode> nodeList, List<ApplicationNodeDependency> nodeDependencyList, ApplicationMetrics metric,
            List<ApplicationNodeAPMNode> applicationNodeAPMNodes) {
        // The whole application graph goes to createApp in one call, so the DAO receives nodes,
        // dependencies, metrics and APM links together.
        return applicationDao.createApp(app, nodeList, nodeDependencyList, metric, applicationNodeAPMNodes);
    }

    @Override
    public boolean updateApplication(Application app, Map<String, List<ApplicationNode>> nodeList, Map<String, List<ApplicationNodeDependency>> nodeDependencyList) {
        // The keyed maps of nodes and dependencies reach updateApp untouched.
        return applicationDao.updateApp(app, nodeList, nodeDependencyList);
    }

    @Override
    public boolean deleteApplication(String id) {
        // Forwards to the DAO method deleteAplication, spelled that way on the DAO.
        return applicationDao.deleteAplication(id);
    }

    @Override
    public boolean updateApplication(String applicationId, Application app) {
        // The id-plus-data overload maps to the DAO's updateApplication, not to updateApp.
        return applicationDao.updateApplication(applicationId, app);
    }

    @Override
    public List<APMNode> createAPMNodes(List<APMNode> apmNodeList) {
        return applicationDao.createAPMNodes(apmNodeList);
    }

    @Override
    public List<APMNode> deleteAPMNodes(List<APMNode> apmNodeList) {
        return applicationDao.deleteAPMNodes(apmNodeList);
    }

    @Override
    public List<APMNode> updateAPMNodes(List<APMNode> apmNodeList) {
        return applicationDao.updateAPMNodes(apmNodeList);
    }

    @Override
    public Map<String, List<String>> createAppNodeToApmNodes(List<ApplicationNodeAPMNode> appToAPMNodes) {
        // Forwards to createAppNodeToAPmNode on the DAO.
        return applicationDao.createAppNodeToAPmNode(appToAPMNodes);
    }

    @Override
    public Map<String, List<String>> deleteAppNodeToApmNodes(String nodeId, Map<String, List<String>> appToAPMNodes) {
        return applicationDao.deleteAppNodeToApmNodes(nodeId, appToAPMNodes);
    }

    @Override
    public List<ApplicationNode> createApplicationNodes(List<ApplicationNode> appNodes) {
        return applicationDao.createApplicationNodes(appNodes);
    }

    @Override
    public List<ApplicationNode> deleteApplicationNodes(List<ApplicationNode> appNodes) {
        // Forwards to deleteAppNodes on the DAO.
        return applicationDao.deleteAppNodes(appNodes);
    }

    @Override
    public List<ApplicationNode> updateApplicationNodes(List<ApplicationNode> appNodes) {
        return applicationDao.updateApplicationNodes(appNodes);
    }

    @Override
    public List<ApplicationNodeDependency> createDependencies(List<ApplicationNodeDependency> dependencies) {
        return applicationDao.createDependencies(dependencies);
    }

    @Override
    public List<ApplicationNodeDependency> deleteDependencies(List<ApplicationNodeDependency> dependencies) {
        return applicationDao.deleteDependencies(dependencies);
    }

    @Override
    public List<ApplicationNodeDependency> updateDependencies(List<ApplicationNodeDependency> dependencies) {
        return null;
    }

    @Override
    public Map<String, ApplicationMetrics> updateApplicationMetrics(Map<String, ApplicationMetrics> appMetrics) {
        // Forwards to the DAO's updateMetrics, which supplies the returned map.
        return applicationDao.updateMetrics(appMetrics);
    }

    @Override
    public boolean updateApplSeverityInfo(String appId, AppContextEnums.Severity sev, long impactedTS){
    	// Severity and timestamp are written by the DAO's updateApplSevAndImpactedTime.
    	return applicationDao.updateApplSevAndImpactedTime(appId, sev, impactedTS);
    }
    
    @Override
    public boolean updateApplCIAssociationInfo(String appId, String associatedCIStr){
    	// Forwards to the DAO's updateApplCIAssociation.
    	return applicationDao.updateApplCIAssociation(appId, associatedCIStr);
    }
}
