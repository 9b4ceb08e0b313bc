/*
 * Declares two JAX-RS endpoints: a POST that runs an operation described by the request body, and
 * a GET that lists the operations for the server given in the id query parameter.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.rest.exception.RESTInvocationException;
import com.zaldetra.truesight.rest.lifecycle.LifecycleListener;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

public interface IOperationsService extends LifecycleListener {

	@POST
	@Path("/operations/perform")
	@Produces(MediaType.APPLICATION_JSON)
	Object performOperations(TOPerformOperations bodyObject) throws RESTInvocationException;

	@GET
	@Path("/operations/getByServerId")
	@Produces(MediaType.APPLICATION_JSON)
	Object getOperationsByServerId(@QueryParam("id") Integer id);
}
