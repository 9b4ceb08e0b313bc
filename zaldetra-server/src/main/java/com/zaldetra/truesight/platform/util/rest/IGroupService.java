/*
 * Declares a JAX-RS GET endpoint at /groups/list that returns groups as JSON, with lifecycle hooks
 * inherited from LifecycleListener.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.rest.exception.RESTInvocationException;
import com.zaldetra.truesight.rest.lifecycle.LifecycleListener;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

public interface IGroupService extends LifecycleListener {

	@GET
	@Path("/groups/list")
	@Produces(MediaType.APPLICATION_JSON)
	Object list() throws RESTInvocationException;
}
