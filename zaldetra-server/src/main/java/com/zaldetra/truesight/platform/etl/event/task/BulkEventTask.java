/*
 * Writes a batch of wrapped events for one cell to Elasticsearch in a single bulk request: new
 * events are indexed and updates patch the attributes of the stored copy through a script. Repeats
 * of an event ID within the batch are first folded into the first copy. Events that cannot be
 * written yet are handed back to EventProcessorSingleton for another pass, after a pause when
 * class data or component sync is incomplete. These are events whose class is not cached, whose
 * type mapping is busy or unavailable, or whose stored copy is not found. Each event placed in the
 * bulk request yields an EventNotificationDTO, and these are queued on EventNotificationProcessor
 * with a start delay once the bulk has been sent.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.sas.domain.Event;
import com.zaldetra.sms.cellcomm.gw.ImpactEvent;
import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.dto.event.EventNotificationDTO;
import com.zaldetra.truesight.api.dto.event.EventWrapperDTO;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;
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
import com.zaldetra.truesight.platform.etl.event.EventProcessorSingleton;
import com.zaldetra.truesight.platform.etl.event.EventTimeTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequestBuilder;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.script.ScriptService;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;

public class BulkEventTask extends TSTask {
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	public static final String EVENT_NOTIFICATION_DELAY = "eventNotificationDelay";
	public static final String EVENT_TASK_DELAY = "eventTaskDelay";
	private static ObjectMapper mapper = new ObjectMapper();
	/**
	 * Both delays are read once when the class loads, from the named properties, each defaulting
	 * to 2000 ms.
	 */
	private static int taskSleepInMillis = AppProperties.getInstance().getPropertyAsInt(EVENT_TASK_DELAY, 2000);
	private static int delay = AppProperties.getInstance().getPropertyAsInt(EVENT_NOTIFICATION_DELAY, 2000);
	private List<EventWrapperDTO> eveList;
	private String groupKey;
	private String cellName;
	private ESClientConnection clientConnection;

	/**
	 * Filled during one processBulk run and drained by sendNotificationToTSPS; process clears it
	 * first so a rerun of the same task object does not resend earlier entries.
	 */
	private List<EventNotificationDTO> requireTSPSNotification = new ArrayList<EventNotificationDTO>();

	public BulkEventTask(List<EventWrapperDTO> eveList, String cellName, String groupKey) {
		this.eveList = eveList;
		this.groupKey = groupKey;
		this.setCellName(cellName);
		// The connection holder is taken once here, and each later Elasticsearch call asks it for
		// the current Client.
		clientConnection = CPElasticSearchManager.getInstance().getClientConnection();
	}

	public BulkEventTask(List<EventWrapperDTO> eveList, String groupKey) {
		this.eveList = eveList;
		this.groupKey = groupKey;
		// Without a separate cell name the group key is used as the cell name, which drives the
		// data provider lookup in processBulk.
		this.setCellName(groupKey);
		clientConnection = CPElasticSearchManager.getInstance().getClientConnection();
	}

	private void clear() {
		requireTSPSNotification.clear();
	}

	@Override
	public RESULT process(Map<String, Object> queueDataMap) {

		try {
			clear();
			if (!processBulk()) {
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

	/**
	 * @return the eveList
	 */
	public List<EventWrapperDTO> getEveList() {
		return eveList;
	}

	/**
	 * @param eveList
	 *            the events to add to the eveList
	 */
	public void addEveList(List<EventWrapperDTO> eveList) {
		// Creates the list on first use, then appends the given events after any already held.
		if (null == this.eveList)
			this.eveList = new ArrayList<EventWrapperDTO>();
		this.eveList.addAll(eveList);
	}

	public boolean processBulk() throws Exception {
		LOGGER.debug("Calling processBulk...");
		boolean processed = true;
		boolean classLoadCompleted = true;
		List<EventWrapperDTO> pendingEveList = new ArrayList<EventWrapperDTO>();
		// An empty batch sends nothing, not even notifications, and counts as done.
		if (this.eveList.size() <= 0)
			return true;

		Client client = clientConnection.getClientConnection();
		// With no live client the exception reaches process and the task reports ERROR.
		if (null == client) {
			throw new Exception("Failed to insert the event to Elastic Search - No active connection");
		}
		BulkRequestBuilder bulkRequest = client.prepareBulk();
		boolean isESReqAdded = false;
		LOGGER.debug(() -> "Total number of events to process is " + this.eveList.size() + " for Cell: " + cellName);
		
		
		// Looked up once per batch; a value below 1 makes the loop below drop every event, and no
		// notifications are created.
		int dataProviderID = Events.getInstance().getIdforComponentByCellName(cellName);
		
		//Find out the duplicate events
		List<EventWrapperDTO> eveListNonDuplicate = new ArrayList<EventWrapperDTO>();
		
		try{
			LOGGER.debug(() -> "Executing duplicate check on arrived events!!!");
			// Holds the event IDs seen so far. For IDs A, B, A the kept list is A, B, and the
			// second A's non-null attributes are copied onto the first A.
			ArrayList<String> eventIDList = new ArrayList<String>(); 
			for(EventWrapperDTO edto : this.eveList){
				
				TSEvent tsevent=null;
				if (edto.isGateWay()) {
					ImpactEvent ie = edto.getImpactEvent();
					Event evt = ie.getEvent();
					tsevent = new TSEvent(evt);
				} else {
					tsevent = edto.getEvent();
				}
				
				if(!eventIDList.contains(tsevent.getEventID())){
					eveListNonDuplicate.add(edto);
					eventIDList.add(tsevent.getEventID());
				}
				else{
					LOGGER.debug("Merging attributes for "+ tsevent );
					mergeAttributes(tsevent, eveListNonDuplicate);
				}
			}
		}
		catch(Exception e){
			// If the duplicate check fails, the whole original batch is used, repeats included.
			e.printStackTrace();
			eveListNonDuplicate = this.eveList;
		}
		

		for (EventWrapperDTO edto : eveListNonDuplicate) {
			String obj = null;
			TSEvent tsevent=null;

			// Gateway entries carry an ImpactEvent whose Event is wrapped in a new TSEvent for
			// processing.
			if (edto.isGateWay()) {
				ImpactEvent ie = edto.getImpactEvent();
				Event evt = ie.getEvent();
				tsevent = new TSEvent(evt);
			} else {
				tsevent = edto.getEvent();
			}
			if (dataProviderID < 1) {
				
				if( LOGGER.isDebugEnabled() ) {
					LOGGER.debug("Dropping event with event id : " + tsevent.getEventID() 
						+ ", unable to find the associated data provider." );
				}			
				continue;
			}
			tsevent.setServerID(dataProviderID);

			String className = tsevent.getAttributeStringValue("CLASS");

			// If the event class information is not yet pulled, though event
			// arrives
			// put it back to queue so all events of that class is added to
			// advance event pending list
			TSEventClass eveClass = Events.getInstance().getEventClass(className);
			// A missing class also sets classLoadCompleted false, which forces the pause before
			// requeueing.
			if (null == eveClass) {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("Adding event " + tsevent.getEventID() 
						+ " to pending event list as Event class is missing in the cache." );
				}				
				pendingEveList.add(edto);
				processed = false;
				classLoadCompleted = false;
				continue;
			}

			// Writes go ahead only when no mapping is in progress for the lowercase class name and
			// the type is reported available; otherwise the event waits for a later pass.
			if (ESCRUDHelper.isTypeMappingInProgress(className.toLowerCase()) == null
					&& ESCRUDHelper.isTypeAvailabilityOk(className)) {
				EventTimeTracker timeTracker = EventTimeTracker.getInstance();
				String modTimeStr = (String) tsevent.getAttributeValue("mc_date_modification");
				// mc_date_modification is parsed as a long. A missing or non-numeric value throws
				// here and ends the run with ERROR.
				timeTracker.setCurrentEventTime("" + dataProviderID, Long.valueOf(modTimeStr));

				if (edto.isUpdate()) {

					// An update needs the stored copy. That copy supplies the parent ID and
					// becomes the before-event in the notification.
					EventHitDTO eventHitDto = getEventHit(tsevent);
					if (null != eventHitDto) {

						String parentID = AdvancedPfEventUtil.prepareAndGetParentID(dataProviderID,
								eventHitDto.getTsEvent());

						EventNotificationDTO endto = new EventNotificationDTO(tsevent.getEventID(), this.cellName, true,
								eventHitDto.getTsEvent());

						Map<String, Object> attributeM = tsevent.getAttributes();

						// setParent routes the update to the same shard as its parent document.
						bulkRequest.add(
								getBuilderObjectForUpdate(className, tsevent.getEventID(), attributeM)
										.setParent(parentID));
						LOGGER.debug("Adding update request for " + tsevent.getEventID());
						isESReqAdded = true;
						this.requireTSPSNotification.add(endto);

					} else {
						// The insert for this event has not reached the index yet, so the update
						// is queued again instead of failing.
						processed = false;
						LOGGER.debug("Update for " + tsevent.getEventID() + "can't be done as event not yet inserted.");
						pendingEveList.add(edto);
					}

				} else {

					// For an insert, the parent ID is computed from the incoming event itself.
					String parentID = AdvancedPfEventUtil.prepareAndGetParentID(dataProviderID, tsevent);

					EventNotificationDTO endto = new EventNotificationDTO(tsevent.getEventID(), this.cellName, false,
							tsevent);
					this.requireTSPSNotification.add(endto);

					try {
						obj = mapper.writeValueAsString(tsevent);
						bulkRequest.add(getBuilderObjectForInsert(className, tsevent.getEventID(), obj)
								.setParent(parentID));
						LOGGER.debug("Adding insert request for " + tsevent.getEventID());
						isESReqAdded = true;
					} catch (IOException e) {
						e.printStackTrace();

					}

				}
			} else {
				LOGGER.info("Adding event " + tsevent.getEventID()
						+ " to pending event list as either index creation is in progress or not loaded.");
				pendingEveList.add(edto);
				processed = false;

			}
		}

		try {
			// The bulk is sent only if at least one action was added; a batch made entirely of
			// dropped or pending events sends nothing.
			if (isESReqAdded) {
				LOGGER.debug("Bulk request contains " + bulkRequest.numberOfActions() + " actions.");
				ESCRUDHelper.processBulk(bulkRequest);
			}
		} catch (Exception e) {
			throw e;
		}

		if (!processed) {

			LOGGER.debug(() -> "Total number of pending events to process is " + pendingEveList.size() + " for Cell " + cellName );

			// The task's own list is emptied because pending events return through
			// EventProcessorSingleton, not through this task object.
			this.eveList.clear();
			

			TSIMComponent tsimComp = (TSIMComponent) ComponentsDAO.getComponentById(dataProviderID).get();
			// The pause happens only when an event class was missing or the provider component has
			// not finished syncing; index or update waits are requeued at once.
			if (!classLoadCompleted || !tsimComp.isSyncCompleted()) {

				Thread.sleep(taskSleepInMillis);
			}

			for (EventWrapperDTO eventWrapperDTO : pendingEveList) {
				EventProcessorSingleton.getInstance().addEventObj(eventWrapperDTO);
			}
			pendingEveList.clear();
		}
		// Notifications go out after the bulk succeeds, even when some events were requeued; a
		// bulk failure throws before this point.
		sendNotificationToTSPS();
		return true;
	}

	/**
	 * Code to merge duplicate events
	 * @param tsevent
	 */
	private void mergeAttributes(TSEvent tsevent, List<EventWrapperDTO> eveListNonDuplicate) {
		// Every kept entry with the same event ID receives each non-null attribute of the
		// duplicate. Null values are skipped so they cannot erase data already present.
		for(EventWrapperDTO edto : eveListNonDuplicate){
			TSEvent edtotsevent=null;
			if (edto.isGateWay()) {
				ImpactEvent ie = edto.getImpactEvent();
				Event evt = ie.getEvent();
				edtotsevent = new TSEvent(evt);
			} else {
				edtotsevent = edto.getEvent();
			}
			if(edtotsevent.getEventID().equals(tsevent.getEventID())){
				//Merge the right event
				//Get the attributes of current tsevent and overwrite in edtotsevent
				Map<String,Object> srcAttr = tsevent.getAttributes();
				for(Map.Entry<String, Object> attrEntry : srcAttr.entrySet()){
					String entryKey = attrEntry.getKey();
					Object entryObj = attrEntry.getValue();
					if(entryObj != null){
						// For gateway entries the value is set on the wrapped Event, which the
						// later loop wraps again into a new TSEvent.
						if (edto.isGateWay()) {
							ImpactEvent ie = edto.getImpactEvent();
							Event evt = ie.getEvent();
							evt.setAttribute(entryKey, entryObj);
						} else {
							edtotsevent.setAttribute(entryKey, entryObj);
						}
						LOGGER.debug("Merged attribute {" + entryKey +":"+entryObj+"} for "+ edtotsevent );
					}
				}
			}
		}
	}
	
	private IndexRequestBuilder getBuilderObjectForInsert(String className, String objid, String obj) {
		String tname = className.toLowerCase();
		// Documents go to ts_event_index, with the lowercase class name as type and the event ID
		// as document ID.
		return clientConnection.getClientConnection().prepareIndex("ts_event_index", tname, objid).setSource(obj);
	}

	private UpdateRequestBuilder getBuilderObjectForUpdate(String className, String objid, Map<String, Object> slotsM) {
		String tname = className.toLowerCase();
		UpdateRequestBuilder urb = clientConnection.getClientConnection().prepareUpdate("ts_event_index", tname, objid)
				.setScriptLang("groovy");

		// Null attributes are left out, so the script never overwrites stored values with null.
		// From {severity=MAJOR, msg=null} only severity is sent and the stored msg stays as it
		// was.
		Map<String, Object> slots = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : slotsM.entrySet()) {
			Object value = entry.getValue();
			if (value != null) {
				slots.put(entry.getKey(), value);
			}
		}
		// This Groovy inline script writes each slot into the stored document's attributes map,
		// adding keys that are missing and replacing the rest.
		String scriptStr = "for (entry in slots.entrySet()) { ctx._source.attributes[entry.key] = entry.value; }";
		LOGGER.debug("update() - Script string -> " + scriptStr);

		Map<String, Object> scriptParams = new HashMap<String, Object>();
		scriptParams.put("slots", slots);
		urb.setScript(scriptStr, ScriptService.ScriptType.INLINE).setScriptParams(scriptParams);

		return urb;
	}

	private void sendNotificationToTSPS() {
		for (EventNotificationDTO endto : this.requireTSPSNotification) {
			// Each notification becomes eligible a delay of milliseconds after it is queued, 2000
			// by default, which gives the bulk write time to settle first.
			endto.setStartTimeWithDelay(System.currentTimeMillis() + delay);
			EventNotificationProcessor.getInstance().addEventObj(endto);
		}
	}

	/**
	 * Pairs the stored event found by a search with the name of the index that held it;
	 * processBulk uses only the event.
	 */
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

	/**
	 * Builds a condition filter on attributes.mc_ueid, using the event's own mc_ueid value, and
	 * returns all matches from the Events API.
	 */
	private List<TSEvent> getEvent(TSEvent evt) {

		TSEventQueryCtx ctx = new TSEventQueryCtx();
		ctx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
		ctx.must("attributes.mc_ueid", evt.getAttributeStringValue("mc_ueid"));

		List<TSEvent> eveL = Events.getInstance().getAllEvents(ctx);

		return eveL;
	}

	private EventHitDTO getEventHit(TSEvent evt) {

		EventHitDTO evehitdto = null;

		// Runs a blocking simple query string search for the event's mc_ueid value on the mc_ueid
		// field of ts_event_index.
		SearchRequestBuilder srb = clientConnection.getClientConnection().prepareSearch("ts_event_index")
				.setQuery(QueryBuilders.simpleQueryString(evt.getAttributeStringValue("mc_ueid")).field("mc_ueid"));

		SearchResponse response = srb.execute().actionGet();
		SearchHits hits = response.getHits();
		// Only the first hit is used; its source map is converted back into a TSEvent by Jackson.
		// With no hits, null is returned and the caller requeues the update.
		if (null != hits && (hits.getTotalHits() > 0)) {
			SearchHit hit = hits.getAt(0);

			String indexName = hit.getShard().getIndex();

			TSEvent ev = mapper.convertValue(hit.getSource(), TSEvent.class);

			evehitdto = new EventHitDTO();
			evehitdto.setIndex(indexName);
			evehitdto.setTsEvent(ev);
		}
		return evehitdto;
	}

	/**
	 * @return the cellName
	 */
	public String getCellName() {
		return cellName;
	}

	/**
	 * @param cellName
	 *            the cellName to set
	 */
	public void setCellName(String cellName) {
		this.cellName = cellName;
	}
}
