/*
 * Mutable wrapper around one list of devices, null until setDeviceList is called, stored and
 * returned as given.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.dto.Device;

import java.util.List;

public class TODeviceResponse {

	private List<Device> deviceList;

	public List<Device> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(List<Device> deviceList) {
		this.deviceList = deviceList;
	}
}
