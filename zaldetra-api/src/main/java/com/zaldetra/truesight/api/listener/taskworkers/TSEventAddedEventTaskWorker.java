/*
 * Hands one added TSEvent to every globally registered event listener when the queue runs the
 * task; unlike the cache workers, listeners are not chosen by cache. The group key is whatever the
 * two-argument constructor supplied.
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

public class TSEventAddedEventTaskWorker extends TSTask {
	
	private Log mLogger = LogManager.getInstance().getLogger(TSEventAddedEventTaskWorker.class);
	
	private @NonNull TSEvent mTSEvent = null;
	/**
	 * Task group key; stays null when the one-argument constructor is used.
	 */
	private String key;
	public TSEventAddedEventTaskWorker(final @NonNull TSEvent tsEvent) {
		this.mTSEvent  =  tsEvent;
	}
	
	/**
	 * Creates a worker whose task group key is the given key.
	 * @param tsEvent
	 * @param key  Task group key.
	 */
	public TSEventAddedEventTaskWorker(final @NonNull TSEvent tsEvent,final String key) {
		this.mTSEvent  =  tsEvent;
		this.key = key;
	}
	
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		// Get event listener list
		final Optional<List<EventListener>> eventListenerOpt = ListenersManager.getInstance().getEventListeners();
		// Notify all listeners
		if(eventListenerOpt.isPresent()) {
			// A sequential stream calls the listeners one after another, in list order, on the
			// thread running process.
			eventListenerOpt.get().stream().forEach(
					(listener) -> {
				try {
					// A null event makes every listener get skipped, and null entries in the
					// listener list are passed over.
					if(listener!=null && this.mTSEvent != null) {
						if(mLogger.isDebugEnabled()) {
							mLogger.debug("Firing AddEvent ID:>[ " + mTSEvent.getEventID() + "] Listener:>[" + listener.getClass().getName() + "]");
						}
						listener.eventAdded(this.mTSEvent);
					}
				}
				catch(Exception ex) {
					// The exception is logged and swallowed so the later listeners still run.
					mLogger.error("BMC_TS-CA000004E", ex);
				}
			});
		}
		// SUCCESS is returned regardless of listener failures or an empty lookup.
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		// Null unless the two-argument constructor set a key.
		return this.key;
	}

}
