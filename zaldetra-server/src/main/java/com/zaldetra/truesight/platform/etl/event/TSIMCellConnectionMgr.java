/*
 * Links the server to event cells through the shared cell service. It adds cell entries to a
 * configuration file, triggers repropagation, and pulls events, operations, event classes and
 * enumerations from a cell. Event sync runs one pass chosen by the time tracker: a full pass when
 * no last event time is recorded, otherwise a delta pass from that time. A second delta pass then
 * covers the window up to the first event accepted from the gateway. The passes share one mutable
 * map that carries mode and times in and the last modification time out, and fetched events go to
 * the events queue as bulk tasks. Class conversion copies enum elements only from whatever the
 * enum cache already holds, so synEnumFromCell must run before class sync for attributes to get
 * their elements.
 */
package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.sas.domain.Attribute;
import com.zaldetra.sas.domain.Criteria;
import com.zaldetra.sas.domain.CriteriaImpl;
import com.zaldetra.sas.domain.Enumeration;
import com.zaldetra.sas.domain.EnumerationElement;
import com.zaldetra.sas.domain.Event;
import com.zaldetra.sas.domain.EventClass;
import com.zaldetra.sas.domain.EventQueryContext;
import com.zaldetra.sas.domain.EventQueryContextImpl;
import com.zaldetra.sas.domain.Facet;
import com.zaldetra.sas.domain.NGPEvent;
import com.zaldetra.sas.domain.NGPRecord;
import com.zaldetra.sas.ngp.cellservice.CellService;
import com.zaldetra.sas.ngp.im.DataNotAvailableException;
import com.zaldetra.sas.ngp.im.IMDataCache;
import com.zaldetra.sas.ngp.im.ImpactManagerNotAvailableException;
import com.zaldetra.sas.ngp.impl.CellServiceImpl;
import com.zaldetra.sas.ngp.util.CellAction;
import com.zaldetra.truesight.api.advanced.event.cache.EsSummaryScheduler;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.CellData;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.dto.event.EnumElement;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.dto.event.TSEventClassAttribute;
import com.zaldetra.truesight.api.dto.event.TSEventClassAttributeFacet;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponent;
import com.zaldetra.truesight.platform.etl.event.task.BulkEventTaskGA;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.infinispan.Cache;

/**
 * Eagerly created singleton whose only instance state is the events queue manager, so one instance
 * serves all cells.
 */
public class TSIMCellConnectionMgr {

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	/**
	 * Property key for the page size used by the chunked event query; when the property is unset,
	 * 1000 is used.
	 */
	public static final String EVENT_QUERY_CHUNK_SIZE = "eventQueryChunkSize";

	private static TSIMCellConnectionMgr INSTANCE = new TSIMCellConnectionMgr();
	/**
	 * Receives every bulk event task built during event sync.
	 */
	private final TSQueueManager eventQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_EVENTS);

	public static TSIMCellConnectionMgr getInstance() {
		return INSTANCE;
	}

	/**
	 * Add Cell Entry to Impact Config
	 * 
	 * @param cellname
	 * @param hostname
	 * @param port
	 * @param encKey
	 * @throws IOException
	 */
	public void addCellEntryInTSConfig(String cellname, String hostname, int port, String encKey) throws IOException {

		LOGGER.debug(() -> "Adding cell entry to mcell.dir file");

		try {
			// The entry is appended only when no existing line contains the same text. An
			// unreadable or missing file counts as "not present", so the append is still tried.
			if (!checkCellEntryInTSConfig(cellname, hostname, port, encKey)) {

				// Append mode keeps existing entries; the file is rewritten only by adding to its
				// end.
				Writer output = new BufferedWriter(
						new FileWriter(AppProperties.getInstance().getTSIMCellConfigurationFile(), true));
				// The leading newline puts the entry on its own line even if the file has no
				// trailing newline. For example, cell "c1", key "k", host "h" and port 1828 give
				// "\ncell\tc1\tk\th:1828".
				output.append("\n" + "cell" + "\t" + cellname + "\t" + encKey + "\t" + hostname + ":" + port);
				output.close();
			}
		} catch (IOException ioe) {
			LOGGER.error("BMC_TS-PL000023E", ioe);
			// Rethrown after logging so the caller can tell that the entry was not written.
			throw ioe;
		}

		LOGGER.debug(() -> "Added cell entry to mcell.dir file");

	}

	/**
	 * Checks whether the cell entry is already present in the cell configuration file.
	 * 
	 * @param cellname
	 * @param hostname
	 * @param port
	 * @param encKey
	 * @return true if the entry exists
	 */
	private boolean checkCellEntryInTSConfig(String cellname, String hostname, int port, String encKey) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(AppProperties.getInstance().getTSIMCellConfigurationFile()));
			String line = "";
			// Built with the same layout the writer appends, minus the newline. It is matched as a
			// substring, so a longer line that contains it also counts as a match.
			String tempStr = "cell" + "\t" + cellname + "\t" + encKey + "\t" + hostname + ":" + port;
			while ((line = reader.readLine()) != null) {
				if (line.contains(tempStr)) {
					reader.close();
					reader = null;
					// The reader is nulled after closing so the finally block does not close it a
					// second time.
					return Boolean.TRUE;
				}
			}
		} catch (IOException ioe) {
			LOGGER.error("BMC_TS-PL000023E", ioe);
			// Read errors are logged and reported as "entry absent" rather than thrown.
			return Boolean.FALSE;
		} finally {
			// Closes the reader on every path where it is still open; close errors are ignored.
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			} catch (Exception e) {
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * To trigger the Repropagate event to specified cell Gateway
	 * 
	 * @param strCellName
	 * @param strGatewayName
	 * @return
	 */
	public boolean triggerRePropagation(String strCellName, String strGatewayName) {

		LOGGER.debug(() -> "triggerRePropagation::Input Cell name and Gateway Name->" + strCellName + ":"
				+ strGatewayName);

		boolean bTriggeredRepropagation = Boolean.FALSE;

		// Both names must be non-null and non-blank after trimming. Otherwise false is returned
		// without contacting the cell.
		if ((strCellName != null && strCellName.trim().length() > 0)
				&& (strGatewayName != null && strGatewayName.trim().length() > 0)) {
			try {
				Map<String, String> mapRecAttributes = new HashMap<>();
				mapRecAttributes.put("dest", strGatewayName);
				// The record names the gateway as destination and is set before the control event
				// is sent, so it is already in place when the event reaches the cell.
				NGPRecord ngpRecord = new NGPRecord(strCellName, "REPROPAGATE", mapRecAttributes);

				CellService cellService = CellServiceImpl.getInstance();
				cellService.setRecord(strCellName, ngpRecord);

				Map<String, Object> mapAttributes = new HashMap<>();
				mapAttributes.put("mc_tool_rule", "repropagate");
				mapAttributes.put("msg", "Repropagate Trigger Event From TrueSight Server");
				Event objEvent = new NGPEvent("MC_CELL_CONTROL", mapAttributes);
				int nEventHandle = cellService.sendEvent(strCellName, objEvent);
				// A handle of zero or below from sendEvent is treated as a failed send.
				if (nEventHandle <= 0) {
					LOGGER.error("triggerRePropagation::Failed to send RePropagate trigger event to cell=" + strCellName);
					bTriggeredRepropagation = Boolean.FALSE;
				} else {
					bTriggeredRepropagation = Boolean.TRUE;
				}
			} catch (ImpactManagerNotAvailableException e) {
				LOGGER.error("triggerRePropagation::ImpactManagerNotAvailableException", e);
			} catch (DataNotAvailableException e) {
				LOGGER.error("triggerRePropagation::DataNotAvailableException", e);
			}
		} else {
			LOGGER.error("triggerRePropagation::Input Cell name or Gateway Name is not valid");
		}

		return bTriggeredRepropagation;
	}

	/**
	 * To get the List of unpropagated events between the given time period. It forms an
	 * event query based on a non-empty mc_propagations and the modification time window
	 * 
	 * @param strCellName
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<TSEvent> getUnPropagatedEventUpdates(String strCellName, long startTime, long endTime) {

		LOGGER.debug(() -> "getUnPropagatedEventUpdates::Input Cell name, Start Time and End Time->" + strCellName
				+ ":" + startTime + ":" + endTime);

		// Returns null, not an empty list, for a blank cell name, a non-positive start or end, or
		// a start after the end. An equal start and end is accepted.
		if (!(strCellName != null && strCellName.trim().length() > 0) || startTime <= 0 || endTime <= 0
				|| startTime > endTime) {
			LOGGER.error("getUnPropagatedEventUpdates::Invalid Cell name or Start/End time");
			return null;
		}

		List<TSEvent> listTSEvents = null;
		HashMap mapEventQueryCriteria = new HashMap();
		// For start 100 and end 200 the criteria read "$THIS.mc_date_modification between
		// [100,200] AND mc_propagations : not_equals []".
		mapEventQueryCriteria.put("event.find.criteria", "$THIS.mc_date_modification between [" + startTime + ","
				+ endTime + "] AND mc_propagations : not_equals []");
		Criteria criteria = new CriteriaImpl(mapEventQueryCriteria);
		// Only criteria are supplied; the first constructor argument is null.
		EventQueryContext eventQueryContext = new EventQueryContextImpl(null, criteria);
		LOGGER.debug("getUnPropagatedEventUpdates::Event Query Formed->" + eventQueryContext.getEventQuery());
		try {
			CellService cellService = CellServiceImpl.getInstance();
			List<Event> listEvents = cellService.getEvents(strCellName, null, eventQueryContext);

			// The result also stays null when the cell returns no events or an exception is
			// caught, so callers must check for null.
			if (listEvents != null && listEvents.size() > 0) {
				listTSEvents = new ArrayList<TSEvent>();
				for (Event event : listEvents) {
					TSEvent tsevent = new TSEvent(event);
					listTSEvents.add(tsevent);
				}
			}

		} catch (ImpactManagerNotAvailableException e) {
			LOGGER.error("getUnPropagatedEventUpdates::ImpactManagerNotAvailableException", e);
		} catch (DataNotAvailableException e) {
			LOGGER.error("getUnPropagatedEventUpdates::DataNotAvailableException", e);
		}

		return listTSEvents;
	}

	/**
	 * Runs a full or delta sync of events from the cell, followed by a delta sync up to the
	 * first event accepted from the gateway.
	 * 
	 * @param cellName
	 * @param connectionStatus
	 * @return
	 */
	public boolean syncEventsFromCell(String cellName, Component.ConnectionStatus connectionStatus) {

		// Stays 0 if the component lookup throws, but that path returns before the id is used.
		int dataProviderID = 0;
		EventTimeTracker timeTracker = EventTimeTracker.getInstance();

		try {
			dataProviderID = Events.getInstance().getIdforComponentByCellName(cellName);
			// If the lookup fails, no sync is run and false is returned.
			timeTracker.loadTimeTrackerForComponent("" + dataProviderID);
		} catch (ComponentManagementException e1) {
			e1.printStackTrace();
			return false;
		}

		try {
			// The returned instance is discarded; the call is made only for whatever getInstance
			// initializes. Any exception is printed and ignored so the sync still runs.
			EsSummaryScheduler.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Epoch seconds at the start of the flow. It becomes the second pass's start time when the
		// first pass fetched no events.
		long flowStartTime = (System.currentTimeMillis() / 1000);

		// A zero here means no event time was recorded for this provider, which selects the full
		// sync branch.
		long deltaStartTime = timeTracker.getLastEventTime("" + dataProviderID);

		LOGGER.info("Time tracker :syncEventsFromCell---> last updated time" + deltaStartTime + " : " + dataProviderID);

		boolean isFirstSyncSuccess = false;
		// Starts true so that, when the second pass is skipped, the result depends only on the
		// first pass.
		boolean isSecondSyncSuccess = true;

		Map<String, Object> infoExchangeMap = new HashMap<String, Object>();

		if (deltaStartTime == 0) {

			// Status is stored under a per-provider key. COMPLETED is written after the pass
			// whether or not it succeeded.
			AppProperties.getInstance().writeSiteLocalConfiguration("EVENT_FULL_SYNC_STATUS_" + dataProviderID,
					"STARTED");

			// first sync for this cell
			LOGGER.info("~!@# Full sync for -> " + cellName);

			infoExchangeMap.put("EVENT_SYNC_MODE", "FULL_SYNC");
			// The full pass skips the duplicate check, while both delta passes request it.
			infoExchangeMap.put("IS_DUP_CHECK_REQ", false);

			isFirstSyncSuccess = syncEventsFromCell(cellName, connectionStatus, infoExchangeMap);

			AppProperties.getInstance().writeSiteLocalConfiguration("EVENT_FULL_SYNC_STATUS_" + dataProviderID,
					"COMPLETED");

		} else {

			LOGGER.info("~!@# Delta sync for -> " + cellName);
			Long lastEventModifiedTime = deltaStartTime;

			// The map is new here, so clearing only makes the key set explicit before the delta
			// keys are added.
			infoExchangeMap.clear();
			infoExchangeMap.put("EVENT_SYNC_MODE", "DELTA_SYNC_WITH_START");
			infoExchangeMap.put("START_TIME", lastEventModifiedTime);
			infoExchangeMap.put("IS_DUP_CHECK_REQ", true);
			isFirstSyncSuccess = syncEventsFromCell(cellName, connectionStatus, infoExchangeMap);
		}
		// Make Time Tracker Ready
		timeTracker.makeTrackerReady("" + dataProviderID);
		// The bounded second pass runs only after a successful first pass. A successful first pass
		// always leaves LAST_EVENT_MODIFIED_TIME in the map.
		if (isFirstSyncSuccess) {

			// Pull delta specific to timeframe recieved from TSOM Gateway
			Long lastEventModifiedTime = Long
					.parseLong((String) infoExchangeMap.get("LAST_EVENT_MODIFIED_TIME"));

			// The chunked method writes "0" when no event arrived. For example, with a flow start
			// of 1000 and nothing fetched, the second window starts at 1000.
			if (lastEventModifiedTime == 0)
				lastEventModifiedTime = flowStartTime;

			Long firstEventAcceptedFromGW = timeTracker.getFirstEventTimeFromGW("" + dataProviderID);
			// Zero means no gateway event time is recorded yet, so the current time closes the
			// window instead.
			if (firstEventAcceptedFromGW == 0) {
				firstEventAcceptedFromGW = (System.currentTimeMillis() / 1000);
			} else {
				// Reads the same tracker value again; the result equals the value already held.
				firstEventAcceptedFromGW = timeTracker.getFirstEventTimeFromGW("" + dataProviderID);
			}
			infoExchangeMap.clear();
			// The window runs from the last modification seen in the first pass to the first event
			// accepted from the gateway, both in seconds.
			infoExchangeMap.put("EVENT_SYNC_MODE", "DELTA_SYNC_WITH_START_END");
			infoExchangeMap.put("START_TIME", lastEventModifiedTime);
			infoExchangeMap.put("END_TIME", firstEventAcceptedFromGW);
			infoExchangeMap.put("IS_DUP_CHECK_REQ", true);
			// The tracker's current event time is set after this pass whatever its result.
			isSecondSyncSuccess = syncEventsFromCell(cellName, connectionStatus, infoExchangeMap);
			// mark tracker complete
			timeTracker.setCurrentEventTime("" + dataProviderID, (System.currentTimeMillis() / 1000));
		}

		// True only when every pass that ran succeeded.
		return isFirstSyncSuccess && isSecondSyncSuccess;
	}

	/**
	 * Fetches events from the cell in chunks, according to the sync mode in the given map, and
	 * queues them for processing.
	 * 
	 * @param cellName
	 * @param connectionStatus
	 * @param infoExchangeMap
	 * @return
	 */
	public boolean syncEventsFromCell(String cellName, Component.ConnectionStatus connectionStatus,
			Map<String, Object> infoExchangeMap) {
		// Components being deleted, or whose delete failed, are never queried; false is returned.
		if (Component.ConnectionStatus.INITIALIZING_DELETE == connectionStatus
				|| Component.ConnectionStatus.DELETE_ERROR == connectionStatus) {
			return false;
		}

		LOGGER.info("Fetching the All Event from cell -> " + cellName + " : mode :"
				+ infoExchangeMap.get("EVENT_SYNC_MODE"));
		boolean returnValue = true;
		CellService service = CellServiceImpl.getInstance();
		int eventChunkCnt = AppProperties.getInstance().getPropertyAsInt(EVENT_QUERY_CHUNK_SIZE, 1000);
		// Record positions are 1-based; each full page moves this forward by the page size.
		int startCnt = 1; // The position of the record to start querying from

		// The map must contain IS_DUP_CHECK_REQ; unboxing a missing value throws a
		// NullPointerException before any query runs.
		boolean isDupCheckRequired = (boolean) infoExchangeMap.get("IS_DUP_CHECK_REQ");

		HashMap<String, Object> criteriaMap = new HashMap<>();
		// Three modes add a filter. FULL_SYNC or any other mode leaves the criteria empty, so the
		// query matches every event.
		if ("DELTA_SYNC_WITH_START_END".equals(infoExchangeMap.get("EVENT_SYNC_MODE"))) {
			// Delta specific to timeframe
			String findCriteria = "mc_date_modification" + " : between ["
					+ infoExchangeMap.get("START_TIME") + " , "
					+ infoExchangeMap.get("END_TIME") + "]";
			// START_TIME 100 and END_TIME 200 give "mc_date_modification : between [100 , 200]".
			criteriaMap.put("event.find.criteria", findCriteria);

		} else if ("DELTA_SYNC_WITH_START".equals(infoExchangeMap.get("EVENT_SYNC_MODE"))) {
			// Delta Sync
			String findCriteria = "mc_date_modification" + " : greater_than "
					+ infoExchangeMap.get("START_TIME");
			// START_TIME 500 gives "mc_date_modification : greater_than 500".
			criteriaMap.put("event.find.criteria", findCriteria);
		} else if ("DELTA_SYNC_AT_TIME".equals(infoExchangeMap.get("EVENT_SYNC_MODE"))) {
			// Delta At particular time stamp
			String findCriteria = "mc_date_modification" + " : equals "
					+ infoExchangeMap.get("AT_TIME");
			// This mode reads AT_TIME, which neither pass in this class sets.
			criteriaMap.put("event.find.criteria", findCriteria);
		}
		Criteria criteria = new CriteriaImpl(criteriaMap);
		// The first page starts at position 1 with the configured size; query id and total count
		// start at -1 for paging in next-record mode.
		EventQueryContextImpl eventQuery = new EventQueryContextImpl(startCnt, eventChunkCnt, null, criteria);
		eventQuery.setQueryMode(EventQueryContextImpl.QUERY_NEXT_REC_MODE);
		eventQuery.setQueryID(-1);
		eventQuery.setEventsTotalCount(-1);

		try {
			boolean queryCell = true;
			int recievedCnt = 0;
			String lastEventModifiedTime = "0";
			// Pages until the cell returns null or a page shorter than the chunk size.
			while (queryCell) {
				List<Event> eveObjList = service.getEvents(cellName, null, eventQuery);
				if (eveObjList != null) {
					recievedCnt = eveObjList.size();
					LOGGER.info("Event count received from cell -> " + cellName + " : " + recievedCnt);
					List<TSEvent> tseveList = new ArrayList<TSEvent>();
					if (eveObjList.size() > 0) {
						eveObjList.stream().forEach(obj -> {
							TSEvent tsevent = new com.zaldetra.truesight.api.dto.TSEvent(obj);
							tseveList.add(tsevent);
						});

						// Math.random()*10 lies in [0,10), so the cast gives 0 to 9 and the modulo
						// changes nothing. Tasks for a cell are spread over keys such as "c1_0" to
						// "c1_9".
						Integer rn = (int) (Math.random() * 10) % 10;
						BulkEventTaskGA bet = new BulkEventTaskGA(tseveList, cellName, cellName + "_" + rn,
								isDupCheckRequired);
						eventQMgr.addTask(bet);
						// Taken from the last event of the latest non-empty page, so it reflects
						// the final page fetched.
						lastEventModifiedTime = eveObjList.get(eveObjList.size() - 1)
								.getAttributeStringValue("mc_date_modification");
					}
					// With chunk size 1000 and pages of 1000, 1000 and 300, starts run 1, 1001,
					// 2001 and the log shows 2001-1+300 = 2300. When the total is an exact
					// multiple, one extra query returns 0 events and ends the loop.
					if (recievedCnt < eventChunkCnt) {
						queryCell = false;
					} else {
						startCnt += eventChunkCnt;
						eventQuery.setStartIndex(startCnt);
					}
				} else {
					queryCell = false;
				}
			}
			// Written only when the loop finishes without an exception, as a string of seconds or
			// "0".
			infoExchangeMap.put("LAST_EVENT_MODIFIED_TIME", lastEventModifiedTime);
			LOGGER.info("Completed fetching all Events from cell -> " + cellName + " Total events "
					+ (startCnt - 1 + recievedCnt));
		} catch (ImpactManagerNotAvailableException | DataNotAvailableException e) {
			LOGGER.debug(() -> "failed to sync Events from TSIM cell " + cellName);
			returnValue = false;
		} catch (Exception e) {
			LOGGER.error("failed to sync Events from TSIM cell " + cellName, e);
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Stores the cell's operation list in the operations cache under the component's server ID,
	 * replacing any earlier entry. Components in delete states are skipped with false.
	 */
	public boolean syncEventsOperations(TSIMComponent component) throws ComponentManagementException {
		if (Component.ConnectionStatus.INITIALIZING_DELETE == component.getConnectionStatus()
				|| Component.ConnectionStatus.DELETE_ERROR == component.getConnectionStatus()) {
			return false;
		}
		boolean retunValue = true;
		String cellName = component.getComponentAttributeValue("cellname");
		LOGGER.info("Fetching the Event Operations from cell -> " + cellName);
		CellService service = CellServiceImpl.getInstance();
		try {
			List<CellAction> operations = service.getOperations(cellName, 0, 0);
			// The parallel stream only logs each operation; log lines can appear in any order.
			operations.parallelStream().forEach(operation -> {
				LOGGER.debug(() -> "ID : " + operation.getID() + ", Name : " + operation.getName());
			});
			Optional<Cache<?, ?>> eventsOperationsCacheOptional = CachesManager.getInstance()
					.getCache("EVENT_OPERATIONS_CACHE");
			if (eventsOperationsCacheOptional.isPresent()) {
				@SuppressWarnings("unchecked")
				Cache<Integer, CellData> cellEventsCache = (Cache<Integer, CellData>) eventsOperationsCacheOptional
						.get();
				CellData cellData = new CellData();
				cellData.setOperations(operations);
				cellEventsCache.put(component.getServerID(), cellData);
			} else {
				LOGGER.error("BMC_TS-PL00000CE", "EVENT_OPERATIONS_CACHE");
			}
		} catch (Throwable e) {
			LOGGER.error("BMC_TS-PL000028E", e);
			retunValue = false;
		}

		return retunValue;
	}

	/**
	 * Waits on the cell service's initialization check before delegating. Only INITIALIZING_DELETE
	 * is rejected here, not DELETE_ERROR.
	 */
	public boolean synClassesFromCell(String cellName, Component.ConnectionStatus connectionStatus,
			String syncTimeStamp) {
		if (Component.ConnectionStatus.INITIALIZING_DELETE == connectionStatus) {
			return false;
		}
		CellServiceImpl service = CellServiceImpl.getInstance();
		LOGGER.info("Checking if cellService is initialized for cell ->", cellName);
		// The timestamp is expected in seconds, so "5" becomes 5000 ms. A non-numeric string
		// throws NumberFormatException outside the try blocks.
		long syncTime = Long.parseLong(syncTimeStamp) * 1000; // value in millisec
		if (service.isCellServiceInitialized(cellName, syncTime)) {
			LOGGER.info("CellService is initialized for cell -> " + cellName);
			return synClassesFromCell(cellName, connectionStatus);
		}
		LOGGER.info("CellService is not initialized for the cell -> " + cellName);
		return false;
	}

	/**
	 * Loads classes through a new IMDataCache for the cell rather than the cell service, and
	 * rebuilds the class cache from scratch.
	 */
	public boolean synClassesFromCellViaImDataCache(String cellName, Component.ConnectionStatus connectionStatus) {
		if (Component.ConnectionStatus.INITIALIZING_DELETE == connectionStatus) {
			return false;
		}
		boolean returnValue = true;
		LOGGER.info("synClassesFromCellViaImDataCache - > Fetching the Event Classes from cell -> " + cellName);
		try {
			IMDataCache imdataCache = new IMDataCache(cellName);
			List<EventClass> classes = imdataCache.getAllEventClasses();
			for (EventClass claz : classes) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("one by one class's name -> " + claz.getName());
				}
			}
			Optional<Cache<?, ?>> eventsClassesCacheOptional = CachesManager.getInstance()
					.getCache("EVENT_CLASSES_CACHE");
			if (eventsClassesCacheOptional.isPresent()) {
				@SuppressWarnings("unchecked")
				Cache<String, TSEventClass> cellEventsCache = (Cache<String, TSEventClass>) eventsClassesCacheOptional
						.get();
				// Clearing first drops classes no longer on the cell; the null check below then
				// only skips repeated names within this list.
				cellEventsCache.clear();
				classes.parallelStream().forEach(claz -> {
					if (cellEventsCache.get(claz.getName()) == null) {
						TSEventClass eventClass = covertTOTSEventClass(claz);
						cellEventsCache.put(eventClass.getName(), eventClass);
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(eventClass.toString());
						}
					}
				});
			} else {
				returnValue = false;
			}
			LOGGER.info("synClassesFromCellViaImDataCache ->Completed fetching the Event Classes from cell -> "
					+ cellName);
		} catch (Throwable e) {
			LOGGER.info("synClassesFromCellViaImDataCache -> Failed to Sync CLASSES from TSIM cell {" + cellName + "}");
			LOGGER.error("BMC_TS-PL000052E", e);
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Adds classes missing from the class cache; entries already cached under the same name are
	 * kept, not refreshed.
	 */
	public boolean synClassesFromCell(String cellName, Component.ConnectionStatus connectionStatus) {
		if (Component.ConnectionStatus.INITIALIZING_DELETE == connectionStatus) {
			return false;
		}
		boolean returnValue = true;
		LOGGER.info("Fetching the Event Classes from cell -> " + cellName);
		CellService service = CellServiceImpl.getInstance();
		try {
			List<EventClass> classes = service.getAllEventClasses(cellName);
			Optional<Cache<?, ?>> eventsClassesCacheOptional = CachesManager.getInstance()
					.getCache("EVENT_CLASSES_CACHE");
			if (eventsClassesCacheOptional.isPresent()) {
				@SuppressWarnings("unchecked")
				Cache<String, TSEventClass> cellEventsCache = (Cache<String, TSEventClass>) eventsClassesCacheOptional
						.get();
				// The check and put are separate cache calls from parallel threads, so two threads
				// can convert the same name and the later put wins.
				classes.parallelStream().forEach(claz -> {
					if (cellEventsCache.get(claz.getName()) == null) {
						TSEventClass eventClass = covertTOTSEventClass(claz);
						cellEventsCache.put(eventClass.getName(), eventClass);
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(eventClass.toString());
						}
					}
				});
			} else {
				returnValue = false;
			}
			LOGGER.info("Completed fetching the Event Classes from cell -> " + cellName);
		} catch (Throwable e) {
			LOGGER.info("Failed to Sync CLASSES from TSIM cell {" + cellName + "}");
			LOGGER.error("BMC_TS-PL000052E", e);
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Builds the cached form of an event class: its name, its parent's name when it has a parent,
	 * and child names. Two attribute lists come from getAllAttributes and getAttributes.
	 */
	private TSEventClass covertTOTSEventClass(EventClass claz) {
		TSEventClass eventClass = new TSEventClass();
		eventClass.setName(claz.getName());
		EventClass parentEventClass = claz.getParentClass();
		if (isNotNull(parentEventClass)) {
			eventClass.setParentClassName(parentEventClass.getName());
		}
		List<String> childClassNames = new ArrayList<String>();
		EventClass[] childClasses = claz.getChildClasses();
		if (isNotNull(childClasses)) {
			for (EventClass childec : childClasses) {
				childClassNames.add(childec.getName());
			}

		}

		// Set even when the class has no children, so the list is empty rather than null.
		eventClass.setChildClassNames(childClassNames);

		Attribute[] attrArr = claz.getAllAttributes();
		List<TSEventClassAttribute> attrList = getAttributesList(attrArr);
		eventClass.setAllAttributes(attrList);

		attrArr = claz.getAttributes();
		attrList = getAttributesList(attrArr);
		eventClass.setAttributes(attrList);

		return eventClass;
	}

	private static boolean isNotNull(Object o) {
		if (o == null) {
			return Boolean.FALSE;
		} else {
			return Boolean.TRUE;
		}
	}

	/**
	 * A null array yields an empty list; otherwise order follows the array.
	 */
	private List<TSEventClassAttribute> getAttributesList(Attribute[] attrArr) {
		List<TSEventClassAttribute> attrList = new ArrayList<>();

		if (attrArr == null) {
			return attrList;
		}

		for (Attribute attr : attrArr) {
			TSEventClassAttribute classAttr = convertToTSEventClassAttribute(attr);
			attrList.add(classAttr);
		}
		return attrList;
	}

	private TSEventClassAttribute convertToTSEventClassAttribute(Attribute attr) {
		TSEventClassAttribute classAttr = new TSEventClassAttribute();
		classAttr.setName(attr.getName());
		// The type name string is both stored on the attribute and used as the key into the data
		// type and enum caches.
		String dataTypeStr = attr.getDataType().getTypeName().toString();
		classAttr.setDataType(dataTypeStr);

		Optional<Cache<?, ?>> attrDataTypeCacheOptional = CachesManager.getInstance()
				.getCache("EVENT_CLASS_ATTR_DATATYPE_CACHE");
		if (attrDataTypeCacheOptional.isPresent()) {
			@SuppressWarnings("unchecked")
			Cache<String, Set<String>> attrDataTypeCache = (Cache<String, Set<String>>) attrDataTypeCacheOptional
					.get();
			// Conversions run from parallel streams, so the lock covers the check, create and add.
			// Each type name then maps to one set of attribute names.
			synchronized (attrDataTypeCache) {
				if (!attrDataTypeCache.containsKey(dataTypeStr)) {
					attrDataTypeCache.put(dataTypeStr, new HashSet<String>());
				}
				Set<String> dataTypeSet = attrDataTypeCache.get(dataTypeStr);
				dataTypeSet.add(attr.getName());
			}
		}

		// Only types whose name is a key in the enum cache get elements; other attributes keep
		// them unset. If enums are not yet synced, nothing is attached.
		if (getEnumValues(classAttr.getDataType()) != null) {
			classAttr.setEnumElements(getEnumValues(classAttr.getDataType()));
		}
		classAttr.setDefault(attr.getDefault());

		Facet[] facetArr = attr.getFacets();
		List<TSEventClassAttributeFacet> fL = getAttributeFacetList(facetArr);
		classAttr.addFacet(fL);
		return classAttr;
	}

	/**
	 * Converts each facet's name and value in array order.
	 */
	private List<TSEventClassAttributeFacet> getAttributeFacetList(Facet[] facetArr) {
		List<TSEventClassAttributeFacet> facetL = new ArrayList<TSEventClassAttributeFacet>();
		for (Facet facet : facetArr) {
			TSEventClassAttributeFacet f = convertToTSEventClassAttrFacet(facet);
			facetL.add(f);
		}
		return facetL;
	}

	private TSEventClassAttributeFacet convertToTSEventClassAttrFacet(Facet facet) {
		TSEventClassAttributeFacet f = new TSEventClassAttributeFacet();
		f.setName(facet.getName());
		f.setValue(facet.getValue());
		return f;
	}

	/**
	 * Returns null when the enum cache is absent or has no entry for the key.
	 */
	private List<EnumElement> getEnumValues(String key) {
		List<EnumElement> enumValueL = null;
		Optional<Cache<?, ?>> eventsEnumsCacheOptional = CachesManager.getInstance().getCache("EVENT_ENUM_CACHE");
		if (eventsEnumsCacheOptional.isPresent()) {
			@SuppressWarnings("unchecked")
			Cache<String, List<EnumElement>> eventsEnumsCache = (Cache<String, List<EnumElement>>) eventsEnumsCacheOptional
					.get();
			enumValueL = eventsEnumsCache.get(key);
		}
		return enumValueL;
	}

	/**
	 * Replaces each enum's element list in the enum cache, keyed by enum name. Names no longer on
	 * the cell stay in the cache. A missing cache gives false.
	 */
	public boolean synEnumFromCell(String cellName, Component.ConnectionStatus connectionStatus) {
		if (Component.ConnectionStatus.INITIALIZING_DELETE == connectionStatus
				|| Component.ConnectionStatus.DELETE_ERROR == connectionStatus) {
			return false;
		}
		boolean returnValue = true;
		LOGGER.info("Fetching the Event Enum from cell -> " + cellName);
		CellService service = CellServiceImpl.getInstance();
		try {
			Map<String, Enumeration> enumSrcM = service.getEnumTypes(cellName);
			Optional<Cache<?, ?>> eventsEnumCacheOptional = CachesManager.getInstance().getCache("EVENT_ENUM_CACHE");
			if (eventsEnumCacheOptional.isPresent()) {
				@SuppressWarnings("unchecked")
				Cache<String, List<EnumElement>> cellEventsCache = (Cache<String, List<EnumElement>>) eventsEnumCacheOptional
						.get();
				Set<String> keySet = enumSrcM.keySet();
				for (String key : keySet) {
					Enumeration e = enumSrcM.get(key);
					EnumerationElement[] ee = e.getEnumeration();
					// Arrays.sort uses the elements' natural ordering, so EnumerationElement must
					// be Comparable or a ClassCastException is thrown.
					Arrays.sort(ee);
					List<EnumElement> enumValueL = new ArrayList<>();
					for (EnumerationElement ee1 : e.getEnumeration()) {
						EnumElement enumele = new EnumElement();
						enumele.setValue(ee1.getValue());
						enumele.setIndex(ee1.getIndex());
						enumValueL.add(enumele);
					}
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("synEnumFromCell() - Enum: " + key + " Values:" + enumValueL);
					// Put per enum, so entries written before a failure stay cached even if the
					// method later returns false.
					cellEventsCache.put(key, enumValueL);
				}
			} else {
				returnValue = false;
			}

		} catch (ImpactManagerNotAvailableException | DataNotAvailableException e) {
			LOGGER.info("Failed to Sync ENUM from TSIM cell [" + cellName + "], reason : " + e.getMessage());
			returnValue = false;
		}

		return returnValue;
	}

}
