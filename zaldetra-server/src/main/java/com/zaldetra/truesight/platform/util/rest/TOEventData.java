/*
 * Mutable pair of a server id and an event handle, both plain ints that read 0 until set. The
 * explicit 0 on eventHandle equals the default.
 */
package com.zaldetra.truesight.platform.util.rest;

public class TOEventData {

	private int serverId;
	private int eventHandle = 0;

	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public int getEventHandle() {
		return eventHandle;
	}
	public void setEventHandle(int eventHandle) {
		this.eventHandle = eventHandle;
	}
}
