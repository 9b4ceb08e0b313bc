/*
 * Log message codes prefixed to the notifiers' debug and error entries.
 */
package com.zaldetra.truesight.application;

public class ApplicattionChangeConstants {
	public static final String APP_EV_NOTIFICATION_VERBOSE = "BMC_TS-APP500401V";
	public static final String APP_EV_NOTIFICATION_ERR = "BMC_TS-APP500505E";
}
