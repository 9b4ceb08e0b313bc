/*
 * Delivers one cache-add event to every listener registered for that event's cache when the task
 * queue calls process. The event's cache name both selects the listeners and serves as the task
 * group key, so all add tasks for one cache share a key.
 */
package com.zaldetra.truesight.api.listener.taskworkers;

import com.zaldetra.truesight.api.listener.CacheListener;
import com.zaldetra.truesight.api.listener.ListenersManager;
import com.zaldetra.truesight.api.listener.dto.CacheEntryAddedEvent;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CacheEntryAddedTaskWorker extends TSTask {
	
	private Log mLogger = LogManager.getInstance().getLogger(CacheEntryAddedTaskWorker.class);
	
	private @NonNull CacheEntryAddedEvent mCacheEntryAddedEvent = null;
	
	public CacheEntryAddedTaskWorker(final @NonNull CacheEntryAddedEvent event) {
		this.mCacheEntryAddedEvent = event;
	}
	
	public final String getCacheName() {
		// Unwraps the Optional, so an absent name comes back as null.
		return this.mCacheEntryAddedEvent.getCacheName().orElse(null);
	}
	
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		// Get cache listener list
		final Optional<List<CacheListener>> cacheListenerOpt = ListenersManager.getInstance().getCacheListeners(mCacheEntryAddedEvent.getCacheName().orElse(null));
		// Notify all listeners
		if(cacheListenerOpt.isPresent()) {
			// Listeners run through a parallel stream, so they may be called concurrently on pool
			// threads and in no fixed order; each must cope with that.
			cacheListenerOpt.get().parallelStream().forEach((listener) -> {
				// The try sits inside the lambda, so an exception from one listener is logged and
				// the remaining listeners still receive the event.
				try {
					if(listener!=null) {
						// The guard skips building the message when debug is off; the name and key
						// print as their Optional wrappers, for example Optional[orders].
						if(mLogger.isDebugEnabled()) {
							mLogger.debug("Firing CacheAdd event:>[ " + mCacheEntryAddedEvent.getCacheName() + "] Key:>[" + mCacheEntryAddedEvent.getKey() + "] Listener:>[" + listener.getClass().getName() + "]");
						}
						listener.cacheEntryAdded(this.mCacheEntryAddedEvent);
					}
				}
				catch(Exception ex) {
					mLogger.error("BMC_TS-CA000001E", ex);
				}
			});
		}
		// Returns SUCCESS even when a listener threw or no listener list was found.
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		// Uses the same name as the listener lookup; returns null when the event has no cache
		// name.
		return mCacheEntryAddedEvent.getCacheName().orElse(null);
	}

}
