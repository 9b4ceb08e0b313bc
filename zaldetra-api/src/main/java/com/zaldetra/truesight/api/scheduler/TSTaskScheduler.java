package com.zaldetra.truesight.api.scheduler;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public class TSTaskScheduler {
	private static final Log LOGGER = LogManager.getInstance().getLogger(TSTaskScheduler.class);

	/**
	 * Every timer started here, so that the server can cancel them when it shuts down.
	 */
	private static final List<Timer> STARTED_TIMERS = new CopyOnWriteArrayList<>();

	private Timer scheduler;
	private TSSchedulerTask task;

	private long delay;
	private long period;

	public TSTaskScheduler(TSSchedulerTask task, long delay, long period) {
        LOGGER.debug("Added TSTaskScheduler {" + delay + ", " + period + "}");
		scheduler = new Timer();
		this.delay = delay;
		this.period = period;
		this.task = task;
	}

	public void start() {
		scheduler.schedule(task, delay, period);
		STARTED_TIMERS.add(scheduler);
	}

	/**
	 * Cancels every started timer; a task that is running finishes its current run.
	 */
	public static void stopAll() {
		STARTED_TIMERS.forEach(Timer::cancel);
	}
}
