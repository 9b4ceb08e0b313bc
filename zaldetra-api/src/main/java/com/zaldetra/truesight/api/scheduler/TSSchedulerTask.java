/*
 * Abstract TimerTask subtype that adds no members, so subclasses supply run() themselves.
 */
package com.zaldetra.truesight.api.scheduler;

import java.util.TimerTask;

public abstract class TSSchedulerTask extends TimerTask {

}
