/*
 * Every REST method hands its work to answer as a Call, and answer turns that work's outcome into
 * the RestResponse. A null result becomes 404, a value becomes JSON text from the shared mapper,
 * and any exception becomes 500. Calls that name a host and port first resolve the component with
 * findByHostPort, which scans all component types. Components are turned into plain Component
 * copies before they are serialized. Tenant-scoped calls fall back to SUPER_TENANT when the
 * session carries no tenant name.
 */
package com.zaldetra.truesight.platform.etl.component.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener.CalledFrom;
import com.zaldetra.truesight.platform.etl.component.management.persistence.CMPersistenceService;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;
import com.zaldetra.truesight.platform.etl.component.management.rest.RestResponse;
import com.zaldetra.truesight.platform.etl.component.management.utils.ComponentManagementUtils;
import com.zaldetra.truesight.wscommon.tsws.rest.ctx.RESTInvocationContext;

import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The component-management REST calls that name a component by host and port, on the same
 * CMService as CMResource. Each answer is a RestResponse: the status code and the result as JSON
 * text, or the failure message.
 */
public class ComponentManagementResource implements IComponentManagementResource {

	private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentManagementResource.class);
	/**
	 * This one name serves two roles: it is the fallback tenant for a session with none, and it is
	 * the tenant whose super admins see every tenant's components.
	 */
	private static final String SUPER_TENANT = "bmcrealm";
	/**
	 * Jackson's ObjectMapper may be shared across threads once configured, and it is never
	 * reconfigured here.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final CMService cmService = CMService.getInstance();

	/**
	 * This is like Callable, except that a null result has a meaning: answer reports it as 404.
	 */
	private interface Call {
		@Nullable Object run() throws Exception;
	}

	@Override
	public RestResponse create(Component component) {
		return answer("create", () -> copy(cmService.createNewComponent(component, false)));
	}

	@Override
	public RestResponse update(Component component, String host, String port) {
		return answer("update " + host + ":" + port, () -> {
			// Without a match, updateComponent is never called and the answer is 404.
			Optional<ComponentType> existing = findByHostPort(host, port);
			if (!existing.isPresent()) {
				return null;
			}
			// The ID in the posted body is overwritten, so the update always targets the component
			// found by host and port.
			component.setServerID(existing.get().getServerID());
			return copy(cmService.updateComponent(component));
		});
	}

	@Override
	public RestResponse updateById(Component component) {
		return answer("update", () -> copy(cmService.updateComponent(component)));
	}

	@Override
	public RestResponse delete(String host, String port) {
		return answer("delete " + host + ":" + port, () -> {
			Optional<ComponentType> existing = findByHostPort(host, port);
			if (existing.isPresent()) {
				cmService.deleteComponent(existing.get(), CalledFrom.DELETE);
			}
			// The copy is taken from the object just deleted, so the answer shows the component as
			// it was.
			return existing.map(ComponentManagementResource::copy).orElse(null);
		});
	}

	@Override
	public RestResponse deleteById(Integer id) {
		return answer("delete " + id, () -> {
			ComponentType component = cmService.getComponentById(id);
			cmService.deleteComponent(component, CalledFrom.DELETE);
			return copy(component);
		});
	}

	@Override
	public RestResponse getComponentByHostPort(String host, String port) {
		return answer("get " + host + ":" + port,
				() -> findByHostPort(host, port).map(ComponentManagementResource::copy).orElse(null));
	}

	@Override
	public RestResponse getAllComponents() {
		// Lists are serialized as cmService returns them, without going through copy.
		return answer("get all", cmService::getAllComponents);
	}

	@Override
	public RestResponse getComponentsByType(String type) {
		return answer("get type " + type, () -> cmService.getComponentsByType(type));
	}

	/**
	 * Asks every component for its information again (queued GET tasks) and answers the
	 * components as they are now.
	 */
	@Override
	public RestResponse getComponentsInfo() {
		return answer("get info", () -> {
			for (ComponentType component : cmService.getAllComponentTypes()) {
				cmService.getComponentInfo(component);
			}
			return cmService.getAllComponents();
		});
	}

	@Override
	public RestResponse getComponentsByTypeForSessionTenant(String type) {
		return answer("get type " + type, () -> cmService.getComponentsByTypeForTenant(type, sessionTenant()));
	}

	/**
	 * A super admin in the super tenant gets the components of every tenant, anyone else those of
	 * the session's tenant.
	 */
	@Override
	public RestResponse getComponenstByTypeFilterforNonBmcTenant(String type) {
		String tenant = sessionTenant();
		// An empty session tenant maps to SUPER_TENANT first, so a super admin whose session has
		// no tenant also gets every tenant's components.
		if (SUPER_TENANT.equalsIgnoreCase(tenant) && CMPersistenceService.isSuperAdmin()) {
			return getComponentsByType(type);
		}
		return answer("get type " + type, () -> cmService.getComponentsByTypeForTenant(type, tenant));
	}

	private static @NonNull String sessionTenant() {
		String tenant = RESTInvocationContext.Context.getCurrent().getTenantName();
		// StringUtils.isEmpty is true for both null and "".
		return StringUtils.isEmpty(tenant) ? SUPER_TENANT : tenant;
	}

	private @NonNull Optional<ComponentType> findByHostPort(@Nullable String host, @Nullable String port) {
		// For example, host "HostA" and port "8443" match a component named "hosta" on port 8443.
		// Port "08443" does not match, because the int port is compared as a string. A null host
		// or port never matches, and when several components match, the first one wins.
		return cmService.getAllComponentTypes().stream()
				.filter(c -> c.getServerDNSName() != null && c.getServerDNSName().equalsIgnoreCase(host)
						&& String.valueOf(c.getServerPort()).equals(port))
				.findFirst();
	}

	private static @NonNull Component copy(@NonNull ComponentType component) {
		Component copy = new Component();
		ComponentManagementUtils.copyComponent(component, copy);
		return copy;
	}

	/** 200 with the result as JSON, 404 when there is none, 500 with the message of a failure. */
	private static @NonNull RestResponse<Object> answer(@NonNull String what, @NonNull Call call) {
		RestResponse<Object> response = new RestResponse<>();
		try {
			// Errors from writeValueAsString are thrown inside this try, so a result that cannot
			// be serialized also becomes 500.
			Object result = call.run();
			if (result == null) {
				response.setResponseCode(HttpServletResponse.SC_NOT_FOUND);
				response.setResponseValue("No component for " + what);
			} else {
				response.setResponseValue(MAPPER.writeValueAsString(result));
			}
		} catch (Exception ex) {
			LOGGER.error("Component management " + what + " failed", ex);
			response.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Exception.toString gives the exception's class name, followed by its message when it
			// has one.
			response.setResponseValue(ex.toString());
		}
		return response;
	}
}
