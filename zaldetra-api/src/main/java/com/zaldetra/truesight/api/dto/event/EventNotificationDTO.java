/*
 * Carries an event id, a server name, an update flag and the event's earlier state as an element
 * that can wait in a java.util.concurrent.DelayQueue. Only the start time changes after
 * construction, through setStartTimeWithDelay. getDelay and compareTo both read that time, so a
 * queue orders and releases notifications by it.
 */
package com.zaldetra.truesight.api.dto.event;

import com.zaldetra.truesight.api.dto.TSEvent;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class EventNotificationDTO implements Delayed {

	private String eventID;

	private boolean isUpdate;

	private TSEvent eventBefore;

	private long startTime;

	private String serverName;

	public EventNotificationDTO(String eventID, String serverName, boolean isUpdate, TSEvent eventBefore) {
		setEventID(eventID);
		setUpdate(isUpdate);
		setEventBefore(eventBefore);
		this.serverName = serverName;
	}

	public String getEventID() {
		return eventID;
	}

	private void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	private void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public TSEvent getEventBefore() {
		return eventBefore;
	}

	private void setEventBefore(TSEvent eventBefore) {
		this.eventBefore = eventBefore;
	}

	/**
	 * Orders the earliest startTime first, which matches getDelay so the queue head is always the
	 * next element due.
	 */
	@Override
	public int compareTo(Delayed o) {
		if (this.startTime < ((EventNotificationDTO) o).startTime) {
			return -1;
		}
		if (this.startTime > ((EventNotificationDTO) o).startTime) {
			return 1;
		}
		return 0;
	}

	/**
	 * startTime is absolute epoch milliseconds: with startTime = now + 5000, getDelay(SECONDS)
	 * gives 5. Until startTime is set it is 0, so the delay is negative and the element is due at
	 * once.
	 */
	@Override
	public long getDelay(TimeUnit unit) {
		long diff = startTime - System.currentTimeMillis();
		return unit.convert(diff, TimeUnit.MILLISECONDS);
	}

	public String getServerName() {
		return serverName;
	}

	/**
	 * Takes an absolute time, so callers pass the current millis plus the wanted delay.
	 */
	public void setStartTimeWithDelay(long startTime) {
		this.startTime = startTime;
	}
}
