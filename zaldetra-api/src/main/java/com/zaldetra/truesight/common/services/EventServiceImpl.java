/*
 * Turns an event search request into one query context, runs it against the shared event core, and
 * returns match counts and per-event attribute maps. The constructor gets the event core, group
 * and device singletons, then caches slot definitions from all event classes for later lookups of
 * slot types. getTSEventQueryCtx appends clauses in a fixed order: event group, then either a
 * global search or the time, advanced-filter, criteria, status and severity clauses. A flag
 * decides whether must() goes in front of the next clause. getEvents builds on it by adding the
 * total count, sorting, pagination and slot projection. Application, group, device and service
 * selections mostly go to the context as parent-query lists, not as inline clauses.
 */
package com.zaldetra.truesight.common.services;

import com.zaldetra.sas.domain.SortCriteria;
import com.zaldetra.sas.domain.topology.expression.ExpressionOperator;
import com.zaldetra.sas.domain.ws.ci.Expression;
import com.zaldetra.sms.ws.im.query.context.IQueryContext;
import com.zaldetra.truesight.api.advanced.event.cache.util.AdvancedCoreEventUtil;
import com.zaldetra.truesight.api.application.InvalidUserDetailsException;
import com.zaldetra.truesight.api.application.impact.AppContextEventCoreUtil;
import com.zaldetra.truesight.api.dto.AdvFilter;
import com.zaldetra.truesight.api.dto.AdvFilterCondition;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.EventGroupCondition;
import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.dto.TimeFilter;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNode;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.appcontext.Service;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.dto.event.TSEventClassAttribute;
import com.zaldetra.truesight.api.dto.event.TSEventClassAttributeFacet;
import com.zaldetra.truesight.api.dto.exceptions.TSPSServiceException;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.dto.im.core.domain.TSEventSearchQueryContext;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectType;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.EventsExtendedUtil;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.api.util.ServiceUtil;
import com.zaldetra.truesight.api.util.advfilter.AdvFilterService;
import com.zaldetra.truesight.api.util.eventGroup.EventGroupNode;
import com.zaldetra.truesight.api.util.eventGroup.EventGroupService;
import com.zaldetra.truesight.common.services.util.BinaryTreeExpConvertToTSEvtQueryCtx;
import com.zaldetra.truesight.common.services.util.IEventWSConstants;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class exposes web service methods related to TrueSight Events. This
 * class uses event core to get properties.
 * 
 *
 */
public class EventServiceImpl implements EventService {

	/**
	 * Sentinel value for a selection. For applications it is expanded into every application ID
	 * the user can see. For groups and devices it means no restriction is added.
	 */
	private static final String ALL_SELECTED = "ALL";
	public static final String INFRAAPP = "InfraApp";
	/**
	 * One static logger under the "InfraApp" category, shared by all instances.
	 */
	private final static Log _logger = LogManager.getInstance()
			.getLogger(INFRAAPP);
	/**
	 * These three collaborators stay null until init() runs in the constructor, and every query
	 * helper depends on them.
	 */
	private Events _eventCore = null;
	private GroupsDao _groupsDAO = null;
	private DevicesDao _deviceDAO = null;

	/**
	 * Maps a slot name to its TSEventClassAttribute definition. It is filled once during
	 * construction and only read afterwards: global search reads it to find a slot's data type,
	 * and the expression-tree converter receives it.
	 */
	private Map<String, Object> _slotsInfo = new HashMap<String, Object>();

	/**
	 * The order is required: init() must set _eventCore before fillSlotInfo() calls
	 * getEventClasses(). Any TSPSServiceException from either call propagates, so no instance is
	 * created.
	 */
	public EventServiceImpl() throws TSPSServiceException {
		init();
		fillSlotInfo();
	}

	/**
	 * Fetches every event class with hidden slots included, so hidden slots can also be typed and
	 * queried. When two classes define the same slot name, the class that comes first in
	 * getAllEventClasses order wins, because existing entries are never overwritten.
	 */
	private void fillSlotInfo() throws TSPSServiceException {
		_logger.debug("Inside:fillSlotInfo");
		List<String> classNames = getEventClasses();
		TSEventClass eventclassObject = null;
		List<TSEventClassAttribute> allAttribs = null;
		Map<String, Object> optionalParamters = new HashMap<String, Object>();
		// This flag passes the check in getEventClassDetails, so the unfiltered class object from
		// the event core is used.
		optionalParamters.put("withHiddenSlots", "true");
		for (String className : classNames) {
			eventclassObject = getEventClassDetails(className, optionalParamters);
			allAttribs = eventclassObject.getAttributes();
			for (TSEventClassAttribute attrib : allAttribs) {
				// Skipping names already cached keeps the first definition. Later classes that
				// redefine a slot such as "msg" do not change its recorded data type.
				if (_slotsInfo.get(attrib.getName()) == null) {
					_slotsInfo.put(attrib.getName(), attrib);
				}
			}
		}
		_logger.debug("fillSlotInfo: Slots:" + _slotsInfo.toString());
	}

	private void init() throws TSPSServiceException {
		_eventCore = Events.getInstance();
		_groupsDAO = GroupsDao.getInstance();
	    _deviceDAO = DevicesDao.getInstance();
	}

	/**
	 * Gets list of event classes.
	 * 
	 * @return List&lt;String&gt; list of name of classes.
	 * @throws TSPSServiceException
	 * 
	 */
	@Override
	public List<String> getEventClasses() throws TSPSServiceException {
		// Keeps the order from the event core. fillSlotInfo relies on this order to decide which
		// class defines a shared slot.
		List<TSEventClass> eventClasses = _eventCore.getAllEventClasses();
		ArrayList<String> classNames = new ArrayList<String>();
		for (TSEventClass eventClass : eventClasses) {
			classNames.add(eventClass.getName());
		}
		return classNames;
	}

	/**
	 * Gets event class details.
	 * 
	 * @param String
	 *            eventClassName
	 * @param Map
	 *            &ltString,Object&gt; optionalParamters, where slot withHiddenSlots possible
	 *            value takes true.
	 * @return TSEvent class details.
	 * @throws TSPSServiceException
	 * 
	 */
	@Override
	public TSEventClass getEventClassDetails(String eventClassName, Map<String, Object> optionalParamters)
			throws TSPSServiceException {
		// Hidden slots are kept only when the map has "withHiddenSlots" and its toString() equals
		// "true" in any case; Boolean.TRUE and "TRUE" both qualify. A null or empty map, a missing
		// key, or any other value such as "yes" gives the filtered copy built by
		// eventClassWihtoutHiddenSlots.
		TSEventClass eventclassObject = _eventCore.getEventClass(eventClassName);
		// filterout teh hidden slots here in the returned object
		boolean ishiddenSlotsRequired = false;

		if (optionalParamters != null && optionalParamters.size() > 0) {

			Object hiddenObj = optionalParamters.get("withHiddenSlots");
			if (hiddenObj != null)
				ishiddenSlotsRequired = hiddenObj.toString().equalsIgnoreCase("true") ? true : false;
			else
				ishiddenSlotsRequired = false;
		}
		if (ishiddenSlotsRequired) {
			return eventclassObject;
		} else {
			return eventClassWihtoutHiddenSlots(eventclassObject);
		}
	}

	/**
	 * Gets TSEventQueryCtx from IQueryContext
	 * 
	 * @param IQueryContext
	 *            context
	 * @return TSEventQueryCtx
	 * @throws TSPSServiceException
	 * 
	 */
	public TSEventQueryCtx getTSEventQueryCtx(IQueryContext context) throws TSPSServiceException {
		// Passes a null result map. Nothing is recorded, no status or severity counts are fetched,
		// and the builder logs this as the notification path.
		return getTSEventQueryCtx(context, null);
	}
	/**
	 * The context must be a TSEventSearchQueryContext, or the cast throws ClassCastException. When
	 * returnObject is non-null, the builder also stores side results in it: EVENTGROUP_NAME,
	 * STATUS_COUNT, SEVERITY_COUNT and ADVANCE_FILTER. The returned context holds every clause
	 * except sorting and pagination, which getEvents adds afterwards.
	 */
	public TSEventQueryCtx getTSEventQueryCtx(IQueryContext context,Map<String, Object> returnObject) throws TSPSServiceException {
		if(returnObject != null){
			_logger.debug("Inside:getTSEventQueryCtx for getting Events.");
		}else{
			_logger.debug("Inside:getTSEventQueryCtx for notification.");
		}
		TSEventSearchQueryContext searchQryCtx = (TSEventSearchQueryContext) context;
		_logger.debug("searchQryCtx:"+searchQryCtx.toString());
		// Turns true once a clause has been appended, so the next clause is preceded by must()
		// (AND). The first clause therefore gets no leading connector.
		boolean isMustTobeAdded = false;
		AdvFilter advFilter = null;
		String usercontext = setUserContext(searchQryCtx);
		TSEventQueryCtx tsEvtQryCtx = new TSEventQueryCtx();
		_logger.debug("UserContext:"+usercontext);
		// Starts as ALL. Each clause-adding helper switches it to CONDITION, so a request with no
		// filters at all stays an unfiltered ALL query.
		tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.ALL);
	
		/* block to set query for event group 
		 * START */ 
		if (searchQryCtx.getTSSearchDataRequest() != null
				&& searchQryCtx.getTSSearchDataRequest().getEventGroupID() != null) {
			Integer eventGroupID = searchQryCtx.getTSSearchDataRequest().getEventGroupID();
			try {
				EventGroupNode egNode = EventGroupService.getInstance()
											.getEventGroupAncestorPath(eventGroupID);
				
				// A node with neither a group nor a parent is how the ancestor lookup reports an
				// unknown ID, so the request is rejected instead of running unfiltered.
				if(egNode.getEventGroup() == null 
						&& egNode.getParentGroup() ==null) {
					throw new TSPSServiceException("Event group might be deleted");
				}
				// Holds the conditions of every ancestor followed by this group's own conditions.
				// They are translated in that order, so a child group narrows its parent.
				List<EventGroupCondition> egConditions = getAllEvengGroupConditions(egNode);
				for(EventGroupCondition egc:egConditions){
					_logger.debug(egc.toString());
				}
				setTSEventQryCtxFromEventGroupConditions(egConditions, tsEvtQryCtx);
				isMustTobeAdded = true;
				
				// The name comes from the group itself, not from an ancestor.
				if (returnObject != null) {
					returnObject.put("EVENTGROUP_NAME", egNode.getEventGroup().getName());
				}
			}
			catch(TSPSServiceException tspsServiceEx) {
				_logger.debug("No eveng group with ID:" +eventGroupID.toString());
				throw tspsServiceEx;
			}
			catch(Exception ex) {
				_logger.debug("Exception during creating condition for event group id:"+eventGroupID.toString());
				throw new TSPSServiceException("Error in creating conditions event group id:"+eventGroupID.toString());
			}	
		}
		/* block to set query for event group 
		 * END */
		
		if (searchQryCtx.getTSSearchDataRequest() != null
				&& (searchQryCtx.getTSSearchDataRequest().getSearchString() != null && searchQryCtx.getTSSearchDataRequest()
						.getSearchString().trim().length() > 0)) {
			if (isMustTobeAdded)
				tsEvtQryCtx.must();
			setTSEventQryCtxForGloablSearch(searchQryCtx.getTSSearchDataRequest().getSearchString().trim(), searchQryCtx
					.getTSSearchDataRequest().getSlotsToDisplay(), tsEvtQryCtx);
		} else {

			try {
				
				TimeFilter timeFilter = null;
						
				// The time filter is the first clause in this branch. Invalid times throw inside
				// the try and are re-wrapped by the catch at the end.
				if (searchQryCtx.getTSSearchDataRequest() != null
						&& searchQryCtx.getTSSearchDataRequest().getTimeFilter() != null) {
					
					if (isMustTobeAdded){
						tsEvtQryCtx.must();
					}
					
					 timeFilter = searchQryCtx.getTSSearchDataRequest().getTimeFilter();
					setTSEventQryCtxForTimeFilter(timeFilter, tsEvtQryCtx);
					isMustTobeAdded = true;
				}

				// A saved filter ID takes priority over an inline filter; see
				// getAdvFilterFromContext.
				advFilter = getAdvFilterFromContext(searchQryCtx);
				if (advFilter != null) {
					if (advFilter.getEventClass() != null && advFilter.getEventClass().trim().length() > 0) {
						if (isMustTobeAdded)
							tsEvtQryCtx.must();
						setTSEventQryContextForCLASS(advFilter.getEventClass().trim(), tsEvtQryCtx);
						isMustTobeAdded = true;
					}
					String groupsWithComaSeprated = advFilter.getGroups();
					String deviceWithComaSeprated = advFilter.getDevices();
					String applicationWithComaSeprated = advFilter.getApplication();
					String serviceWithServerId = advFilter.getService();
					
					// An application selection overrides groups and devices. Blanking those
					// strings makes both of the following branches skip.
					if (applicationWithComaSeprated != null && applicationWithComaSeprated.trim().length() > 0) {
						groupsWithComaSeprated = deviceWithComaSeprated = "";
						// "ALL" becomes a comma list of the user's application IDs. If the user
						// has none, the result is empty and the else branch adds a bracketed
						// event_handle = "-1" clause, the same clause the other helpers use when a
						// selection resolves to nothing.
						if(ALL_SELECTED.equals(applicationWithComaSeprated)){
							applicationWithComaSeprated = getAllApplications(usercontext);
						}
						
						if (null!=applicationWithComaSeprated && applicationWithComaSeprated.trim().length() > 0) {
						// This helper adds its own must() from the flag passed in, followed by the
						// class and severity bracket.
						setTSEventQryCtxForApplicationsNew(applicationWithComaSeprated, tsEvtQryCtx, isMustTobeAdded);
					} else {
						tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
						if (isMustTobeAdded)
							tsEvtQryCtx.must();
						tsEvtQryCtx.openBracket();
						tsEvtQryCtx.must("event_handle", "-1");
						tsEvtQryCtx.closeBracket();
					}
					}
					// A group selection clears the device string, so groups and devices are never
					// combined. "ALL" groups add no restriction.
					if (groupsWithComaSeprated != null && groupsWithComaSeprated.trim().length() > 0) {
						deviceWithComaSeprated = "";
						if(!ALL_SELECTED.equals(groupsWithComaSeprated)){
						if (null!=groupsWithComaSeprated && groupsWithComaSeprated.trim().length() > 0) {
						setTSEventQryCtxForGroupsNew(groupsWithComaSeprated, usercontext, tsEvtQryCtx);
						} else {
							tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
							if (isMustTobeAdded)
								tsEvtQryCtx.must();
							tsEvtQryCtx.openBracket();
							tsEvtQryCtx.must("event_handle", "-1");
							tsEvtQryCtx.closeBracket();
					}
					}
					}

					// Reached with devices only when no application or group was chosen. "ALL"
					// adds no restriction.
					if (null!=deviceWithComaSeprated && deviceWithComaSeprated.trim().length() > 0
							&& !ALL_SELECTED.equals(deviceWithComaSeprated)) {
						if (null!=deviceWithComaSeprated && deviceWithComaSeprated.trim().length() > 0) {
						setTSEventQryCtxForDevicesNew(deviceWithComaSeprated, usercontext, tsEvtQryCtx);
						} 
						else {
							tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
							if (isMustTobeAdded)
								tsEvtQryCtx.must();
							tsEvtQryCtx.openBracket();
							tsEvtQryCtx.must("event_handle", "-1");
							tsEvtQryCtx.closeBracket();
					}
					}
					
					/*  Service Impact */
					if (serviceWithServerId != null && serviceWithServerId != "") {
						if(_logger.isDebugEnabled()){ 
							_logger.debug("serviceWithServerId: "+serviceWithServerId);
						}
						
						String serviceId = null;
						String serverId = null;
						String ciId = null;
						String servicesDetails[] =	serviceWithServerId.split(",");
						String serviceDetails[] = null;
						if(servicesDetails.length > 1){
							 setTSEventQryCtxForServices(serviceWithServerId,usercontext,tsEvtQryCtx);
						}else{
							// split takes a regular expression, so the plus sign must be escaped
							// to split on a literal "+".
							serviceDetails =	servicesDetails[0].split("\\+");
							if(serviceDetails.length >= 2){
							   serviceId = serviceDetails[1];
							   serverId = serviceDetails[0];
							   if(serviceDetails.length == 3){
								   String ciIdTmp = serviceDetails[2]; 
								   if(ciIdTmp != null && !ciIdTmp.trim().isEmpty()){
									   ciId = ciIdTmp.trim();
								 }
							   }
							   if(ciId == null){
								   setTSEventQryCtxForServices(serviceWithServerId, usercontext, tsEvtQryCtx);
							   	   
							   }else{
								 // The CI clause is added only when the service resolves for this
								 // user context. If the lookup returns null, the selection adds no
								 // clause at all.
								 Service service = ServiceUtil.getInstance().getService(usercontext, serverId+"+"+serviceId);
									if(service != null){
										if (isMustTobeAdded)
											tsEvtQryCtx.must();
										setTSEventQryCtxForCi(serverId,ciId,usercontext,tsEvtQryCtx); 
									}
							   }
							  
							   if(_logger.isDebugEnabled()){ 
								   _logger.debug("serviceId: "+serviceId+", serverId: "+serverId+", ciId: "+ciId);
							   }
							   
						   }
						}
					}

				

					// Saved conditions carry their own AND/OR connectors, so no must() is inserted
					// before them and the flag is left unchanged.
					setTSEventQryCtxFromFilterConditions(advFilter.getFilterConditions(), tsEvtQryCtx);
				}

				
				
				
				// Criteria arrive as an expression tree and are converted in order inside their
				// own bracket.
				if (searchQryCtx.getTSSearchDataRequest() != null
						&& searchQryCtx.getTSSearchDataRequest().getCriteria() != null) {
					if (isMustTobeAdded)
						tsEvtQryCtx.must();
					setTSEventQueryCtx(tsEvtQryCtx, searchQryCtx.getTSSearchDataRequest().getCriteria());
					isMustTobeAdded = true;
				}

				
				// The advanced filter's status and severity are written into the request's
				// direct-filter criteria, so the steps below apply them like request-supplied
				// ones. The request cannot be null here, because getAdvFilterFromContext returns
				// null whenever the request is null.
				if (advFilter != null) {
					if (advFilter.getStatus() != null && advFilter.getStatus().length() > 0) {
						Expression exp = new Expression();
						exp.setIdentifier("status");
						exp.setOperator(ExpressionOperator.ExpressionOperatorType.WITHIN.toString());
						exp.setValue(advFilter.getStatus());
						searchQryCtx.getTSSearchDataRequest().setDirectFilterStatusCriteria(exp);
					}
					if (advFilter.getSeverity() != null && advFilter.getSeverity().length() > 0) {
						Expression exp = new Expression();
						exp.setIdentifier("severity");
						exp.setOperator(ExpressionOperator.ExpressionOperatorType.WITHIN.toString());
						exp.setValue(advFilter.getSeverity());
						searchQryCtx.getTSSearchDataRequest().setDirectFilterSeverityCriteria(exp);
					}
				}
				// status counts are taken before the status filter is applied
				if (returnObject != null && searchQryCtx.isGetEventResposeWithCount()){
					// Taken before the status clause is added, so the counts cover every status.
					// Moving this after the status step would count only the selected statuses.
					returnObject.put("STATUS_COUNT",_eventCore.getEventCountsForSlot(usercontext, tsEvtQryCtx, "status"));
				}
				if (searchQryCtx.getTSSearchDataRequest() != null
						&& searchQryCtx.getTSSearchDataRequest().getDirectFilterStatusCriteria() != null) {
					if (isMustTobeAdded)
						tsEvtQryCtx.must();
					setTSEventQueryCtx(tsEvtQryCtx, searchQryCtx.getTSSearchDataRequest().getDirectFilterStatusCriteria());
					isMustTobeAdded = true;
				}
				if (returnObject != null && searchQryCtx.isGetEventResposeWithCount()){
					// Taken after the status clause but before the severity clause, so severity
					// counts respect the chosen statuses but not the chosen severities.
					returnObject.put("SEVERITY_COUNT",_eventCore.getEventCountsForSlot(usercontext, tsEvtQryCtx, "severity"));
				}
				if (searchQryCtx.getTSSearchDataRequest() != null
						&& searchQryCtx.getTSSearchDataRequest().getDirectFilterSeverityCriteria() != null) {
					if (isMustTobeAdded)
						tsEvtQryCtx.must();
					// This is the last clause, so the flag is not updated afterwards.
					setTSEventQueryCtx(tsEvtQryCtx, searchQryCtx.getTSSearchDataRequest().getDirectFilterSeverityCriteria());
				}
				
				
				

			} catch (Exception ex) {
				// Every exception in this branch, including TSPSServiceException from the time
				// filter, is wrapped again with its message and cause kept.
				ex.printStackTrace();
				throw new TSPSServiceException(ex.getMessage(), ex);
			}
		}
		
		// Recorded only when the request names a saved filter by ID. The value can be null, for
		// example when the global-search branch skipped filter resolution.
		if (returnObject != null && searchQryCtx.getTSSearchDataRequest() != null
				&& searchQryCtx.getTSSearchDataRequest().getAdvFilterID() != null) {
			returnObject.put("ADVANCE_FILTER", advFilter);
			}

		_logger.debug("TsEenvtQryCtx while returning from getTSEventQueryCtx:" +tsEvtQryCtx.getQuery().toString());
		return tsEvtQryCtx;
	}

	/**
	 * Gets events matching the search context.
	 * 
	 * @param context
	 *            -- Object containing all search parameterst to query events.
	 * @return map holding the total count, the events and the optional counts.
	 * @throws TSPSServiceException
	 * 
	 */
	@Override
	public Map<String, Object> getEvents(IQueryContext context) throws TSPSServiceException {

		// Gathers TOTAL_COUNT and EVENT, plus whatever the builder stores, into one map.
		Map<String, Object> returnObject = new HashMap<String, Object>();
		TSEventSearchQueryContext searchQryCtx = (TSEventSearchQueryContext) context;
		// Same "user@tenant" string the builder derives; the event core uses it for counting and
		// fetching.
		String usercontext = setUserContext(searchQryCtx);
		TSEventQueryCtx tsEvtQryCtx = null;
		try {
			tsEvtQryCtx = getTSEventQueryCtx(searchQryCtx,returnObject);
		} catch (Exception ex) {
			throw ex;
		}
		
		/* start -- getting count */
		_logger.debug("Start Getting count check :"+System.currentTimeMillis());
		// Counted before sorting and pagination are applied, so TOTAL_COUNT is the full number of
		// matches, not the size of one page.
		returnObject.put("TOTAL_COUNT", _eventCore.getEventCount(usercontext, tsEvtQryCtx));
		_logger.debug("End getting count check"+System.currentTimeMillis());
		/* END */

		List<SortCriteria> sortCriterias = searchQryCtx.getTSSearchDataRequest() != null
				? searchQryCtx.getTSSearchDataRequest().getSortCriteria() : null;
		// Sort criteria are applied in list order. An order value of 2 sorts descending and any
		// other value ascending. With no criteria, the newest date_reception comes first.
		if (sortCriterias != null && sortCriterias.size() > 0) {
			for (SortCriteria sortCriteria : sortCriterias) {
				// sort order 2 is descending
				if (sortCriteria.getSortOrder() == 2){
					_logger.debug("Sort slot:"+sortCriteria.getAttributeName()+" desc");
					tsEvtQryCtx.sort(sortCriteria.getAttributeName(), false);
				}
				else{
					_logger.debug("Sort slot:"+sortCriteria.getAttributeName()+" asc");
					tsEvtQryCtx.sort(sortCriteria.getAttributeName(), true);
				}
			}
		}
		else{
			_logger.debug("Sort slot:date_reception desc");
			tsEvtQryCtx.sort("date_reception", false);
		}

		// Converts the request's 1-based start to 0-based: 5 becomes 4, and 1, 0 or negative
		// values become 0. The end index is passed through unchanged.
		int startIndex = searchQryCtx.getStartIndex();
		if (startIndex <= 1)
			startIndex = 0;
		else
			startIndex--;
		_logger.debug("Pagination Start:"+startIndex+" End:"+searchQryCtx.getEndIndex());
		tsEvtQryCtx.paginate(startIndex, searchQryCtx.getEndIndex());
		
		// An empty slot list counts as null, which returns every attribute of each event.
		List<String> slotList = null;
		if (searchQryCtx.getTSSearchDataRequest() != null
				&& searchQryCtx.getTSSearchDataRequest().getSlotList() != null
				&& searchQryCtx.getTSSearchDataRequest().getSlotList().size() != 0) {
			slotList = searchQryCtx.getTSSearchDataRequest().getSlotList();
		}
		ArrayList<Map<String, Object>> events = getEventWithOnlyAttributes(tsEvtQryCtx, usercontext, slotList, searchQryCtx.isEventFromCell());

		returnObject.put("EVENT", events);

		return returnObject;
	}

	/**
	 * Runs the query and, when isEventFromCell is set, re-fetches each event from its cell using
	 * its server ID and numeric event_handle. A failed or empty cell fetch is logged, and the
	 * search copy is kept. event_handle is parsed outside the try, so a non-numeric value
	 * propagates NumberFormatException. With a slot list, each result map holds exactly the
	 * requested keys: for [msg, severity] and an event with only msg "x", the result is {msg:"x",
	 * severity:""}.
	 */
	private ArrayList<Map<String, Object>> getEventWithOnlyAttributes(TSEventQueryCtx tsEvtQryCtx, String usercontext,
			List<String> slotList,boolean isEventFromCell) {
		List<TSEvent> eveL = _eventCore.getEvents(usercontext, tsEvtQryCtx);
		boolean isAllAttributesToSend = true;
		if (slotList != null) {
			isAllAttributesToSend = false;
		}
		ArrayList<Map<String, Object>> eventsWithOnlyAttributes = new ArrayList<Map<String, Object>>();
		// A null result from the event core gives an empty list, never null.
		if (eveL != null) {
			for (TSEvent eve : eveL) {
				if(isEventFromCell){
				int serverID=eve.getServerID();
				Map<String, Object> arrAttributes = eve.getAttributes();
				String eventHandleStr= (String) arrAttributes.get("event_handle");
				List<Integer>evtHandles=new ArrayList<>();
				evtHandles.add((new Integer(eventHandleStr)));
				_logger.debug("Fetching event from cell service for server" +serverID+ " event handle:"+ eventHandleStr + " mc_ueid:" +(String) arrAttributes.get("mc_ueid"));
				 try{
					 List<TSEvent>	eveLFromCell = _eventCore.getEvents(serverID, evtHandles);
					 if(eveLFromCell!=null){
						 eve=eveLFromCell.get(0);
					 }
				 }catch(Exception ex){
					 _logger.info("Event could not fetched from cell..."+ex.getMessage());
				 }
				}
				if (isAllAttributesToSend) {
					eventsWithOnlyAttributes.add(eve.getAttributes());
				} else {
					Map<String, Object> reqAttributes = new HashMap<String, Object>();
					Map<String, Object> arrAttributes = eve.getAttributes();
					for (String key : slotList) {
						if (arrAttributes != null) {
							Object value = arrAttributes.get(key);
							if (value != null)
								reqAttributes.put(key, value);
							else
								reqAttributes.put(key, "");
						} else {
							reqAttributes.put(key, "");
						}
					}
					eventsWithOnlyAttributes.add(reqAttributes);
				}
			}
		}
		return eventsWithOnlyAttributes;
	}

	/**
	 * Runs one count query per severity constant. Each query starts from getCopy() of the given
	 * context, adds a bracketed severity clause, and stores the count under the constant's string
	 * form.
	 */
	private Map<String, Long> getSeverityCounts(TSEventQueryCtx tsEvtQryCtx, boolean isMustTobeAdded, String usercontext)
			throws Exception {
		Map<String, Long> returnMapforSeverity = new HashMap<String, Long>();

		for (IEventWSConstants.SevertityType severity : IEventWSConstants.SevertityType.values()) {

			TSEventQueryCtx tempCtx = tsEvtQryCtx.getCopy();
			tempCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			tempCtx.openBracket();
			tempCtx.must("severity", severity.toString());
			tempCtx.closeBracket();
			returnMapforSeverity.put(severity.toString(), _eventCore.getEventCount(usercontext, tempCtx));
		}
		return returnMapforSeverity;
	}

	/**
	 * Runs one count query per status constant on getCopy() of the context. must() goes before the
	 * bracketed status clause when the flag is set.
	 */
	private Map<String, Long> getStatusCounts(TSEventQueryCtx tsEvtQryCtx, boolean isMustTobeAdded, String usercontext)
			throws Exception {
		Map<String, Long> returnMapforStatus = new HashMap<String, Long>();
		Long statusCounts = 0l;

		for (IEventWSConstants.StatusType status : IEventWSConstants.StatusType.values()) {
			TSEventQueryCtx tempCtx = tsEvtQryCtx.getCopy();
			if (isMustTobeAdded)
				tempCtx.must();
			tempCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			tempCtx.openBracket();
			tempCtx.must("status", status.toString());
			tempCtx.closeBracket();
			statusCounts = _eventCore.getEventCount(usercontext, tempCtx);
			returnMapforStatus.put(status.toString(), statusCounts);
		}
		return returnMapforStatus;
	}

	/**
	 * A null expression is a no-op. Otherwise the tree is walked in order inside one bracket,
	 * using the cached slot definitions, and the filter type becomes CONDITION.
	 */
	private void setTSEventQueryCtx(TSEventQueryCtx tsEvtQryCtx, Expression criteria) throws Exception {
		if (criteria != null) {
			try {
				BinaryTreeExpConvertToTSEvtQueryCtx tree = new BinaryTreeExpConvertToTSEvtQueryCtx(criteria);
				tree.setSlotInfo(_slotsInfo);
				tsEvtQryCtx.openBracket();
				tree.inorderTraverse(tsEvtQryCtx, criteria);
				tsEvtQryCtx.closeBracket();
				tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			} catch (Exception ex) {
				throw ex;
			}

		}
	}

	/**
	 * A saved filter ID wins over an inline filter. If an ID is given but no filter service
	 * instance exists, null is returned and the inline filter is ignored.
	 */
	private AdvFilter getAdvFilterFromContext(TSEventSearchQueryContext searchQryCtx) {
		if (searchQryCtx.getTSSearchDataRequest() == null) {
			return null;
		} else {
			Integer advFitlerID = searchQryCtx.getTSSearchDataRequest().getAdvFilterID();
			if (advFitlerID != null) {
				if (AdvFilterService.getInstance() != null)
					return AdvFilterService.getInstance().getAdvFilter(advFitlerID);
				else
					return null;
			} else
				return searchQryCtx.getTSSearchDataRequest().getAdvanceFilter();
		}
	}

	/**
	 * Joins the search over each listed slot with should() (OR), defaulting to "msg". Slots in the
	 * exclusion list are skipped. STRING-typed slots, and "CLASS" when it is not cached, use a
	 * case-insensitive contains; others use a plain contains. Entries are not trimmed, so "msg,
	 * severity" looks up " severity". For "msg,mc_host" and both typed STRING, the result is (msg
	 * contains "disk" OR mc_host contains "disk") ignoring case.
	 */
	private void setTSEventQryCtxForGloablSearch(String searchString, String slotsToDisplay, TSEventQueryCtx tsEventQryCtx) {
		if (slotsToDisplay == null || slotsToDisplay.trim().length() == 0) {
			slotsToDisplay = "msg";
		}
		String[] slotsToDisplayArray = slotsToDisplay.trim().split(",");
		boolean addORinContext = false;
		tsEventQryCtx.openBracket();
		boolean isStringDataType = false;
		TSEventClassAttribute attrib = null;
		for (String slot : slotsToDisplayArray) {
			if (!IEventWSConstants.excludeSlotListForGlobalSearch.contains(slot)) {
				if (addORinContext)
					tsEventQryCtx.should();
				attrib = (TSEventClassAttribute) _slotsInfo.get(slot);
				isStringDataType = false;
				if (attrib != null)
					isStringDataType = attrib.getDataType().equalsIgnoreCase("STRING");
				if (attrib == null && slot.equalsIgnoreCase("CLASS"))
					isStringDataType = true;
				if (isStringDataType) {
					tsEventQryCtx.containsStrQueryIgnoreCase(slot, searchString);
				} else
					tsEventQryCtx.containsStrQuery(slot, searchString);
				addORinContext = true;
			}
		}
		tsEventQryCtx.closeBracket();
		tsEventQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);

	}

	/**
	 * Matches the named class and the class list returned by getChildEventClasses, combined with
	 * OR inside one bracket.
	 */
	private void setTSEventQryContextForCLASS(String className, TSEventQueryCtx tsEvtQryCtx) {
		tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
		List<String> childClasses = Events.getInstance().getChildEventClasses(className);
		tsEvtQryCtx.openBracket();
		tsEvtQryCtx.shouldStrList("className", childClasses);
		tsEvtQryCtx.closeBracket();
	}

	/**
	 * Both times must be above zero, and start must not exceed end; equal values pass. start 1000
	 * and end 500 throws "Start Time is greater than End time.", and a zero start throws the "less
	 * than 0" message.
	 */
	private void setTSEventQryCtxForTimeFilter(TimeFilter timeFilter, TSEventQueryCtx tsEvtQryCtx) throws TSPSServiceException {
		long startTime = timeFilter.getStartTime();
		long endTime = timeFilter.getEndTime();
		if (startTime > 0 && endTime > 0) {
			if (startTime > endTime) {
				throw new TSPSServiceException("Start Time is greater than End time.");
			} else {
				tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
				tsEvtQryCtx.rangeMust("date_reception", startTime, endTime);
			}
		} else
			throw new TSPSServiceException("Start Time or End time are set less than 0.");
	}

	/**
	 * Each entry is "appId" or "appId#nodeId". Whole applications contribute their associated
	 * event IDs, and nodes contribute the node's event IDs. All IDs are joined as mc_ueid terms,
	 * and an empty union becomes the event_handle = "-1" clause.
	 */
	private void setTSEventQryCtxForApplications(String applicationWithComaSeprated, String usercontext, boolean isMustTobeAdded,
			TSEventQueryCtx tsEvtQryCtx) {
		_logger.debug("applications filter in string:"+applicationWithComaSeprated);
		if (applicationWithComaSeprated != null && applicationWithComaSeprated.trim().length() > 0) {
			String[] applicationsWithNodeID = applicationWithComaSeprated.split(",");
			List<String> eventIDsForAllApplication = new ArrayList<String>();
			for (String applicationIDWithNodeID : applicationsWithNodeID) {
				List<String> eventIDs = new ArrayList<String>();
				// A result of 0 or less covers both a missing '#' (-1) and a leading '#' (0), and
				// both are treated as a whole application.
				if (applicationIDWithNodeID.indexOf('#') <= 0) {
					String applicationID = applicationIDWithNodeID;
					eventIDs = Events.getInstance().getApplicationAssociatedEvents(usercontext, applicationID);
				} else {
					String applicationID = applicationIDWithNodeID.substring(0, applicationIDWithNodeID.indexOf('#'));
					String applicationNodeId = applicationIDWithNodeID.substring(applicationIDWithNodeID.indexOf('#') + 1);
					AppContextEventCoreUtil appContextEventCoreUtilObj = new AppContextEventCoreUtil();
					eventIDs = appContextEventCoreUtilObj.getApplicationNodeAssociatedEventIds(applicationID,
							applicationNodeId);
				}
				if (eventIDs != null && eventIDs.size() > 0) {
					eventIDsForAllApplication.addAll(eventIDs);
				}
			}
			tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			if (isMustTobeAdded)
				tsEvtQryCtx.must();
			tsEvtQryCtx.openBracket();
			if (eventIDsForAllApplication != null && eventIDsForAllApplication.size() > 0) {
				tsEvtQryCtx.customStrTerm("mc_ueid", eventIDsForAllApplication);
			} else {
				tsEvtQryCtx.must("event_handle", "-1");
			}
			tsEvtQryCtx.closeBracket();
		}
	}

	
	/**
	 * Converts each selection into a parent-query token. A plain ID stays as is. "12#12" becomes
	 * "<APPLEVEL>12". A group node becomes "12#<GROUP>" plus the converted parent ID, and a device
	 * node becomes "12#<DEVICE>" plus its DNS name. Other nodes become "~"-joined APM node tokens.
	 * The set drops duplicate tokens and does not keep their order.
	 */
	private void setTSEventQryCtxForApplicationsNew(String applicationWithComaSeprated, TSEventQueryCtx tsEvtQryCtx, boolean isMustTobeAdded) {
		_logger.debug("New applications filter in string:"+applicationWithComaSeprated);
		Set<String> applS = new HashSet<>();
		if (applicationWithComaSeprated != null && applicationWithComaSeprated.trim().length() > 0) {
			
			String[] applicationsWithNodeID = applicationWithComaSeprated.split(",");
			for (String applicationIDWithNodeID : applicationsWithNodeID) {
				if (applicationIDWithNodeID.indexOf('#') <= 0) {
					//All tree selected Or application node (maximized) selected
					applS.add(applicationIDWithNodeID);	
				}else{
					//Other nodes selected like device, groups etc
					String applicationID  = applicationIDWithNodeID.substring(0,applicationIDWithNodeID.indexOf('#'));
					String applicationNodeId =  applicationIDWithNodeID.substring(applicationIDWithNodeID.indexOf('#')+1);
					// The node lookup happens before the app-level check, so it runs for every "#"
					// entry.
					ApplicationNode appnodeobj=ApplicationUtil.getAppNode(applicationID, applicationNodeId);
					if(applicationID.equals(applicationNodeId)){
						//application level is selected but the query format for this is different than other nodes. Hence treating separately.
						applS.add("<APPLEVEL>"+applicationID);
					}else{
					//if application node type is group
					if (appnodeobj.getApplicationNodeContent().getContentType().equals(AppContextEnums.ContentType.GROUP)) {
						String groupID=appnodeobj.getApplicationNodeContent().getContentId();
						groupID=AdvancedCoreEventUtil.convertToESParentID(groupID);
						String queryStrToEs=applicationID+"#<GROUP>"+groupID;
						applS.add(queryStrToEs);
					}
					// if application node type is device
					else if (appnodeobj.getApplicationNodeContent().getContentType().equals(AppContextEnums.ContentType.DEVICE)) {
						String queryStrToEs;
						String deviceID=appnodeobj.getApplicationNodeContent().getContentId();
						// The device ID stored on the node must be numeric. A device that is not
						// found contributes no token.
						Optional<Device> deviceOpt = DevicesDao.getInstance().getDevice(Integer.parseInt(deviceID));
						if(deviceOpt.isPresent()){
							Device device = deviceOpt.get();
						 queryStrToEs=applicationID+"#<DEVICE>"+device.getDnsName();
						applS.add(queryStrToEs);
						}
					}
					// accounts for application node of Infrastructure type
					else{ 

						// With APM nodes n1 and n2, where only n1 has a host, the token becomes
						// "12#<APMNODE>n1#<APMDEVICE>host1~12#<APMNODE>n2".
						List<String> apmNodes=ApplicationUtil.getAPMNodesForAppNode(applicationID, applicationNodeId);
						String queryStrToEs="";
						for(String apmNode: apmNodes){
							if(!queryStrToEs.isEmpty())
								queryStrToEs+="~";
							queryStrToEs+= applicationID+"#<APMNODE>"+apmNode;
							// get host device associated with the APM node
							String deviceDnsName=ApplicationUtil.getDeviceAssociatedToAPMNode("", applicationID, apmNode);
							if(deviceDnsName!=null && deviceDnsName.trim().length()>0){
								queryStrToEs+="#<APMDEVICE>"+deviceDnsName;
							}

						}
						applS.add(queryStrToEs);
					}
					}
				}
				}
			
		// Tokens are registered only when the input string is non-blank.
		tsEvtQryCtx.addApplForParentQuery(new ArrayList<>(applS));
		}
		// The class and severity restriction is added even for blank input. Events must belong to
		// an impacting class AND have one of the listed severities.
		if (isMustTobeAdded)
			tsEvtQryCtx.must();
		// restrict to event classes and severities that impact applications
		tsEvtQryCtx.openBracket();
		tsEvtQryCtx.customStrTerm("CLASS", getAppEventClassesImpactingApp());
		tsEvtQryCtx.must();
		tsEvtQryCtx.customStrTerm("severity", severityListForAppContextEvents);
		tsEvtQryCtx.closeBracket();
		
	
	}
	/**
	 * Default class list used when the EVENT_CLASSES_IMPACTING_APPCONTEXT_APPL property is not
	 * set.
	 */
	public static String EVENT_CLASSES_IMPACTING_APPCNTXT_APPL_VALUES = 
			"ALARM,ABNORMALITY,EVENT,PATROL_EV,PPM_SM_EV,ITDA_Event,APM_Event_v2";
	
	/**
	 * Splits the property value, or the default, on commas without trimming, and appends
	 * "APM_Event_v2" if it is missing. A property value of "ALARM,EVENT" gives [ALARM, EVENT,
	 * APM_Event_v2]. A new list is built on every call.
	 */
	private static List<String> getAppEventClassesImpactingApp() {
		List<String> eventClassesForApp = new ArrayList<String>();

		Optional<String> propertyValue = null;
		propertyValue = AppProperties.getInstance().getPropertyOrDefault("EVENT_CLASSES_IMPACTING_APPCONTEXT_APPL",EVENT_CLASSES_IMPACTING_APPCNTXT_APPL_VALUES);
		if(propertyValue != null){
			String[] eventClassesArray = propertyValue.get().split(",");
			for(int numOfElments=0; numOfElments<eventClassesArray.length; numOfElments++){
				eventClassesForApp.add(eventClassesArray[numOfElments]);
			}
			if(!eventClassesForApp.contains("APM_Event_v2")){
				eventClassesForApp.add("APM_Event_v2");
			}
		}
		
		return eventClassesForApp;
	}

	/**
	 * Fixed severities allowed for application events. The list is filled once in the static block
	 * and only read afterwards.
	 */
	private static List<String> severityListForAppContextEvents = new ArrayList<String>();
    static{
    	severityListForAppContextEvents.add("CRITICAL");
    	severityListForAppContextEvents.add("MAJOR");
    	severityListForAppContextEvents.add("MINOR");
    	severityListForAppContextEvents.add("WARNING");
    	severityListForAppContextEvents.add("INFO");
    }
	
	/**
	 * Whether the utility added anything is detected by comparing the query text before and after
	 * the call. An unchanged query gets the event_handle = "-1" clause, so the bracket is never
	 * empty.
	 */
	private void setTSEventQryCtxForApplicationsOnly(String applicationWithComaSeprated, String usercontext,
			boolean isMustTobeAdded, TSEventQueryCtx tsEvtQryCtx) {
		_logger.debug("applications filter in string:"+applicationWithComaSeprated);
		if (applicationWithComaSeprated != null && applicationWithComaSeprated.trim().length() > 0) {
			tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			if (isMustTobeAdded)
				tsEvtQryCtx.must();
			tsEvtQryCtx.openBracket();
			TSEventQueryCtx tempCtx = tsEvtQryCtx.getCopy();
			
			AppContextEventCoreUtil appContextEventCoreUtilObj = new AppContextEventCoreUtil();
			appContextEventCoreUtilObj.getQueryCtxForApplications(applicationWithComaSeprated, tsEvtQryCtx);
			
			if (tempCtx.getQuery().toString().equals(tsEvtQryCtx.getQuery().toString())) {
				tsEvtQryCtx.must("event_handle", "-1");
			}
			tsEvtQryCtx.closeBracket();
		}
	}
	/**
	 * 
	 * @param ciIds
	 * @param usercontext
	 * @param isMustTobeAdded
	 * @param tsEvtQryCtx
	 */
	private void setTSEventQryCtxForService(Set<String> ciIds, String usercontext,
			boolean isMustTobeAdded, TSEventQueryCtx tsEvtQryCtx) {
		_logger.debug("All CI's for service including service in string:"+ciIds.toString());
		tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
		if (isMustTobeAdded)
			tsEvtQryCtx.must();
		tsEvtQryCtx.openBracket();
		AppContextEventCoreUtil appContextEventCoreUtilObj = new AppContextEventCoreUtil();
		appContextEventCoreUtilObj.getQueryCtxForService(ciIds, tsEvtQryCtx);
		tsEvtQryCtx.closeBracket();
	}
	/**
	 * In case of parent event, to have a list of heirarchy of group
	 * @param groupsWithComaSeprated
	 * @param usercontext
	 * @param tsEvtQryCtx
	 */
	private void setTSEventQryCtxForGroupsNew(String groupsWithComaSeprated, String usercontext, TSEventQueryCtx tsEvtQryCtx) {
		if (groupsWithComaSeprated != null && groupsWithComaSeprated.trim().length() > 0) {
			_logger.debug("groups filter in string:"+groupsWithComaSeprated);
			String tempServerID = "";
			String[] groupssWithServerIDs = groupsWithComaSeprated.split(",");
			List<String> grpL = new ArrayList<>();
			for (String groupIDAndServerID : groupssWithServerIDs) {
				String groupID = groupIDAndServerID.substring(0, groupIDAndServerID.indexOf('~'));
				tempServerID = groupIDAndServerID.substring(groupIDAndServerID.indexOf('~') + 1);
				int serverID = Integer.parseInt(tempServerID);
				Group currentGroup = _groupsDAO.getGroup(usercontext, serverID, groupID);
				if (currentGroup != null) {
					grpL.add(currentGroup.getGroupKey().toString().toLowerCase().replaceAll("\\+", "a"));
				}
			}
			_logger.debug("Total number of groups:"+grpL.size());
			if (grpL.size() > 0) {
				tsEvtQryCtx.addGrpForParentQuery(grpL);
			}
		}
	}
	/**
	 * 
	 * @param serverId
	 * @param ciId
	 * @param usercontext
	 * @param tsEvtQryCtx
	 */
	private void setTSEventQryCtxForCi(String serverId,String ciId,String usercontext, TSEventQueryCtx tsEvtQryCtx) {
		Map<String, List<String>> serverToCiIds= new HashMap<>();
		tsEvtQryCtx.addCiForParentQuery(serverToCiIds);
		// in case of selected is configuration item, it is directly comparing with mc_smc_id.
		tsEvtQryCtx.openBracket();
		tsEvtQryCtx.must("mc_smc_id",ciId);
		tsEvtQryCtx.closeBracket();
	}
	/**
	 * Entries have the form "serverId+serviceId". Entries without exactly two parts are dropped,
	 * and an unparsable server ID falls back to 0. Keys are narrowed to the user's privileged
	 * services unless the user is a super admin or has unrestricted service access. An
	 * InvalidUserDetailsException leaves access restricted. "3+a,3+b,4+c" groups into
	 * {"3":[a′,b′], "4":[c′]} with converted IDs. An empty result adds nothing.
	 */
	private void setTSEventQryCtxForServices(String servicesWithCommaSeprated, String usercontext,TSEventQueryCtx tsEvtQryCtx) {
		if (servicesWithCommaSeprated != null && servicesWithCommaSeprated.trim().length() > 0) {
			if(_logger.isDebugEnabled()){
				_logger.debug("services filter in string:"+servicesWithCommaSeprated);
			}
			String[] servicesWithServerIDs = servicesWithCommaSeprated.split(",");
			Set<CIKey> servicsKey = new HashSet<CIKey>();
			for (String serviceIDAndServerID : servicesWithServerIDs) {
				String[] serviceDetails =	serviceIDAndServerID.split("\\+");
				int serverId = 0;
			    if(serviceDetails != null && serviceDetails.length == 2 ){
				    try{
				    	serverId=Integer.parseInt(serviceDetails[0]);
				    }catch(Exception ex){
				    	_logger.warn(" ServerId "+ serviceDetails[1]+" can not be parsed",ex);
				    }
					CIKey ciKey = new CIKey(serviceDetails[1],serverId);
					servicsKey.add( ciKey);
			    }
			}
			Set<CIKey> ciKeys = servicsKey;
		     boolean isSuperAdmin = EventsExtendedUtil.getInstance().isSuperAdminUser(usercontext);
			 boolean hasUnrestrictedAccess=false;
			   try{
					hasUnrestrictedAccess = ApplicationUtil.userHasUnrestrictedAccess(usercontext, RBACObjectType.SERVICE);
				}catch (InvalidUserDetailsException ex) {
			    	 _logger.error("Invalid User Details : " , ex);
				}
			   if(!isSuperAdmin && !hasUnrestrictedAccess)//Remove services which user do not have access to
					  ciKeys = ServiceUtil.getInstance().getPrivilegedServicesKey(usercontext,
							servicsKey);
			 Map<String, List<String>> serverToServiceIds= new HashMap<>();
					ciKeys.stream().forEach(ciKey -> {
						  String serverId=ciKey.getCiServerId()+"";
						  List<String> serviceIds =serverToServiceIds.get(serverId);
						  if(serviceIds==null){
							  serviceIds=new ArrayList<>();
							  serverToServiceIds.put(serverId, serviceIds);
						  }
						  serviceIds.add(AdvancedCoreEventUtil.convertMcudidToEsID(ciKey.getCiMcUdid()));
					  });
					if(_logger.isDebugEnabled()){
						_logger.debug("Total number of services: "+ ciKeys.size()+" ,And Services are : "+ ciKeys);
					}
					if(serverToServiceIds.size()>0)
						tsEvtQryCtx.addServiceForParentQuery(serverToServiceIds);
		}
	}
	

	/**
	 * Inline group clause in a bracket. When no group is found, or the utility adds nothing
	 * (detected by comparing query text), the event_handle = "-1" clause keeps the bracket from
	 * being empty.
	 */
	private void setTSEventQryCtxForGroups(String groupsWithComaSeprated, String usercontext, boolean isMustTobeAdded, TSEventQueryCtx tsEvtQryCtx) {
		if (groupsWithComaSeprated != null && groupsWithComaSeprated.trim().length() > 0) {
			_logger.debug("groups filter in string:"+groupsWithComaSeprated);
			tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			if (isMustTobeAdded)
				tsEvtQryCtx.must();
			String tempServerID = "";
			tsEvtQryCtx.openBracket();
			String[] groupssWithServerIDs = groupsWithComaSeprated.split(",");
			List<Group> selectedGroups = new ArrayList<Group>();
			for (String groupIDAndServerID : groupssWithServerIDs) {
				String groupID = groupIDAndServerID.substring(0, groupIDAndServerID.indexOf('~'));
				tempServerID = groupIDAndServerID.substring(groupIDAndServerID.indexOf('~') + 1);
				int serverID = Integer.parseInt(tempServerID);
				Group currentGroup = _groupsDAO.getGroup(usercontext, serverID, groupID);
				if (currentGroup != null) {
					selectedGroups.add(currentGroup);
				}
			}
			_logger.debug("Total number of groups:"+selectedGroups.size());
			if (selectedGroups.size() > 0) {
				TSEventQueryCtx tempCtx = tsEvtQryCtx.getCopy();
				AppContextEventCoreUtil appContextEventCoreUtilObj = new AppContextEventCoreUtil();
				appContextEventCoreUtilObj.getQueryCtxForGroup(tsEvtQryCtx,selectedGroups,false);
				if (tempCtx.getQuery().toString().equals(tsEvtQryCtx.getQuery().toString())) {
					tsEvtQryCtx.must("event_handle", "-1");
				}

			} else {
				tsEvtQryCtx.must("event_handle", "-1");
			}
			tsEvtQryCtx.closeBracket();
		}
	}

	
	/**
	 * Only the device part before '~' is used, and it must be numeric or NumberFormatException is
	 * thrown. IDs resolve to DNS names through the RBAC-checked lookup. When no device resolves,
	 * no restriction is added, unlike the application branch.
	 */
	private void setTSEventQryCtxForDevicesNew(String deviceWithComaSeprated, String usercontext, TSEventQueryCtx tsEvtQryCtx) {
		if(deviceWithComaSeprated.length() > 0){
			String[] devicesWithServerIDs = deviceWithComaSeprated.split(",");
			List<Integer> tspsDeviceIDs = new ArrayList<Integer>();
			
			for (String deviceIDAndServerID : devicesWithServerIDs) {
				String deviceID = deviceIDAndServerID.substring(0, deviceIDAndServerID.indexOf('~'));
				int tspsDeviceID = Integer.parseInt(deviceID);
				_logger.debug("tsps device id:" + tspsDeviceID);
				tspsDeviceIDs.add(tspsDeviceID);

			}
			List<String> dnsNameList=new ArrayList<>();
			Optional<List<Device>> devicesOpt = _deviceDAO.getDevicesFullRBAC(usercontext,
					tspsDeviceIDs);
			if(devicesOpt.isPresent()){
				for (Device device : devicesOpt.get()) {
					dnsNameList.add(device.getDnsName());
				}	
			}
			if(dnsNameList!=null&&dnsNameList.size()>0){
				tsEvtQryCtx.addDevForParentQuery(dnsNameList);
			}
		}
		
	}
	
	
	
	
	/**
	 * Produces an OR of one group per server: (serverID = s AND mc_host in names). The "-99"
	 * bucket matches on host only. {"2":[h1], "-99":[h3]} gives ((serverID=2 AND (mc_host h1)) OR
	 * (mc_host h3)). An empty map falls back to the event_handle = "-1" clause.
	 */
	private void setTSEventQryCtxForDevices(String deviceWithComaSeprated, String usercontext, boolean isMustTobeAdded,
			TSEventQueryCtx tsEvtQryCtx) {
		if (deviceWithComaSeprated != null && deviceWithComaSeprated.trim().length() > 0) {
			Map<String, MiniDeviceInfo> serverWiseDevices = getServerWiseDeviceList(deviceWithComaSeprated.trim(), usercontext);
			if (serverWiseDevices != null && serverWiseDevices.size() > 0) {
				tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
				if (isMustTobeAdded)
					tsEvtQryCtx.must();
				tsEvtQryCtx.openBracket();
				String tempServerID = null;
				MiniDeviceInfo value = null;
				for (Map.Entry<String, MiniDeviceInfo> entry : serverWiseDevices.entrySet()) {
					tempServerID = entry.getKey();
					value = entry.getValue();

					tsEvtQryCtx.should();
					tsEvtQryCtx.openBracket();

					if (! tempServerID.equals("-99")) {
						tsEvtQryCtx.must("serverID", tempServerID);
						tsEvtQryCtx.must();
						tsEvtQryCtx.openBracket();
						tsEvtQryCtx.shouldStrList("mc_host", value.listOfDeviceNames);
						tsEvtQryCtx.closeBracket();
					}
					// devices without a known server are collected under server Id '-99'
					else {

						tsEvtQryCtx.shouldStrList("mc_host", value.listOfDeviceNames);
					}

					tsEvtQryCtx.closeBracket();
				}

				tsEvtQryCtx.closeBracket();
				isMustTobeAdded = true;
			} else {
				tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
				if (isMustTobeAdded)
					tsEvtQryCtx.must();
				tsEvtQryCtx.openBracket();
				tsEvtQryCtx.must("event_handle", "-1");
				tsEvtQryCtx.closeBracket();
			}
		}
	}

	/**
	 * "AND" adds must(), "OR" adds should(), and any other operator adds no connector, as with a
	 * leading condition. A one-character start bracket opens a bracket, while a longer one adds
	 * not() before opening. A one-character end bracket closes. All four string fields must be
	 * non-null, since trim() is called on them. Bracket balance depends on the stored conditions.
	 */
	private void setTSEventQryCtxFromFilterConditions(List<AdvFilterCondition> advFilterConditions, TSEventQueryCtx tsEvtQryCtx)
			throws Exception {
		if (advFilterConditions != null && advFilterConditions.size() > 0) {
			for (AdvFilterCondition advFltCondition : advFilterConditions) {

				if (advFltCondition.getCondition_operator().trim().equals("AND")) {
					tsEvtQryCtx.must();
				} else if (advFltCondition.getCondition_operator().trim().equals("OR")) {
					tsEvtQryCtx.should();
				}
				if (advFltCondition.getCondition_bracket().trim().length() == 1)
					tsEvtQryCtx.openBracket();
				else if (advFltCondition.getCondition_bracket().trim().length() > 1) {
					tsEvtQryCtx.not();
					tsEvtQryCtx.openBracket();
				}

				setTSEventQryCtxFromOperator(advFltCondition.getSlot_operator(), advFltCondition.getSlot_name(),
						advFltCondition.getSlot_value(), tsEvtQryCtx);

				if (advFltCondition.getEnd_bracket().trim().length() == 1) {
					tsEvtQryCtx.closeBracket();
				}
			}
		}
	}

	/**
	 * Wraps one slot/operator/value triple as an Expression and reuses the tree conversion. Each
	 * condition therefore lands in its own bracket and sets the filter type to CONDITION.
	 */
	private void setTSEventQryCtxFromOperator(String operator, String slotname, String slotvalue, TSEventQueryCtx tsEvtQryCtx)
			throws Exception {
		Expression exp = new Expression();
		exp.setIdentifier(slotname);
		exp.setOperator(operator);
		exp.setValue(slotvalue);
		setTSEventQueryCtx(tsEvtQryCtx, exp);
	}

	/**
	 * 
	 * @param mc_ueid
	 * @param usercontext
	 * @return
	 * @throws TSPSServiceException
	 */
	@Override
	public Map<String, Object> getEventDetails(String mc_ueid, String usercontext) throws TSPSServiceException {
		TSEventQueryCtx tsEvtQryCtx = new TSEventQueryCtx();
		_logger.debug("got mc_ueid as" +mc_ueid);
			tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			tsEvtQryCtx.must("mc_ueid", mc_ueid);
		
		ArrayList<Map<String, Object>> events = getEventWithOnlyAttributes(tsEvtQryCtx, usercontext, null, false);

		if (events != null && events.size() > 0)
			return events.get(0);
		else
			return null;
	}

	/**
	 * 
	 * @param mc_ueid
	 * @param usercontext
	 * @return
	 * @throws TSPSServiceException
	 */
	public CIKey getEventCI(String mc_ueid, String usercontext) throws TSPSServiceException {
		TSEventQueryCtx tsEvtQryCtx = new TSEventQueryCtx();
		_logger.debug("got mc_ueid as" +mc_ueid);
			tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			tsEvtQryCtx.must("mc_ueid", mc_ueid);
		
		ArrayList<Map<String, Object>> events = getEventWithOnlyAttributes(tsEvtQryCtx, usercontext, null, false);

		if (events != null && events.size() > 0){
			String mc_smc_id = (String) events.get(0).get("mc_smc_id");
			List<TSEvent> eveL = _eventCore.getEvents(usercontext, tsEvtQryCtx);
			if (eveL != null && eveL.get(0) != null) {
				int serverId =eveL.get(0).getServerID(); 
				return new CIKey(mc_smc_id, serverId); 
			}else{
				return null;
			}
		}else
			return null;
	}
	
	
	
	
	/**
	 * Groups DNS names by the server ID of each associated MO key. Keys equal to MOKey.NULL, and
	 * devices with no keys, go to the "-99" bucket. A device h1 with keys on servers 2 and 5
	 * appears in both "2" and "5". Per-server lists skip repeated names, but the "-99" list does
	 * not. Empty input returns an empty map.
	 */
	private HashMap<String, MiniDeviceInfo> getServerWiseDeviceList(String devicesAndServerIDWithCommaSeparted, String usercontext) {
		HashMap<String, MiniDeviceInfo> serverWiseDeviceList = new HashMap<String, MiniDeviceInfo>();
		_logger.debug("devices filter in string:"+devicesAndServerIDWithCommaSeparted);
		if (devicesAndServerIDWithCommaSeparted.length() > 0) {
			String[] devicesWithServerIDs = devicesAndServerIDWithCommaSeparted.split(",");
			List<Integer> tspsDeviceIDs = new ArrayList<Integer>();
			
			for (String deviceIDAndServerID : devicesWithServerIDs) {
				String deviceID = deviceIDAndServerID.substring(0, deviceIDAndServerID.indexOf('~'));
				int tspsDeviceID = Integer.parseInt(deviceID);
				_logger.debug("tsps device id:" + tspsDeviceID);
				tspsDeviceIDs.add(tspsDeviceID);
			}
			
			Optional<List<Device>> devicesOpt = _deviceDAO.getDevices(usercontext,
					tspsDeviceIDs);
			if (devicesOpt.isPresent()) {

				for (Device device : devicesOpt.get()) {
					CopyOnWriteArrayList<TSMOKey> assocDeviceMOKeys = device.getAssocDeviceMOKeys();
					if (assocDeviceMOKeys != null && assocDeviceMOKeys.size() > 0) {
						for (TSMOKey tsMOKey : assocDeviceMOKeys) {
							_logger.debug("tsim device id:" + tsMOKey.getMoKey().getMOInstId() + " server id:"
									+ tsMOKey.getServerID() + " tsim device name:" + device.getDnsName());
							if(!MOKey.NULL.equals(tsMOKey.getMoKey())){
								Integer serverIDKey = tsMOKey.getServerID();
								// Keys are the string form of the server ID, so they share one map
								// with the "-99" string bucket.
								MiniDeviceInfo miniDeviceInfo = serverWiseDeviceList.get(serverIDKey.toString());
								if (miniDeviceInfo == null) {
									miniDeviceInfo = new MiniDeviceInfo();
								}
								if(!miniDeviceInfo.listOfDeviceNames.contains(device.getDnsName()))
									miniDeviceInfo.listOfDeviceNames.add(device.getDnsName());
								serverWiseDeviceList.put(serverIDKey.toString(), miniDeviceInfo);
							}else{
								//no MO key: collected under server Id "-99"
								MiniDeviceInfo miniDeviceInfo = serverWiseDeviceList.get("-99");
								if (miniDeviceInfo == null) {
									miniDeviceInfo = new MiniDeviceInfo();
								}
								miniDeviceInfo.listOfDeviceNames.add(device.getDnsName());
								serverWiseDeviceList.put("-99", miniDeviceInfo);
							}
						}
					} else {
						//no associated device MO keys: collected under server Id "-99"
						MiniDeviceInfo miniDeviceInfo = serverWiseDeviceList.get("-99");
						if (miniDeviceInfo == null) {
							miniDeviceInfo = new MiniDeviceInfo();
						}
						miniDeviceInfo.listOfDeviceNames.add(device.getDnsName());
						serverWiseDeviceList.put("-99", miniDeviceInfo);
					}

				}

			}
		}
		_logger.debug("devices filter in map:"+serverWiseDeviceList.toString());
		return serverWiseDeviceList;

	}

	/**
	 * Builds "user@tenant". With no user it is just the tenant; with no tenant it is "user@"; with
	 * neither it is the empty string.
	 */
	private String setUserContext(TSEventSearchQueryContext searchQryCtx) {
		String usercontext = "";
		if (searchQryCtx.getUsername() != null && !searchQryCtx.getUsername().isEmpty())
			usercontext = searchQryCtx.getUsername() + "@";

		if (searchQryCtx.getTanentName() != null && searchQryCtx.getTanentName() != "")
			usercontext += searchQryCtx.getTanentName();
		return usercontext;
	}

	/**
	 * Holds the DNS names for one server bucket in getServerWiseDeviceList.
	 */
	private class MiniDeviceInfo {
		public List<Integer> listOfDeviceIds = new ArrayList<Integer>();
		public List<String> listOfDeviceNames = new ArrayList<String>();

		public MiniDeviceInfo() {
		}
	}

	/**
	 * Copies name, parent, children and the getAttributes() list unchanged. Only the
	 * all-attributes list is filtered, dropping any attribute with a facet named "hidden" whose
	 * value is "true" in any case.
	 */
	private TSEventClass eventClassWihtoutHiddenSlots(TSEventClass eventclassObject) {
		TSEventClass classWOHiddenSlots = new TSEventClass();
		classWOHiddenSlots.setName(eventclassObject.getName());
		classWOHiddenSlots.setParentClassName(eventclassObject.getParentClassName());
		classWOHiddenSlots.setChildClassNames(eventclassObject.getChildClassNames());
		classWOHiddenSlots.setAttributes(eventclassObject.getAttributes());
		List<TSEventClassAttribute> woHiddenAttribs = new ArrayList<TSEventClassAttribute>();
		List<TSEventClassAttribute> allAttribs = eventclassObject.getAllAttributes();
		boolean isHidden = false;
		List<TSEventClassAttributeFacet> facets = null;
		for (TSEventClassAttribute attrib : allAttribs) {
			facets = attrib.getAllFacet();
			isHidden = false;
			for (TSEventClassAttributeFacet facet : facets) {
				if (facet.getName().equals("hidden") && facet.getValue() != null
						&& facet.getValue().equalsIgnoreCase("true")) {
					isHidden = true;
				}
			}
			if (!isHidden)
				woHiddenAttribs.add(attrib);
		}
		classWOHiddenSlots.setAllAttributes(woHiddenAttribs);
		return classWOHiddenSlots;
	}

	/**
	 * Same translation as the advanced-filter version, but stricter: a bracket opens only for
	 * exactly "(", and not() is added only when a longer bracket string contains "NOT".
	 */
	public void setTSEventQryCtxFromEventGroupConditions(List<EventGroupCondition> egConditions, TSEventQueryCtx tsEvtQryCtx)
			throws Exception {
		if (egConditions != null && egConditions.size() > 0) {
			for (EventGroupCondition egCondition : egConditions) {

				if (egCondition.getCondition_operator().trim().equals("AND")) {
					tsEvtQryCtx.must();
				} else if (egCondition.getCondition_operator().trim().equals("OR")) {
					tsEvtQryCtx.should();
				}
				if (egCondition.getCondition_bracket().trim().length() == 1 && egCondition.getCondition_bracket().trim().equals("("))
					tsEvtQryCtx.openBracket();
				else if (egCondition.getCondition_bracket().trim().length() > 1
						&& egCondition.getCondition_bracket().trim().contains("NOT")) {
					tsEvtQryCtx.not();
					tsEvtQryCtx.openBracket();
				}

				setTSEventQryCtxFromOperator(egCondition.getSlot_operator(), egCondition.getSlot_name(),
						egCondition.getSlot_value(), tsEvtQryCtx);

				if (egCondition.getEnd_bracket().trim().length() == 1) {
					tsEvtQryCtx.closeBracket();
				}
			}
		}
	}

	/**
	 * Walks up the ancestor chain recursively, and a root group returns its own condition list.
	 * For a child group, its conditions are sorted by order, and a blank first operator is set to
	 * "AND" so the child joins the parent chain. Parent [p1,p2] and child [c2(order 2,"OR"),
	 * c1(order 1,"")] give [p1,p2,c1("AND"),c2]. When the parent chain has no conditions, the
	 * child's list is used unsorted. Sorting and the operator change act on the lists and objects
	 * returned by getEventGroupConditions.
	 */
	public List<EventGroupCondition> getAllEvengGroupConditions(EventGroupNode egNode) {
		List<EventGroupCondition> egAllConditions = new ArrayList<>();
		if (egNode.getParentGroup() == null) {
			return egNode.getEventGroup().getEventGroupConditions();
		}
		else {
			List<EventGroupCondition> egParentConditions = getAllEvengGroupConditions(egNode.getParentGroup());
			if(egParentConditions.size() > 0) {
				List<EventGroupCondition> egCurrConditions = egNode.getEventGroup().getEventGroupConditions();
				if(egCurrConditions.size()>0) {
					if(egCurrConditions.size()>1) {
						Collections.sort(egCurrConditions,new ConditionOrderComparator());
					}
					EventGroupCondition egc = egCurrConditions.get(0);
					if(egc.getCondition_operator().equals("")) {
						egc.setCondition_operator("AND");
						egCurrConditions.set(0, egc);
					}
				}
				egParentConditions.addAll(egCurrConditions);
				egAllConditions.addAll(egParentConditions);
			}
			else {
				egAllConditions.addAll(egNode.getEventGroup().getEventGroupConditions());
			}
		}
		return egAllConditions;
	}
	/**
	 * Comma-joins the IDs of every non-null application and trims the trailing comma, so IDs 4 and
	 * 9 give "4,9". An InvalidUserDetailsException is logged and gives "".
	 */
	private String getAllApplications(String username){
		StringBuffer appIDs = new StringBuffer();
		try {
			List<Application> appls =ApplicationUtil.getAllApplications(username);
			if (appls != null) {
				boolean flag=false;
				for(Application appl : appls) {
					if(null!=appl){
						flag=Boolean.TRUE;
					appIDs.append(appl.getId() + ",");
					}
				}
				if(flag){
					appIDs.setLength(appIDs.length()-1);
				}
			}
		} catch (InvalidUserDetailsException e) {
			_logger.error("BMC_TS-CA000027E",e);		}
		return appIDs.toString();
	}
	
	
	/**
	 * Builds "groupId~serverId" entries, the format the group parsers split on '~', joined by
	 * commas without a trailing comma. Errors give the partial or empty string.
	 */
	private String getAllGroups(String username){
		StringBuffer groupIDs = new StringBuffer();
		try {
			Set<Group> groups=GroupsDao.getInstance().getAllGroupsWithFullRBAC(username);
			if (groups != null) {
				boolean flag=false;
				for(Group group : groups) {
					if(null!=group){
						flag=Boolean.TRUE;
					groupIDs.append(group.getGroupKey().getGroupID() +"~"+ group.getGroupKey().getServerID() + ",");
					}
				}
				if(flag){
					groupIDs.setLength(groupIDs.length()-1);
				}
			}
		} catch (InvalidUserDetailsException e) {
			_logger.error("BMC_TS-CA000027E",e);		}
		return groupIDs.toString();
	}
	
	
	/**
	 * Each entry is "deviceId~0". The device parsers read only the part before '~', so the fixed
	 * server part is never used.
	 */
	private String getAllDevices(String username){
		StringBuffer deviceIDs = new StringBuffer();
		try {
			Optional<Set<Device>> devicesOpt = DevicesDao.getInstance().getAllDevicesWithFullRBAC(username);
			
			if (devicesOpt.isPresent()) {
				boolean flag=false;
				for (Device device : devicesOpt.get()) {
					if(null!=device){
						flag=Boolean.TRUE;
					deviceIDs.append(device.getDeviceID() +"~"+0+",");
					}
				}
				
				if(flag){
					deviceIDs.setLength(deviceIDs.length()-1);
				}
			}
		} catch (InvalidUserDetailsException e) {
			_logger.error("BMC_TS-CA000027E",e);		}
		return deviceIDs.toString();
	}
	
	/**
	 * Sorts ascending by the condition order's compareTo, so every condition must have a non-null
	 * order.
	 */
	class ConditionOrderComparator implements Comparator<EventGroupCondition> {
		@Override
		public int compare(EventGroupCondition egConditionOne,EventGroupCondition egConditionTwo) {
			return egConditionOne.getCondition_order().compareTo(egConditionTwo.getCondition_order());
		}
		
	}
}
