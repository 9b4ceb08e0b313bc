/*
 * Reads and maintains devices for the API layer, backed by Infinispan caches fetched once from
 * CachesManager: devices by DNS name, device id to DNS name, MO instances by key, and device MO
 * key to instance keys. Read paths use a local view of those caches that skips any cache loader.
 * User-scoped calls first narrow the devices by the user@tenant string, using the authorization
 * manager's profiles. The "full RBAC" variants add devices reached through groups, applications
 * and services, and related MOs are found by following each device's associated device MO keys
 * into the instance cache or MODao. Writes go through a Hibernate session, then update the device
 * and id caches.
 */
package com.zaldetra.truesight.api.extended.device;

import com.zaldetra.truesight.api.application.InvalidUserDetailsException;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.TSMOTypeKey;
import com.zaldetra.truesight.api.dto.im.AttributeKey;
import com.zaldetra.truesight.api.dto.im.AttributeMeta;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObject;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectDetails;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectType;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.api.extended.instance.MODao;
import com.zaldetra.truesight.api.extended.meta.MetaDao;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.api.util.DeviceType;
import com.zaldetra.truesight.api.util.MFDConstants;
import com.zaldetra.truesight.api.util.ServiceUtil;
import com.zaldetra.truesight.api.util.im.Util;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.infinispan.AdvancedCache;
import org.infinispan.Cache;
import org.infinispan.context.Flag;

/**
 * Singleton: the only instance is created eagerly in the static field below, so the cache lookups
 * in the constructor run once when the class is initialised and every caller shares the same cache
 * references.
 */
public class DevicesDao
{
    private static final DevicesDao devicesDAO = new DevicesDao();
    /**
     * Devices keyed by DNS name. addDevice, updateDevice and deleteDevice all use the lower-cased
     * name as key, while getDevice(String) and getDevices(Set) look up the name exactly as given,
     * so a name that differs in case from the stored key is not found there.
     */
    private Cache<String, Device> devCache;
    /**
     * Maps the database device id to the lower-cased DNS name. Every id-based lookup goes through
     * it to reach the DNS-keyed device cache; addDevice fills it and deleteDevice clears it.
     */
    private Cache<Integer, String> devDbIdToDNSNameCache;
    /**
     * MO instances keyed by TSMOKey. Device MOs in it carry the per-provider attributes, such as
     * the DNS name and MCUDID, that the attribute-based lookups read.
     */
    private Cache<TSMOKey, MO> instanceCache;
    /**
     * Maps a device MO key to the keys of the instances hosted on it. Only the
     * getAssociatedInstances overloads read it, and getAdvancedCacheDev dereferences it, so those
     * calls need it to have been found at construction.
     */
    private Cache<TSMOKey, Set<TSMOKey>> deviceInstanceKeyCache = null;

    private static final Log LOGGER = LogManager.getInstance().getLogger(DevicesDao.class);

    /**
     * Each cache is optional: when CachesManager has nothing under a name, the matching field
     * stays null. Most readers check devCache for null, but the other three fields are used
     * without checks, so those caches must be registered before this class is first used. The
     * casts are unchecked and rely on each cache holding the stated key and value types.
     */
    private DevicesDao()
    {
        Optional<Cache<?, ?>> deviceCacheOptional = CachesManager.getInstance().getCache("DEVICES_CACHE");
        if (deviceCacheOptional.isPresent())
            devCache = (Cache<String, Device>) deviceCacheOptional.get();

        Optional<Cache<?, ?>> instanceCacheOptional = CachesManager.getInstance().getCache("INSTANCE_CACHE");
        if (instanceCacheOptional.isPresent())
            instanceCache = (Cache<TSMOKey, MO>) instanceCacheOptional.get();

        Optional<Cache<?, ?>> devDbIdToDNSNameOpt = CachesManager.getInstance().getCache("DEVICE_DBID_TO_DNSNAME");
        if (devDbIdToDNSNameOpt.isPresent())
            devDbIdToDNSNameCache = (Cache<Integer, String>) devDbIdToDNSNameOpt.get();

        Optional<Cache<?, ?>> devInstCacheOptional = CachesManager.getInstance().getCache("DEVICE_INSTANCE_CACHE");
        if (devInstCacheOptional.isPresent())
            deviceInstanceKeyCache = (Cache<TSMOKey, Set<TSMOKey>>) devInstCacheOptional.get();
    }

    public static DevicesDao getInstance()
    {
        return devicesDAO;
    }

    /**
     * @return the devDbIdToDNSNameCache
     */
    public Cache<Integer, String> getDevIdToDNSNameCache()
    {
        return devDbIdToDNSNameCache;
    }

    public Cache<TSMOKey, MO> getInstanceCache()
    {
        return instanceCache;
    }

    /**
     * SKIP_CACHE_LOAD stops a read from falling through to a configured cache loader and
     * CACHE_MODE_LOCAL keeps the operation on this node, so results reflect only what is already
     * in local memory. Both flags apply to every call made on the returned view, writes included.
     */
    private AdvancedCache<String, Device> getAdvancedCacheWithFlag(Cache<String, Device> ch)
    {
        return ch.getAdvancedCache().withFlags(Flag.SKIP_CACHE_LOAD, Flag.CACHE_MODE_LOCAL);
    }

    /**
     * The same local, loader-skipping view for the instance cache; it is public so other classes
     * can read instances the same way.
     */
    public AdvancedCache<TSMOKey, MO> getAdvancedCacheWithFlagInst(Cache<TSMOKey, MO> ch)
    {
        return ch.getAdvancedCache().withFlags(Flag.SKIP_CACHE_LOAD, Flag.CACHE_MODE_LOCAL);
    }

    /**
     * The same local, loader-skipping view for the device-to-instance-keys cache.
     */
    public AdvancedCache<TSMOKey, Set<TSMOKey>> getAdvancedCacheDev(Cache<TSMOKey, Set<TSMOKey>> ch)
    {
        return ch.getAdvancedCache().withFlags(Flag.SKIP_CACHE_LOAD, Flag.CACHE_MODE_LOCAL);
    }

    /**
     * Returns every locally cached device with no user filtering. An absent cache and an empty
     * cache both give Optional.empty, never a present empty list.
     */
    public Optional<List<Device>> getAllDevices()
    {
        if (devCache != null)
        {
            // The parallel stream only copies values into a new list, so later additions to or
            // removals from the cache do not change which devices the returned list holds.
            List<Device> devices = getAdvancedCacheWithFlag(devCache).values().parallelStream().collect(Collectors.toList());
            if (devices != null && devices.size() > 0)
            {
                return Optional.of(devices);
            }
        }
        return Optional.empty();
    }

    /**
     * User-scoped counterpart of getAllDevices(). All filtering happens in authDeviceValidate, and
     * any failure there, including a malformed user string, surfaces here as Optional.empty rather
     * than an exception.
     */
    public Optional<List<Device>> getAllDevices(@NonNull String userName)
    {
        if (devCache != null)
        {
            Optional<List<Device>> optDevList = authDeviceValidate(userName);
            if (optDevList.isPresent())
            {
                return optDevList;
            }
        } // End of if

        return Optional.empty();
    }

    /**
     * Core RBAC filter behind most user-scoped lookups. The user string must be name@tenant with
     * exactly one '@', or the access checks throw and the catch turns that into empty. Users
     * without unrestricted device access see devices that are both in their privileged id set and
     * tagged with their tenant. Unrestricted super admins see everything, and other unrestricted
     * users see every device of their tenant.
     */
    private Optional<List<Device>> authDeviceValidate(String userName)
    {
        // The stream is built before the checks but consumed by exactly one branch, since a stream
        // can be used only once.
        Stream<Device> stream = getAdvancedCacheWithFlag(devCache).values().parallelStream();

        try
        {
            // Unrestricted access is checked before the super-admin role. A super admin whose
            // profiles lack unrestricted device access therefore falls into the restricted branch
            // and is filtered by id and tenant like anyone else.
            if (userHasUnrestrictedAccess(userName) == false)
            {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("User has restricted access " + userName);

                // userHasUnrestrictedAccess has already thrown unless the split yields exactly two
                // parts, so index 1 exists here. The tenant is not trimmed at this point, but
                // belongsToTenant trims it before comparing.
                String tenantName = userName.split("@")[1];
                // Example: for "ops@acme" with privileged ids {4, 9}, a device with id 9 and
                // tenant list "acme,beta" passes both filters. A device with id 9 tagged only
                // "beta", or id 5 tagged "acme", is dropped.
                Set<Integer> previlagedDevices = getPrevilagedDevices(userName);
                Predicate<Device> devIDFilter = dev -> dev != null && previlagedDevices.contains(dev.getDeviceID());
                Predicate<Device> tenantFilter = dev -> dev != null && belongsToTenant(dev, tenantName);

                List<Device> deviceMOs = stream.filter(devIDFilter).filter(tenantFilter).collect(Collectors.toList());
                // Each branch returns only when something matched; an empty match falls through to
                // Optional.empty, so callers never receive a present empty list.
                if (deviceMOs != null && deviceMOs.size() > 0)
                    return Optional.of(deviceMOs);
            }
            else
            {
                // Check for super admins
                if (isSuperAdminUser(userName))
                {
                    // Super admins get every cached device regardless of tenant.
                    List<Device> deviceMOs = stream.collect(Collectors.toList());
                    if (deviceMOs != null && deviceMOs.size() > 0)
                        return Optional.of(deviceMOs);
                }
                else
                {
                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("User has unrestricted access " + userName);

                    String tenantName = userName.split("@")[1];
                    Predicate<Device> tenantFilter = dev -> dev != null && belongsToTenant(dev, tenantName);

                    List<Device> deviceMOs = stream.filter(tenantFilter).collect(Collectors.toList());
                    if (deviceMOs != null && deviceMOs.size() > 0)
                        return Optional.of(deviceMOs);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends here, including the malformed-user exception and a
            // NumberFormatException from a non-numeric RBAC id, and the method then falls through
            // to Optional.empty.
            LOGGER.error("BMC_TS-PL0000732E", userName, e);
        }

        return Optional.empty();
    }

    /**
     * A device can belong to several tenants stored as one comma-separated string; each entry is
     * trimmed and compared ignoring case. Example: "acme, Beta" matches tenant "beta" and "ACME"
     * but not "acm". A null tenant list or a null tenant never matches.
     */
    private static boolean belongsToTenant(Device dev, String tenantName)
    {
        String tenantIds = dev.getTenantid();
        if (tenantIds == null || tenantName == null)
            return false;

        String wanted = tenantName.trim();
        for (String tenant : tenantIds.split(",")) //$NON-NLS-1$
        {
            if (tenant.trim().equalsIgnoreCase(wanted))
                return true;
        }
        return false;
    }

    /**
     * Widens the user's directly authorized devices with those reachable through groups,
     * applications and services. This happens only for users who are neither super admins nor hold
     * unrestricted device access, since those already see their full scope through
     * authDeviceValidate. Results are merged into a HashSet. If a check or lookup throws, the
     * error is logged and whatever was gathered so far is still returned.
     */
    public Optional<Set<Device>> getAllDevicesWithFullRBAC(@NonNull String userName) throws InvalidUserDetailsException
    {
        if (null != userName)
        {
            Set<Device> allDevices = new HashSet<Device>();
            List<Device> devices = null;

            Optional<List<Device>> devicesOpt = getAllDevices(userName);

            if (devicesOpt.isPresent())
                devices = devicesOpt.get();

            if (null != devices && devices.size() > 0)
                allDevices.addAll(devices);

            try
            {
                // The super-admin check runs first. Both checks throw on a malformed user string,
                // which also skips the three extra sources.
                if (isSuperAdminUser(userName) == false && userHasUnrestrictedAccess(userName) == false)
                {
                    Set<Device> grpAssocDevices = GroupsDao.getInstance().getAllDevicesOfGroups(userName);
                    Set<Device> appAssocDevices = ApplicationUtil.getAllDevicesOfApplications(userName);
                    Set<Device> serviceAssocDevice = ServiceUtil.getInstance().getDevicesForAllServices(userName);

                    if (null != grpAssocDevices && grpAssocDevices.size() > 0)
                        allDevices.addAll(grpAssocDevices);

                    if (null != appAssocDevices && appAssocDevices.size() > 0)
                        allDevices.addAll(appAssocDevices);

                    if (null != serviceAssocDevice && serviceAssocDevice.size() > 0)
                        allDevices.addAll(serviceAssocDevice);
                }
            }
            catch (Exception e)
            {
                LOGGER.error("BMC_TS-PL0000732E", userName, e);
            }

            // Empty is returned only when no source contributed any device.
            if (allDevices.size() > 0)
                return Optional.of(allDevices);
        }

        return Optional.empty();
    }

    /**
     * Finds one device by DNS name, ignoring case, searching in order: the user's directly
     * authorized devices, then group, application and service devices. Each later source is
     * queried only when the earlier ones found nothing. Unlike getAllDevicesWithFullRBAC, the
     * extra sources are consulted for every user. deviceDNSName must be non-null because it is the
     * receiver of equalsIgnoreCase.
     */
    public Optional<Device> getDevicesWithFullRBAC(@NonNull String userName, String deviceDNSName)
            throws InvalidUserDetailsException
    {
        if (null != userName)
        {
            List<Device> devices = null;
            Optional<List<Device>> devicesOpt = getAllDevices(userName);
            if (devicesOpt.isPresent())
            {
                devices = devicesOpt.get();

                Optional<Device> optMatchedDev = devices.parallelStream()
                        .filter(dev -> deviceDNSName.equalsIgnoreCase(dev.getDnsName())).findFirst();
                if (optMatchedDev.isPresent())
                    return optMatchedDev;
            }

            // The group, application and service calls are outside any try block, so exceptions
            // they raise reach the caller.
            Set<Device> grpAssocDevices = GroupsDao.getInstance().getAllDevicesOfGroups(userName);
            if (null != grpAssocDevices)
            {
                Optional<Device> optMatchedDev = grpAssocDevices.parallelStream()
                        .filter(dev -> deviceDNSName.equalsIgnoreCase(dev.getDnsName())).findFirst();
                if (optMatchedDev.isPresent())
                    return optMatchedDev;
            }

            Set<Device> appAssocDevices = ApplicationUtil.getAllDevicesOfApplications(userName);
            if (null != appAssocDevices)
            {
                Optional<Device> optMatchedDev = appAssocDevices.parallelStream()
                        .filter(dev -> deviceDNSName.equalsIgnoreCase(dev.getDnsName())).findFirst();
                if (optMatchedDev.isPresent())
                    return optMatchedDev;
            }

            Set<Device> serviceAssocDevice = ServiceUtil.getInstance().getDevicesForAllServices(userName);
            if (null != serviceAssocDevice && serviceAssocDevice.size() > 0)
            {
                Optional<Device> optMatchedDev = serviceAssocDevice.parallelStream()
                        .filter(dev -> deviceDNSName.equalsIgnoreCase(dev.getDnsName())).findFirst();
                if (optMatchedDev.isPresent())
                    return optMatchedDev;
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Resolves the id to a DNS name through the id cache, then does an exact-key read of the
     * device cache with no user check. An id with no mapping gives an empty name, which is passed
     * to the lookup unchanged.
     */
    public Optional<Device> getDevice(int deviceID)
    {
        String dnsName = getDeviceDNSNameForID(deviceID);
        Optional<Device> devForDns = getDevice(dnsName);
        if (devForDns.isPresent())
            return devForDns;

        return Optional.empty();
    }

    /**
     * @param deviceDBId
     * @return the DNS name cached for the device id, or an empty string if none
     */
    public String getDeviceDNSNameForID(Integer deviceDBId)
    {
        // A null id skips the cache entirely. The id cache is used without a null check, so it
        // must have been found at construction.
        String devDNSName = "";
        if (deviceDBId != null && devDbIdToDNSNameCache.get(deviceDBId) != null)
        {
            devDNSName = devDbIdToDNSNameCache.get(deviceDBId);
        }
        return devDNSName;
    }

    /**
     * @param devicesID
     * @return the DNS names cached for the given device ids
     */
    public Set<String> getDevicesDnsName(Set<Integer> devicesID)
    {
        // Each id is converted through getDeviceDNSNameForID and only non-empty names are kept, so
        // unknown ids are skipped and the result can be smaller than the input. A null input set
        // throws.
        Set<String> dnsNames = new HashSet<String>();
        for (Integer devDBId : devicesID)
        {
            String dnsName = getDeviceDNSNameForID(devDBId);
            if (dnsName != null && !dnsName.isEmpty())
            {
                dnsNames.add(dnsName);
            }
        }
        return dnsNames;
    }

    /**
     * Id match within the user's authorized list. Empty is returned both when the user sees no
     * devices and when the id is not among them.
     */
    public Optional<Device> getDevice(@NonNull String userAtTenant, int deviceID)
    {
        if (devCache != null)
        {
            Optional<List<Device>> devListOpt = authDeviceValidate(userAtTenant);
            if (devListOpt.isPresent())
            {
                Predicate<Device> devIDFilter = dev -> dev != null && dev.getDeviceID() == deviceID;
                return devListOpt.get().stream().filter(devIDFilter).findFirst();
            }
        }
        return Optional.empty();
    }

    /**
     * Filters the authorized list to the requested ids, keeping the authorized list's order rather
     * than the order of deviceIDs. Repeating an id in the request does not repeat the device.
     */
    public Optional<List<Device>> getDevices(@NonNull String userAtTenant, List<Integer> deviceIDs)
    {
        if (null != devCache && null != deviceIDs && deviceIDs.size() > 0)
        {
            LOGGER.info("getDevices() -> Device Ids:" + deviceIDs); //$NON-NLS-1$
            Optional<List<Device>> devListOpt = authDeviceValidate(userAtTenant);
            if (devListOpt.isPresent())
            {
                Predicate<Device> devIDFilter = dev -> dev != null && deviceIDs.contains(dev.getDeviceID());

                List<Device> devices = devListOpt.get().stream().filter(devIDFilter).collect(Collectors.toList());
                if (devices != null && devices.size() > 0)
                    return Optional.of(devices);
                else
                    LOGGER.info("getDevices() -> Matching devices not found"); //$NON-NLS-1$
            }
        }
        return Optional.empty();
    }

    /**
     * The same id filter, applied to the widened full-RBAC set instead of authDeviceValidate. The
     * source is a HashSet, so the result order is not defined. Any exception is printed and turned
     * into empty.
     */
    public Optional<List<Device>> getDevicesFullRBAC(@NonNull String userAtTenant, List<Integer> deviceIDs)
    {
        try
        {
            if (null != devCache && null != deviceIDs && deviceIDs.size() > 0)
            {
                LOGGER.info("getDevices() -> Device Ids:" + deviceIDs); //$NON-NLS-1$
                Optional<Set<Device>> devListOpt = getAllDevicesWithFullRBAC(userAtTenant);
                if (devListOpt.isPresent())
                {
                    Predicate<Device> devIDFilter = dev -> dev != null && deviceIDs.contains(dev.getDeviceID());

                    List<Device> devices = devListOpt.get().stream().filter(devIDFilter).collect(Collectors.toList());
                    if (devices != null && devices.size() > 0)
                        return Optional.of(devices);
                    else
                        LOGGER.info("getDevices() -> Matching devices not found"); //$NON-NLS-1$
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return Optional.empty();
    }

    /**
     * Id match over the full-RBAC set. The whole set is built even though only one device is
     * wanted, so this costs more than getDevice(String, int).
     */
    public Optional<Device> getDeviceWithFullRBAC(@NonNull String userName, int deviceID) throws InvalidUserDetailsException
    {
        if (devCache != null)
        {
            Optional<Set<Device>> devListOpt = getAllDevicesWithFullRBAC(userName);
            if (devListOpt.isPresent())
            {
                Predicate<Device> devIDFilter = dev -> dev != null && dev.getDeviceID() == deviceID;
                return devListOpt.get().parallelStream().filter(devIDFilter).findFirst();
            }
        }
        return Optional.empty();
    }

    /**
     * Thin wrapper over getDevicesWithFullRBAC. When the device cache exists, it converts
     * InvalidUserDetailsException into a logged error and Optional.empty.
     */
    @SuppressWarnings("nls")
    public Optional<Device> getDeviceWithFullRBAC(@NonNull String userName, String deviceDNSName)
    {
        if (devCache != null)
        {
            try
            {
                return getDevicesWithFullRBAC(userName, deviceDNSName);
            }
            catch (InvalidUserDetailsException e)
            {
                LOGGER.error("BMC_TS-CA000027E", e);
            }
        }
        return Optional.empty();
    }

    /**
     * Takes a device MO key and reads the MO from the instance cache. It then looks up which
     * attribute key holds DEVICEDNSNAME for MO type 1 on that MO's data provider, and uses that
     * attribute's value for a full-RBAC DNS lookup. Type 1 is the MO type this class treats as the
     * device type throughout. A missing MO or missing attribute metadata yields empty.
     */
    @SuppressWarnings("nls")
    public Optional<Device> getDeviceWithFullRBAC(@NonNull String userName, TSMOKey deviceKey)
    {
        // The instance cache view is taken unconditionally, so this path needs the instance cache
        // even though devCache is not checked here.
        MO deviceMO = getAdvancedCacheWithFlagInst(instanceCache).get(deviceKey);
        String dnsName = null;
        if (deviceMO != null)
        {
            Optional<AttributeMeta> dnsnameAttrOpt = MetaDao.getInstance().getAttributeMeta(userName,
                    new TSMOTypeKey(deviceMO.getTsmoKey().getServerID(), 1), "DEVICEDNSNAME");
            if (dnsnameAttrOpt.isPresent())
            {
                // Attribute keys are resolved per data provider through metadata, so the key for
                // the DNS name is looked up for this MO's server id rather than fixed.
                dnsName = (String) deviceMO.getAttrValues().get(dnsnameAttrOpt.get().getKey());

                // Get Device
                return getDeviceWithFullRBAC(userName, dnsName);
            }
        }
        return Optional.empty();
    }

    /**
     * The same MO-to-DNS resolution with no user scope: an empty user name goes to the metadata
     * lookup and the device is read from the cache by exact key.
     */
    @SuppressWarnings("nls")
    public Optional<Device> getDevice(TSMOKey deviceKey)
    {
        MO deviceMO = getAdvancedCacheWithFlagInst(instanceCache).get(deviceKey);
        String dnsName = null;
        if (deviceMO != null)
        {
            Optional<AttributeMeta> dnsnameAttrOpt = MetaDao.getInstance().getAttributeMeta("",
                    new TSMOTypeKey(deviceMO.getTsmoKey().getServerID(), 1), "DEVICEDNSNAME");
            if (dnsnameAttrOpt.isPresent())
            {
                dnsName = (String) deviceMO.getAttrValues().get(dnsnameAttrOpt.get().getKey());

                // Get Device
                return getDevice(dnsName);
            }
        }
        return Optional.empty();
    }

    /**
     * The same resolution, but the final step is getDevice(String, String), so the device must be
     * in the user's authorized list and the name match ignores case.
     */
    @SuppressWarnings("nls")
    public Optional<Device> getDevice(@NonNull String userName, TSMOKey deviceKey)
    {
        MO deviceMO = getAdvancedCacheWithFlagInst(instanceCache).get(deviceKey);
        String dnsName = null;
        if (deviceMO != null)
        {
            Optional<AttributeMeta> dnsnameAttrOpt = MetaDao.getInstance().getAttributeMeta(userName,
                    new TSMOTypeKey(deviceMO.getTsmoKey().getServerID(), 1), "DEVICEDNSNAME");
            if (dnsnameAttrOpt.isPresent())
            {
                dnsName = (String) deviceMO.getAttrValues().get(dnsnameAttrOpt.get().getKey());

                // Get Device
                return getDevice(userName, dnsName);
            }
        }
        return Optional.empty();
    }

    /**
     * Finds the first authorized device whose associated device MOs carry tokenId in the named
     * attribute, compared ignoring case. For each device, every associated MO key is tried in
     * turn: the attribute key is resolved for that key's data provider, the MO is read from the
     * instance cache, and its value is compared. Keys whose provider lacks the attribute, or whose
     * MO is not cached, do not match. A null or blank tokenId returns empty before any lookup.
     */
    @SuppressWarnings("nls")
    public Optional<Device> getDeviceBasedOnAttribute(String userDetails, final String tokenId, String attributeName)
    {
        LOGGER.debug(() -> "getDeviceBasedOnAttribute - tokenId value - " + tokenId + " with actual attibute name as " + attributeName);

        if (tokenId != null && tokenId.trim().length() > 0)
        {
            Optional<List<Device>> optDevices = getAllDevices(userDetails);
            if (optDevices.isPresent())
            {
                // findFirst on a parallel stream still returns the first match in list order, so
                // when two devices match, the one earlier in the authorized list wins. The
                // predicate may still run on later elements.
                Optional<Device> matchedTSDevOpt = optDevices.get().parallelStream().filter(dev -> // All Devices
                {
                    List<TSMOKey> devMOKeys = dev.getAssocDeviceMOKeys(); // Device MO Keys
                    if (null != devMOKeys && devMOKeys.size() > 0)
                    {
                        // The inner findFirst serves only as an any-match test; the matched key
                        // itself is used only for logging.
                        Optional<TSMOKey> matchedDevMOKeyOpt = devMOKeys.stream().filter(devMOKey -> {
                            String devToeknID = null;

                            // The metadata lookup is repeated for every key of every device;
                            // nothing is cached between iterations.
                            Optional<AttributeMeta> devTokenIDAttrOpt = MetaDao.getInstance().getAttributeMeta(userDetails,
                                    new TSMOTypeKey(devMOKey.getServerID(), 1), attributeName);
                            if (devTokenIDAttrOpt.isPresent())
                            {
                                MO deviceMO = getAdvancedCacheWithFlagInst(instanceCache).get(devMOKey);

                                if (null != deviceMO)
                                {
                                    devToeknID = (String) deviceMO.getAttrValues().get(devTokenIDAttrOpt.get().getKey());

                                    if (tokenId.equalsIgnoreCase(devToeknID))
                                    {
                                        LOGGER.debug(() -> "getDeviceBasedOnAttribute - attribute value matched device key found - " + devMOKey);

                                        return Boolean.TRUE;
                                    }
                                    else
                                        return Boolean.FALSE;
                                }
                                else
                                    LOGGER.debug(() -> "getDeviceBasedOnAttribute - Device MO not found from instance cache- " + devMOKey);
                            }
                            else
                                LOGGER.debug(() -> "getDeviceBasedOnAttribute - Attribute meta not found for data provider - " + devMOKey.getServerID());

                            return Boolean.FALSE;
                        }).findFirst();

                        if (matchedDevMOKeyOpt.isPresent())
                        {
                            LOGGER.debug(() -> "getDeviceBasedOnAttribute - Device key found - " + matchedDevMOKeyOpt.get());

                            return Boolean.TRUE;
                        }
                        else
                        {
                            LOGGER.debug(() -> "getDeviceBasedOnAttribute - Device key not found");

                            return Boolean.FALSE;
                        }
                    }
                    else
                    {
                        LOGGER.debug(() -> "getDeviceBasedOnAttribute - Associated device MO keys are empty/Null");

                        return Boolean.FALSE;
                    }
                }).findFirst();

                if (matchedTSDevOpt.isPresent())
                {
                    LOGGER.debug(() -> "getDeviceBasedOnTokenId - Device found - " + matchedTSDevOpt.get());

                    return matchedTSDevOpt;
                }
                else
                    LOGGER.debug(() -> "getDeviceBasedOnTokenId - Device not found");
            }
            else
                LOGGER.debug(() -> "getDeviceBasedOnTokenId - No matching devices found based on user details");
        }
        else
            LOGGER.debug(() -> "getDeviceBasedOnTokenId - tokenId value is null/empty :" + tokenId);

        return Optional.empty();
    }

    /**
     * Works like getDeviceBasedOnAttribute with the attribute fixed to MCUDID, except that the
     * comparison uses case-sensitive equals rather than equalsIgnoreCase.
     */
    @SuppressWarnings("nls")
    public Optional<Device> getDeviceBasedOnMCUDID(String userDetails, final String mcudid)
    {
        LOGGER.debug(() -> "getDeviceBasedOnMCUDID - MCUDID value - " + mcudid);

        if (mcudid != null && mcudid.trim().length() > 0)
        {
            Optional<List<Device>> optDevices = getAllDevices(userDetails);
            if (optDevices.isPresent())
            {
                Optional<Device> matchedTSDevOpt = optDevices.get().parallelStream().filter(dev -> // All Devices
                {
                    List<TSMOKey> devMOKeys = dev.getAssocDeviceMOKeys(); // Device MO Keys
                    if (null != devMOKeys && devMOKeys.size() > 0)
                    {
                        Optional<TSMOKey> matchedDevMOKeyOpt = devMOKeys.stream().filter(devMOKey -> {
                            String devMcudID = null;

                            Optional<AttributeMeta> devMcudIDAttrOpt = MetaDao.getInstance().getAttributeMeta(userDetails,
                                    new TSMOTypeKey(devMOKey.getServerID(), 1), "MCUDID");
                            if (devMcudIDAttrOpt.isPresent())
                            {
                                MO deviceMO = getAdvancedCacheWithFlagInst(instanceCache).get(devMOKey);

                                if (null != deviceMO)
                                {
                                    devMcudID = (String) deviceMO.getAttrValues().get(devMcudIDAttrOpt.get().getKey());
                                    // mcudid is the receiver, so an MO with no MCUDID value simply
                                    // fails to match.
                                    if (mcudid.equals(devMcudID))
                                    {
                                        LOGGER.debug(() -> "getDeviceBasedOnMCUDID - MCUDID matched device key found - " + devMOKey);
                                        return Boolean.TRUE;
                                    }
                                    else
                                        return Boolean.FALSE;
                                }
                                else
                                    LOGGER.debug(() -> "getDeviceBasedOnMCUDID - Device MO not found from instance cache- " + devMOKey);
                            }
                            else
                                LOGGER.debug(() -> "getDeviceBasedOnMCUDID - MCUDID Attribute meta not found for data provider - "
                                        + devMOKey.getServerID());

                            return Boolean.FALSE;
                        }).findFirst();

                        if (matchedDevMOKeyOpt.isPresent())
                        {
                            LOGGER.debug(() -> "getDeviceBasedOnMCUDID - Device key found - " + matchedDevMOKeyOpt.get());
                            return Boolean.TRUE;
                        }
                        else
                        {
                            LOGGER.debug(() -> "getDeviceBasedOnMCUDID - Device key not found");
                            return Boolean.FALSE;
                        }
                    }
                    else
                    {
                        LOGGER.debug(() -> "getDeviceBasedOnMCUDID - Associated device MO keys are empty/Null");
                        return Boolean.FALSE;
                    }
                }).findFirst();

                if (matchedTSDevOpt.isPresent())
                {
                    LOGGER.debug(() -> "getDeviceBasedOnMCUDID - Device found - " + matchedTSDevOpt.get());
                    return matchedTSDevOpt;
                }
                else
                    LOGGER.debug(() -> "getDeviceBasedOnMCUDID - Device not found");
            }
            else
                LOGGER.debug(() -> "getDeviceBasedOnMCUDID - No matching devices found based on user details");
        }
        else
            LOGGER.debug(() -> "getDeviceBasedOnMCUDID - mcudid value is null/empty :" + mcudid);

        return Optional.empty();
    }

    /**
     * Exact-key read with no user filter and no case folding.
     */
    public Optional<Device> getDevice(String deviceDNSName)
    {
        if (devCache != null)
        {
            Device dev = getAdvancedCacheWithFlag(devCache).get(deviceDNSName);
            if (dev != null)
            {
                return Optional.of(dev);
            }
        }
        return Optional.empty();
    }

    /**
     * @param deviceDNSNameSet
     * @return the cached devices matching the DNS names, or empty if none matched
     */
    public Optional<List<Device>> getDevices(Set<String> deviceDNSNameSet)
    {
        // Batch exact-key reads. Names not in the cache are skipped. A null or empty set, an
        // absent cache, or no hits all give empty. The list follows the set's iteration order.
        List<Device> deviceList = new ArrayList<Device>();
        if (devCache != null && deviceDNSNameSet != null && !deviceDNSNameSet.isEmpty())
        {
            AdvancedCache<String, Device> devadv = getAdvancedCacheWithFlag(devCache);
            for (String deviceDNSName : deviceDNSNameSet)
            {
                Device dev = devadv.get(deviceDNSName);
                if (dev != null)
                {
                    deviceList.add(dev);
                }
            }

            if (!(deviceList.isEmpty()))
                return Optional.of(deviceList);
        } // End of if
        return Optional.empty();
    }

    /**
     * Scans the user's whole authorized list instead of reading the cache by key, which is what
     * makes the case-insensitive match below possible.
     */
    @SuppressWarnings("nls")
    public Optional<Device> getDevice(@NonNull String userName, String deviceDNSName)
    {
        if (devCache != null)
        {
            Optional<List<Device>> optDevList = authDeviceValidate(userName);
            if (optDevList.isPresent())
            {
                // The argument is compared with the stored DNS name ignoring case; a null
                // argument matches nothing.
                Predicate<Device> devDNSFilter = dev -> dev != null
                        && (deviceDNSName != null && deviceDNSName.equalsIgnoreCase(dev.getDnsName()));

                return optDevList.get().stream().filter(devDNSFilter).findFirst();
            }
        }
        return Optional.empty();
    }

    /**
     * Case-insensitive substring search over the user's authorized devices. Example: "web" matches
     * "Web01.corp" and "dbweb", while a blank fragment returns empty rather than every device.
     * Results are collected into a set, so order is not kept.
     */
    @SuppressWarnings("nls")
    public Optional<Set<Device>> getDevicesBasedOnPartailDNSName(@NonNull String userName, String partialDeviceDNSName)
    {
        if (devCache != null && null != partialDeviceDNSName && partialDeviceDNSName.trim().length() > 0)
        {
            Optional<List<Device>> optDevList = authDeviceValidate(userName);
            if (optDevList.isPresent())
            {
                Predicate<Device> devDNSFilter = dev -> dev != null && null != dev.getDnsName()
                        && (dev.getDnsName().toLowerCase().contains(partialDeviceDNSName.toLowerCase()));
                Set<Device> devices = optDevList.get().stream().filter(devDNSFilter).collect(Collectors.toSet());
                if (devices != null && devices.size() > 0)
                    return Optional.of(devices);
            }
        }
        return Optional.empty();
    }

    /**
     * @param userName
     * @param dnsNameSet
     * @return the user's authorized devices whose DNS names are in the set, never null
     */
    public List<Device> getDevices(@NonNull String userName, Set<String> dnsNameSet)
    {
        // Keeps the devices from the user's authorized list whose stored DNS name is in a
        // lower-cased copy of dnsNameSet; null entries in the set are dropped. The result is never
        // null: an empty list covers a null or empty set, an absent cache, or a user with no
        // authorized devices.
        List<Device> deviceList = new ArrayList<Device>();

        if (dnsNameSet != null && !dnsNameSet.isEmpty())
        {
            Set<String> dnsNameLowerSet = new HashSet<String>();
            for (String devName : dnsNameSet)
            {
                if (devName != null)
                {
                    dnsNameLowerSet.add(devName.toLowerCase());
                }
            }
            if (devCache != null)
            {
                Optional<List<Device>> authDevList = authDeviceValidate(userName);
                if (authDevList.isPresent())
                {
                    List<Device> devListRec = authDevList.get();
                    for (Device devRec : devListRec)
                    {
                        if (dnsNameLowerSet.contains(devRec.getDnsName()))
                        {
                            deviceList.add(devRec);
                        }
                    }
                }
            }

            return deviceList;
        } // End of if
        return deviceList;
    }

    /**
     * Filters the authorized list by DeviceType using equals, so a device's type must be exactly
     * the requested value.
     */
    @SuppressWarnings("nls")
    public Optional<List<Device>> getDevices(@NonNull String userName, @NonNull DeviceType deviceType)
    {
        if (devCache != null && deviceType != null)
        {
            Optional<List<Device>> optDevList = authDeviceValidate(userName);
            if (optDevList.isPresent())
            {
                Predicate<Device> devTypeFilter = dev -> dev != null && (deviceType.equals(dev.getDeviceType()));

                List<Device> devices = optDevList.get().stream().filter(devTypeFilter).collect(Collectors.toList());
                if (devices != null && devices.size() > 0)
                    return Optional.of(devices);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns every favourite device in the local cache. The flag is read from each cached Device,
     * and the user name plays no part in the filter.
     */
    @SuppressWarnings("nls")
    public Optional<List<Device>> getAllFavoriteDevices(@NonNull String userName)
    {
        if (devCache != null)
        {
            Predicate<Device> devFavFilter = dev -> dev != null && dev.isFavourite();

            List<Device> devices = getAdvancedCacheWithFlag(devCache).values().parallelStream().filter(devFavFilter)
                    .collect(Collectors.toList());
            if (devices != null && devices.size() > 0)
                return Optional.of(devices);
        }
        return Optional.empty();
    }

    /**
     * The device is resolved by id alone, with no user check. Instance keys for all of the
     * device's associated MO keys are taken from the device-to-instance cache and merged into a
     * set, which drops duplicates. The MOs are then loaded through MODao under the fixed user name
     * "admin". A device with no keys or no mapped instances gives empty.
     */
    @SuppressWarnings("unchecked")
    public Optional<List<MO>> getAssociatedInstances(int deviceID)
    {
        Optional<Device> optDevice = getDevice(deviceID);
        if (optDevice.isPresent())
        {
            Device device = optDevice.get();

            AdvancedCache<TSMOKey, Set<TSMOKey>> devToInstanceCache = getAdvancedCacheDev(deviceInstanceKeyCache);

            CopyOnWriteArrayList<TSMOKey> devMoKeys = device.getAssocDeviceMOKeys();
            Set<TSMOKey> instSet = new HashSet<TSMOKey>();

            if (devMoKeys != null)
            {
                for (TSMOKey devMoKey : devMoKeys)
                {
                    Set<TSMOKey> moKeySet = devToInstanceCache.get(devMoKey);

                    if (moKeySet != null)
                    {
                        instSet.addAll(moKeySet);
                    }
                }
            }

            if (!instSet.isEmpty())
            {
                List<MO> moList = MODao.getInstance().getAllMOs("admin", instSet);
                if (moList != null && moList.size() > 0)
                {
                    return Optional.of(moList);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The same instance collection, but the device must be visible to userName through
     * getDeviceWithFullRBAC; the MO load itself still runs as "admin". An
     * InvalidUserDetailsException is printed and gives empty.
     */
    @SuppressWarnings("unchecked")
    public Optional<List<MO>> getAssociatedInstances(String userName, int deviceID)
    {
        try
        {
            Optional<Device> optDevice = getDeviceWithFullRBAC(userName, deviceID);
            if (optDevice.isPresent())
            {
                Device device = optDevice.get();

                AdvancedCache<TSMOKey, Set<TSMOKey>> devToInstanceCache = getAdvancedCacheDev(deviceInstanceKeyCache);

                CopyOnWriteArrayList<TSMOKey> devMoKeys = device.getAssocDeviceMOKeys();
                Set<TSMOKey> instSet = new HashSet<TSMOKey>();

                if (devMoKeys != null)
                {
                    for (TSMOKey devMoKey : devMoKeys)
                    {
                        Set<TSMOKey> moKeySet = devToInstanceCache.get(devMoKey);

                        if (moKeySet != null)
                        {
                            instSet.addAll(moKeySet);
                        }
                    }
                }

                if (!instSet.isEmpty())
                {
                    List<MO> moList = MODao.getInstance().getAllMOs("admin", instSet);
                    if (moList != null && moList.size() > 0)
                    {
                        return Optional.of(moList);
                    }
                }
            }
        }
        catch (InvalidUserDetailsException e)
        {
            e.printStackTrace();
        }

        return Optional.empty();
    }

    /**
     * @param userName
     * @param dnsNameSet
     * @return the non-device MOs directly associated with the matching devices
     */
    public Optional<List<MO>> getAssociatedInstances1(String userName, Set<String> dnsNameSet)
    {
        // Unlike the other overloads, this one does not use the device-to-instance mapping. It
        // returns the devices' own associated MOs straight from the instance cache, keeping those
        // that have a parent whose MO type is not 1. Example: a device with three associated keys,
        // one missing from the cache and one whose parent has type 1, yields a single MO.
        List<MO> allMos = new ArrayList<MO>();

        List<Device> devList = getDevices(userName, dnsNameSet);
        AdvancedCache<TSMOKey, MO> moCache = getAdvancedCacheWithFlagInst(instanceCache);
        for (Device device : devList)
        {
            CopyOnWriteArrayList<TSMOKey> tsMoKeys = device.getAssocDeviceMOKeys();
            if (tsMoKeys != null && !tsMoKeys.isEmpty())
            {
                // The forEach runs on a sequential stream, so the appends to the plain ArrayList
                // all happen on one thread.
                tsMoKeys.stream().forEach(tsMoKey -> {
                    MO mo = moCache.get(tsMoKey);
                    if (mo != null && mo.getParent() != null && mo.getParent().getMOTypeId() != 1)
                    {
                        allMos.add(mo);
                    }
                });
            }
        }
        if (allMos.size() > 0)
            return Optional.of(allMos);

        return Optional.empty();
    }

    /**
     * @param userName
     * @param dnsNameSet
     * @return the instances associated with the matching devices
     */
    @SuppressWarnings("unchecked")
    public Optional<List<MO>> getAssociatedInstances(String userName, Set<String> dnsNameSet)
    {
        // The same union of instance keys as the single-device overload, but over every device
        // returned by getDevices(userName, dnsNameSet). The MOs are loaded once for the combined
        // key set under "admin".
        List<MO> allMos = new ArrayList<MO>();

        List<Device> devList = getDevices(userName, dnsNameSet);
        Set<TSMOKey> instSet = new HashSet<TSMOKey>();

        AdvancedCache<TSMOKey, Set<TSMOKey>> devToInstanceCache = getAdvancedCacheDev(deviceInstanceKeyCache);

        for (Device device : devList)
        {
            CopyOnWriteArrayList<TSMOKey> devMoKeys = device.getAssocDeviceMOKeys();

            if (devMoKeys != null)
            {
                for (TSMOKey devMoKey : devMoKeys)
                {
                    Set<TSMOKey> moKeySet = devToInstanceCache.get(devMoKey);

                    if (moKeySet != null)
                    {
                        instSet.addAll(moKeySet);
                    }
                }
            }
        }
        if (!instSet.isEmpty())
        {
            List<MO> moList = MODao.getInstance().getAllMOs("admin", instSet);
            if (moList != null && moList.size() > 0)
            {
                return Optional.of(moList);
            }
        }
        if (allMos.size() > 0)
            return Optional.of(allMos);

        return Optional.empty();
    }

    /**
     * Scans the whole instance cache instead of the device-to-instance mapping. An MO qualifies
     * when it belongs to dataProviderID, has a parent whose type is not 1, and the device key
     * rebuilt from its server id and device id is one of the device's associated keys. Example: an
     * MO on server 7 with device id 42 qualifies when the device lists TSMOKey(7, MOKey(1, 42)).
     * The device must be visible to the user, and a component with dataProviderID must exist.
     */
    public Optional<List<MO>> getAssociatedInstances(String userName, int deviceID, int dataProviderID)
    {
        Optional<Device> optDevice = getDevice(userName, deviceID);
        if (optDevice.isPresent() && ComponentsDAO.getComponentById(dataProviderID).isPresent())
        {
            Device device = optDevice.get();

            // From instance cache it self we are fetching
            Predicate<MO> dpFilter = mo -> mo != null && !mo.getTsmoKey().isNull() && mo.getTsmoKey().getServerID() == dataProviderID;

            // A new TSMOKey is built for each MO, and contains matches it through equals, so the
            // match depends on TSMOKey comparing by value.
            Predicate<MO> moFilter = mo -> mo != null && mo.getParent() != null && mo.getParent().getMOTypeId() != 1
                    && device.getAssocDeviceMOKeys() != null && device.getAssocDeviceMOKeys().size() > 0
                    && device.getAssocDeviceMOKeys()
                            .contains(new TSMOKey(mo.getTsmoKey().getServerID(), new MOKey(1, mo.getDeviceID())));

            List<MO> mos = getAdvancedCacheWithFlagInst(instanceCache).values().parallelStream().filter(dpFilter).filter(moFilter)
                    .collect(Collectors.toList());
            if (mos != null && mos.size() > 0)
            {
                return Optional.of(mos);
            }
        }
        return Optional.empty();
    }

    /**
     * Get Associated Patrol Agent MOs to Device ID
     * 
     * @param userName
     * @param deviceID
     * @return
     */
    public Optional<List<MO>> getAssociatedPatrolAgentMOs(String userName, int deviceID)
    {
        // Agent MOs are tied to a device through an attribute that holds a device MO key, and an
        // agent qualifies when that key is one of the device's associated keys. The candidates are
        // the agent-type MOs of every TSIM component, fetched through MODao for this user, merged,
        // then filtered. The device itself must be visible to the user.
        Optional<Device> optDev = getDevice(userName, deviceID);

        if (optDev.isPresent())
        {
            Predicate<MO> devFilter = mo -> {
                if (mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0
                        && optDev.get().getAssocDeviceMOKeys() != null)
                {
                    // The attribute value is cast to TSMOKey; MOs without it are excluded by the
                    // null check below.
                    TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                            .get(new AttributeKey(Util.PATROL_AGENT_ASSOC_DEVICE_ATTR_ID));

                    if (assocDeviceKey != null)
                        return optDev.get().getAssocDeviceMOKeys().contains(assocDeviceKey);
                }

                return false;
            };

            // Only components of type "TSIM" are searched, so agents from providers of other types
            // are never candidates.
            Optional<List<IComponentType>> tsimDpsOpt = ComponentsDAO.getComponentsByType("TSIM");
            if (tsimDpsOpt.isPresent())
            {
                // collect with ArrayList::new and addAll as accumulator and combiner is a mutable
                // reduction: each parallel worker fills its own list and the lists are then
                // joined, so no list is written by two threads.
                List<MO> mos = tsimDpsOpt.get().parallelStream().map(dp -> {
                    ArrayList<MO> molist = new ArrayList<MO>();

                    MODao.getInstance()
                            .getMOs(userName,
                                    new TSMOTypeKey(dp.getServerID(), Util.PATROL_AGENT_MOTYPE_ID))
                            .ifPresent(molist::addAll);

                    return molist;
                }).collect(ArrayList::new, ArrayList::addAll, ArrayList::addAll);

                if (null != mos && mos.size() > 0)
                {
                    List<MO> patrolMOs = mos.parallelStream().filter(devFilter).collect(Collectors.toList());

                    if (null != patrolMOs && patrolMOs.size() > 0)
                        return Optional.of(patrolMOs);
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Get Associated Patrol Agent MOs to Device ID and Dp ID
     * 
     * @param userName
     * @param deviceID
     * @param dataProviderID
     * @return
     */
    public Optional<List<MO>> getAssociatedPatrolAgentMOs(String userName, int deviceID, int dataProviderID)
    {
        // Single-provider form: after checking that a component with that id exists, only the
        // agent MOs of dataProviderID are fetched, then filtered by device association the same
        // way.
        Optional<Device> optDev = getDevice(userName, deviceID);
        if (optDev.isPresent() && ComponentsDAO.getComponentById(dataProviderID).isPresent())
        {
            Predicate<MO> devFilter = mo -> {
                if (mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0
                        && optDev.get().getAssocDeviceMOKeys() != null)
                {
                    TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                            .get(new AttributeKey(Util.PATROL_AGENT_ASSOC_DEVICE_ATTR_ID));
                    if (assocDeviceKey != null)
                    {
                        return optDev.get().getAssocDeviceMOKeys().contains(assocDeviceKey);
                    }
                }
                return false;
            };

            Optional<List<MO>> moOpt = MODao.getInstance().getMOs(userName,
                    new TSMOTypeKey(dataProviderID, Util.PATROL_AGENT_MOTYPE_ID));
            if (moOpt.isPresent())
            {
                List<MO> patrolMOs = moOpt.get().parallelStream().filter(devFilter).collect(Collectors.toList());

                if (null != patrolMOs && patrolMOs.size() > 0)
                    return Optional.of(patrolMOs);
            }
        }
        return Optional.empty();
    }

    /**
     * Get Associated TSIM IS ServicesMOs to Device ID
     * 
     * @param userName
     * @param deviceID
     * @return
     */
    public Optional<List<MO>> getAssociatedTSIMISs(String userName, int deviceID)
    {
        // Applies the agent lookup's device-association rule to integration-service MOs. The
        // association attribute and MO type come from the IS constants, and the candidates come
        // from every TSIM component.
        Optional<Device> optDev = getDevice(userName, deviceID);
        if (optDev.isPresent())
        {
            Predicate<MO> devFilter = mo -> {
                if (mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0
                        && optDev.get().getAssocDeviceMOKeys() != null)
                {
                    TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                            .get(new AttributeKey(Util.IS_AGENT_ASSOC_DEVICE_ATTR_ID));

                    if (assocDeviceKey != null)
                        return optDev.get().getAssocDeviceMOKeys().contains(assocDeviceKey);
                }

                return false;
            };

            Optional<List<IComponentType>> tsimDpsOpt = ComponentsDAO.getComponentsByType("TSIM");
            if (tsimDpsOpt.isPresent())
            {
                List<MO> mos = tsimDpsOpt.get().parallelStream().map(dp -> {
                    ArrayList<MO> molist = new ArrayList<MO>();

                    MODao.getInstance()
                            .getMOs(userName, new TSMOTypeKey(dp.getServerID(), Util.IS_AGENT_MOTYPE_ID))
                            .ifPresent(molist::addAll);

                    return molist;
                }).collect(ArrayList::new, ArrayList::addAll, ArrayList::addAll);

                if (null != mos && mos.size() > 0)
                {
                    List<MO> tsimISMOs = mos.parallelStream().filter(devFilter).collect(Collectors.toList());

                    if (null != tsimISMOs && tsimISMOs.size() > 0)
                        return Optional.of(tsimISMOs);
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Get Associated TSIM IS service MO to Device ID and Dp ID
     * 
     * @param userName
     * @param deviceID
     * @param dataProviderID
     * @return
     */
    public Optional<List<MO>> getAssociatedTSIMISs(String userName, int deviceID, int dataProviderID)
    {
        // Single-provider form of the integration-service lookup; a component with that id must
        // exist.
        Optional<Device> optDev = getDevice(userName, deviceID);
        if (optDev.isPresent() && ComponentsDAO.getComponentById(dataProviderID).isPresent())
        {
            Predicate<MO> devFilter = mo -> {
                if (mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0
                        && optDev.get().getAssocDeviceMOKeys() != null)
                {
                    TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                            .get(new AttributeKey(Util.IS_AGENT_ASSOC_DEVICE_ATTR_ID));
                    if (assocDeviceKey != null)
                    {
                        return optDev.get().getAssocDeviceMOKeys().contains(assocDeviceKey);
                    }
                }
                return false;
            };

            Optional<List<MO>> moOpt = MODao.getInstance().getMOs(userName,
                    new TSMOTypeKey(dataProviderID, Util.IS_AGENT_MOTYPE_ID));
            if (moOpt.isPresent())
            {
                List<MO> tsimISMOs = moOpt.get().parallelStream().filter(devFilter).collect(Collectors.toList());

                if (null != tsimISMOs && tsimISMOs.size() > 0)
                    return Optional.of(tsimISMOs);
            }
        }
        return Optional.empty();
    }

    /**
     * @param userName
     * @param dataProviderID
     * @return the user's devices associated with the data provider, or empty if none
     */
    public Optional<List<Device>> getAllDevices(String userName, int dataProviderID)
    {
        // Keeps the devices in the user's authorized list that have at least one associated MO key
        // from dataProviderID. Null keys and keys whose isNull() is true are ignored.
        Optional<List<Device>> optDevices = getAllDevices(userName);
        if (optDevices.isPresent())
        {
            Predicate<Device> deviceFilter = dev -> dev != null && dev.getAssocDeviceMOKeys() != null
                    && dev.getAssocDeviceMOKeys().stream()
                            .filter(moKey -> moKey != null && !moKey.isNull() && moKey.getServerID() == dataProviderID).count() > 0;

            List<Device> deviceMOs = optDevices.get().parallelStream().filter(deviceFilter).collect(Collectors.toList());
            if (deviceMOs != null && deviceMOs.size() > 0)
            {
                return Optional.of(deviceMOs);
            }
        }
        return Optional.empty();
    }

    /**
     * The same provider filter over every cached device with no user scope; deleteDeviceCache uses
     * it to find the devices a provider touches.
     */
    public Optional<List<Device>> getAllDevices(int dataProviderID)
    {
        Optional<List<Device>> optDevices = getAllDevices();
        if (optDevices.isPresent())
        {
            Predicate<Device> deviceFilter = dev -> dev != null && dev.getAssocDeviceMOKeys() != null
                    && dev.getAssocDeviceMOKeys().stream()
                            .filter(moKey -> moKey != null && !moKey.isNull() && moKey.getServerID() == dataProviderID).count() > 0;

            List<Device> deviceMOs = optDevices.get().parallelStream().filter(deviceFilter).collect(Collectors.toList());
            if (deviceMOs != null && deviceMOs.size() > 0)
            {
                return Optional.of(deviceMOs);
            }
        }
        return Optional.empty();
    }

    /**
     * Tenant filter over the whole cache. userName is not consulted, so this returns the same as
     * getDevices(String). A null or empty tenant returns empty; otherwise the device cache is used
     * without a null check.
     */
    @SuppressWarnings({ "unchecked", "nls" })
    public Optional<List<Device>> getDevices(String userName, String tenantid)
    {
        if (tenantid != null && tenantid.length() > 0)
        {
            Predicate<Device> tenantIdFilter = dev -> null != dev && null != dev.getTenantid()
                    && belongsToTenant(dev, tenantid);

            List<Device> devices = getAdvancedCacheWithFlag(devCache).values().parallelStream().filter(tenantIdFilter)
                    .collect(Collectors.toList());
            if (devices != null && devices.size() > 0)
                return Optional.of(devices);
        }

        return Optional.empty();
    }

    /**
     * Devices whose comma-separated tenant list contains tenantid, using belongsToTenant's
     * trimmed, case-insensitive match.
     */
    @SuppressWarnings({ "unchecked", "nls" })
    public Optional<List<Device>> getDevices(String tenantid)
    {
        if (tenantid != null && tenantid.length() > 0)
        {
            Predicate<Device> tenantIdFilter = dev -> null != dev && null != dev.getTenantid()
                    && belongsToTenant(dev, tenantid);

            List<Device> devices = getAdvancedCacheWithFlag(devCache).values().parallelStream().filter(tenantIdFilter)
                    .collect(Collectors.toList());
            if (devices != null && devices.size() > 0)
                return Optional.of(devices);
        }

        return Optional.empty();
    }

    /**
     * Counts instead of listing, with the same tenant rule. A null or empty tenant counts as 0
     * without touching the cache.
     */
    public long getDeviceCount(String userName, String tenantid)
    {
        if (tenantid != null && tenantid.length() > 0)
        {
            Predicate<Device> tenantIdFilter = dev -> null != dev && null != dev.getTenantid()
                    && belongsToTenant(dev, tenantid);

            long devCount = getAdvancedCacheWithFlag(devCache).values().parallelStream().filter(tenantIdFilter).count();

            return devCount;
        }

        return 0;

    }

    /**
     * Get Associated Patrol Agent MOs to Device ID filtered by connection status
     * 
     * @param userName
     * @param deviceID
     * @param connStatus
     * @return
     */
    @SuppressWarnings("nls")
    public Optional<List<MO>> getAssociatedPatrolAgentMOs(String userName, int deviceID, String connStatus)
    {
        // Adds a connection-status filter to the all-provider agent lookup. A connected provider
        // always has its agents fetched. For "Agent Disconnected" it keeps agents whose status
        // attribute is anything but "Connection Active"; for any other status it keeps exact
        // matches. A provider that is not connected is fetched only when "Agent Disconnected" is
        // requested, and then all its agents count. Device association is applied afterwards to
        // the merged list.
        if (connStatus != null)
        {
            Optional<Device> optDev = getDevice(userName, deviceID);
            if (optDev.isPresent())
            {
                Predicate<MO> devFilter = mo -> {
                    if (mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0
                            && optDev.get().getAssocDeviceMOKeys() != null)
                    {
                        TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                                .get(new AttributeKey(Util.PATROL_AGENT_ASSOC_DEVICE_ATTR_ID));

                        if (assocDeviceKey != null)
                            return optDev.get().getAssocDeviceMOKeys().contains(assocDeviceKey);
                    }

                    return false;
                };

                Optional<List<IComponentType>> tsimDpsOpt = ComponentsDAO.getComponentsByType("TSIM");
                if (tsimDpsOpt.isPresent())
                {
                    // Example: provider A is connected with agents in states active, down and
                    // missing, and provider B is disconnected with two agents, all associated with
                    // the device. "Agent Disconnected" yields A's down and missing agents plus
                    // both of B's. "Connection Active" yields only A's active agent.
                    List<MO> mos = tsimDpsOpt.get().parallelStream().map(dp -> {
                        ArrayList<MO> molist = new ArrayList<MO>();
                        List<MO> actualMOList = new ArrayList<MO>();

                        // Agents of a disconnected data provider are only fetched when disconnected agents are requested
                        if (dp.getConnectionStatus() == Component.ConnectionStatus.CONNECTED
                                || "Agent Disconnected".equalsIgnoreCase(connStatus))
                        {
                            MODao.getInstance().getMOs(userName, new TSMOTypeKey(dp.getServerID(), Util.PATROL_AGENT_MOTYPE_ID))
                                    .ifPresent(molist::addAll);
                        }

                        // The connected test is repeated because a disconnected provider reaches
                        // this point only for "Agent Disconnected", where its MOs are kept without
                        // reading their status.
                        if (dp.getConnectionStatus() == Component.ConnectionStatus.CONNECTED)
                        {
                            if ("Agent Disconnected".equalsIgnoreCase(connStatus))
                            {
                                // "Connection Active" is the receiver, so a missing status
                                // attribute counts as disconnected instead of throwing.
                                actualMOList = molist.stream()
                                        .filter(mo -> !"Connection Active".equals(mo.getAttrValues().get(new AttributeKey(Util.PATROL_AGENT_CONN_STATUS_ATTR_ID))))
                                        .collect(Collectors.toList());
                            }
                            else
                            {
                                // The requested status is compared case-sensitively here, although
                                // the "Agent Disconnected" test above ignores case.
                                actualMOList = molist.stream()
                                        .filter(mo -> connStatus.equals(mo.getAttrValues().get(new AttributeKey(Util.PATROL_AGENT_CONN_STATUS_ATTR_ID))))
                                        .collect(Collectors.toList());
                            }
                        }
                        else
                        {
                            actualMOList.addAll(molist);
                        }

                        return actualMOList;
                    }).collect(ArrayList::new, ArrayList::addAll, ArrayList::addAll);

                    if (null != mos && mos.size() > 0)
                    {
                        List<MO> patrolMOs = mos.parallelStream().filter(devFilter).collect(Collectors.toList());

                        if (null != patrolMOs && patrolMOs.size() > 0)
                            return Optional.of(patrolMOs);
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Get Associated Patrol Agent MOs to Device ID and Dp ID filtered by connection status
     * 
     * @param userName
     * @param deviceID
     * @param dataProviderID
     * @param connStatus
     * @return
     */
    @SuppressWarnings("nls")
    public Optional<List<MO>> getAssociatedPatrolAgentMOs(String userName, int deviceID, int dataProviderID,
            String connStatus)
    {
        // Single-provider form of the status filter. It picks one predicate up front from the
        // provider's connection state and the requested status. A disconnected provider with
        // "Agent Disconnected" keeps all agents, and a disconnected provider with "Connection
        // Active" keeps none. Every other case uses the same per-MO rules as the all-provider
        // version. The MOs are fetched in every case, and device association is checked before
        // status.
        if (connStatus != null)
        {
            Optional<Device> optDev = getDevice(userName, deviceID);
            if (optDev.isPresent())
            {
                Optional<IComponentType> componentById = ComponentsDAO.getComponentById(dataProviderID);
                if (componentById.isPresent())
                {
                    Predicate<MO> devFilter = mo -> {
                        if (mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0
                                && optDev.get().getAssocDeviceMOKeys() != null)
                        {
                            TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                                    .get(new AttributeKey(Util.PATROL_AGENT_ASSOC_DEVICE_ATTR_ID));
                            if (assocDeviceKey != null)
                            {
                                return optDev.get().getAssocDeviceMOKeys().contains(assocDeviceKey);
                            }
                        }
                        return false;
                    };

                    IComponentType component = componentById.get();
                    Predicate<MO> statusFilter = null;

                    // A disconnected data provider counts all of its agents as disconnected
                    if (component.getConnectionStatus() != Component.ConnectionStatus.CONNECTED
                            && "Agent Disconnected".equalsIgnoreCase(connStatus))
                    {
                        statusFilter = x -> true;
                    }
                    else if (component.getConnectionStatus() != Component.ConnectionStatus.CONNECTED
                            && "Connection Active".equalsIgnoreCase(connStatus))
                    {
                        // Any other status requested for a disconnected provider reaches the last
                        // branch and is matched against the stored attribute as usual.
                        statusFilter = x -> false;
                    }
                    else if ("Agent Disconnected".equalsIgnoreCase(connStatus))
                    {
                        statusFilter = mo -> !"Connection Active".equals(mo.getAttrValues().get(new AttributeKey(Util.PATROL_AGENT_CONN_STATUS_ATTR_ID)));
                    }
                    else
                    {
                        statusFilter = mo -> connStatus.equals(mo.getAttrValues().get(new AttributeKey(Util.PATROL_AGENT_CONN_STATUS_ATTR_ID)));
                    }

                    Optional<List<MO>> moOpt = MODao.getInstance().getMOs(userName,
                            new TSMOTypeKey(dataProviderID, Util.PATROL_AGENT_MOTYPE_ID));
                    if (moOpt.isPresent())
                    {
                        List<MO> patrolMOs = moOpt.get().parallelStream().filter(devFilter).filter(statusFilter)
                                .collect(Collectors.toList());

                        if (null != patrolMOs && patrolMOs.size() > 0)
                            return Optional.of(patrolMOs);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Get Associated MFD Patrol Agent MOs to Device ID
     * 
     * @param userName
     * @param deviceID
     * @return
     */
    public Optional<List<MO>> getAssociatedMFDPatrolAgentMOs(String userName, int deviceID)
    {
        // Reads agent-type MOs straight from the instance cache across all providers, keeps those
        // associated with the device, and keeps only those whose MFD status attribute parses to
        // MFDConstants.MFD_STATE_SET. A missing or non-numeric status fails the parse, because
        // Integer.parseInt throws NumberFormatException for null too, and the MO is dropped.
        Optional<Device> optDev = getDevice(userName, deviceID);
        if (optDev.isPresent())
        {
            // isNull() is checked before getMoKey, so MOs without a real key are skipped before
            // their type is read.
            Predicate<MO> moFilter = mo -> mo != null && !mo.getTsmoKey().isNull()
                    && mo.getTsmoKey().getMoKey().getMOTypeId() == Util.PATROL_AGENT_MOTYPE_ID;

            Predicate<MO> devFilter = mo -> {
                if (mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0
                        && optDev.get().getAssocDeviceMOKeys() != null)
                {
                    TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                            .get(new AttributeKey(Util.PATROL_AGENT_ASSOC_DEVICE_ATTR_ID));
                    if (assocDeviceKey != null)
                    {
                        return optDev.get().getAssocDeviceMOKeys().contains(assocDeviceKey);
                    }
                }
                return false;
            };

            Predicate<MO> mfdFilter = mo -> {
                try
                {
                    if (Integer.parseInt((String) mo.getAttrValues().get(new AttributeKey(Util.PATROL_AGENT_MFD_STATUS_ATTR_ID))) != MFDConstants.MFD_STATE_SET)
                        return false;

                    return true;
                }
                catch (NumberFormatException e)
                {
                    return false;
                }
            };

            List<MO> patrolMOs = getAdvancedCacheWithFlagInst(instanceCache).values().parallelStream().filter(moFilter)
                    .filter(devFilter).filter(mfdFilter).collect(Collectors.toList());
            if (patrolMOs != null && patrolMOs.size() > 0)
            {
                return Optional.of(patrolMOs);
            }
        }
        return Optional.empty();
    }

    /**
     * Get Associated MFD Patrol Agent MOs to Device ID and Dp ID
     * 
     * @param userName
     * @param deviceID
     * @param dataProviderID
     * @return
     */
    public Optional<List<MO>> getAssociatedMFDPatrolAgentMOs(String userName, int deviceID, int dataProviderID)
    {
        // The same MFD agent filter with an added provider-id filter; the key checks run before
        // the attribute reads.
        Optional<Device> optDev = getDevice(userName, deviceID);
        if (optDev.isPresent() && ComponentsDAO.getComponentById(dataProviderID).isPresent())
        {
            Predicate<MO> dpFilter = mo -> mo != null && !mo.getTsmoKey().isNull()
                    && mo.getTsmoKey().getServerID() == dataProviderID;

            Predicate<MO> moFilter = mo -> mo != null && !mo.getTsmoKey().isNull()
                    && mo.getTsmoKey().getMoKey().getMOTypeId() == Util.PATROL_AGENT_MOTYPE_ID;

            Predicate<MO> devFilter = mo -> {
                if (mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0
                        && optDev.get().getAssocDeviceMOKeys() != null)
                {
                    TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                            .get(new AttributeKey(Util.PATROL_AGENT_ASSOC_DEVICE_ATTR_ID));
                    if (assocDeviceKey != null)
                    {
                        return optDev.get().getAssocDeviceMOKeys().contains(assocDeviceKey);
                    }
                }
                return false;
            };

            Predicate<MO> mfdFilter = mo -> {
                try
                {
                    if (Integer.parseInt((String) mo.getAttrValues().get(new AttributeKey(Util.PATROL_AGENT_MFD_STATUS_ATTR_ID))) != MFDConstants.MFD_STATE_SET)
                        return false;

                    return true;
                }
                catch (NumberFormatException e)
                {
                    return false;
                }
            };

            List<MO> patrolMOs = getAdvancedCacheWithFlagInst(instanceCache).values().parallelStream().filter(dpFilter)
                    .filter(moFilter).filter(devFilter).filter(mfdFilter).collect(Collectors.toList());
            if (patrolMOs != null && patrolMOs.size() > 0)
            {
                return Optional.of(patrolMOs);
            }
        }
        return Optional.empty();
    }

    /**
     * Get Associated TSIM IS service MOs to Device ID filtered by connection status
     * 
     * @param userName
     * @param deviceID
     * @param connStatus
     * @return
     */
    @SuppressWarnings("nls")
    public Optional<List<MO>> getAssociatedTSIMISs(String userName, int deviceID, String connStatus)
    {
        // Integration-service version of the all-provider status filter. It follows the same
        // per-provider rules, using the IS status and association attributes.
        if (connStatus != null)
        {
            Optional<Device> optDev = getDevice(userName, deviceID);
            if (optDev.isPresent())
            {
                Predicate<MO> devFilter = mo -> {
                    if (mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0
                            && optDev.get().getAssocDeviceMOKeys() != null)
                    {
                        TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                                .get(new AttributeKey(Util.IS_AGENT_ASSOC_DEVICE_ATTR_ID));

                        if (assocDeviceKey != null)
                            return optDev.get().getAssocDeviceMOKeys().contains(assocDeviceKey);
                    }

                    return false;
                };

                Optional<List<IComponentType>> tsimDpsOpt = ComponentsDAO.getComponentsByType("TSIM");
                if (tsimDpsOpt.isPresent())
                {
                    List<MO> mos = tsimDpsOpt.get().parallelStream().map(dp -> {
                        ArrayList<MO> molist = new ArrayList<MO>();
                        List<MO> actualMOList = new ArrayList<MO>();

                        // Services of a disconnected data provider are only fetched when disconnected ones are requested
                        if (dp.getConnectionStatus() == Component.ConnectionStatus.CONNECTED
                                || "Agent Disconnected".equalsIgnoreCase(connStatus))
                        {
                            MODao.getInstance().getMOs(userName, new TSMOTypeKey(dp.getServerID(), Util.IS_AGENT_MOTYPE_ID))
                                    .ifPresent(molist::addAll);
                        }

                        if (dp.getConnectionStatus() == Component.ConnectionStatus.CONNECTED)
                        {
                            if ("Agent Disconnected".equalsIgnoreCase(connStatus))
                            {
                                actualMOList = molist.stream()
                                        .filter(mo -> !"Connection Active".equals(mo.getAttrValues().get(new AttributeKey(Util.IS_AGENT_CONN_STATUS_ATTR_ID))))
                                        .collect(Collectors.toList());
                            }
                            else
                            {
                                actualMOList = molist.stream()
                                        .filter(mo -> connStatus.equals(mo.getAttrValues().get(new AttributeKey(Util.IS_AGENT_CONN_STATUS_ATTR_ID))))
                                        .collect(Collectors.toList());
                            }
                        }
                        else
                        {
                            actualMOList.addAll(molist);
                        }

                        return actualMOList;
                    }).collect(ArrayList::new, ArrayList::addAll, ArrayList::addAll);

                    if (null != mos && mos.size() > 0)
                    {
                        List<MO> tsimISMOs = mos.parallelStream().filter(devFilter).collect(Collectors.toList());

                        if (null != tsimISMOs && tsimISMOs.size() > 0)
                            return Optional.of(tsimISMOs);
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Get Associated TSIM IS service MOs to Device ID and Dp ID filtered by connection status
     * 
     * @param userName
     * @param deviceID
     * @param dataProviderID
     * @param connStatus
     * @return
     */
    @SuppressWarnings("nls")
    public Optional<List<MO>> getAssociatedTSIMISs(String userName, int deviceID, int dataProviderID, String connStatus)
    {
        // Integration-service version of the single-provider status filter. The predicate is
        // chosen the same way; only the two tests in each condition are written in the opposite
        // order.
        if (connStatus != null)
        {
            Optional<Device> optDev = getDevice(userName, deviceID);
            if (optDev.isPresent())
            {
                Optional<IComponentType> componentById = ComponentsDAO.getComponentById(dataProviderID);
                if (componentById.isPresent())
                {
                    Predicate<MO> devFilter = mo -> {
                        if (mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0
                                && optDev.get().getAssocDeviceMOKeys() != null)
                        {
                            TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                                    .get(new AttributeKey(Util.IS_AGENT_ASSOC_DEVICE_ATTR_ID));
                            if (assocDeviceKey != null)
                            {
                                return optDev.get().getAssocDeviceMOKeys().contains(assocDeviceKey);
                            }
                        }
                        return false;
                    };

                    IComponentType component = componentById.get();
                    Predicate<MO> statusFilter = null;

                    // A disconnected data provider counts all of its services as disconnected
                    if ("Agent Disconnected".equalsIgnoreCase(connStatus)
                            && component.getConnectionStatus() != Component.ConnectionStatus.CONNECTED)
                    {
                        statusFilter = x -> true;
                    }
                    else if ("Connection Active".equalsIgnoreCase(connStatus)
                            && component.getConnectionStatus() != Component.ConnectionStatus.CONNECTED)
                    {
                        statusFilter = x -> false;
                    }
                    else if ("Agent Disconnected".equalsIgnoreCase(connStatus))
                    {
                        statusFilter = mo -> !"Connection Active".equals(mo.getAttrValues().get(new AttributeKey(Util.IS_AGENT_CONN_STATUS_ATTR_ID)));
                    }
                    else
                    {
                        statusFilter = mo -> connStatus.equals(mo.getAttrValues().get(new AttributeKey(Util.IS_AGENT_CONN_STATUS_ATTR_ID)));
                    }

                    Optional<List<MO>> moOpt = MODao.getInstance().getMOs(userName,
                            new TSMOTypeKey(dataProviderID, Util.IS_AGENT_MOTYPE_ID));
                    if (moOpt.isPresent())
                    {
                        List<MO> tsimISMOs = moOpt.get().parallelStream().filter(devFilter).filter(statusFilter)
                                .collect(Collectors.toList());

                        if (null != tsimISMOs && tsimISMOs.size() > 0)
                            return Optional.of(tsimISMOs);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * @param username
     * @param dataProviderID
     * @param deviceID
     * @return the parent device id stored on the device MO of the data provider, or 0
     */
    public int getParentDeviceID(String username, int dataProviderID, int deviceID)
    {
        // Takes the first associated MO key of the device on dataProviderID, loads that MO through
        // MODao for the user, and parses its parent-host attribute as an integer id. Returns 0 for
        // non-positive ids, a device not visible to the user, no key on that provider, a missing
        // MO or attribute, or a non-numeric value, so callers cannot tell these cases apart.
        // Example: "105" returns 105, while "host-a" is logged and returns 0.
        if (dataProviderID > 0 && deviceID > 0)
        {
            Optional<Device> deviceOpt = getDevice(username, deviceID);
            if (deviceOpt.isPresent())
            {
                Device device = deviceOpt.get();
                Predicate<TSMOKey> dpFilter = devKey -> devKey.getServerID() == dataProviderID;
                // findFirst keeps list order even on a parallel stream, so if a device had two
                // keys on one provider, the earlier one is used.
                Optional<TSMOKey> tsimDevKeyOpt = device.getAssocDeviceMOKeys().parallelStream().filter(dpFilter)
                        .findFirst();
                if (tsimDevKeyOpt.isPresent())
                {
                    Optional<MO> devMOOpt = MODao.getInstance().getMO(username, tsimDevKeyOpt.get());
                    if (devMOOpt.isPresent() && devMOOpt.get().getAttrValues() != null)
                    {
                        String parentDevID = (String) devMOOpt.get().getAttrValues().get(new AttributeKey(Util.TSIM_DEVICE_PARENT_HOST_ATTR_ID));
                        if (parentDevID != null)
                        {
                            try
                            {
                                return Integer.parseInt(parentDevID);
                            }
                            catch (NumberFormatException nfe)
                            {
                                LOGGER.error("BMC_TS-CA000008E", nfe);
                                return 0;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the devices whose DNS name is in the given set, matched exactly by contains. The
     * device cache is used without a null check, and the returned set holds Device objects typed
     * as Object.
     */
    public Set<Object> getAllDevices(Set<Object> devDNSName)
    {
        Predicate<Device> devDNSPred = dev -> devDNSName.contains(dev.getDnsName());
        Set<Object> devObjects = getAdvancedCacheWithFlag(devCache).values().stream().filter(devDNSPred).collect(Collectors.toSet());

        return devObjects;
    }

    /**
     * @param devIds
     * @return the cached devices for the given device ids
     */
    public Set<Object> getAllDevicesForDeviceIds(Set<Object> devIds)
    {
        // Each element must be an Integer, because it is cast before use. An id without a DNS
        // mapping resolves to an empty name and is skipped when the cache has nothing under it.
        Set<Object> devObjects = new HashSet<Object>();
        if (devCache != null)
        {
            AdvancedCache<String, Device> devadv = getAdvancedCacheWithFlag(devCache);

            for (Object devIdObj : devIds)
            {
                Integer devId = (Integer) devIdObj;
                String deviceDNS = getDeviceDNSNameForID(devId);
                Device deviceForDns = devadv.get(deviceDNS);
                if (deviceForDns != null)
                {
                    devObjects.add(deviceForDns);
                }
            }
        }
        return devObjects;
    }

    /**
     * Insert the new device to table
     * 
     * @param device - cannot be null
     * @return the inserted device id, or -1 if the device was not inserted
     */
    @SuppressWarnings("nls")
    public int addDevice(@NonNull Device device)
    {
        // Inserts only when the DNS name is non-blank and no device is cached under its
        // lower-cased form, so the cache serves as the uniqueness check. On a positive generated
        // id, the id is written back into the device and both caches get the lower-cased name.
        // Returns -1 when the insert is skipped or Hibernate fails; in the failure case the
        // transaction is rolled back.
        Integer deviceID = -1;
        Transaction trans = null;

        if (device != null)
        {
            String deviceDNSName = device.getDnsName();

            try
            {

                // The lower-cased name is used only for this check and for the cache keys; the
                // device is saved with its DNS name as given.
                if ((null != deviceDNSName && deviceDNSName.trim().length() > 0
                        && getAdvancedCacheWithFlag(devCache).get(deviceDNSName.toLowerCase()) == null))
                {
                    Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                    trans = session.beginTransaction();

                    // save returns the generated identifier, cast to Integer. The caches are
                    // updated only after the commit succeeds, so a failed commit leaves them
                    // untouched.
                    deviceID = (Integer) session.save(device);
                    trans.commit();

                    if (deviceID > 0)
                    {
                        if (LOGGER.isDebugEnabled())
                            LOGGER.debug("Device inserted successfully in database and device id is:" + deviceID);

                        device.setDeviceID(deviceID);
                        getAdvancedCacheWithFlag(devCache).put(device.getDnsName().toLowerCase(), device);
                        // Both caches are written together because id-based reads reach the device
                        // cache only through this mapping.
                        devDbIdToDNSNameCache.put(deviceID, device.getDnsName().toLowerCase());
                    }

                }
                else
                {
                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Device insertion failed due to Device DNS name is null or Device already existed in cache:"
                                + deviceDNSName);
                }

            }
            catch (HibernateException e)
            {
                if (trans != null)
                    trans.rollback();

                LOGGER.error("BMC_TS-CA000010E", deviceDNSName);
                LOGGER.info(e.getMessage());
            }
            finally
            {
            }
        }
        return deviceID;

    }

    /**
     * Same insertion rules and return values as addDevice(Device). The user name is not used, and
     * a skipped insert is logged at info level instead of debug.
     */
    @SuppressWarnings("nls")
    public int addDevice(@NonNull String userName, @NonNull Device device)
    {
        Integer deviceID = -1;
        Transaction trans = null;

        if (device != null)
        {
            String deviceDNSName = device.getDnsName();

            try
            {

                // As in addDevice(Device), the existence check uses the lower-cased DNS name,
                // the same form the cache put below uses.
                if ((null != deviceDNSName && deviceDNSName.trim().length() > 0
                        && getAdvancedCacheWithFlag(devCache).get(deviceDNSName.toLowerCase()) == null))
                {
                    Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                    trans = session.beginTransaction();

                    deviceID = (Integer) session.save(device);
                    trans.commit();

                    if (deviceID > 0)
                    {
                        if (LOGGER.isDebugEnabled())
                            LOGGER.debug("Device inserted successfully in database and device id is:" + deviceID);

                        device.setDeviceID(deviceID);
                        getAdvancedCacheWithFlag(devCache).put(device.getDnsName().toLowerCase(), device);
                        devDbIdToDNSNameCache.put(deviceID, device.getDnsName().toLowerCase());
                    }

                }
                else
                {
                    LOGGER.info("Device insertion failed due to Device DNS name is null or Device already existed in cache:"
                            + deviceDNSName);
                }

            }
            catch (HibernateException e)
            {
                if (trans != null)
                    trans.rollback();

                LOGGER.error("BMC_TS-CA000010E", deviceDNSName);
                LOGGER.info(e.getMessage());
            }
            finally
            {
            }
        }
        return deviceID;

    }

    /**
     * Update the existing device from db and cache with new device POJO
     * 
     * @param device
     */
    @SuppressWarnings("nls")
    public void updateDevice(@NonNull String userName, @NonNull Device device)
    {
        // Updates only devices already cached under the lower-cased DNS name, then replaces the
        // cached entry with the given object. A device whose current name has no cache entry is
        // not written to the database. userName is not used.
        Transaction trans = null;

        if (device != null)
        {
            String deviceDNSName = device.getDnsName();

            try
            {

                if ((null != deviceDNSName && deviceDNSName.trim().length() > 0
                        && getAdvancedCacheWithFlag(devCache).get(deviceDNSName.toLowerCase()) != null))
                {
                    Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                    trans = session.beginTransaction();

                    // session.update makes the given object the new state of the row it identifies
                    // by id, so the device must carry its database id.
                    session.update(device);
                    trans.commit();

                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Device updated successfully in database and device id is:" + device.getDeviceID());

                    // replace writes only if the key still exists, so an entry removed between the
                    // check and this line is not re-created.
                    getAdvancedCacheWithFlag(devCache).replace(device.getDnsName().toLowerCase(), device);

                }
                else
                {
                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug(
                                "Device updation failed due to Device DNS name is null " + device.getDeviceID());
                }

            }
            catch (HibernateException e)
            {
                if (trans != null)
                    trans.rollback();

                LOGGER.error("BMC_TS-CA000010E", deviceDNSName);
                LOGGER.info(e.getMessage());
            }
            finally
            {
            }
        }
    }

    /**
     * Delete the device from the database and the caches when it is no longer associated with any data provider
     * 
     * @param deviceID
     */
    public void deleteDevice(Integer deviceID)
    {
        // Deletes a device from the database and both caches, but only when the copy loaded
        // through the session has no associated MO keys left. An active transaction on the current
        // session is joined; otherwise one is begun and marked as owned here. deviceID must be
        // non-null, since this comparison unboxes it.
        if (deviceID > 0)
        {
            Transaction trans = null;
            boolean ownTrans = false;

            try
            {
                Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
                if (session.isOpen() && session.getTransaction().isActive())
                {
                    trans = session.getTransaction();
                }
                if (trans == null)
                {
                    trans = session.beginTransaction();
                    ownTrans = true;
                }

                Device device = (Device)session.get(Device.class, deviceID);
                LOGGER.debug(() -> "devcie : " + device);

                if (device != null && ((device.getAssocDeviceMOKeys() == null) || (device.getAssocDeviceMOKeys().isEmpty())))
                {
                    session.delete(device);
                    // commit is called whether the transaction was joined or begun here, so a
                    // joined transaction is committed by this call as well.
                    trans.commit();

                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Device " + deviceID + " is deleted successfully in database");

                    // The cache entry is removed under the lower-cased name taken from the loaded
                    // device, the same form the add path used as key.
                    if (null != device.getDnsName())
                        getAdvancedCacheWithFlag(devCache).remove(device.getDnsName().toLowerCase());

                    devDbIdToDNSNameCache.remove(deviceID);
                }
                else
                {
                    // On this refusal path only a transaction begun here is rolled back and a
                    // joined one is left alone; the exception path below rolls back in either
                    // case.
                    if (ownTrans)
                        trans.rollback();

                    LOGGER.error("BMC_TS-CA000011E", "Device " + deviceID
                            + "  is not existed in database or associated with other data provider. So deletion failed.");
                }

            }
            catch (HibernateException e)
            {
                if (trans != null)
                    trans.rollback();

                LOGGER.error("BMC_TS-CA000011E", deviceID);
                LOGGER.info(e.getMessage());
            }
            finally
            {
            }
        }
        else
        {
            LOGGER.error("BMC_TS-CA000011E", "Device deletion failed due to invalid device id (Device: " + deviceID + " )");
        }
    }

    /**
     * This user having unrestricted device access or not
     * 
     * @param userDetails
     * @return boolean
     * @throws Exception
     */
    @SuppressWarnings("nls")
    private boolean userHasUnrestrictedAccess(String userDetails) throws Exception
    {
        // Requires exactly one '@' separating user and tenant, both trimmed; any other shape
        // throws a plain Exception. Profiles are fetched for the "infrastructure" component type,
        // and the user is unrestricted if any profile's DEVICE allowed objects are marked
        // unrestricted. Example: "a@b@c" splits into three parts and "a@" into one, so both throw.
        String[] userDetailsSplit = null;

        if (userDetails != null && (userDetails.indexOf("@") != -1))
        {
            userDetailsSplit = userDetails.split("@");

            if (userDetailsSplit.length == 2)
            {
                String userName = userDetailsSplit[0].trim();
                String tenantName = userDetailsSplit[1].trim();

                String TSIM_COMPONENT_TYPE = "infrastructure";

                IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getInstance()
                        .getAuthorizationManager();

                List<AuthorizationProfile> authProfile = null;
                try
                {
                    // An AuthorizationManagerException leaves authProfile null, which the code
                    // below treats as restricted access.
                    authProfile = authorizationManager.getAuthProfile(userName, tenantName, TSIM_COMPONENT_TYPE);
                }
                catch (AuthorizationManagerException ame)
                {
                    Object[] objArray = { userName, tenantName };
                    LOGGER.error("BMC_TS-PL000072E", objArray);
                }

                if (authProfile != null)
                {
                    for (AuthorizationProfile authorizationProfile : authProfile)
                    {
                        RBACObjectDetails allowedObjects = authorizationProfile.getAllowedObjects(RBACObjectType.DEVICE);
                        if (allowedObjects != null)
                        {
                            if (allowedObjects.isUnrestrictedAccess())
                                return true;
                        }
                    }
                }

            }
            else
            {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("User detail is wrong{" + userDetails + "}");

                throw new Exception("User detail is wrong{" + userDetails + "}");
            }

        }
        else
        {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("User detail is wrong{" + userDetails + "}");

            throw new Exception("User detail is wrong{" + userDetails + "}");
        }

        return false;
    }

    /**
     * This user having super admin role or not
     * 
     * @param userDetails
     * @return boolean
     * @throws Exception
     */
    @SuppressWarnings("nls")
    private boolean isSuperAdminUser(String userDetails) throws Exception
    {
        // Uses the same user@tenant parsing and exceptions as userHasUnrestrictedAccess. Only
        // users of one fixed realm tenant, matched ignoring case, can be super admins. For them,
        // the roles of all profiles are gathered and any role flagged super admin decides. Users
        // of other tenants, and failed profile lookups, give false.
        String[] userDetailsSplit = null;

        if (userDetails != null && (userDetails.indexOf("@") != -1))
        {
            userDetailsSplit = userDetails.split("@");

            if (userDetailsSplit.length == 2)
            {
                String userName = userDetailsSplit[0].trim();
                String tenantName = userDetailsSplit[1].trim();

                if (tenantName != null && tenantName.equalsIgnoreCase("BmcRealm"))
                {
                    String TSIM_COMPONENT_TYPE = "infrastructure";

                    IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getInstance()
                            .getAuthorizationManager();

                    List<AuthorizationProfile> authProfile = null;
                    try
                    {
                        authProfile = authorizationManager.getAuthProfile(userName, tenantName, TSIM_COMPONENT_TYPE);
                    }
                    catch (AuthorizationManagerException ame)
                    {
                        Object[] objArray = { userName, tenantName };
                        LOGGER.error("BMC_TS-PL000072E", objArray);
                    }

                    if (authProfile != null)
                    {
                        List<Role> roles = new ArrayList<Role>();

                        // Roles from all profiles are pooled, so a super-admin role in any one
                        // profile is enough.
                        authProfile.forEach(profile -> {
                            if (profile.getRoles() != null && !profile.getRoles().isEmpty())
                                roles.addAll(profile.getRoles());
                        });

                        return roles.stream().anyMatch(role -> role.isSuperAdmin());
                    }
                }

                return false;
            }
            else
            {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("User detail is wrong{" + userDetails + "}");

                throw new Exception("User detail is wrong{" + userDetails + "}");
            }

        }
        else
        {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("User detail is wrong{" + userDetails + "}");

            throw new Exception("User detail is wrong{" + userDetails + "}");
        }
    }

    /**
     * Collects the device ids granted through the DEVICE allowed objects of every profile, parsing
     * each RBAC object id as an integer. Unlike the two checks above, a malformed user string
     * returns an empty set instead of throwing. A non-numeric id throws NumberFormatException,
     * which authDeviceValidate catches, so that user then sees no devices.
     */
    private Set<Integer> getPrevilagedDevices(String userDetails)
    {
        String[] userDetailsSplit = null;
        Set<Integer> rbacPerms = new HashSet<Integer>();

        if (userDetails != null && (userDetails.indexOf("@") != -1))
        {
            userDetailsSplit = userDetails.split("@"); //$NON-NLS-1$

            if (userDetailsSplit.length == 2)
            {
                String userName = userDetailsSplit[0].trim();
                String tenantName = userDetailsSplit[1].trim();

                String TSIM_COMPONENT_TYPE = "infrastructure"; //$NON-NLS-1$

                IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getInstance()
                        .getAuthorizationManager();

                List<AuthorizationProfile> authProfile = null;
                try
                {
                    authProfile = authorizationManager.getAuthProfile(userName, tenantName, TSIM_COMPONENT_TYPE);
                }
                catch (AuthorizationManagerException ame)
                {
                    Object[] objArray = { userName, tenantName };
                    LOGGER.error("BMC_TS-PL000072E", objArray);
                }

                if (authProfile != null)
                {
                    for (AuthorizationProfile authorizationProfile : authProfile)
                    {
                        RBACObjectDetails allowedObjects = authorizationProfile.getAllowedObjects(RBACObjectType.DEVICE);
                        if (allowedObjects != null)
                        {
                            List<RBACObject> rbacObjects = allowedObjects.getRbacObjects();

                            for (RBACObject rbacObject : rbacObjects)
                            {
                                String deviceId = rbacObject.getId();
                                // Ids from several profiles are merged in a set, so a device
                                // granted twice appears once.
                                rbacPerms.add(Integer.parseInt(deviceId));
                            }
                        }
                    }
                }

            }
            else
            {

                return rbacPerms;
            }

        }
        else
        {

            return rbacPerms;
        }

        return rbacPerms;
    }

    /**
     * Detaches a data provider from every cached device, with no user scope. The keys from
     * dataProviderId are removed from each device, the provider's tenant is stripped through
     * deleteTenantDetails, and devices left with no keys are deleted afterwards. The ids are
     * collected first and deleted after the loop, so deleteDevice, which also removes device cache
     * entries, runs after the loop over the device list has finished.
     */
    public void deleteDeviceCache(int dataProviderId)
    {

        List<Integer> deviveIds = new ArrayList<Integer>();
        Optional<List<Device>> devices = getAllDevices(dataProviderId);
        if (devices.isPresent())
        {
            List<Device> deviceList = devices.get();
            LOGGER.debug(() -> "Device list : " + deviceList);
            deviceList.stream().forEach(device -> {
                // The matching keys are copied into a separate list before removal, so the
                // device's key list is not changed while it is being streamed.
                List<TSMOKey> matchedKeys = device.getAssocDeviceMOKeys().parallelStream()
                        .filter(key -> key.getServerID() == dataProviderId).collect(Collectors.toList());
                LOGGER.debug(() -> "delete device matchedKeys list : " + matchedKeys);
                if (matchedKeys != null)
                {
                    matchedKeys.stream().forEach(key -> {
                        device.removeProviderDevice(key);
                    });
                }
                // Only devices that still have a key list, now empty, are queued; deleteDevice
                // then checks again on the device it loads through the session.
                if (device.getAssocDeviceMOKeys() != null && device.getAssocDeviceMOKeys().isEmpty())
                    deviveIds.add(device.getDeviceID());

                // delete tenancy
                deleteTenantDetails(device, dataProviderId);

            });

        }

        LOGGER.info("Device list for deletion : " + deviveIds);

        deviveIds.stream().forEach(id -> deleteDevice(id));
    }

    /**
     * Deletes every cached device with no associated MO keys and returns how many entries the
     * device cache lost. Example: 10 cached devices, 3 of them without keys and all deleted,
     * returns 3. The count comes from cache sizes, so any other change to the cache during the
     * call is included.
     */
    public int deleteDevcieWithNoComponentAssociation()
    {

        Optional<List<Device>> allDevicesOpt = getAllDevices();
        int count = getAdvancedCacheWithFlag(devCache).size();
        if (allDevicesOpt.isPresent())
        {
            List<Device> allDevices = allDevicesOpt.get();
            allDevices.stream().forEach(device -> {
                if (((device.getAssocDeviceMOKeys() == null) || (device.getAssocDeviceMOKeys().isEmpty())))
                    deleteDevice(device.getDeviceID());
            });

        }

        return (count - getAdvancedCacheWithFlag(devCache).size());
    }

    /**
     * Exact-key lookup, then deletion only when the cached device has no associated keys. true
     * means deleteDevice was called, not that the row was removed, because deleteDevice only logs
     * its own failures.
     */
    public boolean deleteDeviceByDNSName(String dnsName)
    {
        boolean returnValue = false;

        Optional<Device> deviceOpt = getDevice(dnsName);
        if (deviceOpt.isPresent())
        {
            Device device = deviceOpt.get();

            if (((device.getAssocDeviceMOKeys() == null) || (device.getAssocDeviceMOKeys().isEmpty())))
            {
                deleteDevice(device.getDeviceID());

                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Removes the data provider's tenant from the device's comma-separated tenant list. It does so
     * only when that provider is the sole TSIM or APM component of the tenant and the list has
     * more than one entry, so the last tenant is never removed. Entries are compared ignoring case
     * and are not trimmed. Example: "acme,beta" with provider tenant "beta" becomes "acme" and is
     * saved through updateDevice, while "beta" alone is left as is.
     */
    public void deleteTenantDetails(Device device, int dpId)
    {
        LOGGER.debug(() -> "delete tenant details  for device " + device + "  DP ID:" + dpId);

        if (null != device && dpId > 0)
        {
            Optional<IComponentType> dpOpt = ComponentsDAO.getComponentById(dpId);
            String existingTenantDetails = device.getTenantid();

            if (null != existingTenantDetails && dpOpt.isPresent() && existingTenantDetails.trim().length() > 0)
            {
                String dpTenantDetails = dpOpt.get().getServerTenant();

                // The count covers both component types; exactly 1 means no other TSIM or APM
                // component shares this tenant.
                int matchedComponentsCount = ComponentsDAO.getComponentsByTenantAndType(dpTenantDetails, "TSIM")
                        .orElse(Collections.emptyList()).size()
                        + ComponentsDAO.getComponentsByTenantAndType(dpTenantDetails, "APM")
                                .orElse(Collections.emptyList()).size();

                // contains is a substring test, but the loop below removes only whole entries
                // equal to the tenant, so a partial overlap leaves the entries unchanged and only
                // rewrites the same list.
                if ((matchedComponentsCount == 1) && (null != dpTenantDetails)
                        && existingTenantDetails.contains(dpTenantDetails))
                {
                    String[] tenants = existingTenantDetails.split(","); //$NON-NLS-1$
                    if (tenants.length > 1)
                    {
                        StringBuffer tempTenant = new StringBuffer();
                        for (String tenant : tenants)
                        {
                            if (!tenant.equalsIgnoreCase(dpTenantDetails))
                            {
                                tempTenant.append(tenant + ",");
                            }
                        }
                        // Each kept entry was appended with a trailing comma, and substring cuts
                        // off the last one.
                        device.setTenantid(tempTenant.substring(0, tempTenant.length() - 1));

                        // updateDevice ignores its user argument, so this placeholder name has no
                        // effect.
                        updateDevice("TBD", device);
                        LOGGER.info("Successfully deleted tenant details  for device " + device + "  DP ID:" + dpId);
                    }
                }
            }
        }

    }

    /**
     * @param userName
     * @param deviceList
     * @return integration service and patrol agent counts per device id
     */
    public Map<Integer, DeviceCardDetails> getDeviceSummaryCardDetails(String userName, List<Device> deviceList)
    {

        // Builds per-device counts of integration services and agents. All IS and agent MOs
        // visible to the user are fetched once and grouped by the device MO key in their
        // association attribute. Then, for each device and each of its associated keys, the
        // grouped MOs are counted. An MO counts as disconnected when its status is not "Connection
        // Active" or its provider is not connected. Every device in deviceList gets an entry, even
        // with zero counts.
        Map<Integer, DeviceCardDetails> summaryMap = new HashMap<>();
        // Each MO is read once here rather than once per device, so the per-device loop below only
        // does map lookups.
        Optional<List<MO>> isMOs = MODao.getInstance().getTSIMIntegrationServiceMOs(userName);
        Map<TSMOKey, List<MO>> isMODevMap = new HashMap<TSMOKey, List<MO>>();
        if (isMOs.isPresent())
        {

            for (MO mo : isMOs.get())
            {
                TSMOKey assocDeviceKey = (TSMOKey) mo.getAttrValues()
                        .get(new AttributeKey(Util.IS_AGENT_ASSOC_DEVICE_ATTR_ID));
                // MOs without the association attribute are grouped under a null key, which
                // HashMap allows, so they are not counted against any device.
                List<MO> assoL = isMODevMap.get(assocDeviceKey);
                if (assoL == null)
                {
                    assoL = new ArrayList<MO>();
                    isMODevMap.put(assocDeviceKey, assoL);
                }
                assoL.add(mo);
            }
        }
        Optional<List<MO>> agentMos = MODao.getInstance().getPatrolAgentMOs(userName);
        Map<TSMOKey, List<MO>> isMOAgentMap = new HashMap<TSMOKey, List<MO>>();
        if (agentMos.isPresent())
        {
            for (MO agentMO : agentMos.get())
            {
                TSMOKey assocDeviceKey = (TSMOKey) agentMO.getAttrValues()
                        .get(new AttributeKey(Util.PATROL_AGENT_ASSOC_DEVICE_ATTR_ID));
                List<MO> assoL = isMOAgentMap.get(assocDeviceKey);
                if (assoL == null)
                {
                    assoL = new ArrayList<MO>();
                    isMOAgentMap.put(assocDeviceKey, assoL);
                }
                assoL.add(agentMO);

            }
        }
        Map<Integer, IComponentType> compMap = new HashMap<Integer, IComponentType>();

        for (Device device : deviceList)
        {
            summaryMap.put(device.getDeviceID(), new DeviceCardDetails());
            CopyOnWriteArrayList<TSMOKey> associatedMoKeys = device.getAssocDeviceMOKeys();
            if (associatedMoKeys != null)
            {
                for (TSMOKey tsmokey : associatedMoKeys)
                {
                    List<MO> isMOList = isMODevMap.get(tsmokey);
                    // Components are looked up once per server id and reused. Optional.get throws
                    // when no component exists for a key's server id, so every associated key must
                    // belong to a known component.
                    IComponentType componentTemp = compMap.get(tsmokey.getServerID());
                    if (componentTemp == null)
                    {
                        componentTemp = ComponentsDAO.getComponentById(tsmokey.getServerID()).get();
                        compMap.put(tsmokey.getServerID(), componentTemp);
                    }
                    IComponentType component = componentTemp;

                    if (isMOList != null)
                    {
                        for (MO mo : isMOList)
                        {
                            String isStatus = (String) mo.getAttrValues().get(new AttributeKey(Util.IS_AGENT_CONN_STATUS_ATTR_ID));
                            DeviceCardDetails devCard = summaryMap.get(device.getDeviceID());
                            devCard.setISCount((devCard.getISCount()) + 1);
                            // Example: one connected provider with IS statuses active, active and
                            // missing gives ISCount 3 and a disconnected count of 1; the same
                            // three MOs under a disconnected provider give a disconnected count of
                            // 3.
                            if (!("Connection Active").equals(isStatus)
                                    || component.getConnectionStatus() != Component.ConnectionStatus.CONNECTED)
                            {
                                devCard.setDisconnectedISCount((devCard.getDisconnectedISCount()) + 1);
                            }

                        }
                    }
                    List<MO> isAgentList = isMOAgentMap.get(tsmokey);
                    if (isAgentList != null)
                    {
                        for (MO mo : isAgentList)
                        {
                            String agentStatus = (String) mo.getAttrValues().get(new AttributeKey(Util.PATROL_AGENT_CONN_STATUS_ATTR_ID));
                            DeviceCardDetails devCard = summaryMap.get(device.getDeviceID());
                            devCard.setPACount((devCard.getPACount()) + 1);
                            if (!("Connection Active").equals(agentStatus)
                                    || component.getConnectionStatus() != Component.ConnectionStatus.CONNECTED)
                            {
                                devCard.setDisconnectedPACount((devCard.getDisconnectedPACount()) + 1);
                            }

                        }
                    }

                }
            }

        }

        return summaryMap;
    }

    /**
     * Returns every device with an associated device MO whose MCUDID is in mcudidList, matched
     * case-sensitively through the set's contains. The candidates are all cached devices, not the
     * user's authorized ones; userDetails is passed only to the metadata lookup. Unlike the
     * single-MCUDID lookup, this collects all matches into a set.
     */
    @SuppressWarnings("nls")
    public Optional<Set<Device>> getDevicesBasedOnMCUDIDs(String userDetails, Set<String> mcudidList)
    {
        LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - MCUDID list values - " + mcudidList);

        if (mcudidList != null && mcudidList.size() > 0)
        {
            Optional<List<Device>> optDevices = getAllDevices();
            if (optDevices.isPresent())
            {
                Set<Device> matchedTSDevOpt = optDevices.get().stream().filter(dev -> // All Devices
                {
                    List<TSMOKey> devMOKeys = dev.getAssocDeviceMOKeys(); // Device MO Keys
                    if (null != devMOKeys && devMOKeys.size() > 0)
                    {
                        Optional<TSMOKey> matchedDevMOKeyOpt = devMOKeys.stream().filter(devMOKey -> {
                            String devMcudID = null;

                            Optional<AttributeMeta> devMcudIDAttrOpt = MetaDao.getInstance().getAttributeMeta(userDetails,
                                    new TSMOTypeKey(devMOKey.getServerID(), 1), "MCUDID");
                            if (devMcudIDAttrOpt.isPresent())
                            {
                                MO deviceMO = getAdvancedCacheWithFlagInst(instanceCache).get(devMOKey);

                                if (null != deviceMO)
                                {
                                    devMcudID = (String) deviceMO.getAttrValues().get(devMcudIDAttrOpt.get().getKey());
                                    if (mcudidList.contains(devMcudID))
                                    {
                                        LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - MCUDID matched device key found - " + devMOKey);
                                        return Boolean.TRUE;
                                    }
                                    else
                                        return Boolean.FALSE;
                                }
                                else
                                    LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - Device MO not found from instance cache- " + devMOKey);
                            }
                            else
                                LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - MCUDID Attribute meta not found for data provider - "
                                        + devMOKey.getServerID());

                            return Boolean.FALSE;
                        }).findFirst();

                        if (matchedDevMOKeyOpt.isPresent())
                        {
                            LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - Device key found - " + matchedDevMOKeyOpt.get());
                            return Boolean.TRUE;
                        }
                        else
                        {
                            LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - Device key not found");
                            return Boolean.FALSE;
                        }
                    }
                    else
                    {
                        LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - Associated device MO keys are empty/Null");
                        return Boolean.FALSE;
                    }
                }).collect(Collectors.toSet());

                if (null != matchedTSDevOpt && matchedTSDevOpt.size() > 0)
                {
                    LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - Device found - " + matchedTSDevOpt);
                    return Optional.of(matchedTSDevOpt);
                }
                else
                    LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - Device not found");
            }
            else
                LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - No matching devices found based on user details");
        }
        else
            LOGGER.debug(() -> "getDevicesBasedOnMCUDIDs - mcudid list is null/empty :" + mcudidList);

        return Optional.empty();
    }

}
