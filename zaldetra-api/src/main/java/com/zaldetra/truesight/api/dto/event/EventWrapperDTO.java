/*
 * Wraps an event that comes either from a gateway ImpactEvent or as a TSEvent, and the constructor
 * used decides which. isGateWay is true only for the ImpactEvent form, and getEventID reads from
 * the source that constructor stored.
 */
package com.zaldetra.truesight.api.dto.event;

import com.zaldetra.sms.cellcomm.gw.ImpactEvent;
import com.zaldetra.truesight.api.dto.TSEvent;

public class EventWrapperDTO {

	private TSEvent event;
	private ImpactEvent impactEvent;
	private boolean isGateWay;
	private String serverName;
	private boolean isUpdate;

	/**
	 * impactEvent must be non-null, because the server name is read at once from the client name
	 * of its message connection.
	 */
	public EventWrapperDTO(ImpactEvent impactEvent, boolean isUpdate, long delay) {
		setGateWay(true);
		this.impactEvent = impactEvent;
		setUpdate(isUpdate);
		setServerName(this.impactEvent.getImpactMessageEvent().getConnection().getClientName());
	}

	/**
	 * isGateWay and isUpdate stay false here, so getEventID reads from event.
	 */
	public EventWrapperDTO(TSEvent event, String serverName, long delay) {
		this.event = event;
		setServerName(serverName);
	}

	public TSEvent getEvent() {
		return event;
	}

	public ImpactEvent getImpactEvent() {
		return impactEvent;
	}

	public boolean isGateWay() {
		return isGateWay;
	}

	private void setGateWay(boolean isGateWay) {
		this.isGateWay = isGateWay;
	}

	public String getServerName() {
		return serverName;
	}

	private void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * Gateway wrappers take the id from the impact event's inner event; all others take it from
	 * the TSEvent.
	 */
	public String getEventID() {
		String eventID = "";
		if (isGateWay()) {
			eventID = this.impactEvent.getEvent().getEventID();
		} else {
			eventID = event.getEventID();
		}
		return eventID;
	}
}
