/*
 * Deletes aged events from the ts_event_index Elasticsearch index, either for one cell or, when
 * the cell name is SELF_HEALTH_EVENT, for local events. process picks the branch and turns each
 * configured pruning period, given in minutes, into a cutoff in epoch seconds. For a cell it first
 * collects the matching mc_ueid values with a scroll search, then deletes the events by query, and
 * finally bulk-deletes documents with those IDs from ts_event_appl_index. Closed and open events
 * are handled in two passes, each with its own period, and each Elasticsearch step fetches the
 * client connection afresh and does nothing if none is available.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.sas.domain.Event;
import com.zaldetra.sms.cellcomm.gw.ImpactEvent;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.persistence.es.CPElasticSearchManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.deletebyquery.DeleteByQueryResponse;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHitField;
import org.elasticsearch.search.SearchHits;

/**
 * 
 * EventPrunerTask - deletes closed and open events from ES that were last
 * modified before the configured pruning periods, either for a cell or for
 * local events.
 * 
 */
public class EventPrunerTask extends TSTask {

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	/**
	 * Set only by the ImpactEvent constructor; when present, process takes the cell to prune from
	 * its event.
	 */
	private ImpactEvent impactEvent;
	private String key;
	/**
	 * Set directly by the String constructor; for ImpactEvent tasks it is still null when process
	 * first checks for SELF_HEALTH_EVENT, and is filled in later from the event.
	 */
	private String cellName;

	/*
	 * Note: Key "SELF_HEALTH_EVENT" is used to remove local events.
	 */
	private static final String CLOSED = "CLOSED";
	private static final String OPEN = "OPEN";

	public EventPrunerTask(final ImpactEvent impEve) {
		this.impactEvent = impEve;
		// The key is the gateway connection's client name, which process uses to look up the data
		// provider.
		this.key = impactEvent.getImpactMessageEvent().getConnection().getClientName();
	}

	public EventPrunerTask(final String cellName) {
		this.cellName = cellName;
		// The cell name doubles as the key, so tasks for one cell report the same task group key.
		this.key = cellName;
	}

	@Override
	public RESULT process(final Map<String, Object> queueDataMap) {
		try {

			/* Handle the self-health events, keyed by the cell name. */
			if ("SELF_HEALTH_EVENT".equals(cellName)) {

				/* Remove closed local events. */
				final int evtsPrunerPeriod = AppProperties.getInstance().getPropertyAsInt("EVENTS_PRUNING_PERIOD", 1440);
				// Cutoff in epoch seconds: with the default of 1440 minutes, 1440 * 60 = 86400, so
				// events last modified a day or more ago match. The product is int arithmetic, so
				// the period must stay below Integer.MAX_VALUE / 60 minutes.
				final long endTime = (System.currentTimeMillis() / 1000) - evtsPrunerPeriod * 60;
				// Local events are matched by serverID 0 rather than by cell name, and this branch
				// removes no application documents.
				pruneLocalEvents(cellName, endTime, CLOSED);

				/* Remove open events. */
				final long openEventsEndTime = (System.currentTimeMillis() / 1000) - AppProperties.getInstance().getPropertyAsInt("openEventsPruningPeriod", 43200) * 60;
				// The open-event default of 43200 minutes gives 43200 * 60 = 2592000 seconds, a
				// thirty-day cutoff; the clock is read again, so this cutoff can be slightly later
				// than the closed one.
				pruneLocalEvents(cellName, openEventsEndTime, OPEN);
				return RESULT.SUCCESS;
			} else {

				/* Handle the regular events using keyed connection. */
				if (null != impactEvent) {
					final Event evt = impactEvent.getEvent();
					LOGGER.info("New Evt Class " + evt.getClassName() + " Id " + evt.getEventID());
					// If no data provider is found for the connection's client name, the task ends
					// with ERROR and nothing is pruned.
					final int dataProviderID = Events.getInstance().getIdforComponentByCellName(key);
					if (dataProviderID < 1) {
						LOGGER.debug(() -> "Dropping event with event id : " + evt.getEventID() + ", unable to find the associated data provider.");
						return RESULT.ERROR;
					}
					// The cell to prune comes from the event, not from the key; a null cell name
					// skips all pruning and still returns SUCCESS.
					cellName = evt.getCellName();
				}
				if (null != cellName) {

					/* Prune the closed events. */
					final int evtsPrunerPeriod = AppProperties.getInstance().getPropertyAsInt("EVENTS_PRUNING_PERIOD", 1440);
					final long endTime = (System.currentTimeMillis() / 1000) - evtsPrunerPeriod * 60;
					// IDs are collected before the delete-by-query runs, because afterwards the
					// search would no longer find those events.
					final List<String> mcueidTBD = getEventIdListForDeletion(cellName, endTime);
					pruneEvents(cellName, endTime, CLOSED);

					/* Prune the open events. */
					final long openEventsEndTime = (System.currentTimeMillis() / 1000) - AppProperties.getInstance().getPropertyAsInt("openEventsPruningPeriod", 43200) * 60;
					// Open-event IDs are appended to the same list, so one bulk pass below clears
					// application documents for both statuses.
					mcueidTBD.addAll(getEventIdListForDeletion(cellName, openEventsEndTime, OPEN));
					pruneEvents(cellName, openEventsEndTime, OPEN);

					/* Prune the applications as well. */
					removeEventFromACinES(mcueidTBD);
				}
			}
		} catch (final Exception e) {
			// Exceptions that escape to here, such as those from the application bulk deletes,
			// which catch nothing, end the task with ERROR and are logged only at debug level.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("BMC_TS-PL000017E", e);
			}
			return RESULT.ERROR;
		}
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		// Returns the client name for ImpactEvent tasks and the cell name otherwise.
		return key;
	}

	/**
	 * Deletes by query every ts_event_index document whose cellName and status match and whose
	 * mc_date_modification is at or before endTime. Errors are logged and swallowed, so process
	 * continues with its next step.
	 */
	private void pruneEvents(final String cellName, final long endTime, final String status) {
		final String dateSlotkey = "mc_date_modification";
		final String cellNameSlotKey = "cellName";
		final String statusSlotKey = "status";
		LOGGER.info("started pruning events of cell " + cellName + " ...");
		LOGGER.info("End time value " + endTime);
		try {
			final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
			if (esClientConnection != null) {
				final Client clientConnection = esClientConnection.getClientConnection();
				if (clientConnection != null) {

					final BoolQueryBuilder qb = QueryBuilders.boolQuery();
					qb.must(QueryBuilders.matchQuery(cellNameSlotKey, cellName));
					qb.must(QueryBuilders.matchQuery(statusSlotKey, status));
					qb.must(QueryBuilders.rangeQuery(dateSlotkey).lte(endTime));

					// actionGet blocks until the delete-by-query returns, so the next pass starts
					// only after this one completes.
					final DeleteByQueryResponse response = clientConnection.prepareDeleteByQuery(new String[] { "ts_event_index" }).setQuery(qb).execute().actionGet();
					LOGGER.debug(() -> "Status of pruning events : " + response.status().getStatus());
				}
			}
		} catch (final Exception ex) {
			LOGGER.error("BMC_TS-PL000061E", ex);
		}
		LOGGER.info("Completed pruning.");
	}

	/**
	 * Works like pruneEvents but matches serverID 0 instead of a cell; the cellName argument
	 * appears only in the log line.
	 */
	private void pruneLocalEvents(final String cellName, final long endTime, final String status) {
		final String dateSlotkey = "mc_date_modification";
		final String statusSlotKey = "status";
		final String serverIDSlotKey = "serverID";
		LOGGER.info("started pruning events of cell " + cellName + " - End time value " + endTime);
		try {
			final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
			if (esClientConnection != null) {
				final Client clientConnection = esClientConnection.getClientConnection();
				if (clientConnection != null) {

					final BoolQueryBuilder qb = QueryBuilders.boolQuery();
					qb.must(QueryBuilders.matchQuery(serverIDSlotKey, "0"));
					qb.must(QueryBuilders.matchQuery(statusSlotKey, status));
					qb.must(QueryBuilders.rangeQuery(dateSlotkey).lte(endTime));

					final DeleteByQueryResponse response = clientConnection.prepareDeleteByQuery(new String[] { "ts_event_index" }).setQuery(qb).execute().actionGet();
					LOGGER.debug(() -> "Status of pruning events : " + response.status().getStatus());
				}
			}
		} catch (final Exception ex) {
			LOGGER.error("BMC_TS-PL000061E", ex);
		}
		LOGGER.info("Completed pruning.");
	}

	/**
	 * Deletes, by ID, the ts_event_appl_index documents for the given mc_ueid values in bulk
	 * batches. An empty list sends nothing, item failures are only logged at debug level, and
	 * request exceptions propagate to process.
	 */
	private void removeEventFromACinES(final List<String> mcueidTBD) {

		final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
		if (esClientConnection != null) {
			final Client clientConnection = esClientConnection.getClientConnection();
			if (clientConnection != null) {
				BulkRequestBuilder bulkRequest = clientConnection.prepareBulk();
				int counter = 0;
				for (final String mcueid : mcueidTBD) {
					bulkRequest.add(clientConnection.prepareDelete().setIndex("ts_event_appl_index").setType("ts_event_appl_type").setId(mcueid));
					// The post-increment compares the count from before this add, so a batch is
					// sent once it holds 101 deletes; for 250 IDs this sends 101, then 101, then
					// 48 in the final flush below.
					if (counter++ >= 100) {
						final BulkResponse bulkResponse = bulkRequest.execute().actionGet();
						if (bulkResponse.hasFailures()) {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("deleteBulk: " + bulkResponse.buildFailureMessage());
							}
						}
						bulkRequest = null;
						// Starting a fresh builder and resetting the counter keeps each batch to
						// the items added since the last send.
						bulkRequest = clientConnection.prepareBulk();
						counter = 0;
					}
				}
				// Sends whatever is left after the last full batch.
				if (counter > 0) {
					final BulkResponse bulkResponse = bulkRequest.execute().actionGet();
					if (bulkResponse.hasFailures()) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("deleteBulk: " + bulkResponse.buildFailureMessage());
						}
					}
				}
				bulkRequest = null;
			}
		}
	}

	/**
	 * Gets the mc_ueid of all closed events of the cell whose modification date
	 * is not after the given end time.
	 * 
	 * @param cellName the cell whose events are looked up
	 * @param endTime the latest modification time, in seconds
	 * @return the mc_ueid values of the matching events
	 */
	private List<String> getEventIdListForDeletion(final String cellName, final long endTime) {
		return getEventIdListForDeletion(cellName, endTime, CLOSED);
	}

	/**
	 * Gets the mc_ueid of all events of the cell with the given status whose
	 * modification date is not after the given end time.
	 */
	private List<String> getEventIdListForDeletion(final String cellName, final long endTime, final String status) {

		// This list is returned even when the search fails, so callers may receive a partial or
		// empty list.
		final List<String> eventIdList = new ArrayList<>();
		final String dateSlotkey = "mc_date_modification";
		final String cellNameSlotKey = "cellName";
		final String statusSlotKey = "status";
		try {
			final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
			if (esClientConnection != null) {
				final Client clientConnection = esClientConnection.getClientConnection();
				if (clientConnection != null) {

					final BoolQueryBuilder qb = QueryBuilders.boolQuery();
					qb.must(QueryBuilders.matchQuery(cellNameSlotKey, cellName));
					qb.must(QueryBuilders.matchQuery(statusSlotKey, status));
					qb.must(QueryBuilders.rangeQuery(dateSlotkey).lte(endTime));

					// A SCAN search with scroll returns only a scroll ID and no hits in its first
					// response, which is why the loop fetches pages starting with a scroll call.
					// Each page asks for up to 100 hits per shard and only the attributes.mc_ueid
					// field.
					final SearchRequestBuilder srb = clientConnection.prepareSearch(new String[] { "ts_event_index" }).setSearchType(SearchType.SCAN).setSize(100).setScroll(new TimeValue(60000)).addFields(new String[] { "attributes.mc_ueid" }).setQuery(qb);
					SearchResponse response = srb.execute().actionGet();
					// The loop ends on the first empty page.
					do {
						// Each scroll call extends the keep-alive to ten minutes and replaces
						// response, so the next iteration uses the newest scroll ID.
						response = clientConnection.prepareSearchScroll(response.getScrollId()).setScroll(new TimeValue(600000)).execute().actionGet();
						final SearchHits hits = response.getHits();
						for (final SearchHit hit : hits.hits()) {
							try {
								final Map<String, SearchHitField> fieldM = hit.getFields();
								final SearchHitField entryValue = fieldM.get("attributes.mc_ueid");
								// A hit without the field throws here; the exception is logged and
								// the hit skipped, so the rest of the page is still read.
								final String value = (String) entryValue.getValue();
								eventIdList.add(value);
							} catch (final Exception e) {
								LOGGER.error("BMC_TS-PL000062E", e);
							}
						}
					} while (response.getHits().getHits().length != 0);
				}
			}
		} catch (final Exception ex) {
			LOGGER.error("BMC_TS-PL000061E", ex);
		}
		return eventIdList;
	}

}
