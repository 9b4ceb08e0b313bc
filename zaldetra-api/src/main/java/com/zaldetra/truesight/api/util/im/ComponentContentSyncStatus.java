/*
 * Holds four independent completion flags for syncing different kinds of content. Each flag starts
 * false and changes only through its own setter. No method combines or resets them, so a caller
 * that needs "all complete" must check each flag itself.
 */
package com.zaldetra.truesight.api.util.im;

public class ComponentContentSyncStatus  {

	private boolean moSyncComplete = false;
	private boolean deviceSyncComplete = false;
	private boolean groupSyncComplete = false;
	private boolean ciSyncComplete = false;

	public boolean isMoSyncComplete() {
		return moSyncComplete;
	}
	
	public void setMoSyncComplete(boolean moSyncComplete) {
		this.moSyncComplete = moSyncComplete;
	}
	public boolean isDeviceSyncComplete() {
		return deviceSyncComplete;
	}
	public void setDeviceSyncComplete(boolean deviceSyncComplete) {
		this.deviceSyncComplete = deviceSyncComplete;
	}
	public boolean isGroupSyncComplete() {
		return groupSyncComplete;
	}
	public void setGroupSyncComplete(boolean groupSyncComplete) {
		this.groupSyncComplete = groupSyncComplete;
	}
	public boolean isCiSyncComplete() {
		return ciSyncComplete;
	}
	public void setCiSyncComplete(boolean ciSyncComplete) {
		this.ciSyncComplete = ciSyncComplete;
	}


	
}
