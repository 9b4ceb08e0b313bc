/*
 * A startup task that sets up component management in a fixed order. It registers the event
 * listener singleton on the component cache if that cache exists, waits 30 seconds, and then runs
 * one connection-status pass over every stored component type with ADD as the origin. It touches
 * the tasks service singleton only after that pass has been queued. initialize always returns
 * true, including when the wait is interrupted or the cache is missing.
 */
package com.zaldetra.truesight.platform.etl.component;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.listener.ListenersManager;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;
import com.zaldetra.truesight.platform.etl.component.management.tasks.CMTasksService;

import java.util.List;
import java.util.Optional;

import org.infinispan.Cache;

public class ComponentManagementManager implements StartupTask {

	private static ComponentManagementManager instance = new ComponentManagementManager();
	CMEventListener cmEventListener = null;
	private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentManagementManager.class);

	public static ComponentManagementManager getInstance() {
		return instance;
	}

	@Override
	public boolean initialize() {
		LOGGER.info("Starting ComponentManagementManager startup task ....");
		cmEventListener = CMEventListener.getInstance();
		Optional<Cache<?, ?>> componentCacheOptional = CachesManager.getInstance()
				.getCache("COMPONENT_MANAGEMENT_CACHE");
		// If the cache is missing, no listener is registered. The wait and the status pass below
		// still run.
		if (componentCacheOptional.isPresent()) {
			@SuppressWarnings("unchecked")
			Cache<Integer, ComponentType> cache = (Cache<Integer, ComponentType>) componentCacheOptional.get();
			ListenersManager.getInstance().registerCacheListener(cache, CMEventListener.getInstance());
		}
		// Wait before checking the connection status of all components
		try {
			Thread.sleep(30000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it. The wait ends early, and
			// the status pass runs straight away.
			Thread.currentThread().interrupt();
		}
		// The type list is read only after the wait. An empty list means no status checks are
		// queued here.
		List<ComponentType> allComponentTypes = CMService.getInstance().getAllComponentTypes();
		allComponentTypes.forEach(comp -> {
			cmEventListener.manageConnectionStatus(comp, null, CMEventListener.CalledFrom.ADD);
		});
		// With the first pass queued, the supervisor takes over the one-minute status and ping checks.
		CMTasksService.getInstance();
		LOGGER.info("Successfully initialized ComponentManagementManager ");
		return true;
	}
}
