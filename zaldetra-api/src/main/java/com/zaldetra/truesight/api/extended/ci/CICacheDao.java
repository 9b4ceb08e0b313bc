/*
 * Answers lookups over the shared CI cache named "OTHER_CI_CACHE" and resolves a resource
 * identifier to the server IDs that hold it. The singleton fetches the cache once, in its
 * constructor. If CachesManager has no such cache, ciCache stays null and every query returns an
 * empty Optional or null. getServerId first asks DevicesDao for a matching device and takes server
 * IDs from that device's associated MO keys; only when this yields nothing does it search the CI
 * cache. The four-argument overloads choose which device attribute or CI field to match from the
 * resource ID type.
 */
package com.zaldetra.truesight.api.extended.ci;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.appcontext.CI;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.extended.device.DevicesDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.infinispan.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CICacheDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(CICacheDao.class);
	private static final String TOKEN_ID = "tokenid";
	private static final String ALIAS = "alias";
	private static final String URI = "uri";
	private static final String RECONID = "reconid";
	private static final String NAME = "name";
	/**
	 * These are the attribute names passed to DevicesDao. The lowercase constants above are
	 * instead compared with the caller's ID type.
	 */
	private static final String DEVICE_TOKEN_ID_KEY = "CI_TOKEN_ID";
	private static final String DEVICE_ALIAS_KEY = "ALIAS";
	private static final CICacheDao _ciCacheInstance = new CICacheDao();
	/**
	 * Stays null when the cache was unavailable at construction; every method checks for this
	 * before use.
	 */
	private Cache<CIKey, CI> ciCache = null;

	private CICacheDao() {
		Optional<Cache<?, ?>> otherCiCacheData = CachesManager.getInstance().getCache("OTHER_CI_CACHE");
		if (otherCiCacheData.isPresent()) {
			// Unchecked cast: the entries are assumed to map CIKey to CI.
			ciCache = (Cache<CIKey, CI>) otherCiCacheData.get();
		} else {
			LOGGER.warn("CI Cache is not available or it is empty. Please check TSIM registration status");
		}
	}

	public static CICacheDao getInstance() {
		return _ciCacheInstance;
	}

	public Optional<List<CI>> getAllComponents() {
		if (ciCache != null && ciCache.size() > 0) {
			// Copies all cached CIs into a new list; a missing or empty cache gives an empty
			// Optional.
			List<CI> components = ciCache.values().parallelStream().collect(Collectors.toList());
			if (components != null && components.size() > 0) {
				return Optional.of(components);
			}
		}
		return Optional.empty();
	}

	public List<Integer> getServerId(String userName, String componentID) {
		LOGGER.debug("Checking for cache for resource entry with username "+userName+" and comp "+componentID);
		Set<Integer> ids;
		// Stays null when neither the device path nor the cache finds a match, so callers get null
		// rather than an empty list.
		List<Integer> serverIDList = null;
		boolean ciFound = false;
		LOGGER.debug("looking for device");
		// A device match wins: a device with server IDs skips the CI cache search. Its IDs come
		// from a set, so each server appears once.
		ids = getServerIdIfDevice(userName, componentID);
		if (ids != null && !ids.isEmpty()) {
			serverIDList = new ArrayList<Integer>();
			serverIDList.addAll(ids);
			ciFound = true;
		}
		if (!ciFound && ciCache != null && ciCache.size() > 0) {
			LOGGER.debug("Checking otherCI cache");
			// Compares each key's getCiMcUdid with componentID, ignoring case. Each matching key
			// contributes its server ID; for example, keys on servers 3 and 5 give [3, 5].
			List<CIKey> compKeys = ciCache.keySet().parallelStream().filter(key -> key.getCiMcUdid().equalsIgnoreCase(componentID)).collect(Collectors.toList());
			if (compKeys != null && !compKeys.isEmpty()) {
				ciFound = true;
				serverIDList = new ArrayList<Integer>();
				for (CIKey ciKey : compKeys) {
					serverIDList.add(ciKey.getCiServerId());
				}
			} else {
				LOGGER.warn("CI with reuqired id not found.");
			}
		}
		return serverIDList;
	}

	public List<CI> getComponent(String userName, String componentID) {
		// Stays null, not an empty list, when the cache is missing or no key matches.
		List<CI> matchedCIList = null;
		if (ciCache != null && ciCache.size() > 0) {
			List<CIKey> compKeys = ciCache.keySet().parallelStream().filter(key -> key.getCiMcUdid().equalsIgnoreCase(componentID)).collect(Collectors.toList());
			if (compKeys != null && !compKeys.isEmpty()) {
				matchedCIList = new ArrayList<CI>();
				for (CIKey ciKey : compKeys) {
					// Values are read back by key after filtering, with one cache get per matching
					// key.
					matchedCIList.add(ciCache.get(ciKey));
				}
			}
		}
		return matchedCIList;
	}

	private Set<Integer> getServerIdIfDevice(String userName, String componentID) {
		Set<Integer> serverIDList = new HashSet<>();
		DevicesDao deviceCache = DevicesDao.getInstance();
		// Looks up the device by componentID as its MCUDID for this user. With no device, or a
		// device with no MO keys, the set stays empty.
		Optional<Device> matchedDevice = deviceCache.getDeviceBasedOnMCUDID(userName, componentID);
		if (matchedDevice.isPresent()) {
			LOGGER.info("Device with given Id found");
			Device device = matchedDevice.get();
			List<TSMOKey> deviceMoKeys = device.getAssocDeviceMOKeys();
			if (null != deviceMoKeys && deviceMoKeys.size() > 0) {
				deviceMoKeys.stream().forEach(moKey -> serverIDList.add(moKey.getServerID()));
			} else {
				LOGGER.warn("Unable to find server ids. Received empty moKey list");
			}
		}
		return serverIDList;
	}

	private Set<Integer> getServerIdIfDevice(String userName, String resourceId, String idType, String subType) {
		Set<Integer> serverIDList = new HashSet<>();
		DevicesDao deviceCache = DevicesDao.getInstance();
		// Stays null for an ID type that no branch recognises, and the final check treats that as
		// no match.
		Optional<Device> matchedDevice = null;
		// Example: "name" tries getDevice first and then the USERNAME attribute. "uri" tries the
		// token ID attribute and then alias, "tokenid" tries only token ID, and "alias" only
		// alias.
		if (idType.equalsIgnoreCase(RECONID)) {
			matchedDevice = deviceCache.getDeviceBasedOnMCUDID(userName, resourceId);
		} else if (idType.equalsIgnoreCase(NAME)) {
			matchedDevice = deviceCache.getDevice(userName, resourceId);
			if (matchedDevice!=null && !matchedDevice.isPresent()) {
				LOGGER.info("Provided resource id is not device's dns name. Looking if for match to device name");
				matchedDevice = deviceCache.getDeviceBasedOnAttribute(userName, resourceId, "USERNAME");
			}
		} else if (idType.equalsIgnoreCase(URI) || idType.equalsIgnoreCase(TOKEN_ID)) {
			matchedDevice = deviceCache.getDeviceBasedOnAttribute(userName, resourceId, DEVICE_TOKEN_ID_KEY);
			if (idType.equalsIgnoreCase(URI) && matchedDevice!=null && !matchedDevice.isPresent()) {
				LOGGER.info("URI information did not match to token id. Looking for alias information match");
				matchedDevice = deviceCache.getDeviceBasedOnAttribute(userName, resourceId, DEVICE_ALIAS_KEY);
			}
		} else if (idType.equalsIgnoreCase(ALIAS)) {
			matchedDevice = deviceCache.getDeviceBasedOnAttribute(userName, resourceId, DEVICE_ALIAS_KEY);
		}

		// Server IDs go into a set, so two MO keys on the same server add that server once.
		if (matchedDevice != null && matchedDevice.isPresent()) {
			LOGGER.info("Device with given Id found");
			Device device = matchedDevice.get();
			List<TSMOKey> deviceMoKeys = device.getAssocDeviceMOKeys();
			if (null != deviceMoKeys && deviceMoKeys.size() > 0) {
				deviceMoKeys.stream().forEach(moKey -> serverIDList.add(moKey.getServerID()));
			} else {
				LOGGER.warn("Unable to find server ids. Received empty moKey list");
			}
		}
		return serverIDList;
	}

	public List<Integer> getServerId(String userName, String resourceId, String resourceIdType, String resourceSubType) {
		LOGGER.debug("Checking for cache for resource entry with username "+userName+" and comp "+resourceId);
		Set<Integer> ids;
		List<Integer> serverIDList = null;
		boolean ciFound = false;
		LOGGER.debug("looking for device");
		// The device lookup by typed ID comes first, and a non-empty result skips the CI cache.
		ids = getServerIdIfDevice(userName, resourceId, resourceIdType, resourceSubType);
		if (ids != null && !ids.isEmpty()) {
			serverIDList = new ArrayList<Integer>();
			serverIDList.addAll(ids);
			ciFound = true;
		}
		if (!ciFound && ciCache != null && ciCache.size() > 0) {
			LOGGER.debug("Checking otherCI cache");
			// Starts empty, so an unrecognised type falls through to the not-found warning.
			List<CIKey> compKeys = new ArrayList<>();
			if (resourceIdType.equalsIgnoreCase(RECONID)) {
				compKeys = ciCache.keySet().parallelStream().filter(key -> key.getCiMcUdid().equalsIgnoreCase(resourceId)).collect(Collectors.toList());
			} else if (resourceIdType.equalsIgnoreCase(NAME)) {
				// A NAME lookup matches each cached CI's name against resourceId, ignoring case.
				Set<Map.Entry<CIKey, CI>> entries = ciCache.entrySet().stream().filter(entry -> {
					if (entry.getValue().getCiName().equalsIgnoreCase(resourceId)) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE;
					}
				}).collect(Collectors.toSet());
				for (Map.Entry<CIKey, CI> ciEntry : entries) {
					compKeys.add(ciEntry.getKey());
				}
			} else if (resourceIdType.equalsIgnoreCase(TOKEN_ID) || resourceIdType.equalsIgnoreCase(URI) || resourceIdType.equalsIgnoreCase(ALIAS)) {
				// Token id holds a bracketed, comma separated list of aliases
				Set<Map.Entry<CIKey, CI>> entries = ciCache.entrySet().stream().filter(entry -> {
					// Example: token ID "[HostA,HostB]" becomes ["hosta","hostb"] and matches
					// resourceId "HOSTB". Parts are not trimmed, so in "[a, b]" the second part is
					// " b". URI, TOKEN_ID and ALIAS types all search this same list.
					String value = entry.getValue().getCiTokenId();
					value = value.replace("[", "");
					value = value.replace("]", "");
					List<String> alias = Arrays.asList(value.toLowerCase().split(","));
					if (alias.contains(resourceId.toLowerCase())) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE;
					}
				}).collect(Collectors.toSet());
				for (Map.Entry<CIKey, CI> ciEntry : entries) {
					compKeys.add(ciEntry.getKey());
				}
			}
			// compKeys is never null here; an empty list means no CI matched, and serverIDList
			// stays null.
			if (compKeys != null && !compKeys.isEmpty()) {
				ciFound = true;
				serverIDList = new ArrayList<Integer>();
				for (CIKey ciKey : compKeys) {
					serverIDList.add(ciKey.getCiServerId());
				}
			} else {
				LOGGER.warn("CI with required id not found.");
			}
		}
		return serverIDList;
	}

	public Optional<List<CI>> getAllComponents(int serverId) {
		if (ciCache != null && ciCache.size() > 0) {
			Predicate<CI> compPredicate = (CI comp) -> {
				// Keeps CIs whose server ID equals serverId and skips null values.
				return (comp != null && comp.getCiServerId() == serverId);
			};
			List<CI> matchComp = ciCache.values().parallelStream().filter(compPredicate).collect(Collectors.toList());
			if (matchComp != null && matchComp.size() > 0) {
				return Optional.of(matchComp);
			}
		}
		return Optional.empty();
	}

	public Optional<List<CI>> getAllComponents(Set<Integer> serverIds, boolean excludeShadowCIs) {
		if (ciCache != null && ciCache.size() > 0) {
			Predicate<CI> compPredicate = null;
			// Shadow components are dropped only when excludeShadowCIs is true. An empty serverIds
			// set matches nothing and gives an empty Optional.
			if (excludeShadowCIs) {
				compPredicate = (CI comp) -> {
					return (comp != null && !comp.isShadowComponent() && serverIds.contains(comp.getCiServerId()));
				};
			} else {
				compPredicate = (CI comp) -> {
					return (comp != null && serverIds.contains(comp.getCiServerId()));
				};
			}
			List<CI> matchComp = ciCache.values().stream().filter(compPredicate).collect(Collectors.toList());
			if (matchComp != null && matchComp.size() > 0) {
				return Optional.of(matchComp);
			}
		}
		return Optional.empty();
	}

	public Optional<List<CI>> getTopLevelCisForClass(String className) {
		if (ciCache != null && ciCache.size() > 0) {
			Predicate<CI> compPredicate = (CI comp) -> {
				// The class name match ignores case, and the CI must also be top level.
				return (comp != null && comp.getCiClassName().equalsIgnoreCase(className) && comp.isTopLevel());
			};
			List<CI> matchComp = ciCache.values().parallelStream().filter(compPredicate).collect(Collectors.toList());
			if (matchComp != null && matchComp.size() > 0) {
				return Optional.of(matchComp);
			}
		}
		return Optional.empty();
	}

	public Optional<List<CI>> getTopLevelCisForClassAndServerid(String className, int serverid) {
		if (ciCache != null && ciCache.size() > 0) {
			Predicate<CI> compPredicate = (CI comp) -> {
				// Same as the class-only lookup, narrowed to a single server.
				return (comp != null && comp.getCiServerId() == serverid && comp.getCiClassName().equalsIgnoreCase(className) && comp.isTopLevel());
			};
			List<CI> matchComp = ciCache.values().parallelStream().filter(compPredicate).collect(Collectors.toList());
			if (matchComp != null && matchComp.size() > 0) {
				return Optional.of(matchComp);
			}
		}
		return Optional.empty();
	}

	public Optional<CI> getCIFromCache(CIKey ciKey) {
		if (ciCache != null && !ciCache.isEmpty()) {
			// Direct key lookup; an absent key and an unavailable cache both give empty.
			CI ci = ciCache.get(ciKey);
			if (ci != null) {
				return Optional.of(ci);
			}
		}
		return Optional.empty();
	}
}
