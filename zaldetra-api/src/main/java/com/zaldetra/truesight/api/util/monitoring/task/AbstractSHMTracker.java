/*
 * Polls a module's health on a fixed schedule and runs lists of actions when it goes down and when
 * it comes back. The constructor wraps the tracker in an inner SHMTimerTask, and start hands that
 * task to a TSTaskScheduler with no initial delay and the configured period. On each run the task
 * asks the subclass's isOK and counts consecutive failures. It fires getDownActionList once the
 * count reaches maxRetry, then getUpActionList on the first healthy run after that.
 * MONITORING_ACTION constants route each listed action to one of the subclass's protected hooks.
 */
package com.zaldetra.truesight.api.util.monitoring.task;

import com.zaldetra.truesight.api.scheduler.TSSchedulerTask;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;

/**
 * 
 * This is abstract class will provide default methods for the
 * service/edition/module tracker
 * 
 */

public abstract class AbstractSHMTracker {
	private static final Log mLogger = LogManager.getInstance().getLogger(AbstractSHMTracker.class);
	private SHMTimerTask schedulerTask = null;
	private Integer trackFrequencyInMillis = new Integer(-1);
	private Integer maxRetry = new Integer(-1);
	/**
	 * Starts at -1, so the first outage needs one more failed poll than later ones. With maxRetry
	 * 2, down actions run on the fourth failing poll after start, but on the third once a healthy
	 * poll has reset the count to 0.
	 */
	private Integer noTimesFailed = new Integer(-1);
	private String moduleName=null;

	/**
	 * Each constant's act calls one hook on the given tracker and discards its boolean result; a
	 * list is acted on in list order.
	 */
	public enum MONITORING_ACTION {
		SEND_EMAIL_DOWN {

			@Override
			public void act(AbstractSHMTracker tracker) {
				tracker.sendDownEmail();
			}

		},
		GENERATE_EVENT_DOWN {

			@Override
			public void act(AbstractSHMTracker tracker) {
				tracker.generateDownEvent();

			}

		},SEND_EMAIL_UP {

			@Override
			public void act(AbstractSHMTracker tracker) {
				tracker.sendUpEmail();
			}

		},
		GENERATE_EVENT_UP {

			@Override
			public void act(AbstractSHMTracker tracker) {
				tracker.generateUpEvent();

			}

		},HA_ACTION {

			@Override
			public void act(AbstractSHMTracker tracker) {
				tracker.informHA();

			}

		},SHUT_DOWN_SERVER {

			@Override
			public void act(AbstractSHMTracker tracker) {
				tracker.shutDownServer();

			}

		};

		public abstract void act(AbstractSHMTracker tracker);

	}

	public AbstractSHMTracker(Integer trackFerquency,Integer maxRetry,String moduleName) {
		schedulerTask = new SHMTimerTask(this);
		this.trackFrequencyInMillis = trackFerquency;
		this.maxRetry=maxRetry;
		this.moduleName=moduleName;
	}

	public void start() {
		final TSTaskScheduler t = new TSTaskScheduler(this.schedulerTask, 0L,
				getTrackFerquency().intValue());
		t.start();
	}

	public abstract boolean isOK();

	public abstract List<MONITORING_ACTION> getDownActionList();

	public abstract List<MONITORING_ACTION> getUpActionList();

	protected abstract boolean sendDownEmail();

	protected abstract boolean generateDownEvent();

	protected abstract boolean sendUpEmail();

	protected abstract boolean generateUpEvent();	

	protected abstract boolean shutDownServer();

	protected abstract boolean informHA();
	
	// Set once the down actions have run; cleared when the module is OK again.
	private boolean isFailureOccured = false;

	private Integer getTrackFerquency() {
		return trackFrequencyInMillis;
	}

	private class SHMTimerTask extends TSSchedulerTask {
		AbstractSHMTracker tracker = null;

		public SHMTimerTask(AbstractSHMTracker abstractSHMTracker) {
			this.tracker = abstractSHMTracker;

		}

		@Override
		public void run() {
			if (!AbstractSHMTracker.this.isOK()) {
				// Checked before the increment, so the poll on which the count already equals
				// maxRetry triggers the down actions; after that the count is frozen until
				// recovery.
				if((!isFailureOccured) && (noTimesFailed>=maxRetry )){
					for(MONITORING_ACTION action :getDownActionList()){
						action.act(tracker);
					}
					isFailureOccured = true;
				}
				if(!isFailureOccured){
					noTimesFailed++;
					mLogger.debug(() -> moduleName + " is not available for "+ noTimesFailed +" times.");
				} 
			} else {
				if(isFailureOccured){
					for(MONITORING_ACTION action :getUpActionList()){
						action.act(tracker);
					}
					isFailureOccured = false;
				}
				// Reset on every healthy poll, whether or not a recovery was just reported.
				noTimesFailed=0; 
				mLogger.debug(() -> "module " + moduleName + " - No of failure reset to 0 " );
			}
		}
	}

}
