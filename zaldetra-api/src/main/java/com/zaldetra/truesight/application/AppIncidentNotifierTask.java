/*
 * Queued task that passes one application change to the incident event processor for the cell name
 * it was built with. ApplicationChangeNotifier queues one for every change it submits, with the
 * same server key and cell name as any CI impact task for that change. A thrown exception is
 * logged and yields ERROR; otherwise SUCCESS is returned whatever processEvent reports.
 */
package com.zaldetra.truesight.application;

import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.event.IEventProcessor;
import com.zaldetra.truesight.event.application.ApplicationIncidentEventProcessor;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.Map;

public class AppIncidentNotifierTask extends TSTask {
	private static final Log LOGGER = LogManager.getInstance().getLogger(AppIncidentNotifierTask.class);
	private String appServerKey = "";

	private ApplicationNotificationObject nAppObject;
	private IEventProcessor.EventType nAppEvType;
	private String cellName;

	public AppIncidentNotifierTask(ApplicationNotificationObject object, IEventProcessor.EventType type, String key,
			String cellName) {

		nAppObject = object;

		nAppEvType = type;
		appServerKey = key;
		this.cellName = cellName;
	}

	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		try {
			IEventProcessor eventProcessor = ApplicationIncidentEventProcessor.getInstance();
			LOGGER.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE + " notifying for  "
					+ nAppEvType);
			// Result is only logged; it does not affect the returned RESULT.
			boolean eventProcessed = eventProcessor.processEvent(cellName, nAppObject, nAppEvType);

			LOGGER.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE
					+ "Application Event generated:  " + eventProcessed);

		} catch (Exception ex) {
			LOGGER.error(ApplicattionChangeConstants.APP_EV_NOTIFICATION_ERR, ": Incident event call aborted", ex);
			return TSTask.RESULT.ERROR;
		}
		return TSTask.RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		// Same key as the sibling CI impact task, since both take cellDetails' server id.
		return appServerKey;
	}

}
