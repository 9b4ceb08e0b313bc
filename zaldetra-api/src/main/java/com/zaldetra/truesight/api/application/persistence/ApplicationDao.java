/*
 * Stores applications and their child rows (nodes, node dependencies, links from application nodes
 * to APM nodes, and metrics), plus APM nodes, through the current Hibernate session of the shared
 * PersistenceManager. Each child row carries the application's database id in its key. createApp
 * copies the generated id into each child, and the delete paths match children by that same id.
 * Whole-application writes (createApp, updateApp, updateApplication, deleteAplication) run in one
 * transaction that rolls back completely on any exception. The batch methods open one transaction
 * per element and return only the elements whose commit succeeded. Exceptions raised inside a
 * transaction are caught and logged with an error code, then reported as null, false or a shorter
 * result.
 */
package com.zaldetra.truesight.api.application.persistence;

import com.zaldetra.truesight.api.dto.appcontext.APMNode;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationMetrics;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeAPMNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeDependency;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Holds no state apart from the logger, so every call works only through whatever session is
 * current for the calling thread's context.
 */
public class ApplicationDao { 

    /**
     * Shared static logger. Debug messages are wrapped in isDebugEnabled checks so their string
     * concatenation is skipped when debug logging is off.
     */
    private static final Log mLogger = LogManager.getInstance().getLogger("AppContextApplication");

    /**
     * Inserts app and all supplied child rows in a single transaction and returns the persistent
     * application, or null after a rollback if any step fails. Null child lists are skipped. The
     * metric is stored only for AUTOMATIC applications. Each child's key object must be non-null,
     * because its id is overwritten with the application's generated id.
     */
    public Application createApp(Application app, List<ApplicationNode> nodeList, List<ApplicationNodeDependency> nodeDependencyList, ApplicationMetrics metric,
            List<ApplicationNodeAPMNode> applicationNodeAPMNodes) {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        // Placeholder only: it is replaced by the loaded instance, and the failure path returns
        // null instead of it.
        Application dbApp = new Application();
        try {
            if (mLogger.isDebugEnabled())
                mLogger.debug("Request to create application(name) " + app.getName() + " in DB start");
            session.beginTransaction();
            // save assigns the generated id to app, which the next line reads. Every child key
            // depends on that id, so the save has to come first.
            session.save(app);
            String id = app.getId();
            // Inside the same session, loading an id that was just saved resolves to the instance
            // already attached. Changes made to dbApp are therefore flushed at commit without an
            // explicit update call.
            dbApp = (Application) session.load(Application.class, id);
            // For MANUAL applications whose appId is null or empty, the database id doubles as the
            // appId: a generated id "x" makes appId "x". Other types keep the appId they were
            // given.
            if (dbApp.getApplicationtype().equals(AppContextEnums.ApplicationType.MANUAL) && (app.getAppId() == null || app.getAppId().length() == 0))
                dbApp.setAppId(id);
            if (nodeList != null)
                for (ApplicationNode node : nodeList) {
                    // The key's id is stamped with this application's id whatever the caller put
                    // there, so the node is tied to the row just saved.
                    node.getAppNodePK().setId(id);
                    session.save(node);
                }

            if (nodeDependencyList != null)
                for (ApplicationNodeDependency nodedependency : nodeDependencyList) {
                    nodedependency.getAppNodeDepPK().setId(id);
                    session.save(nodedependency);

                }
            // Metrics reuse the application's id as their own id. deleteAplication relies on this
            // when it removes metrics by that id.
            if (metric != null && AppContextEnums.ApplicationType.AUTOMATIC.equals(app.getApplicationtype())) {
                metric.setId(id);
                session.save(metric);
            }

            // An empty list is treated the same as null: no link rows are written.
            if (applicationNodeAPMNodes != null && applicationNodeAPMNodes.size() > 0) {
                for (ApplicationNodeAPMNode apmNode : applicationNodeAPMNodes) {
                    apmNode.getApmNodePk().setId(id);
                    session.save(apmNode);
                }
            }

            // A single commit flushes every save plus dbApp's appId change. If the commit throws,
            // the catch rolls back and nothing from this call remains.
            session.getTransaction().commit();
            if (mLogger.isDebugEnabled())
                mLogger.debug("Request to create application(name) " + app.getName() + " in DB end");
        }
        catch (Exception exception) {
            // The error code is followed directly by the application name, with no separator.
            mLogger.error("BMC_TS-AC000008E" + app.getName(), exception);
            if (session != null)
                session.getTransaction().rollback();
            return null;
        }
        return dbApp;
    }

    /**
     * Copies the editable fields from app onto the stored row, then applies node and dependency
     * changes grouped by action name, all in one transaction. Returns true only when the commit
     * succeeds. Both maps must be non-null: a null map throws inside the try, which rolls
     * everything back and returns false. Keys other than the recognised action names are ignored.
     */
    public boolean updateApp(Application app, Map<String, List<ApplicationNode>> nodeList, Map<String, List<ApplicationNodeDependency>> nodeDependencyList) {
        boolean success = false;
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        Application dbApp = new Application();
        try {
            if (mLogger.isDebugEnabled())
                mLogger.debug("Request to update application(dbId) " + app.getId() + " in DB start");
            session.beginTransaction();
            String id = app.getId();
            // The id comes from app, so app must carry the database id of an existing application
            // rather than its appId.
            dbApp = (Application) session.load(Application.class, id);
            if (dbApp != null) {
                dbApp.setName(app.getName());
                dbApp.setDisplayName(app.getDisplayName());
                dbApp.setDescription(app.getDescription());
                dbApp.setSource(app.getSource());
                // Severity and the time it started are copied only for SERVICE applications; other
                // types keep their stored values.
                if (dbApp.getApplicationtype().equals(AppContextEnums.ApplicationType.SERVICE)) {
                    dbApp.setSeverity(app.getSeverity());
                    dbApp.setSeveritySince(app.getSeveritySince());
                }
                dbApp.setImportance(app.getImportance());
                dbApp.setAutoSync(app.getAutoSync());
                dbApp.setLastModifiedTime(app.getLastModifiedTime());
                dbApp.setSynthetic(app.getSynthetic());
                dbApp.setEumApp(app.getEumApp());
                dbApp.setAssociatedCI(app.getAssociatedCI());
                dbApp.setAutoSync(app.getAutoSync());
                dbApp.setComputationModel(app.getComputationModel());
                // Field changes are registered here but written together with the node and
                // dependency changes at the single commit below.
                session.update(dbApp);
                // Node actions: DELETED removes rows by application id and node id through a bulk
                // HQL delete, ADDED inserts new rows, and UPDATED updates existing rows. ADDED and
                // UPDATED nodes have the application id stamped into their key first. The three
                // actions run in the map's key iteration order.
                for (String action : nodeList.keySet()) {
                    if ("DELETED".equals(action) && nodeList.get("DELETED") != null)
                        for (ApplicationNode node : nodeList.get("DELETED")) {
                            // A fresh query is built for each deleted node; only the nodeId
                            // parameter changes between iterations, and the id always comes from
                            // app.
                            Query queryForNode = session
                                    .createQuery("delete from ApplicationNode applicationnode where applicationnode.appNodePK.id = :id and applicationnode.appNodePK.nodeId = :nodeId");
                            queryForNode.setParameter("id", id);
                            queryForNode.setParameter("nodeId", node.getAppNodePK().getNodeId());
                            queryForNode.executeUpdate();
                        }
                    else if ("ADDED".equals(action) && nodeList.get("ADDED") != null)
                        for (ApplicationNode node : nodeList.get("ADDED")) {
                            node.getAppNodePK().setId(id);
                            session.save(node);

                        }
                    else if ("UPDATED".equals(action) && nodeList.get("UPDATED") != null)
                        for (ApplicationNode node : nodeList.get("UPDATED")) {
                            node.getAppNodePK().setId(id);
                            session.update(node);
                        }
                }

                // Dependency actions cover only ADDED and DELETED; an UPDATED entry in this map
                // has no effect. Deleted dependencies are matched by application id plus source
                // and destination node ids.
                for (String action : nodeDependencyList.keySet()) {
                    if ("ADDED".equals(action) && nodeDependencyList.get("ADDED") != null)
                        for (ApplicationNodeDependency nodeDep : nodeDependencyList.get("ADDED")) {
                            nodeDep.getAppNodeDepPK().setId(id);
                            session.save(nodeDep);
                        }
                    else if ("DELETED".equals(action) && nodeDependencyList.get("DELETED") != null)
                        for (ApplicationNodeDependency nodeDep : nodeDependencyList.get("DELETED")) {
                            Query queryForNodeDependency = session
                                    .createQuery("delete from ApplicationNodeDependency appnodedependency where appnodedependency.appNodeDepPK.id = :id and "
                                            + "appnodedependency.appNodeDepPK.sourceAppNodeId  = :sourceAppNodeId and appnodedependency.appNodeDepPK.destinationAppNodeId = :destinationAppNodeId");
                            queryForNodeDependency.setParameter("id", id);
                            queryForNodeDependency.setParameter("sourceAppNodeId", nodeDep.getAppNodeDepPK().getSourceAppNodeId());
                            queryForNodeDependency.setParameter("destinationAppNodeId", nodeDep.getAppNodeDepPK().getDestinationAppNodeId());
                            queryForNodeDependency.executeUpdate();
                        }
                }

            }
            // If any node or dependency change throws before this point, the catch rolls back the
            // field copies as well, so the application is never left half-updated.
            session.getTransaction().commit();
            if (mLogger.isDebugEnabled())
                mLogger.debug("Request to update application(dbId) " + app.getId() + " in DB end");
            success = true;
        }
        catch (Exception exception) {
            // The debug line uses the business appId, while the error line uses the name; neither
            // logs the database id.
            mLogger.debug("Exception while updating an Application : (" + app.getAppId() + ")");
            mLogger.error("BMC_TS-AC000026E" + app.getName(), exception);
            if (session != null)
                session.getTransaction().rollback();
        }
        return success;
    }

    /**
     * Saves each link in its own transaction and returns a map from application-node id to the APM
     * node ids whose save committed. Example: saving (A1,P1), (A1,P2), (A2,P3) where the second
     * save fails yields {A1=[P1], A2=[P3]}. An application node appears in the result only if at
     * least one of its links was stored. Keys are saved as given, so each must already hold its
     * application id.
     */
    public Map<String, List<String>> createAppNodeToAPmNode(List<ApplicationNodeAPMNode> appToAppNodeToAPMNodes) {
        Map<String, List<String>> createdSuccessfully = new HashMap<String, List<String>>();
        // Declared outside the loop so both catch blocks can roll back the transaction begun in
        // the current iteration.
        Session session = null;
        for (ApplicationNodeAPMNode apmNode : appToAppNodeToAPMNodes) {
            try {
                // The inner try isolates a failed save: it rolls back, logs, and continue skips
                // recording that link.
                try {
                    session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                    session.beginTransaction();
                    session.save(apmNode);
                    session.getTransaction().commit();
                }
                catch (Exception ex) {
                    if (session != null)
                        session.getTransaction().rollback();
                    mLogger.error("BMC_TS-AC000012E", ex);
                    continue;
                }
                // Grouping step: the first committed link for an application node creates its
                // list, and later links for the same node are appended to it.
                String appNodeId = apmNode.getApmNodePk().getAppNodeId();
                if (createdSuccessfully.get(appNodeId) == null) {
                    List<String> apmNodeIds = new ArrayList<String>();
                    apmNodeIds.add(apmNode.getApmNodePk().getApmNodeId());
                    createdSuccessfully.put(appNodeId, apmNodeIds);
                }
                else {
                    createdSuccessfully.get(appNodeId).add(apmNode.getApmNodePk().getApmNodeId());
                }
            }
            catch (Exception exception) {
                // Handles exceptions raised outside the save, during grouping. The key triple is
                // logged only when the key object exists, so the logging itself cannot fail on a
                // null key.
                if (session != null)
                    session.getTransaction().rollback();
                if (apmNode.getApmNodePk() != null) {
                    String logString = apmNode.getApmNodePk().getId() + ":" + apmNode.getApmNodePk().getAppNodeId() + ":"
                            + apmNode.getApmNodePk().getApmNodeId();
                    if (mLogger.isDebugEnabled())
                        mLogger.debug("Exception while saving AppNodeTOAPMNode : (" + logString + ")");
                }
                mLogger.error("BMC_TS-AC000012E", exception);
            }
        }
        return createdSuccessfully;
    }

    /**
     * Deletes the links of application id for each (application node, APM node) pair, one
     * transaction per pair. Returns, for every application node in the input, the APM node ids
     * whose delete committed, possibly as an empty list. A pair counts as deleted once its commit
     * succeeds, even if no row matched. Example: id X with {A1=[P1,P2]} where P2 fails gives
     * {A1=[P1]}.
     */
    public Map<String, List<String>> deleteAppNodeToApmNodes(String id, Map<String, List<String>> appToAPMNodes) {

        Map<String, List<String>> deletedSuccessfully = new HashMap<String, List<String>>();
        Session session = null;
        for (String appNodeId : appToAPMNodes.keySet()) {
            List<String> successfullyDeletedAPMNodes = new ArrayList<String>();
            // Each value list is iterated outside the try, so every key must map to a non-null
            // list.
            for (String apmNodeId : appToAPMNodes.get(appNodeId)) {
                try {
                    session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                    session.beginTransaction();
                    // The three-part match removes exactly one link; the same APM node linked
                    // under other application nodes or applications is left untouched.
                    Query queryForAppNode = session
                            .createQuery("delete from ApplicationNodeAPMNode applicationnodeapmnode where applicationnodeapmnode.apmNodePk.id = :id and applicationnodeapmnode.apmNodePk.appNodeId = :appnodeid and applicationnodeapmnode.apmNodePk.apmNodeId = :apmnodeid");
                    queryForAppNode.setParameter("id", id);
                    queryForAppNode.setParameter("appnodeid", appNodeId);
                    queryForAppNode.setParameter("apmnodeid", apmNodeId);

                    queryForAppNode.executeUpdate();
                    session.getTransaction().commit();
                    successfullyDeletedAPMNodes.add(apmNodeId);

                } catch (Exception exception) {
                    if (session != null)
                        session.getTransaction().rollback();
                    String logString = id + ":" + appNodeId + ":" + apmNodeId;
                    if (mLogger.isDebugEnabled())
                        mLogger.debug("Exception while saving AppNodeTOAPMNode : (" + logString + ")");
                    mLogger.error("BMC_TS-AC000021E", exception);

                }

            }
            // Stored even when empty, so the caller sees every requested application node and can
            // tell which pairs failed.
            deletedSuccessfully.put(appNodeId, successfullyDeletedAPMNodes);
        }

        return deletedSuccessfully;
    }

    /**
     * Inserts each node in its own transaction and returns those whose commit succeeded, in input
     * order. A failure on one node rolls back only that node. Keys are saved as given, so each
     * must already carry its application id.
     */
    public List<ApplicationNode> createApplicationNodes(List<ApplicationNode> appNodes) {
        List<ApplicationNode> successList = new ArrayList<>();
        Session session = null;
        for (ApplicationNode applicationNode : appNodes)
            try {
                session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                session.beginTransaction();
                session.save(applicationNode);
                session.getTransaction().commit();
                successList.add(applicationNode);

            }
            catch (Exception exception) {
                if (session != null)
                    session.getTransaction().rollback();
                // The null-key guard keeps the key logging in this catch block from throwing.
                if (applicationNode.getAppNodePK() != null) {
                    String logString = applicationNode.getAppNodePK().getId() + ":" + applicationNode.getAppNodePK().getNodeId();
                    if (mLogger.isDebugEnabled())
                        mLogger.debug("Exception while saving ApplicationNode: (" + logString + ")");
                }

                mLogger.error("BMC_TS-AC000013E", exception);

            }

        return successList;
    }

    /**
     * Updates each node in its own transaction and returns those whose commit succeeded, in input
     * order. Nodes whose update fails are rolled back, logged and left out of the result.
     */
    public List<ApplicationNode> updateApplicationNodes(List<ApplicationNode> appNodes) {
        List<ApplicationNode> successList = new ArrayList<>();
        Session session = null;
        for (ApplicationNode applicationNode : appNodes) {
            try {
                session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                session.beginTransaction();
                session.update(applicationNode);
                session.getTransaction().commit();
                successList.add(applicationNode);

            }
            catch (Exception exception) {
                if (session != null)
                    session.getTransaction().rollback();
                if (applicationNode.getAppNodePK() != null) {
                    String logString = applicationNode.getAppNodePK().getId() + ":" + applicationNode.getAppNodePK().getNodeId();
                    if (mLogger.isDebugEnabled())
                        mLogger.debug("Exception while updating ApplicationNode: (" + logString + ")");
                }

                mLogger.error("BMC_TS-AC000024E", exception);
            }
        }
        return successList;
    }

    /**
     * Inserts each dependency in its own transaction and returns those whose commit succeeded.
     * Keys are saved as given, including the application id and the source and destination node
     * ids.
     */
    public List<ApplicationNodeDependency> createDependencies(List<ApplicationNodeDependency> dependencies) {

        List<ApplicationNodeDependency> successList = new ArrayList<>();
        Session session = null;
        for (ApplicationNodeDependency dependency : dependencies) {
            try {
                session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                session.beginTransaction();
                session.save(dependency);
                session.getTransaction().commit();
                successList.add(dependency);
            }
            catch (Exception exception) {
                if (session != null)
                    session.getTransaction().rollback();
                if (dependency.getAppNodeDepPK() != null) {
                    String logString = dependency.getAppNodeDepPK().getId() + ":" + dependency.getAppNodeDepPK().getSourceAppNodeId() + ":"
                            + dependency.getAppNodeDepPK().getDestinationAppNodeId();
                    if (mLogger.isDebugEnabled())
                        mLogger.debug("Exception while creating AppNodedependency : (" + logString + ")");
                }

                mLogger.error("BMC_TS-AC000014E", exception);

            }
        }
        return successList;
    }

    /**
     * Deletes each node by its key's application id and node id through a bulk HQL delete, one
     * transaction per node. Returns the nodes whose commit succeeded, even when no row matched. A
     * node with a null key fails inside the try and is logged only with the error code, without
     * its key.
     */
    public List<ApplicationNode> deleteAppNodes(List<ApplicationNode> appNodes) {

        List<ApplicationNode> successList = new ArrayList<>();
        Session session = null;
        for (ApplicationNode applicationNode : appNodes)
            try {
                session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                session.beginTransaction();

                // Only the node row is removed; dependencies and APM links that reference this
                // node are not touched here.
                Query queryForNode = session
                        .createQuery("delete from ApplicationNode applicationnode where applicationnode.appNodePK.id = :id and applicationnode.appNodePK.nodeId = :nodeId");
                queryForNode.setParameter("id", applicationNode.getAppNodePK().getId());
                queryForNode.setParameter("nodeId", applicationNode.getAppNodePK().getNodeId());
                queryForNode.executeUpdate();
                session.getTransaction().commit();
                successList.add(applicationNode);
            }
            catch (Exception exception) {
                if (session != null)
                    session.getTransaction().rollback();
                if (applicationNode.getAppNodePK() != null) {
                    String logString = applicationNode.getAppNodePK().getId() + ":" + applicationNode.getAppNodePK().getNodeId();
                    if (mLogger.isDebugEnabled())
                        mLogger.debug("Exception while deleting ApplicationNode: (" + logString + ")");
                }

                mLogger.error("BMC_TS-AC000015E", exception);

            }

        return successList;
    }

    /**
     * Deletes each dependency matched by application id plus source and destination node ids, one
     * transaction per dependency. Returns those whose commit succeeded, whether or not a row
     * matched.
     */
    public List<ApplicationNodeDependency> deleteDependencies(List<ApplicationNodeDependency> dependencies) {

        List<ApplicationNodeDependency> successList = new ArrayList<>();
        Session session = null;
        for (ApplicationNodeDependency dependency : dependencies)
            try {
                session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                session.beginTransaction();
                Query queryForNodeDependency = session.createQuery("delete from ApplicationNodeDependency appnodedependency "
                        + "where appnodedependency.appNodeDepPK.id = :id and appnodedependency.appNodeDepPK.sourceAppNodeId  = "
                        + ":sourceAppNodeId and appnodedependency.appNodeDepPK.destinationAppNodeId = :destinationAppNodeId");
                queryForNodeDependency.setParameter("id", dependency.getAppNodeDepPK().getId());
                queryForNodeDependency.setParameter("sourceAppNodeId", dependency.getAppNodeDepPK().getSourceAppNodeId());
                queryForNodeDependency.setParameter("destinationAppNodeId", dependency.getAppNodeDepPK().getDestinationAppNodeId());
                queryForNodeDependency.executeUpdate();
                session.getTransaction().commit();
                successList.add(dependency);
            }
            catch (Exception exception) {
                if (session != null)
                    session.getTransaction().rollback();
                if (dependency.getAppNodeDepPK() != null) {
                    String logString = dependency.getAppNodeDepPK().getId() + ":" + dependency.getAppNodeDepPK().getSourceAppNodeId() + ":"
                            + dependency.getAppNodeDepPK().getDestinationAppNodeId();
                    if (mLogger.isDebugEnabled())
                        mLogger.debug("Exception while deleting AppNodedependency : (" + logString + ")");
                }

                mLogger.error("BMC_TS-AC000016E", exception);

            }

        return successList;
    }

    /**
     * Copies the same kind of fields as updateApp but makes no node changes. It reads the row with
     * get, which yields null for an unknown id; in that case it commits the empty transaction and
     * returns false. Unlike updateApp it also copies tenantId, and it does not touch the EUM flag
     * or the associated CI.
     */
    public boolean updateApplication(String id, Application app) {
        boolean status = false;
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        Application dbApp = new Application();
        try {
            session.beginTransaction();
            dbApp = (Application) session.get(Application.class, id);
            if (dbApp != null) {
                dbApp.setName(app.getName());
                dbApp.setDisplayName(app.getDisplayName());
                dbApp.setDescription(app.getDescription());
                dbApp.setSource(app.getSource());
                if (dbApp.getApplicationtype().equals(AppContextEnums.ApplicationType.SERVICE)) {
                    dbApp.setSeverity(app.getSeverity());
                    dbApp.setSeveritySince(app.getSeveritySince());
                }
                dbApp.setImportance(app.getImportance());
                dbApp.setAutoSync(app.getAutoSync());
                dbApp.setLastModifiedTime(app.getLastModifiedTime());
                dbApp.setSynthetic(app.getSynthetic());
                dbApp.setAutoSync(app.getAutoSync());
                dbApp.setComputationModel(app.getComputationModel());
                dbApp.setTenantId(app.getTenantId());
                // The update is registered here; status turns true before the commit, but a
                // failing commit still lands in the catch, which returns false.
                session.update(dbApp);
                status = true;
            }
            else
                status = false;
            // The commit runs in both branches, so the transaction begun above is always closed
            // before the method returns.
            session.getTransaction().commit();
            return status;
        }
        catch (Exception exception) {
            if (session != null)
                session.getTransaction().rollback();

            mLogger.error("BMC_TS-AC000017E", exception);
            return false;
        }

    }

    /**
     * Package-private. For each entry it looks up the stored metrics by the value's own id, not by
     * the map key, and copies only the total and impacted user counts. Returns map key to managed
     * metrics for the entries that were found and committed. Entries with no stored row are
     * committed unchanged and omitted: {app1 -> id m1} with m1 missing returns an empty map.
     */
    Map<String, ApplicationMetrics> updateMetrics(Map<String, ApplicationMetrics> appMetrics) {

        Map<String, ApplicationMetrics> successfullyUpdated = new HashMap<>();
        Session session = null;
        for (String appId : appMetrics.keySet()) {
            try {
                session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                session.beginTransaction();
                // A null value for a key throws here, inside the try, so that entry is rolled
                // back, logged and skipped.
                ApplicationMetrics metrics = (ApplicationMetrics) session.get(ApplicationMetrics.class, appMetrics.get(appId).getId());
                if (metrics != null) {
                    metrics.setTOTAL_USERS(appMetrics.get(appId).getTOTAL_USERS());
                    metrics.setIMPACTED_USERS(appMetrics.get(appId).getIMPACTED_USERS());
                    session.update(metrics);
                    // The commit sits inside the found branch so that only committed metrics are
                    // put into the result.
                    session.getTransaction().commit();
                    successfullyUpdated.put(appId, metrics);
                }
                else
                    session.getTransaction().commit();
            }
            catch (Exception exception) {
                if (session != null)
                    session.getTransaction().rollback();
                if (mLogger.isDebugEnabled())
                    mLogger.debug("Exception while updating Metrics for application(appId): (" + appId + ")");

                mLogger.error("BMC_TS-AC000018E", exception);

            }
        }
        return successfullyUpdated;
    }

    /**
     * Removes the application and, in the same transaction, every node, dependency, APM link and
     * metrics row keyed by its id. Returns true when the commit succeeds, including when no
     * application has that id, in which case nothing is deleted. Any exception rolls back all five
     * deletes and returns false.
     */
    public boolean deleteAplication(String id) {
        if (mLogger.isDebugEnabled())
            mLogger.debug("Delete application from Database for given DBId " + id + " start");
        boolean status = false;
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        Application dbApp = new Application();
        try {
            session.beginTransaction();
            dbApp = (Application) session.get(Application.class, id);
            // Child rows are removed only when the application row is found; if it is absent, rows
            // carrying this id stay in place.
            if (dbApp != null) {
                // The entity delete is queued until flush, while the bulk HQL deletes below run at
                // once. All of them commit or roll back together.
                session.delete(dbApp);
                Query queryForAppNode = session.createQuery("delete from ApplicationNode applicationnode where applicationnode.appNodePK.id = :id");
                queryForAppNode.setParameter("id", id);
                queryForAppNode.executeUpdate();

                Query queryForNodeDependency = session.createQuery("delete from ApplicationNodeDependency appnodedependency where appnodedependency.appNodeDepPK.id = :id");
                queryForNodeDependency.setParameter("id", id);
                queryForNodeDependency.executeUpdate();

                Query applicationNodeAPMNodeQuery = session.createQuery("delete from ApplicationNodeAPMNode applicationNodeAPMNode where applicationNodeAPMNode.apmNodePk.id = :id");
                applicationNodeAPMNodeQuery.setParameter("id", id);
                applicationNodeAPMNodeQuery.executeUpdate();

                // This works because createApp stores metrics under the application's id.
                Query queryForAppMetric = session.createQuery("delete from ApplicationMetrics where id = :id");
                queryForAppMetric.setParameter("id", id);
                queryForAppMetric.executeUpdate();

            }
            session.getTransaction().commit();
            status = true;

        }
        catch (Exception exception) {
            if (mLogger.isDebugEnabled())
                mLogger.debug("Exception while deleting an application for dbId : (" + id + ")");

            mLogger.error("BMC_TS-AC000019E", exception);
            if (session != null)
                session.getTransaction().rollback();
            return false;
        }
        if (mLogger.isDebugEnabled())
            mLogger.debug("Delete application from Database for given DBId " + id + " end");
        return status;
    }

    /**
     * Deletes each APM node by its id through a bulk HQL delete, each in its own transaction.
     * Returns the nodes whose commit succeeded, whether or not a row matched. Rows in
     * ApplicationNodeAPMNode that point at the node are not touched here.
     */
    public List<APMNode> deleteAPMNodes(List<APMNode> apmNodeList) {
        List<APMNode> deletedSuccessfully = new ArrayList<>();
        Session session = null;
        for (APMNode apmNode : apmNodeList) {
            try {
                session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                session.beginTransaction();
                Query queryForAppNode = session.createQuery("delete from APMNode where id = :id");
                queryForAppNode.setParameter("id", apmNode.getId());
                queryForAppNode.executeUpdate();
                session.getTransaction().commit();
                deletedSuccessfully.add(apmNode);

            }
            catch (Exception exception) {
                if (session != null)
                    session.getTransaction().rollback();
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Exception while deleting APMNode : (" + apmNode.getApmNodeId() + ")");
                }
                mLogger.error("BMC_TS-AC000020E", exception);
            }

        }

        return deletedSuccessfully;
    }

    /**
     * Inserts each APM node in its own transaction and returns those whose commit succeeded. A
     * failed node is logged, rolled back and omitted.
     */
    public List<APMNode> createAPMNodes(List<APMNode> apmNodeList) {
        List<APMNode> savedSuccessfully = new ArrayList<>();
        Session session = null;
        for (APMNode apmNode : apmNodeList) {
            try {
                session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                session.beginTransaction();
                session.save(apmNode);
                session.getTransaction().commit();
                savedSuccessfully.add(apmNode);

            }
            catch (Exception exception) {
                // Logging happens before the rollback. That order does not change the result,
                // since the node is omitted from savedSuccessfully either way.
                if (mLogger.isDebugEnabled())
                    mLogger.debug("Exception occurred while saveing APM node : " + apmNode.getId());
                mLogger.error("BMC_TS-AC000022E", exception);

                if (session != null)
                    session.getTransaction().rollback();

            }
        }

        return savedSuccessfully;
    }

    /**
     * Updates each APM node in its own transaction and returns those whose commit succeeded. A
     * node whose update or commit throws is logged, rolled back and left out of the result.
     */
    public List<APMNode> updateAPMNodes(List<APMNode> apmNodeList) {
        List<APMNode> savedSuccessfully = new ArrayList<>();
        Session session = null;
        for (APMNode apmNode : apmNodeList) {
            try {
                session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                session.beginTransaction();
                session.update(apmNode);
                session.getTransaction().commit();
                savedSuccessfully.add(apmNode);

            }
            catch (Exception exception) {
                if (mLogger.isDebugEnabled())

                    mLogger.debug("Exception occurred while updating APM node : " + apmNode.getId());
                mLogger.error("BMC_TS-AC000025E", exception);

                if (session != null)
                    session.getTransaction().rollback();

            }
        }
        return savedSuccessfully;

    }

    
    /**
     * Sets severity and severity-since directly with a bulk HQL update, without loading the
     * application. Returns true when at least one row matched and the commit succeeded, and false
     * for an unknown id or on any exception. Because it is a bulk update, an Application instance
     * already loaded in the current session keeps its old values.
     */
    public boolean updateApplSevAndImpactedTime(String id, AppContextEnums.Severity sev, long impactedTime) {
		
		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();			
		try {
			session.beginTransaction();
			Query query  = session.createQuery("update Application set severity = :sev, severitysince = :sevSince where id = :id");
			query.setParameter("sev", sev);
			query.setParameter("sevSince", impactedTime);
			query.setParameter("id", id);
			
			if(mLogger.isDebugEnabled()) {
				mLogger.debug("Update Query: " + query.getQueryString());
			}
			// The count reflects rows matched by id; it is read before the commit, but the method
			// reports true only if the commit also succeeds.
			int recordsUpdated = query.executeUpdate();
			session.getTransaction().commit();
			// Example: an unknown id updates 0 rows and returns false; an existing id updates 1
			// row and returns true.
			if(recordsUpdated <= 0) {
				return false;
			}
			else {
				return true;
			}
			
		}
		catch (Exception ex) {
			if(mLogger.isDebugEnabled()) {
				mLogger.debug("Exception occurred while updating severity and severity since for application : " + id);
			}
			mLogger.error("Exception: ", ex);
			if (session != null)
				session.getTransaction().rollback();			
			return false;
		}
	}

	/**
	 * Replaces only the associated CI string of one application through a bulk HQL update. Returns
	 * true when at least one row changed, and false when the id matched nothing or an exception
	 * forced a rollback. Like the severity update, it bypasses any Application instance already
	 * loaded in the session.
	 */
	public boolean updateApplCIAssociation(String id, String associatedciStr) {
		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		try {
			session.beginTransaction();
			Query query  = session.createQuery("update Application set associatedci = :associatedciStr where id = :id");
			query.setParameter("associatedciStr", associatedciStr);
			query.setParameter("id", id);
			
			if(mLogger.isDebugEnabled()) {
				mLogger.debug("Update Query: " + query.getQueryString());
			}
			// As in the severity update, the commit runs before the count is checked, so a
			// zero-row update still closes its transaction before false is returned.
			int recordsUpdated = query.executeUpdate();
			session.getTransaction().commit();
			if(recordsUpdated <= 0) {
				return false;
			}
			else {
				return true;
			}
			
		}
		catch (Exception ex) {
			if(mLogger.isDebugEnabled()) {
				mLogger.debug("Exception occurred while updating associated ci info for application : " + id);
			}
			mLogger.error("Exception: ", ex);
			if (session != null) 
			{
				session.getTransaction().rollback();			
			}
			return false;
		}
	}

}
