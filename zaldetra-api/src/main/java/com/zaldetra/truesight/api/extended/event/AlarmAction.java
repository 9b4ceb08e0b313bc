/*
 * Mutable bean holding an alarm action as twenty-two String fields. It also has a toString that
 * prints every field. No value is parsed or checked, so ids, times, severity and probability are
 * kept as whatever text the caller supplies.
 */
package com.zaldetra.truesight.api.extended.event;

public class AlarmAction {
	/**
	 * Every field is a String with no default, so an unset field reads as null.
	 */
	private String result;
	private String esc_info;
	private String severity;
	private String attributeId;
	/**
	 * actionTime, eventTime, timeRecorded and alarmActionTime are separate fields. Setting one
	 * does not touch the others.
	 */
	private String actionTime;
	private String alarmId;
	private String eventId;
	private String description;
	private String ruleId;
	private String action;
	private String timeRecorded;
	/**
	 * The probability is kept as text, so comparing or doing arithmetic on it needs parsing by the
	 * caller.
	 */
	private String probability;
	private String actionId;
	private String eventTime;
	private String moinstanceId;
	private String ngpeventId;
	private String deviceId;
	private String totalTime;
	private String motypeId;
	private String alarmRuleName;
	private String alarmActionType;
	private String alarmActionTime;


	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * The underscore in this accessor pair is part of the bean property name that reflection-based
	 * tools derive from the getter.
	 */
	public String getEsc_info() {
		return esc_info;
	}

	public void setEsc_info(String esc_info) {
		this.esc_info = esc_info;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(String attributeId) {
		this.attributeId = attributeId;
	}

	public String getActionTime() {
		return actionTime;
	}

	public void setActionTime(String actionTime) {
		this.actionTime = actionTime;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTimeRecorded() {
		return timeRecorded;
	}

	public void setTimeRecorded(String timeRecorded) {
		this.timeRecorded = timeRecorded;
	}

	public String getProbability() {
		return probability;
	}

	public void setProbability(String probability) {
		this.probability = probability;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getMoinstanceId() {
		return moinstanceId;
	}

	public void setMoinstanceId(String moinstanceId) {
		this.moinstanceId = moinstanceId;
	}

	public String getNgpeventId() {
		return ngpeventId;
	}

	public void setNgpeventId(String ngpeventId) {
		this.ngpeventId = ngpeventId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getMotypeId() {
		return motypeId;
	}

	public void setMotypeId(String motypeId) {
		this.motypeId = motypeId;
	}

	@Override
	public String toString() {
		// Concatenates all twenty-two fields in declaration order, including the three declared
		// after this method. Null fields appear as the text null. When adding a field, extend this
		// string too or it will be missing from logs.
		return "AlarmAction [result=" + result + ", esc_info=" + esc_info + ", severity=" + severity + ", attributeId="
				+ attributeId + ", actionTime=" + actionTime + ", alarmId=" + alarmId + ", eventId=" + eventId
				+ ", description=" + description + ", ruleId=" + ruleId + ", action=" + action + ", timeRecorded="
				+ timeRecorded + ", probability=" + probability + ", actionId=" + actionId + ", eventTime=" + eventTime
				+ ", moinstanceId=" + moinstanceId + ", ngpeventId=" + ngpeventId + ", deviceId=" + deviceId
				+ ", totalTime=" + totalTime + ", motypeId=" + motypeId + ", alarmRuleName="+alarmRuleName+", alarmActionType="+alarmActionType+", alarmActionTime="+alarmActionTime+"]";
	}

	/**
	 * These three accessors follow toString but belong to the same bean and behave the same way.
	 */
	public String getAlarmRuleName() {
		return alarmRuleName;
	}

	public void setAlarmRuleName(String alarmRuleName) {
		this.alarmRuleName = alarmRuleName;
	}

	public String getAlarmActionType() {
		return alarmActionType;
	}

	public void setAlarmActionType(String alarmActionType) {
		this.alarmActionType = alarmActionType;
	}

	public String getAlarmActionTime() {
		return alarmActionTime;
	}

	public void setAlarmActionTime(String alarmActionTime) {
		this.alarmActionTime = alarmActionTime;
	}

	
}
