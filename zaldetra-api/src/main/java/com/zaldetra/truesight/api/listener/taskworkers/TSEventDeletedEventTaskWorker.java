/*
 * Passes one deleted TSEvent to each registered event listener in turn when the task queue calls
 * process. Listeners come from the global event list rather than a per-cache list, and the task
 * group key is the one given to the two-argument constructor, if any.
 */
package com.zaldetra.truesight.api.listener.taskworkers;

import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.listener.EventListener;
import com.zaldetra.truesight.api.listener.ListenersManager;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;

public class TSEventDeletedEventTaskWorker extends TSTask {

	private Log mLogger = LogManager.getInstance().getLogger(TSEventDeletedEventTaskWorker.class);
	
	private @NonNull TSEvent mTSEvent = null;
	/**
	 * Remains null when the worker is built with only the event.
	 */
	private String key;
	public TSEventDeletedEventTaskWorker(final @NonNull TSEvent tsEvent) {
		this.mTSEvent  =  tsEvent;
	}
	
	/**
	 * Creates a worker whose task group key is the given key.
	 * @param tsEvent
	 * @param key  Task group key.
	 */
	public TSEventDeletedEventTaskWorker(final @NonNull TSEvent tsEvent,final String key) {
		this.mTSEvent  =  tsEvent;
		this.key = key;
	}
	
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		// Get event listener list
		final Optional<List<EventListener>> eventListenerOpt = ListenersManager.getInstance().getEventListeners();
		// Notify all listeners
		if(eventListenerOpt.isPresent()) {
			// A plain stream visits the listeners sequentially, in list order, on the calling
			// thread.
			eventListenerOpt.get().stream().forEach(
					(listener) -> {
				try {
					// With a null event no listener is notified; null list entries are skipped.
					if(listener!=null && this.mTSEvent != null) {
						if(mLogger.isDebugEnabled()) {
							mLogger.debug("Firing DeletedEvent ID:>[ " + mTSEvent.getEventID() + "] Listener:>[" + listener.getClass().getName() + "]");
						}
						listener.eventDeleted(this.mTSEvent);
					}
				}
				catch(Exception ex) {
					// Logging here instead of rethrowing lets the remaining listeners still
					// receive the deletion.
					mLogger.error("BMC_TS-CA000005E", ex);
				}
			});
		}
		// Reports SUCCESS whether or not any listener failed.
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		// Null for workers created with the one-argument constructor.
		return this.key;
	}

}
