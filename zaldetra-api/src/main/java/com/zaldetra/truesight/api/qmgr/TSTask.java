/*
 * Base for work items run by TSQueue: subclasses supply process and the group key that picks their
 * queue. Each task counts its reschedules against a limit (3 by default) and exposes a retry delay
 * of 2000, used as milliseconds by the manager.
 */
package com.zaldetra.truesight.api.qmgr;

import java.util.Map;

public abstract class TSTask {

    public enum RESULT {
        SUCCESS, ERROR, RESCHEDULE, DROP
    }

    short mMaxRescheduleAttempts = TSQueueUtil.getTSQueueManagerMaxRescheduleCount();
    short mDelayBetweenExecutions = 2000;
    public short mRescheduleCount = 0;

    public TSTask(){

    }

    public abstract RESULT process(Map<String, Object> queueDataMap);

    public abstract String getTaskGroupKey();

    public short getDelayBetweenExecutions() {
        return mDelayBetweenExecutions;
    }

    /**
     * Example with limit 3: counts 0 to 2 return false and allow another reschedule; at 3 it
     * returns true. A limit of -1 never reaches the limit.
     */
    public boolean hasExceededRescheduleAttempts() {
        if (mMaxRescheduleAttempts == -1) {
            // Unlimited reschedule attempts.
            return false;
        } else {
            if (mRescheduleCount < mMaxRescheduleAttempts) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void setMaxRescheduleAttempts(short count) {
        mMaxRescheduleAttempts = count;
    }

    public void incrementRescheduleAttempts() {
        mRescheduleCount++;
    }

    public boolean isDuplicatesAllowed(){
        return false;
    }

    public String getUniqueID(){
        return "";
    }
}
