/*
 * Checks whether the index server can be reached, for the shared health-monitoring base class,
 * using a period and retry limit read from properties. isOK makes the check through
 * ESClientConnection. The down actions are email, HA action and server shutdown, and the only up
 * action is email. The lists contain no event action, even though the event hooks are overridden
 * and raise or close an "Index Server" event.
 */
package com.zaldetra.truesight.platform.monitoring;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.monitoring.task.AbstractSHMTracker;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;

import java.util.ArrayList;
import java.util.List;

public class IndexServerMonitoring extends AbstractSHMTracker {

	
/**
 * Both are read once at class load, with defaults of 10 and 5. getInstance turns the frequency
 * into 10000 by multiplying it by 1000.
 */
private static Integer frequency = AppProperties.getInstance().getPropertyAsInt("bmc.indexserver.health.monitoring.frequency",10);
private static Integer maxRetry = AppProperties.getInstance().getPropertyAsInt("bmc.indexserver.health.monitoring.retry.max", 5);
	
	private static IndexServerMonitoring INSTANCE;
	
	/**
	 * Public and mutable, filled once by the static block below in the order shown.
	 */
	public static List<MONITORING_ACTION> actDownList = new ArrayList<MONITORING_ACTION>();
	public static List<MONITORING_ACTION> actUpList = new ArrayList<MONITORING_ACTION>();
	static
	{
		actDownList.add(MONITORING_ACTION.SEND_EMAIL_DOWN);
		actDownList.add(MONITORING_ACTION.HA_ACTION);
		actDownList.add(MONITORING_ACTION.SHUT_DOWN_SERVER);
		actUpList.add(MONITORING_ACTION.SEND_EMAIL_UP);
	}
	/**
	 * Builds a new tracker on every call and overwrites INSTANCE. Each caller therefore gets its
	 * own tracker object, with zero or negative settings first replaced by 10 and 5.
	 */
	public static IndexServerMonitoring getInstance()
	{
		if(frequency<=0)
			frequency=10;
		if(maxRetry<=0)
			maxRetry=5;
		INSTANCE = new IndexServerMonitoring(frequency*1000, maxRetry);
		return INSTANCE;
	}
	public IndexServerMonitoring(Integer trackFerquency, Integer maxRetry)
	{
		super(trackFerquency, maxRetry, "IndexServer");
	}
	@Override
	public boolean isOK() 
	{
		return isIndexServerReachable();
	}
	private boolean isIndexServerReachable()
	{
		return ESClientConnection.isESReachableWithRetry(1, 0);
	}
	@Override
	protected boolean sendDownEmail() 
	{
		MonitoringUtil.sendEmail("Index Server", "1");
		// Returns true, while the other event and email hooks here return false.
		return true;
	}
	@Override
	protected boolean generateDownEvent() 
	{
		// Unlike the database tracker, this message does not include the server FQDN.
		MonitoringUtil.generateEvent("Self-Monitoring : Index Server for TrueSight Presentation Server is currently unavailable", "OPEN", "CRITICAL", "Index Server", "");
		return false;
	}
	@Override
	protected boolean sendUpEmail() 
	{
		return false;
	}
	@Override
	protected boolean generateUpEvent() 
	{	
		MonitoringUtil.closeSHMEvent("Index Server", "");
		return false;
	}
	@Override
	public List<MONITORING_ACTION> getDownActionList()
	{
		return actDownList;
	}
	@Override
	public List<MONITORING_ACTION> getUpActionList()
	{
		return actUpList;
	}
	@Override
	protected boolean shutDownServer() {
		// The server is stopped only when self-monitoring stop is enabled. Otherwise false is
		// returned and nothing happens.
		if(AppProperties.getInstance().isSHMStopEnabled())
		{
			return MonitoringUtil.stopServer();
		}
		else
		{
			return false;
		}

	}
	@Override
	protected boolean informHA() {
		return MonitoringUtil.doHAAction();
	}

}
