/*
 * Serves read-only lookups of monitor-type metadata held in the Infinispan cache registered as
 * META_CACHE, through one instance created when the class loads. Each cache read goes through
 * getAdvancedCacheWithFlag, so it sees only entries held in memory on the local node and never
 * loads from a cache store. Type-level queries scan all cached MOTypeInfo values and filter them
 * by unique name, category, server id or attribute content. Attribute-level queries fetch one
 * MOTypeInfo by its TSMOTypeKey and filter its attribute list by type, flags, unique name or id.
 * Several methods build on others: getAttributeMeta calls getAttributes, isKPIAttribute calls
 * getAttributeMeta, and getDisplayName and isPatrolMonitor call getMOTypeInfo; username only feeds
 * log messages.
 */
package com.zaldetra.truesight.api.extended.meta;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.TSMOTypeKey;
import com.zaldetra.truesight.api.dto.im.AdapterInfo;
import com.zaldetra.truesight.api.dto.im.AttributeMeta;
import com.zaldetra.truesight.api.dto.im.AttributeMetaType;
import com.zaldetra.truesight.api.dto.im.MOTypeInfo;
import com.zaldetra.truesight.api.dto.im.MOTypeMeta;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.infinispan.AdvancedCache;
import org.infinispan.Cache;
import org.infinispan.context.Flag;

/**
 * This class deals with Monitor Types meta information.
 */
public class MetaDao {
	/**
	 * One only instance of DAO
	 */
	private static final MetaDao MetaDao = new MetaDao();

	/**
	 * Meta store
	 */
	private Cache<TSMOTypeKey, MOTypeInfo> metaCache = null;

	/**
	 * LOGGER
	 */
	private static final Log LOGGER = LogManager.getInstance()
			.getLogger(MetaDao.class);

	/**
	 * Private singleton constructor
	 */
	private MetaDao() {
		// Runs once, while the static singleton field is initialized, so the cache is looked up a
		// single time. If CachesManager has no cache named META_CACHE, metaCache stays null and
		// the query methods below fall through to their empty results.
		Optional<Cache<?, ?>> metaCacheOptional = CachesManager.getInstance()
				.getCache("META_CACHE");
		if (metaCacheOptional.isPresent()) {
			// The cast is unchecked, so the key and value types of the cache are not verified at
			// this point; they are first relied on where values are read as MOTypeInfo.
			metaCache = (Cache<TSMOTypeKey, MOTypeInfo>) metaCacheOptional.get();
		}
	}

	/**
	 * Returns an instance of Meta DAO.
	 * 
	 * @return
	 */
	public static MetaDao getInstance() {
		// Hands back the same object on every call; the field is final and set during class
		// initialization, so no locking is involved.
		return MetaDao;
	}
	
	/**
	 * SKIP_CACHE_LOAD stops reads from falling back to a configured cache store, and
	 * CACHE_MODE_LOCAL keeps the operation on this node. values() and get() therefore see only
	 * entries already in local memory. Dropping either flag would change which entries the queries
	 * can return.
	 */
	private AdvancedCache<TSMOTypeKey, MOTypeInfo> getAdvancedCacheWithFlag(Cache<TSMOTypeKey, MOTypeInfo> ch){
		return ch.getAdvancedCache().withFlags(Flag.SKIP_CACHE_LOAD, Flag.CACHE_MODE_LOCAL);
	}

	/**
	 * This method returns all unique monitor types.
	 * 
	 * @param username
	 * @return
	 */
	public Set<UniqueMetaInfo> getAllUniqueMonitorTypes(String username) {

		// The username is written only to the log and does not restrict the result, here or in the
		// other queries.
		LOGGER.debug(() -> "getAllMonitorTypes(): Username:" + username);
		// Entries with a null MOTypeMeta are dropped before mapping, because the map step reads
		// unique and display names from it.
		Predicate<MOTypeInfo> filterNullTypeInfo = meta -> null != meta
				&& null != meta.getMOTypeMeta();
		Set<UniqueMetaInfo> metaSet = new HashSet<>();

		if (metaCache != null) {
			// The three-argument collect lets each parallel worker fill its own HashSet, then
			// merges the partial sets with addAll. Repeats collapse only as far as
			// UniqueMetaInfo's equality treats them as equal.
			metaSet = getAdvancedCacheWithFlag(metaCache).values().parallelStream()
					.filter(filterNullTypeInfo)
					.map(meta -> new UniqueMetaInfo(meta.getMOTypeMeta().getUniqueName(), meta.getMOTypeMeta().getDisplayName()))
					.collect(HashSet::new, HashSet::add, AbstractCollection::addAll);
			if(null != metaSet){
				LOGGER.info("getAllMonitorTypes(): Total number of unique monitor types:"
					+ metaSet.size());
			}
		}
		// Returns an empty, mutable set rather than null when the cache is missing or nothing
		// passes the filter.
		return metaSet;
	}
	/**
	 * This method returns all unique monitor types based on monitor category - parent monitors
	 * 
	 * @param username
	 * @return
	 */

	public Set<UniqueMetaInfo> getAllUniqueMonitorTypesBasedonMonitorCatagory(String username,String monitorCatagory,boolean skipParentMotypes) {

		LOGGER.debug(() -> "getAllUniqueMonitorTypesBasedonMonitorCatagory(): Username:" + username);
		Predicate<MOTypeInfo> filterNullTypeInfo = null;
		// Both predicates compare the type with Objects.equals, so a null monitorCatagory matches
		// only entries whose type is also null. Setting skipParentMotypes additionally drops
		// entries whose parent type id is 1.
		if(!skipParentMotypes){
			 filterNullTypeInfo = meta -> null != meta
					 	&& null != meta.getMOTypeMeta()
		                && Objects.equals(meta.getMOTypeMeta().getType(), monitorCatagory); 
		}else{
			 filterNullTypeInfo = meta -> null != meta
					 	&& null != meta.getMOTypeMeta()
					 	&& Objects.equals(meta.getMOTypeMeta().getType(), monitorCatagory) 
					 	&& meta.getMOTypeMeta().getParentTypeId() != 1;
		}
				
		Set<UniqueMetaInfo> metaSet = new HashSet<>();

		if (metaCache != null) {
			// Same parallel collection into a HashSet as getAllUniqueMonitorTypes, with the
			// category predicate chosen above.
			metaSet = getAdvancedCacheWithFlag(metaCache).values().parallelStream()
					.filter(filterNullTypeInfo)
					.map(meta -> new UniqueMetaInfo(meta.getMOTypeMeta().getUniqueName(), meta.getMOTypeMeta().getDisplayName()))
					.collect(HashSet::new, HashSet::add, AbstractCollection::addAll);
			if(null != metaSet){
				LOGGER.info("getAllUniqueMonitorTypesBasedonMonitorCatagory(): Total number of unique monitor types:"
					+ metaSet.size());
			}
		}
		return metaSet;
	}
	
	
	/**
	 * This method returns all monitor types based on unique name.
	 * 
	 * @param username
	 * @return
	 */
	public Optional<List<MOTypeInfo>> getAllMonitorTypes(String username,
			String uniqueName) {
		LOGGER.debug(() -> "getAllMonitorTypes(): Username:" + username
				+ "  uniqueName:" + uniqueName);

		if (metaCache != null) {
			// Unique names are compared ignoring case, so "cpu" and "CPU" select the same entries.
			// Several keys can carry the same unique name, so every match is returned in the list.
			Predicate<MOTypeInfo> uniqueNameFilter = meta -> meta != null
					&& null != meta.getMOTypeMeta()
					&& meta.getMOTypeMeta().getUniqueName().equalsIgnoreCase(
							uniqueName);
			List<MOTypeInfo> metaTypeInfoList = getAdvancedCacheWithFlag(metaCache).values()
					.parallelStream().filter(uniqueNameFilter)
					.collect(Collectors.toList());
			// No match gives Optional.empty rather than an empty list, so callers test for
			// presence instead of size.
			if (metaTypeInfoList != null && metaTypeInfoList.size() > 0) {
				return Optional.of(metaTypeInfoList);
			}
		}
		return Optional.empty();
	}
	
	/**
	 * This method returns all monitor type keys based on unique name.
	 * 
	 * @param username
	 * @return
	 */
	public Optional<Set<TSMOTypeKey>> getAllMonitorTypeKeys(String username,
			String uniqueName) {
		LOGGER.debug(() -> "getAllMonitorTypes(): Username:" + username
				+ "  uniqueName:" + uniqueName);

		if (metaCache != null) {
			// Uses the same case-insensitive unique-name match as the list variant above.
			Predicate<MOTypeInfo> uniqueNameFilter = meta -> meta != null
					&& null != meta.getMOTypeMeta()
					&& meta.getMOTypeMeta().getUniqueName().equalsIgnoreCase(
							uniqueName);
			// Unlike the other scans, this stream is sequential. Each key is rebuilt from the
			// entry's server id and MOTypeMeta type id rather than read from the cache, and the
			// Set keeps one of any keys that compare equal.
			Set<TSMOTypeKey> metaTypeInfoList = getAdvancedCacheWithFlag(metaCache).values()
					.stream().filter(uniqueNameFilter)
					.map(meta-> new TSMOTypeKey(meta.getServerID(), meta.getMOTypeMeta().getMOTypeId()))
					.collect(Collectors.toSet());
			if (metaTypeInfoList != null && metaTypeInfoList.size() > 0) {
				return Optional.of(metaTypeInfoList);
			}
		}
		return Optional.empty();
	}
	/**
	 * 
	 * This method returns all meta types from cache. This may take time to run
	 * the method on large size data set.
	 * 
	 * @param username
	 * @return
	 */
	public Optional<List<MOTypeInfo>> getAllMonitorTypes(String username) {
		// Copies every cached value with no filter, so the cost grows with the whole cache.
		// Entries with a null MOTypeMeta are included here.
		LOGGER.debug(() -> "getAllMonitorTypes(): Username:" + username);

		// Fetch all - process the result

		if (metaCache != null) {
			List<MOTypeInfo> metaTypeInfoList = getAdvancedCacheWithFlag(metaCache).values()
					.parallelStream().collect(Collectors.toList());
			LOGGER.debug(() -> "getAllMonitorTypes(): Total number of monitor types:"
					+ metaTypeInfoList.size());
			if (metaTypeInfoList != null && metaTypeInfoList.size() > 0) {
				return Optional.of(metaTypeInfoList);
			}
		}
		return Optional.empty();
	}

	/**
	 * 
	 * This method returns all meta types from cache for a specific data provider id
	 * @param username
	 * @return
	 */
	public Optional<List<MOTypeInfo>> getAllMonitorTypes(String username,int dataProviderID) {
		LOGGER.debug(() -> "getAllMonitorTypes(): Username:" + username + "  Data provider ID:" +dataProviderID);

		// Fetch all - process the result
		if (metaCache != null) {
			
			// The data provider id is matched against each entry's server id. For example,
			// dataProviderID 3 keeps only entries whose getServerID() returns 3.
			Predicate<MOTypeInfo> dpFilter =  meta -> meta != null && meta.getServerID() == dataProviderID;
					
			List<MOTypeInfo> metaTypeInfoList = getAdvancedCacheWithFlag(metaCache).values()
					.parallelStream().filter(dpFilter).collect(Collectors.toList());
			LOGGER.debug(() -> "getAllMonitorTypes(): Total number of monitor types:"
					+ metaTypeInfoList.size());
			if (metaTypeInfoList != null && metaTypeInfoList.size() > 0) {
				return Optional.of(metaTypeInfoList);
			}
		}
		return Optional.empty();
	}

	/**
	 * Returns Meta Info of MO Type.
	 * 
	 * @param username
	 * @param key
	 * @return
	 */
	public Optional<MOTypeInfo> getMOTypeInfo(String username, TSMOTypeKey key) {
		LOGGER
				.debug(() -> "getMOTypeInfo(): Username:" + username + "  Meta key:"
						+ key);
		if (metaCache != null) {
			// A direct keyed get rather than a scan, so its cost does not depend on how many
			// monitor types are cached.
			MOTypeInfo metaInfo = getAdvancedCacheWithFlag(metaCache).get(key);
			LOGGER.debug(() -> "getMOTypeInfo(): Username:" + username + "  Info Details:"
					+ metaInfo);
			// A key with no cached entry yields Optional.empty, as does a missing cache.
			if (metaInfo != null) {
				return Optional.of(metaInfo);
			}
		}
		return Optional.empty();
	}

	/**
	 * Returns all attributes.
	 * 
	 * @param username
	 * @param key
	 * @return
	 */
	public Optional<List<AttributeMeta>> getAttributes(String username,
			TSMOTypeKey key) {

		LOGGER.debug(() -> "getAttributes(): Username:" + username + "  Meta key:"
				+ key);
		if (metaCache != null) {
			// Attributes come from the entry stored under this exact key. A missing entry and an
			// entry with a null or empty attribute list both give Optional.empty. Both
			// getAttributeMeta overloads rely on this method.
			MOTypeInfo metaInfo = getAdvancedCacheWithFlag(metaCache).get(key);
			if (metaInfo != null) {
				List<AttributeMeta> attrs = metaInfo.getAttributesAsList();
				if (attrs != null && attrs.size() > 0) {
					LOGGER
							.debug(() -> "getMOTypeInfo(): Username:" + username
									+ "  Attrs count:" + attrs.size());
					return Optional.of(attrs);
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Returns the monitor STATS attribute information.
	 * 
	 * @param username
	 * @param key
	 * @return
	 */
	public Optional<List<AttributeMeta>> getSTATSAttributes(String username,
			TSMOTypeKey key) {
		LOGGER.debug(() -> "getSTATSAttributes(): Username:" + username + "  Meta key:"
				+ key);
		if (metaCache != null) {
			MOTypeInfo metaInfo = getAdvancedCacheWithFlag(metaCache).get(key);
			if (metaInfo != null) {
				List<AttributeMeta> attrs = metaInfo.getAttributesAsList();
				if (attrs != null && attrs.size() > 0) {
					LOGGER.debug(() -> "getSTATSAttributes(): Username:" + username
							+ "  Attrs count:" + attrs.size());
					// Putting the STATS constant first means an attribute with a null type is
					// simply rejected rather than dereferenced.
					Predicate<AttributeMeta> statsFilter = attrMeta -> AttributeMetaType.STATS
							.equals(attrMeta.getType());
					List<AttributeMeta> statsAttrs = attrs.parallelStream()
							.filter(statsFilter).collect(Collectors.toList());
					LOGGER.debug(() -> "getSTATSAttributes(): Username:" + username
							+ "  Stats Attrs count:" + statsAttrs.size());
					// A list with no STATS attributes returns empty, the same as a missing key,
					// and falls through to the no-stats log line.
					if (statsAttrs != null && statsAttrs.size() > 0) {
						return Optional.of(statsAttrs);
					}
				}
			}
		}

		LOGGER.debug(() -> "getSTATSAttributes(): No stats attributes for this monitor:"
				+ key);
		return Optional.empty();

	}
	/**
	 * Returns the monitor STATS attribute information based on skipDummyAttr flag
	 * 
	 * @param username
	 * @param key
	 * @param skipDummyAttr
	 * @return
	 */
	public Optional<List<AttributeMeta>> getSTATSAttributes(String username,
			TSMOTypeKey key, boolean skipDummyAttr) {
		LOGGER.debug(() -> "getSTATSAttributes(): Username:" + username + "  Meta key:"
				+ key);
		if (metaCache != null) {
			MOTypeInfo metaInfo = getAdvancedCacheWithFlag(metaCache).get(key);
			if (metaInfo != null) {
				List<AttributeMeta> attrs = metaInfo.getAttributesAsList();
				if (attrs != null && attrs.size() > 0) {
					LOGGER.debug(() -> "getSTATSAttributes(): Username:" + username
							+ "  Attrs count:" + attrs.size());
					Predicate<AttributeMeta> statsFilter =null;
					// With skipDummyAttr set, the attribute whose unique name is PN_DUMMY_STATS is
					// left out as well. For example, STATS attributes A, PN_DUMMY_STATS and B give
					// [A, B] with the flag and all three without it; toList keeps list order even
					// on a parallel stream.
					if(!skipDummyAttr){
						statsFilter = attrMeta -> AttributeMetaType.STATS
								.equals(attrMeta.getType());
					}else{
						statsFilter = attrMeta -> AttributeMetaType.STATS
								.equals(attrMeta.getType()) && !"PN_DUMMY_STATS".equals(attrMeta.getUniqueName());
					}
					List<AttributeMeta> statsAttrs = attrs.parallelStream()
							.filter(statsFilter).collect(Collectors.toList());
					LOGGER.debug(() -> "getSTATSAttributes(): Username:" + username
							+ "  Stats Attrs count:" + statsAttrs.size());
					if (statsAttrs != null && statsAttrs.size() > 0) {
						return Optional.of(statsAttrs);
					}
				}
			}
		}

		LOGGER.debug(() -> "getSTATSAttributes(): No stats attributes for this monitor:"
				+ key);
		return Optional.empty();

	}
	/**
	 * This method returns the list of all dispalyable stats attribute information
	 * @param username
	 * @param key
	 * @return
	 */
    public Optional<List<AttributeMeta>> getDisplayableSTATSAttributes(
            String username, TSMOTypeKey key) {

        LOGGER.debug(() -> "getDisplayableSTATSAttributes(): Username:"
                + username + "  Meta key:" + key);
        if (metaCache != null) {
            MOTypeInfo metaInfo = getAdvancedCacheWithFlag(metaCache).get(key);
            if (metaInfo != null) {
                List<AttributeMeta> attrs = metaInfo.getAttributesAsList();
                if (attrs != null && attrs.size() > 0) {
                    LOGGER.debug(() -> "getDisplayableSTATSAttributes(): Username:"
                            + username + "  Attrs count:" + attrs.size());
                    // Both conditions must hold, so a STATS attribute that is not displayable is
                    // dropped, and so is a displayable attribute of any other type.
                    Predicate<AttributeMeta> statsFilter = attrMeta -> AttributeMetaType.STATS
                            .equals(attrMeta.getType())
                            && attrMeta.isDisplayable();
                    List<AttributeMeta> statsAttrs = attrs.parallelStream()
                            .filter(statsFilter).collect(Collectors.toList());
                    LOGGER.debug(() -> "getDisplayableSTATSAttributes(): Username:"
                            + username + "  Stats Attrs count:" + statsAttrs.size());
                    if (statsAttrs != null && statsAttrs.size() > 0) {
                        return Optional.of(statsAttrs);
                    }
                }
            }
        }

        LOGGER.debug(() -> "getDisplayableSTATSAttributes(): No stats attributes for this monitor:"
                + key);
        return Optional.empty();
    }
	
    /**
     * Returns a displayable CONFIG attribute information for a specific monitor type.
     * 
     * @param username
     * @param key
     * @return
     */
	public Optional<List<AttributeMeta>> getDisplayableCONFIGAttributes(
			String username, TSMOTypeKey key) {
		LOGGER.debug(() -> "getDisplayableCONFIGAttributes(): Username:"
				+ username + "  Meta key:" + key);
		if (metaCache != null) {
			MOTypeInfo metaInfo = getAdvancedCacheWithFlag(metaCache).get(key);
			if (metaInfo != null) {
				List<AttributeMeta> attrs = metaInfo.getAttributesAsList();
				if (attrs != null && attrs.size() > 0) {
					LOGGER.debug(() -> "getDisplayableCONFIGAttributes(): Attrs count:"
							+ attrs.size());
					// Same shape as the displayable STATS query, but it keeps CONFIG attributes,
					// in their original list order.
					Predicate<AttributeMeta> cfgFilter = attrMeta -> AttributeMetaType.CONFIG
							.equals(attrMeta.getType())
							&& attrMeta.isDisplayable();
					List<AttributeMeta> cfgAttrs = attrs.parallelStream()
							.filter(cfgFilter).collect(Collectors.toList());
					LOGGER
							.debug(() -> "getDisplayableCONFIGAttributes(): Displayable Config Attrs count:"
									+ cfgAttrs.size());
					if (cfgAttrs != null && cfgAttrs.size() > 0) {
						return Optional.of(cfgAttrs);
					}
				}
			}
		}

		LOGGER.debug(() -> "getDisplayableCONFIGAttributes(): No config attributes for this monitor:"
				+ key);
		return Optional.empty();
	}

	/**
	 * Returns specific attribute information for a specific monitor type. Uniquename - attribute specific
	 * 
	 * @param username
	 * @param key
	 * @param uniquename
	 * @return
	 */
	public Optional<AttributeMeta> getAttributeMeta(String username,
			TSMOTypeKey key, String uniquename) {
		LOGGER.debug(() -> "getAttributeMeta(): Username:" + username + "  Meta key:"
				+ key + "  Attribute Uniquename:" + uniquename);
		Predicate<AttributeMeta> attrUNFilter = null;
		// Passes an empty username, which affects only the log line in getAttributes. A missing
		// entry or an empty attribute list returns empty here as well.
		Optional<List<AttributeMeta>> attrListOpt = getAttributes("", key);

		if (attrListOpt.isPresent()) {
			// This match is case-sensitive, unlike the monitor-type unique-name lookups. findFirst
			// on the ordered parallel stream returns the earliest match in list order, so a
			// repeated name resolves to the first listed attribute.
			attrUNFilter = attrMeta -> attrMeta != null
					&& uniquename.equals(attrMeta.getUniqueName());
			return attrListOpt.get().parallelStream().filter(attrUNFilter)
					.findFirst();
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Returns attribute info.
	 * 
	 * @param username
	 * @param key
	 * @param attrid
	 * @return
	 */
	public Optional<AttributeMeta> getAttributeMeta(String username,
			TSMOTypeKey key, int attrid) {
		LOGGER.debug(() -> "getAttributeMeta(): Username:" + username + "  Meta key:"
				+ key + "  Attribute id:" + attrid);
		Predicate<AttributeMeta> attrUNFilter = null;
		Optional<List<AttributeMeta>> attrListOpt = getAttributes("", key);

		if (attrListOpt.isPresent()) {
			// Matches on the numeric attribute id. If ids repeat, the same first-in-list rule
			// decides which attribute is returned.
			attrUNFilter = attrMeta -> attrMeta != null
					&& attrid == attrMeta.getAttrId();
			return attrListOpt.get().parallelStream().filter(attrUNFilter)
					.findFirst();
		} else {
			return Optional.empty();
		}

	}

	/**
	 * This method returns if attribute is KPI or not
	 * 
	 * @param username
	 * @param dpID
	 * @param motypeId
	 * @param uniquename
	 * @return
	 */
	public boolean isKPIAttribute(String username, int dpID, int motypeId,
			String uniquename) {
		// Non-positive ids or a null name return false without reading the cache; for example,
		// dpID 0 gives false. A missing attribute also yields false, so false does not tell "not
		// KPI" apart from "not found".
		if (dpID > 0 && motypeId > 0 && null != uniquename) {
			TSMOTypeKey tsmetaKey = new TSMOTypeKey(dpID, motypeId);
			Optional<AttributeMeta> attrMetaOpt = getAttributeMeta(username,
					tsmetaKey, uniquename);
			if (attrMetaOpt.isPresent()) {
				return attrMetaOpt.get().isKPI();
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * This method returns if attribute is KPI or not
	 * 
	 * @param username
	 * @param dpID
	 * @param motypeId
	 * @param attrid
	 * @return
	 */
	public boolean isKPIAttribute(String username, int dpID, int motypeId,
			int attrid) {
		// Applies the same guards, and attrid must also be positive, so attrid 0 returns false
		// before any lookup.
		if (dpID > 0 && motypeId > 0 && attrid > 0) {
			TSMOTypeKey tsmetaKey = new TSMOTypeKey(dpID, motypeId);
			Optional<AttributeMeta> attrMetaOpt = getAttributeMeta(username,
					tsmetaKey, attrid);
			if (attrMetaOpt.isPresent()) {
				return attrMetaOpt.get().isKPI();
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * This method returns default display attribute info.
	 * 
	 * @param username
	 * @param key
	 * @return
	 */
	public Optional<AttributeMeta> getDefaultDisplayAttribute(String username,
			TSMOTypeKey key) {

		LOGGER.debug(() -> "getDefaultDisplayAttributes(): Username:" + username
				+ "  Meta key:" + key);
		if (metaCache != null) {
			MOTypeInfo metaInfo = getAdvancedCacheWithFlag(metaCache).get(key);
			if (metaInfo != null) {
				List<AttributeMeta> attrs = metaInfo.getAttributesAsList();
				if (attrs != null && attrs.size() > 0) {
					LOGGER.debug(() -> "getDefaultDisplayAttributes(): Username:"
							+ username + "  Attrs count:" + attrs.size());
					// Only the first attribute in list order flagged isDefaultDisplayName is
					// returned. If none is flagged, the empty result of findFirst is returned
					// directly and the no-attributes log line below is skipped.
					Predicate<AttributeMeta> defaultFilter = attrMeta -> null != attrMeta
							&& attrMeta.isDefaultDisplayName();
					Optional<AttributeMeta> defaultDisplayAttr = attrs
							.parallelStream().filter(defaultFilter).findFirst();
					return defaultDisplayAttr;
				}
			}
		}

		LOGGER.debug(() -> "getDefaultDisplayAttributes(): No stats attributes for this monitor:"
				+ key);
		return Optional.empty();

	}
	/**
	 * This method returns default stat attributes info.
	 * @param username
	 * @param key
	 * @return
	 */
	public Optional<List<AttributeMeta>> getDefaultSTATSAttributes(String username,
			TSMOTypeKey key) {

		LOGGER.debug(() -> "getDefaultSTATSAttributes(): Username:" + username
				+ "  Meta key:" + key);
		if (metaCache != null) {
			MOTypeInfo metaInfo = getAdvancedCacheWithFlag(metaCache).get(key);
			if (metaInfo != null) {
				List<AttributeMeta> attrs = metaInfo.getAttributesAsList();
				if (attrs != null && attrs.size() > 0) {
					LOGGER.debug(() -> "getDefaultSTATSAttributes(): Username:"
							+ username + "  Attrs count:" + attrs.size());
					// Selects attributes by the isDefaultStats flag alone, whatever their
					// attribute type.
					Predicate<AttributeMeta> defStatsFilter = attrMeta -> null != attrMeta
							&& attrMeta.isDefaultStats();
					List<AttributeMeta> defStatsAttrs = attrs.parallelStream()
							.filter(defStatsFilter).collect(Collectors.toList());
					LOGGER.debug(() -> "getDefaultSTATSAttributes(): Username:"
							+ username + "  Default Stats Attrs count:" + defStatsAttrs.size());
					if (defStatsAttrs != null && defStatsAttrs.size() > 0) {
						return Optional.of(defStatsAttrs);
					}
				}
			}
		}

		LOGGER.debug(() -> "getSTATSAttributes(): No stats attributes for this monitor:"
				+ key);
		return Optional.empty();

	}
	
	/**
	 * This method returns the display name of a monitor.
	 * 
	 * @param username
	 * @param dpID
	 * @param motypeId
	 * @return
	 */
	public Optional<String> getDisplayName(String username, int dpID,
			int motypeId) {
		// Returns empty for non-positive ids, a missing entry, a null MOTypeMeta or a null display
		// name, so a present result always holds a non-null string.
		if (dpID > 0 && motypeId > 0) {
			TSMOTypeKey tsmetaKey = new TSMOTypeKey(dpID, motypeId);
			Optional<MOTypeInfo> moTypeInfo = getMOTypeInfo("", tsmetaKey);
			if (moTypeInfo.isPresent()) {
				MOTypeMeta motypeMeta = moTypeInfo.get().getMOTypeMeta();
				if (null != motypeMeta) {
					String displayName = motypeMeta.getDisplayName();
					if (displayName != null) {
						return Optional.of(displayName);
					}
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Returns true if the monitor type's adapter id is 60002.
	 */
	public boolean isPatrolMonitor(int serverid, int motypeid) {
		boolean isPAMonitor = Boolean.FALSE;
		if (serverid > 0 && motypeid > 0) {
			TSMOTypeKey tsmetaKey = new TSMOTypeKey(serverid, motypeid);

			Optional<MOTypeInfo> moTypeInfo = getMOTypeInfo("", tsmetaKey);
			if (moTypeInfo.isPresent()) {
				MOTypeMeta meta = moTypeInfo.get().getMOTypeMeta();
				if (meta != null) {
					// The adapter id comparison is the only test. Non-positive ids, a missing
					// entry or a null MOTypeMeta all leave the result false.
					if (meta.getAdapterID() == AdapterInfo.PATROL_ID)
						return Boolean.TRUE;
				}
			}
		}
		return isPAMonitor;
	}

	/**
	 * This method returns all unique monitor types
	 * 
	 * @param username
	 *            , category and serverList
	 * @return
	 */

	public Set<OMMonitorType> getUniqueMonitorTypesWithCategory(
			String username, String category, List<Integer> serverList) {
		LOGGER.debug(() -> "getUniqueMonitorTypesWithCategory(): Username:"
				+ username + " category : " + category);
		Map<String, OMMonitorType> monitorTypeMap = new HashMap<String, OMMonitorType>();
		Predicate<MOTypeInfo> filterNullTypeInfo = null;

		// Only "instance" and "group" assign a predicate. Both exclude parent type id 1 and
		// require the entry's server id to appear in serverList. Instance types must have STATS
		// attributes; group types must have none and have the type "Application MO".
		if (category.equals("instance")) {
			// get instance monitor types

			filterNullTypeInfo = metaInfo -> null != metaInfo
					&& null != metaInfo.getMOTypeMeta()
					&& metaInfo.getMOTypeMeta().getParentTypeId() != 1
					&& metaInfo.hasAttrsOfType(AttributeMetaType.STATS)
					&& serverList.stream().anyMatch(
							id -> id.intValue() == metaInfo.getServerID());
		} else if (category.equals("group")) {
			// get group monitor types

			filterNullTypeInfo = metaInfo -> null != metaInfo
					&& null != metaInfo.getMOTypeMeta()
					&& metaInfo.getMOTypeMeta().getParentTypeId() != 1
					&& !metaInfo.hasAttrsOfType(AttributeMetaType.STATS)
					&& "Application MO".equals(
							metaInfo.getMOTypeMeta().getType())
					&& serverList.stream().anyMatch(
							id -> id.intValue() == metaInfo.getServerID());
		}

		Set<OMMonitorType> metaSet = new HashSet<>();
		if (metaCache != null) {
		 LOGGER.debug(() ->
		"getUniqueMonitorTypesWithCategory(): Total number of monitor types from cache:"
		+ getAdvancedCacheWithFlag(metaCache).size());

			// Each OMMonitorType carries the display name, the unique name and the requested
			// category. The HashSet removes only the elements that OMMonitorType's own equality
			// treats as equal.
			metaSet = getAdvancedCacheWithFlag(metaCache).values().parallelStream()
					.filter(filterNullTypeInfo)
					.map(
							meta -> new OMMonitorType(meta.getMOTypeMeta()
									.getDisplayName(), meta.getMOTypeMeta()
									.getUniqueName(), category)).collect(
							HashSet::new, HashSet::add,
							AbstractCollection::addAll);
			if (null != metaSet) {
				LOGGER
						.info("getUniqueMonitorTypesWithCategory(): Total number of child monitor types:"
								+ metaSet.size());
			}
		}

		// Deduplicates by unique name alone: the first element met for each name is kept. HashSet
		// iteration order decides which one that is, so ("CPU", "cpu_x") and ("Processor",
		// "cpu_x") leave one element whose display name is not fixed.
		for (OMMonitorType OMT : metaSet) {
			if (monitorTypeMap.get(OMT.getMonUniqueName()) == null)
				monitorTypeMap.put(OMT.getMonUniqueName(), OMT);
		}

		// The set is cleared and refilled in place, so the returned HashSet holds exactly one
		// element per unique name.
		metaSet.clear();

		metaSet.addAll(monitorTypeMap.values());

		return metaSet;

	}

}
