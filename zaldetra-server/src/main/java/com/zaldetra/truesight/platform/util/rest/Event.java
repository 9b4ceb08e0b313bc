package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;
import com.zaldetra.truesight.rest.exception.RESTInvocationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Event implements IEvent {

	@Override
	public void init(Map<Object,Object> properties) {
		
	}

	@Override
	public void destroy() {
		
		
	}

	@Override
	public Object listEvents() throws RESTInvocationException {
		System.out.println("listEvents started");
		TSEventQueryCtx ctx = new TSEventQueryCtx();
		ctx.setFilterType(TSEventQueryCtx.FILTER_TYPE.ALL);
		// Guarded by the count, as the server's own searches are: until the first event no class is
		// mapped under event_parent, so the search fails while the count answers 0.
		List<com.zaldetra.truesight.api.dto.TSEvent> eventL = Events.getInstance().getAllEventCount() <= 0 ? null
				: Events.getInstance().getEvents("smoke@bmcrealm", ctx);
		if(eventL==null) {
			eventL = new ArrayList<TSEvent>();
			
		}
		return eventL;
	}

	
}
