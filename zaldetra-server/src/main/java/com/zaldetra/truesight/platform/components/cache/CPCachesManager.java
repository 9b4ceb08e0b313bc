/*
 * Creates the Infinispan cache manager at startup and registers it as the global instance held by
 * CachesManager. In a high-availability deployment the manager is built from the HA configuration
 * file. An active node then runs every registered cache initializer, while a passive node only
 * defines the caches listed for replication. Without HA, a manager built without any configuration
 * file is used and all initializers run. Registration happens before defineCaches or the
 * initializers run, so the lookups that defineCaches makes through CachesManager find the manager.
 */
package com.zaldetra.truesight.platform.components.cache;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.initialization.CPAgentCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPAgentTimeLineCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPAuthorizationCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPBladeEventInfoCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPClusterCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPComponentManagerCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPEntityAssociationCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPEventRuleTemplateCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPGroupCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPPCACacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPPCAConfInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPPEPolicyCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPPatrolSolutionCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPPolicyCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPPushStatusCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPServerDetailsCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPThresholdTemplateCacheInitializer;
import com.zaldetra.truesight.platform.components.cache.initialization.CPTimeFrameCacheInitializer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.manager.EmbeddedCacheManager;

public class CPCachesManager implements StartupTask {
	private static final Log mLogger = LogManager.getInstance().getLogger(CPCachesManager.class);

	/**
	 * Created at class load, which also builds the initializer list below once for the whole
	 * process.
	 */
	private static CPCachesManager INSTANCE = new CPCachesManager();

	/**
	 * Fixed-size list from Arrays.asList; its order is not the run order, since loadDefaultCaches
	 * runs the entries in parallel.
	 */
	List<CPCacheInitializer> DEFAULT_CACHE_INITIALIZER_REGISTRY = Arrays.asList(
			new CPAuthorizationCacheInitializer(), // AUTHORIZATION CACHE

			
			new CPPCACacheInitializer(), // PCA CACHE
			new CPComponentManagerCacheInitializer(), // CM CACHE
			new CPGroupCacheInitializer(), // CPGroupCache
			new CPPCAConfInitializer(), // PCA Conf CACHE
			new CPPEPolicyCacheInitializer(), // PEPOLICY CACHE
			new CPAgentCacheInitializer(), // AgentCACHE
			new CPPolicyCacheInitializer(), // POLICY CACHE
			new CPServerDetailsCacheInitializer(), // SERVER_DETAILS_CACHE
			new CPTimeFrameCacheInitializer(), // TIME FRAME CACHE
			new CPClusterCacheInitializer(), // CLUSTER CACHE
			new CPAgentTimeLineCacheInitializer(), // AGENT TIME LINE CACHE
			new CPBladeEventInfoCacheInitializer(), //BLADE EVENT INFO CACHE
			new CPEntityAssociationCacheInitializer(), // Entity Association Cache
			new CPEventRuleTemplateCacheInitializer(), // Event Rule Template Cache
			new CPPatrolSolutionCacheInitializer(), //PPM Solutions Template Cache
			new CPThresholdTemplateCacheInitializer() , //Threshold Template Cache
			new CPPushStatusCacheInitializer()
			);

	private CPCachesManager() {
	}

	public static CPCachesManager getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean initialize() {
		// Stays true unless HA is enabled and the replication cache manager could not be built; in
		// that case no manager is registered and no cache is defined or loaded.
		boolean retValue = true;
		if (AppProperties.getInstance().isHAEnabled()) {
			EmbeddedCacheManager ecm = getCacheManagerForReplicationDeployment();
			if (ecm != null) {
				CachesManager.getInstance().setCacheManager(ecm); // Registers
																	// the
																	// global
																	// instance
																	// of
																	// CacheManager
				if (AppProperties.getInstance().isHANodeActive()) {
					loadDefaultCaches(); // Initializes all defined predefined
											// caches
				} else {
					defineCaches(); // Just defines all caches but doesn't start
									// them
				}
			} else {
				retValue = false;
			}
		} else {
			CachesManager.getInstance().setCacheManager(getCacheManagerForStandaloneDeployment());// Registers
																							// the
																							// global
																							// instance
																							// of
																							// CacheManager
			loadDefaultCaches(); // Initializes all defined predefined caches
		}
		return retValue;
	}

	private void defineCaches() {
		// Just defines all caches but doesn't start them (any discrete cache
		// initialization logic can be here)
		List<String> cachesEnabledForReplication = CachesManager.CACHES_ENABLED_FOR_REPLICATION;
		// A null list of replicated cache names means nothing is defined.
		if (cachesEnabledForReplication != null) {
			cachesEnabledForReplication.forEach(cache -> {
				// The returned cache is discarded; the call is made only for its effect inside
				// CachesManager.
				CachesManager.getInstance().getCache(cache);
			});
		}
	}

	private final @NonNull EmbeddedCacheManager getCacheManagerForStandaloneDeployment() {
		// Built without a configuration file, unlike the HA variant below.
		return new DefaultCacheManager();
	}

	private final @NonNull EmbeddedCacheManager getCacheManagerForReplicationDeployment() {
		EmbeddedCacheManager retCacheManager = null;
		try {
			// Reading or parsing the HA configuration file can throw IOException; the stack trace
			// is printed and null is returned, which initialize turns into a false result.
			retCacheManager = new DefaultCacheManager(AppProperties.getInstance().getHighAvailabilityCacheConfigurationFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retCacheManager;
	}

	private void loadDefaultCaches() {
		mLogger.info("Started TSPS Cache initialization");
		// Initializers run concurrently on the common fork-join pool, so none may rely on another
		// having finished; forEach returns only after all of them complete.
		DEFAULT_CACHE_INITIALIZER_REGISTRY.parallelStream().forEach(initializer -> {
			try {
				initializer.initialize();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
	}
}
