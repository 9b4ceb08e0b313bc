/*
 * Connects two REST endpoints to the event layer. performOperations logs the request fields, then
 * asks Events to run an action on an event handle for a server, acting as a fixed admin user.
 * getOperationsByServerId queries the operations available for one server. The results come back
 * as a status string and as a TOOperationsResponse.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.sas.domain.EventArgument;
import com.zaldetra.sas.domain.EventArgumentImpl;
import com.zaldetra.sas.domain.user.User;
import com.zaldetra.sas.ngp.im.DataNotAvailableException;
import com.zaldetra.sas.ngp.im.ImpactManagerNotAvailableException;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.TSEventOperationCtx;
import com.zaldetra.truesight.rest.exception.RESTInvocationException;

import java.util.Map;

public class OperationsService implements IOperationsService {

	@Override
	public void init(Map<Object, Object> properties) {

	}

	@Override
	public void destroy() {

	}

	@Override
	public Object performOperations(TOPerformOperations provider) throws RESTInvocationException {
		System.out.println("Staring performOperations ..");
		System.out.println("Id : "+provider.getServerId());
		System.out.println("Handle : "+provider.getEventHadle());
		System.out.println("Action id : "+provider.getActionId());
		System.out.println("Arges : "+provider.getArgs());

		User user = new User();
		user.setUserName("admin");
		// A fresh, empty EventArgument is passed alongside the request's own args, and filling it
		// is left to performOperationAction.
		EventArgument args = new EventArgumentImpl();

		// The boolean result is not mapped to an HTTP status, so false still returns normally
		// inside the message string.
		boolean acknowledgeEvent = Events.getInstance().performOperationAction(provider.getServerId(),
				provider.getActionId(), provider.getEventHadle(), user, provider.getArgs(), args);
		return "Finished operation with status : " + acknowledgeEvent;
	}

	@Override
	public Object getOperationsByServerId(Integer id) {
		System.out.println("get started");
		TOOperationsResponse reponseTO = new TOOperationsResponse();
		TSEventOperationCtx context = new TSEventOperationCtx();
		// Mode 0 is set with only a server ID, whereas RemoteActionsService uses mode 3 plus an
		// event handle.
		context.setMode(0);
		context.setServerId(id);

		try {
			reponseTO.setOperationsList(Events.getInstance().getOperations(context));
		} catch (ImpactManagerNotAvailableException | DataNotAvailableException e) {
			e.printStackTrace();
			throw new IllegalStateException("Unable to retrieve operations for server " + id, e);
		}
		return reponseTO;
	}

}
