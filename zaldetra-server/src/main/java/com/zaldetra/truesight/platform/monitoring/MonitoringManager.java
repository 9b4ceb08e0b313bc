/*
 * Starts the self-health trackers for SSO, the database and the index server as a startup task.
 * The tracker list is built when the class loads, by calling each tracker's getInstance.
 * initialize starts the trackers in that order and stores the self-monitoring event class in the
 * event-class cache under TS_SHM. It then runs every up action of each tracker against that
 * tracker.
 */
package com.zaldetra.truesight.platform.monitoring;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.api.util.monitoring.task.AbstractSHMTracker;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.event.SelfHealthMonitoringEventClass;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.Cache;

public class MonitoringManager implements StartupTask {

	private static final MonitoringManager INSTANCE = new MonitoringManager();

	private final static Log mLogger = LogManager.getInstance().getLogger(MonitoringManager.class);

	private Thread mComponentMonitoringThread = null;

	/**
	 * Built once at class load. Arrays.asList gives a fixed-size list, so trackers cannot be added
	 * or removed later.
	 */
	private static @NonNull
	List<AbstractSHMTracker> TRACKERS = Arrays.asList(SSOMonitoring.getInstance(), DBMonitoring.getInstance(), IndexServerMonitoring.getInstance());

	private MonitoringManager() {
	}

	public static MonitoringManager getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean initialize() {

		TRACKERS.stream().forEachOrdered((tracker)->{
			tracker.start();
		});

		//init shm ts class
		initSHMEveClass();

		// Each tracker's up actions run once here, in list order, after all trackers have started
		// and the event class is cached.
		TRACKERS.forEach((tracker)->{
			tracker.getUpActionList().forEach(ea->{ea.act(tracker);});
		});	

		return true;
	}

	public void initSHMEveClass() {

		Optional<Cache<?, ?>> eventsClassesCacheOptional = CachesManager.getInstance().getCache("EVENT_CLASSES_CACHE");

		// If the cache is absent, the event class is not registered and no message is logged.
		if (eventsClassesCacheOptional.isPresent()) {

			@SuppressWarnings("unchecked")
			Cache<String, TSEventClass> cellEventsCache = (Cache<String, TSEventClass>) eventsClassesCacheOptional.get();

			TSEventClass eveClass = SelfHealthMonitoringEventClass.getEventClass();

			cellEventsCache.put("TS_SHM", eveClass);

		}

	}
	public void stopMonitoring() {

		mLogger.info("Stop monitoring Server components.");
		// The thread is interrupted only when the field has been set.
		if (mComponentMonitoringThread != null) {
			mComponentMonitoringThread.interrupt();
		}
	}

}
