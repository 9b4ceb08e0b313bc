/*
 * Removes all traces of a TSIM data provider from the server when the component is deleted. A
 * single shared instance runs deleteDataProvider. It first notifies the remote parties: the CMA
 * wrapper, each ITDA component and the TSIM configuration. It then clears provider-scoped entries
 * from the Infinispan caches, the Elasticsearch indices, the proxy and PATROL agent tables and the
 * cell configuration file. Most cache cleanups share one pattern: collect the keys whose server id
 * equals the component id, then remove them one by one. Several steps catch and log their own
 * failures, but the TSIM configuration step rethrows unless force delete is set, which stops all
 * later cleanup.
 */
package com.zaldetra.truesight.platform.etl.component.tsim;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.cma.CMAServiceWrapper;
import com.zaldetra.truesight.api.dto.CellData;
import com.zaldetra.truesight.api.dto.TSMOTypeKey;
import com.zaldetra.truesight.api.dto.appcontext.CI;
import com.zaldetra.truesight.api.dto.appcontext.CIRelationship;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.dto.im.MOTypeInfo;
import com.zaldetra.truesight.api.dto.im.PatrolInstanceVersion;
import com.zaldetra.truesight.api.dto.im.TSKMVersionKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.listener.GroupListener;
import com.zaldetra.truesight.api.listener.ListenersManager;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.persistence.es.CPElasticSearchManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;
import com.zaldetra.truesight.platform.etl.component.itda.ITDAUtility;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponent;
import com.zaldetra.truesight.platform.message.DataProviderRegCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.elasticsearch.action.admin.indices.stats.IndexStats;
import org.elasticsearch.action.admin.indices.stats.IndicesStatsRequest;
import org.elasticsearch.action.deletebyquery.DeleteByQueryResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.infinispan.Cache;

public final class DeleteTSIMDataProvider {
    /**
     * All progress and failures go to the dedicated "TsimAudit" logger, so a deletion can be
     * followed step by step there.
     */
    private final static Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

    private static DeleteTSIMDataProvider instance;

    private DeleteTSIMDataProvider() {

    }

    /**
     * Lazily creates the one instance. Synchronization stops two first callers from building
     * separate instances, which matters because deleteCellEntryInMCELLConfig locks on this
     * instance to serialise file rewrites.
     */
    public static synchronized DeleteTSIMDataProvider getInstance() {
        if (instance == null) {
            instance = new DeleteTSIMDataProvider();
        }
        return instance;
    }

    /**
     * Runs the full removal for one TSIM component, keyed everywhere by its server id;
     * componentName only appears in log messages. The returned flag is true on every normal
     * return, so a failure reaches the caller only as an exception.
     */
    public boolean deleteDataProvider(TSIMComponent component, String componentName, boolean isForceDelete) throws ComponentManagementException {
        int componentId = component.getServerID();
        boolean status = true;
        LOGGER.info("Started deleting component : " + componentName);
        CMAServiceWrapper.deleteTSIM(component);
        UpdateITDAToRemoveCellDetails(component, componentName);
        // Without force delete, a failure to remove the TSIM configuration is rethrown here and
        // none of the local cleanup below runs. With force delete the error is swallowed and
        // cleanup continues.
        try {
            TSIMWSUtility.deleteTSIMConfiguration(component);
        } catch (ComponentManagementException ex) {
            if(!isForceDelete) {
               throw ex;
            }
        }
        DataProviderRegCache.getInstance().deleteLeafServer(componentId);
        deleteGroupCache(componentId, componentName);
        deletePatrolVersionCache(componentId, componentName);
        deleteMetaCache(componentId, componentName);
        deleteInstanceCache(componentId, componentName);
        deleteEvents(componentId, componentName);
        // deleteCellCache reads the component back through ComponentsDAO by id, so its file edit
        // depends on that lookup still succeeding after the steps above.
        deleteCellCache(componentId, componentName);
        deleteDeviceCache(componentId, componentName);
        deleteOtherCICache(componentId, componentName);
        deletePoxyAndPADetails(componentId);
        deleteCIRelationsCache(componentId, componentName);
        LOGGER.info("Completed Deleting component : " + componentName);
        return status;
    }

    /**
     * Sends a "DELETE" update about this component to every registered ITDA component. A null
     * component or an absent ITDA list means nothing is sent.
     */
    private void UpdateITDAToRemoveCellDetails(IComponentType component, String componentName) {
        LOGGER.info("Started deleting ITDA cell details : " + componentName);


        if (component != null) {
            Optional<List<IComponentType>> allITDADataProviders = ComponentsDAO.getComponentsByType("ITDA");

            if (allITDADataProviders.isPresent()) {
                allITDADataProviders.get().forEach(itda -> ITDAUtility.sendTSIMUpdateToITDA(component, itda, "DELETE"));
            }
        }
    }

    /**
     * Deletes the component's rows from proxy_details and patrolagent_details within one
     * transaction.
     */
    private void deletePoxyAndPADetails(int componentId) {
        Transaction trans = null;

        try {
            Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();

            // If the current session already has an active transaction, the deletes join it, and
            // the commit below then commits that transaction too, including any work done in it
            // before this call. Otherwise a new transaction is begun.
            if (session.isOpen() && session.getTransaction().isActive()) {
                trans = session.getTransaction();
            }

            if (trans == null) {
                trans = session.beginTransaction();
            }


            SQLQuery deletePxySQLQuery = session.createSQLQuery("delete from proxy_details where serverid = ? ");
            deletePxySQLQuery.setInteger(0, componentId);
            deletePxySQLQuery.executeUpdate();

            SQLQuery deletePASQLQuery = session.createSQLQuery("delete from patrolagent_details where serverid = ?");
            deletePASQLQuery.setInteger(0, componentId);
            deletePASQLQuery.executeUpdate();

            trans.commit();

        } catch (Exception ex) {
            // Any failure rolls back both deletes together and is only logged at debug level, so
            // deleteDataProvider carries on with the remaining cleanup.
            if (trans != null) {
                trans.rollback();
            }
            LOGGER.debug("Exception while deleting patrolagent_details, proxy_details, " + ex.getMessage());
        }

    }

    /**
     * Removes the component's groups and tells every group listener about each removed group.
     */
    private void deleteGroupCache(int componentId, String componentName) {
        LOGGER.info("started Deleting GroupCache for component : " + componentName);
        Optional<Cache<?, ?>> groupCacheOptional = CachesManager.getInstance().getCache("GROUP_CACHE");
        if (groupCacheOptional.isPresent()) {
            Cache<GroupKey, Group> groupCache = (Cache<GroupKey, Group>) groupCacheOptional.get();
            // Matching keys are gathered into a list before any removal, so the cache's key set is
            // not modified while it is still being streamed.
            List<GroupKey> matchedKeys = groupCache.keySet().parallelStream()
                    .filter(key -> key.getServerID() == componentId).collect(Collectors.toList());
            if (matchedKeys != null) {
                matchedKeys.stream().forEach(key -> {
                    // The group is read before removal so that listeners receive the removed
                    // object. If the entry is already gone, listeners receive null.
                    Group group = groupCache.get(key);
                    groupCache.remove(key);
                    Optional<List<GroupListener>> groupListenerOpt = ListenersManager.getInstance().getGroupListeners();
                    if (groupListenerOpt.isPresent()) {
                        // Listeners run in parallel and each listener's exception is caught
                        // separately, so one failing listener neither stops the others nor aborts
                        // the deletion.
                        groupListenerOpt.get().parallelStream().forEach(listener -> {
                            try {
                                if (listener != null) {
                                    if (LOGGER.isDebugEnabled()) {
                                        LOGGER.debug("Firing Delete group :>[ " + key + "] Listener:>[" + listener.getClass().getName() + "]");
                                    }
                                    listener.groupDeleted(group);
                                }
                            } catch (Exception ex) {
                                LOGGER.error("BMC_TS-PL000076E", ex);
                            }
                        });
                    }


                    LOGGER.debug(() -> "removed group id : " + key + " for component : " + componentName);
                });
            }
        }

        LOGGER.info("Completed Deletion of GroupCache for component : " + componentName);
    }


    /**
     * Same collect-then-remove pattern as the group cache, applied to instance entries and without
     * listener notification. Any exception here propagates out of deleteDataProvider.
     */
    private void deleteInstanceCache(int componentId, String componentName) {
        LOGGER.info("started Deleting Instance Cache for component : " + componentName);
        Optional<Cache<?, ?>> instanceCacheOptional = CachesManager.getInstance().getCache("INSTANCE_CACHE");
        if (instanceCacheOptional.isPresent()) {
            Cache<TSMOKey, Object> instanceCache = (Cache<TSMOKey, Object>) instanceCacheOptional.get();
            List<TSMOKey> matchedKeys = instanceCache.keySet().parallelStream()
                    .filter(key -> key.getServerID() == componentId).collect(Collectors.toList());
            if (matchedKeys != null) {
                matchedKeys.stream().forEach(key -> {
                    instanceCache.remove(key);
                    LOGGER.debug(() -> "removed instance id : " + key + " for component : " + componentName);
                });
            }
        }

        LOGGER.info("Completed Deletion of Instance Cache for component : " + componentName);
    }

    /**
     * Clears the event-operations entry and removes the component's entry from the cell
     * configuration file.
     */
    private void deleteCellCache(int componentId, String componentName) {
        LOGGER.info("started Deleting cell cache for component : " + componentName);
        Optional<Cache<?, ?>> eventsOperationsCacheOptional = CachesManager.getInstance().getCache("EVENT_OPERATIONS_CACHE");
        if (eventsOperationsCacheOptional.isPresent()) {
            Cache<String, CellData> cellEventsCache = (Cache<String, CellData>) eventsOperationsCacheOptional.get();
            cellEventsCache.remove(componentId);
            // The cell file is edited only if ComponentsDAO still returns the component at this
            // point. If the lookup is empty, only the cache removal above happens.
            Optional<IComponentType> dataProviderOptional = ComponentsDAO.getComponentById(componentId);
            LOGGER.debug(() -> "deleteCellCache : " + dataProviderOptional);
            if (dataProviderOptional.isPresent()) {
                IComponentType component = dataProviderOptional.get();
                try {
                    // A failure reading the cellname or cellport attribute is logged and leaves
                    // the file untouched.
                    String cellName = component.getComponentAttributeValue("cellname");
                    deleteCellEntryInMCELLConfig(cellName, component.getComponentAttributeAsInt("cellport"));
                } catch (ComponentManagementException e) {
                    LOGGER.error("BMC_TS-PL000129E", e);
                }

            }
        }
        LOGGER.info("Completed Deletion of cell cache for component : " + componentName);
    }

    /**
     * Removes PATROL agent instance version entries whose server id matches, using the same
     * collect-then-remove pattern as the instance cache.
     */
    private void deletePatrolVersionCache(int componentId, String componentName) {
        LOGGER.info("started Deleting PATROL version cache for component : " + componentName);
        Optional<Cache<?, ?>> metaCacheOptional = CachesManager.getInstance().getCache("PAINSTANCE_VERSION_CACHE");
        if (metaCacheOptional.isPresent()) {
            Cache<TSKMVersionKey, PatrolInstanceVersion> patrolVersionCache = (Cache<TSKMVersionKey, PatrolInstanceVersion>) metaCacheOptional.get();
            List<TSKMVersionKey> matchedKeys = patrolVersionCache.keySet().parallelStream()
                    .filter(key -> key.getServerID() == componentId).collect(Collectors.toList());
            if (matchedKeys != null) {
                matchedKeys.stream().forEach(key -> {
                    patrolVersionCache.remove(key);
                    LOGGER.debug(() -> "removed PATROL version for instance id : " + key + " component : " + componentName);
                });
            }
        }
        LOGGER.info("Completed deletion of PATROL version cache for component : " + componentName);
    }

    /**
     * Deletes from Elasticsearch every document tied to the component, across all indices.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void deleteEvents(int componentId, String componentName) {
        LOGGER.info("started Deleting events for component : " + componentName);
        try {
            ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
            if (esClientConnection != null) {
                Client clientConnection = esClientConnection.getClientConnection();
                if (clientConnection != null) {
                    // An index stats request naming no indices returns stats for all of them,
                    // which gives the list of indices to scan.
                    final IndicesStatsRequest isr = new IndicesStatsRequest();
                    final Map<String, IndexStats> indexStatsByName = clientConnection.admin().indices()
                            .stats(isr).actionGet().getIndices();
                    for (Map.Entry<String, IndexStats> index : indexStatsByName.entrySet()) {
                        // Indices with a zero document count are skipped, so no delete requests
                        // are sent to them.
                        if (index.getValue().getTotal().getDocs().getCount() > 0) {
                            // The id is matched as query text on a single field. For componentId
                            // 42 the query text is "42" against serverID, and the second query
                            // below does the same against dpID.
                            final DeleteByQueryResponse response = clientConnection
                                    .prepareDeleteByQuery(index.getKey())
                                    .setQuery(QueryBuilders
                                            .simpleQueryString(Integer.toString(componentId))
                                            .field("serverID"))
                                    .execute().actionGet();
                            LOGGER.debug(() -> "Status of deleting events : " + response.status().getStatus()
                                    + " for component : " + componentName + ", for index : " + index.getKey());

                            // also delete entries that refer to this data provider through dpID
                            final DeleteByQueryResponse parentResponse = clientConnection
                                    .prepareDeleteByQuery(index.getKey())
                                    .setQuery(QueryBuilders
                                            .simpleQueryString(Integer.toString(componentId))
                                            .field("dpID"))
                                    .execute().actionGet();
                            LOGGER.debug(() -> "Status of deleting events parents : " + parentResponse.status().getStatus()
                                    + " for component : " + componentName + ", for index : " + index.getKey());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // One try covers the whole loop, so a failure on any index ends the scan. Later
            // indices keep their documents, and the error is only logged.
            LOGGER.error("BMC_TS-PL000061E", ex);
        }
        LOGGER.info("Completed Deletion of events for component : " + componentName);
    }

    /**
     * Delegates device cleanup to DevicesDao by component id.
     */
    private void deleteDeviceCache(int componentId, String componentName) {
        LOGGER.info("started Deleting device cache for component : " + componentName);
        DevicesDao.getInstance().deleteDeviceCache(componentId);

        LOGGER.info("Completed Deletion of device cache for component : " + componentName);
    }

    /**
     * Removes other CIs by their CI server id. Unlike the group, instance and meta cleanups, an
     * exception here is logged instead of propagating out of deleteDataProvider.
     */
    private void deleteOtherCICache(int componentId, String componentName) {
        LOGGER.info("started Deleting other CI cache for component : " + componentName);
        try {
            Optional<Cache<?, ?>> otherCisCacheOpt = CachesManager.getInstance().getCache("OTHER_CI_CACHE");
            if (otherCisCacheOpt.isPresent()) {
                Cache<CIKey, CI> otherCisCache = (Cache<CIKey, CI>) otherCisCacheOpt.get();
                List<CIKey> matchedKeys = otherCisCache.keySet().parallelStream()
                        .filter(key -> key.getCiServerId() == componentId).collect(Collectors.toList());
                if (matchedKeys != null && !matchedKeys.isEmpty()) {
                    matchedKeys.stream().forEach(key -> {
                        otherCisCache.remove(key);
                        LOGGER.debug(() -> "removed CI id : " + key + " component : " + componentName);
                    });
                }
            }
        } catch (Exception ex) {
            LOGGER.error("BMC_TS-PL500234E",  "Error while removing the data from cache", ex);
        }
        LOGGER.info("Done with deleting other CI cache for component : " + componentName);
    }

    /**
     * Removes managed-object type metadata for the component with the collect-then-remove pattern.
     * Exceptions are not caught here.
     */
    private void deleteMetaCache(int componentId, String componentName) {
        LOGGER.info("started Deleting meta cache for component : " + componentName);
        Optional<Cache<?, ?>> metaCacheOptional = CachesManager.getInstance().getCache("META_CACHE");
        if (metaCacheOptional.isPresent()) {
            Cache<TSMOTypeKey, MOTypeInfo> metaCache = (Cache<TSMOTypeKey, MOTypeInfo>) metaCacheOptional.get();
            List<TSMOTypeKey> matchedKeys = metaCache.keySet().parallelStream()
                    .filter(key -> key.getServerID() == componentId).collect(Collectors.toList());
            if (matchedKeys != null) {
                matchedKeys.stream().forEach(key -> {
                    metaCache.remove(key);
                    LOGGER.debug(() -> "removed meta id : " + key + " component : " + componentName);
                });
            }
        }
        LOGGER.info("Completed Deletion of meta cache for component : " + componentName);
    }

    /**
     * Rewrites the cell configuration file without the entries that match this cell. Because the
     * method is synchronized on the shared instance, two deletions cannot interleave their read
     * and rewrite of the file.
     */
    private synchronized void deleteCellEntryInMCELLConfig(String cellName, int port) {
        LOGGER.info("started Deleting mcell.dir entry for cell : " + cellName + ", port : " + port);
        // A null or blank name skips the file entirely. An empty name would otherwise match every
        // line, since indexOf of an empty string returns 0.
        if (cellName != null && !cellName.trim().isEmpty()) {
            String tsimCellConfigurationFile = AppProperties.getInstance().getTSIMCellConfigurationFile();
            // The whole file is read into memory before the rewrite. The lines to keep are held in
            // the list, and the reader stays open until the rewrite below finishes.
            try (BufferedReader reader = new BufferedReader(new FileReader(tsimCellConfigurationFile));) {
                String line = "";
                List<String> lines = new ArrayList<String>();
                while ((line = reader.readLine()) != null) {
                    if (line.indexOf(cellName) == -1 && line.indexOf(port) == -1) {
                        lines.add(line);
                    }
                }
                // Opening the file with append set to false truncates it. The file then holds only
                // the kept lines, each ended with the platform line separator.
                try (BufferedWriter output = new BufferedWriter(new FileWriter(tsimCellConfigurationFile, Boolean.FALSE))) {
                    for (String tmpLine : lines) {
                        output.write(tmpLine + System.getProperty("line.separator"));
                    }
                    output.flush();
                    output.close();
                }
            } catch (IOException ioe) {
                // An I/O error is logged and not rethrown, so deleteCellCache and the overall
                // deletion continue.
                LOGGER.error("BMC_TS-PL000058E", ioe);
            }
        } else {
            LOGGER.debug(() -> "Cell Name is empty/null");
        }
        LOGGER.info("Completed Deletion of mcell.dir entry for cell : " + cellName + ", port : " + port);
    }

    /**
     * Clears relationship entries tied to the component from both the consumer and the provider
     * caches. Each cache is looked up on its own, so a missing consumer cache does not stop the
     * provider cleanup.
     */
    private void deleteCIRelationsCache(int componentId, String componentName) {
        LOGGER.info("Started deleting CI Relation from cache for component : " + componentName);
        try {
            // delete it from consumerCache
            Optional<Cache<?, ?>> ciRelationsConsumerCachelist = CachesManager.getInstance().getCache("CI_CONSUMER_CACHE");
            if (ciRelationsConsumerCachelist.isPresent()) {
                Cache<String, Set<CIRelationship>> ciRelationsCache = (Cache<String, Set<CIRelationship>>) ciRelationsConsumerCachelist.get();
                deleteCacheForCIRelation( componentId, "Consumer", ciRelationsCache);
            }
            //delete it from providerCache
            Optional<Cache<?, ?>> ciRelationsProviderCachelist = CachesManager.getInstance().getCache("CI_PROVIDER_CACHE");
            if (ciRelationsProviderCachelist.isPresent()) {
                Cache<String, Set<CIRelationship>> ciRelationsCache = (Cache<String, Set<CIRelationship>>) ciRelationsProviderCachelist.get();
                deleteCacheForCIRelation( componentId, "Provider", ciRelationsCache);
            }
        } catch (Exception ex) {
            LOGGER.error("BMC_TS-PL500234E", "Error while removing the data from cache", ex);
        }
        LOGGER.info("Done with deleting CI Relation from cache for component : " + componentName);
    }

    /**
     * Removes a cache entry when any relationship in its set belongs to the component, dropping
     * the whole set. For example, if key "ci-1" maps to relationships with server ids 5 and 7,
     * deleting component 7 removes "ci-1" entirely, including the server 5 relationship.
     */
    private void deleteCacheForCIRelation(int componentId, String cacheName, Cache<String, Set<CIRelationship>> ciRelationsCache) {
        Set<String> matchedConsumerKeys = new HashSet<>();
        ciRelationsCache.keySet().stream().forEach(cirelKey -> {
            Set<CIRelationship> cirelations = ciRelationsCache.get(cirelKey);
            if (null != cirelations && cirelations.size() > 0) {
                for (CIRelationship cirelation : cirelations) {
                    // One match is enough to mark the key, so the scan of that set stops at the
                    // first match.
                    if (cirelation.getServerId() == componentId) {
                        matchedConsumerKeys.add(cirelKey);
                        break;
                    }
                }
            }
        });

        // Removal waits until the scan has finished, so the key set is not changed while it is
        // being streamed.
        if (matchedConsumerKeys != null && !matchedConsumerKeys.isEmpty()) {
            matchedConsumerKeys.stream().forEach(key -> {
                ciRelationsCache.remove(key);
                LOGGER.debug(() -> "removed CI Relation with CI id : " + key + " from " +cacheName + " cache");
            });
        }
    }

}
