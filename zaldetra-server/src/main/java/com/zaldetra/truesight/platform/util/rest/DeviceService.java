/*
 * Serves the device listing by copying every value of the DEVICES_CACHE cache into the device list
 * of a new response object.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.rest.exception.RESTInvocationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.infinispan.Cache;

public class DeviceService implements IDeviceService {

	@Override
	public void init(Map<Object,Object> properties) {
		
	}

	@Override
	public void destroy() {
		
		
	}

	@Override
	public Object get() throws RESTInvocationException {
		System.out.println("get started");
		TODeviceResponse reponseTO = new TODeviceResponse();
		Optional<Cache<?,?>> deviceCacheOptional = CachesManager.getInstance().getCache("DEVICES_CACHE");
		// When that cache is not registered, the response is returned with its device list never
		// set.
		if(deviceCacheOptional.isPresent())
		{
			// This cast is unchecked, so the String keys and Device values are assumed, not
			// verified here.
			Cache<String, Device> cache = (Cache<String, Device>)deviceCacheOptional.get();
			List<Device> lst = new ArrayList<>();
			// The values are copied into a new list, so the response holds a list separate from
			// the cache's own collection view.
			lst.addAll(cache.values());
			reponseTO.setDeviceList(lst);
		}
		return reponseTO;
	}	

}
