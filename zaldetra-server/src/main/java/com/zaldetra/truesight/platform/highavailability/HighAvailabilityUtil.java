/*
 * Creates the database failover trigger file whose path AppProperties supplies, retrying after
 * IOException.
 */
package com.zaldetra.truesight.platform.highavailability;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.IOException;

public class HighAvailabilityUtil {

	private static Log mLogger = LogManager.getInstance().getLogger(
			HighAvailabilityUtil.class);

	public static boolean createDBFailoverTriggerFile() {
		int maxRetryCount = 5;
		int count = 0;
		boolean retStatus = false;

		// count++ < 5 passes with count 0 through 4, so at most five attempts.
		while (count++ < maxRetryCount) {
			File triggerFile = new File(AppProperties.getInstance()
					.getDBFailoverTriggerFile());

			// When the file already exists, every pass skips creation and the method returns false
			// after five checks.
			if (!triggerFile.exists()) {
				try {
					triggerFile.createNewFile();
					retStatus = true;
				} catch (IOException ioEx) {
					mLogger.error("BMC_TS-PL000106E", ioEx);
					continue;
				}
				break;

			}
		}

		return retStatus;
	}

}
