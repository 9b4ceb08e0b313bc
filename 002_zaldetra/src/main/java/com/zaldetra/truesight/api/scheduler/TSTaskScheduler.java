package com.zaldetra.truesight.api.scheduler;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.Timer;

public class TSTaskScheduler {
	private static final Log LOGGER = LogManager.getInstance().getLogger(TSTaskScheduler.class);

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
	}
}
