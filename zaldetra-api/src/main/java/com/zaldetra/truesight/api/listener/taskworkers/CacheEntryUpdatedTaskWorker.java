/*
 * Delivers one cache-update event, old and new value together, to every listener registered for
 * the event's cache when the queue runs it. The cache name chooses the listeners and doubles as
 * the task group key, so updates to one cache share one group.
 */
package com.zaldetra.truesight.api.listener.taskworkers;

import com.zaldetra.truesight.api.listener.CacheListener;
import com.zaldetra.truesight.api.listener.ListenersManager;
import com.zaldetra.truesight.api.listener.dto.CacheEntryUpdatedEvent;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CacheEntryUpdatedTaskWorker extends TSTask {

	private Log mLogger = LogManager.getInstance().getLogger(CacheEntryUpdatedTaskWorker.class);
	
	private @NonNull CacheEntryUpdatedEvent mCacheEntryUpdatedEvent = null;
	
	public CacheEntryUpdatedTaskWorker(final @NonNull CacheEntryUpdatedEvent event) {
		this.mCacheEntryUpdatedEvent = event;
	}
	
	public String getCacheName() {
		// Returns null instead of an empty Optional when the name is absent.
		return this.mCacheEntryUpdatedEvent.getCacheName().orElse(null);
	}
	
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		// Get cache listener list
		final Optional<List<CacheListener>> cacheListenerOpt = ListenersManager.getInstance().getCacheListeners(mCacheEntryUpdatedEvent.getCacheName().orElse(null));
		// Notify all listeners
		if(cacheListenerOpt.isPresent()) {
			// Listeners are called through a parallel stream, so calls may overlap and their order
			// is not fixed.
			cacheListenerOpt.get().parallelStream().forEach((listener) -> {
				// Each listener call has its own try, so an exception is logged and delivery
				// continues to the others.
				try {
					if(listener!=null) {
						// The guard avoids string building when debug is off; name and key print
						// in Optional form, for example Optional[orders].
						if(mLogger.isDebugEnabled()) {
							mLogger.debug("Firing CacheUpdate event:>[ " + mCacheEntryUpdatedEvent.getCacheName() + "] Key:>[" + mCacheEntryUpdatedEvent.getKey() + "] Listener:>[" + listener.getClass().getName() + "]");
						}
						listener.cacheEntryUpdated(this.mCacheEntryUpdatedEvent);
					}
				}
				catch(Exception ex) {
					mLogger.error("BMC_TS-CA000003E", ex);
				}
			});
		}
		// Always reports SUCCESS, including when a listener failed.
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		// Null when the event has no cache name; otherwise the same name used to look up
		// listeners.
		return mCacheEntryUpdatedEvent.getCacheName().orElse(null);
	}

}
