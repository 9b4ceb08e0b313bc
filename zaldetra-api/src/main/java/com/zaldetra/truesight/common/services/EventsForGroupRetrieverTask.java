/*
 * Computes event aggregates in place for a slice of group nodes. call first checks the request's
 * user and tenant. It then reads the open-status list and highest-severity setting from user
 * preferences, plus the optional severity filter. For each node it builds an event query from the
 * group's hierarchy conditions, zeroes the node's subtree and has Events fill in the aggregates.
 * Finally it clears the filtered flag wherever the highest severity is outside the filter. Results
 * live on the node objects, which are shared with the list the caller passed in.
 */
package com.zaldetra.truesight.common.services;

import com.zaldetra.sas.domain.ws.ci.Expression;
import com.zaldetra.truesight.api.dto.EventGroupCondition;
import com.zaldetra.truesight.api.dto.EventGroupInfo;
import com.zaldetra.truesight.api.dto.im.core.domain.TSEventGroupInfoListSearchQueryContext;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Task which works on one or more groups and retrieves event information
 *
 */
public class EventsForGroupRetrieverTask implements Callable<List<EventGroupInfo>> {
	
	
	
	/**
	 * The slice of groups this task updates; it may be a view of a larger list owned by the
	 * caller.
	 */
	private List<EventGroupInfo> nodes;
	
	public static final String INFRAAPP = "InfraApp";
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(INFRAAPP);
	

	/**
	 * Contains username and tenantName
	 */
	private TSEventGroupInfoListSearchQueryContext searchCtx;
	
	public EventsForGroupRetrieverTask(List<EventGroupInfo> nodes,TSEventGroupInfoListSearchQueryContext searchCtx){
		this.nodes = nodes;
		this.searchCtx=searchCtx;
	}
	
	@Override
	public List<EventGroupInfo> call() {
		
		String userName = searchCtx.getUsername();
		String tenantName = searchCtx.getTanentName();
		
		
		// Without both a user and a tenant, no node is touched and the caller gets null instead of
		// the list.
		if (userName == null || userName.isEmpty() || tenantName==null || tenantName.isEmpty()){
			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("NO user details associated with this request hence returning null");
			}
			return null;
		}
		String userContext = userName+"@"+tenantName;
		Iterator<EventGroupInfo> nodeItr= nodes.iterator();
		Map<String,String> userPref= searchCtx.getRequest().getUserPref();
		
		List<String> userConfiguredOpenEventStatus= null;
		// The preference is a comma-separated list, e.g. "OPEN,ACK" becomes [OPEN, ACK]. When the
		// key is missing or the value is empty, the list stays null.
		if (userPref.containsKey("openEvent")){
			String openEventValue=userPref.get("openEvent");
			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("Definition of open event" + openEventValue);
				
			}
			if (openEventValue !=null  && !openEventValue.isEmpty()){
				String[] openStatus=openEventValue.split(",");
				if (openStatus != null){
					userConfiguredOpenEventStatus= Arrays.asList(openStatus);
				}
			}
		}
		
		// highest severity comes from the user preferences
		String highestSev = userPref.get("highestSeverityValue");
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("Definition of highest sev" + highestSev);
			
		}
		
		List<String> severityValues=null;
		Expression severityExp= searchCtx.getRequest().getDirectFilterSeverityCriteria();
		
		// The filter is upper-cased before splitting so it matches enum names, e.g.
		// "major,critical" becomes [MAJOR, CRITICAL]. Without a filter, severityValues stays null
		// and no node's flag is changed.
		if (severityExp != null && severityExp.getValue()!= null && !severityExp.getValue().isEmpty()){
			 String severityFilterValue=severityExp.getValue().toUpperCase();
			 severityValues= Arrays.asList(severityFilterValue.split(","));
		}
		
		while(nodeItr.hasNext()){
			EventGroupInfo node=nodeItr.next();
			
			// Failures are caught per node and logged at debug level, so one failing group does
			// not stop the others. A node that fails after its subtree was zeroed keeps the zeroed
			// values.
			try{
			//Get Event query context for the group using hierarchy.
			EventServiceImpl impl = new EventServiceImpl();
			List<EventGroupCondition> conditions = impl.getAllEvengGroupConditions(node.getHierarchy());
			TSEventQueryCtx tsEvtQryCtx = new TSEventQueryCtx();
			tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.ALL);
			impl.setTSEventQryCtxFromEventGroupConditions(conditions, tsEvtQryCtx);
			tsEvtQryCtx.must();
			
			Events _eventCore = Events.getInstance();
			
			// Aggregates are computed across the tree, so reset the stats of the whole subtree first
			setZeroStatForGroupInfoTree(node);
			
			_eventCore.getTreeBasedEventAggs(userContext,tsEvtQryCtx,node,highestSev, userConfiguredOpenEventStatus);
			
			// set filtered value to false,if severity not in the list
			setFilteredForGroupInfoTreeBasedOnRequiredSeverityList(node,severityValues);
			
			}catch(Exception e){
				LOGGER.debug("Error in retriving info for groups " + e.getMessage() , e);
			}
			
		}
		return nodes;
	}
	
	/**
	 * Walks the whole subtree but only ever sets filtered to false, so a node whose severity is in
	 * the list keeps whatever flag it already had. Example: with filter [MAJOR], a node at
	 * CRITICAL gets filtered false.
	 */
	private void setFilteredForGroupInfoTreeBasedOnRequiredSeverityList(
			EventGroupInfo egi , List<String> severityValues) {
		if (egi == null){return;}
		if (severityValues != null && !severityValues.isEmpty() && (!severityValues.contains(egi.getHighestSeverity().name()))){
			// false means , for this group mark filtered false
			egi.setFiltered(false);
		}
		// Process all children
		if (egi.getChildren() != null) {
			for (EventGroupInfo child : egi.getChildren()) {
				// Recursive call for each child
				setFilteredForGroupInfoTreeBasedOnRequiredSeverityList(child,severityValues);
			}
		}
		
		
	}

	
	/**
	 * Sets open and total counts to 0 and severity to ZERO on the node and every descendant; a
	 * null node or a null children list ends that branch.
	 */
	private void setZeroStatForGroupInfoTree(EventGroupInfo egi){
		if (egi==null){return;}
		egi.setOpenCount(0l);
		egi.setTotalCount(0l);
		egi.setHighestSeverity(EventGroupInfo.SEVERITY.ZERO);
		// Process all children
		if (egi.getChildren() != null) {
			for (EventGroupInfo child : egi.getChildren()) {
				// Recursive call for each child
				setZeroStatForGroupInfoTree(child);
			}
		}
		
	}

	

	
	

}
