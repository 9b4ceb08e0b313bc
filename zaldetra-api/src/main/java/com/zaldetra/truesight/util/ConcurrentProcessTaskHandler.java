/*
 * Runs a known number of tasks on a thread pool and lets the caller block until all have finished.
 * Each task copies its creating thread's tenant and user into the worker's request context, runs
 * process, then counts down a shared latch, even if process throws. Callers pass the task count,
 * add that many tasks, then call awaitTermination to wait and shut the pool down.
 */
package com.zaldetra.truesight.util;

import com.zaldetra.sas.ngp.service.util.RequestContext;
import com.zaldetra.truesight.api.properties.AppProperties;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConcurrentProcessTaskHandler {

	private static final Logger logger = LoggerFactory.getLogger(ConcurrentProcessTaskHandler.class);

	private Executor executor = null;

	private CountDownLatch latch;

	public ConcurrentProcessTaskHandler(int payloadCount) {
		this(payloadCount, AppProperties.getInstance().getPropertyAsInt("ConcurrentProcessTaskHandler.corePoolSize", 10), AppProperties.getInstance().getPropertyAsInt("ConcurrentProcessTaskHandler.maximumPoolSize", 100));
	}

	public ConcurrentProcessTaskHandler(int payloadCount, int corePoolSize, int maximumPoolSize) {
		// With a zero or negative count there is no latch, so awaitTermination skips waiting and
		// only shuts the pool down.
		if (payloadCount > 0) {
			latch = new CountDownLatch(payloadCount);
		}
		// Waiting tasks queue up to 10000; threads beyond the core size start only once that queue
		// is full, and end as soon as they go idle.
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(10000));
	}

	/**
	 * Task that carries the creating thread's tenant and user into the worker thread.
	 */
	public abstract class ConcurrentProcessTask implements Runnable {

		private String tenantName = RequestContext.FACTORY.getCurrent().getTenantName();
		private String userName = RequestContext.FACTORY.getCurrent().getUserName();

		@Override
		public void run() {
			try {
				RequestContext.FACTORY.getCurrent().setTenantName(tenantName);
				RequestContext.FACTORY.getCurrent().setUserName(userName);
				process();
			} finally {
				if (latch != null) {
					latch.countDown();
				}
			}
		}

		abstract public void process();
	}

	public void addTask(ConcurrentProcessTask concurrentProcessTask) {
		executor.execute(concurrentProcessTask);
	}

	public void awaitTermination() {
		if (latch != null) {
			try {
				latch.await();
			} catch (InterruptedException e) {
				logger.warn("Thread interrupted!!!", e);
				Thread.currentThread().interrupt();
			}
		}
		((ThreadPoolExecutor) executor).shutdown();
	}
}
