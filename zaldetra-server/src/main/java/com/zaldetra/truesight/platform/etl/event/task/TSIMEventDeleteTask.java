/*
 * Prunes TSIM events from the Elasticsearch index ts_event_index when the cell no longer holds
 * them. process runs in a loop for one component. Each pass scrolls out the event ids stored in
 * Elasticsearch for the component's cell, asks the cell service for its own ids, deletes the
 * difference in batches, then sleeps for the prune interval. After each pass the component is
 * reloaded by server ID, and the loop ends once the component is reported dropped, the reload
 * fails or the thread is interrupted. The server ID, as a string, also serves as the task group
 * key.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.sas.domain.Criteria;
import com.zaldetra.sas.domain.CriteriaImpl;
import com.zaldetra.sas.ngp.im.DataNotAvailableException;
import com.zaldetra.sas.ngp.im.ImpactManagerNotAvailableException;
import com.zaldetra.sas.ngp.impl.CellServiceImpl;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.persistence.es.CPElasticSearchManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * Task to delete TSIM Events after event Prune interval
 * 
 * 
 */
public final class TSIMEventDeleteTask extends TSTask {

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	/**
	 * Server ID of the component as a string, fixed at construction; for server 7 this is "7".
	 */
	private String key = null;
	/**
	 * Replaced after every pass by the freshly loaded component, and set to null once that
	 * component is dropped.
	 */
	protected IComponentType component;

	/**
	 * Creates a new event pruning task for the given TSIM component
	 * @param dataProvider
	 */
	public TSIMEventDeleteTask(IComponentType dataProvider) {
		this.component = dataProvider;
		this.key = Integer.toString(dataProvider.getServerID());
	}

	/**
	 * 1. Get the All TSIM Event IDs from ES
	 * 2. Get the All TSIM Event IDs from CELL
	 * 3. Do the diff and get the list TSIM Event IDs which are in ES but not in CELL
	 * 4. Delete the events of the above list from ES
	 * 
	 */
	@SuppressWarnings("static-access")
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		// One pruning pass runs per interval. The loop exits only once the component is dropped,
		// cannot be reloaded or the thread is interrupted, and then returns SUCCESS.
		while (true) {
			if (component != null) {
				String cellName = component.getComponentAttribute("cellname");
				LOGGER.info("Performing event pruning for TSIM [ " + component.getServerDNSName() + " ], CELL Name [ "
						+ cellName + " ]");

				// This set is empty after any Elasticsearch failure, so in that case nothing is
				// deleted on this pass.
				Set<String> eventIdListForES = getEventIdListForES(cellName);
				
				LOGGER.info("Event count in ES " + eventIdListForES.size());
				
				HashMap<String,Object> criteriaMap = new HashMap<String,Object>();
				Criteria criteria = new CriteriaImpl(criteriaMap);
				String eventFetchCriteria = "mc_host_id : greater_than '0'";
				criteriaMap.put("event.find.criteria", eventFetchCriteria);
				
				try {
					// Ids the cell holds for events that match the criteria. A cell or data
					// failure goes to the catch below and skips deletion for this pass.
					Set<String> eventIds = CellServiceImpl.getInstance().getEventIds(component.getComponentAttribute("cellname"), criteria);
					LOGGER.info("Event count in CELL " + eventIds.size());
					// An empty answer from the cell skips deletion, so the whole Elasticsearch set
					// is not removed when the cell reports nothing.
					if(!eventIds.isEmpty()) {
						// Leaves only the ids the cell lacks. For example, ES {a,b,c} and cell
						// {b,c,d} leave {a} to delete.
						eventIdListForES.removeAll(eventIds);
						LOGGER.info("Extra Event count in ES " + eventIdListForES.size() + ", Deleting from ES.");
						removeEventFromACinES(eventIdListForES);
					}
				} catch (ImpactManagerNotAvailableException | DataNotAvailableException e) {
					e.printStackTrace();
				}

				try {
					LOGGER.info("Pruning intervel for TSIM [ " + component.getServerDNSName() + " ]" + " is "
							+ component.getComponentAttributeAsInt("tsimEventPruneInterval"));
					// The interval attribute is in minutes and is turned into milliseconds here;
					// 60 gives 3,600,000 ms.
					Thread.sleep(component.getComponentAttributeAsInt("tsimEventPruneInterval") * 60 * 1000);
				} catch (InterruptedException e) {
					// An interrupt ends the task; the interrupt status is kept for the caller.
					Thread.currentThread().interrupt();
					return RESULT.SUCCESS;
				}
			}
			try {
				// Reloading lets the next pass see a changed interval or cell name and the dropped
				// flag. The result is cast to TSIMComponent.
				this.component = CMService.getInstance().getComponentTypeById(
						this.component.getServerID());

				// Keep pruning until the component is dropped
				if (!((TSIMComponent) this.component).componentIsDroped()) {
					continue;
				}
				this.component = null;
			} catch (ComponentManagementException ex) {
            }
			// Reached when the component is dropped, or when the reload throws
			// ComponentManagementException, which is swallowed.
			return RESULT.SUCCESS;
		}
	}
	
	/**
	 * Deletes the given ids from ts_event_index by delete-by-query on the mc_ueid field, in
	 * batches of at most 1000. For example, 2500 ids make two full batches inside the loop and a
	 * 500-id batch after it. Does nothing when no client connection is available. An exception in
	 * any batch stops the batches that remain and is logged under the error code below.
	 */
	private void removeEventFromACinES(Set<String> mcueidTBD){
		
		try {
			
				ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
				
				LOGGER.info("Deleting from ES data : " + mcueidTBD.size());	
	            try {
	                if (esClientConnection != null) {
	                    Client clientConnection = esClientConnection.getClientConnection();
	                    if (clientConnection != null) {
	                        int counter = 0;
	                        List<String> ueidBatch = new ArrayList<>();
	                        final int MAX_COUNT = 1000;
	                        for(String mcueid : mcueidTBD){
	                            ueidBatch.add(mcueid);
	                            ++counter;
	                            // As soon as the batch reaches MAX_COUNT it is sent and cleared,
	                            // and counting restarts at zero.
	                            if(counter >=MAX_COUNT){
	                                LOGGER.info("Count is greater than 1000 : size - " + ueidBatch.size());
	                                BoolQueryBuilder qb = QueryBuilders.boolQuery();
	                                qb.must(QueryBuilders.termsQuery("mc_ueid", ueidBatch));
	                                final DeleteByQueryResponse response = clientConnection.prepareDeleteByQuery("ts_event_index").setQuery(qb).execute().actionGet();
	                                LOGGER.info("Status of pruning events : "+response.status().getStatus());
	                                counter = 0;
	                                ueidBatch.clear();
	                            }
	                        }
	                        // Flushes the last partial batch. counter is zero here when the set
	                        // was empty or its size was an exact multiple of 1000.
	                        if(counter > 0){
	                            LOGGER.info("Still few more left " + ueidBatch.size());
	                            BoolQueryBuilder qb = QueryBuilders.boolQuery();
	                            qb.must(QueryBuilders.termsQuery("mc_ueid", ueidBatch));
	                            final DeleteByQueryResponse response = clientConnection.prepareDeleteByQuery("ts_event_index").setQuery(qb).execute().actionGet();
	                            LOGGER.info("Status of pruning events : "+response.status().getStatus());
	                            counter = 0;
	                            ueidBatch.clear();
	                        }
	                    }
	                }
	            } catch (Exception ex) {
	                LOGGER.error("BMC_TS-PL000061E", ex);
	            }
	            
	            LOGGER.info("Completed pruning.");
	            
	            LOGGER.info("Deleting from ES data : " + mcueidTBD.size() + " completed.");
		} catch (Throwable t) {
			LOGGER.error("",t);
		}
		
	}

	/**
	 * Collects the attributes.mc_ueid value of every event in ts_event_index whose cellName
	 * matches, using a scan and scroll. Returns an empty set when there is no client connection.
	 * If the search fails partway, it returns whatever was gathered up to that point.
	 */
	private static Set<String> getEventIdListForES(final String cellName) {
		Set<String> eventIdList = new HashSet<String>();
		final String cellNameSlotKey = "cellName";
		
		try {
			ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();

			if (esClientConnection != null) {
				Client clientConnection = esClientConnection.getClientConnection();
				if (clientConnection != null) {
					
					 	BoolQueryBuilder qb = QueryBuilders.boolQuery();
					
		                    qb.must(QueryBuilders.matchQuery(cellNameSlotKey, cellName));
		                    
		                    // In SCAN mode the size of 100 applies to each shard, and the first
		                    // response carries only a scroll id with no hits. The first scroll
		                    // context is kept for 60 seconds.
		                    final SearchRequestBuilder srb = clientConnection.prepareSearch("ts_event_index")
		                            .setSearchType(SearchType.SCAN)
		                            .setSize(100)
		                            .setScroll(new TimeValue(60000))
		                            .addFields("attributes.mc_ueid")
		                            .setQuery(qb);
					

					SearchResponse response = srb.execute().actionGet();

						do {

							// Each scroll call fetches the next page and extends the context to
							// 600 seconds. The loop stops after the first empty page.
							response = clientConnection.prepareSearchScroll(response.getScrollId()).setScroll(new TimeValue(600000)).execute()
									.actionGet();

							SearchHits hits = response.getHits();
							SearchHit hit;
							Map<String, SearchHitField> fieldM;

							for (SearchHit searchHit : hits.hits()) {
								try {

									hit = searchHit;
									fieldM = hit.getFields();

									SearchHitField entryValue = fieldM.get("attributes.mc_ueid");

									// A hit that lacks the field, or holds a value that is not a
									// String, throws here. The catch logs it and skips only that
									// hit, and the set drops repeated ids.
									String value = (String) entryValue.getValue();
									
									eventIdList.add(value);
									

								} catch (Exception e) {
									LOGGER.error("BMC_TS-PL000062E", e);
								}
							}
						} while (response.getHits().getHits().length != 0);
				}
			}
		} catch (Exception ex) {
			LOGGER.error("BMC_TS-PL000061E", ex);
		}

		return eventIdList;
		
	}

	/**
	 * The key for {@link TSTask} queue to use.
	 * 
	 */
	@Override
	public String getTaskGroupKey() {
		return this.key;
	}

}
