package com.zaldetra.truesight.platform.monitoring;

/**
 * A self-monitoring event waiting to be raised: its message, status and severity, the trigger that
 * raised it and the owner it is about.
 */
public final class EventData {

	private final String msg;
	private final String status;
	private final String severity;
	private final String trg;
	private final String owner;

	public EventData(String msg, String status, String severity, String trg, String owner) {
		this.msg = msg;
		this.status = status;
		this.severity = severity;
		this.trg = trg;
		this.owner = owner;
	}

	public String getMsg() {
		return msg;
	}

	public String getStatus() {
		return status;
	}

	public String getSeverity() {
		return severity;
	}

	public String getTrg() {
		return trg;
	}

	public String getOwner() {
		return owner;
	}
}
