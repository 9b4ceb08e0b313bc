package com.zaldetra.truesight.platform.components.persistence.es;

import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import org.elasticsearch.client.Client;
import org.elasticsearch.cluster.metadata.MappingMetaData;

/**
 * Changes the shard count of an event class's index. An index keeps its shard count for life, so
 * the count stored as "&lt;INDEX&gt;_SHARD_COUNT" goes to a new index "&lt;index&gt;_custom_&lt;n&gt;"
 * holding the event parents and the class's events (mappings as in "ts_event_index"), which the
 * class's index name then maps to; the events already stored stay where they are.
 */
public final class ESUpgradeUtil {

	private static final Log LOGGER = LogManager.getInstance().getLogger(ESUpgradeUtil.class);
	private static final String EVENT_INDEX = "ts_event_index";
	private static final String PARENT_TYPE = "event_parent";

	private ESUpgradeUtil() {
	}

	public static void updateIndexShard(String index) throws Exception {
		String indexName = index.toLowerCase();
		String className = index.toUpperCase();
		if (Events.getInstance().getEventClass(className) == null) {
			throw new Exception("No event class " + className);
		}
		String newIndex = indexName + "_custom_" + ESIndexController.getIndexCustomNumber(indexName);
		Client client = CPElasticSearchManager.getInstance().getClientConnection().getClientConnection();
		MappingMetaData parent = client.admin().indices().prepareGetMappings(EVENT_INDEX).setTypes(PARENT_TYPE).get()
				.getMappings().get(EVENT_INDEX).get(PARENT_TYPE);
		client.admin().indices().prepareCreate(newIndex).setSettings(ESCRUDHelper.getSetting(className))
				.addMapping(PARENT_TYPE, parent.sourceAsMap()).addMapping(indexName, ESCRUDHelper.getMapping(className)).get();
		ESIndexController.waitForYellowStatus();
		ESCRUDHelper.updateIndexTOIndexMapping(indexName, newIndex);
		LOGGER.info("Index " + indexName + " now maps to " + newIndex + " with "
				+ ESCRUDHelper.getNumberOfShards(className) + " shards");
	}
}
