/*
 * Serves remote-action requests by querying Events for the operations available on one event,
 * identified by the server ID and event handle from the request body, and returning them in a
 * TOOperationsResponse.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.sas.ngp.im.DataNotAvailableException;
import com.zaldetra.sas.ngp.im.ImpactManagerNotAvailableException;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.TSEventOperationCtx;
import com.zaldetra.truesight.rest.exception.RESTInvocationException;

import java.util.Map;

public class RemoteActionsService implements IRemoteActionsService {

	@Override
	public void init(Map<Object,Object> properties) {
		
	}
	
	

	@Override
	public void destroy() {
		
		
	}
	
	@Override
    public Object post(TOEventData provider) throws RESTInvocationException {
		System.out.println("add started");
		TOOperationsResponse resp = new TOOperationsResponse();
		TSEventOperationCtx contx = new TSEventOperationCtx();
		contx.setServerId(provider.getServerId());
		// Mode 3 is set together with the event handle, whereas the server-level query in
		// OperationsService uses mode 0 and no handle.
		contx.setMode(3);
		contx.setEventHandle(provider.getEventHandle());
		try {
			resp.setOperationsList(Events.getInstance().getOperations(contx));
		} catch (ImpactManagerNotAvailableException | DataNotAvailableException e) {
			e.printStackTrace();
			throw new IllegalStateException("Unable to retrieve operations for server " + provider.getServerId(), e);
		}
		
		return resp;
    }
}
