/*
 * Drains a queue of BulkEventTask objects, merging small tasks into larger batches before each
 * batch is processed against the queue's data map. The inherited in-process flag guards run, so a
 * second run that starts while one is working returns at once. Each run processes at most six
 * batches. Its finally block then either schedules the queue again with the manager or clears the
 * scheduled flag.
 */
package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSQueue;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.event.task.BulkEventTask;

public class TSEventBulkTaskQueue extends TSQueue {

	private static final Log LOGGER = LogManager.getInstance().getLogger(TSEventBulkTaskQueue.class);
	/**
	 * This value is read once, when the class loads, from cont_wait_time, with a default of 10000.
	 * It caps how long merging may go on after the first task is taken, but merging also stops as
	 * soon as poll returns null.
	 */
	private static int timeToWaitForEventsInMillis = AppProperties.getInstance().getPropertyAsInt("cont_wait_time",10000);

	public TSEventBulkTaskQueue(TSQueueManager mgr) {
		super(mgr);
	} // end of constructor
 
	@Override
	public void run() {
		if (false == mInProcess.compareAndSet(false, true)) {
			return;
		}

		BulkEventTask task = null;
		TSTask.RESULT result = TSTask.RESULT.ERROR;
		int counter = 0;

		try {

			while (true) {

				task = (BulkEventTask) poll();

				if (null == task) {

					break;

				}

				mTaskUnderProcess = task;
				Long startTimeInMillies = System.currentTimeMillis();

				// merge small tasks into one batch of up to 3000 events
				if (task.getEveList().size() < 3000) {

					BulkEventTask bulk = task;
					BulkEventTask temp;
					// The size is checked before each add, so a batch can end above 3000: 2900
					// events plus a task of 500 gives 3400.
					while ((bulk.getEveList().size() < 3000)
							&& ((System.currentTimeMillis() - startTimeInMillies) < timeToWaitForEventsInMillis)
							&& (null != (temp = (BulkEventTask) poll()))) {

						mTaskUnderProcess = temp;
						bulk.addEveList(temp.getEveList());

					}
					task = bulk;
				}

				try {

					result = task.process(mQueueDataMap);

					if (result == TSTask.RESULT.RESCHEDULE) {

						if (!task.hasExceededRescheduleAttempts()) {

							task.incrementRescheduleAttempts();
							// A rescheduled task goes back to the head of the queue and the run
							// stops, so the finally block schedules the next run after the task's
							// delay instead of immediately.
							mQueue.addFirst(task);
							LOGGER.info("mQueue : " + mQueue + ", task : " + task);

						} else {
							LOGGER.info("Reached reschedule limit for the task " + task.getTaskGroupKey()
									+ " : Removed from queue");
						}

						break;
					}

					// The counter moves only after process returns without throwing. The run
					// therefore stops after the sixth batch that completed, and a batch whose
					// process threw does not count.
					if (++counter > 5) {
						break;
					}

				} catch (Throwable t) {

					LOGGER.error("BMC_TS-CA000023E", "Error processing task " + task.getTaskGroupKey(), t);

				}

			}

			mTaskUnderProcess = null;

		} catch (Exception e) {
			LOGGER.info("Exception during queue processing");
		}
		finally {
			mInProcess.set(false);
			// if there is another task in the queue, reschedule this job
			if (!mQueue.isEmpty()) {

				if (result == TSTask.RESULT.RESCHEDULE) {
					mManager.schedule(this, task.getDelayBetweenExecutions());
				} else {
					mManager.schedule(this, 0);
				}

			} else {
				// Clearing the flag and then checking the queue again catches a task added after
				// the isEmpty check above, which could otherwise sit in the queue with no run
				// scheduled.
				mScheduled.set(false);

				// if queue is not empty now, another task could have been scheduled before this
				// finally block executes
				if (!mQueue.isEmpty() && setScheduled()) {
					mManager.schedule(this, 0);
				}
			}
		}
	} // end of run()

} // end of class
