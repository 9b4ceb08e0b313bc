/*
 * Turns an application notification into an "APM_INCIDENT_EV" event and sends it asynchronously to
 * the cell named by the caller. processEvent validates the cell name and notification, reads the
 * Application from the ApplicationNotificationObject, copies its fields into an attribute map and
 * hands an NGPEvent to CellServiceImpl. One shared instance is created lazily by getInstance under
 * the objsync lock, and the importance-to-priority table is filled once in the static initializer
 * and only read afterwards.
 */
package com.zaldetra.truesight.event.application;

import com.zaldetra.sas.domain.Constants;
import com.zaldetra.sas.domain.Event;
import com.zaldetra.sas.domain.NGPEvent;
import com.zaldetra.sas.ngp.cellservice.CellService;
import com.zaldetra.sas.ngp.im.DataNotAvailableException;
import com.zaldetra.sas.ngp.im.ImpactManagerNotAvailableException;
import com.zaldetra.sas.ngp.impl.CellServiceImpl;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.application.ApplicationNotificationObject;
import com.zaldetra.truesight.event.IEventProcessor;
import com.zaldetra.truesight.event.INotificationObject;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.HashMap;
import java.util.Map;

public class ApplicationIncidentEventProcessor implements IEventProcessor {

    private static final int EVENT_PROCESS_RETRY_ATTEMPT = 3;

    /**
     * Prefix of the "msg" attribute; the application name is appended directly, so the prefix
     * keeps its trailing space.
     */
    private  static final String APPLICATION_INCIDENT_EVENT_MSG = "Application Incident Event for ";

    private static final Log LOGGER = LogManager.getInstance()
            .getLogger(ApplicationIncidentEventProcessor.class);

    private static ApplicationIncidentEventProcessor _instance = null;

    /**
     * Private lock object for getInstance, so instance creation does not lock on the class object
     * that other code could also lock on.
     */
    private static final Object objsync = new Object();

    /**
     * Maps HIGH, MEDIUM and LOW importance to PRIORITY_1, PRIORITY_3 and PRIORITY_5; any other or
     * null importance gives a null mc_priority.
     */
    private static Map<AppContextEnums.Importance, String> mapImportanceToEventPriority = new HashMap<>();
    static {
        mapImportanceToEventPriority.put(AppContextEnums.Importance.HIGH,
                Constants.EVENT_PRIORITY_VALUES.PRIORITY_1.toString());
        mapImportanceToEventPriority.put(AppContextEnums.Importance.MEDIUM,
                Constants.EVENT_PRIORITY_VALUES.PRIORITY_3.toString());
        mapImportanceToEventPriority.put(AppContextEnums.Importance.LOW,
                Constants.EVENT_PRIORITY_VALUES.PRIORITY_5.toString());
    }

    /**
     * Returns instance for Application event processing for the Incident.
     * @return _instance
     */
    public static ApplicationIncidentEventProcessor getInstance(){
    	// Unlocked test for the common case where the instance exists, then a re-test under
    	// objsync so that two racing threads create only one instance between them.
    	if(_instance == null){
    		synchronized(objsync){
    			if(_instance == null){
    				_instance = new ApplicationIncidentEventProcessor();
    			}
    		}
    		
    	}
    	
    	return _instance;
    	
    }
    
    private ApplicationIncidentEventProcessor(){
    	
    }
	/**
	 * The caller's cell name is used as given for routing. Returns true only when sendEventAsync
	 * accepted the event without one of the two caught exceptions; every early return and caught
	 * failure gives false.
	 */
	@Override
	public boolean processEvent(String strCellName,
			INotificationObject notificationObject, EventType eventType) {
		LOGGER.debug(() ->
		        "processEvent:: Input Cell Name:Event Type="
		                + strCellName + "::" + eventType);
		ApplicationNotificationObject objAppNotification = null;
		boolean bProcessEvent = false;
		// Validation runs before the cast below, so a null or differently typed notification
		// returns false instead of throwing ClassCastException.
		if (strCellName == null || strCellName.trim().length() <= 0
		        || notificationObject == null
		        || (!(notificationObject instanceof ApplicationNotificationObject))) {
		    LOGGER.error(
		            "processEvent::Input Cell name or Notification Object is not Valid");
		    return bProcessEvent;
		}
		objAppNotification = (ApplicationNotificationObject) notificationObject;
		Application objApplication = objAppNotification
		        .getObject();
		// A notification with no Application carries nothing to send, so false is returned before
		// any event is built.
		if (objApplication == null) {
		    LOGGER.error(
		            "processEvent::Application Instance set into Notification Object is Null");
		    return bProcessEvent;
		}
		AppContextEnums.Severity appSeverity = objApplication.getSeverity();
		AppContextEnums.Importance appImportance = objApplication
		        .getImportance();
		AppContextEnums.ApplicationType appType = objApplication
		        .getApplicationtype();
		String strAppDesc = objApplication.getDescription();
		String strTenantID = objApplication.getTenantId();
		String strAppID = objApplication.getId();
		String strAppName = objApplication.getName();
		// The raw console URL is kept as is and goes into mc_tool_uri, not into msg.
		String strAppWebURL = objAppNotification
		        .getObjectURL(objApplication);

		// Used only by the debug log below; none of it is put into the event.
		StringBuffer sbApplicationDetails = new StringBuffer();
		sbApplicationDetails.append("Application ID:'");
		sbApplicationDetails.append(strAppID);
		sbApplicationDetails.append("' Application Name:'");
		sbApplicationDetails.append(strAppName);
		sbApplicationDetails.append("' Application Sev:'");
		sbApplicationDetails.append(appSeverity);
		sbApplicationDetails.append("' Application Importance:'");
		sbApplicationDetails.append(appImportance);
		sbApplicationDetails.append("' Application Type:'");
		sbApplicationDetails.append(appType);
		sbApplicationDetails.append("' Application Desc:'");
		sbApplicationDetails.append(strAppDesc);
		sbApplicationDetails.append("' Application Tenant:'");
		sbApplicationDetails.append(strTenantID);
		sbApplicationDetails.append("' Application Web URL:'");
		sbApplicationDetails.append(strAppWebURL);
		sbApplicationDetails.append("'");

		LOGGER.debug(() ->
		        "processEvent:: Application Details="
		                + sbApplicationDetails.toString());

		Map<String, Object> mapAttributes = new HashMap<String, Object>();
		mapAttributes.put("app_description", strAppDesc);
		mapAttributes.put("app_importance", appImportance);
		mapAttributes.put("mc_priority",
		        mapImportanceToEventPriority.get(appImportance));
		mapAttributes.put("app_severity", appSeverity);
		mapAttributes.put("app_tenant_id", strTenantID);
		mapAttributes.put("app_type", appType);
		mapAttributes.put("app_ID", strAppID);
		mapAttributes.put("apm_application", strAppName);
		// Example: an application named "Payroll" gives the msg "Application Incident Event for
		// Payroll".
		mapAttributes.put("msg",
		        APPLICATION_INCIDENT_EVENT_MSG + strAppName);
		mapAttributes.put(
		        "severity",
		        appSeverity);
		mapAttributes.put("mc_tool_uri", strAppWebURL);
		// The application id is the origin key, so NEW, MODIFY and DELETE events for one
		// application all carry the same mc_origin_key.
		mapAttributes.put(
		        "mc_origin_key",
		        strAppID);
		// Only DELETE_EVENT adds status CLOSED; the other event types are sent without a status
		// attribute.
		if (eventType == EventType.DELETE_EVENT) {

		    mapAttributes.put(
		            "status",
		            "CLOSED");
		}
		// Only the two checked exceptions are caught, logged and turned into a false result; any
		// other exception propagates to the caller.
		try {
		    Event objEvent = new NGPEvent("APM_INCIDENT_EV", mapAttributes);
		    CellService objCellService = CellServiceImpl.getInstance();
		    objCellService
		            .sendEventAsync(strCellName, objEvent);
		    bProcessEvent = true;
		    LOGGER.debug(() ->
		            "processEvent:: Sent Event Successfully to cell="
		                    + strCellName);
		} catch (ImpactManagerNotAvailableException e) {
		    LOGGER.error(
		            "processEvent::ImpactManagerNotAvailableException", e);
		} catch (DataNotAvailableException e) {
		    LOGGER.error("processEvent::DataNotAvailableException", e);
		}

		return bProcessEvent;
	}

   
}
