package com.zaldetra.truesight.api.extended.event;

import com.zaldetra.sas.domain.CriteriaImpl;
import com.zaldetra.sas.domain.Event;
import com.zaldetra.sas.domain.EventArgument;
import com.zaldetra.sas.domain.EventQueryContextImpl;
import com.zaldetra.sas.domain.user.User;
import com.zaldetra.sas.ngp.im.DataNotAvailableException;
import com.zaldetra.sas.ngp.im.ImpactManagerNotAvailableException;
import com.zaldetra.sas.ngp.impl.CellServiceImpl;
import com.zaldetra.sas.ngp.util.CellAction;
import com.zaldetra.truesight.api.application.InvalidUserDetailsException;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.CellData;
import com.zaldetra.truesight.api.dto.EventGroupInfo;
import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.dto.event.EnumElement;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.common.services.EventGroupInfoManager;
import com.zaldetra.truesight.common.services.EventServiceImpl;
import com.zaldetra.truesight.common.services.util.IEventWSConstants;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.codehaus.jackson.map.ObjectMapper;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHitField;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.sort.SortBuilders;
import org.infinispan.Cache;

/**
 * The event facade. Events live in the "ts_event_index" alias as children of "event_parent"
 * documents, one document type per event class, each holding a serialized {@link TSEvent}; their
 * application links live in "ts_event_appl_index". Event classes, enumerations and cell operations
 * are read from the caches the cell synchronization fills, and the cell of a server is the
 * "cellname" attribute of its TSIM component.
 */
public class Events {

	private static final Log LOGGER = LogManager.getInstance().getLogger(Events.class);

	/** Class of the event a cell sends after pruning its events. */
	public static final String EVENT_PRUNING_CLASS = "MC_CELL_EVENT_PRUNING";
	/** Class of the event a cell sends when it starts, after which its classes are reloaded. */
	public static final String CELL_START_CLASS = "MC_CELL_START";

	private static final String EVENT_INDEX = "ts_event_index";
	private static final String APPL_INDEX = "ts_event_appl_index";
	private static final String TSIM = "TSIM";
	private static final String CELL_NAME = "cellname";
	private static final String SERVER_ID = "serverID";
	private static final String STATUS = "status";
	private static final String SEVERITY = "severity";
	private static final int PAGE_SIZE = 500;
	private static final TimeValue SCROLL_KEEP_ALIVE = new TimeValue(60000L);
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final Events INSTANCE = new Events();

	private volatile @Nullable Client esClient;
	private @Nullable EventTaskPlatform eventTaskPlatform;
	private @Nullable IAlarmActionResult alarmActionResult;
	private @Nullable ISelfMonitoringEventAction selfMonitoringEventAction;

	private Events() {
	}

	public static Events getInstance() {
		return INSTANCE;
	}

	public void setESClient(@Nullable Client client) {
		this.esClient = client;
	}

	public void setEventTaskPlatform(@Nullable EventTaskPlatform eventTaskPlatform) {
		this.eventTaskPlatform = eventTaskPlatform;
	}

	public void setAlarmActionResult(@Nullable IAlarmActionResult alarmActionResult) {
		this.alarmActionResult = alarmActionResult;
	}

	public void setSelfMonitoringEventAction(@Nullable ISelfMonitoringEventAction selfMonitoringEventAction) {
		this.selfMonitoringEventAction = selfMonitoringEventAction;
	}

	// ----------------------------------------------------------------- event classes (caches)

	/**
	 * Null when the class is not (yet) synchronized from its cell.
	 */
	public @Nullable TSEventClass getEventClass(@Nullable String className) {
		if (className == null) {
			return null;
		}
		return Events.<String, TSEventClass>cache(CachesManager.EVENT_CLASSES_CACHE).map(cache -> cache.get(className)).orElse(null);
	}

	public List<TSEventClass> getAllEventClasses() {
		return Events.<String, TSEventClass>cache(CachesManager.EVENT_CLASSES_CACHE).map(cache -> new ArrayList<>(cache.values()))
				.orElseGet(ArrayList::new);
	}

	/**
	 * The class itself followed by all its descendants, depth first.
	 */
	public List<String> getChildEventClasses(String className) {
		List<String> classNames = new ArrayList<>();
		addWithDescendants(className, classNames);
		return classNames;
	}

	private void addWithDescendants(String className, List<String> classNames) {
		if (classNames.contains(className)) {
			return;
		}
		classNames.add(className);
		TSEventClass eventClass = getEventClass(className);
		if (eventClass != null) {
			eventClass.getChildClassNames().forEach(child -> addWithDescendants(child, classNames));
		}
	}

	/**
	 * The class itself followed by its ancestors up to the root class.
	 */
	public List<String> getParentEventClasses(String className) {
		List<String> classNames = new ArrayList<>();
		for (String name = className; name != null && !classNames.contains(name);) {
			classNames.add(name);
			TSEventClass eventClass = getEventClass(name);
			name = eventClass == null ? null : eventClass.getParentClassName();
		}
		return classNames;
	}

	/**
	 * The elements of an enumeration type, keyed by the type name that enum attributes give as
	 * their data type; null when the type is unknown.
	 */
	public @Nullable List<EnumElement> getEnumValues(String enumName) {
		return Events.<String, List<EnumElement>>cache(CachesManager.EVENT_ENUM_CACHE).map(cache -> cache.get(enumName)).orElse(null);
	}

	@SuppressWarnings("unchecked")
	private static <K, V> Optional<Cache<K, V>> cache(String name) {
		return CachesManager.getInstance().getCache(name).map(cache -> (Cache<K, V>) cache);
	}

	// ------------------------------------------------------------------- components and cells

	/**
	 * The server id of the TSIM component whose cell has the given name, 0 when none has.
	 */
	public int getIdforComponentByCellName(@Nullable String cellName) throws ComponentManagementException {
		for (IComponentType component : ComponentsDAO.getComponentsByType(TSIM).orElse(Collections.emptyList())) {
			if (cellName != null && cellName.equals(component.getComponentAttributeValue(CELL_NAME))) {
				return component.getServerID();
			}
		}
		return 0;
	}

	private static Optional<String> getCellName(int serverId) throws ComponentManagementException {
		Optional<IComponentType> component = ComponentsDAO.getComponentById(serverId);
		return component.isPresent() ? Optional.ofNullable(component.get().getComponentAttributeValue(CELL_NAME)) : Optional.empty();
	}

	/**
	 * The operations of the server's cell. Mode 0 (every operation of the cell) is answered from
	 * the operations cache when the cell's list is there; anything else asks the cell.
	 */
	public List<CellAction> getOperations(TSEventOperationCtx ctx) throws ImpactManagerNotAvailableException, DataNotAvailableException {
		if (ctx.getMode() == 0) {
			Optional<CellData> cellData = Events.<Integer, CellData>cache(CachesManager.EVENT_OPERATIONS_CACHE)
					.map(cache -> cache.get(ctx.getServerId()));
			if (cellData.isPresent()) {
				return cellData.get().getOperations();
			}
		}
		try {
			Optional<String> cellName = getCellName(ctx.getServerId());
			if (cellName.isPresent()) {
				return CellServiceImpl.getInstance().getOperations(cellName.get(), ctx.getMode(), ctx.getEventHandle());
			}
		} catch (ComponentManagementException e) {
			LOGGER.error("BMC_TS-PL000129E", e);
		}
		return Collections.emptyList();
	}

	/**
	 * Applies the cell operation to the event with the given handle in the cell of the given
	 * server. The ids may come as numbers or text, the arguments as a collection or a single
	 * value; the cell reads none from the (empty) event argument. False when the server has no
	 * cell, the cell has no such event or refuses the operation, or cannot be reached.
	 */
	public boolean performOperationAction(Object serverId, Object actionId, Object eventHandle, User user, @Nullable Object args,
			EventArgument eventArgument) {
		try {
			Optional<String> cellName = getCellName(Integer.parseInt(String.valueOf(serverId).trim()));
			List<Event> events = cellName.isPresent() ? getCellEvents(cellName.get(), Integer.parseInt(String.valueOf(eventHandle).trim()))
					: Collections.emptyList();
			if (events.isEmpty()) {
				LOGGER.info("No event " + eventHandle + " in the cell of server " + serverId + ", operation " + actionId + " not performed.");
				return false;
			}
			List<String> argList = new ArrayList<>();
			if (args instanceof Collection) {
				((Collection<?>) args).forEach(arg -> argList.add(String.valueOf(arg)));
			} else if (args != null) {
				argList.add(args.toString());
			}
			CellServiceImpl.getInstance().performDataAction(cellName.get(), events.get(0).getEventID(), user,
					Integer.parseInt(String.valueOf(actionId).trim()), argList);
			return true;
		} catch (Exception e) {
			LOGGER.error("Operation " + actionId + " on event " + eventHandle + " of server " + serverId + " failed", e);
			return false;
		}
	}

	/**
	 * The events with the given handles, read from the server's cell rather than the index; null
	 * when the server has no cell or the cell has none of them.
	 */
	public @Nullable List<TSEvent> getEvents(int serverId, List<Integer> eventHandles)
			throws ComponentManagementException, ImpactManagerNotAvailableException, DataNotAvailableException {
		Optional<String> cellName = getCellName(serverId);
		List<TSEvent> events = new ArrayList<>();
		for (Integer eventHandle : cellName.isPresent() ? eventHandles : Collections.<Integer>emptyList()) {
			for (Event cellEvent : getCellEvents(cellName.get(), eventHandle)) {
				TSEvent event = new TSEvent(cellEvent);
				event.setServerID(serverId);
				events.add(event);
			}
		}
		return events.isEmpty() ? null : events;
	}

	private static List<Event> getCellEvents(String cellName, int eventHandle)
			throws ImpactManagerNotAvailableException, DataNotAvailableException {
		HashMap<String, Object> criteria = new HashMap<>();
		criteria.put("event.find.criteria", "event_handle : equals " + eventHandle);
		return CellServiceImpl.getInstance().getEvents(cellName, null, new EventQueryContextImpl(null, new CriteriaImpl(criteria)));
	}

	// --------------------------------------------------------------------------- event search

	/**
	 * Every event the query context selects, whoever asks.
	 */
	public List<TSEvent> getAllEvents(TSEventQueryCtx ctx) {
		return search(query(null, ctx), ctx);
	}

	/**
	 * The events the query context selects among those the user ("user@tenant") may see: the
	 * events of the components of the user's tenant, or every event for a provider admin.
	 */
	public List<TSEvent> getEvents(@Nullable String userContext, TSEventQueryCtx ctx) {
		return search(query(userContext, ctx), ctx);
	}

	public long getEventCount(@Nullable String userContext, TSEventQueryCtx ctx) {
		return client().prepareCount(EVENT_INDEX).setQuery(query(userContext, ctx)).execute().actionGet().getCount();
	}

	public long getAllEventCount() {
		return getEventCount(null, new TSEventQueryCtx());
	}

	/**
	 * The number of selected events per value of the slot.
	 */
	public Map<String, Long> getEventCountsForSlot(@Nullable String userContext, TSEventQueryCtx ctx, String slot) {
		Terms terms = aggregate(query(userContext, ctx), AggregationBuilders.terms(slot).field(slot).size(0)).getAggregations().get(slot);
		Map<String, Long> counts = new HashMap<>();
		terms.getBuckets().forEach(bucket -> counts.put(bucket.getKey(), bucket.getDocCount()));
		return counts;
	}

	/**
	 * The id of the event's parent document, null when no event has this mc_ueid.
	 */
	public @Nullable String getEventParent(String eventId) {
		SearchHit[] hits = client().prepareSearch(EVENT_INDEX).setQuery(QueryBuilders.termQuery("mc_ueid", eventId)).addField("_parent")
				.setSize(1).execute().actionGet().getHits().getHits();
		SearchHitField parent = hits.length == 0 ? null : hits[0].field("_parent");
		return parent == null ? null : parent.getValue();
	}

	/**
	 * The ids (mc_ueid) of the events linked to the application, empty when the user may not see
	 * the application.
	 */
	public List<String> getApplicationAssociatedEvents(String userContext, String applicationId) {
		List<String> eventIds = new ArrayList<>();
		try {
			ApplicationUtil.checkIfUserHasAppAccess(userContext, applicationId);
		} catch (InvalidUserDetailsException e) {
			LOGGER.debug(() -> userContext + " may not see application " + applicationId);
			return eventIds;
		}
		SearchResponse response = client().prepareSearch(APPL_INDEX).setQuery(QueryBuilders.termQuery("applIdSet", applicationId))
				.setNoFields().setSize(PAGE_SIZE).setScroll(SCROLL_KEEP_ALIVE).execute().actionGet();
		while (response.getHits().getHits().length > 0) {
			for (SearchHit hit : response.getHits().getHits()) {
				eventIds.add(hit.getId());
			}
			response = client().prepareSearchScroll(response.getScrollId()).setScroll(SCROLL_KEEP_ALIVE).execute().actionGet();
		}
		return eventIds;
	}

	private Client client() {
		Client client = esClient;
		if (client == null) {
			throw new IllegalStateException("No Elasticsearch connection");
		}
		return client;
	}

	/**
	 * The context's query (which already keeps to events under an "event_parent"), limited to the
	 * user's events and filtered by the context's slot filter.
	 */
	private QueryBuilder query(@Nullable String userContext, TSEventQueryCtx ctx) {
		BoolQueryBuilder query = ctx.getQuery();
		restrictToUser(userContext, query);
		return ctx.isFilterSpecified() ? QueryBuilders.filteredQuery(query, ctx.getFilterBuilder()) : query;
	}

	/**
	 * No user (a server task) and a provider admin see every event; any other user the events of
	 * the components of the tenant, and a malformed user none.
	 */
	private static void restrictToUser(@Nullable String userContext, BoolQueryBuilder query) {
		if (userContext == null) {
			return;
		}
		Set<Integer> serverIds = Collections.emptySet();
		try {
			if (ApplicationUtil.isProviderAdmin(userContext)) {
				return;
			}
			serverIds = ComponentsDAO.getComponentIdsByTenant(ApplicationUtil.splitUserDetails(userContext)[1]).orElse(serverIds);
		} catch (InvalidUserDetailsException e) {
			LOGGER.debug(() -> "No events for user " + userContext);
		}
		query.must(QueryBuilders.termsQuery(SERVER_ID, serverIds));
	}

	/**
	 * Sorted, paginated (else every hit, page by page) and cut down to the context's fields.
	 */
	private List<TSEvent> search(QueryBuilder query, TSEventQueryCtx ctx) {
		SearchRequestBuilder request = client().prepareSearch(EVENT_INDEX).setQuery(query);
		for (TSEventQueryCtx.SortInfo sort : ctx.getSortInfoList()) {
			request.addSort(SortBuilders.fieldSort(sort.getField()).order(sort.getSortMode()).ignoreUnmapped(true));
		}
		if (ctx.isInterestedFieldsAdded()) {
			request.setFetchSource(ctx.getInterestedFields().toArray(new String[0]), null);
		}
		List<TSEvent> events = new ArrayList<>();
		if (ctx.isPaginate()) {
			addEvents(request.setFrom(Math.max(0, ctx.getFromIndex())).setSize(Math.max(0, ctx.getSize())).execute().actionGet(), events);
			return events;
		}
		SearchResponse response = request.setSize(PAGE_SIZE).setScroll(SCROLL_KEEP_ALIVE).execute().actionGet();
		while (addEvents(response, events)) {
			response = client().prepareSearchScroll(response.getScrollId()).setScroll(SCROLL_KEEP_ALIVE).execute().actionGet();
		}
		return events;
	}

	private static boolean addEvents(SearchResponse response, List<TSEvent> events) {
		SearchHit[] hits = response.getHits().getHits();
		for (SearchHit hit : hits) {
			events.add(MAPPER.convertValue(hit.getSource(), TSEvent.class));
		}
		return hits.length > 0;
	}

	// ---------------------------------------------------------------------------- aggregations

	private SearchResponse aggregate(QueryBuilder query, AbstractAggregationBuilder aggregation) {
		return client().prepareSearch(EVENT_INDEX).setSearchType(SearchType.COUNT).setQuery(query).addAggregation(aggregation).execute()
				.actionGet();
	}

	/**
	 * Runs the aggregation over the events the user sees, those received (date_reception, in
	 * epoch seconds) between the two times when the time filter is on.
	 */
	private SearchResponse aggregate(@Nullable String userContext, boolean isTimeFilterSelected, long epochStartTime, long epochEndTime,
			AbstractAggregationBuilder aggregation) {
		BoolQueryBuilder query = QueryBuilders.boolQuery().must(QueryBuilders.matchAllQuery());
		if (isTimeFilterSelected) {
			query.must(QueryBuilders.rangeQuery("date_reception").gte(epochStartTime).lte(epochEndTime));
		}
		restrictToUser(userContext, query);
		return aggregate(query, aggregation);
	}

	public SearchResponse getEventDetails(boolean isTimeFilterSelected, long epochStartTime, long epochEndTime,
			AbstractAggregationBuilder aggregation) {
		return aggregate(null, isTimeFilterSelected, epochStartTime, epochEndTime, aggregation);
	}

	public SearchResponse getDevicesEventDetails(boolean isTimeFilterSelected, long epochStartTime, long epochEndTime,
			AbstractAggregationBuilder aggregation) {
		return aggregate(null, isTimeFilterSelected, epochStartTime, epochEndTime, aggregation);
	}

	public SearchResponse getDevicesEventDetails(@Nullable String userContext, boolean isTimeFilterSelected, long epochStartTime,
			long epochEndTime, AbstractAggregationBuilder aggregation) {
		return aggregate(userContext, isTimeFilterSelected, epochStartTime, epochEndTime, aggregation);
	}

	public SearchResponse getEventDetailsForGrpInst(@Nullable String userContext, boolean isTimeFilterSelected, long epochStartTime,
			long epochEndTime, AbstractAggregationBuilder aggregation) {
		return aggregate(userContext, isTimeFilterSelected, epochStartTime, epochEndTime, aggregation);
	}

	public SearchResponse getAppEventDetails(AbstractAggregationBuilder aggregation) {
		return aggregate(null, false, 0, 0, aggregation);
	}

	/**
	 * Sets the total and open counts and the highest severity of the group from the events the
	 * context (the group's conditions, ending with an AND) selects, then does the same for each
	 * child group with the child's own conditions appended. The highest severity is taken over the
	 * open events when the definition is "open", else over all; the open statuses default to
	 * OPEN, ACK and ASSIGNED.
	 */
	public void getTreeBasedEventAggs(@Nullable String userContext, TSEventQueryCtx ctx, EventGroupInfo group,
			@Nullable String highestSeverityDefinition, @Nullable List<String> openStatuses) throws Exception {
		List<String> open = openStatuses != null ? openStatuses : EventGroupInfoManager.getDefaultOpenStatusValues();
		boolean overOpenOnly = IEventWSConstants.HIGHEST_SEVERITY_OPEN.equalsIgnoreCase(highestSeverityDefinition);
		setGroupStats(userContext, ctx, group, overOpenOnly, open, null);
	}

	private void setGroupStats(@Nullable String userContext, TSEventQueryCtx ctx, EventGroupInfo group, boolean overOpenOnly,
			List<String> openStatuses, @Nullable EventServiceImpl conditionWriter) throws Exception {
		SearchResponse response = aggregate(query(userContext, ctx),
				AggregationBuilders.terms(STATUS).field(STATUS).size(0).subAggregation(AggregationBuilders.terms(SEVERITY).field(SEVERITY).size(0)));
		long openCount = 0;
		EventGroupInfo.SEVERITY highest = EventGroupInfo.SEVERITY.ZERO;
		for (Terms.Bucket status : response.getAggregations().<Terms>get(STATUS).getBuckets()) {
			boolean isOpen = openStatuses.contains(status.getKey());
			openCount += isOpen ? status.getDocCount() : 0;
			for (Terms.Bucket severity : isOpen || !overOpenOnly ? status.getAggregations().<Terms>get(SEVERITY).getBuckets()
					: Collections.<Terms.Bucket>emptyList()) {
				for (EventGroupInfo.SEVERITY known : EventGroupInfo.SEVERITY.values()) {
					highest = known.name().equals(severity.getKey()) && known.getValue() > highest.getValue() ? known : highest;
				}
			}
		}
		group.setTotalCount(response.getHits().getTotalHits());
		group.setOpenCount(openCount);
		group.setHighestSeverity(highest);
		if (group.getChildren() == null || group.getChildren().isEmpty()) {
			return;
		}
		EventServiceImpl writer = conditionWriter != null ? conditionWriter : new EventServiceImpl();
		for (EventGroupInfo child : group.getChildren()) {
			TSEventQueryCtx childCtx = ctx.getCopy();
			writer.setTSEventQryCtxFromEventGroupConditions(child.getHierarchy().getEventGroup().getEventGroupConditions(), childCtx);
			childCtx.must();
			setGroupStats(userContext, childCtx, child, overOpenOnly, openStatuses, writer);
		}
	}
}
