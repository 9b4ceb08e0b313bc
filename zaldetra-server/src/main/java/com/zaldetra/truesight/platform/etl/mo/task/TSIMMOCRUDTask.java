/*
 * Applies one add, update or delete of a managed object (MO) to three shared caches fetched once
 * at class load. instanceCache maps each MO key to its MO, instancesKeyCache maps a server ID and
 * MO type ID to the set of MO keys of that type, and deviceInstanceKeyCache maps a key built from
 * the server ID and the MO's device ID to the MO keys on that device. process drops the message
 * when the data provider is missing or being deleted, then updates all three caches together so
 * they stay consistent with one another. MO_ADD falls through to MO_UPDATE whenever it does not
 * add the MO itself. The only non-SUCCESS result is RESCHEDULE, from an update that finds no key
 * set while the provider is INITIALIZING.
 */
package com.zaldetra.truesight.platform.etl.mo.task;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.TSMOTypeKey;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.pca.DependencyCache;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.infinispan.Cache;

public class TSIMMOCRUDTask extends TSTask {
	private MO		mo		= null;

	private String	taskType	= null;

	private String key = null;

	private static Cache<TSMOKey, MO> instanceCache = null;
	private static Cache<TSMOTypeKey, Set<TSMOKey>> instancesKeyCache = null;
	private static Cache<TSMOKey, Set<TSMOKey>> deviceInstanceKeyCache = null;

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

	private static DependencyCache depCache = DependencyCache.getInstance();

    static {
        Optional<Cache<?, ?>> instCacheOptional = CachesManager.getInstance().getCache("INSTANCE_CACHE");
        if (instCacheOptional.isPresent()) {
            instanceCache = (Cache<TSMOKey, MO>) instCacheOptional.get();
        }

        Optional<Cache<?, ?>> instancesKeyCacheOptional = CachesManager.getInstance().getCache("INSTANCES_KEY_CACHE");
        if (instancesKeyCacheOptional.isPresent()) {
            instancesKeyCache = (Cache<TSMOTypeKey, Set<TSMOKey>>) instancesKeyCacheOptional.get();
        }

        Optional<Cache<?, ?>> devInstCacheOptional = CachesManager.getInstance().getCache("DEVICE_INSTANCE_CACHE");
        if (devInstCacheOptional.isPresent()) {
            deviceInstanceKeyCache = (Cache<TSMOKey, Set<TSMOKey>>) devInstCacheOptional.get();
        }
    }

	public TSIMMOCRUDTask(MO mo, String taskType) {
		this.mo = mo;
		this.taskType = taskType;
		// The group key joins the server ID and MO type ID with a space, so server 7 and type 42
		// give "7 42", and tasks for one MO type of one server share a group.
		this.key = mo.getTsmoKey().getServerID() + " " +  mo.getTsmoKey().getMoKey().getMOTypeId();
	}

	public TSTask.RESULT process(Map<String, Object> queueDataMap) {
		LOGGER.debug(() -> "process - MO:" + mo + "  \t task:" + taskType);
		// With no MO key or no task type, nothing is changed and SUCCESS is returned.
		if (null != mo.getTsmoKey() && null != taskType) {
			Optional<IComponentType> dpOpt = ComponentsDAO.getComponentById(mo.getTsmoKey().getServerID());
			if (dpOpt.isPresent()) {
				IComponentType dp = dpOpt.get();
				// A provider that is being deleted or failed deletion gets its messages dropped
				// with SUCCESS rather than retried.
				if (null == dp || Component.ConnectionStatus.INITIALIZING_DELETE.equals(dp.getConnectionStatus()) || Component.ConnectionStatus.DELETE_ERROR.equals(dp.getConnectionStatus())) {
					LOGGER.debug(() -> "process - Data provider status is " + dp.getConnectionStatus());
					LOGGER.debug(() -> "Dropping MO delta message for " + mo.getTsmoKey());
					return TSTask.RESULT.SUCCESS;
				}
				switch (taskType) {
					case "MO_ADD":
						// A new MO gets its type's key set, which is created empty when missing.
						// The set comes back absent only for a null or isNull type key, and then
						// the case falls through to MO_UPDATE, as it also does for an MO already
						// cached.
						if (null == instanceCache.get(mo.getTsmoKey())) {
							TSMOTypeKey tsmoTypeKey = new TSMOTypeKey(mo.getTsmoKey().getServerID(), mo.getTsmoKey().getMoKey().getMOTypeId());
							Optional<Set<TSMOKey>> tsmoKeysOpt = getInstancesKeyList(tsmoTypeKey, true);
							if (tsmoKeysOpt.isPresent()) {
								Set<TSMOKey> mokeysList = tsmoKeysOpt.get();
                                // Locking the set object serializes adds by threads holding the
                                // same set. Each changed set is put back into its cache rather
                                // than left as an in-place change.
                                synchronized (mokeysList) {
                                    mokeysList.add(mo.getTsmoKey());
                                    instancesKeyCache.put(tsmoTypeKey, mokeysList);
                                    instanceCache.put(mo.getTsmoKey(), mo);

                                    //add to dev-mo cache
                                    TSMOKey pDevMoKey = new TSMOKey(mo.getTsmoKey().getServerID(), new MOKey(1, mo.getDeviceID()));
                                    // The device's key set is created on first use, so the first
                                    // MO seen on device 5 of server 7 starts a new set holding
                                    // only its own key.
                                    Set<TSMOKey> allinstfordevS = deviceInstanceKeyCache.get(pDevMoKey);
                                    if (allinstfordevS == null) {
                                        allinstfordevS = new HashSet<>();
                                    }
                                    allinstfordevS.add(mo.getTsmoKey());
                                    deviceInstanceKeyCache.put(pDevMoKey, allinstfordevS);

                                    LOGGER.debug(() -> "process - Added MO " + mo.getTsmoKey() + " successfully ");
                                    //add mo to appproperty cache
									if (150 == mo.getTsmoKey().getMoKey().getMOTypeId()) {
										depCache.addAttrSetMO(mo);
									}

                                }
								break;
							}
						} else {
							LOGGER.debug(() -> "process - MO " + mo.getTsmoKey() + " already existed ");
						}
						// an MO that was not added here is handled as an update
					case "MO_UPDATE":
						TSMOTypeKey tsmoTypeKey = new TSMOTypeKey(mo.getTsmoKey().getServerID(), mo.getTsmoKey().getMoKey().getMOTypeId());
						Optional<Set<TSMOKey>> tsmoKeysOpt = getInstancesKeyList(tsmoTypeKey, false);
						if (tsmoKeysOpt.isPresent()) {
							Set<TSMOKey> mokeysList = tsmoKeysOpt.get();
							// An MO whose key is not yet in its type's set is added to all three
							// caches like a new MO, whatever its modified time.
							if (!mokeysList.contains(mo.getTsmoKey())) {
								mokeysList.add(mo.getTsmoKey());
								instanceCache.put(mo.getTsmoKey(), mo);
								instancesKeyCache.put(tsmoTypeKey, mokeysList);

								//add to dev-mo cache
                                TSMOKey pDevMoKey = new TSMOKey(mo.getTsmoKey().getServerID(), new MOKey(1, mo.getDeviceID()));
								Set<TSMOKey> allinstfordevS = deviceInstanceKeyCache.get(pDevMoKey);
								if (allinstfordevS == null) {
									allinstfordevS = new HashSet<>();
								}
								allinstfordevS.add(mo.getTsmoKey());
								deviceInstanceKeyCache.put(pDevMoKey, allinstfordevS);

								//add mo to appproperty cache
								if (150 == mo.getTsmoKey().getMoKey().getMOTypeId()) {
									depCache.addAttrSetMO(mo);
								}
                                LOGGER.debug(() -> "process - Updated MO " + mo.getTsmoKey() + " successfully ");
							} else {
								// For a known key, the cached MO is replaced only by a strictly
								// newer one. A cached time of 100 and an incoming 120 replaces it,
								// while an equal or older time, or no cached MO, leaves the caches
								// as they are.
								MO oldMo = instanceCache.get(mo.getTsmoKey());

								// re-create in dev-mo cache, deviceId could
								// have changed
								if (null != oldMo && oldMo.getModifiedTime() < mo.getModifiedTime() && oldMo.getDeviceID() != mo.getDeviceID()) {
                                    // remove entry from dev-mo cache using old moKey
                                    TSMOKey pDevMoKeyOld = new TSMOKey(oldMo.getTsmoKey().getServerID(), new MOKey(1, oldMo.getDeviceID()));
                                    // When a newer message carries a different device ID, the key
                                    // moves between device sets: an old device 5 and a new device
                                    // 9 remove it from device 5's set and add it to device 9's.
                                    Set<TSMOKey> allMosInDeviceS = deviceInstanceKeyCache.get(pDevMoKeyOld);
                                    if (allMosInDeviceS != null) {
                                        allMosInDeviceS.remove(oldMo.getTsmoKey());
                                        deviceInstanceKeyCache.put(pDevMoKeyOld, allMosInDeviceS);
                                    }

                                    // add new entry into dev-mo cache using new moKey
                                    TSMOKey pDevMoKeyNew = new TSMOKey(mo.getTsmoKey().getServerID(), new MOKey(1, mo.getDeviceID()));
                                    Set<TSMOKey> allinstfordevS = deviceInstanceKeyCache.get(pDevMoKeyNew);
                                    if (allinstfordevS == null) {
                                        allinstfordevS = new HashSet<>();
                                    }
                                    allinstfordevS.add(mo.getTsmoKey());
                                    deviceInstanceKeyCache.put(pDevMoKeyNew, allinstfordevS);

								}

								// Checking if the incoming message is the latest
								if (null != oldMo && oldMo.getModifiedTime() < mo.getModifiedTime()) {
									instanceCache.put(mo.getTsmoKey(), mo);

									//add mo to appproperty cache
									if (150 == mo.getTsmoKey().getMoKey().getMOTypeId()) {
										depCache.addAttrSetMO(mo);
									}
								}
								LOGGER.debug(() -> "process - Updated MO " + mo.getTsmoKey() + " successfully ");
							}

						} else {
							// no instance list for this MO type yet; retry while the provider is initializing
							if (Component.ConnectionStatus.INITIALIZING.equals(dp.getConnectionStatus())){
								// Without a key set for this type, the update is retried while the
								// provider is INITIALIZING. In any other status the message ends
								// with SUCCESS and nothing is stored.
								LOGGER.debug(() -> "process - MO update rescheduled " + mo.getTsmoKey());
								return TSTask.RESULT.RESCHEDULE;
							}
						}
						break;
					case "MO_DELETE":
						TSMOKey tsMOKey = mo.getTsmoKey();
						// A delete needs a usable MO key. The key is taken out of its type set,
						// its device set and instanceCache, and each missing entry is skipped.
						if (null != tsMOKey && !tsMOKey.isNull()) {
							TSMOTypeKey tsmoTypeKey1 = new TSMOTypeKey(tsMOKey.getServerID(), tsMOKey.getMoKey().getMOTypeId());
							Set<TSMOKey> mokeysList = instancesKeyCache.get(tsmoTypeKey1);
							if (mokeysList != null && mokeysList.contains(tsMOKey)) {
								mokeysList.remove(tsMOKey);
								instancesKeyCache.put(tsmoTypeKey1, mokeysList);
							}

							//remove from dev-mo cache
                            TSMOKey pDevMoKey = new TSMOKey(mo.getTsmoKey().getServerID(), new MOKey(1, mo.getDeviceID()));
							// The device set is found from the device ID in the delete message
							// itself, not from the cached MO.
							Set<TSMOKey> allMosInDeviceS = deviceInstanceKeyCache.get(pDevMoKey);
							if (allMosInDeviceS != null) {
								allMosInDeviceS.remove(tsMOKey);
								deviceInstanceKeyCache.put(pDevMoKey, allMosInDeviceS);
							}
							instanceCache.remove(tsMOKey);
							LOGGER.debug(() -> "process - MO " + mo.getTsmoKey() + " deleted successfully ");
						}
						break;

					default:
						break;
				}
			} else {
				// A message for an unknown server ID is dropped with SUCCESS.
				LOGGER.debug(() -> "process - Data Provider is not existed with id " + mo.getTsmoKey().getServerID());
			}

		}
		return TSTask.RESULT.SUCCESS;
	}

	public String getTaskGroupKey() {
		return key;
	}

	/**
	 * Returns the cached key set for a type or, when asked, stores and returns a new empty
	 * HashSet. A null or isNull type key, or a missing set without creation, gives an empty
	 * Optional. The method is synchronized on this task object.
	 */
	private synchronized Optional<Set<TSMOKey>> getInstancesKeyList(TSMOTypeKey tsMOTypeKey, boolean createEmptyListIfNotExists) {
		if (null != tsMOTypeKey && !tsMOTypeKey.isNull()) {
			Set<TSMOKey> moKeys = instancesKeyCache.get(tsMOTypeKey);
			if (moKeys != null)
				return Optional.of(moKeys);
			if (createEmptyListIfNotExists) {
				moKeys = new HashSet<>();
				instancesKeyCache.put(tsMOTypeKey, moKeys);
			}
			if (moKeys != null)
				return Optional.of(moKeys);
		}
		return Optional.empty();
	}

}
