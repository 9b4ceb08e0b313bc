/*
 * Returns one shared instance per service interface, creating it on first use from the class named
 * by the interface's canonical name plus Impl. Instances live in a static map that all factory
 * objects share, guarded by locking on that map.
 */
package com.zaldetra.truesight.common.services;

import com.zaldetra.truesight.api.dto.exceptions.TSPSServiceException;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSPSServiceFactory implements ITSPSServiceFactory {

	private static HashMap<Class, Object> tspsServices = new HashMap<Class, Object>();

	private static Logger LOGGER = LoggerFactory.getLogger(TSPSServiceFactory.class);

	@Override
	public <T> T getService(Class<T> inputService) throws TSPSServiceException{
		try {
			// For example, SSOService resolves to SSOServiceImpl in the same package. The Impl
			// class needs a public no-argument constructor for newInstance.
			Class serviceClass = Class.forName(inputService.getCanonicalName() + "Impl");
			T service;
			synchronized (tspsServices) {
				service = (T)tspsServices.get(serviceClass);
			}
			if (null != service){
				return service;
			}else{
				synchronized (tspsServices) {
					// Checked again under the lock, so two threads that both miss at once still
					// create only one instance.
					service = (T)tspsServices.get(serviceClass);
					if (null == service){
						service = (T)serviceClass.newInstance();
						tspsServices.put(serviceClass, service);
					}
					return service;
				}
			}
		} catch (Exception e) {
			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("Exception while getting the service: ");
			}
			e.printStackTrace();
			// Any failure, such as a missing Impl class, becomes a TSPSServiceException that
			// carries only the message.
			throw new TSPSServiceException(e.getMessage());
		}
	}
}
