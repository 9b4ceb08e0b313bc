/*
 * Pairs a severity string with a count and an optional automation id.
 */
package com.zaldetra.truesight.api.extended.event;

public class EventSeverityTO {

	public EventSeverityTO(){}
	
	/**
	 * Sets severity and count only. automationId stays null, and the no-argument constructor also
	 * leaves count at zero.
	 */
	public EventSeverityTO(String severity,int count)
	{
		this.severity=severity;
		this.count=count;
	}
	private String severity;
	private int count;
	private String automationId;
	public void setSeverity(String severity)
	{
		this.severity=severity;
	}
	public String getSeverity()
	{
		return severity;
	}
	public void setCount(int count)
	{
		this.count=count;
	}
	public int getCount()
	{
		return count;
	}
	public String getAutomationId() {
		return automationId;
	}
	public void setAutomationId(String automationId) {
		this.automationId = automationId;
	}
	
	
}
