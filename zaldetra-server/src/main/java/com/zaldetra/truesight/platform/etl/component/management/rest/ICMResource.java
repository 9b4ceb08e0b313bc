/*
 * Declares the JSON REST endpoints for managing components: add, fetch by id, update and delete,
 * plus listings of all components, by type, by type and tenant, summary info and the available
 * types. Every operation returns the same response wrapper.
 */
package com.zaldetra.truesight.platform.etl.component.management.rest;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.DataProvider;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

public interface ICMResource {

    /**
     * force is a primitive boolean, so a request without the force query parameter binds it to
     * false.
     */
    @POST
    @Path("/componentmanagement/add")
    @Produces(APPLICATION_JSON)
    @Consumes(APPLICATION_JSON)
    CMRestResponse create(Component component, @QueryParam("force")
    boolean force);

    /**
     * id is an Integer, so a missing id query parameter arrives as null rather than zero.
     */
    @GET
    @Path("/componentmanagement/get")
    @Produces(APPLICATION_JSON)
    CMRestResponse get(@QueryParam("id")
    Integer id);

    @PUT
    @Path("/componentmanagement/update")
    @Produces(APPLICATION_JSON)
    @Consumes(APPLICATION_JSON)
    CMRestResponse update(Component component);

    @DELETE
    @Path("/componentmanagement/delete")
    @Produces(APPLICATION_JSON)
    CMRestResponse delete(@QueryParam("id")
    Integer id, @QueryParam("force")
    boolean force);

    @GET
    @Path("/componentmanagement/getAllComponents")
    @Produces(APPLICATION_JSON)
    CMRestResponse getAllComponents();

    @GET
    @Path("/componentmanagement/getComponentsByType")
    @Produces(APPLICATION_JSON)
    CMRestResponse getComponentsByType(@QueryParam("type")
    String type);

    @GET
    @Path("/componentmanagement/getComponentsInfo")
    @Produces(APPLICATION_JSON)
    CMRestResponse getComponentsInfo();

    @GET
    @Path("/componentmanagement/getComponentsByTypeForTenant")
    @Produces(APPLICATION_JSON)
    CMRestResponse getComponentsByTypeForTenant(@QueryParam("type")
    String type, @QueryParam("tenant")
    String tenant);


    @GET
    @Path("/componentmanagement/getComponentTypes")
    @Produces(APPLICATION_JSON)
    CMRestResponse getComponentTypes();

    /**
     * Uses a hyphenated base path, unlike the other endpoints, and takes a data provider instead
     * of a component.
     */
    @POST
    @Path("/component-management/add")
    @Produces(APPLICATION_JSON)
    @Consumes(APPLICATION_JSON)
     CMRestResponse createTSIM(DataProvider dataProvider);

}
