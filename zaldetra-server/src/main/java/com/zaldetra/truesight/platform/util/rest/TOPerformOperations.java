package com.zaldetra.truesight.platform.util.rest;

import java.util.List;

/**
 * Request body of /operations/perform: the cell action to run, with its arguments, on an event of
 * a server.
 */
public class TOPerformOperations {

	private int serverId;
	private int eventHadle;
	private int actionId;
	private List<String> args;

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getEventHadle() {
		return eventHadle;
	}

	public void setEventHadle(int eventHadle) {
		this.eventHadle = eventHadle;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public List<String> getArgs() {
		return args;
	}

	public void setArgs(List<String> args) {
		this.args = args;
	}
}
