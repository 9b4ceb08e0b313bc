/*
 * Validates, stores and schedules lifecycle work for managed components through one shared
 * instance. Validation checks the host, then the protocol and port, then the tenant, and last
 * hands off to the component's own validation. Create and update copy the incoming Component into
 * a concrete ComponentType from ComponentManagementUtils, validate it, and pass it to the single
 * CMPersistenceService; updates lock on the stored instance for that server ID. Lifecycle
 * callbacks such as init, register, error, disconnect and delete become CMTasksService tasks, and
 * several of them create a task only for MANAGETHREAD or ADD callers.
 */
package com.zaldetra.truesight.platform.etl.component.management.rest;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.Component.ConnectionStatus;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.common.services.SSOService;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener.CalledFrom;
import com.zaldetra.truesight.platform.etl.component.management.persistence.CMPersistenceService;
import com.zaldetra.truesight.platform.etl.component.management.tasks.CMTasksService;
import com.zaldetra.truesight.platform.etl.component.management.tasks.ComponentManagementTask.Type;
import com.zaldetra.truesight.platform.etl.component.management.utils.ComponentManagementUtils;
import com.zaldetra.truesight.api.util.im.IPAddress;
import com.zaldetra.truesight.platform.etl.component.persistence.ComponentManagementServicePersistenceServiceImpl;
import com.zaldetra.truesight.common.services.TSPSServiceFactory;
import com.zaldetra.truesight.wscommon.tsws.rest.ctx.RESTInvocationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CMService {
	/**
	 * Port bounds are inclusive: validatePort accepts 1 and 65535 and rejects 0 and 65536, and its
	 * error message quotes both values.
	 */
	public static final int MINIMUM_PORT = 1;
	public static final int MAXIMUM_PORT = 65535;

	/**
	 * Used when the REST context has no tenant name; a session in this tenant whose user is also
	 * super admin may write components for any tenant.
	 */
	private static final String SUPER_TENANT = "bmcrealm";

	/**
	 * Eagerly built singleton, so every caller shares one CMPersistenceService; this is why the
	 * read and delete methods synchronize on this instance.
	 */
	private static CMService instance = new CMService();
	private CMPersistenceService persistenceService = null;

	private CMService() {
		persistenceService = new CMPersistenceService();
	}

	public static CMService getInstance() {
		return instance;
	}

	/**
	 * Each check throws on its first failure, so later checks never run; for example, an empty
	 * host is reported before a bad port or tenant, and the component-specific validation with the
	 * caller kind runs only after all shared checks pass.
	 */
	public void componentValidate(ComponentType component, CalledFrom callFrom) throws ComponentManagementException {
		if (component == null) {
			throw new ComponentManagementException();
		}
		validateHost(component);

		validatePort(component);

		validateTenant(component);

		component.validation(callFrom);
	}

	private static void validatePort(Component component) throws ComponentManagementException {
		// With protocol checking on, the protocol must be HTTP or HTTPS in any case ("https"
		// passes, "ftp" fails); the port range is enforced in both branches.
		if (component.isCheckProtocol()) {
			if (StringUtils.isEmpty(component.getServerProtocol())) {
				throw new ComponentManagementException("Component protocol cannot be empty.");
			}
			if (!component.getServerProtocol().equalsIgnoreCase("HTTP")
					&& !component.getServerProtocol().equalsIgnoreCase("HTTPS")) {
				throw new ComponentManagementException("Invalid protocol type. The protocol must be HTTP or HTTPS.");
			}
			if (component.getServerPort() < CMService.MINIMUM_PORT
					|| component.getServerPort() > CMService.MAXIMUM_PORT) {
				throw new ComponentManagementException(
						"Component port is invalid, must be between " + MINIMUM_PORT + " to " + MAXIMUM_PORT);
			}
		} else {
			if (component.getServerPort() < CMService.MINIMUM_PORT
					|| component.getServerPort() > CMService.MAXIMUM_PORT) {
				throw new ComponentManagementException(
						"Component port is invalid, must be between " + MINIMUM_PORT + " to " + MAXIMUM_PORT);
			}
		}

	}

	private static void validateHost(Component component) throws ComponentManagementException {
		if (StringUtils.isEmpty(component.getServerDNSName())) {
			throw new ComponentManagementException("host cannot be empty.");
		}
	}

	/**
	 * Returns true on a case-insensitive exact match, or when one side is a short name equal to
	 * the first label of the other; for example, "host1" against "Host1.example.com" is true,
	 * while "host1.a.com" against "host1.b.com" is false because both contain dots. Null or empty
	 * input on either side is always false.
	 */
	private final boolean compareDNSName(final String discoveredDNSname, final String availableDNSName) {
		if ((discoveredDNSname == null) || (discoveredDNSname.equals("")) || (availableDNSName == null)
				|| (availableDNSName.equals(""))) {
			return false;
		}
		if (discoveredDNSname.equalsIgnoreCase(availableDNSName)) {
			return true;
		}
		if (isValidIPAddress(discoveredDNSname) || isValidIPAddress(availableDNSName)) {
			return false;
		}
		// a short host name matches the first label of a fully qualified one
		if ((discoveredDNSname.indexOf(".") == -1) && (availableDNSName.indexOf(".") != -1)) {
			if (discoveredDNSname
					.equalsIgnoreCase(availableDNSName.substring(0, availableDNSName.indexOf(".")))) {
				return true;
			}
		} else if ((availableDNSName.indexOf(".") == -1) && (discoveredDNSname
				.indexOf(".") != -1)) {
			if (availableDNSName.equalsIgnoreCase(
					discoveredDNSname.substring(0, discoveredDNSname.indexOf(".")))) {
				return true;
			}
		}
		return false;
	}

	private static final boolean isValidIPAddress(final String ipAddress) {
		return IPAddress.isAddressIPV4(ipAddress) || IPAddress.isAddressIPV6(ipAddress);
	}

	/**
	 * Three rules in order: the component must name a tenant, the caller must be allowed to write
	 * for that tenant, and the tenant must exist in the SSO service.
	 */
	private static void validateTenant(Component component) throws ComponentManagementException {

		if (StringUtils.isEmpty(component.getServerTenant())) {
			throw new ComponentManagementException("tenant cannot be empty.");

		}

		String sessionTenant = RESTInvocationContext.Context.getCurrent().getTenantName();
		// An empty tenant name in the session is treated as the super tenant.
		if (StringUtils.isEmpty(sessionTenant)) {
			sessionTenant = SUPER_TENANT;
		}

		// Only a super-tenant session whose user is also super admin may name another tenant; any
		// other caller must match the component's tenant, ignoring case.
		if (!sessionTenant.equalsIgnoreCase(SUPER_TENANT)
				|| !ComponentManagementServicePersistenceServiceImpl.isSuperAdmin()) {

			if (!sessionTenant.equalsIgnoreCase(component.getServerTenant())) {
				throw new ComponentManagementException(
						"This tenant is not permitted to create or update components for other tenants.");
			}
		}

		boolean found = false;
		List<String> allTenats = new ArrayList<String>();
		try {
			SSOService ssoService = new TSPSServiceFactory()
					.getService(SSOService.class);
			allTenats = ssoService.getAllTenantNames();
		} catch (Exception e) {
			// lookup failure leaves the tenant list empty
		}
		// If the list is empty, including after a failed lookup, no tenant matches and the
		// component is rejected as not configured.
		for (String tenant : allTenats) {
			if (component.getServerTenant().equalsIgnoreCase(tenant)) {
				found = true;
				break;
			}
		}

		if (!found) {
			throw new ComponentManagementException("Invalid tenant. This tenant is not configured in the system.");
		}

	}

	/**
	 * The status is set on the incoming DTO before it is copied, and validation runs before
	 * persistence, so a component that fails validation is never stored.
	 */
	public synchronized ComponentType createNewComponent(Component component, boolean force)
			throws ComponentManagementException {
		component.setConnectionStatus(ConnectionStatus.REGISTRATION);
		ComponentType componentType = ComponentManagementUtils.getComponentFromType(component.getType());
		ComponentManagementUtils.copyComponent(component, componentType);
		componentValidate(componentType, CalledFrom.ADD);
		componentType = persistenceService.createNewComponent(componentType);
		return componentType;
	}

	public ComponentType updateComponent(Component component) throws ComponentManagementException {
		ComponentType componentType = ComponentManagementUtils.getComponentFromType(component.getType().toString());
		ComponentManagementUtils.copyComponent(component, componentType);
		// Looks up the stored instance first; an unknown ID throws here, before any validation is
		// done.
		ComponentType cahceComponent = getComponentTypeById(component.getServerID());
		// Locking the stored instance serializes concurrent updates and cache writes for the same
		// ID, while different IDs proceed in parallel.
		synchronized (cahceComponent) {
			componentValidate(componentType, CalledFrom.UPDATE);
			componentType = persistenceService.updateComponent(componentType);
		}
		return componentType;
	}

	/**
	 * Same as the overload above, except that it takes an already concrete ComponentType and does
	 * not copy it.
	 */
	public ComponentType updateComponent(ComponentType componentType) throws ComponentManagementException {

		ComponentType cahceComponent = getComponentTypeById(componentType.getServerID());
		synchronized (cahceComponent) {
			componentValidate(componentType, CalledFrom.UPDATE);
			componentType = persistenceService.updateComponent(componentType);
		}

		return componentType;
	}

	/**
	 * Writes to the cache under the same per-component lock as updates, with no validation.
	 */
	public ComponentType updateComponentCache(ComponentType component) throws ComponentManagementException {
		ComponentType cahceComponent = getComponentTypeById(component.getServerID());
		synchronized (cahceComponent) {
			component = persistenceService.updateComponentCache(component);
		}
		return component;
	}

	/**
	 * Writes directly with no validation and no per-component lock.
	 */
	public void updateComponentInDB(ComponentType component) {
		persistenceService.updateComponent(component);
	}

	public void componentInitialization(ComponentType component, CalledFrom calledFrom)
			throws ComponentManagementException {
		CMTasksService.createTask(component, Type.INIT, calledFrom);
	}

	/**
	 * Creates another INIT task only when the error came from the manage thread or from an add;
	 * errors from other callers are dropped.
	 */
	public void componentInitializationError(ComponentType component, CalledFrom calledFrom)
			throws ComponentManagementException {
		if (calledFrom.equals(CalledFrom.MANAGETHREAD) || calledFrom.equals(CalledFrom.ADD)) {
			CMTasksService.createTask(component, Type.INIT, calledFrom);
		}
	}

	/**
	 * Notifies the component and marks it DELETED; the record itself is removed only through
	 * deleteComponentFromPersistence.
	 */
	public void initilaizeDelete(ComponentType component, CalledFrom calledFrom) throws ComponentManagementException {
		component.initDeleteNotification(calledFrom);
		component.setConnectionStatus(ConnectionStatus.DELETED);
	}

	public synchronized void deleteComponentFromPersistence(ComponentType component) {
		persistenceService.deleteComponent(component.getServerID());
	}

	/**
	 * Schedules a DELETE task for the stored instance; an unknown ID raises
	 * ComponentManagementException from the lookup.
	 */
	public synchronized void deleteComponent(Component component, CalledFrom calledFrom)
			throws ComponentManagementException {
		ComponentType deletedComponentType = getComponentTypeById(component.getServerID());
		if (deletedComponentType == null) {
			throw new ComponentManagementException("ComponentType id " + component.getServerID() + " not exists");
		}
		CMTasksService.createTask(deletedComponentType, Type.DELETE, calledFrom);
	}

	/**
	 * Works like deleteComponent but schedules FORCE_DELETE, and does not lock the service
	 * instance.
	 */
	public void forceDeleteComponent(Component component, CalledFrom calledFrom) throws ComponentManagementException {
		ComponentType deletedComponentType = getComponentTypeById(component.getServerID());
		if (deletedComponentType == null) {
			throw new ComponentManagementException("ComponentType id " + component.getServerID() + " not exists");
		}
		CMTasksService.createTask(deletedComponentType, Type.FORCE_DELETE, calledFrom);
	}

	public void updateComponentInfo(ComponentType component, CalledFrom calledFrom) throws ComponentManagementException {
		CMTasksService.createTask(component, Type.GET, calledFrom);
	}

	public void registeration(ComponentType component, CalledFrom calledFrom) throws ComponentManagementException {
		CMTasksService.createTask(component, Type.REGISTER, calledFrom);
	}

	/**
	 * Like componentInitializationError, this creates a REGISTER task only for MANAGETHREAD or ADD
	 * callers.
	 */
	public void registerationError(ComponentType component, CalledFrom calledFrom)
			throws ComponentManagementException {
		if (calledFrom.equals(CalledFrom.MANAGETHREAD) || calledFrom.equals(CalledFrom.ADD)) {
			CMTasksService.createTask(component, Type.REGISTER, calledFrom);
		}
	}

	/**
	 * Unlike disconnected, this schedules INIT for every caller.
	 */
	public void connected(ComponentType component, CalledFrom calledFrom) throws ComponentManagementException {
		CMTasksService.createTask(component, Type.INIT, calledFrom);
	}

	/**
	 * Only notifies the component; no task is scheduled.
	 */
	public void error(ComponentType component, CalledFrom calledFrom) throws ComponentManagementException {
		component.errorNotification(calledFrom);
	}

	/**
	 * A disconnect leads to another INIT attempt, but only for MANAGETHREAD or ADD callers.
	 */
	public void disconnected(ComponentType component, CalledFrom calledFrom) throws ComponentManagementException {
		if (calledFrom.equals(CalledFrom.MANAGETHREAD) || calledFrom.equals(CalledFrom.ADD)) {
			CMTasksService.createTask(component, Type.INIT, calledFrom);
		}
	}

	public void updateError(ComponentType component, CalledFrom calledFrom) throws ComponentManagementException {
		if (calledFrom.equals(CalledFrom.MANAGETHREAD) || calledFrom.equals(CalledFrom.ADD)) {
			CMTasksService.createTask(component, Type.UPDATE, calledFrom);
		}
	}

	public void deleteError(ComponentType component, CalledFrom calledFrom) throws ComponentManagementException {
		if (calledFrom.equals(CalledFrom.MANAGETHREAD) || calledFrom.equals(CalledFrom.ADD)) {
			CMTasksService.createTask(component, Type.DELETE, calledFrom);
		}
	}

	/**
	 * Reads stored types and converts them to Component objects with copyComponentList; the same
	 * pattern is used by getAllComponents and getComponentsByTypeForTenant.
	 */
	public List<Component> getComponentsByType(String type) {
		List<ComponentType> componentsType = persistenceService.getComponenstByType(type);
		List<Component> components = ComponentManagementUtils.copyComponentList(componentsType);
		return components;

	}

	public synchronized List<Component> getAllComponents() {
		List<ComponentType> componentsType = persistenceService.getAllComponents();
		List<Component> components = ComponentManagementUtils.copyComponentList(componentsType);
		return components;

	}

	public synchronized List<ComponentType> getAllComponentTypes() {
		return persistenceService.getAllComponents();
	}

	/**
	 * Throws with a message key instead of returning null when the ID is not stored;
	 * getComponentTypeById below behaves the same way.
	 */
	public synchronized ComponentType getComponentById(Integer id) throws ComponentManagementException {
		ComponentType cahceComponent = persistenceService.getComponentById(id);
		if (cahceComponent == null) {
			throw new ComponentManagementException("component.management.component.not.exists.in.chache", "");
		}

		return cahceComponent;
	}

	public synchronized ComponentType getComponentTypeById(Integer id) throws ComponentManagementException {
		ComponentType cahceComponent = persistenceService.getComponentById(id);
		if (cahceComponent == null) {
			throw new ComponentManagementException("component.management.component.not.exists.in.chache", "");
		}
		return cahceComponent;
	}

	public List<Component> getComponentsByTypeForTenant(String type, String tenant) {
		List<ComponentType> componentsType = persistenceService.getComponenstByTypeForTenant(type, tenant);
		List<Component> components = ComponentManagementUtils.copyComponentList(componentsType);
		return components;
	}

	/**
	 * Schedules a GET task, always recorded as coming from an add.
	 */
	public void getComponentInfo(ComponentType component) throws ComponentManagementException {
		updateComponentInfo(component, CalledFrom.ADD);
	}

	public Map<String, ComponentType> getComponenstTypes() {
		return ComponentManagementUtils.getComponenstTypes();
	}

	/**
	 * A component counts as a duplicate when its DNS name matches a stored one under
	 * compareDNSName and either its type or its port is equal. For example, "db01" on port 8080
	 * clashes with a stored "db01.corp.local" of another type on 8080, but not with one on 9090 of
	 * another type.
	 */
	public void validateDuplicate(ComponentType component) throws ComponentManagementException {
		if (component == null) {
			return;
		}
		List<Component> all = this.getAllComponents();

		for (Component comp : all) {
			if (compareDNSName(component.getServerDNSName(), comp.getServerDNSName())) {

				if (component.getType().equals(comp.getType())
						|| component.getServerPort() == comp.getServerPort()) {
					throw new ComponentManagementException("component.management.validation.failed.duplicate", "");
				}
			}

		}
	}

	/**
	 * Pings are scheduled only for MANAGETHREAD or ADD callers.
	 */
	public void createPingTask(ComponentType component, CalledFrom calledFrom) {
		if (calledFrom.equals(CalledFrom.MANAGETHREAD) || calledFrom.equals(CalledFrom.ADD)) {
			CMTasksService.createTask(component, Type.PING, calledFrom);
		}
	}

	/**
	 * Unlike updateError, this schedules UPDATE for every caller.
	 */
	public void updateComponent(ComponentType componentType, CalledFrom calledFrom) {
		CMTasksService.createTask(componentType, Type.UPDATE, calledFrom);
	}

}
