package com.zaldetra.truesight.api.dto;

import java.io.Serializable;

/**
 * A time range of a search, both ends in epoch milliseconds; 0 leaves that end open.
 */
public class TimeFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private long startTime;
	private long endTime;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
