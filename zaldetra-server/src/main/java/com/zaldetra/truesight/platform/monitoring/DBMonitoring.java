/*
 * Checks whether the database can be reached and supplies the shared health-monitoring base class
 * with a check period, a retry limit and the name "database". Both settings come from properties.
 * isOK calls DatabaseUtil, and the class also provides the down and up action lists. It overrides
 * the hooks that send an email, raise or close a self-monitoring event, run the HA action or stop
 * the server. getInstance creates one instance lazily and returns it on later calls.
 */
package com.zaldetra.truesight.platform.monitoring;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.DatabaseUtil;
import com.zaldetra.truesight.api.util.monitoring.task.AbstractSHMTracker;

import java.util.ArrayList;
import java.util.List;

public class DBMonitoring extends AbstractSHMTracker {

	/**
	 * Read once when the class loads, with 10 as the default passed to the lookup. getInstance
	 * multiplies it by 1000 before handing it to the base class, so 10 becomes 10000.
	 */
	private static Integer frequency = AppProperties.getInstance().getPropertyAsInt("bmc.db.health.monitoring.frequency",
			10);
	private static Integer maxRetry = AppProperties.getInstance().getPropertyAsInt("bmc.db.health.monitoring.retry.max", 5);

	private static DBMonitoring INSTANCE = null;

	/**
	 * These lists are public and mutable. The static block fills them once, in this order: event,
	 * email, HA action and server shutdown for down; event and email for up.
	 */
	public static List<MONITORING_ACTION> actDownList = new ArrayList<MONITORING_ACTION>();
	public static List<MONITORING_ACTION> actUpList = new ArrayList<MONITORING_ACTION>();
	static {
		actDownList.add(MONITORING_ACTION.GENERATE_EVENT_DOWN);
		actDownList.add(MONITORING_ACTION.SEND_EMAIL_DOWN);
		actDownList.add(MONITORING_ACTION.HA_ACTION);
		actDownList.add(MONITORING_ACTION.SHUT_DOWN_SERVER);

		actUpList.add(MONITORING_ACTION.GENERATE_EVENT_UP);
		actUpList.add(MONITORING_ACTION.SEND_EMAIL_UP);
	}

	public static DBMonitoring getInstance() {
		// Zero or negative settings fall back to 10 and 5. This only matters for the first call,
		// because later calls find INSTANCE already set and reuse it.
		if(frequency<=0)
			frequency=10;
		if(maxRetry<=0)
			maxRetry=5;

		if (INSTANCE == null) {
			INSTANCE = new DBMonitoring(frequency * 1000, maxRetry);
		}
		return INSTANCE;
	}

	public DBMonitoring(Integer trackFerquency, Integer maxRetry) {
		super(trackFerquency, maxRetry, "database");
	}

	@Override
	public boolean isOK() {
		return isDBReachable();
	}

	private boolean isDBReachable() {
		return DatabaseUtil.isDatabaseReachable();
	}

	@Override
	protected boolean sendDownEmail() {
		// Returns true whatever the email call does. The other event and email hooks here return
		// false.
		MonitoringUtil.sendEmail("Database", "1");
		return true;
	}

	@Override
	protected boolean generateDownEvent() {
		// An empty FQDN is used when none is configured.
		MonitoringUtil.generateEvent(
				"Self-Monitoring: The Database service for TrueSight Presentation Server "
						+ AppProperties.getInstance().getServerFQDN().orElse("") + " is currently unavailable",
						"OPEN", "CRITICAL", "Database", "");
		return false;
	}

	@Override
	protected boolean sendUpEmail() {
		return false;
	}

	@Override
	protected boolean generateUpEvent() {
		MonitoringUtil.closeSHMEvent("Database", "");
		return false;
	}

	@Override
	public List<MONITORING_ACTION> getDownActionList() {
		return actDownList;
	}

	@Override
	public List<MONITORING_ACTION> getUpActionList() {
		return actUpList;
	}

	@Override
	protected boolean shutDownServer() {
		// The server is stopped only when self-monitoring stop is enabled. Otherwise nothing
		// happens and false is returned.
		if (AppProperties.getInstance().isSHMStopEnabled()) {
			return MonitoringUtil.stopServer();
		} else {
			return false;
		}

	}

	@Override
	protected boolean informHA() {
		return MonitoringUtil.doHAAction();
	}

}
