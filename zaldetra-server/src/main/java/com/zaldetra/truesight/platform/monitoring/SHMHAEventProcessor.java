/*
 * Queues self-health event requests and writes them to the event index on a fixed schedule.
 * addEventObj places each request in a static queue that holds at most 1000 items, and the
 * scheduler task started by the private constructor drains that queue on each run. For every
 * drained request, triggerEvent first closes the open events that share its trigger and owner. It
 * then numbers the new event from the highest stored handle, makes sure the TS_SHM event class is
 * cached, and bulk-indexes the event into ts_event_index under a computed parent.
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
import java.util.Collections;
import java.util.HashMap;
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

public class SHMHAEventProcessor {
	
	public static final String SHM_EVENT_SCHEDULE_PERIOD = "shmeventSchedulePeriod";
	
	private static final SHMEventSchedulerTask schedulerTask = new SHMEventSchedulerTask();
	/**
	 * offer does not block, so when 1000 requests are already waiting the new one is dropped and
	 * the only trace is the false result logged at debug.
	 */
	private static final BlockingQueue<EventData> shmEventQueue = new LinkedBlockingQueue<>(1000);
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(SHMHAEventProcessor.class);
	/**
	 * This field comes after schedulerTask and shmEventQueue so that both already exist when the
	 * constructor starts the scheduler during class initialisation.
	 */
	private static final SHMHAEventProcessor INSTANCE = new SHMHAEventProcessor();
	
	//singleton pattern	
	private SHMHAEventProcessor() {
		 // The first run has a delay of 0 and later runs use the configured period, which defaults
		 // to 5000.
		 TSTaskScheduler t = new TSTaskScheduler(schedulerTask, 0L, AppProperties.getInstance().getPropertyAsInt(SHM_EVENT_SCHEDULE_PERIOD, 5000));		
	     t.start();
	}	
	public static SHMHAEventProcessor getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Returns the OPEN events matching both trigger and owner, newest date_reception first, or an
	 * empty list when the store holds no events or nothing matches.
	 */
	private static List<TSEvent> getSHMEvent(String trg,String owner){
		TSEventQueryCtx ctx = new TSEventQueryCtx();
		
		ctx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
		ctx.must("shm_trg",trg);
		ctx.must("status","OPEN");
		ctx.must("mc_object_owner",owner);
		ctx.sort("date_reception",false);
		
		if(Events.getInstance().getAllEventCount() > 0) {
			List<TSEvent> eveL =  Events.getInstance().getAllEvents(ctx);			
			if (eveL.size() > 0)
				return eveL;
		}
		return Collections.emptyList();
	}
	
	public void addEventObj(String msg, String status, String severity, String trg, String owner){
		LOGGER.info("SHM Generate Event Initialize --> " + msg);
		EventData eventData = new EventData(msg,status,severity,trg,owner);
		boolean success = shmEventQueue.offer(eventData);
		LOGGER.debug("Is event object [" + eventData.getMsg() + "] added? " + success);		
	}
		
	/**
	 * Sorts events with serverID "0" by event_handle descending and keeps a page of one, so the
	 * result is the highest handle in use. It returns 0 when there are no such events and -1 when
	 * any exception occurs.
	 */
	private static synchronized int getLastEventCount(){
		try{
			TSEvent latestEve = null;
			TSEventQueryCtx ctx = new TSEventQueryCtx();
			ctx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			ctx.must("serverID", "0");
			ctx.sort("event_handle", false);
			ctx.paginate(0, 1);
			if(Events.getInstance().getAllEventCount() <= 0){return 0;}
			List<TSEvent> eveL = Events.getInstance().getAllEvents(ctx);
			if (eveL.size() <= 0){return 0;}
			latestEve = eveL.get(0);
			// A missing or non-numeric event_handle makes parseInt throw, which the catch below
			// turns into -1.
			return Integer.parseInt(latestEve.getAttributeStringValue("event_handle"));
		} catch(Exception e){
			return -1;
		}
	}
	
	private static class SHMEventSchedulerTask extends TSSchedulerTask{
		private static final Log LOGGER = LogManager.getInstance().getLogger(SHMEventSchedulerTask.class);
		
		public SHMEventSchedulerTask() {
		
		}		
		@Override
		public void run() {			
			try{				
				List<EventData> eveObjectL = new ArrayList<>();
				if(shmEventQueue.size() > 0){
					// drainTo moves everything queued at this moment, and requests offered after
					// the drain wait for the next run.
					shmEventQueue.drainTo(eveObjectL);
					LOGGER.debug(()-> "shmEventQueue: Number of events drained " + eveObjectL.size());
					processEvents(eveObjectL);
				}				
			}catch(Exception e){
				LOGGER.info("SHM insertion failed. Check the elasticsearch connection.");
				e.printStackTrace();
			}
		}
		
		private void processEvents(List<EventData> eveObjectL) {
			eveObjectL.forEach(event -> triggerEvent(event));			
		}
		
		/**
		 * Marks each matching open event CLOSED, stamps its modification time in epoch seconds,
		 * and passes it to SHMEventProcessorSingleton to be written.
		 */
		private static void closeSHMEvent(String trg, String owner){
			Long currTime = System.currentTimeMillis();
			List<TSEvent> eveToClose = getSHMEvent(trg, owner);
			LOGGER.debug(()-> "Number of events to close : " + eveToClose.size());
			eveToClose.forEach(event -> {
				LOGGER.debug(()-> "Message : " + event.getEventHandle());
				event.setAttribute("status","CLOSED");
				event.setAttribute("mc_date_modification",""+currTime/1000L);
				SHMEventProcessorSingleton.getInstance().addEventObj(event);
			});
		}
		/**
		 * Static synchronized, so events are written one at a time across all callers of this
		 * class.
		 */
		private static synchronized void triggerEvent(EventData eventData){			
			// When the index server is down the drained request is discarded without retry.
			if(!MonitoringUtil.checkIsIndexServerRunning()) {
				return;
			} 
			// Closing runs before the new event is built, so earlier events are closed even if a
			// later step returns early.
			closeSHMEvent(eventData.getTrg(), eventData.getOwner());
			LOGGER.debug(()-> "SHM New Event --> " + eventData.getTrg());

			Long currTime = System.currentTimeMillis();				 
			Map<String, Object> mapAttribueAndVlaues = new HashMap<String, Object>();

			mapAttribueAndVlaues.put("msg",eventData.getMsg());
			mapAttribueAndVlaues.put("status",eventData.getStatus());
			mapAttribueAndVlaues.put("severity",eventData.getSeverity());
			mapAttribueAndVlaues.put("date_reception",""+currTime/1000L);			
			// The unique id uses milliseconds, so trigger "SSO" at 12345678 ms gives
			// "SSO_12345678_tsps", while the date fields hold seconds ("12345").
			mapAttribueAndVlaues.put("mc_ueid", eventData.getTrg()+"_"+currTime+"_tsps");
			mapAttribueAndVlaues.put("shm_trg",eventData.getTrg());
			mapAttribueAndVlaues.put("mc_object_owner", eventData.getOwner());			
			mapAttribueAndVlaues.put("mc_priority","PRIORITY_1");
			mapAttribueAndVlaues.put("mc_date_modification", ""+currTime/1000L);
			mapAttribueAndVlaues.put("CLASS", "TS_SHM");	
			mapAttribueAndVlaues.put("mc_host", AppProperties.getInstance().getServerFQDN().orElse(""));
			
			TSEvent ts_eve = new TSEvent();
			
			ts_eve.setClassName("TS_SHM");
			LOGGER.debug(()-> "Inside Trigger Event. ");
			// The new handle is one above the highest stored handle: 41 gives "42", and an empty
			// store gives 0, which becomes "1". On -1 the event is abandoned, although the older
			// events have already been closed.
			int last_ev_handle = SHMHAEventProcessor.getLastEventCount();
			if(last_ev_handle == -1){
				return;
			}
			mapAttribueAndVlaues.put("event_handle",String.valueOf(last_ev_handle+1));
			ts_eve.setAttributes(mapAttribueAndVlaues);
			
			// The log line captures this final copy and prints the previous handle, not the new
			// one.
			final int temp_handle = last_ev_handle;
			LOGGER.debug(()-> "Event handle value for event ------->  " + temp_handle);
				
			TSEventClass eveClass =  Events.getInstance().getEventClass("TS_SHM");			
			if(eveClass == null){
				LOGGER.info("Event class TS_SHM not found in cache.");
				// The event class is rebuilt and cached only when EVENT_CLASSES_CACHE exists, and
				// otherwise no class is registered.
				Optional<Cache<?, ?>> eventsClassesCacheOptional = CachesManager.getInstance().getCache("EVENT_CLASSES_CACHE");
				if(eventsClassesCacheOptional.isPresent()) {
					Cache<String, TSEventClass> cellEventsCache = (Cache<String, TSEventClass>) eventsClassesCacheOptional.get();						
					eveClass = SelfHealthMonitoringEventClass.getEventClass();
					cellEventsCache.put("TS_SHM", eveClass);
				}
			}			
			
			try{
				// give the index a moment while the TS_SHM type mapping is not ready
				if((ESCRUDHelper.isTypeMappingInProgress("TS_SHM".toLowerCase())!=null) || !ESCRUDHelper.isTypeAvailabilityOk("TS_SHM")){
					// This is a single wait with no second check, and it holds the triggerEvent
					// lock for the whole ten seconds.
					Thread.sleep(10000);
				}
			}catch(Exception e){
				LOGGER.info("Exception : " + e.getMessage());
			}			
			
			Client client = CPElasticSearchManager.getInstance().getClientConnection().getClientConnection();
			BulkRequestBuilder bulkRequest = client.prepareBulk();
			ObjectMapper mapper = new ObjectMapper(); 			
			try {
				// Serialises the whole TSEvent with the Jackson 1 mapper, and the resulting JSON
				// becomes the document source.
				String obj = mapper.writeValueAsString(ts_eve);
				String insertIndex = "TS_SHM"; // the type in ts_event_index, whatever index the class maps to
				String parentID = AdvancedPfEventUtil.prepareAndGetSHMParentID(0, ts_eve);
				// The document always goes to ts_event_index under the computed parent.
				bulkRequest.add(getBuilderObjectForInsert(insertIndex,ts_eve.getEventID(),obj, client).setParent(parentID));
				LOGGER.debug(()-> "SHM: Adding insert request for " + ts_eve.getEventID() + " es_parent_id is " + parentID);
				try{
					// Bulk failures are only logged, and the event is not queued again.
					ESCRUDHelper.processBulk(bulkRequest);
				}catch(Exception e){
					LOGGER.info("Exception : " + e.getMessage());
				}
			} catch (IOException e1) {
				LOGGER.info("Exception : " + e1.getMessage());
			}						
		
			
			
		}//end of trigger event
		
		/**
		 * The type is the lowercased class name, the index is always ts_event_index, and the
		 * document id is the event id.
		 */
		private static IndexRequestBuilder getBuilderObjectForInsert(String className,String objid,String obj, Client client){
			String tname = className.toLowerCase();
            return
            client.prepareIndex("ts_event_index", tname,objid).setSource(obj);

		}
		
	}
}
