/*
 * Queues maps of status changes and passes each one, in arrival order, to every registered
 * IAppStatusListener. The single instance is built when the class loads and starts a
 * TSTaskScheduler with schedulerTask, 0L and the app_status_refresh property (default 1000); that
 * task drains the queue. If the queue is full, the producer drains it on its own thread before
 * retrying.
 */
package com.zaldetra.truesight.api.advanced.event.cache;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.scheduler.TSSchedulerTask;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class ApplicationStatusDeltaComputation {

    private static Integer maxQSize = 50000;
    private final static BlockingQueue<Map<String, List<Object>>> queue = new LinkedBlockingQueue<Map<String, List<Object>>>(maxQSize);
    private final static StatusSchedulerTask schedulerTask = new StatusSchedulerTask();
    /**
     * Must stay below queue and schedulerTask, because the constructor passes schedulerTask to the
     * scheduler and would get null if it were declared later.
     */
    private final static ApplicationStatusDeltaComputation SINGLETON = new ApplicationStatusDeltaComputation();
    private static final List<IAppStatusListener> listener = new CopyOnWriteArrayList<IAppStatusListener>();

    private ApplicationStatusDeltaComputation() {
        TSTaskScheduler t = new TSTaskScheduler(schedulerTask, 0L, AppProperties.getInstance().getPropertyAsInt("app_status_refresh", 1000));
        t.start();
    }

    public static ApplicationStatusDeltaComputation getInstance() {
        return SINGLETON;
    }

    public void addAppStatusDeltaObj(Map<String, List<Object>> modifiedSeveMap) {
        // offer fails once 50000 maps are waiting; the caller then runs the task itself, so
        // listeners can be called on the producer's thread as well as the scheduler's.
        while (!queue.offer(modifiedSeveMap)) {
            schedulerTask.run();
        }
    }

    /**
     * synchronized makes the contains-then-add step atomic across callers; null and already
     * registered listeners are ignored.
     */
    public static synchronized void registerListener(IAppStatusListener regObj) {
        if (regObj != null && !listener.contains(regObj)) {
            listener.add(regObj);
        }
    }

    private static class StatusSchedulerTask extends TSSchedulerTask {
        @Override
        public void run() {
            if (queue.size() > 0) {
                Map<String, List<Object>> obj = null;
                // Polls until empty, so maps added while draining are handled in the same run.
                while ((obj = queue.poll()) != null) {
                    processAppStatusDelta(obj);
                }
            }
        }

        private void processAppStatusDelta(Map<String, List<Object>> obj) {
            if (obj != null) {
                for (IAppStatusListener appstsLnr : listener) {
                    appstsLnr.processAppStatusDelta(obj);
                }
            }
        }
    }
}
