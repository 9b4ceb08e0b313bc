package com.zaldetra.truesight.api.qmgr;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Maps each task group key to its own TSQueue. All queues share one scheduled thread pool.
 */
public class TSQueueManager {
    static final int DEFAULT_INITIAL_CAPACITY = 16;
    static final float DEFAULT_LOAD_FACTOR = 0.75f;

    protected ConcurrentHashMap<String, TSQueue> mQueueMap = null;
    protected ScheduledExecutorService scheduler = null;

    public TSQueueManager(String queueName) {
        int numberOfThreads = TSQueueUtil.getTSQueueManagerThreadWorkerSize();
        // The thread count comes from TSQueueUtil (5). The map's concurrency level matches the
        // thread count.
        this.scheduler = Executors.newScheduledThreadPool(numberOfThreads, new NamedThreadFactory(queueName));
        this.mQueueMap = new ConcurrentHashMap<String, TSQueue>(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, numberOfThreads);
    }

    /**
     * Creates a queue manager with the given thread pool size.
     * 
     * @param queueName name used for the worker threads
     * @param numWorkerThreads number of worker threads
     */
    public TSQueueManager(String queueName, int numWorkerThreads) {
        this.scheduler = Executors.newScheduledThreadPool(numWorkerThreads, new NamedThreadFactory(queueName));
        this.mQueueMap = new ConcurrentHashMap<String, TSQueue>(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, numWorkerThreads);
    }

    /**
     * Creates a queue manager with the given thread pool size and thread priority.
     * 
     * @param queueName name used for the worker threads
     * @param numWorkerThreads number of worker threads
     * @param threadPriority priority of the worker threads
     */
    public TSQueueManager(String queueName, int numWorkerThreads, int threadPriority) {
        this.scheduler = Executors.newScheduledThreadPool(numWorkerThreads, new NamedThreadFactory(queueName, threadPriority));
        this.mQueueMap = new ConcurrentHashMap<String, TSQueue>(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, numWorkerThreads);
    }

    public void addTask(TSTask task) {
        // Takes the lock only when the key has no queue yet. The re-check under the lock stops two
        // callers from both creating one.
        TSQueue nq = mQueueMap.get(task.getTaskGroupKey());
        if (nq == null) {
            synchronized (this) {
                nq = mQueueMap.get(task.getTaskGroupKey());
                if (nq == null) {
                    nq = new TSQueue(this);
                    mQueueMap.putIfAbsent(task.getTaskGroupKey(), nq);
                }
                // Re-reads the map so every caller uses the single queue actually stored for this
                // key.
                nq = mQueueMap.get(task.getTaskGroupKey());
            }
        }
        // Checking for the scheduled after adding the task, else there is a small
        // window where the task won't be processed.

        nq.addTask(task);
        // Only the caller that flips mScheduled from false to true submits the queue. If it is
        // already scheduled, the pending or active run picks up the new task.
        if (nq.setScheduled()) {
            scheduler.execute(nq);
        }
    }

    public void addTask(TSTask task, String queueClassName) {
        TSQueue nq = mQueueMap.get(task.getTaskGroupKey());
        if (nq == null) {
            synchronized (this) {
                nq = mQueueMap.get(task.getTaskGroupKey());
                if (nq == null) {
                    try {

                        // queueClassName must name a TSQueue subclass with a public constructor
                        // taking a TSQueueManager. It only matters when the key has no queue yet;
                        // an existing queue keeps its class.
                        Constructor constructor = Class.forName(queueClassName).getConstructor(TSQueueManager.class);
                        nq = (TSQueue) constructor.newInstance(this);

                    } catch (Exception e) {
                        // On failure the stack trace is printed and the cause is rethrown.
                        e.printStackTrace();
                        throw new IllegalArgumentException("Cannot create queue of class " + queueClassName, e);
                    }

                    mQueueMap.putIfAbsent(task.getTaskGroupKey(), nq);
                }
                nq = mQueueMap.get(task.getTaskGroupKey());
            }
        }
        // Checking for the scheduled after adding the task, else there is a small
        // window where the task won't be processed.

        nq.addTask(task);
        if (nq.setScheduled()) {
            scheduler.execute(nq);
        }
    }

    /**
     * The task goes ahead of the group's queued tasks.
     */
    public void addTaskAtHead(TSTask task) {
        TSQueue nq = mQueueMap.get(task.getTaskGroupKey());
        if (nq == null) {
            synchronized (this) {
                nq = mQueueMap.get(task.getTaskGroupKey());
                if (nq == null) {
                    nq = new TSQueue(this);
                    mQueueMap.putIfAbsent(task.getTaskGroupKey(), nq);
                }
                nq = mQueueMap.get(task.getTaskGroupKey());
            }
        }
        // Checking for the scheduled after adding the task, else there is a small
        // window where the task won't be processed.
        nq.addTaskAtHead(task);
        if (nq.setScheduled()) {
            scheduler.execute(nq);
        }
    }

    public void schedule(TSQueue queue, int delay) {
        // The delay is in milliseconds.
        scheduler.schedule(queue, delay, TimeUnit.MILLISECONDS);
    }

    public boolean isQueuePresent(String taskGroupKey) {
        return mQueueMap.containsKey(taskGroupKey);
    }

    public TSQueue getQueue(String taskGroupKey) {
        return mQueueMap.get(taskGroupKey);
    }

    public Set<String> getRegisteredQueueNames() {
        // This is a live view of the map's keys, not a copy.
        return mQueueMap.keySet();
    }

    public Collection<TSQueue> getRegisteredQueues() {
        return mQueueMap.values();
    }

}
