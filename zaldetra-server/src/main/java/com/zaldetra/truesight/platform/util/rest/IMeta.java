/*
 * Declares a JAX-RS GET endpoint at /meta/get; it does not extend LifecycleListener, so
 * implementers get no init or destroy hooks.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.rest.exception.RESTInvocationException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

public interface IMeta {

	@GET
    @Path("/meta/get")
    @Produces(MediaType.APPLICATION_JSON)
    Object add() throws RESTInvocationException;
}
