/*
 * REST interface for shell maintenance: one GET purges every TSIM, a POST picks an action from the
 * type string in its body, and a GET triggers database work. The string constants are the type
 * values the implementation matches.
 */
package com.zaldetra.truesight.platform.shell;

import com.zaldetra.truesight.rest.exception.RESTInvocationException;
import com.zaldetra.truesight.rest.lifecycle.LifecycleListener;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

public interface IShellCmdProvider extends LifecycleListener{

	String RELAOD_PROPERTIES = "reloadProperties";
	String DELETE_DEVICE = "deleteDevice";
	String CLEANUP_EVENTS = "cleanUpEvents";
	String UPDATE_SHARD_NUMBER = "update_shard_number";
	String LOGGING = "logging";
	String INITILIZE_TSIM = "initilize_tsim";
	String UPDATE_TSIM = "update_tsim";
	
	/**
	 * This api is for shell purposes 
	 */
	@GET
	@Produces("application/json")
	@Path("/tssh/purgealltsim")
	Object purgeAllTsim();
	
	
	/**
	 * The body's type field must equal one of the constants above exactly, in case too; the
	 * implementation answers any other value with a null body.
	 */
	@POST
	@Produces("application/json")
	@Path("/tssh/cmdhandler")
	Object commandHandler(TOShellCmdData bodyObject) throws RESTInvocationException;
	
	
	@GET
	@Produces("application/json")
	@Path("/tssh/dbcmdhandler")
	Object dbCommandHandler() throws RESTInvocationException;
	
}
