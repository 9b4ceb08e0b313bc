/*
 * Queued task that passes one application change to the CI impact event processor for the cell
 * name it was built with. ApplicationChangeNotifier creates it only when the changed application
 * has a non-blank associated CI. It queues this task before the incident task for the same change,
 * and both share the same server key. process yields ERROR only when the processor throws;
 * otherwise it yields SUCCESS.
 */
package com.zaldetra.truesight.application;

import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.event.IEventProcessor;
import com.zaldetra.truesight.event.application.ApplicationCIImpactEventProcessor;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.Map;

public class AppImpactToCINotifierTask extends TSTask {
	private static final Log mLogger = LogManager.getInstance().getLogger("AppContextApplication");
	/**
	 * Server id of the matched data provider, returned as the group key; may be null if the lookup
	 * had none.
	 */
	private String appServerKey = "";

	private ApplicationNotificationObject nAppObject;
	private IEventProcessor.EventType nAppEvType;
	private String cellName;

	public AppImpactToCINotifierTask(ApplicationNotificationObject object, IEventProcessor.EventType type, String key,
			String cellName) {

		nAppObject = object;

		nAppEvType = type;
		appServerKey = key;
		this.cellName = cellName;
	}

	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		try {
			IEventProcessor eventProcessor = ApplicationCIImpactEventProcessor.getInstance();
			mLogger.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE + " notifying for  "
					+ nAppEvType);
			// The boolean result is only logged, so a false return still ends in SUCCESS.
			boolean eventProcessed = eventProcessor.processEvent(cellName, nAppObject, nAppEvType);

			mLogger.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE
					+ "Application Impacting CI Event generated:  " + eventProcessed);

		} catch (Exception ex) {
			// Any exception, including one from getInstance, is logged with the error code and
			// turned into an ERROR result instead of propagating.
			mLogger.error(ApplicattionChangeConstants.APP_EV_NOTIFICATION_ERR,
					": Application impact CI event call aborted", ex);
			return TSTask.RESULT.ERROR;
		}
		return TSTask.RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		// Both tasks queued for one change return this same value.
		return appServerKey;
	}

}
