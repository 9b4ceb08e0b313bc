/*
 * Contract for fetching an alarm's actions and thresholds and for closing an alarm, each scoped by
 * component id.
 */
package com.zaldetra.truesight.api.extended.event;

import com.zaldetra.sas.domain.notebook.BaseThreshold;
import com.zaldetra.sas.domain.user.User;

import java.util.List;
import java.util.Map;

public interface IAlarmActionResult {

	public List<AlarmAction> getAlarmActionResult(int componentId , String alarmId);
	public Map<String,BaseThreshold> getThresholdInfo(int componentId, String name);
	/**
	 * Unlike getAlarmActionResult, this takes the alarm id as an Integer.
	 */
	public boolean closeAlaram(int componentId, Integer alarmId, User loggedInUser);
	
}
