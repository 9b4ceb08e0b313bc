/*
 * Mutable response bean holding one server id and its list of MOConfigData entries; the setter
 * keeps the given list reference and the getter returns that same reference.
 */
package com.zaldetra.truesight.api.dto.im;

import java.util.List;

public class ConfigDataResp {
	int serverId;
	List<MOConfigData> moConfigDataList;
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public List<MOConfigData> getMoConfigDataList() {
		return moConfigDataList;
	}
	public void setMoConfigDataList(List<MOConfigData> moConfigDataList) {
		this.moConfigDataList = moConfigDataList;
	}
}
