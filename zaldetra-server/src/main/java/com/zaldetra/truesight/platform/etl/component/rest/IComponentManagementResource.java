/*
 * Declares the JAX-RS contract for managing component records over REST: create, update and delete
 * by host and port or by id, plus several lookups, each answering with a RestResponse written as
 * JSON. Write operations take the Component from the JSON request body, while host, port, id and
 * type arrive as query parameters.
 */
package com.zaldetra.truesight.platform.etl.component.rest;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.platform.etl.component.management.rest.RestResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

public interface IComponentManagementResource {

	@POST
	@Path("/component-management/add")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public RestResponse create(Component collectionServer);

	/**
	 * Picks the record to change by the host and port query parameters rather than by fields of
	 * the body; updateById below relies on the body alone.
	 */
	@PUT
	@Path("/component-management/update")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public RestResponse update(Component collectionServer, @QueryParam(value = "host") String host,
			@QueryParam(value = "port") String port);

	@PUT
	@Path("/component-management/updateById")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public RestResponse updateById(Component collectionServer);

	/**
	 * Takes only query parameters and consumes no body; deleteById does the same with an Integer
	 * id, which JAX-RS leaves null when the parameter is absent.
	 */
	@DELETE
	@Path("/component-management/delete")
	@Produces(MediaType.APPLICATION_JSON)
	public RestResponse delete(@QueryParam(value = "host") String host, @QueryParam(value = "port") String port);

	@DELETE
	@Path("/component-management/deleteById")
	@Produces(MediaType.APPLICATION_JSON)
	public RestResponse deleteById(@QueryParam(value = "id") Integer id);

	@GET
	@Path("/component-management/getComponentByHostPort")
	@Produces(MediaType.APPLICATION_JSON)
	public RestResponse getComponentByHostPort(@QueryParam(value = "host") String host,
			@QueryParam(value = "port") String port);

	@GET
	@Path("/component-management/getAllComponents")
	@Produces(MediaType.APPLICATION_JSON)
	public RestResponse getAllComponents();

	/**
	 * The type arrives as a raw string; how it maps to a component type, and how the tenant-scoped
	 * variants below filter, is up to the implementing class.
	 */
	@GET
	@Path("/component-management/getComponentsByType")
	@Produces(MediaType.APPLICATION_JSON)
	public RestResponse getComponentsByType(@QueryParam(value = "type") String typeSting);

	@GET
	@Path("/component-management/getComponentsInfo")
	@Produces(MediaType.APPLICATION_JSON)
	public RestResponse getComponentsInfo();

	@GET
	@Path("/component-management/getComponentsByTypeForSessionTenant")
	@Produces(MediaType.APPLICATION_JSON)
	public RestResponse getComponentsByTypeForSessionTenant(@QueryParam(value = "type") String typeSting);

	@GET
	@Path("/component-management/getComponenstByTypeFilterforNonBmcTenant")
	@Produces(MediaType.APPLICATION_JSON)
	public RestResponse getComponenstByTypeFilterforNonBmcTenant(@QueryParam(value = "type") String typeSting);

}
