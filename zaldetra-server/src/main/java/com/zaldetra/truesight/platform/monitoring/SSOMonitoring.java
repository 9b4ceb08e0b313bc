/*
 * Tracks whether the single sign-on server accepts TCP connections, for the generic self-health
 * tracker it extends. isOK resolves the server name and port from application properties, falling
 * back to JVM system properties, and reports down when either is missing or the socket cannot be
 * opened. Going down raises a CRITICAL event under trigger "SSO" with owner "". Coming back up
 * closes the events for that same trigger and owner pair. The action lists tell the base tracker
 * which of these hooks to run in each state.
 */
package com.zaldetra.truesight.platform.monitoring;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.monitoring.task.AbstractSHMTracker;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SSOMonitoring extends AbstractSHMTracker {

	/**
	 * This value is in seconds, and getInstance multiplies it by 1000 before handing it to the
	 * tracker.
	 */
	private static Integer frequency = AppProperties.getInstance().getPropertyAsInt("bmc.sso.health.monitoring.frequency",10);
	private static Integer maxRetry = AppProperties.getInstance().getPropertyAsInt("bmc.sso.health.monitoring.retry.max",5);

	private static SSOMonitoring INSTANCE;
	/**
	 * These lists are filled once in the static block and returned as they are to every caller.
	 */
	public static List<MONITORING_ACTION> actDownList = new ArrayList<>();
	public static List<MONITORING_ACTION> actUpList = new ArrayList<>();

	static {
		actDownList.add(MONITORING_ACTION.GENERATE_EVENT_DOWN);
		actDownList.add(MONITORING_ACTION.SEND_EMAIL_DOWN);
		actUpList.add(MONITORING_ACTION.GENERATE_EVENT_UP);
		actUpList.add(MONITORING_ACTION.SEND_EMAIL_UP);
	}

	/**
	 * Each call builds a new tracker and replaces INSTANCE. Non-positive settings fall back to the
	 * defaults, so a frequency of 0 becomes 10 and is passed as 10000.
	 */
	public static SSOMonitoring getInstance(){
		if(frequency <=0){
			frequency = 10;
		}
		if(maxRetry <= 0){
			maxRetry = 5;
		}
		INSTANCE = new SSOMonitoring(frequency * 1000, maxRetry);
		return INSTANCE;
	}
	
	public SSOMonitoring(Integer trackFerquency, Integer maxRetry) {
		super(trackFerquency, maxRetry,"SSO");
	}
	
	public boolean isOK() {
		return isSSOReachable();
	}

	private boolean isSSOReachable() {
		boolean connected = false;
		try{
			String ssoServerHostName = getSSOProperty("bmc.sso.servername");
			String ssoServerHttpsPort = getSSOProperty("bmc.sso.port");
			if(ssoServerHostName == null || ssoServerHttpsPort == null){
				return connected;
			}
			// A non-numeric port throws NumberFormatException, which the IOException catch below
			// does not cover.
			Socket s = new Socket(ssoServerHostName, Integer.parseInt(ssoServerHttpsPort));
			s.close();
			connected = true;
		} catch (IOException e) {
			// an unreachable server counts as down
		}
		return connected;
	}

	/**
	 * Application properties take priority over a system property of the same name, and the result
	 * is null when neither is set.
	 */
	private String getSSOProperty(String propertyName){
		String propValue = null;
		AppProperties configurationProperties = AppProperties.getInstance();
		if(configurationProperties.getProperty(propertyName).isPresent())
		{
			propValue = configurationProperties.getProperty(propertyName).get();
		}
		if(propValue == null)
		{
			propValue = System.getProperty(propertyName);
		}
		return propValue;
	}
	
	
	protected boolean sendDownEmail() {
		MonitoringUtil.sendEmail("SSO", "1");
		return true;
	}

	@Override
	protected boolean generateDownEvent() {
		// An empty FQDN is used when none is configured.
		MonitoringUtil.generateEvent("Self-Monitoring: The BMC Atrium Single Sign-On server " 
				+ getSSOProperty("bmc.sso.servername")
				+ " for TrueSight Presentation Server " + AppProperties.getInstance().getServerFQDN().map(String::valueOf).orElse("")+" is currently unavailable",
				"OPEN","CRITICAL",
				"SSO","");
		return false;
	}
	@Override
	protected boolean sendUpEmail() {
		return false;
	}
	@Override
	protected boolean generateUpEvent() {
		MonitoringUtil.closeSHMEvent("SSO","");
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
		return MonitoringUtil.stopServer();
	}
	@Override
	protected boolean informHA() {
		return MonitoringUtil.doHAAction();
	}
}
