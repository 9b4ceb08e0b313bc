/*
 * Mutable request bean pairing one server id with a list of MOKey entries; until set, serverId is
 * 0 and instList is null.
 */
package com.zaldetra.truesight.api.dto.im;

import java.util.List;

public class ConfigDataReq {
	int serverId;
	List<MOKey> instList;
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public List<MOKey> getInstList() {
		return instList;
	}
	public void setInstList(List<MOKey> instList) {
		this.instList = instList;
	}
}
