package com.zaldetra.truesight.api.dto.event;

import java.util.Set;

/**
 * The applications an event belongs to. It is written as JSON (fields eventId, serverId,
 * applIdSet) to ts_event_appl_index under the event id; a server id below 1 means the event has no
 * data provider.
 */
public class EventToApplAssociation {

	private String eventId;
	private int serverId;
	private Set<String> applIdSet;

	public String getEventId() {
		return eventId;
	}

	public int getServerId() {
		return serverId;
	}

	public Set<String> getApplIdSet() {
		return applIdSet;
	}
}
