/*
 * Contract for closing a self-monitoring event or setting its priority, by component and event id.
 */
package com.zaldetra.truesight.api.extended.event;

public interface ISelfMonitoringEventAction {

	public void closeSHMEvent(int componentId, String eventId);
	public void setPrioritySHMEvent(int componentId, String eventId, String priority);
	
}
