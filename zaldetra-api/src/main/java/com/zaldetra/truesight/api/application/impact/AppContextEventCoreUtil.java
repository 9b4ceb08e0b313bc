/*
 * Forwards application-context event queries to one AppContextEventUtilInterface implementation
 * that is registered through a static setter and shared by every instance. Each instance method
 * checks that a delegate is set and otherwise falls back: the event-id lookup gives an empty list,
 * the summary counts and the one-argument query context give null, and the methods taking a query
 * context hand it back unchanged. The user-aware event-id lookup checks application access first
 * and then takes the same path as the two-argument overload.
 */
package com.zaldetra.truesight.api.application.impact;

import com.zaldetra.truesight.api.application.InvalidUserDetailsException;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;
import com.zaldetra.truesight.api.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppContextEventCoreUtil {


	/**
	 * Null until setAppContextEventUtil is called; every method reads it on each call, so
	 * registering later changes results from then on.
	 */
	private static AppContextEventUtilInterface appContextEventUtilInterface;

	public static void setAppContextEventUtil(AppContextEventUtilInterface appContextEventUtilInterface){
		AppContextEventCoreUtil.appContextEventUtilInterface = appContextEventUtilInterface;
	}

	public List<String> getApplicationNodeAssociatedEventIds(String appDBId, String appNodeId, String userDetails) throws InvalidUserDetailsException{
		// Runs before the lookup; the method declares InvalidUserDetailsException, which in this
		// method can only come from this check.
		ApplicationUtil.checkIfUserHasAppAccess(userDetails, appDBId);
		return getApplicationNodeAssociatedEventIds(appDBId, appNodeId);
	}

	public List<String> getApplicationNodeAssociatedEventIds(String applnId, String appNodeId){
		List<String> eventIds = new ArrayList<>();
		if(null != appContextEventUtilInterface){
			eventIds = appContextEventUtilInterface.getApplicationNodeAssociatedEventIds(applnId, appNodeId);
		}
		return eventIds;
	}

	public TSEventQueryCtx getQueryContextForObject(Object obj) {
		TSEventQueryCtx tsEventQryCtx = null;
		if(null != appContextEventUtilInterface){
			tsEventQryCtx = appContextEventUtilInterface.getQueryContextForObject(obj);
		}
		return tsEventQryCtx;
	}

	public TSEventQueryCtx getQueryContextForObject(TSEventQueryCtx qryContext, Object obj) {
		TSEventQueryCtx tsEventQryCtx = qryContext;
		if(null != appContextEventUtilInterface){
			tsEventQryCtx = appContextEventUtilInterface.getQueryContextForObject(qryContext, obj);
		}
		return tsEventQryCtx;
	}

	/**
	 * Calls the delegate's getQueryContextForGrp and passes includeClassesCondition through
	 * unchanged.
	 */
	public TSEventQueryCtx getQueryCtxForGroup(TSEventQueryCtx qryContext, Object obj, boolean includeClassesCondition) {
		TSEventQueryCtx tsEventQryCtx = qryContext;
		if(null != appContextEventUtilInterface){
			tsEventQryCtx = appContextEventUtilInterface.getQueryContextForGrp(qryContext, obj, includeClassesCondition);
		}
		return tsEventQryCtx;
	}

	public TSEventQueryCtx getQueryCtxForApplications(String appIds, TSEventQueryCtx qryContext) {
		TSEventQueryCtx tsEventQryCtx = qryContext;
		if(null != appContextEventUtilInterface){
			tsEventQryCtx = appContextEventUtilInterface.getEventQryCtxForApplications(appIds, qryContext);
		}
		return tsEventQryCtx;
	}

	/**
	 * Returns null rather than an empty map when no delegate is set, so callers must check before
	 * reading the counts.
	 */
	public Map<String, Long> getEventsForApplSummarySection(String userDetails, Application app,
                                                            List<String> statusList) {
		Map<String, Long> countsPerSev = null;
		if(null != appContextEventUtilInterface){
			countsPerSev = appContextEventUtilInterface.getEventsForApplSummarySection(userDetails, app, statusList);
		}
		return countsPerSev;
	}

	public TSEventQueryCtx getQueryCtxForService(Set<String> ciIds, TSEventQueryCtx qryContext) {
		TSEventQueryCtx tsEventQryCtx = qryContext;
		if (null != appContextEventUtilInterface) {
			tsEventQryCtx = appContextEventUtilInterface.getEventQryCtxForService(ciIds, qryContext);
		}
		return tsEventQryCtx;
	}


}
