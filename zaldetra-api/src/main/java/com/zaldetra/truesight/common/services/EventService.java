/*
 * Service contract for events: a map of events for a query context, the list of event class names,
 * one class's details, and one event's fields looked up by class name and event ID.
 */
package com.zaldetra.truesight.common.services;

import com.zaldetra.sms.ws.im.query.context.IQueryContext;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.dto.exceptions.TSPSServiceException;

import java.util.List;
import java.util.Map;

public interface EventService extends ITSPSService{
	public Map<String,Object> getEvents(IQueryContext ctx) throws TSPSServiceException;
	
	/**
	 * Get all the event class names.
	 * @return the event class names
	 * @throws TSPSServiceException
	 */
	public List<String> getEventClasses() throws TSPSServiceException;
	public TSEventClass getEventClassDetails(String className, Map<String, Object> eventSearchParams) throws TSPSServiceException;
	public Map<String, Object> getEventDetails(String eventClassName, String eventID) throws TSPSServiceException;
}
