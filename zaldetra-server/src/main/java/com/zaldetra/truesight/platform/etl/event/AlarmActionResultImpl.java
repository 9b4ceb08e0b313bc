/*
 * Passes each call of the alarm action interface to a static helper and returns that helper's
 * result unchanged. The three calls cover action history by event ID, threshold info by mcuid, and
 * closing an alarm.
 */
package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.sas.domain.notebook.BaseThreshold;
import com.zaldetra.sas.domain.user.User;
import com.zaldetra.truesight.api.extended.event.AlarmAction;
import com.zaldetra.truesight.api.extended.event.IAlarmActionResult;

import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link IAlarmActionResult} to get
 * {@link AlarmAction} for the given alarmNgpEventId
 *
 */
public class AlarmActionResultImpl implements IAlarmActionResult {

	@Override
	public List<AlarmAction> getAlarmActionResult(int dataProviderId,
			String alarmNgpEventId) {
        return GetAlarmActionHistory.processAlarmActionHistory(dataProviderId, alarmNgpEventId);
	}

	@Override
	public Map<String, BaseThreshold> getThresholdInfo(
			int dataProviderId, String mcuid) {
		return GetThresholdInfo.processThresholdInfo(dataProviderId, mcuid);
	}

	/**
	 * The result is true only when the remote server replied with a true status. Timeout, an
	 * unknown or disconnected component, or any error all give false.
	 */
	@Override
	public boolean closeAlaram(int componentId, Integer alarmId, User user) {
		return CloseAlarm.processCloseAlarm(componentId, alarmId, user);
	}

}
