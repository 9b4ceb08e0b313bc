/*
 * Reads monitored-object instances (MO) from two caches that CachesManager looks up by name. One
 * is an instance cache keyed by TSMOKey; the other is an index that maps a server-and-type key to
 * the set of instance keys of that type. Most list lookups read a key set from the index, then
 * fetch each MO from the instance cache, both through views flagged to skip the cache store and
 * stay on the local node. Relation queries (agent to instances, integration service to agents,
 * tenant to agents) combine these caches with DevicesDao, MetaDao and ComponentsDAO and match MOs
 * on attribute values found through attribute metadata. Attribute helpers turn a named attribute
 * into a string, and the status, timestamp and streaming checks are built on that. One eagerly
 * built instance is shared by all callers, and a cache field stays null when its cache is not
 * registered.
 */
package com.zaldetra.truesight.api.extended.instance;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.TSMOTypeKey;
import com.zaldetra.truesight.api.dto.im.AttributeKey;
import com.zaldetra.truesight.api.dto.im.AttributeMeta;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.meta.MetaDao;
import com.zaldetra.truesight.api.util.MFDConstants;
import com.zaldetra.truesight.api.util.im.Util;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.AdvancedCache;
import org.infinispan.Cache;
import org.infinispan.commons.util.CloseableIteratorCollection;
import org.infinispan.context.Flag;

public class MODao {

    /**
     * Built during class initialisation, so the constructor's cache lookups have already run by
     * the time any caller reaches getInstance.
     */
    private static final MODao MODAO = new MODao();
    /**
     * Stays null unless the constructor finds a cache named INSTANCE_CACHE. The lookups that test
     * it return empty results instead of failing when it is absent.
     */
    private Cache<TSMOKey, MO> instanceCache;
    //<"Server : TSMOTypeID" , Set of TSMOKey>
    private Cache<TSMOTypeKey, Set<TSMOKey>> instancesKeyCache = null;

    private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

    /**
     * Resolved once when the class loads. It supplies devices and device-to-instance associations
     * to the count, agent, tenant and MFD lookups.
     */
    private static DevicesDao devicesDao = DevicesDao.getInstance();
    /**
     * Supplies attribute metadata by unique name for a given server and type. The lookups below
     * use it to find the AttributeKey under which an MO stores a named attribute.
     */
    private static MetaDao metaTypes = MetaDao.getInstance();

    /**
     * The caches come back as wildcard caches, so both casts are unchecked; a cache registered
     * under one of these names with other key or value types would fail only when used. A name
     * that is not registered leaves its field null.
     */
    private MODao() {
        Optional<Cache<?, ?>> instanceCacheOptional = CachesManager.getInstance().getCache("INSTANCE_CACHE");
        if (instanceCacheOptional.isPresent()) {
            instanceCache = (Cache<TSMOKey, MO>) instanceCacheOptional.get();
        }
        Optional<Cache<?, ?>> instancesKeyCacheOptional = CachesManager.getInstance().getCache("INSTANCES_KEY_CACHE");
        if (instancesKeyCacheOptional.isPresent()) {
            instancesKeyCache = (Cache<TSMOTypeKey, Set<TSMOKey>>) instancesKeyCacheOptional.get();
        }
    }

    /**
     * Always returns the same object created in the static initialiser.
     */
    public static MODao getInstance() {
        return MODAO;
    }

    /**
     * SKIP_CACHE_LOAD stops a miss from pulling the entry out of a configured cache store, and
     * CACHE_MODE_LOCAL keeps the operation on this node. A lookup through this view therefore sees
     * only what is already held locally. Each call builds a fresh flagged view over the given
     * cache.
     */
    private AdvancedCache<TSMOTypeKey, Set<TSMOKey>> getAdvancedCacheWithFlag(Cache<TSMOTypeKey, Set<TSMOKey>> ch) {
        return ch.getAdvancedCache().withFlags(new Flag[]{
            Flag.SKIP_CACHE_LOAD, Flag.CACHE_MODE_LOCAL
        });
    }

    /**
     * Applies the same two flags to the instance cache. It is a separate method only because the
     * key and value types differ from the index cache.
     */
    private AdvancedCache<TSMOKey, MO> getAdvancedCacheWithFlagInstMO(Cache<TSMOKey, MO> ch) {
        return ch.getAdvancedCache().withFlags(new Flag[]{
            Flag.SKIP_CACHE_LOAD, Flag.CACHE_MODE_LOCAL
        });
    }

    /**
     * Index-then-fetch lookup. A null key, a motype id of zero or less, or a missing cache gives
     * empty. Index keys whose MO is no longer in the instance cache are skipped, and if none
     * resolve the caller gets empty rather than an empty list.
     */
    public Optional<List<MO>> getMOs(@NonNull String username, @NonNull TSMOTypeKey tsMOTypeKey) {
        LOGGER.debug(() -> "getMOs():Monitor type key:" + tsMOTypeKey);
        // The positive-id check runs before any cache is touched, so a type key such as (3, 0)
        // never reaches the index.
        if (tsMOTypeKey != null && tsMOTypeKey.getMotypeID() > 0 && instanceCache != null && instancesKeyCache != null) {
            final Set<TSMOKey> tsMOKeys = getAdvancedCacheWithFlag(instancesKeyCache).get(tsMOTypeKey);
            if (tsMOKeys != null && tsMOKeys.size() > 0) {
                List<MO> tsMOS = new ArrayList();
                final AdvancedCache<TSMOKey, MO> advInstMOCache = getAdvancedCacheWithFlagInstMO(instanceCache);
                for (TSMOKey tsMOKey : tsMOKeys) {
                    final MO mo = advInstMOCache.get(tsMOKey);
                    if (mo != null) {
                        tsMOS.add(mo);
                    }
                }
                LOGGER.debug(() -> "getMOs():Mos Size:" + tsMOS.size());
                if (tsMOS.size() > 0) {
                    return Optional.of(tsMOS);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Follows the same index-then-fetch path, with the type key built from the two ids and no
     * positive-id check. Each fetched value is added without a null test, so callers such as the
     * integration-service agent lookup filter out null entries themselves.
     */
    public Optional<List<MO>> getMOs(@NonNull String username, int dataProviderID, int motypeID) {
        LOGGER.debug(() -> "getMOs():Data provider id:" + dataProviderID + " Monitor type id:" + motypeID);

        if (instanceCache != null && instancesKeyCache != null) {
            final Set<TSMOKey> tsMOKeys = getAdvancedCacheWithFlag(instancesKeyCache).get(new TSMOTypeKey(dataProviderID, motypeID));
            if (tsMOKeys != null && tsMOKeys.size() > 0) {
                List<MO> tsMOS = new ArrayList();
                final AdvancedCache<TSMOKey, MO> advInstMOCache = getAdvancedCacheWithFlagInstMO(instanceCache);
                for (TSMOKey tsMOKey : tsMOKeys) {
                    tsMOS.add(advInstMOCache.get(tsMOKey));
                }
                LOGGER.debug(() -> "getMOs():Username:" + username + " Data provider id:" + dataProviderID + " Motypeid:" + motypeID + "+Mos Size:" + tsMOS.size());
                if (tsMOS.size() > 0) {
                    return Optional.of(tsMOS);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Direct lookup in the local flagged view. A key whose MOKey is null is rejected before the
     * cache is read. A miss is logged at debug and returned as empty.
     */
    public Optional<MO> getMO(@NonNull String username, @NonNull TSMOKey tsMOKey) {
        LOGGER.debug(() -> "getMO():Monitor instance key:" + tsMOKey);
        if (instanceCache != null && tsMOKey != null && tsMOKey.getMoKey() != null) {
            MO tsmo = getAdvancedCacheWithFlagInstMO(instanceCache).get(tsMOKey);
            LOGGER.debug(() -> "getMO():Mo:" + tsmo);
            if (tsmo != null) {
                return Optional.of(tsmo);
            } else {
                LOGGER.debug(() -> "getMO():Monitor instance not found for instance key - " + tsMOKey);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns MOs in the iteration order of the given set and skips keys with no cached MO. A
     * missing instance cache or a null set gives an empty list, never null.
     */
    public List<MO> getAllMOs(@NonNull String username, Set<TSMOKey> tsMOKeys) {
        if (instanceCache == null) {
            return new ArrayList();
        }
        AdvancedCache<TSMOKey, MO> advCache = getAdvancedCacheWithFlagInstMO(instanceCache);
        List<MO> moList = new ArrayList();

        if (tsMOKeys != null) {
            tsMOKeys.stream().forEach((tsMOKey)
                    -> {
                MO tsmo = advCache.get(tsMOKey);
                if (tsmo != null) {
                    moList.add(tsmo);

                }
            });

        }

        return moList;

    }

    /**
     * First gathers the instance keys of every given type from the index. It then applies one
     * filter chosen by priority. A non-empty deviceTSMOKeys wins and keeps only MOs on one of
     * those devices. Otherwise a non-blank partialMOName keeps MOs whose display name contains it,
     * ignoring case. Otherwise every resolved MO is kept. The filters are never combined, and
     * results go into a HashSet, so equal MOs appear once.
     */
    public Optional<Set<MO>> getMatchingMOs(@NonNull String username, Set<TSMOTypeKey> tsmotypeKeys, Set<TSMOKey> deviceTSMOKeys, String partialMOName) {
        LOGGER.debug(() -> "getMatchingMOs():Monitor type keys:" + tsmotypeKeys);

        if (null != tsmotypeKeys && tsmotypeKeys.size() > 0 && instanceCache != null && instancesKeyCache != null) {
            List<TSMOKey> tsMOKeys = new ArrayList();
            // Built once and reused for every type key in the loop, instead of creating a flagged
            // view per lookup.
            final AdvancedCache<TSMOTypeKey, Set<TSMOKey>> insKeyAdvcache = getAdvancedCacheWithFlag(instancesKeyCache);
            for (TSMOTypeKey tsmotypeKey : tsmotypeKeys) {
                final Set<TSMOKey> filteredTSMOKeys = insKeyAdvcache.get(tsmotypeKey);
                if (null != filteredTSMOKeys && filteredTSMOKeys.size() > 0) {
                    tsMOKeys.addAll(filteredTSMOKeys);
                }
            }

            if (tsMOKeys != null && tsMOKeys.size() > 0) {
                Set<MO> tsMOS = new HashSet();
                MO mo;
                final AdvancedCache<TSMOKey, MO> advInstMOCache = getAdvancedCacheWithFlagInstMO(instanceCache);

                if (null != deviceTSMOKeys && deviceTSMOKeys.size() > 0) {
                    for (TSMOKey tsMOKey : tsMOKeys) {
                        mo = advInstMOCache.get(tsMOKey);
                        if (null != mo) {
                            // Rebuilds a key from the MO's server id and device id with motype id
                            // 1. A match needs deviceTSMOKeys to hold keys built the same way.
                            final TSMOKey devKey = new TSMOKey(mo.getTsmoKey().getServerID(), new MOKey(1, mo.getDeviceID()));
                            if (deviceTSMOKeys.contains(devKey)) {
                                tsMOS.add(mo);
                            }
                        }
                    }
                } else if (null != partialMOName && partialMOName.trim().length() > 0) {
                    for (TSMOKey tsMOKey : tsMOKeys) {
                        mo = advInstMOCache.get(tsMOKey);
                        if (null != mo && null != mo.getDisplayName()) {
                            // Example: partialMOName "Cpu" matches a display name "CPU Usage"
                            // because both sides are lowercased. The name is trimmed only for the
                            // blank test above, so surrounding spaces in it must also appear in
                            // the display name.
                            if (mo.getDisplayName().toLowerCase().contains(partialMOName.toLowerCase())) {
                                tsMOS.add(mo);
                            }
                        }
                    }
                } else {
                    for (TSMOKey tsMOKey : tsMOKeys) {
                        mo = advInstMOCache.get(tsMOKey);
                        if (null != mo) {
                            tsMOS.add(mo);
                        }
                    }
                }

                // An empty set turns into Optional.empty, so callers never see an empty set.
                if (null != tsMOS && tsMOS.size() > 0) {
                    LOGGER.debug(() -> "getMatchingMOs():Mos Size:" + tsMOS.size());
                    return Optional.of(tsMOS);
                }

            }
        }
        return Optional.empty();
    }

    /**
     * Takes a set of plain objects and casts each one to TSMOKey; an element of any other type
     * throws ClassCastException out of the stream. The instance cache must be present, because it
     * is used here without a null check.
     */
    public List<MO> getAllMOsForMoKeys(@NonNull String username, Set<Object> tsMOKeys) {
        AdvancedCache<TSMOKey, MO> advCache = getAdvancedCacheWithFlagInstMO(instanceCache);
        List<MO> moList = new ArrayList();

        if (tsMOKeys != null) {
            tsMOKeys.stream().forEach((tsMOKey)
                    -> {
                MO tsmo = advCache.get((TSMOKey) tsMOKey);
                if (tsmo != null) {
                    moList.add(tsmo);

                }
            });

        }

        return moList;

    }

    /**
     * Counts through DevicesDao's device-to-instance association rather than the index cache. An
     * absent result counts as 0.
     */
    public int getInstancesCount(@NonNull String username, int deviceID) {
        LOGGER.debug(() -> "getInstancesCount():Device id:" + deviceID);
        Optional<List<MO>> mosOpt = devicesDao.getAssociatedInstances(username, deviceID);
        if (mosOpt.isPresent()) {
            LOGGER.debug(() -> "getInstancesCount():Mos Size:" + mosOpt.get().size());
            return mosOpt.get().size();
        }
        return 0;
    }

    /**
     * Same count, narrowed to one data provider by the three-argument DevicesDao overload.
     */
    public int getInstancesCount(@NonNull String username, int deviceID, int dataProviderID) {
        LOGGER.debug(() -> "getInstancesCount():Data provider id:" + dataProviderID + " Device id:" + deviceID);
        Optional<List<MO>> mosOpt = devicesDao.getAssociatedInstances(username, deviceID, dataProviderID);
        if (mosOpt.isPresent()) {
            LOGGER.debug(() -> "getInstancesCount():Mos Size:" + mosOpt.get().size());
            return mosOpt.get().size();
        }
        return 0;
    }

    /**
     * Finds the instances that belong to a patrol agent. The agent MO must be cached with at least
     * one attribute value. Every device on the agent's server is then scanned, and its associated
     * instances are kept when their PATROL_AGENT_ID attribute parses to the agent's instance id.
     * Example: for an agent with instance id 12, values "12" and "0012" both match, while "abc" is
     * dropped by the NumberFormatException catch.
     */
    public Optional<List<MO>> getMOs(@NonNull String username, @NonNull TSMOKey patrolAgentMOKey) {
        LOGGER.debug(() -> "getInstancesOfPatrolAgent():Patrol agent mo key:" + patrolAgentMOKey);
        if (instanceCache != null && patrolAgentMOKey != null && !patrolAgentMOKey.isNull()) {
            MO paMO = getAdvancedCacheWithFlagInstMO(instanceCache).get(patrolAgentMOKey);
            if (paMO != null && paMO.getAttrValues() != null && paMO.getAttrValues().size() > 0) {
                LOGGER.debug(() -> "getInstancesOfPatrolAgent():Data provider id:" + paMO.getTsmoKey().getServerID());
                // The agent's own server id limits which devices are scanned.
                Optional<List<Device>> devicesOpt = devicesDao.getAllDevices(username, paMO.getTsmoKey().getServerID());
                if (devicesOpt.isPresent()) {
                    List<Device> devicesList = devicesOpt.get();
                    List<MO> allMOs = new ArrayList();
                    // Devices are visited on a sequential stream, so adding to the plain ArrayList
                    // here happens on one thread. Only the per-device filtering below runs in
                    // parallel.
                    devicesList.stream().forEach(dev -> {
                        Optional<List<MO>> mosOpt = devicesDao.getAssociatedInstances(username, dev.getDeviceID());
                        if (mosOpt.isPresent()) {
                            List<MO> allDevInsts = mosOpt.get();
                            //Get MO list based patrol agent id
                            Predicate<MO> moFilter = mo -> ((mo != null) && (mo.getAttributeMeta() != null) && (mo.getAttrValues() != null));
                            Predicate<MO> paFilter = (MO mo) -> {
                                try {
                                    // The metadata key comes from each MO's own server and type.
                                    // An MO whose type defines no PATROL_AGENT_ID attribute is not
                                    // matched.
                                    final Optional<AttributeMeta> attrMetaOpt = metaTypes.getAttributeMeta("", new TSMOTypeKey(mo.getTsmoKey().getServerID(), mo.getTsmoKey().getMoKey().getMOTypeId()), "PATROL_AGENT_ID");
                                    if (!attrMetaOpt.isPresent()) {
                                        return false;
                                    }
                                    String paAgentID = (String) mo.getAttrValues().get(attrMetaOpt.get().getKey());
                                    LOGGER.debug(() -> "getInstancesOfPatrolAgent():paAgentID:" + paAgentID);
                                    // A null id is rejected before parseInt, so only a non-numeric
                                    // string reaches the catch.
                                    if (paAgentID == null || (Integer.parseInt(paAgentID) != paMO.getTsmoKey().getMoKey().getMOInstId())) {
                                        return false;
                                    }
                                    return true;
                                } catch (NumberFormatException nfe) {
                                    return false;
                                }
                            };

                            // Collectors.toList gathers the parallel results into a new list. Each
                            // device's matches are then appended in device order.
                            List<MO> matchedMOs = allDevInsts.parallelStream().filter(moFilter).filter(paFilter).collect(Collectors.toList());
                            LOGGER.debug(() -> "getInstancesOfPatrolAgent():Matched patrol agent related Mos:" + matchedMOs.size());
                            if (matchedMOs != null && matchedMOs.size() > 0) {
                                allMOs.addAll(matchedMOs);
                            }
                        }
                    }
                    );

                    if (allMOs != null && allMOs.size() > 0) {
                        return Optional.of(allMOs);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Rejects a key that is null, reports isNull, or whose motype is not IS_AGENT_MOTYPE_ID,
     * logging at info and returning empty. Otherwise it scans every device on the service's server
     * like the patrol-agent lookup above. The match is on the SRCIP attribute, which holds the key
     * of a source MO and must equal tsimISAgentMOKey.
     */
    public Optional<List<MO>> getMOsOfIS(@NonNull String username, @NonNull TSMOKey tsimISAgentMOKey) {
        LOGGER.debug(() -> "getMOsOfIS():TSIM IS agent mo key:" + tsimISAgentMOKey);
        if ((tsimISAgentMOKey == null) || tsimISAgentMOKey.isNull() || (tsimISAgentMOKey.getMoKey().getMOTypeId() != Util.IS_AGENT_MOTYPE_ID)) {
            LOGGER.info("getMOsOfIS(): Invalid TSIM IS instance key");
            return Optional.empty();
        }
        if (instanceCache != null) {
            MO tsimISMO = getAdvancedCacheWithFlagInstMO(instanceCache).get(tsimISAgentMOKey);
            // An integration-service MO with no attribute values yields empty without any device
            // scan.
            if (tsimISMO != null && tsimISMO.getAttrValues() != null && tsimISMO.getAttrValues().size() > 0) {
                int serverID = tsimISMO.getTsmoKey().getServerID();
                LOGGER.debug(() -> "getMOsOfIS():Data provider id:" + serverID);
                Optional<List<Device>> devicesOpt = devicesDao.getAllDevices(username, serverID);
                if (devicesOpt.isPresent()) {
                    List<Device> devicesList = devicesOpt.get();
                    List<MO> allMOs = new ArrayList();
                    devicesList.stream().forEach(dev -> {
                        Optional<List<MO>> mosOpt = devicesDao.getAssociatedInstances(username, dev.getDeviceID());
                        if (mosOpt.isPresent()) {
                            List<MO> allDevInsts = mosOpt.get();
                            //Get MO list based on TSIM IS agent key
                            Predicate<MO> moFilter = mo -> ((mo != null) && (mo.getTsmoKey() != null) && (mo.getTsmoKey().getServerID() == serverID) && (null != mo.getAttributeMeta()) && (null != mo.getAttrValues()));
                            Predicate<MO> isFilter = (MO mo) -> {
                                try {
                                    final Optional<AttributeMeta> srcIPAttrMetaOpt = metaTypes.getAttributeMeta(username, new TSMOTypeKey(mo.getTsmoKey().getServerID(), mo.getTsmoKey().getMoKey().getMOTypeId()), "SRCIP");
                                    if (!srcIPAttrMetaOpt.isPresent()) {
                                        return false;
                                    }
                                    // SRCIP holds a TSMOKey object, not text, so the comparison
                                    // below uses TSMOKey.equals.
                                    final TSMOKey agentKey = (TSMOKey) mo.getAttrValues().get(srcIPAttrMetaOpt.get().getKey());
                                    LOGGER.debug(() -> "getMOsOfIS():MO key:" + mo.getTsmoKey() + " and TSIM IS key :" + agentKey);
                                    if (agentKey == null || (!tsimISAgentMOKey.equals(agentKey))) {
                                        return false;
                                    }
                                    return true;
                                } catch (NumberFormatException nfe) {
                                    return false;
                                }
                            };

                            List<MO> matchedMOs = allDevInsts.parallelStream().filter(moFilter).filter(isFilter).collect(Collectors.toList());
                            LOGGER.debug(() -> "getMOsOfIS():Matched TSIM IS agent related Mos:" + matchedMOs.size());
                            if (matchedMOs != null && matchedMOs.size() > 0) {
                                allMOs.addAll(matchedMOs);
                            }
                        }
                    }
                    );
                    if (allMOs != null && allMOs.size() > 0) {
                        return Optional.of(allMOs);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Collects patrol agent MOs from each TSIM-type component by calling the per-provider overload
     * with its server id. An empty string is passed in place of the username. The result is empty
     * when there is no component or no agent.
     */
    public Optional<List<MO>> getPatrolAgentMOs(String userName) {
        LOGGER.debug(() -> "getPatrolAgentMOs():User name:" + userName);
        if (instanceCache != null) {
            Optional<List<IComponentType>> dpsOpt = ComponentsDAO.getComponentsByType("TSIM");
            if (dpsOpt.isPresent()) {
                ArrayList<MO> paMOs = new ArrayList();
                dpsOpt.get().stream().filter(dp -> (dp != null)).forEach(dp -> {
                    Optional<List<MO>> paMOsOpt = this.getPatrolAgentMOs("", dp.getServerID());
                    if (paMOsOpt.isPresent()) {
                        paMOs.addAll(paMOsOpt.get());
                    }
                });
                if (paMOs.size() > 0) {
                    LOGGER.debug(() -> "getPatrolAgentMOs():Patrol MOS size:" + paMOs.size());
                    return Optional.of(paMOs);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Reads the agent keys for this provider from the index under PATROL_AGENT_MOTYPE_ID and
     * resolves them in parallel, dropping null keys and keys with no cached MO. A provider id of
     * zero or less gives empty.
     */
    public Optional<List<MO>> getPatrolAgentMOs(String userName, int dataProviderID) {
        LOGGER.debug(() -> "getPatrolAgentsForDataProvider():User name:" + userName + "  Data provider ID:" + dataProviderID);
        if (instanceCache != null && dataProviderID > 0 && instancesKeyCache != null) {
            final TSMOTypeKey pMoTypeKey = new TSMOTypeKey(dataProviderID, Util.PATROL_AGENT_MOTYPE_ID);
            Set<TSMOKey> paMOKeys = getAdvancedCacheWithFlag(instancesKeyCache).get(pMoTypeKey);
            if (paMOKeys != null && paMOKeys.size() > 0) {
                List<MO> paMOs = null;
                final Predicate<TSMOKey> paFilter = paKey -> (paKey != null);
                final AdvancedCache<TSMOKey, MO> advInstMOCache = getAdvancedCacheWithFlagInstMO(instanceCache);
                // The three-argument collect gives each parallel worker its own ArrayList and
                // merges them with addAll, so no list is changed by two threads at once. The order
                // of the result is not fixed.
                paMOs = paMOKeys.parallelStream().filter(paFilter).map(paKey -> advInstMOCache.get(paKey)).filter(paMO -> null != paMO).collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
                if (null != paMOs && paMOs.size() > 0) {
                    LOGGER.debug("getPatrolAgentsForDataProvider():Patrol MOS size:" + paMOs.size());
                    return Optional.of(paMOs);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Collects integration-service MOs the same way as the patrol agent overload with one String
     * argument, with an empty string as the username for each provider.
     */
    public Optional<List<MO>> getTSIMIntegrationServiceMOs(String userName) {
        LOGGER.debug(() -> "getTSIMIntegrationServices():User name:" + userName);
        if (instanceCache != null) {
            Optional<List<IComponentType>> dpsOpt = ComponentsDAO.getComponentsByType("TSIM");
            if (dpsOpt.isPresent()) {
                ArrayList<MO> tsIMISMOs = new ArrayList();
                dpsOpt.get().stream().filter(dp -> (dp != null)).forEach(dp -> {
                    Optional<List<MO>> tsIMISMOsOpt = this.getTSIMIntegrationServiceMOs("", dp.getServerID());
                    if (tsIMISMOsOpt.isPresent()) {
                        tsIMISMOs.addAll(tsIMISMOsOpt.get());
                    }
                });
                if (tsIMISMOs.size() > 0) {
                    LOGGER.debug(() -> "getTSIMIntegrationServices():TSIM IS MOS size:" + tsIMISMOs.size());
                    return Optional.of(tsIMISMOs);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Same parallel index lookup as the patrol agent version, but under IS_AGENT_MOTYPE_ID. A
     * provider id of zero or less gives empty.
     */
    public Optional<List<MO>> getTSIMIntegrationServiceMOs(String userName, int dataProviderID) {
        LOGGER.debug(() -> "getTSIMIntegrationServices():User name:" + userName + "  Data provider ID:" + dataProviderID);
        if (instanceCache != null && dataProviderID > 0 && instancesKeyCache != null) {
            final TSMOTypeKey iSMoTypeKey = new TSMOTypeKey(dataProviderID, Util.IS_AGENT_MOTYPE_ID);
            Set<TSMOKey> iSMOKeys = getAdvancedCacheWithFlag(instancesKeyCache).get(iSMoTypeKey);
            if (iSMOKeys != null && iSMOKeys.size() > 0) {
                List<MO> tsimISMOs = null;
                final Predicate<TSMOKey> tsimISFilter = tsimISKey -> (tsimISKey != null);
                final AdvancedCache<TSMOKey, MO> advInstMOCache = getAdvancedCacheWithFlagInstMO(instanceCache);
                // Per-worker lists merged by addAll, as in the patrol agent version, so the
                // parallel stream never shares one list.
                tsimISMOs = iSMOKeys.parallelStream().filter(tsimISFilter).map(tsimISKey -> advInstMOCache.get(tsimISKey)).filter(isMO -> null != isMO).collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
                if (null != tsimISMOs && tsimISMOs.size() > 0) {
                    LOGGER.debug("getTSIMIntegrationServices():TSIM IS MOS size:" + tsimISMOs.size());
                    return Optional.of(tsimISMOs);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Lists the patrol agents proxied by an integration service. The service MO must be cached.
     * All patrol agent MOs on its server are read with getMOs(username, int, int). An agent is
     * kept when its proxy-id attribute, read directly by
     * AttributeKey(PATROL_AGENT_PROXY_ID_ATTR_ID) without a metadata lookup, parses to the
     * service's instance id. Example: a service with instance id 5 keeps agents whose proxy id is
     * "5".
     */
    public Optional<List<MO>> getPatrolAgentMOs(@NonNull String username, @NonNull TSMOKey tsimISMOKey) {
        LOGGER.debug(() -> "getPatrolAgentsForTSIMIntegrationService():TSIM IS mo key:" + tsimISMOKey);
        if (instanceCache != null && tsimISMOKey != null && !tsimISMOKey.isNull()) {
            MO tsimISMO = getAdvancedCacheWithFlagInstMO(instanceCache).get(tsimISMOKey);
            if (tsimISMO != null) {
                Optional<List<MO>> paMOsOpt = getMOs(username, tsimISMO.getTsmoKey().getServerID(), Util.PATROL_AGENT_MOTYPE_ID);
                if (paMOsOpt.isPresent()) {
                    //Get MO list based on patrol agent id and proxy
                    Predicate<MO> paMODevFilter = (MO mo) -> {
                        // The null MO check here also removes the null entries that
                        // getMOs(username, int, int) can return for uncached keys.
                        if ((mo == null) || (mo.getAttrValues() == null)) {
                            return false;
                        }
                        try {
                            final String proxyId = (String) mo.getAttrValues().get(new AttributeKey(Util.PATROL_AGENT_PROXY_ID_ATTR_ID));
                            LOGGER.debug(() -> "getPatrolAgentsForTSIMIntegrationService():proxyIdy:" + proxyId);
                            // A missing proxy id or a non-numeric one, via the catch below, drops
                            // the agent.
                            if (proxyId == null || (tsimISMO.getTsmoKey().getMoKey().getMOInstId() != Integer.parseInt(proxyId))) {
                                return false;
                            }
                            return true;
                        } catch (NumberFormatException nfe) {
                            return false;
                        }
                    };
                    final List<MO> paMOs = paMOsOpt.get().parallelStream().filter(paMODevFilter).collect(Collectors.toList());
                    LOGGER.debug(() -> "getPatrolAgentsForTSIMIntegrationService():Total patrol agent MOs:" + paMOs);
                    if (paMOs != null && paMOs.size() > 0) {
                        return Optional.of(paMOs);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Gets the tenant's devices from DevicesDao and processes them on a parallel stream. Each
     * device's associated patrol agents are appended to the shared result list. Because devices
     * finish in any order, the order of the result can differ between calls. A null tenant id
     * gives empty.
     */
    public Optional<List<MO>> getPatrolAgentMOs(@NonNull String username, @NonNull String tenantid) {
        LOGGER.debug(() -> "getPatrolAgentsForTenant():Tenanat id:" + tenantid);
        if (tenantid != null) {
            Optional<List<Device>> devicesOpt = devicesDao.getDevices(username, tenantid);
            if (devicesOpt.isPresent()) {
                List<Device> devices = devicesOpt.get();
                final List<MO> paList = new ArrayList();
                devices.parallelStream().forEach(dev -> {
                    Optional<List<MO>> paMOsOpt = devicesDao.getAssociatedPatrolAgentMOs(username, dev.getDeviceID());
                    if (paMOsOpt.isPresent()) {
                        final List<MO> paMOs = paMOsOpt.get();
                        // ArrayList is not thread-safe, and the parallel forEach runs this block
                        // on several threads. The lock on the list keeps concurrent addAll calls
                        // from losing or corrupting entries.
                        synchronized (paList) {
                            paList.addAll(paMOs);
                        }
                    }
                ;
                });
                LOGGER.debug(() -> "getPatrolAgentsForTenant():Total number of patrol agent MOs:" + paList.size());
                if (paList.size() > 0) {
                    return Optional.of(paList);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Same parallel, lock-guarded gathering as the tenant patrol agent lookup, but each device
     * contributes the integration-service MOs that getAssociatedTSIMISs returns.
     */
    public Optional<List<MO>> getTSIMIntegrationServiceMOs(@NonNull String username, @NonNull String tenantid) {
        LOGGER.debug(() -> "getTSIMIntegrationServicesForTenant():Tenanat id:" + tenantid);
        if (tenantid != null) {
            Optional<List<Device>> devicesOpt = devicesDao.getDevices(username, tenantid);
            if (devicesOpt.isPresent()) {
                List<Device> devices = devicesOpt.get();
                final List<MO> paList = new ArrayList();
                devices.parallelStream().forEach(dev -> {
                    Optional<List<MO>> paMOsOpt = devicesDao.getAssociatedTSIMISs(username, dev.getDeviceID());
                    if (paMOsOpt.isPresent()) {
                        final List<MO> paMOs = paMOsOpt.get();
                        // Same reason as the tenant patrol agent lookup: parallel workers share
                        // this ArrayList, so each addAll runs under its lock.
                        synchronized (paList) {
                            paList.addAll(paMOs);
                        }
                    }
                ;
                });

                LOGGER.debug(() -> "getTSIMIntegrationServicesForTenant():Total number of TSIM agent MOs:" + paList.size());
                if (paList.size() > 0) {
                    return Optional.of(paList);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Resolves an attribute by unique name. For CONNECTIONSTATUS or STATUS in any case, it first
     * looks up the MO's server component and returns "Agent Disconnected" if that component exists
     * and is not CONNECTED, without reading the attribute. Otherwise the attribute id comes from
     * MetaDao for the MO's server and type, and the stored value is returned through toString. A
     * TSMOKey value is instead replaced by the display name of the MO it points to. Blank names,
     * unknown metadata, null values and unresolved references give empty.
     */
    public Optional<String> getAttributeValueAsString(MO mo, String attrUniquename) {
        if (attrUniquename != null && attrUniquename.trim().length() > 0 && mo != null && mo.getAttrValues() != null && mo.getAttrValues().size() > 0) {
            if ("CONNECTIONSTATUS".equalsIgnoreCase(attrUniquename) || "STATUS".equalsIgnoreCase(attrUniquename)) {
                final IComponentType component = ComponentsDAO.getComponentById(mo.getTsmoKey().getServerID()).orElse(null);
                // A component that ComponentsDAO cannot find does not count as disconnected; the
                // normal attribute lookup runs instead.
                if (component != null && component.getConnectionStatus() != Component.ConnectionStatus.CONNECTED) {
                    return Optional.of("Agent Disconnected");
                }
            }

            TSMOTypeKey tsMetaKey = new TSMOTypeKey(mo.getTsmoKey().getServerID(), mo.getTsmoKey().getMoKey().getMOTypeId());
            final Optional<AttributeMeta> attrMetaOpt = MetaDao.getInstance().getAttributeMeta("", tsMetaKey, attrUniquename);
            if (attrMetaOpt.isPresent()) {
                // Builds the key from getAttrId, whereas the other lookups in this class pass
                // getKey straight to the attribute map.
                final AttributeKey attrKey = new AttributeKey(attrMetaOpt.get().getAttrId());
                final Object value = mo.getAttrValues().get(attrKey);
                if (value != null) {
                    if (!(value instanceof TSMOKey)) {
                        return Optional.of(value.toString());
                    } else {
                        //Get patrol agent name for TSIM Instance
                        final Optional<MO> moOpt = getInstance().getMO("", (TSMOKey) value);
                        if (moOpt.isPresent()) {
                            final String dispName = moOpt.get().getDisplayName();
                            if (dispName != null) {
                                return Optional.of(dispName);
                            }

                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Three-step fallback: the MO's own MFD attribute, then the MFD status of the device the MO
     * sits on, then the MFD attribute of the patrol agent named by the MO's PATROL_AGENT_ID. Each
     * later step runs only while the status still equals MFD_STATE_NOTSET. An MO with no MFD
     * attribute returns MFD_STATE_NOTSET without trying the fallbacks. Any exception, such as a
     * non-numeric value, ends the search and returns the status reached so far.
     */
    public int getMFDStatus(MO mo, String attrUniquename) {
        int mfdStatus = MFDConstants.MFD_STATE_NOTSET;
        //Get MFD status
        final Optional<String> mfdValueOpt = getAttributeValueAsString(mo, "MFD");
        if (mfdValueOpt.isPresent()) {
            try {
                mfdStatus = Integer.parseInt(mfdValueOpt.get());
                if (mfdStatus == MFDConstants.MFD_STATE_NOTSET) {
                    // The device key uses motype id 1 and the MO's device id, the same key shape
                    // that getMatchingMOs builds for device matching.
                    final Optional<Device> optDevice = devicesDao.getDevice(new TSMOKey(mo.getTsmoKey().getServerID(), new MOKey(1, mo.getDeviceID())));
                    if (optDevice.isPresent()) {
                        mfdStatus = optDevice.get().getMfdStatus();
                    }
                    // Reached only when the device is unknown or also reports MFD_STATE_NOTSET.
                    if (mfdStatus == MFDConstants.MFD_STATE_NOTSET) {
                        Optional<AttributeMeta> attrMetaOpt = metaTypes.getAttributeMeta("", new TSMOTypeKey(mo.getTsmoKey().getServerID(), mo.getTsmoKey().getMoKey().getMOTypeId()), "PATROL_AGENT_ID");
                        if (attrMetaOpt.isPresent()) {
                            final String paAgentID = (String) mo.getAttrValues().get(attrMetaOpt.get().getKey());
                            if (paAgentID != null) {
                                final TSMOKey tsmoKey = new TSMOKey();
                                tsmoKey.setServerID(mo.getTsmoKey().getServerID());
                                // Example: PATROL_AGENT_ID "12" on server 3 gives the key (3,
                                // PATROL_AGENT_MOTYPE_ID, 12), which is then looked up in the
                                // instance cache.
                                tsmoKey.setMoKey(new com.zaldetra.truesight.api.dto.im.MOKey(Util.PATROL_AGENT_MOTYPE_ID, Integer.parseInt(paAgentID)));
                                final Optional<MO> OptPaMO = getMO("", tsmoKey);
                                if (null != OptPaMO) {
                                    // When the agent MO is not cached, get() throws
                                    // NoSuchElementException and the outer catch keeps the status
                                    // from the earlier steps.
                                    MO paMO = OptPaMO.get();
                                    // The MFD metadata is looked up under the agent type on the
                                    // MO's server, not under the MO's own type.
                                    attrMetaOpt = metaTypes.getAttributeMeta("", new TSMOTypeKey(mo.getTsmoKey().getServerID(), Util.PATROL_AGENT_MOTYPE_ID), "MFD");
                                    if (attrMetaOpt.isPresent()) {
                                        final String paMFDState = (String) paMO.getAttrValues().get(attrMetaOpt.get().getKey());
                                        mfdStatus = Integer.parseInt(paMFDState);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return mfdStatus;
    }

    /**
     * Same fallback chain as getMFDStatus but for MFDTIMESTAMP, and each later step runs while the
     * value is zero or less. Because the starting value is 0 and the try covers the whole chain, a
     * missing or blank attribute on the MO still leads on to the device and agent fallbacks. A
     * failure at any step returns the value reached so far.
     */
    public int getMFDTimestamp(MO mo, String attrUniquename) {
        int mfdTimestamp = 0;
        //Get MFD timestamp
        final Optional<String> mfdValueOpt = getAttributeValueAsString(mo, "MFDTIMESTAMP");
        try {
            // Blank strings are skipped here so that parseInt does not throw and end the chain
            // before the fallbacks run.
            if (mfdValueOpt.isPresent() && (mfdValueOpt.get() != null && !mfdValueOpt.get().trim().isEmpty())) {
                mfdTimestamp = Integer.parseInt(mfdValueOpt.get());
            }
            if (mfdTimestamp <= 0) {
                final Optional<Device> optDevice = devicesDao.getDevice(new TSMOKey(mo.getTsmoKey().getServerID(), new MOKey(1, mo.getDeviceID())));
                if (optDevice.isPresent()) {
                    mfdTimestamp = optDevice.get().getMfdTimestamp();
                }
                // A device timestamp of zero or less, or no device, moves on to the patrol agent
                // named by the MO.
                if (mfdTimestamp <= 0) {
                    Optional<AttributeMeta> attrMetaOpt = metaTypes.getAttributeMeta("", new TSMOTypeKey(mo.getTsmoKey().getServerID(), mo.getTsmoKey().getMoKey().getMOTypeId()), "PATROL_AGENT_ID");
                    if (attrMetaOpt.isPresent()) {
                        final String paAgentID = (String) mo.getAttrValues().get(attrMetaOpt.get().getKey());
                        if (paAgentID != null) {
                            final TSMOKey tsmoKey = new TSMOKey();
                            tsmoKey.setServerID(mo.getTsmoKey().getServerID());
                            tsmoKey.setMoKey(new com.zaldetra.truesight.api.dto.im.MOKey(Util.PATROL_AGENT_MOTYPE_ID, Integer.parseInt(paAgentID)));
                            // A missing agent MO makes get() below throw, and the catch returns
                            // the value found so far.
                            final Optional<MO> OptPaMO = getMO("", tsmoKey);
                            if (null != OptPaMO) {
                                MO paMO = OptPaMO.get();
                                attrMetaOpt = metaTypes.getAttributeMeta("", new TSMOTypeKey(mo.getTsmoKey().getServerID(), Util.PATROL_AGENT_MOTYPE_ID), "MFDTIMESTAMP");
                                if (attrMetaOpt.isPresent()) {
                                    final String paMFDTimeStamp = (String) paMO.getAttrValues().get(attrMetaOpt.get().getKey());
                                    mfdTimestamp = Integer.parseInt(paMFDTimeStamp);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return mfdTimestamp;
    }

    /**
     * Defaults to polled. Only a STREAM_OPTIONS value that parses to an integer other than
     * PATROL_STREAM_OPTIONS_NA_INT makes it false. A missing attribute, a null MO or a non-numeric
     * value all leave it true.
     */
    public boolean isPolledMonitorInstance(MO mo) {
        boolean isPolledInstance = true;

        try {
            // Stream option 128 marks a polled monitor
            Optional<String> polledMonValueOpt = getAttributeValueAsString(mo, "STREAM_OPTIONS");
            if (polledMonValueOpt.isPresent() && (Integer.parseInt(polledMonValueOpt.get()) != Util.PATROL_STREAM_OPTIONS_NA_INT)) {
                isPolledInstance = false;
            }

        } catch (Exception e) {

        }
        return isPolledInstance;
    }

    /**
     * True only when STREAM_OPTIONS parses to PATROL_STREAM_OPTIONS_EVENTONLY_INT. Missing or
     * non-numeric values give false.
     */
    public boolean isMOEventOnlyStreamed(MO mo) {
        boolean isMOEventOnlyStreamed = false;
        try {
            // Stream option 2 means only events are streamed
            final Optional<String> valueOpt = getAttributeValueAsString(mo, "STREAM_OPTIONS");
            if (valueOpt.isPresent() && (Integer.parseInt(valueOpt.get()) == Util.PATROL_STREAM_OPTIONS_EVENTONLY_INT)) {
                isMOEventOnlyStreamed = true;
            }
        } catch (Exception e) {

        }
        return isMOEventOnlyStreamed;
    }

    /**
     * True when STREAM_OPTIONS parses to one of the five constants listed in the switch. Any other
     * number, a missing value or a parse failure gives false. The case labels require these Util
     * fields to be compile-time constants.
     */
    public boolean isDataStreamedMO(MO mo) {
        boolean isDataStreamedMO = false;
        if (mo != null) {
            try {
                final Optional<String> valueOpt = getAttributeValueAsString(mo, "STREAM_OPTIONS");
                if (valueOpt.isPresent()) {
                    // Stream options that include data
                    switch (Integer.parseInt(valueOpt.get())) {
                        case Util.PATROL_STREAM_OPTIONS_DATAANDEVENT_INT:
                        case Util.PATROL_STREAM_OPTIONS_PARTIAL_DATA_FULL_EVENT_INT:
                        case Util.PATROL_STREAM_OPTIONS_DATAONLY_INT:
                        case Util.PATROL_STREAM_OPTIONS_PARTIAL_EVENT_FULL_DATA_INT:
                        case Util.PATROL_STREAM_OPTIONS_PARTIAL_DATA_NOEVENTS_INT:
                            isDataStreamedMO = true;
                            break;

                    }
                }
            } catch (Exception e) {

            }
        }
        return isDataStreamedMO;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so values such as "1" or
     * "yes" read as false. The else branch leaves the default unchanged.
     */
    public boolean getDataCollectionStatus(MO mo) {
        boolean dataCollectStatus = false;
        try {
            Optional<String> valueOpt = getAttributeValueAsString(mo, "COLLECTDATA");
            if (valueOpt.isPresent()) {
                if (Boolean.parseBoolean(valueOpt.get()) == Boolean.TRUE) {
                    dataCollectStatus = true;
                } else if (Boolean.parseBoolean(valueOpt.get()) == Boolean.FALSE) {
                    dataCollectStatus = false;
                }
            }
        } catch (Exception e) {

        }
        return dataCollectStatus;
    }

    /**
     * Reads the STATUS attribute of the MO cached under moKey. Through getAttributeValueAsString,
     * this yields "Agent Disconnected" when the MO's server component is not connected. It returns
     * "UNKNOWN" when the MO is not cached or has no status value. The instance cache must be
     * present, because it is used here without a null check.
     */
    public String getSourceAgentStatus(TSMOKey moKey) {
        final MO ISMO = getAdvancedCacheWithFlagInstMO(instanceCache).get(moKey);
        if (ISMO != null) {
            final Optional<String> statusAttrValue = getAttributeValueAsString(ISMO, "STATUS");
            if (statusAttrValue.isPresent()) {
                return statusAttrValue.get();
            }
        }
        return "UNKNOWN";
    }

    /**
     * Any non-zero IS_BLACKOUT value means blackout: "1" or "-1" give true, "0" gives false. A
     * non-numeric value is logged as an error and treated as not in blackout. A null MO is logged
     * at debug and gives false.
     */
    public boolean isBlackoutMonitorInstance(MO mo) {
        boolean isBalckoutInstance = Boolean.FALSE;

        if (null != mo) {
            try {
                Optional<String> blackoutMonValueOpt
                        = getAttributeValueAsString(mo, "IS_BLACKOUT");
                if (blackoutMonValueOpt.isPresent() && (Integer.parseInt(blackoutMonValueOpt.get()) != 0)) {
                    isBalckoutInstance = Boolean.TRUE;
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("BMC_TS-CA000025E", nfe);
            } catch (Exception e) {
                LOGGER.error("BMC_TS-CA000025E", e);
            }
        } else {
            LOGGER.debug(() -> "isBalckoutMonitorInstance::MO is null");
        }
        return isBalckoutInstance;
    }

    /**
     * Scans every MO in the local instance cache in parallel and maps each one to the agent key it
     * belongs to, or to null. An MO whose type defines PATROL_AGENT_ID is tied to the patrol agent
     * key built from it and never reaches the SRCIP check, even if that agent was not requested.
     * Other MOs are tied to the TSMOKey stored in SRCIP. Unrequested keys are dropped, and the
     * rest are counted per TSMOKey.toString(). Example: three MOs on server 2 with PATROL_AGENT_ID
     * "4" give that key's string a count of 3.
     */
    public Optional<Map<String, Long>> getInstanceCountByAgents(@NonNull String username, @NonNull List<TSMOKey> patrolAgentMOKeys) throws Exception {
        LOGGER.info("getInstancesOfPatrolAgent():Patrol agent mo keys:" + patrolAgentMOKeys);

        if (instanceCache != null && patrolAgentMOKeys != null && patrolAgentMOKeys.size() > 0) {
            final Map<String, Long> collect
                    = getAdvancedCacheWithFlagInstMO(instanceCache).values().parallelStream().map(
                            mo -> {
                                try {
                                    final Optional<AttributeMeta> attrMetaOpt = metaTypes.getAttributeMeta(username, new TSMOTypeKey(mo.getTsmoKey().getServerID(), mo.getTsmoKey().getMoKey().getMOTypeId()), "PATROL_AGENT_ID");
                                    if (attrMetaOpt.isPresent()) {
                                        final String paAgentID = (String) mo.getAttrValues().get(attrMetaOpt.get().getKey());
                                        LOGGER.debug(() -> "getInstancesOfPatrolAgent():paAgentID:" + paAgentID);
                                        if (paAgentID != null) {
                                            final TSMOKey tsmoKey = new TSMOKey();
                                            tsmoKey.setServerID(mo.getTsmoKey().getServerID());
                                            tsmoKey.setMoKey(new com.zaldetra.truesight.api.dto.im.MOKey(Util.PATROL_AGENT_MOTYPE_ID, Integer.parseInt(paAgentID)));
                                            // List.contains is a linear search for each MO and
                                            // relies on TSMOKey.equals matching keys built field
                                            // by field.
                                            if (patrolAgentMOKeys.contains(tsmoKey)) {
                                                return tsmoKey;
                                            }
                                        }
                                        return null;
                                    }
                                    // Reached only when the MO's type has no PATROL_AGENT_ID
                                    // metadata.
                                    final Optional<AttributeMeta> srcIPAttrMetaOpt = metaTypes.getAttributeMeta(username, new TSMOTypeKey(mo.getTsmoKey().getServerID(), mo.getTsmoKey().getMoKey().getMOTypeId()), "SRCIP");
                                    if (!srcIPAttrMetaOpt.isPresent()) {
                                        return null;
                                    }
                                    final TSMOKey agentKey = (TSMOKey) mo.getAttrValues().get(srcIPAttrMetaOpt.get().getKey());
                                    if (agentKey == null || !(patrolAgentMOKeys.contains(agentKey))) {
                                        return null;
                                    }
                                    return agentKey;
                                } catch (Exception nfe) {
                                    LOGGER.info(nfe.getMessage());
                                    return null;
                                }
                            }
                    ).filter(
                            tsmoKey -> (null != tsmoKey)
                    ).collect(
                            Collectors.groupingBy(
                                    TSMOKey::toString,
                                    Collectors.counting()
                            )
                    );
            LOGGER.info("Result Map : " + collect);
            // An empty map means no requested agent owned any instance, and it is turned into
            // Optional.empty.
            if (null != collect && collect.size() > 0) {
                return Optional.of(collect);
            }
        }
        return Optional.empty();
    }

    /**
     * Scans every value of the instance cache directly, without the local, no-load flags used
     * elsewhere. It keeps MOs on the given server whose CI_ID attribute equals ciid, ignoring
     * case.
     */
    public Optional<List<MO>> getMonitorsAssociatedwithCI(@NonNull String ciid, int dataProviderID) {
        LOGGER.debug(() -> "getMonitorsAssociatedwithCI(): ci id:" + ciid + " for server :" + dataProviderID);
        if (instanceCache != null && instancesKeyCache != null) {
            final CloseableIteratorCollection<MO> mos = instanceCache.values();
            if (mos != null && mos.size() > 0) {
                List<MO> molist
                        = mos.stream().filter(mo -> mo.getTsmoKey().getServerID() == dataProviderID && ciid.equalsIgnoreCase(getAttributeValueAsString(mo, "CI_ID").orElse(null))).collect(Collectors.toList());
                if (null != molist && molist.size() > 0) {
                    return Optional.of(molist);
                }
            }
        }
        return Optional.empty();
    }
}
