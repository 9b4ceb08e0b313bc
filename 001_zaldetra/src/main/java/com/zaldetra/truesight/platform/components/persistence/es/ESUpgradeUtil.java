package com.zaldetra.truesight.platform.components.persistence.es;

import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

/**
 * Changes the shard count of an event index. An index keeps its shard count for life, so the
 * count stored as "&lt;INDEX&gt;_SHARD_COUNT" goes to a new index "&lt;index&gt;_custom_&lt;n&gt;",
 * which joins the "ts_event_index" alias and takes the index's new events; the events already
 * stored stay where they are and remain searchable through the alias.
 */
public final class ESUpgradeUtil {

	private static final Log LOGGER = LogManager.getInstance().getLogger(ESUpgradeUtil.class);

	private ESUpgradeUtil() {
	}

	public static void updateIndexShard(String index) throws Exception {
		String indexName = index.toLowerCase();
		String className = index.toUpperCase();
		if (Events.getInstance().getEventClass(className) == null) {
			throw new Exception("No event class " + className);
		}
		String newIndex = indexName + "_custom_" + ESIndexController.getIndexCustomNumber(indexName);
		if (!ESIndexController.createIndex(newIndex, ESCRUDHelper.getMapping(className),
				ESCRUDHelper.getSetting(className))) {
			throw new Exception("Could not create index " + newIndex);
		}
		ESCRUDHelper.updateIndexTOIndexMapping(indexName, newIndex);
		LOGGER.info("Index " + indexName + " now writes to " + newIndex + " with "
				+ ESCRUDHelper.getNumberOfShards(className) + " shards");
	}
}
