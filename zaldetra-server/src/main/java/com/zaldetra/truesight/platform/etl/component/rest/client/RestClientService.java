/*
 * Wraps one shared JAX-RS client and turns HTTP calls into ClientResponse values holding a status
 * code, an optional body string and an optional error cause. Each invoke method resolves serverURL
 * through getBaseURI, adds query parameters through setQueryParams where it takes them, appends
 * the path, sends the request and fills a fresh ClientResponse. Exceptions raised while sending or
 * reading become code 500, with the exception's cause stored when it has one and the exception
 * itself otherwise. URL parsing and query-parameter setup run before the try block in each method,
 * so their exceptions reach the caller. Some methods normalise a successful status to one fixed
 * code and others pass the server's status through unchanged, as noted at each.
 */
package com.zaldetra.truesight.platform.etl.component.rest.client;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriBuilder;

public class RestClientService {

	/**
	 * Shared by every invoke method; created in the constructor and swapped only through
	 * setClient.
	 */
	private Client client;
	private final static Log logger = LogManager.getInstance().getLogger(RestClientService.class);

	public RestClientService() {
		client = ClientBuilder.newClient();
	}

	/**
	 * Parses serverURL into a URI; the request path is appended afterwards by WebTarget.path, not
	 * here.
	 */
	private URI getBaseURI(String url) {
		return  UriBuilder.fromUri(url)
				.build();
	}

	/**
	 * Gives callers a raw target for the whole url, with no ClientResponse wrapping or error
	 * handling.
	 */
	public WebTarget resource(String url){
		return client.target(url);
		
	}
	/**
	 * The code is 200 when a non-null body is read with a successful server status, and otherwise
	 * the server's status. params may be null, and then no query is added.
	 */
	public ClientResponse invokeJSONGetRequest(String serverURL, String path,HashMap<String ,List<String>> params){
		
		Response response = null ;
		
		//create ClientResponse
		ClientResponse clientResponse = new ClientResponse<>();
		
		//get target
		WebTarget service = client.target(getBaseURI(serverURL));
		
		// WebTarget is immutable, so the target returned by setQueryParams must be kept, or the
		// parameters are lost.
		service = setQueryParams(service,params);
		
		try {
			response = service.path(path).request(MediaType.APPLICATION_JSON).get();
			int status = response.getStatus();
			// The body is read as a String whatever the status, so an error page from the server
			// also ends up as the response value.
			String result = response.readEntity(String.class);			
			response.close();
			logger.info("RestClientService.invokeJSONGetRequest()Path: "+path+" Result:"+result);

			// A null body gives 500 with a null cause, which lets a caller tell it apart from a
			// transport failure, where a cause is always set.
			if (result == null) {
				clientResponse.setResponseCode(500);
				clientResponse.setErrorCause(null);
			} else {
				// For example, 201 or 204 becomes 200, while 404 stays 404 and its body is still
				// stored.
				clientResponse.setResponseCode(Status.Family.familyOf(status) == Status.Family.SUCCESSFUL
						? Status.OK.getStatusCode() : status);
				clientResponse.setResponseValue(result);
			}
			
		} catch (Exception e) {
						
			logger.error("RestClientService.invokeJSONGetRequest() Error:" + e.getMessage());
						
			// For example, a processing exception that wraps a connection failure stores the
			// connection failure as the cause.
			if(e.getCause()!=null)
			clientResponse.setErrorCause(e.getCause());
			else
			clientResponse.setErrorCause(e);
			
			clientResponse.setResponseCode(500);
			
			return clientResponse;
		}finally{
			// The response may already be closed on the normal path; closing a closed JAX-RS
			// Response is legal and has no further effect.
			if (response!=null){
				response.close();
			}
		}

		return clientResponse;
		
	}
	
	
	/**
	 * Uses the same status mapping and null-body rule as invokeJSONGetRequest, but asks for
	 * text/plain, takes no query parameters and logs nothing.
	 */
	public ClientResponse invokeTextPlainGetRequest(String serverURL, String path){
		
		//create ClientResponse
		ClientResponse clientResponse = new ClientResponse<>();
		
		//get target
		WebTarget service = client.target(getBaseURI(serverURL));
		
		Response response = null ;
		
		try {
			response = service.path(path)
					.request(MediaType.TEXT_PLAIN).get();
			int status = response.getStatus();
			String result = response.readEntity(String.class);			
			response.close();
			
			if (result == null) {
				clientResponse.setResponseCode(500);
				clientResponse.setErrorCause(null);
			} else {
				clientResponse.setResponseCode(Status.Family.familyOf(status) == Status.Family.SUCCESSFUL
						? Status.OK.getStatusCode() : status);
				clientResponse.setResponseValue(result);
			}
			
		} catch (Exception e) {
			
			if(e.getCause()!=null)
			clientResponse.setErrorCause(e.getCause());
			else
			clientResponse.setErrorCause(e);
			
			clientResponse.setResponseCode(500);
			
			return clientResponse;
		}finally{
			if (response!=null){
				response.close();
			}
		}
		
		return clientResponse;	
	    	    	
	}
	/**
	 * The code is 202 when the server's status is successful, and otherwise the server's status.
	 * The body is not read.
	 */
	public ClientResponse invokeTextPlainPostRequest(String serverURL,String path, String value){
		
		//create ClientResponse
		ClientResponse clientResponse = new ClientResponse<>();
			
		//get target
		WebTarget service = client.target(getBaseURI(serverURL));
		
		Response response = null ;
		
		try {
			// The value is sent as a text/plain body; the response entity is never read.
			response = service.path(path).request(MediaType.TEXT_PLAIN)
				    .post(Entity.text(value));
						
			// For example, 200 or 204 becomes 202, while a 500 from the server is kept as 500.
			clientResponse.setResponseCode(Status.Family.familyOf(response.getStatus()) == Status.Family.SUCCESSFUL
					? Status.ACCEPTED.getStatusCode() : response.getStatus());
				
		} catch (Exception e) {
			
			if(e.getCause()!=null)
			clientResponse.setErrorCause(e.getCause());
			else
			clientResponse.setErrorCause(e);
			
			clientResponse.setResponseCode(500);
			return clientResponse;
			
		}finally{
			if (response!=null){
				response.close();
			}
		}

		return clientResponse;
    	
	}

	/**
	 * Posts the fixed text body "payload" with no Accept type and returns the server's status
	 * unchanged, without reading the body.
	 */
	public ClientResponse invokePostRequest(String serverURL,String path){

		//create ClientResponse
		ClientResponse clientResponse = new ClientResponse<>();

		//get target
		WebTarget service = client.target(getBaseURI(serverURL));

		Response response = null;
		
		try {
			response = service.path(path)
					.request()
					.post(Entity.text("payload"));

			clientResponse.setResponseCode(response.getStatus());			
			response.close();
			
			// Returning from inside try still runs the finally block, which closes the response.
			return clientResponse;
			
		} catch (Exception e) {
			
			if(e.getCause()!=null)
			clientResponse.setErrorCause(e.getCause());
			else
			clientResponse.setErrorCause(e);
			
			clientResponse.setResponseCode(500);
			return clientResponse;
			
		}finally{
			if (response!=null){
				response.close();
			}
		}
		
		
	}

	/**
	 * JsonParseException and JsonMappingException are IOException subtypes, so they must be caught
	 * first. All three handlers return the response with code 500 and the exception as cause.
	 */
	public ClientResponse invokeJSONPutRequest(String serverURL,String path,Object value){
		
		//create ClientResponse
		ClientResponse clientResponse = new ClientResponse<>();
			
		//get target
		WebTarget service = client.target(getBaseURI(serverURL));
		
		Response response = null;
		
		try {
			// The value is serialised before any request is made, so a serialisation failure sends
			// nothing and lands in one of the handlers below.
			ObjectMapper mapper = new ObjectMapper();
			String valueStr = mapper.writeValueAsString(value);
			
			response = service.path(path)
					.request(MediaType.APPLICATION_JSON)
				    .put(Entity.json(valueStr));
			
			// The server's status is stored as is, with no normalisation, and the body is not
			// read.
			clientResponse.setResponseCode(response.getStatus());
			
			response.close();
			
		} catch (JsonParseException e) {			
			e.printStackTrace();
			clientResponse.setErrorCause(e);
			clientResponse.setResponseCode(500);
			return clientResponse;
		} catch (JsonMappingException e) {			
			e.printStackTrace();		
			clientResponse.setErrorCause(e);
			clientResponse.setResponseCode(500);
			return clientResponse;
		} catch (IOException e) {			
			e.printStackTrace();
			clientResponse.setErrorCause(e);
			clientResponse.setResponseCode(500);
			return clientResponse;
		}catch (Exception e) {
			
			if(e.getCause()!=null)
			clientResponse.setErrorCause(e.getCause());
			else
			clientResponse.setErrorCause(e);
			
			clientResponse.setResponseCode(500);	
			return clientResponse;
		}finally{
			if (response!=null){
				response.close();
			}
		}

		return clientResponse;

	}

	/**
	 * Behaves like invokeJSONPutRequest but sends POST: the same serialisation, raw status and
	 * handler order.
	 */
	public ClientResponse invokeJSONPostRequest(String serverURL,
			String path,Object value){
		
		//create ClientResponse
		ClientResponse clientResponse = new ClientResponse<>();
			
		//get target
		WebTarget service = client.target(getBaseURI(serverURL));
		
		Response response = null;
		
		try {
			ObjectMapper mapper = new ObjectMapper();
			String valueStr = mapper.writeValueAsString(value);
			
			response = service.path(path).request(MediaType.APPLICATION_JSON)
				    .post(Entity.json(valueStr));
			
			clientResponse.setResponseCode(response.getStatus());
			
			response.close();
			
		} catch (JsonParseException e) {			
			e.printStackTrace();
			clientResponse.setErrorCause(e);
			clientResponse.setResponseCode(500);
			return clientResponse;
		} catch (JsonMappingException e) {			
			e.printStackTrace();		
			clientResponse.setErrorCause(e);
			clientResponse.setResponseCode(500);
			return clientResponse;
		} catch (IOException e) {			
			e.printStackTrace();
			clientResponse.setErrorCause(e);
			clientResponse.setResponseCode(500);
			return clientResponse;
		}
		catch (Exception e) {
			
			if(e.getCause()!=null)
			clientResponse.setErrorCause(e.getCause());
			else
			clientResponse.setErrorCause(e);
			
			clientResponse.setResponseCode(500);	
			return clientResponse;
		}finally{
			if (response!=null){
				response.close();
			}
		}

		return clientResponse;
	}	
	
	
	/**
	 * Returns the server's status for a DELETE of the path unchanged; no body is read.
	 */
	public ClientResponse invokeDeleteRequest(String serverURL, String path){
		
		//create ClientResponse
		ClientResponse clientResponse = new ClientResponse<>();
		
		Response response = null;

		//get target
		WebTarget service = client.target(getBaseURI(serverURL));

		try {
			response = service.path(path)
					.request()
					.delete();
			
			clientResponse.setResponseCode(response.getStatus());
			
			response.close();
			
		} catch (Exception e) {			
			
			if(e.getCause()!=null)
			clientResponse.setErrorCause(e.getCause());
			else
			clientResponse.setErrorCause(e);
			
			clientResponse.setResponseCode(500);	
			
			return clientResponse;
			
		}finally{
			
			if (response!=null){
				response.close();
			}
		}

		return clientResponse;

	}


	/**
	 * Same as invokeDeleteRequest, with the query parameters added first.
	 */
	public ClientResponse invokeDeleteRequestWithParams(String serverURL,
			String path, HashMap<String, List<String>> params) {

		//create ClientResponse
		ClientResponse clientResponse = new ClientResponse<>();
		//get target
		WebTarget service = client.target(getBaseURI(serverURL));		
		
		Response response = null;
		
		// Runs outside the try block, so a null value list in params throws to the caller.
		service = setQueryParams(service,params);

		try {
			response = service.path(path)					
					.request()
					.delete();
			
			clientResponse.setResponseCode(response.getStatus());
			
			response.close();
			
		} catch (Exception e) {			
			
			if(e.getCause()!=null)
			clientResponse.setErrorCause(e.getCause());
			else
			clientResponse.setErrorCause(e);
			
			clientResponse.setResponseCode(500);	
			
			return clientResponse;
			
		}finally{
			
			if (response!=null){
				response.close();
			}
		}

		return clientResponse;

	}
	
	/**
	 * The entity string is sent as the JSON body exactly as given, with no serialisation.
	 */
	public ClientResponse invokePOSTMethodWithEntity(String serverURL, String path, HashMap<String, List<String>> queryParams, String requestEntityasString){
		
		//create ClientResponse
		ClientResponse clientResponse = new ClientResponse<>();
			
		//get target
		WebTarget service = client.target(getBaseURI(serverURL));
		Response response = null ;
		
		//set query params
		service = setQueryParams(service,queryParams);
		
		try {
			response = service.path(path)
					.request(MediaType.APPLICATION_JSON)
				    .post(Entity.json(requestEntityasString));	
			
			if(response!=null){
			
				// The raw server status is stored first and is overwritten with 500 only when the
				// body is null.
				clientResponse.setResponseCode(response.getStatus());
				
				String result = response.readEntity(String.class);			
				response.close();
				
				if (result == null) {
					clientResponse.setResponseCode(500);
					clientResponse.setErrorCause(null);
				} else {
					clientResponse.setResponseValue(result);
				}
				
			} else {
				
				clientResponse.setResponseCode(500);
				clientResponse.setErrorCause(null);
			}
			
		} catch (Exception e) {
			
			logger.error("RestClient.invokePOSTMethodWithEntity Error:" + e.getMessage());
			
			if(e.getCause()!=null)
				clientResponse.setErrorCause(e.getCause());
				else
				clientResponse.setErrorCause(e);
				
				clientResponse.setResponseCode(500);
				
				// The cause cannot be null here, because it was just set from e or from its cause.
				logger.error(clientResponse.getErrorCause().getMessage());
			return clientResponse;
		}finally{
			if (response!=null)
				response.close();
			
		}
		return clientResponse;
   	    
	}


	/**
	 * Serialises value to JSON and returns the raw status without reading the body, as
	 * invokeJSONPostRequest does.
	 */
	public ClientResponse invokePOSTMethodWithEntity(String serverURL,
			String path, Object value) {
		
		//create ClientResponse
		ClientResponse clientResponse = new ClientResponse<>();
			
		Response response = null;
		//get target
		WebTarget service = client.target(getBaseURI(serverURL));
		try {
			ObjectMapper mapper = new ObjectMapper();
			String valueStr = mapper.writeValueAsString(value);
			
			response = service.path(path)
					.request(MediaType.APPLICATION_JSON)
				    .post(Entity.json(valueStr));
			
			clientResponse.setResponseCode(response.getStatus());
			
			response.close();
			
		} catch (JsonParseException e) {			
			e.printStackTrace();
			clientResponse.setErrorCause(e);
			clientResponse.setResponseCode(500);
			return clientResponse;
		} catch (JsonMappingException e) {			
			e.printStackTrace();		
			clientResponse.setErrorCause(e);
			clientResponse.setResponseCode(500);
			return clientResponse;
		} catch (IOException e) {			
			e.printStackTrace();
			clientResponse.setErrorCause(e);
			clientResponse.setResponseCode(500);
			return clientResponse;
		}catch (Exception e) {
			
			if(e.getCause()!=null)
			clientResponse.setErrorCause(e.getCause());
			else
			clientResponse.setErrorCause(e);
			
			clientResponse.setResponseCode(500);	
			return clientResponse;
		}finally {
			if (response!=null)
			response.close();
		}
		
		return clientResponse;
	}
	
	/**
	 * Adds every value of each key as a repeated parameter, for example {"id": ["1", "2"]} gives
	 * ?id=1&id=2; a null map leaves the target unchanged, and each list must be non-null.
	 */
	private WebTarget setQueryParams(WebTarget target,HashMap<String ,List<String>> params){
		
		if(params!=null){
			Set<String> keys = params.keySet();
			for(String key: keys){
				List<String> paramValues = params.get(key);
				target = target.queryParam(key,paramValues.toArray());
			}
		}
		
		return target;
	}
	
	public Client getClient() {
		return client;
	}

	/**
	 * The replacement is used by all later calls. The previous client is closed here.
	 */
	public void setClient(Client client) {
		// Setting the same instance again does not close it; a null replacement makes later invoke
		// calls fail.
		if (this.client != null && this.client != client) {
			this.client.close();
		}
		this.client = client;
	}



}
