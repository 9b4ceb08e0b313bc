/*
 * Specializes group contents for devices: each entry is tagged DEVICE and keyed by the device's
 * DNS name.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import com.zaldetra.truesight.api.dto.Device;

public class GroupDevice<G extends Group,D extends Device> extends GroupContents<Device> {

	public GroupDevice(Group group, Device content) {
		super(group,content);
		contentType = AppContextEnums.GroupContentType.DEVICE;
		contentKey = content.getDnsName();
	}

}
