/*
 * Eager singleton that wraps one Infinispan EmbeddedCacheManager and defines the string names
 * under which the application's caches are looked up. The manager is not known when the instance
 * is built: setCacheManager supplies it and also captures its default configuration into a static
 * field. Until that call, getCache answers with an empty Optional and getAllCaches has no manager
 * to ask. Callers reach the object through getInstance and pass a name constant to getCache.
 * CACHES_ENABLED_FOR_REPLICATION collects many of those constants in one fixed list.
 */
package com.zaldetra.truesight.api.caching;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.Cache;
import org.infinispan.configuration.cache.Configuration;
import org.infinispan.manager.EmbeddedCacheManager;

public class CachesManager
{
	/**
	 * Built during class initialization, so every getInstance call returns this same object with
	 * no locking or lazy check.
	 */
	private final static CachesManager INSTANCE = new CachesManager();
	
	/**
	 * Stays null until setCacheManager runs; getCache treats null as having no caches at all.
	 */
	private EmbeddedCacheManager mCacheManager = null;
	
	// this is the list of all the cache-names used in TSooC.
	public static final String DEVICE_CACHE = "DEVICES_CACHE";
	public static final String META_CACHE = "META_CACHE";
	public static final String INSTANCE_CACHE = "INSTANCE_CACHE";
	public static final String DEVICE_INSTANCE_CACHE = "DEVICE_INSTANCE_CACHE";
	public static final String INSTANCES_KEY_CACHE="INSTANCES_KEY_CACHE";
	public static final String GROUP_CACHE = "GROUP_CACHE";
	public static final String RULE_BASED_GROUP_CACHE = "RULE_BASED_GROUP_CACHE";
	public static final String SERVER_CACHE = "SERVER_CACHE";
	public static final String PAINSTANCE_VERSION_CACHE = "PAINSTANCE_VERSION_CACHE";
	public static final String EVENT_OPERATIONS_CACHE ="EVENT_OPERATIONS_CACHE";
	
	public static final String APPLICATION_CACHE_FOR_MODEL_FETCH = "APPLICATION_CACHE_FOR_MODEL_FETCH";
	public static final String APPLICATION_CACHE = "APPLICATION_CACHE";
	public static final String SERVICE_CACHE = "SERVICE_CACHE";
	public static final String CI_PROVIDER_CACHE = "CI_PROVIDER_CACHE";
	public static final String CI_CONSUMER_CACHE = "CI_CONSUMER_CACHE";
	
	public static final String AUTHORIZATION_PROFILE_CACHE = "AUTHORIZATION_PROFILE_CACHE";
	public static final String ROLE_CACHE = "ROLE_CACHE";
	public static final String PERMISSION_CACHE = "PERMISSION_CACHE";
	public static final String USERGROUP_AUTHPROFILE_CACHE = "USERGROUP_AUTHPROFILE_CACHE";
	public static final String ACL_CACHE = "ACL_CACHE";
	
	public static final String OTHER_CI_CACHE = "OTHER_CI_CACHE";
	
	public static final String DEPENDENCIES_CACHE = "DEPENDENCIES_CACHE";
	public static final String NODES_CACHE = "NODES_CACHE";
	public static final String PEPOLICY_PROVIDER_CACHE = "PEPOLICY_PROVIDER_CACHE";
	
	public static final String AGENT_CACHE = "AGENT_CACHE";
	public static final String AGENT_CACHE_MAP = "AGENT_CACHE_MAP";
	public static final String AGENT_TIMELINE_CACHE = "AGENT_TIMELINE_CACHE";
	public static final String POLICY_TENANT_CACHE = "POLICY_TENANT_CACHE";
	public static final String POLICY_SHARDED_CACHE = "POLICY_SHARDED_CACHE";
	
	public static final String BLADE_EVENT_INFO_LOG_TABLE_CACHE = "BLADE_EVENT_INFO_LOG_TABLE_CACHE";
	public static final String BLADE_EVENT_INFO_SNAPSHOT_JOB_CACHE = "BLADE_EVENT_INFO_SNAPSHOT_JOB_CACHE";
	
	public static final String PATROL_SOLUTION_CACHE = "PATROL_SOLUTION_CACHE";
	
	public static final String SERVER_DETAILS_DEVICE_TENANT_CACHE = "SERVER_DETAILS_DEVICE_TENANT_CACHE";
	public static final String SERVER_DETAILS_INTEGRATION_SERVICES_CACHE = "SERVER_DETAILS_INTEGRATION_SERVICES_CACHE";
	public static final String TIMEFRAME_CACHE = "TIMEFRAME_CACHE";
	
	public static final String CLUSTER_CACHE = "CLUSTER_CACHE";
	
	public static final String THRESHOLD_TEMPLATE_CACHE = "THRESHOLD_TEMPLATE_CACHE";
	public static final String EVENT_RULE_TEMPLATE_CACHE = "EVENT_RULE_TEMPLATE_CACHE";
	public static final String EVENT_RULE_TEMPLATE_APP_CLASS_LOOKUP_CACHE = "EVENT_RULE_TEMPLATE_APP_CLASS_LOOKUP_CACHE";
	
	public static final String ENTITY_ASSOCIATION_CACHE = "ENTITY_ASSOCIATION_CACHE";

	public static final String COMPONENT_MANAGEMENT_CACHE = "COMPONENT_MANAGEMENT_CACHE";

	public static final String EVENT_CLASSES_CACHE = "EVENT_CLASSES_CACHE";
	public static final String EVENT_ENUM_CACHE = "EVENT_ENUM_CACHE";
	public static final String EVENT_CLASS_ATTR_DATATYPE_CACHE = "EVENT_CLASS_ATTR_DATATYPE_CACHE";

	/**
	 * The value "GROUP_COLL" is shorter than the constant's name. Likewise DEVICE_CACHE holds
	 * "DEVICES_CACHE" and the APMNODE constants hold "APM_NODE_..." values. The string value is
	 * what identifies the cache, so refer to caches through these constants rather than retyping
	 * the names.
	 */
	public static final String GROUP_COLLECTION = "GROUP_COLL";
	public static final String DEVICE_TO_GROUPS_CACHE = "DEVICE_TO_GROUPS_CACHE";
	public static final String MO_TO_GROUPS_CACHE = "MO_TO_GROUPS_CACHE";
	public static final String GROUP_TO_APPS_CACHE = "GROUP_TO_APPS_CACHE";
	public static final String APMNODE_TO_APPS_CACHE = "APM_NODE_TO_APPS_CACHE";
	public static final String APMNODE_TO_APP_CACHE = "APM_NODE_TO_APP_CACHE";
	public static final String APPID_TO_APPDBID = "APPID_TO_APPDBID";
	public static final String DEVICE_TO_APMNODES = "DEVICE_TO_APMNODES";
	public static final String DEVICE_DBID_TO_DNSNAME = "DEVICE_DBID_TO_DNSNAME";
	public static final String GROUP_SUMMARY_CACHE = "GROUP_SUMMARY_CACHE";
	public static final String PUSH_STATUS_CACHE = "PUSH_STATUS_CACHE";

	/**
	 * Static, yet it is written from the instance method setCacheManager. It stays null until a
	 * manager is set and keeps the last captured configuration afterwards.
	 */
	private static Configuration TS_CACHE_CONFIGURATION = null;

	public static final String AGENT_SOLUTION_CACHE ="AGENT_SOLUTION_CACHE";
	public static final String CMA_SOLUTION_CACHE ="CMA_SOLUTION_CACHE";
	public static final String AGENT_SOLUTION_NAME_CACHE ="AGENT_SOLUTION_NAME_CACHE";

	public static final String CI_TO_SERVICES= "CI_TO_SERVICES";

	/**
	 * Arrays.asList gives a fixed-size list: get and set work, but add or remove throws
	 * UnsupportedOperationException. Membership is by string value, so a contains check must pass
	 * the cache name exactly as stored, such as "DEVICES_CACHE".
	 */
	public static final List<String> CACHES_ENABLED_FOR_REPLICATION = Arrays
			.asList(new String[] {
									DEVICE_CACHE,
									META_CACHE,
									INSTANCE_CACHE,
									INSTANCES_KEY_CACHE,
									GROUP_CACHE,
									RULE_BASED_GROUP_CACHE,
									DEVICE_TO_GROUPS_CACHE,
									MO_TO_GROUPS_CACHE, 
									GROUP_TO_APPS_CACHE,
									APMNODE_TO_APPS_CACHE, 
									APMNODE_TO_APP_CACHE, 
									APPID_TO_APPDBID,
									CI_TO_SERVICES,
									DEVICE_TO_APMNODES,
									DEVICE_DBID_TO_DNSNAME,
									GROUP_SUMMARY_CACHE,
									SERVER_CACHE,
									PAINSTANCE_VERSION_CACHE, 
									EVENT_OPERATIONS_CACHE,
									APPLICATION_CACHE_FOR_MODEL_FETCH, 
									APPLICATION_CACHE, 
									SERVICE_CACHE,
									AUTHORIZATION_PROFILE_CACHE, 
									ROLE_CACHE, 
									PERMISSION_CACHE,
									USERGROUP_AUTHPROFILE_CACHE,
									ACL_CACHE, 
									OTHER_CI_CACHE,
									DEPENDENCIES_CACHE, 
									NODES_CACHE, 
									PEPOLICY_PROVIDER_CACHE, 
									AGENT_CACHE,
									AGENT_CACHE_MAP, 
									AGENT_TIMELINE_CACHE, 
									POLICY_TENANT_CACHE,
									POLICY_SHARDED_CACHE,
									BLADE_EVENT_INFO_LOG_TABLE_CACHE,
									BLADE_EVENT_INFO_SNAPSHOT_JOB_CACHE,
									PATROL_SOLUTION_CACHE,
									SERVER_DETAILS_DEVICE_TENANT_CACHE, 
									SERVER_DETAILS_INTEGRATION_SERVICES_CACHE,
									TIMEFRAME_CACHE, 
									CLUSTER_CACHE,
									THRESHOLD_TEMPLATE_CACHE, 
									EVENT_RULE_TEMPLATE_CACHE, 
									EVENT_RULE_TEMPLATE_APP_CLASS_LOOKUP_CACHE,
									ENTITY_ASSOCIATION_CACHE,
									COMPONENT_MANAGEMENT_CACHE,
									EVENT_CLASSES_CACHE, 
									EVENT_ENUM_CACHE, 
									EVENT_CLASS_ATTR_DATATYPE_CACHE, 
									GROUP_COLLECTION,
									PUSH_STATUS_CACHE, 
									CI_CONSUMER_CACHE, 
									CI_PROVIDER_CACHE, 
									AGENT_SOLUTION_NAME_CACHE,
									CMA_SOLUTION_CACHE,
									AGENT_SOLUTION_CACHE
									}); 

	/**
	 * Private, so INSTANCE remains the only object of this class.
	 */
	private CachesManager()
	{
	}

	public static CachesManager getInstance()
	{
		return INSTANCE;
	}

	public void setCacheManager(@NonNull EmbeddedCacheManager cacheManager)
	{
		this.mCacheManager = cacheManager;
		if(this.mCacheManager != null)
		{
			// Taken at injection time; calling again with another manager replaces it with that
			// manager's default configuration.
			this.TS_CACHE_CONFIGURATION = mCacheManager.getDefaultCacheConfiguration();
		}
	}

	/**
	 * Returns empty without calling Infinispan when no manager is set or the name is null, empty
	 * or whitespace only; for example "  " trims to "" and yields empty. Otherwise the untrimmed
	 * name goes to the manager, so " GROUP_CACHE" and "GROUP_CACHE" are different lookups. The
	 * wildcard types leave callers to cast to their own key and value types.
	 */
	public Optional<Cache<?, ?>> getCache(@NonNull String cacheName)
	{
		if(mCacheManager != null && cacheName != null && !cacheName.trim().equals(""))
			return Optional.of(mCacheManager.getCache(cacheName));
		else
			return Optional.empty();
	}

	/**
	 * Hands back the manager's cache-name set directly, with no copy made here, so setCacheManager
	 * must have been called with a manager first.
	 */
	public Set<String> getAllCaches()
	{
		return mCacheManager.getCacheNames();
	}
}
