/*
 * Collects self-monitoring events in a bounded queue and writes them to Elasticsearch on a fixed
 * schedule. Callers add events through the single instance; offer drops an event when 1000 are
 * already waiting and only logs the outcome at debug level. Each scheduled run drains the queue
 * and handles the events one by one in triggerEvent, which assigns a handle to new events, makes
 * sure the TS_SHM event class is cached, and indexes the event into ts_event_index under a
 * computed parent. Because events are written in sequence with retries that sleep, one slow write
 * delays the rest of the batch while new offers may be dropped.
 */
package com.zaldetra.truesight.platform.monitoring;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.scheduler.TSSchedulerTask;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.advanced.event.cache.util.AdvancedPfEventUtil;
import com.zaldetra.truesight.platform.components.persistence.es.CPElasticSearchManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESCRUDHelper;
import com.zaldetra.truesight.platform.etl.event.SelfHealthMonitoringEventClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.codehaus.jackson.map.ObjectMapper;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.Client;
import org.infinispan.Cache;

public class SHMEventProcessorSingleton {
	/**
	 * Property for the scheduler period, default 5000, used with an initial delay of 0.
	 */
	public static final String SHM_EVENT_SCHEDULE_PERIOD = "shmeventSchedulePeriod";
	private static final SHMEventSchedulerTask schedulerTask = new SHMEventSchedulerTask();
	private static final BlockingQueue<TSEvent> shmEventQueue = new LinkedBlockingQueue<>(1000);
	private static final Log LOGGER = LogManager.getInstance().getLogger(SHMEventProcessorSingleton.class);
	/**
	 * Declared after schedulerTask and shmEventQueue because static fields initialize in order:
	 * the constructor starts the scheduler with schedulerTask, which would still be null if
	 * INSTANCE came first.
	 */
	private static final SHMEventProcessorSingleton INSTANCE = new SHMEventProcessorSingleton();

	private SHMEventProcessorSingleton() {
		TSTaskScheduler t = new TSTaskScheduler(schedulerTask, 0, AppProperties.getInstance().getPropertyAsInt(SHM_EVENT_SCHEDULE_PERIOD, 5000));
        t.start();
	}

	public static SHMEventProcessorSingleton getInstance(){
		return INSTANCE;
	}

	public void addEventObj(TSEvent event){
        boolean success = shmEventQueue.offer(event);
        LOGGER.debug("Is event object ["+event.getAttributeStringValue("msg")+"] added? "+success);
	}
	
	/**
	 * Reads the highest event_handle among events with serverID "0" by sorting descending and
	 * taking the first. Returns 0 when there are no events, so the first handle assigned is 1, and
	 * -1 on any failure, including a non-numeric handle.
	 */
	private static synchronized int getLastEventCount(){
		try {
			
			TSEvent latestEve = null;

			TSEventQueryCtx ctx = new TSEventQueryCtx();
			ctx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			ctx.must("serverID", "0");
			ctx.sort("event_handle", false);
			ctx.paginate(0, 1);

			if (Events.getInstance().getAllEventCount() <= 0L)
				return 0;

			List<TSEvent> eveL = Events.getInstance().getAllEvents(ctx);
			if (eveL.size() <= 0)
				return 0;

			latestEve = eveL.get(0);
			return Integer.parseInt(latestEve.getAttributeStringValue("event_handle"));
		}catch(Exception e){
			LOGGER.info("Reading the last event handle failed: " + e.getMessage());
			return -1;
		}
	}

	private static class SHMEventSchedulerTask extends TSSchedulerTask {
		private static final Log LOGGER = LogManager.getInstance().getLogger(SHMEventSchedulerTask.class);

	    public SHMEventSchedulerTask() {
	    }

	    @Override
	    public void run() {
            try {
                List<TSEvent> eveObjectL = new ArrayList<>();
                // drainTo moves every event waiting at that moment; events offered afterwards wait
                // for the next run. Exceptions are caught and logged so they do not leave run.
                if(shmEventQueue.size() > 0) {
                    shmEventQueue.drainTo(eveObjectL);

                    LOGGER.info("shmEventQueue: Number of events drained " + eveObjectL.size());

                    processEvents(eveObjectL);
                }
            }
            catch (Exception e) {
                LOGGER.info("SHM insertion failed. Check the elasticsearch connection.");
                e.printStackTrace();
            }
	    }

        private void processEvents(List<TSEvent> eveObjectL)
        {
            eveObjectL.forEach(event -> triggerEvent(event));
        }

        private static void triggerEvent(TSEvent ts_eve) {

			// Retries only while getting the client or reading the last handle throws, sleeping 20
			// s each time, also when getLastEventCount gives -1. Once
			// the bulk request is built, every path returns, so a failed write is logged and not
			// retried.
			for(int i =0;i< AppProperties.getInstance().getPropertyAsInt(MonitoringUtil.SHM_EVENT_ES_RETRY, 10) ;i++) {
				LOGGER.debug(()->"Inside Trigger Event. ");

				try {
					Client client = CPElasticSearchManager.getInstance().getClientConnection().getClientConnection();

					int last_ev_handle = getLastEventCount();
					if(last_ev_handle == -1){
						throw new IllegalStateException("Last event handle could not be read");
					}
					if(last_ev_handle != -1){

						// Only events still carrying -1 from generateEvent get a new handle, e.g.
						// a last handle of 41 gives 42; closed or re-prioritized events keep
						// theirs. A missing or non-numeric handle throws into the outer catch and
						// is retried like a connection failure.
						int ev_handle = Integer.parseInt(ts_eve.getAttributeStringValue("event_handle"));
						if(ev_handle == -1){
							Map<String, Object> mapAttribueAndVlaues = ts_eve.getAttributes();
							mapAttribueAndVlaues.put("event_handle", String.valueOf(last_ev_handle+1));
							ts_eve.setAttributes(mapAttribueAndVlaues);
						}

						LOGGER.debug(()->"Event handle value for event ------->  "+last_ev_handle);

						// When Events has no TS_SHM class, the built-in definition is put into
						// EVENT_CLASSES_CACHE; if that cache is absent nothing is registered and
						// the write goes on.
						TSEventClass eveClass = Events.getInstance().getEventClass("TS_SHM");

						if(eveClass == null){
							LOGGER.debug(()->"Event class TS_SHM not found in cache.");
							Optional<Cache<?, ?>> eventsClassesCacheOptional = CachesManager.getInstance().getCache("EVENT_CLASSES_CACHE");
							if (eventsClassesCacheOptional.isPresent()) {
								Cache<String, TSEventClass> cellEventsCache = (Cache<String, TSEventClass>) eventsClassesCacheOptional.get();	
								eveClass = SelfHealthMonitoringEventClass.getEventClass();
								cellEventsCache.put("TS_SHM", eveClass);
							}
						}

						// Wait while the TS_SHM type mapping is in progress or not yet available.
						try{
						// The wait is a single 10 s sleep; the write proceeds afterwards whether
						// or not the mapping is ready, and errors here are printed without
						// stopping it.
						if (ESCRUDHelper.isTypeMappingInProgress("TS_SHM".toLowerCase()) == null) {
							if(ESCRUDHelper.isTypeAvailabilityOk("TS_SHM")){
								
							}
							else{
								Thread.sleep(10000);
							}
						}
						else{
							Thread.sleep(10000);
						}
						}catch(Exception e){
							e.printStackTrace();
						}


						// prepare the bulk request and execute
						BulkRequestBuilder bulkRequest = client.prepareBulk();
						ObjectMapper mapper = new ObjectMapper();
						try {
							// Jackson 1 serializes the whole TSEvent bean as the document source.
							String obj = mapper.writeValueAsString(ts_eve);

							String insertIndex = "TS_SHM"; // the type in ts_event_index, whatever index the class maps to
							// This parent id is set on the index request below, placing the
							// document under that parent.
							String parentID = AdvancedPfEventUtil.prepareAndGetSHMParentID(0, ts_eve);

							bulkRequest.add(getBuilderObjectForInsert(insertIndex, ts_eve.getEventID(), obj, client)
									.setParent(parentID));

							LOGGER.info("SHM: Adding insert request for " + ts_eve.getEventID() + " es_parent_id is "
									+ parentID);

							try {
								ESCRUDHelper.processBulk(bulkRequest);
								return;
							} catch (Exception e) {
								LOGGER.info("Exception : " + e.getMessage());
								return;
							}
						} catch (IOException e) {
							LOGGER.info("Exception : " + e.getMessage());
							return;
						}
					}
				}catch(Exception ex) {

					try {
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						// interruption stops the retries
						Thread.currentThread().interrupt();
						return;
					}
					LOGGER.info("Exception : " + ex.getMessage());
					continue;
				}
			}
		}

        /**
         * The index is always ts_event_index; the type is the lowercased class name, e.g. TS_SHM
         * becomes ts_shm, and objid is the document id, so writing an event whose id already
         * exists replaces that document.
         */
        private static IndexRequestBuilder getBuilderObjectForInsert(String className, String objid, String obj, Client client) {
            String tname = className.toLowerCase();
            return client.prepareIndex("ts_event_index", tname, objid).setSource(obj);
        }
	 }

}
