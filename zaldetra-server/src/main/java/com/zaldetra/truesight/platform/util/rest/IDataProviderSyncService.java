/*
 * Declares a JAX-RS POST endpoint at /provider/sync that takes the sync request body and returns
 * an object serialized as JSON, plus lifecycle hooks from LifecycleListener.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.rest.exception.RESTInvocationException;
import com.zaldetra.truesight.rest.lifecycle.LifecycleListener;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

public interface IDataProviderSyncService extends LifecycleListener {
	
	@POST
    @Path("/provider/sync")
    @Produces(MediaType.APPLICATION_JSON)
    Object sync(TODataProviderSyncRequest bodyObject) throws RESTInvocationException;

}
