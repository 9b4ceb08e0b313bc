/*
 * Fixed tuning values: deque capacity per TSQueue, reschedule limit per TSTask, and default
 * worker-thread count.
 */
package com.zaldetra.truesight.api.qmgr;

public class TSQueueUtil {

    public static int getTSQueueManagerMaxQueueSize() {
        return 250000;
    }

    public static short getTSQueueManagerMaxRescheduleCount() {
        return 3;
    }

    public static int getTSQueueManagerThreadWorkerSize() {
        return 5;
    }
}
