package com.zaldetra.truesight.api.util;

import com.zaldetra.sas.domain.user.User;
import com.zaldetra.sas.ngp.im.DataNotAvailableException;
import com.zaldetra.sas.ngp.im.ImpactManagerNotAvailableException;
import com.zaldetra.sas.ngp.impl.CellServiceImpl;
import com.zaldetra.truesight.api.application.InvalidUserDetailsException;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.TSMOTypeKey;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.CI;
import com.zaldetra.truesight.api.dto.appcontext.Service;
import com.zaldetra.truesight.api.dto.exceptions.TSPSServiceException;
import com.zaldetra.truesight.api.dto.im.AttributeMeta;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObject;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectDetails;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectType;
import com.zaldetra.truesight.api.extended.ci.CIAssociationHelper;
import com.zaldetra.truesight.api.extended.ci.CICacheDao;
import com.zaldetra.truesight.api.extended.ci.CIRelationUtil;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.meta.MetaDao;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.common.services.EventServiceImpl;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the Service util class
 *
 */
public class ServiceUtil {

	private final Logger mLogger = LoggerFactory.getLogger("TsimAudit");

	/**
	 * The single service util instance
	 */
	private static final ServiceUtil _serviceUtilInstance = new ServiceUtil();

	/**
	 * Cache containing all services known
	 */
	private Cache<String, Service> serviceCache = null;
	public static Set<String> serviceCIClassNames = null;

	// initialise cell service
	public static CellServiceImpl cellService = null;

	/**
	 * Cache containing all other CIs
	 */
	private Cache<CIKey, CI> ciCache = null;

	/**
	 * handle to DB layer
	 */
	private DevicesDao deviceDAO;

	static {
		// Entries must stay lowercase, because isServiceCI lowercases the class name before
		// lookup.
		serviceCIClassNames = new HashSet<String>();
		serviceCIClassNames.add("bmc_businessservice");
		serviceCIClassNames.add("bmc_technicalservice");
		serviceCIClassNames.add("bmc_applicationservice");
	}

	/**
	 * Both caches are looked up once, when the singleton is created. If either is missing then,
	 * its field stays null for the life of the instance, and the methods guarding on it return
	 * empty results.
	 */
	private ServiceUtil() {

		// Set Service cache
		Optional<Cache<?, ?>> serviceCacheOptional = CachesManager.getInstance().getCache("SERVICE_CACHE");

		if (serviceCacheOptional.isPresent()) {
			serviceCache = (Cache<String, Service>) serviceCacheOptional.get();
		} else {
			mLogger.warn("Service Cache is not available or it is empty. Please check TSIM registration status");
		}

		// Set Other CI cache
		Optional<Cache<?, ?>> ciCacheOptional = CachesManager.getInstance().getCache("OTHER_CI_CACHE");

		if (ciCacheOptional.isPresent()) {
			ciCache = (Cache<CIKey, CI>) ciCacheOptional.get();
		} else {
			mLogger.warn("Other CI Cache is not available or it is empty. Please check TSIM registration status");
		}

		deviceDAO = DevicesDao.getInstance();
	}

	/**
	 * Get a handle to the single service util instance.
	 *
	 * @return handle to single instance
	 */
	public static ServiceUtil getInstance() {
		return _serviceUtilInstance;
	}

	/**
	 * This method is used to fetch all services without any filter
	 *
	 * @return All services optional
	 */
	public Optional<List<Service>> getAllServices() {

		if (null != serviceCache) {
			List<Service> services = serviceCache.values().stream().collect(Collectors.toList());
			// valid check

			if (null != services && services.size() > 0) {
				// The list is a copy of the cache values, so sorting does not touch the cache. An
				// empty cache yields Optional.empty, never an empty list.
				Collections.sort(services, ServiceNameComparator);
				return Optional.of(services);
			}
		}

		return Optional.empty();
	}

	/**
	 * This method is used to fetch all filtered services from the cache having certain filter lke privilege access
	 * level etc
	 *
	 * @return filtered services
	 */
	public Optional<List<Service>> getAllServices(@NonNull String userDetails) {

		if (null != serviceCache) {
			List<Service> services = serviceCache.values().stream().collect(Collectors.toList());
			// valid check
			if (null != services && services.size() > 0) {

				try {
                    // An InvalidUserDetailsException from the privilege check is logged and
                    // results in Optional.empty.
                    List<Service> filteredServices = populatePrivilagedServices(services, userDetails);
					if (null != filteredServices && filteredServices.size() > 0) {
						Collections.sort(filteredServices, ServiceNameComparator);
						return Optional.of(filteredServices);
					}
				} catch (InvalidUserDetailsException e) {
					mLogger.error("Invalid user[" + userDetails + "] details to retrieving Services from cache", e);
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * This method is used to get services using serviceids
	 *
	 * @param serviceIds
	 * @return
	 */
	public List<Service> getServicesUsingIds(List<String> serviceIds, String userdetails) {
		List<Service> serviceList = new ArrayList<>();
		if (null != serviceCache) {

			try {
				if (null != serviceIds && serviceIds.size() > 0) {
					mLogger.debug("applying filter");
					// The first argument is a copy of the cached services; the filter below
					// applies only when this call returns a non-empty list.
					List<Service> privilagedServices = populatePrivilagedServices(new ArrayList<>(serviceCache.values()), userdetails);
					if (null != privilagedServices && privilagedServices.size() > 0) {
						Set<String> serviceSet = new HashSet<>(serviceIds);
						serviceList = serviceCache.values().stream()
								.filter(service -> service != null && serviceSet.contains(service.getId()))
								.collect(Collectors.toList());

						// retainAll compares with Service.equals, so a requested id survives only
						// if an equal Service is also in the privileged list. Ids absent from the
						// cache are dropped silently.
						serviceList.retainAll(privilagedServices);// common to both
					}
				}
			} catch (InvalidUserDetailsException e) {
				mLogger.error("Invalid user[" + userdetails + "] details to retrieving Services from cache", e);
			}
		}
		return serviceList;
	}

	/**
	 * This method is used to fetch the services for an associated CI
	 *
	 * @param ciIdStr, CI Id to get parent services for that CI
	 * @return Set of Services whose child is the CI provided
	 */
	public Set<Service> getServicesForAssociatedCI(String ciIdStr, String userDetails) {

		Set<Service> serviceList = new HashSet<>();
		// A null id, an unknown CI or a CI with no associated services yields an empty set, never
		// null.
		if (ciIdStr != null) {
			Optional<CIKey> ciKey = CIAssociationHelper.getInstance().getCIKey(ciIdStr);
			if (ciKey.isPresent()) {
				List<CIKey> servicesCIKey = ContainerLookupCache.getServicesAssociatedToCI(ciKey.get());
				if (servicesCIKey != null && servicesCIKey.size() > 0) {

					// Only services the user is privileged to see are included.
					List<Service> services = getPrivilegedServices(userDetails, servicesCIKey);
					if (services != null) {
						serviceList.addAll(services);
					}
				}
			}
		}
		return serviceList;

	}

	/**
	 * This function returnsall the parent services for a device
	 *
	 * @param deviceDBId, DB Id of the device
	 * @return Set of Services whose child is the device
	 */
	public Set<Service> getServicesForDevice(String deviceDBId, String userDetails) {

		Set<Service> serviceList = new HashSet<>();
		if (deviceDBId != null) {
			try {
				// deviceDBId must be a decimal int. Otherwise the error is logged and an empty set
				// is returned.
				int devId = Integer.parseInt(deviceDBId);
				String devDNSName = DevicesDao.getInstance().getDeviceDNSNameForID(devId);

				Optional<Device> deviceOpt = DevicesDao.getInstance().getDevice(devDNSName);
				// Get list of CI Keys
				if (deviceOpt.isPresent()) {
					Device dev = deviceOpt.get();
					List<TSMOKey> devMOKeys = dev.getAssocDeviceMOKeys();
					// valid check
					if (null != devMOKeys && devMOKeys.size() > 0) {
						for (TSMOKey devMOKey : devMOKeys) {
							String devMcudID = null;
							// find MCUDID attribute
							Optional<AttributeMeta> devMcudIDAttrOpt = MetaDao.getInstance().getAttributeMeta(
									userDetails, new TSMOTypeKey(devMOKey.getServerID(), 1), "MCUDID");

							Cache<TSMOKey, MO> instanceCache = DevicesDao.getInstance().getInstanceCache();
							// An empty instance cache or a missing MCUDID attribute skips this
							// key, and the loop moves to the next one.
							if (devMcudIDAttrOpt.isPresent() && !instanceCache.isEmpty()) {
								MO deviceMO = DevicesDao.getInstance().getAdvancedCacheWithFlagInst(instanceCache).get(devMOKey);
								if (null != deviceMO) {
									devMcudID = (String) deviceMO.getAttrValues().get(devMcudIDAttrOpt.get().getKey());
									// The CI id is built as serverID + "+" + MCUDID. For example,
									// server 3 with MCUDID "abc" gives "3+abc".
									serviceList.addAll(getServicesForAssociatedCI(devMOKey.getServerID() + "+"
											+ devMcudID, userDetails));
									// Only the first MO key found in the instance cache is used.
									// Later keys of the same device are not consulted.
									break;// break as found match from instance cache
								} else {
									if (mLogger.isDebugEnabled()) {
										mLogger.debug("getServicesForDevice - Device MO not found from instance cache- "
												+ devMOKey);
									}
								}
							}
						}
					} else {
						if (mLogger.isDebugEnabled()) {
							mLogger.debug("getServicesForDevice - device MO keys are empty/Null");
						}
					}
				}
			} catch (NumberFormatException nfe) {
				mLogger.error("Exception while parsing device DB ID " + deviceDBId, nfe);
			}
		}

		return serviceList;
	}

	/**
	 * This method signature is used to fetch the parent services for an event if present apart from normal devices
	 * (eg:Composite, TCPIP etc)
	 *
	 * @param mcUeId, event Id to get parent services for the event's CI
	 * @return Set of Services whose child is the hosted entity
	 */
	public Set<Service> getServicesForEvent(String mcUeId, String userdetails) {

		Set<Service> serviceList = new HashSet<>();

		try {
			EventServiceImpl eventServiceImpl = new EventServiceImpl();
			// A new EventServiceImpl is created on every call. A TSPSServiceException leaves the
			// result empty.
			CIKey ciKey = eventServiceImpl.getEventCI(mcUeId, userdetails);
			if (ciKey != null) {
				serviceList = this.getServicesForAssociatedCI(ciKey.toString(), userdetails);
			}
		} catch (TSPSServiceException exception) {
			mLogger.error("Exception while fetching event parent details : ", exception);
		}

		return serviceList;
	}

	/**
	 * This method is used to get all Service CIs.
	 *
	 * @return service CIs
	 */
	public Collection<CI> getAllServiceCIs() {
		Collection<CI> serviceCis = new ArrayList<CI>();

		Optional<List<CI>> allCis = CICacheDao.getInstance().getAllComponents();
		if (allCis.isPresent()) {
			for (CI ci : allCis.get()) {
				if (isServiceCI(ci)) {
					serviceCis.add(ci);
				}
			}
		}

		return serviceCis;
	}

	/**
	 * This method is used to get all Service CIs per server ID
	 *
	 * @return service CIs
	 */
	public List<CI> getAllServiceCIsPerServerId(int serverId) {
		List<CI> serviceCis = new ArrayList<CI>();

		Optional<List<CI>> allCis = CICacheDao.getInstance().getAllComponents();
		if (allCis.isPresent()) {
			for (CI ci : allCis.get()) {
				if (isServiceCI(ci) && ci.getCiServerId() == serverId) {
					serviceCis.add(ci);
				}
			}
		}

		return serviceCis;
	}

	/**
	 * This method is used to indicate whether a ci is a service based on its class name
	 *
	 * @param ci ci to check if it is a service
	 * @return true if ci is service, false otherwise
	 */
	public boolean isServiceCI(CI ci) {
		if (ci != null) {
			String className = ci.getCiClassName();
			if (className != null) {
				// The stored names are lowercase, so the class name is lowered before lookup. For
				// example, "BMC_BusinessService" matches.
				return serviceCIClassNames.contains(className.toLowerCase());
			}
		}
		return false;
	}

	/**
	 * This method signature is to get the CI details for a CI of a particular provider
	 *
	 * @param nodeId, CI Id to get CI object
	 * @param providerId, the provider ID of the CI
	 * @return CI object
	 */
	public CI getNodeInfo(String nodeId, String providerId) {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("Request to get node details..");
		}
		CI node = new CI();

		// providerId must parse as an int. A non-numeric value throws NumberFormatException to the
		// caller.
		CIKey cikey = new CIKey(nodeId, Integer.parseInt(providerId));
		if (null != ciCache) {
			// Returns null when the key is not cached. An empty CI is returned only when the CI
			// cache was never set.
			node = ciCache.get(cikey);
		}

		return node;
	}

	/**
	 * This method is to get the service based on serviceId for particular user
	 *
	 * @param userDetails logged in user
	 * @param serviceId service id
	 * @return service details.
	 */
	public Service getService(@NonNull String userDetails, @NonNull String serviceId) {
		Service service = new Service();
		if (null != serviceCache) {
			service = serviceCache.get(serviceId);
			// A null return means the id is unknown. A new empty Service means access was denied
			// or the cache was never set. Callers must handle both.
			if (service == null) {
				return service;
			}
			try {
				checkIfUserHasServiceAccess(userDetails, service);
				return service;
			} catch (InvalidUserDetailsException e) {
				mLogger.error("User[" + userDetails + "] has no access to service " + serviceId, e);
				return new Service();
			}
		}
		return service;
	}

	/**
	 * Check whether the user has All Service view permission or not in TSIM role
	 *
	 * @param userDetails logged in user
	 * @return true if it has the view all service permission false otherwise
	 * @throws InvalidUserDetailsException
	 */
	public boolean checkIfUserHasAllServiceViewPerm(String userDetails) throws InvalidUserDetailsException {
		// userDetails is split by ApplicationUtil; index 0 is the user name and index 1 is the
		// tenant, both trimmed here.
		String[] userDetailsSplit = ApplicationUtil.splitUserDetails(userDetails);
		String userName = userDetailsSplit[0].trim();
		String tenantName = userDetailsSplit[1].trim();
		try {
			return AuthorizationManagerFactory.getInstance().getAuthorizationManager()
					.checkPermissionForUser(userName, tenantName, "view_services_menu");
		} catch (AuthorizationManagerException e) {
			mLogger.error("Error in checking Service view permission for user " + userDetails, e);
		}
		return false;
	}

	/**
	 * Check whether the user has access to the service with the given id
	 * 
	 * @param userDetails
	 * @param serviceId
	 * 
	 * @throws InvalidUserDetailsException
	 */
	public void checkIfUserHasServiceAccess(String userDetails, String serviceId) throws InvalidUserDetailsException {

		// An id missing from the cache is reported with the same exception type and "403" code as
		// a denial, so callers cannot tell the two apart.
		Service service = null != serviceCache ? serviceCache.get(serviceId) : null;
		if (service == null)
			throw new InvalidUserDetailsException("403",
					"Service doesn't exist for the id {" + serviceId + "}");
		checkIfUserHasServiceAccess(userDetails, service);
	}

	/**
	 * Check whether the user has service access or not
	 * 
	 * @param userDetails
	 * @param service
	 * @throws InvalidUserDetailsException
	 */
	public void checkIfUserHasServiceAccess(String userDetails, Service service) throws InvalidUserDetailsException {
		List<Service> privilegedServiceList = new ArrayList<>();
		String[] userDetailsSplit = ApplicationUtil.splitUserDetails(userDetails);
		// A provider admin passes for every service. Tenant admins and unrestricted users pass
		// only for services of their own tenant (case-insensitive). Everyone else must find the
		// service in the RBAC-derived list, matched by Service.equals.
		if (ApplicationUtil.isProviderAdmin(userDetails)) {
			return;
		} else if ((ApplicationUtil.isTenantAdmin(userDetails, RBACObjectType.SERVICE)
				|| ApplicationUtil.userHasUnrestrictedAccess(userDetails, RBACObjectType.SERVICE))
				&& userDetailsSplit[1].equalsIgnoreCase(service.getTenantId()))
			return;

		privilegedServiceList = getPrevilagedServices(userDetails);
		if (!privilegedServiceList.contains(service))
			throw new InvalidUserDetailsException("403",
					"Unauthorized Access to{" + userDetails + "}");

	}

	/**
	 * This method is used to fetch all Service as dashlet data.
	 * 
	 * @param ids
	 * @param userDetails
	 * @return
	 */
	public Collection<Service> getServicesForDashlet(List<String> ids, String userDetails) {

		Collection<Service> resultServiceList = new ArrayList<>();
		// ids must not be null; size() is read before the try block, so a null list throws to the
		// caller.
		int TotalParams = ids.size();
		int MinParams = 1;// a single parameter means no filters
		boolean isUnion = false;

		List<String> selectedStatus = new ArrayList<>();
		List<AppContextEnums.ServicePriority> selectedPriority = new ArrayList<>();
		try {
			// get service from cache and its all service will be fetched
			Collection<Service> userApps = new ArrayList<>();
			try {
				boolean hasPerm = checkIfUserHasAllServiceViewPerm(userDetails);
				// Without the view_services_menu permission, an empty collection is returned
				// before any filtering.
				if (!hasPerm) {
					return userApps;
				}
				Optional<List<Service>> serviceOptional = getAllServices(userDetails);
				if (serviceOptional.isPresent()) {
					userApps = serviceOptional.get();
				}

			} catch (Exception ex) {
				mLogger.error("Error while fetching Service for user details :" + userDetails, ex);
			}

			// check for filters if any
			if (TotalParams == MinParams) {
				if (mLogger.isDebugEnabled()) {
					mLogger.debug("No filters configured for dashlet, shows all Service.");
				}
				return userApps;
			}
			// true union ; false intersection
			if (TotalParams > 0) {
				for (String param : ids) {
					// Matching is case-insensitive, and a null entry becomes "" and matches no
					// case. Unrecognised entries are ignored.
					param = null != param ? param.toLowerCase() : "";
					if (mLogger.isDebugEnabled())
						mLogger.debug("Service for Dashlet filter parameter :" + param);
					switch (param) {
					// "and"/"or" may appear anywhere in ids. The last one seen decides the mode,
					// and intersection is the default.
					case "and":
						isUnion = false;
						break;
					case "or":
						isUnion = true;
						break;
					case "unavailable":
						selectedStatus.add(AppContextEnums.ServiceStatus.UNAVAILABLE.getServiceStatus().toLowerCase());
						break;
					case "impacted":
						selectedStatus.add(AppContextEnums.ServiceStatus.IMPACTED.getServiceStatus().toLowerCase());
						break;
					case "minor impact":
						selectedStatus.add(AppContextEnums.ServiceStatus.MINORIMPACT.getServiceStatus().toLowerCase());
						break;
					case "warning":
						selectedStatus.add(AppContextEnums.ServiceStatus.WARNING.getServiceStatus().toLowerCase());
						break;
					case "info":
						selectedStatus.add(AppContextEnums.ServiceStatus.INFO.getServiceStatus().toLowerCase());
						break;
					case "ok":
						selectedStatus.add(AppContextEnums.ServiceStatus.OK.getServiceStatus().toLowerCase());
						break;
					case "unknown":
						selectedStatus.add(AppContextEnums.ServiceStatus.UNKNOWN.getServiceStatus().toLowerCase());
						break;
					case "blackout":
						selectedStatus.add(AppContextEnums.ServiceStatus.BLACKOUT.getServiceStatus().toLowerCase());
						break;
					case "highest":
						selectedPriority.add(AppContextEnums.ServicePriority.HIGHEST);
						break;
					case "high":
						selectedPriority.add(AppContextEnums.ServicePriority.HIGH);
						break;
					case "medium":
						selectedPriority.add(AppContextEnums.ServicePriority.MEDIUM);
						break;
					case "low":
						selectedPriority.add(AppContextEnums.ServicePriority.LOW);
						break;
					case "lowest":
						selectedPriority.add(AppContextEnums.ServicePriority.LOWEST);
						break;
					}

				}
				if (mLogger.isDebugEnabled()) {
					mLogger.debug("Total status selected for Service Dashlet : " + selectedStatus.size());
					mLogger.debug("Total priority selected for Service Dashlet : " + selectedPriority.size());
				}
				// only invalid parameter passed will return all applications, as no valid filters found
				if (selectedStatus.size() <= 0 && selectedPriority.size() <= 0) {
					if (mLogger.isDebugEnabled()) {
						mLogger.debug("No filters configured. All Service are listed in dashlet.");
					}
					return userApps;
				}

				for (Service service : userApps) {

					// @isUnion true then isUnion operation to be performed; else intersection operation to be performed
					// @selectedStatus.size() !=0 it indicates filter is selected else all filters are null
					// selectedStatus.size() > 0 : there are number of status filters selected; which conditionally
					// match
					if (isUnion) {// contains two filter set and filtering is done
						// using filter one and filter two, selected from filters2
						// and filters1 e.g "f1,f2,or,f3"
						if ((selectedStatus.size() > 0 && selectedStatus.contains(service.getStatus().toLowerCase()))
								|| (selectedPriority.size() > 0 && selectedPriority.contains(service
										.getServicePriority()))) {
							resultServiceList.add(service);
						}
					} else {
						// an empty filter set does not restrict the result
						if ((selectedStatus.size() == 0 || selectedStatus.contains(service
								.getStatus().toLowerCase()))
								&& (selectedPriority.size() == 0 || selectedPriority
										.contains(service.getServicePriority()))) {

							resultServiceList.add(service);
						}

					}

				}
			}
		} catch (Exception ex) {
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("Error while fetching Services for dashlet.");
			}
		}
		if (mLogger.isDebugEnabled())
			mLogger.debug("Total Service qualified for Dashlet : " + resultServiceList.size());
		return resultServiceList;
	}

	/**
	 * Selects only the Apps assigned in tenant.
	 * 
	 * @param tenant tenant name
	 * @param serviceList Service list
	 * @return service only assigned to the tenant i.e. user has access to.
	 */
	public List<Service> getServicesForTenant(@NonNull String tenant, @NonNull List<Service> serviceList) {
		List<Service> tenantServiceList = new ArrayList<Service>();

		// Null services and services without a tenant id are excluded. Tenants are compared
		// case-insensitively.
		Predicate<Service> serviceTenantFilterr = x -> x != null && //
				x.getTenantId() != null && //
				x.getTenantId().equalsIgnoreCase(tenant);
		tenantServiceList = serviceList.stream() //
				.filter(serviceTenantFilterr) //
				.collect(Collectors.toList());

		return tenantServiceList;
	}

	/**
	 * Get previledged service ci keys set
	 * 
	 * @param userDetails user
	 * @param servicesKeys Service CI keys set
	 * @return Filtered set of previleged app ci set
	 */
	public Set<CIKey> getPrivilegedServicesKey(@NonNull String userDetails, @NonNull Set<CIKey> servicesKeys) {
		Set<CIKey> privilegedCiKeys = new HashSet<CIKey>();
		Set<Service> privilegedServices = new HashSet<Service>(getPrevilagedServices(userDetails));
		servicesKeys.stream().forEach(ciKey -> {
			if (null != serviceCache) {
				// Keys whose service is absent from the cache, or not in the user's privileged
				// set, are left out.
				Service service = serviceCache.get(ciKey.toString());
				if (service != null && privilegedServices.contains(service)) {
					privilegedCiKeys.add(ciKey);
				}
			}
		});
		return privilegedCiKeys;
	}

	/**
	 * Get previledged service list for a user after filtering service using its ci keys.
	 * 
	 * @param userDetails user
	 * @param servicesKey service ci keys list
	 * @return filtered set of previleged service list
	 */
	public List<Service> getPrivilegedServices(@NonNull String userDetails, @NonNull List<CIKey> servicesKey) {
		List<Service> servicesToReturn = new ArrayList<>();
		List<Service> imputServices = new ArrayList<>();
		for (CIKey ciKey : servicesKey) {
			// The service cache is keyed by CIKey.toString(). Keys with no cached service are
			// dropped before the privilege check.
			Service service = null != serviceCache ? serviceCache.get(ciKey.toString()) : null;
			if (service != null) {
				imputServices.add(service);
			}
		}
		try {
			List<Service> services = populatePrivilagedServices(imputServices, userDetails);
			if (services != null) {
				// The result keeps the order of the input keys. The privileged list is used only
				// for membership.
				Set<Service> servicesSet = new HashSet<Service>(services);
				for (Service inpService : imputServices) {
					if (servicesSet.contains(inpService)) {
						servicesToReturn.add(inpService);
					}
				}
			}
		} catch (InvalidUserDetailsException ex) {
			mLogger.error("Invalid user[" + userDetails + "] details to retrieve Services from cache", ex);
		}
		return servicesToReturn;
	}

	/**
	 * Get the previledged services
	 * 
	 * @param userDetails user
	 * @return list of previledged app
	 */
	public List<Service> getPrevilagedServices(@NonNull String userDetails) {
		List<Service> previlagedServices = new ArrayList<>();
		if (null != serviceCache) {
			try {
				String[] userDetailsSlit = ApplicationUtil.splitUserDetails(userDetails);
				String tenant = userDetailsSlit[1];
				Stream<Service> stream = serviceCache.values().stream();
				// get rbac objects
				Set<String> rbacPerms = new HashSet<String>();

				// Grants from all of the user's profiles are pooled, so one profile granting an id
				// is enough.
				List<AuthorizationProfile> authProfile = ApplicationUtil.getAuthProfileList(userDetails);
				if (authProfile != null) {
					for (AuthorizationProfile authorizationProfile : authProfile) {
						RBACObjectDetails allowedObjects = authorizationProfile
								.getAllowedObjects(RBACObjectType.SERVICE);

						if (allowedObjects != null) {
							List<RBACObject> rbacObjects = allowedObjects.getRbacObjects();
							for (RBACObject rbacObject : rbacObjects) {

								String id = rbacObject.getId();
								rbacPerms.add(id);
							}
						}
					}
				}
				// A service qualifies only if an authorization profile grants its id and its
				// tenant matches the user's tenant, compared case-insensitively. Null services or
				// null tenant ids are excluded.
				Predicate<Service> filter = x -> x != null && rbacPerms.contains(x.getId()) && //
						x.getTenantId() != null && //
						x.getTenantId().equalsIgnoreCase(tenant);
				Set<Service> actualPrevilagedServices = stream.filter(filter).collect(Collectors.toSet());

				// get business previliages for these available previliages..
				if (null != actualPrevilagedServices && actualPrevilagedServices.size() > 0) {
					// calling to CI cache to get the total business services

					for (Service service : actualPrevilagedServices) {
						// Only what getAllBusinessServices yields for each permitted service is
						// added. The result is a List, so a service reachable from two permitted
						// services can appear twice.
						Set<Service> bServices = CIRelationUtil.getInstance().getAllBusinessServices(service.getId());
						if (null != bServices && bServices.size() > 0)
							previlagedServices.addAll(bServices);
					}
				}

			} catch (InvalidUserDetailsException iudex) {
				mLogger.error("Invalid user[" + userDetails + "] details to retrieving Services from cache", iudex);

			} catch (Exception e) {
				mLogger.error("Error in retrieving Services from cache for user " + userDetails, e);
			}
		}

		return previlagedServices;
	}

	/**
	 * Filter and return privileged service List;
	 * 
	 * @param services
	 * @param userDetails
	 * @return
	 * @throws InvalidUserDetailsException
	 */
	public List<Service> populatePrivilagedServices(@NonNull List<Service> services, @NonNull String userDetails)
			throws InvalidUserDetailsException {
		List<Service> serviceList = new ArrayList<>();
		String[] userDetailsSlit = ApplicationUtil.splitUserDetails(userDetails);

		// Order matters: a user who is both tenant admin and provider admin takes this branch, so
		// only services of their own tenant are returned. Tenant admin and unrestricted users
		// filter the given list. Provider admin and plain RBAC users ignore it and draw on the
		// whole cache, so callers that need a subset must intersect the result with their input.
		if (ApplicationUtil.isTenantAdmin(userDetails, RBACObjectType.SERVICE)) {
			// the given services of the user's tenant
			if (mLogger.isDebugEnabled())
				mLogger.debug("User has unrestricted access " + userDetails);
			serviceList = getServicesForTenant(userDetailsSlit[1], services);
		} else if (ApplicationUtil.isProviderAdmin(userDetails)) {
			// provider admin gets all services from the cache
			if (mLogger.isDebugEnabled())
				mLogger.debug("User is superAdmin " + userDetails);
			// The result is the full cache sorted by name, regardless of the services argument.
			Optional<List<Service>> servicesOptional = getAllServices();
			if (servicesOptional.isPresent()) {
				serviceList = servicesOptional.get();
			}
		} else if (ApplicationUtil.userHasUnrestrictedAccess(userDetails, RBACObjectType.SERVICE)) {
			serviceList = getServicesForTenant(userDetailsSlit[1], services);
		}

		else {
			// Only RBAC-granted services of the user's tenant, expanded through
			// getAllBusinessServices, are returned here.
			serviceList = getPrevilagedServices(userDetails);
		}

		return serviceList;
	}

	/**
	 * Get all the associate devices to the given service id
	 * 
	 * @param serviceid service id
	 * @param userDetails user logged in
	 * @return Associated devices to service id
	 */
	public Set<Device> getDevicesForService(@NonNull String serviceid, @NonNull String userDetails) {
		Service service = getService(userDetails, serviceid);
		return getDevicesForService(service, userDetails);
	}

	/**
	 * Get all the associate devices to the given service
	 * 
	 * @param service service
	 * @param userDetails user logged in
	 * @return Associated devices to service
	 */
	public Set<Device> getDevicesForService(@NonNull Service service, @NonNull String userDetails) {
		Set<Device> serviceDeviceList = new HashSet<>();
		if (null != serviceCache && null != service) {
			Set<String> mcudidList = null;
			// Device ids come from the service's CS CI providers. With none found, the result is
			// empty without a device lookup.
			mcudidList = CIRelationUtil.getInstance().getCSCIProvidersIds(service.getId(), service.getProviderId());
			Optional<Set<Device>> devicesForServiceList = null;
			// perform view access check at device DB level
			if (null != mcudidList && mcudidList.size() > 0) {
				// Devices the user may not view are excluded by the DAO, not here.
				devicesForServiceList = deviceDAO.getDevicesBasedOnMCUDIDs(userDetails, mcudidList);
				if (devicesForServiceList.isPresent()) {
					serviceDeviceList = devicesForServiceList.get();
				}
			}
		}
		return serviceDeviceList;
	}

	/**
	 * Get all associated devices to all the services
	 * 
	 * @param userDetails user logged in
	 * @return All associated devices to the services
	 */
	public Set<Device> getDevicesForAllServices(@NonNull String userDetails) {
		Set<Device> allServiceDeviceList = new HashSet<>();
		Optional<List<Service>> serviceOptional = getAllServices(userDetails);
		// valid check
		if (serviceOptional.isPresent() && serviceOptional.get().size() > 0) {
			// traverse and find the devices
			for (Service service : serviceOptional.get()) {
				// Devices shared by several services appear once, since the result is a Set.
				Set<Device> serviceDeviceList = getDevicesForService(service, userDetails);

				if (null != serviceDeviceList && serviceDeviceList.size() > 0) {
					// add to cummulative device list
					allServiceDeviceList.addAll(serviceDeviceList);
				}
			}
		}

		return allServiceDeviceList;
	}

	/**
	 * Get the associated device which is parent to the given service node id
	 * 
	 * @param serviceNodeId service node id
	 * @param userDetails user logged in
	 * @return Associated device to given service node id
	 */
	public Set<Device> getDeviceForServiceNode(@NonNull String serviceNodeId, @NonNull String userDetails) {
		Set<Device> serviceDeviceList = new HashSet<>();
		if (null != serviceCache) {
			// The node id is used directly as the only MCUDID to look up.
			Set<String> mcudidList = new HashSet<>(Arrays.asList(serviceNodeId));
			Optional<Set<Device>> devicesForServiceList = null;
			// perform view access check at device DB level
			if (null != mcudidList && mcudidList.size() > 0) {
				devicesForServiceList = deviceDAO.getDevicesBasedOnMCUDIDs(userDetails, mcudidList);
				if (devicesForServiceList.isPresent()) {
					serviceDeviceList = devicesForServiceList.get();
				}
			}
		}
		return serviceDeviceList;
	}

	/**
	 * This method is used to set maintenance mode, clear maintenance mode, set status, clear status
	 * 
	 * @param opType
	 * @param cellname
	 * @param mcudid
	 * @param user
	 * @param argList
	 * @throws ImpactManagerNotAvailableException
	 * @throws DataNotAvailableException
	 */
	public void performNodeOperation(String opType, String cellname, String mcudid, User user, List<String> argList)
			throws ImpactManagerNotAvailableException, DataNotAvailableException {

		if (mLogger.isDebugEnabled())
			mLogger.debug("Performing operation " + opType + " on node " + mcudid + " in cell " + cellname
					+ ". Argument list: " + argList.toString());

		// initialise cell service
		cellService = CellServiceImpl.getInstance();
		int actionId = 0;

		// opType is matched exactly and case-sensitively.
		if (opType.equals("setMaintenanceMode")) {
			actionId = 0x90002;
		} else if (opType.equals("clearMaintenanceMode")) {
			actionId = 0x90003;
		} else if (opType.equals("setManualStatus")) {
			actionId = 0x90000;
		} else if (opType.equals("clearManualStatus")) {
			actionId = 0x90001;
		}

		if (mLogger.isDebugEnabled())
			mLogger.debug("Action id for " + opType + " operation is " + actionId + ".");

		cellService.performDataAction(cellname, mcudid, user, actionId, argList);
	}

	/**
	 * Sorts by name in ascending order, ignoring case. A service with a null name makes the
	 * comparison throw NullPointerException.
	 */
	public static Comparator<Service> ServiceNameComparator = new Comparator<Service>() {

		public int compare(Service firstService, Service secondService) {
			String firstServiceName = firstService.getName();
			String secondServiceName = secondService.getName();

			// ascending order
			return firstServiceName.compareToIgnoreCase(secondServiceName);
		}
	};
}
