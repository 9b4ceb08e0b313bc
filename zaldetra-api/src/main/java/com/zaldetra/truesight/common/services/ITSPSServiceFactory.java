/*
 * Looks up a service instance from the interface class it implements.
 */
package com.zaldetra.truesight.common.services;

import com.zaldetra.truesight.api.dto.exceptions.TSPSServiceException;

public interface ITSPSServiceFactory {
	public <T> T getService(Class<T> inputService) throws TSPSServiceException;

}
