/*
 * Notifies each registered event listener that a TSEvent changed, passing the earlier version
 * alongside the current one. Listeners are called sequentially, and every task of this type
 * reports the same fixed group key.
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
import org.checkerframework.checker.nullness.qual.Nullable;

public class TSEventUpdatedEventTaskWorker extends TSTask {
	
	/**
	 * Unlike the other workers, the logger is static, so every instance shares one.
	 */
	private static final Log mLogger = LogManager.getInstance().getLogger(TSEventUpdatedEventTaskWorker.class);
	
	private @NonNull TSEvent mTSEvent = null;
	private @NonNull TSEvent mEarlierVersionEvent = null;

	/**
	 * The earlier version comes first and may be null; it is handed to listeners unchanged.
	 */
	public TSEventUpdatedEventTaskWorker(final @Nullable TSEvent earlierVersionEvent, final @NonNull TSEvent tsEvent) {
		this.mTSEvent = tsEvent;
		this.mEarlierVersionEvent = earlierVersionEvent;
	}
	
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		// Get event listener list
		final Optional<List<EventListener>> eventListenerOpt = ListenersManager.getInstance().getEventListeners();
		// Notify all listeners
		if(eventListenerOpt.isPresent()) {
			// A sequential stream calls the listeners in list order, one at a time.
			eventListenerOpt.get().stream().forEach(
					(listener) -> {
				try {
					// Only the current event is checked, so a null earlier version still reaches
					// listeners.
					if(listener!=null && this.mTSEvent != null) {
						if(mLogger.isDebugEnabled()) {
							mLogger.debug("Firing UpdatedEvent ID:>[ " + mTSEvent.getEventID() + "] Listener:>[" + listener.getClass().getName() + "]");
						}
						listener.eventUpdated(this.mEarlierVersionEvent, this.mTSEvent);
					}
				}
				catch(Exception ex) {
					// Logged and swallowed so one failing listener does not stop delivery to the
					// rest.
					mLogger.error("BMC_TS-CA000006E", ex);
				}
			});
		}
		// Returns SUCCESS even if listeners threw.
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		// The constant is the same for every update task, whatever the event, so all of them share
		// one group.
		return "EVENT_Q_TASK_NAME";
	}

}
