package com.zaldetra.truesight.platform.components.persistence.es;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.elasticsearch.action.admin.indices.close.CloseIndexRequest;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsRequest;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsResponse;
import org.elasticsearch.action.admin.indices.exists.types.TypesExistsRequest;
import org.elasticsearch.action.admin.indices.exists.types.TypesExistsResponse;
import org.elasticsearch.action.admin.indices.mapping.put.PutMappingResponse;
import org.elasticsearch.action.admin.indices.open.OpenIndexRequest;
import org.elasticsearch.action.admin.indices.settings.put.UpdateSettingsResponse;
import org.elasticsearch.action.admin.indices.stats.IndicesStatsResponse;
import org.elasticsearch.client.transport.NoNodeAvailableException;
import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * Keeps process-wide caches of index and type names already confirmed to exist, so repeat checks
 * skip the cluster round trip. Names are only ever added here, never removed.
 */
public class ESIndexController {

    /**
     * Holds only positive results. A name that was missing is queried again on every call.
     */
    private static final Set<String> existIndexSet = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> existTypeSet = Collections.synchronizedSet(new HashSet<>());

    private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

    /**
     * Check if specified index name exists
     *
     * @param indexName The index name to check
     * @return true if exists; false otherwise
     */
    public static boolean isIndexExists(String indexName) {
        boolean indexExists = false;

        // A cache hit returns true without contacting the cluster. Only a miss reaches
        // Elasticsearch.
        if (!existIndexSet.contains(indexName)) {
            indexExists = checkIfIndexExistsInES(indexName);

            if (Boolean.TRUE.equals(indexExists)) {
                existIndexSet.add(indexName);
            }

        } else {
            indexExists = true;
        }

        return indexExists;
    }

    /**
     * Check if specified type in the event index exists
     *
     * @param typeName The type name to check
     * @return true if exists; false otherwise
     */
    public static boolean isTypeExists(String typeName) {
        boolean typeExists = false;

        if (!existTypeSet.contains(typeName)) {
            // Types are always checked against the "ts_event_index" alias, so the cache key is the
            // type name alone.
            typeExists = checkIfTypeExists("ts_event_index", typeName);

            if (Boolean.TRUE.equals(typeExists)) {
                existTypeSet.add(typeName);
            }

        } else {
            typeExists = true;
        }

        return typeExists;
    }

    /**
     * Check if the index exists
     *
     * @param indexName The index name
     * @return true if the index exists; false otherwise
     */
    private static boolean checkIfIndexExistsInES(String indexName) {
        final int maxRetryCnt = 5;
        int retryCnt = 0;
        // Makes up to 5 attempts, one second apart, and only for NoNodeAvailableException. Any
        // other exception propagates on the first attempt.
        while (retryCnt++ < maxRetryCnt) {
            try {
                ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
                IndicesExistsResponse response = esClientConnection.getClientConnection().admin().indices().exists(new IndicesExistsRequest(indexName)).actionGet();
                return response.isExists();
            } catch (NoNodeAvailableException nnae) {
                LOGGER.debug(() -> "None of the configured nodes are available: []");
                try {
                    //Waiting for 1 second and then retrying
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw nnae;
                }
                // The sleep comes before this check, so the fifth failure still waits a second
                // before rethrowing. The worst case is about 5 seconds.
                if (retryCnt == maxRetryCnt) {
                    throw nnae;
                }
            }
        }
        return false;
    }

    /**
     * Makes newly added document available for search.
     */
    public static void WaitForYellowThenRefresh() {
        // Waits for yellow health first so that the refresh runs against allocated primary shards.
        waitForYellowStatus();
        refresh();
    }

    /**
     * Making newly added document available for search.
     */
    public static void refresh() {
        ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        // With no index names given, the refresh applies to all indices.
        esClientConnection.getClientConnection().admin().indices().prepareRefresh().execute().actionGet();
    }

    /**
     * Wait for the status of all nodes to be yellow.
     */
    public static void waitForYellowStatus() {
        ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        // Blocks until cluster health is at least yellow, which means every primary shard is
        // allocated.
        esClientConnection.getClientConnection().admin().cluster().prepareHealth()
                .setWaitForYellowStatus().execute().actionGet();
    }

    /**
     * Create index with specified name and mapping.
     *
     * @param indexName The index name
     * @param xbMapping The mapping of the index
     * @return The boolean flag indicating whether creation succeeds
     */
    public static boolean createIndex(String indexName, XContentBuilder xbMapping, XContentBuilder xbSetting) throws Exception {
        ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        // The mapping is always registered under the type "ts_event_type", whatever the caller's
        // intent.
        esClientConnection.getClientConnection().admin().indices().prepareCreate(indexName)
                .setSettings(xbSetting)
                .addMapping("ts_event_type", xbMapping).execute().actionGet();
        // Each created index joins the "ts_event_index" alias, which putMapping and isTypeExists
        // address.
        esClientConnection.getClientConnection().admin().indices().prepareAliases().addAlias(indexName, "ts_event_index").execute().actionGet();
        WaitForYellowThenRefresh();
        waitForYellowStatus();
        // Goes through the cache, so a successfully created index is also recorded as existing.
        return isIndexExists(indexName);
    }

    /**
     * Define the mapping of the target type in the index.
     *
     * @param XContentBuilder xbMapping The mapping to define.
     * @return Boolean flag indicating whether the mapping defining succeeds.
     */
    public static boolean putMapping(String typeName, XContentBuilder xbMapping) throws Exception {
        ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        // Targets the alias, so the mapping is applied to every index behind "ts_event_index".
        PutMappingResponse response = esClientConnection.getClientConnection().admin().indices()
                .preparePutMapping("ts_event_index").setType(typeName).setSource(xbMapping).execute().actionGet();

        // An unacknowledged mapping throws instead of returning false. False comes only from the
        // type check.
        if (!response.isAcknowledged()) {
            throw new Exception("Could not define mapping.");

        } else {
            WaitForYellowThenRefresh();
            waitForYellowStatus();
            return isTypeExists(typeName);
        }
    }

    /**
     * Define the setting of the target index.
     *
     * @param XContentBuilder xbSetting The setting to define.
     */
    private static void putSetting(String indexName, XContentBuilder xbSetting) throws Exception {
        ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        // The index is closed first because some settings can only change while it is closed. It
        // is reopened only after an acknowledged update.
        esClientConnection.getClientConnection().admin().indices().close(new CloseIndexRequest(indexName)).actionGet();
        UpdateSettingsResponse response = esClientConnection.getClientConnection().admin().indices()
                .prepareUpdateSettings(indexName).setSettings(xbSetting.string()).execute().actionGet();

        if (!response.isAcknowledged()) {
            throw new Exception("Could not define setting.");
        }
        esClientConnection.getClientConnection().admin().indices().open(new OpenIndexRequest(indexName)).actionGet();
    }

    /**
     * Fetch all indices.
     *
     * @return All fetched indices
     */
    public static Set<String> getAllIndex() {
        ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        IndicesStatsResponse isr = esClientConnection.getClientConnection().admin().indices().prepareStats().execute().actionGet();
        // The keys are concrete index names, not aliases.
        return isr.getIndices().keySet();
    }

    /**
     * Get the latest custom index name of the specified event class.
     *
     * @return Custom index name with highest version
     */
    public static String getIndexCustomName(String eventClass) {
        // Returns eventClass itself when no "<eventClass>_custom_<n>" index exists.
        String custom_name = eventClass;
        int index_custom_number = 0;
        Set<String> set = getAllIndex();
        for (String index : set) {
            // The suffix is compared numerically: "alarm_custom_10" beats "alarm_custom_9". A
            // non-numeric suffix makes parseInt throw NumberFormatException.
            if (index.startsWith(eventClass + "_custom_")) {
                String numberStr = index.substring((eventClass + "_custom_").length());
                int numberInt = Integer.parseInt(numberStr);
                // The comparison is strict and starts from 0, so a suffix of 0 or below is never
                // chosen.
                if (index_custom_number < numberInt) {
                    index_custom_number = numberInt;
                    custom_name = index;
                }
            }
        }
        return custom_name;
    }

    /**
     * Get the next custom index number of the specified event class.
     *
     * @return Highest existing custom index number plus one
     */
    public static int getIndexCustomNumber(String eventClass) {
        int index_custom_number = 0;
        Set<String> set = getAllIndex();
        for (String index : set) {
            if (index.startsWith(eventClass + "_custom_")) {
                String numberStr = index.substring((eventClass + "_custom_").length());
                int numberInt = Integer.parseInt(numberStr);
                if (index_custom_number < numberInt) {
                    index_custom_number = numberInt;
                }
            }
        }
        // Example: existing suffixes 1 and 4 give 5. No custom index gives 1.
        index_custom_number++;
        return index_custom_number;
    }

    /**
     * Check if specified type in the index exists
     *
     * @param indexName The index name to check
     * @param typeName The type name to check
     * @return true if exists; false otherwise
     */
    public static boolean checkIfTypeExists(String indexName, String typeName) {
        ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        // Checks a single index or alias for the type.
        TypesExistsResponse response = esClientConnection.getClientConnection().admin().indices().typesExists(new TypesExistsRequest(new String[]{indexName}, typeName)).actionGet();
        return response.isExists();
    }

}
