/*
 * Raises, looks up, closes and re-prioritizes self-monitoring events of class TS_SHM, and sends
 * alert mails and runs stop or high-availability actions for failed components. Events are not
 * written here directly: each new or changed event is handed to the queue in
 * SHMEventProcessorSingleton, which indexes it later on its own schedule. Lookups query Events for
 * open events by trigger and owner or by handle, and most of them first call
 * checkIsIndexServerRunning, which can block through several retries. The mail helpers log send
 * failures and still report true, so callers cannot tell whether a mail went out.
 */
package com.zaldetra.truesight.platform.monitoring;

import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.ISelfMonitoringEventAction;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;
import com.zaldetra.truesight.api.mail.Mail;
import com.zaldetra.truesight.api.mail.Mailer;
import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.persistence.es.CPElasticSearchManager;
import com.zaldetra.truesight.platform.highavailability.HighAvailabilityManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitoringUtil implements ISelfMonitoringEventAction {

	private static final Log LOGGER = LogManager.getInstance().getLogger(MonitoringManager.class);
	/**
	 * The value carries its own double quotes, so it is concatenated straight into the href
	 * attribute in getMail.
	 */
	public static final String BMC_DOCS_TS_URL = "\"https://docs.vendor.example/docs/display/TSPS101/Troubleshooting\"";
	
	public static final String className = "TS_SHM";
	/**
	 * Property key for the retry count, default 10, read both by checkIsIndexServerRunning and by
	 * the processor's triggerEvent.
	 */
	public static final String SHM_EVENT_ES_RETRY  = "shmEventESConnectionRetry";
	/**
	 * Sends the component-down mail built by getMail only when mail is configured; any send error
	 * is logged, and the result is true in every case.
	 */
	public static boolean sendEmail(String componentName, String priority){

		if(Mailer.isMailConfigured()){
			try {
				Mailer.sendMail(getMail(componentName), priority);
			} catch (Exception ex) {
				LOGGER.error("BMC_TS-PL000117E", ex);
			} 
		}	
		
		return true;
	}
	
	/**
	 * Same pattern as the other overload, but with a caller-supplied subject and content; the
	 * no-reply footer is appended here, before the Mail is built.
	 */
	public static boolean sendEmail(String subject, String content, String priority){

		if(Mailer.isMailConfigured()){
			try {
				
				content += "<br/><br/>This is an automatically generated email, do not reply to this.";
				Mailer.sendMail(new Mail(subject,content, true), priority);
			} catch (Exception ex) {
				LOGGER.error("BMC_TS-PL000117E", ex);
			} 
		}	
		
		return true;
	}
	
	/**
	 * Builds both the generic and the SSO subject and body on every call, reading the server FQDN
	 * and the SSO server name property each time. It keeps the SSO pair only when componentName is
	 * exactly "SSO", which is case-sensitive.
	 */
	private static Mail getMail(String componentName) {
		
		 String subject = "The TrueSight Presentation Server " +componentName+" service is unavailable on "+AppProperties.getInstance().getServerFQDN().get();
		 String subject_sso = "The BMC Atrium Single Sign-On server "+AppProperties.getInstance().getProperty("bmc.sso.servername").get()+" is currently unavailable for TrueSight Presentation Server "+AppProperties.getInstance().getServerFQDN().get();
		 String content = "<html><br/> The <b>"+ componentName + "</b> service for TrueSight Presentation Server <b> "+ AppProperties.getInstance().getServerFQDN().get()+ "</b>  is currently unavailable.";
		 // In HA mode the body also names the standby server from ha.standby.server.fqdn, or an
		 // empty name when unset; for SSO the whole body is replaced anyway.
		 if(AppProperties.getInstance().isHAEnabled())
			 content += " Attempting to stop the TrueSight Presentation Server.<br/>Installation is High Availability enabled, the Secondary server <b>"+AppProperties.getInstance().getPropertyOrDefault("ha.standby.server.fqdn", "").get()+"</b> will become active.<br>";
		 content += "Check the TrueSight Presentation Server <a href="+BMC_DOCS_TS_URL+">documentation</a> for troubleshooting or contact BMC Support.<br/>";
		 					
		 String content_sso = "<html><br/>The <b>BMC Atrium Single Sign-On</b> server <b> " +AppProperties.getInstance().getProperty("bmc.sso.servername").get()+ " </b> for TrueSight Presentation Server <b>"+ AppProperties.getInstance().getServerFQDN().get()+ "</b> is currently unavailable."
									+ "<br/>There could be network connectivity issues or the BMC Atrium Single Sign-On server might be down.";
		 if(componentName.equals("SSO")){
			 subject= subject_sso;
			 content= content_sso;
		 }		  
		 
		 // Appended after the SSO choice so both variants end with the footer.
		 content += "<br/><br/>This is an automatically generated email, do not reply to this.";
		 Mail retMail = new Mail(subject, content, true);
		return retMail;
	}

	/**
	 * Only reports the error to HighAvailabilityManager; the true result is constant.
	 */
	public static boolean doHAAction(){
		
		HighAvailabilityManager.getInstance().reportComponentError();
		
		return true;
	}
	
	/**
	 * Waits 2 s before stopping; an interrupt during the wait is only printed, so the stop still
	 * runs against the configured server home.
	 */
	public static boolean stopServer(){
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
		LOGGER.info("Shutting down the server.");
		new InitProcess(AppProperties.getInstance().getServerHome(), false).stopServer();
		return true;
	}
	
	
	/**
	 * Marks each open event matching trigger and owner as CLOSED, stamps the modification time in
	 * seconds (1700000000123 ms gives "1700000000") and queues it for writing. getSHMEvent gives
	 * an empty list when the index is unreachable, so nothing is closed then.
	 */
	public static void closeSHMEvent(String trg, String owner) {	
		
		Long currTime = System.currentTimeMillis();
		List<TSEvent> eveToClose = getSHMEvent(trg, owner);
		LOGGER.info("Number of events to close : " + eveToClose.size() + " [ " +trg +" : " + owner + " ]");
		
		eveToClose.forEach(event -> {
			event.setAttribute("status", "CLOSED");	
			event.setAttribute("mc_date_modification", (currTime / 1000) + "");
			SHMEventProcessorSingleton.getInstance().addEventObj(event);
		});
				
	}
	
	/**
	 * Same as the static overload but for the single open event with this handle; a missing event
	 * or an unreachable index leaves nothing to do.
	 */
	public void closeSHMEvent(int eve_handle, String notes) {	
		
		Long currTime = System.currentTimeMillis();
		TSEvent eveToClose = getSHMEvent(eve_handle);
		
		if(eveToClose != null)
		{
			eveToClose.setAttribute("status", "CLOSED");	
			eveToClose.setAttribute("mc_date_modification", (currTime / 1000) + "");
			SHMEventProcessorSingleton.getInstance().addEventObj(eveToClose);
		}
		
	}
	
		
	/**
	 * Tries to get an Elasticsearch client up to the retry count, sleeping 20 s after every
	 * failure including the last, so with the default of 10 an unreachable index blocks the caller
	 * about 200 s before returning false. An interrupt restores the flag and returns false at
	 * once.
	 */
	public static boolean checkIsIndexServerRunning() {
		
		boolean isRunning = false;
		for(int i =0;i< AppProperties.getInstance().getPropertyAsInt(SHM_EVENT_ES_RETRY, 10) ;i++) {
			
			try {
				CPElasticSearchManager.getInstance().getClientConnection().getClientConnection();
				isRunning =true;
				break;
				
			}catch(Exception ex) {
				
				try {
					Thread.sleep(20000);
				} catch (InterruptedException e) {
					// interruption stops the retries
					Thread.currentThread().interrupt();
					return isRunning;
				}
				LOGGER.info("Exception : " + ex.getMessage());
				continue;
			}
			
			
		}
		
		return isRunning;
	}
	
	
	/**
	 * Sets mc_priority on the open event with this handle, stamps the modification time in seconds
	 * and queues it; skipped when no such event is found.
	 */
	public void setPrioritySHMEvent(int eve_handle, String priority, String notes) {	
		
		Long currTime = System.currentTimeMillis();
		TSEvent eve = getSHMEvent(eve_handle);
		
		if(eve != null)
		{
			eve.setAttribute("mc_priority", priority);	
			eve.setAttribute("mc_date_modification", (currTime / 1000) + "");
			SHMEventProcessorSingleton.getInstance().addEventObj(eve);
		}
		
	}
	
	/**
	 * True when an open event exists for this trigger and owner. Unlike getSHMEvent it does not
	 * wait for the index server, and it skips the query when the total event count is zero.
	 */
	public static boolean isSHMEvent(String trg, String owner){
		boolean isSHM = false;	
		TSEventQueryCtx ctx = new TSEventQueryCtx();
		ctx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
		ctx.must("shm_trg", trg);
		ctx.must("status", "OPEN");
		ctx.must("mc_object_owner", owner);
		ctx.sort("date_reception", false);
		ctx.paginate(0, 1);
	
		if(Events.getInstance().getAllEventCount() > 0L){
			List<TSEvent> eveL = Events.getInstance().getAllEvents(ctx);
			if(eveL.size() > 0 ){
				isSHM = true;
			}
		}
	return isSHM;	
	}
	
	
	/**
	 * The query is sorted newest first by date_reception and asks for the first page of size one;
	 * an unreachable index, no events or no match all give an empty list.
	 */
	public static List<TSEvent> getSHMEvent(String trg, String owner){
		
		if(checkIsIndexServerRunning()) {
		
			TSEventQueryCtx ctx = new TSEventQueryCtx();
			ctx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			ctx.must("shm_trg", trg);
			ctx.must("status", "OPEN");
			ctx.must("mc_object_owner", owner);
			ctx.sort("date_reception", false);
			ctx.paginate(0, 1);
		
			if(Events.getInstance().getAllEventCount() > 0L){
				List<TSEvent> eveL = Events.getInstance().getAllEvents(ctx);
				if(eveL.size() > 0 ){
					return eveL;
				}
			}
		}
		return Collections.emptyList();
			
	}
	
	/**
	 * Null when the index is unreachable or no open event has this handle.
	 */
	public static TSEvent getSHMEvent(int eve_handle){
		TSEvent latestEve = null;
		
		if(checkIsIndexServerRunning()) {
		
			TSEventQueryCtx ctx = new TSEventQueryCtx();
			ctx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			ctx.must("event_handle", eve_handle);
			ctx.must("status", "OPEN");
			ctx.sort("date_reception", false);
			ctx.paginate(0, 1);
		
			if(Events.getInstance().getAllEventCount() > 0L){
				List<TSEvent> eveL = Events.getInstance().getAllEvents(ctx);
				if(eveL.size() > 0 ){
					latestEve = eveL.get(0);
				}
			}
		}
		
		return latestEve;
	}
		
	/**
	 * Queues a new event unless an open one already exists for this trigger and owner; trigger
	 * "HA", in any letter case, always gets a new event. Synchronized so concurrent callers run
	 * the check and the queueing one at a time.
	 */
	public static synchronized boolean generateEvent(String msg, String status, String severity, String trg, String owner){
		
			LOGGER.info("SHM Generate Event Initialize --> " + msg);
			if(!isSHMEvent(trg,owner) || trg.equalsIgnoreCase("HA")){
				LOGGER.info("SHM New Event --> " + trg);
				Long currTime = System.currentTimeMillis();
				
				Map<String, Object> mapAttribueAndVlaues = new HashMap<String, Object>();
				mapAttribueAndVlaues.put("msg",msg);
				mapAttribueAndVlaues.put("status",status);
				mapAttribueAndVlaues.put("severity",severity);
				mapAttribueAndVlaues.put("date_reception",""+ (currTime / 1000) );
				// Built from the trigger and the milliseconds, e.g. trigger ES at 1700000000123
				// gives ES_1700000000123_tsps.
				mapAttribueAndVlaues.put("mc_ueid",trg +"_"+ currTime +"_tsps");
				// -1 marks the handle as unassigned; the processor replaces it with the last
				// stored handle plus one before writing.
				mapAttribueAndVlaues.put("event_handle","-1");
				mapAttribueAndVlaues.put("shm_trg", trg);
				mapAttribueAndVlaues.put("mc_object_owner", owner);
				mapAttribueAndVlaues.put("mc_priority", "PRIORITY_1");
				mapAttribueAndVlaues.put("mc_date_modification", "" + (currTime / 1000));
				mapAttribueAndVlaues.put("CLASS",className);		
				
				// Empty host when the server FQDN is not set.
				mapAttribueAndVlaues.put("mc_host", AppProperties.getInstance().getServerFQDN().orElse(""));
				
				TSEvent ts_eve = new TSEvent();			
				ts_eve.setClassName(className);
				ts_eve.setAttributes(mapAttribueAndVlaues);
				SHMEventProcessorSingleton.getInstance().addEventObj(ts_eve);	
						
			}
			
		
		return true;
	}

}
