/*
 * Delivers one cache-removal event to each listener registered for its cache when the queue runs
 * the task. The cache name picks the listeners and is also the task group key, so deletes for one
 * cache are grouped together.
 */
package com.zaldetra.truesight.api.listener.taskworkers;

import com.zaldetra.truesight.api.listener.CacheListener;
import com.zaldetra.truesight.api.listener.ListenersManager;
import com.zaldetra.truesight.api.listener.dto.CacheEntryDeletedEvent;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CacheEntryDeletedTaskWorker extends TSTask {

	private Log mLogger = LogManager.getInstance().getLogger(CacheEntryDeletedTaskWorker.class);
	
	private @NonNull CacheEntryDeletedEvent mCacheEntryDeletedEvent = null;
	
	public CacheEntryDeletedTaskWorker(final @NonNull CacheEntryDeletedEvent event) {
		this.mCacheEntryDeletedEvent = event;
	}
	
	public String getCacheName() {
		// Unwraps the event's Optional name, returning null when it is absent.
		return this.mCacheEntryDeletedEvent.getCacheName().orElse(null);
	}
	
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		// Get cache listener list
		final Optional<List<CacheListener>> cacheListenerOpt = ListenersManager.getInstance().getCacheListeners(mCacheEntryDeletedEvent.getCacheName().orElse(null));
		// Notify all listeners
		if(cacheListenerOpt.isPresent()) {
			// A parallel stream invokes the listeners, possibly at the same time on different
			// threads and in any order.
			cacheListenerOpt.get().parallelStream().forEach((listener) -> {
				// Catching per listener keeps one failing subscriber from stopping delivery to the
				// rest; the failure is logged under its message code.
				try {
					if(listener!=null) {
						// Checked first so the log string is built only when debug output is on;
						// the name and key appear as Optional wrappers in the text.
						if(mLogger.isDebugEnabled()) {
							mLogger.debug("Firing CacheDelete event:>[ " + mCacheEntryDeletedEvent.getCacheName() + "] Key:>[" + mCacheEntryDeletedEvent.getKey() + "] Listener:>[" + listener.getClass().getName() + "]");
						}
						listener.cacheEntryDeleted(this.mCacheEntryDeletedEvent);
					}
				}
				catch(Exception ex) {
					mLogger.error("BMC_TS-CA000002E", ex);
				}
			});
		}
		// The result is SUCCESS whether or not listeners existed or failed.
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		// Null when the event carries no cache name.
		return mCacheEntryDeletedEvent.getCacheName().orElse(null);
	}

}
