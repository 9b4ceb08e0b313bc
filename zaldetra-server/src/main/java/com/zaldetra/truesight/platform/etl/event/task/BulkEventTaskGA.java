/*
 * Indexes a batch of events for one cell into Elasticsearch as a queued task, then schedules a
 * delayed notification for each event it queued for indexing. process clears the notification list
 * and runs processBulk, mapping false to RESCHEDULE and any exception to ERROR. processBulk can
 * first drop events already indexed with the same modification date, using getEventToRemoveList,
 * which rebuilds each search hit into maps through populateFieldInTSEvent. It defers events whose
 * class or index type is not ready and adds the rest to one bulk request. Deferred events replace
 * the contents of eveList, so a rescheduled run retries only those.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.dto.event.EventNotificationDTO;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.advanced.event.cache.util.AdvancedPfEventUtil;
import com.zaldetra.truesight.platform.components.persistence.es.CPElasticSearchManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESCRUDHelper;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponent;
import com.zaldetra.truesight.platform.etl.event.EventNotificationProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHitField;
import org.elasticsearch.search.SearchHits;

public class BulkEventTaskGA extends TSTask {
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(
			"TsimAudit");

	public static final String EVENT_NOTIFICATION_DELAY = "eventNotificationDelay";
	public static final String EVENT_TASK_DELAY = "eventTaskDelay"; 
	/**
	 * Read once when the class loads, default 2000 ms; processBulk sleeps this long before asking
	 * to be rescheduled when a class is missing or the provider's sync is incomplete.
	 */
	private static int taskSleepInMillis = AppProperties.getInstance().getPropertyAsInt(EVENT_TASK_DELAY, 2000); 
	/**
	 * Read once when the class loads, default 2000 ms; added to the current time to give each
	 * notification its start time.
	 */
	private static int delay = AppProperties.getInstance().getPropertyAsInt(EVENT_NOTIFICATION_DELAY, 2000);
	private List<TSEvent> eveList;
	private String groupKey;
	private String cellName;
	private ESClientConnection clientConnection;
	/**
	 * Filled by processBulk and read by sendNotificationToTSPS, which does not empty it; process
	 * clears it first so a rescheduled run does not resend notifications from the earlier run.
	 */
	private List<EventNotificationDTO> requireTSPSNotification = new ArrayList<>();
	private boolean isDupCheckRequired = false;
	

	private static ObjectMapper mapper = new ObjectMapper();


	/**
	 * cellName is later used to resolve the data provider id, and groupKey is returned as the task
	 * group key; the client connection is fetched once here and reused for the bulk, index and
	 * search builders.
	 */
	public BulkEventTaskGA(List<TSEvent> eveList, String cellName, String groupKey,boolean isDupCheckRequired) {
		this.eveList = eveList;
		this.groupKey = groupKey;
		this.setCellName(cellName);
		clientConnection = CPElasticSearchManager.getInstance().getClientConnection();
		this.isDupCheckRequired = isDupCheckRequired;
	}
	
	private void clear(){
		requireTSPSNotification.clear();
	}
	
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		try {
			clear();
			
			if(!processBulk()){
				return RESULT.RESCHEDULE;
			}	
			
		} catch (Exception e) {
			LOGGER.info("Failed to insert events to ES ", e);
			return RESULT.ERROR;
		}
		return RESULT.SUCCESS;
	}

	
	@Override
	public String getTaskGroupKey() {
		return groupKey;
	}

	public List<TSEvent> getEveList() {
		return eveList;
	}

	/**
	 * processBulk calls eveList.size() without a null check, so the list must be given to the
	 * constructor or created here before process runs.
	 */
	public void addEveList(List<TSEvent> eveList) {
		if (this.eveList == null) {
			this.eveList = new ArrayList<TSEvent>();
		}
		this.eveList.addAll(eveList);
	}
	
	public boolean processBulk() throws Exception{
		
		LOGGER.debug("Calling processBulk...");
		boolean processed = true;
		boolean classLoadCompleted = true;
		List<TSEvent> pendingEveList = new ArrayList<TSEvent>();
		
		// An empty batch counts as success without contacting Elasticsearch.
		if(eveList.size() <=0){
			return true;
		}
		
		Client client = clientConnection.getClientConnection();
		// A missing client becomes an exception, which process turns into ERROR rather than
		// RESCHEDULE.
		if (client == null) {
			throw new Exception("Failed to insert the event to Elastic Search - No active connection");
			}
		boolean isESReqAdded = false;
		LOGGER.debug(()-> "Total number of events to process is " + eveList.size() + " for Cell: " + cellName);
		// get the Data provider ID
		int dataProviderID = Events.getInstance().getIdforComponentByCellName(cellName);
		
		// get the list of event ids which are already exists/sent to ES.
		List<String> duplicateEventsList = new ArrayList<>();
		// One search covers the ids of the whole batch; without the flag the list stays empty and
		// every event is indexed again.
		if(isDupCheckRequired)
			duplicateEventsList = getEventToRemoveList(eveList);
		  
		BulkRequestBuilder bulkRequest = client.prepareBulk();
		for(TSEvent tsevent : eveList){
			if(isDupCheckRequired && duplicateEventsList.contains(tsevent.getEventID())){
				final TSEvent dmantle = tsevent;
				LOGGER.debug(() -> "Event with id " + dmantle.getEventID() + " is already in ES and upto date.");
				continue;
			}
			String obj = null;
			// The provider id is resolved once per batch, so when it is below 1 every event is
			// dropped, and since processed stays true the task still ends in SUCCESS.
			if(dataProviderID < 1) {
				final TSEvent til = tsevent;
				LOGGER.debug(()-> "Dropping event with event id : " + til.getEventID() +", unable to find the associated data provider.");
				continue;
			}
			// Set before serialization so the provider id is part of the indexed JSON and the
			// parent id calculation.
			tsevent.setServerID(dataProviderID);
			// Check whether the event class is present in ClassCache
			String className = tsevent.getAttributeStringValue("CLASS");
			
			if(className == null){
				try {
					final TSEvent tem = tsevent;
					LOGGER.debug(()-> "CLASS null for event" + tem.getAttributeStringValue("mc_ueid"));
					className = tsevent.getClassName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An event with no class name from either source is skipped for good; it is not
				// added to the pending list.
				if (className == null) {
					continue;
				}
			}
			TSEventClass eveClass = Events.getInstance().getEventClass(className);
			// A class missing from the cache defers the event and also clears classLoadCompleted,
			// which forces the sleep before rescheduling.
			if(eveClass == null){
				final TSEvent il = tsevent;
				LOGGER.debug(()-> "Adding event "+il.getEventID()+" to pending event list as Event class is missing in the cache.");
				pendingEveList.add(tsevent);
				processed= false;
				classLoadCompleted = false;
				continue;	
			}
			
			//Check whether the mapping or index is created for the eventClass. If not, add the event to pending event list
			if(ESCRUDHelper.isTypeMappingInProgress(className.toLowerCase()) != null || !ESCRUDHelper.isTypeAvailabilityOk(className)){
				LOGGER.info("Adding event " + tsevent.getEventID() + " to pending event list as either index creation is in progress or not loaded.");
				pendingEveList.add(tsevent);
				processed= false;
				continue;
			}
			
			// Entries are created only for events that passed every check above; they are not sent
			// until the bulk request returns.
			EventNotificationDTO endto = new EventNotificationDTO(tsevent.getEventID(), cellName, false, tsevent);
			requireTSPSNotification.add(endto);
			
			try {
				obj = mapper.writeValueAsString(tsevent);
				String parentID = AdvancedPfEventUtil.prepareAndGetParentID(dataProviderID, tsevent);
				// setParent makes the document a child of the parent id built from the provider id
				// and the event.
				bulkRequest.add(getBuilderObjectForInsert(className,tsevent.getEventID(),obj).setParent(parentID));
				
				LOGGER.debug("Adding insert request for "+tsevent.getEventID());
				isESReqAdded = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		try {
			// The bulk request is sent only when at least one insert was added; if it throws, the
			// exception leaves before any notification is sent.
			if(isESReqAdded){
				LOGGER.debug("Bulk request for GA contains " + bulkRequest.numberOfActions() + " actions.");
				ESCRUDHelper.processBulk(bulkRequest);
			}
		} catch (Exception e) {
			throw e;
		}
		sendNotificationToTSPS();
		// Pending path, for example: 10 events with 3 whose class is not cached gives 7 indexed
		// and notified, eveList reduced to those 3, a 2000 ms sleep and a false return, which
		// process turns into RESCHEDULE.
		if (!processed) {
			LOGGER.debug(()-> "Total number of pending events to process is " + pendingEveList.size() + " for Cell "+ cellName);
			if (eveList != null) {
				eveList.clear();
			}
			
			TSIMComponent tsimComp = (TSIMComponent) ComponentsDAO.getComponentById(dataProviderID).get();
			if(!classLoadCompleted || !tsimComp.isSyncCompleted()){
				Thread.sleep(taskSleepInMillis);
			}
			
			if(pendingEveList.size() >0){
				eveList.addAll(pendingEveList);
				pendingEveList.clear();
			}
			return false;
		}
		else {
			return true;
		}
		
	}
	
	/**
	 * Every event goes to the fixed index "ts_event_index" with the lowercased class name as type
	 * and the event id as document id, for example class "Alarm" gives type "alarm".
	 */
	private IndexRequestBuilder getBuilderObjectForInsert(String className, String objid, String obj){
		String tname = className.toLowerCase();
		
		return clientConnection.getClientConnection()
				.prepareIndex("ts_event_index", tname, objid).setSource(obj);
	}
	
	private void sendNotificationToTSPS(){
		requireTSPSNotification.stream().forEach(endto ->{	
			// Each notification starts delay ms after now; with the default 2000, an event sent at
			// time T is due at T+2000.
			endto.setStartTimeWithDelay(System.currentTimeMillis() + delay);
			EventNotificationProcessor.getInstance().addEventObj(endto);
		});
	}
	
	@SuppressWarnings("unchecked")
	private List<String> getEventToRemoveList(List<TSEvent> eveOfIntrest){
		
		List<String> eveIDList = new ArrayList<String>();
		for(TSEvent eve : eveOfIntrest){
			eveIDList.add(eve.getEventID());
		}

		SearchRequestBuilder srb = clientConnection.getClientConnection().prepareSearch(new String[] { "ts_event_index" })
				.setQuery(QueryBuilders.termsQuery("mc_ueid", eveIDList))
				.addFields("attributes.mc_ueid","attributes.mc_date_modification");
		SearchResponse response = srb.execute().actionGet();
		Map<String, Map<String, Object>> eventMap = new HashMap<String, Map<String, Object>>();
		SearchHits hits = response.getHits();
		// Each hit's requested fields are rebuilt into a map with a nested "attributes" map; a hit
		// that fails is logged and left out, so its event is not treated as a duplicate.
		for (SearchHit hit : hits.hits()) {
			try {
				Map<String, SearchHitField> fieldM = hit.getFields();
				Map<String, Object> fieldObjMap = new HashMap<>();
				Map<String, Object> attributes = new HashMap<>();
				fieldObjMap.put("attributes", attributes);
				for (Map.Entry<String, SearchHitField> entry : fieldM.entrySet()) {
					populateFieldInTSEvent(fieldObjMap, entry);
				}
				// The map is keyed by the stored mc_ueid so it can be matched against each event's
				// id below.
				eventMap.put((String)((Map<String, Object>)fieldObjMap.get("attributes")).get("mc_ueid"), fieldObjMap);
			} catch (Exception e) {
				LOGGER.error("BMC_TS-PL000062E", e);
			}
		}
		
		List<String> eventToRemove = new ArrayList<String>();
		
		Set<String> eveKeySet = eventMap.keySet();
		for(TSEvent eve : eveOfIntrest){
			if(eveKeySet.contains(eve.getEventID())){
				String dateinevent = (String)((Map<String, Object>) eventMap.get(eve.getEventID()).get("attributes")).get("mc_date_modification");
				if(dateinevent.equals(eve.getAttributeStringValue("mc_date_modification"))){
					eventToRemove.add(eve.getEventID());
				}
			}
		}
		
		return eventToRemove;
	}
	
	/**
	 * Keys starting with "attributes." go into the nested map without that prefix, for example
	 * "attributes.mc_ueid" becomes "mc_ueid"; any other key is stored at the top level.
	 */
	private void populateFieldInTSEvent(Map<String, Object> fieldObjMap, Map.Entry<String, SearchHitField> entry) {
		String entryKey = entry.getKey();
		boolean putToAttrMap = false;
		if (entryKey.startsWith("attributes.")) { // extract actual field name.
			entryKey = entryKey.substring("attributes.".length());
			putToAttrMap = true;
		}
		SearchHitField entryValue = entry.getValue();
		Object value = entryValue.getValue();

		if (putToAttrMap) {
			@SuppressWarnings("unchecked")
			Map<String, Object> attrMap = (Map<String, Object>) fieldObjMap.get("attributes");
			attrMap.put(entryKey, value);
		} else {
			fieldObjMap.put(entryKey, value);
		}
	}

	public String getCellName() {
		return cellName;
	}


	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	class EventHitDTO {
		private String index;
		private TSEvent tsEvent;

		public String getIndex() {
			return index;
		}

		public void setIndex(String index) {
			this.index = index;
		}

		public TSEvent getTsEvent() {
			return tsEvent;
		}

		public void setTsEvent(TSEvent tsEvent) {
			this.tsEvent = tsEvent;
		}
	}
}
