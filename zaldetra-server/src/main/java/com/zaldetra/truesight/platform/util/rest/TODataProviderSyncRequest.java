/*
 * Mutable pair of a data provider id and an action string with plain accessors and no checks. An
 * unset id reads 0 and an unset action reads null.
 */
package com.zaldetra.truesight.platform.util.rest;

public class TODataProviderSyncRequest {

	private int dataProviderID;
	private String actionStr;

	public int getDataProviderID() {
		return dataProviderID;
	}
	public void setDataProviderID(int dataProviderID) {
		this.dataProviderID = dataProviderID;
	}
	public String getActionStr() {
		return actionStr;
	}
	public void setActionStr(String actionStr) {
		this.actionStr = actionStr;
	}
}
