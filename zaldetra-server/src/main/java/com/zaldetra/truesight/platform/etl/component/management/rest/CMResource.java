/*
 * Serves the component-management REST operations: create, update, delete, single and list
 * lookups, type listing, an info refresh and a TSIM-specific create. Every method delegates to the
 * CMService singleton held in a field and turns the outcome into a CMRestResponse carrying an HTTP
 * status, an error message key, an optional exception message and a GMT timestamp. Failures are
 * caught and encoded in the response instead of being thrown, except where noted. Shiro permission
 * annotations guard each operation. createTSIM maps a DataProvider onto a Component and reuses
 * create, so both paths share one set of validation and error mapping.
 */
package com.zaldetra.truesight.platform.etl.component.management.rest;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.DataProvider;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponent;
import com.zaldetra.truesight.platform.etl.component.management.utils.ComponentManagementUtils;
import com.zaldetra.truesight.rest.util.Util;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;

public class CMResource implements ICMResource {

	/**
	 * Obtained once when the resource is built, so every request on this instance goes through the
	 * same service object and whatever state it keeps.
	 */
	CMService cmService = CMService.getInstance();

	private static final Log LOGGER = LogManager.getInstance().getLogger(CMResource.class);

	@Override
	@RequiresPermissions("add_and_edit_component")
	public CMRestResponse create(Component component, boolean force) {
		CMRestResponse response = new CMRestResponse();

		// check if the component is null
		if (component == null) {
			response.setErrorMessage("the component received was null");
			response.setErrorMessageKey("component.management.add.null");
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			return response;
		}

		// isEmpty is true for null and "" only, so a DNS name of spaces passes this check.
		if (StringUtils.isEmpty(component.getServerDNSName())) {
			response.setErrorMessage("the component received cannot be empty");
			response.setErrorMessageKey("component.management.add.null");
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			return response;
		}

		try {
			LOGGER.info("Creating component with host [ " + component.getServerDNSName() + " ] and port - "
					+ component.getServerPort());

			// create the component in register component
			ComponentType newComponent = cmService.createNewComponent(component, force);

			// A null result is routed into the same catch as a thrown failure, using the
			// connection error message the component carries after the service call.
			if (newComponent == null) {
				throw new ComponentManagementException(component.getConnectionErrorMessage());
			}

			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			response.setStatusCode(HttpServletResponse.SC_OK);
			response.setResponse("{'id' : '" + newComponent.getServerID() + "'}");

			LOGGER.info("Created component [ " + newComponent.getServerDNSName() + " ] with id - "
					+ newComponent.getServerID() + " successfully");

		} catch (ComponentManagementException ex) {
			LOGGER.error("BMC_TS-PL000086E", ex);
			LOGGER.info("Could not create " + component.getType() + " component for host/port "
					+ component.getServerDNSName() + "/" + component.getServerPort());
			response.setErrorMessage("Could not create  " + component.getType() + " component for host/port "
					+ component.getServerDNSName() + "/" + component.getServerPort());
			response.setExceptionMessage(ex.getMessage());
			// A key supplied by the exception wins; the generic add-failed key is only a fallback.
			if (StringUtils.isEmpty(ex.getErrorMassageKey())) {
				response.setErrorMessageKey("component.management.add.failed");
			} else {
				response.setErrorMessageKey(ex.getErrorMassageKey());
			}

			// Status 403 is chosen only when the component's connection error message is exactly
			// "403". Any other value, null included, gives 500.
			if ("403".equals(component.getConnectionErrorMessage())) {
				response.setStatusCode(HttpServletResponse.SC_FORBIDDEN);
			} else {
				response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}

			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
		}
		return response;
	}

	@Override
	@RequiresPermissions("add_and_edit_component")
	public CMRestResponse update(Component updatedComponent) {
		CMRestResponse response = new CMRestResponse();
		// check if the component is null
		if (updatedComponent == null) {
			response.setErrorMessage("the component received was null");
			response.setErrorMessageKey("component.management.update.received.null");
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			return response;
		}

		// The DNS name may be null here; only the component itself has been checked.
		LOGGER.info("Updating component [ " + updatedComponent.getServerDNSName() + " ]");
		// We validate that the id exists
		try {

			// The stored record is used only to prove the id exists and to supply the id and name
			// reported back. The update itself is built from the user's values.
			ComponentType componentType = cmService.getComponentTypeById(updatedComponent.getServerID());

			if (componentType == null) {
				LOGGER.debug("update: Could not find component with id " + updatedComponent.getServerID());
				response.setErrorMessage("Could not find component with id " + updatedComponent.getServerID());
				response.setErrorMessageKey("component.management.update.missing.id");
				response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
				return response;
			}

			// create a component of the same type
			// and set the new values with the user provided values
			ComponentType validaedComponentType = ComponentManagementUtils.getComponentFromType(updatedComponent
					.getType().toString());
			ComponentManagementUtils.copyComponent(updatedComponent, validaedComponentType);

			// we check if the component received can be changed
			cmService.componentValidate(validaedComponentType, CMEventListener.CalledFrom.UPDATE);

			// Both calls pass UPDATE as the origin, so the service knows which operation triggered
			// them.
			cmService.updateComponent(validaedComponentType, CMEventListener.CalledFrom.UPDATE);
			response.setStatusCode(HttpServletResponse.SC_OK);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			response.setResponse("{'id' : '" + componentType.getServerID() + "'}");
			response.setStatusMsg("component with id " + componentType.getServerID() + " updated successfully");

			LOGGER.info("Updated component [ " + componentType.getServerDNSName() + " ] successfully");

		} catch (ComponentManagementException ex) {
			LOGGER.error("BMC_TS-PL000085E", ex);
			response.setErrorMessage("Could not update component with id " + updatedComponent.getServerID());

			if (StringUtils.isEmpty(ex.getErrorMassageKey())) {
				response.setErrorMessageKey("component.management.update.failed");
			} else {
				response.setErrorMessageKey(ex.getErrorMassageKey());
			}

			// Unlike create, every update failure is reported as 500.
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setExceptionMessage(ex.getMessage());
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());

		}
		return response;
	}

	@Override
	@RequiresPermissions("add_and_edit_component")
	public CMRestResponse delete(Integer id, boolean force) {

		LOGGER.info("Deleting component with id " + id);

		CMRestResponse response = new CMRestResponse();
		try {

			ComponentType component = cmService.getComponentById(id);

			if (component == null) {
				LOGGER.debug("delete: Could not find component with id " + id);
				response.setErrorMessage("Could not find component with id " + id);
				response.setErrorMessageKey("component.management.delete.received.missing.id");
				response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
				return response;
			}

			if (force) {
				cmService.forceDeleteComponent(component, CMEventListener.CalledFrom.DELETE);
			} else {
				cmService.deleteComponent(component, CMEventListener.CalledFrom.DELETE);
			}

			LOGGER.info("Deleted component with id " + id + " init deleted successfully");

			response.setStatusCode(HttpServletResponse.SC_OK);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			Component newComponent = new Component();
			// The copy is taken from the in-memory object fetched before deletion, so the caller
			// sees the values that were removed.
			ComponentManagementUtils.copyComponent(component, newComponent);
			response.setResponse(newComponent);

		} catch (Exception ex) {
			LOGGER.error("BMC_TS-PL000088E", ex);
			LOGGER.debug("delete: Could not delete component with id " + id);
			response.setErrorMessage("Could not delete component with id " + id);
			response.setErrorMessageKey("component.management.delete.failed");
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setExceptionMessage(ex.getMessage());
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
		}
		return response;
	}

	@Override
	@RequiresPermissions("view_all_components,add_and_edit_component")
	public CMRestResponse get(Integer id) {
		CMRestResponse response = new CMRestResponse();
		LOGGER.info("get: get getComponentById");
		try {
			ComponentType component = cmService.getComponentById(id);
			if (component == null) {
				throw new Exception("Failed getting component");
			}

			Component newComponent = new Component();
			ComponentManagementUtils.copyComponent(component, newComponent);

			response.setStatusCode(HttpServletResponse.SC_OK);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			response.setResponse(newComponent);

		} catch (Exception ex) {
			LOGGER.error("BMC_TS-PL000090E", ex);
			response.setErrorMessage("Could not get component with id " + id);
			response.setErrorMessageKey("component.management.component.get.by.id.failed");
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setExceptionMessage(ex.getMessage());
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
		}
		return response;
	}

	@Override
	@RequiresPermissions("view_all_components,add_and_edit_component")
	public CMRestResponse getAllComponents() {
		CMRestResponse response = new CMRestResponse();
		LOGGER.debug("get: get all components");
		try {
			List<Component> components = cmService.getAllComponents();
			if (components == null) {
				throw new Exception("Failed getting components");
			}

			response.setStatusCode(HttpServletResponse.SC_OK);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			response.setResponse(components);

		} catch (Exception ex) {
			// Uses the same log code as the single-component lookup.
			LOGGER.error("BMC_TS-PL000090E", ex);
			response.setErrorMessage("Could not get all components");
			response.setErrorMessageKey("component.management.get.all.failed");
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setExceptionMessage(ex.getMessage());
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
		}
		return response;
	}

	@Override
	@RequiresPermissions("view_all_components,add_and_edit_component")
	public CMRestResponse getComponentsByType(String type) {
		LOGGER.debug("get: get by type " + type);
		CMRestResponse response = new CMRestResponse();
		try {

			List<Component> components = cmService.getComponentsByType(type);

			if (components == null) {
				throw new Exception("Failed get component by type for type " + type);
			}
			response.setStatusCode(HttpServletResponse.SC_OK);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			response.setResponse(components);

		} catch (Exception ex) {
			LOGGER.error("BMC_TS-PL000091E", type, ex);
			response.setErrorMessage("Could not get component with type " + type);
			response.setErrorMessageKey("component.management.get.by.type.failed");
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setExceptionMessage(ex.getMessage());
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
		}
		return response;
	}

	@Override
	@RequiresPermissions("view_all_components,add_and_edit_component")
	public CMRestResponse getComponentsInfo() {
		CMRestResponse response = new CMRestResponse();

		List<ComponentType> componentTypes = cmService.getAllComponentTypes();
		for (ComponentType component : componentTypes) {
			try {
				cmService.getComponentInfo(component);
			} catch (Exception e) {
				LOGGER.error("BMC_TS-PL000092E", component, e);
			}
		}

		response.setStatusCode(HttpServletResponse.SC_OK);
		response.setResponseTimeStamp(Util.getCurrentTimeInGMT());

		return response;
	}

	@Override
	@RequiresPermissions("view_all_components,add_and_edit_component")
	public CMRestResponse getComponentsByTypeForTenant(String type, String tenant) {
		LOGGER.debug("get: get by type: " + type + " filter for tenant" + tenant);
		CMRestResponse response = new CMRestResponse();

		try {

			List<Component> components = cmService.getComponentsByTypeForTenant(type, tenant);

			if (components == null) {
				throw new Exception("Failed getting component by type " + type + " for non BmcRealm user");
			}

			response.setStatusCode(HttpServletResponse.SC_OK);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			response.setResponse(components);

		} catch (Exception ex) {
			LOGGER.error("BMC_TS-PL000093E", type, ex);
			LOGGER.debug("get: Could not get components for session tenant with type " + type);
			response.setErrorMessage("Could not get components for session tenant with type " + type);
			response.setErrorMessageKey("component.management.get.by.type.failed");
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setExceptionMessage(ex.getMessage());
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
		}
		return response;
	}

	@Override
	@RequiresPermissions("view_all_components,add_and_edit_component")
	public CMRestResponse getComponentTypes() {
		LOGGER.debug("get: get component Types");
		CMRestResponse response = new CMRestResponse();
		try {
			Map<String, ComponentType> types = cmService.getComponenstTypes();

			if (types == null) {
				throw new Exception();
			}
			Map<String, Component> components = ComponentManagementUtils.copyComponentMap(types);

			response.setStatusCode(HttpServletResponse.SC_OK);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			response.setResponse(components);

		} catch (Exception ex) {

			LOGGER.debug("get: Could not get component types ");
			response.setErrorMessage("Could not get component types ");
			response.setErrorMessageKey("component.management.get.types.failed");
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setExceptionMessage(ex.getMessage());
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());

		}
		return response;
	}

	@Override
	@RequiresPermissions("add_and_edit_component")
	public CMRestResponse createTSIM(DataProvider component) {
		Component tsimComponent = null;
		CMRestResponse response = new CMRestResponse();
		if (null != component) {
			try {
				tsimComponent = new Component();

				// The server ID is copied too, although create lets the service assign the id it
				// returns.
				tsimComponent.setServerID(component.getServerID());
				tsimComponent.setType("TSIM");
				tsimComponent.setServerDNSName(component.getServerDNSName());
				tsimComponent.setServerIPAddress(component.getServerIPAddress());
				tsimComponent.setServerOs(component.getServerOs());
				tsimComponent.setServerVersion(component.getServerVersion());
				tsimComponent.setServerProtocol(component.getServerProtocol());
				tsimComponent.setServerPort(component.getServerPort());
				// The default ports are fixed at 80 and 443 whatever the input holds; only
				// serverPort comes from the caller.
				tsimComponent.setServerDefaultHttpPort(80);
				tsimComponent.setServerDefaultHttpsPort(443);
				tsimComponent.setServerUserName(component.getServerUserName());
				tsimComponent.setServerPassword(component.getServerPassword());
				tsimComponent.setServerTenant(component.getServerTenant());
				tsimComponent.setServerDescription(component.getServerDescription());
				tsimComponent.setCheckProtocol(Boolean.TRUE);
				// Attributes come from a new TSIMComponent, not from the input.
				tsimComponent.setAttributes(new TSIMComponent().getAttributes());

				// Boolean.TRUE is unboxed to true, so a TSIM create always uses the forced path.
				return create(tsimComponent, Boolean.TRUE);

			} catch (Exception ex) {

				LOGGER.debug("create: Could not create TSIM");
				response.setErrorMessage("Could not create TSIM");
				response.setErrorMessageKey("component.management.add.falied");
				response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				response.setExceptionMessage(ex.getMessage());
				response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			}
		} else {
			// check if the component is null

			response.setErrorMessage("the component received was null");
			response.setErrorMessageKey("component.management.add.null");
			response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setResponseTimeStamp(Util.getCurrentTimeInGMT());
			return response;

		}
		// Reached only after the catch above has filled in the failure response.
		return response;
	}

}
