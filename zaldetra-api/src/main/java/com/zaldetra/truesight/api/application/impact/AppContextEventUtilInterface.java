/*
 * Defines the operations AppContextEventCoreUtil delegates to; an implementation is registered
 * with AppContextEventCoreUtil.setAppContextEventUtil. Five methods return a TSEventQueryCtx, and
 * the four that take one receive the caller's context, which the core util hands back unchanged
 * when nothing is registered.
 */
package com.zaldetra.truesight.api.application.impact;

import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AppContextEventUtilInterface {

    List<String> getApplicationNodeAssociatedEventIds(String applnId, String appNodeId);

    TSEventQueryCtx getQueryContextForObject(Object obj);

    TSEventQueryCtx getQueryContextForObject(TSEventQueryCtx qryContext, Object obj);

    TSEventQueryCtx getQueryContextForGrp(TSEventQueryCtx qryContext, Object obj, boolean includeClassesCondition);

    TSEventQueryCtx getEventQryCtxForApplications(String appIds, TSEventQueryCtx qryContext);

    TSEventQueryCtx getEventQryCtxForService(Set<String> ciIds, TSEventQueryCtx qryContext);

    Map<String, Long> getEventsForApplSummarySection(String userDetails, Application app, List<String> statusList);
}
