package com.zaldetra.truesight.api.extended.event;

/**
 * Says which event operations to list: those of the cell behind a server, in the cell's listing
 * mode. Mode 0 lists every operation of the cell; another mode lists those for the event with the
 * given handle.
 */
public class TSEventOperationCtx {

	private int serverId;
	private int mode;
	private int eventHandle;

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getEventHandle() {
		return eventHandle;
	}

	public void setEventHandle(int eventHandle) {
		this.eventHandle = eventHandle;
	}
}
