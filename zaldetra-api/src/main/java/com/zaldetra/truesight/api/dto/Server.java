/*
 * Holds the time in milliseconds since which the server has been running, readable and settable
 * through its accessors.
 */
package com.zaldetra.truesight.api.dto;

public class Server {
	
	private long mRunningSinceTimeInMillis = 0;
	private boolean mIsHighAvailabilityEnabled = false;
	
	public long getRunningSinceTimeInMillis() {
		return mRunningSinceTimeInMillis;
	}
	public void setRunningSinceTimeInMillis(long timeInMillis) {
		this.mRunningSinceTimeInMillis = timeInMillis;
	}
}
