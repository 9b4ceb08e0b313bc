/*
 * Runs the tasks of one group key one at a time, in order, on its manager's scheduler. Tasks go
 * into a bounded deque; the manager submits the queue as a Runnable when setScheduled succeeds,
 * and run drains a batch, then asks the manager to schedule it again while tasks remain.
 * mScheduled marks a pending or running submission so adders do not submit twice, and mInProcess
 * stops two runs from overlapping. A task returning RESCHEDULE goes back to the head and ends the
 * run, so it is retried after its delay.
 */
package com.zaldetra.truesight.api.qmgr;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class TSQueue implements Runnable {
    private static final Log LOGGER = LogManager.getInstance().getLogger(TSQueue.class);
    /**
     * Capacity comes from TSQueueUtil (250000); beyond that, offer returns false and put blocks.
     */
    protected LinkedBlockingDeque<TSTask> mQueue = new LinkedBlockingDeque<>(TSQueueUtil.getTSQueueManagerMaxQueueSize());

    protected AtomicBoolean mInProcess = new AtomicBoolean(false);
    protected TSQueueManager mManager = null;
    /**
     * Set by setScheduled's compare-and-set when the queue is handed to the scheduler, cleared by
     * run only when it finds the deque empty.
     */
    protected AtomicBoolean mScheduled = new AtomicBoolean(false);

    private static final String QMANAGER = "QMGR";
    protected TSTask mTaskUnderProcess = null;

    /**
     * Passed to every task's process call, pre-filled with the owning manager under "QMGR" so
     * tasks can reach it.
     */
    protected HashMap<String, Object> mQueueDataMap = new HashMap<String, Object>();

    public TSQueue(TSQueueManager mgr) {
        this.mManager = mgr;
        this.mQueueDataMap.put(QMANAGER, this.mManager);
    }

    public void addTask(TSTask task) {
        // When the deque is full the task is logged and dropped; no exception reaches the caller.
        if (mQueue.offer(task) == false) {
            LOGGER.info("Unable to add the task [" + task.getTaskGroupKey() + "] for execution. Discarding this task.");
        }
    }

    public void addTaskAtHead(TSTask task) {
        if (mQueue.offerFirst(task) == false) {
            LOGGER.info("Unable to add the task [" + task.getTaskGroupKey() + "] for execution. Discarding this task.");
        }
    }

    public TSTask poll() {
        return mQueue.poll();
    }

    public void put(TSTask task) throws Exception {
        mQueue.put(task);
    }

    public boolean isQueueInProcess() {
        return mInProcess.get();
    }

    public int queueSize() {
        return mQueue.size();
    }

    public void addFirstTask(TSTask task) {
        // Unlike addTaskAtHead, addFirst throws IllegalStateException when the deque is full.
        mQueue.addFirst(task);
    }

    public AtomicBoolean getScheduled() {
        return mScheduled;
    }

    @Override
    public void run() {

        // If another thread is already running this queue, this call returns without doing
        // anything.
        if (false == mInProcess.compareAndSet(false, true)) return;

        TSTask task = null;
        int counter = 0;
        // ERROR is the starting value, so if no task returns RESCHEDULE, the finally block
        // reschedules with delay 0.
        TSTask.RESULT result = TSTask.RESULT.ERROR;
        try {
            while (null != (task = poll())) {
                mTaskUnderProcess = task;
                try {
                    result = task.process(mQueueDataMap);
                    if (result == TSTask.RESULT.RESCHEDULE) {
                        // With the default limit of 3, a task that keeps returning RESCHEDULE is
                        // put back 3 times and dropped on its fourth result.
                        if (task.hasExceededRescheduleAttempts() == false) {
                            task.incrementRescheduleAttempts();
                            // Put back at the head so it keeps its place ahead of tasks added
                            // later.
                            mQueue.addFirst(task);

                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("mQueue : " + mQueue + ", task : " + task);
                            }
                        } else {
                            LOGGER.info("Reached reschedule limit for the task " + task.getTaskGroupKey() + " : Removed from queue");
                        }
                        // Stop this run so the queue is scheduled again after the task's delay.
                        break;
                    } else {
                        // Limit the number of tasks processed in a single run.
                        if (++counter > 5) {
                            // The counter is incremented before the test, so a run stops after 6
                            // non-reschedule results (6 > 5) and the rest go to a new run with
                            // delay 0.
                            break;
                        }
                    }
                } catch (Throwable t) {
                    // A task that throws is logged and not re-queued, and it does not add to the
                    // batch counter.
                    LOGGER.error("BMC_TS-CA000023E", "Error processing task " + task.getTaskGroupKey(), t);
                }
            }
            mTaskUnderProcess = null;

        } catch (Exception e) {
            // Found an exception..
            LOGGER.info("Exception during queue processing");

        } finally {
            // Reset the flag to stop processing and schedule this to run again
            // at a future point in time.
            mInProcess.set(false);
            if (false == mQueue.isEmpty()) {
                if (result == TSTask.RESULT.RESCHEDULE) {
                    // Result is still RESCHEDULE when the limit was reached, so the dropped task's
                    // delay (2000 ms by default) still applies to the next run.
                    mManager.schedule(this, task.getDelayBetweenExecutions());
                } else {
                    mManager.schedule(this, 0);
                }
            } else {
                mScheduled.set(false);
                // Now check if there was timing window where the scheduler was not able to check for queue size
                // as mScheduled is true and submitted a item to the queue at the same time. In such scenarios,
                // resubmit the queue itself
                if (!mQueue.isEmpty()) {
                    // The compare-and-set lets only one of this thread and a concurrent adder
                    // submit the queue.
                    if (setScheduled() == true) {
                        mManager.schedule(this, 0);
                    }
                }
            }
        }
    }

    /**
     * Returns true only for the caller that flips the flag from false to true; that caller must
     * then submit the queue.
     */
    public boolean setScheduled() {
        return mScheduled.compareAndSet(false, true);
    }

    public Iterator<TSTask> getTasksIterator() {
        return mQueue.iterator();
    }

    /**
     * Returns the live map, so changes are seen by later tasks.
     */
    public HashMap<String, Object> getQueueData() {
        return this.mQueueDataMap;
    }

    public TSTask getTaskUnderProcess() {
        return mTaskUnderProcess;
    }
}
