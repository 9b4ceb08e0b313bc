/*
 * Turns an application's impact on its associated CI into an "APP_IMPACT_EV" event and sends it
 * asynchronously to the cell that serves that CI. processEvent resolves the CI key through
 * CIAssociationHelper and maps the CI's server id to a cell name with getCellName. It then reads
 * the CI name from CICacheDao, builds an attribute map from the Application and hands an NGPEvent
 * to CellServiceImpl. One shared instance is created lazily by getInstance, and the
 * importance-to-priority table is filled once in the static initializer and only read afterwards.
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
import com.zaldetra.truesight.api.dto.appcontext.CI;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.extended.ci.CIAssociationHelper;
import com.zaldetra.truesight.api.extended.ci.CICacheDao;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.application.ApplicationNotificationObject;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.event.IEventProcessor;
import com.zaldetra.truesight.event.INotificationObject;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ApplicationCIImpactEventProcessor implements IEventProcessor {

   

	/**
	 * Middle part of the "msg" attribute, placed between the linked application name and the CI
	 * name.
	 */
	private  static final String APPLICATION_CI_IMPACT_EVENT_MSG = "impacts the associated CI";

    private static final Log LOGGER = LogManager.getInstance()
            .getLogger("AppContextApplication");

    /**
     * Lazily created single instance returned by getInstance; the constructor is private, so no
     * other instances are made from outside.
     */
    private static ApplicationCIImpactEventProcessor _instance = null;

    /**
     * Translates application importance into the event's mc_priority value; only HIGH, MEDIUM and
     * LOW are mapped, so any other or null importance yields a null priority.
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
     * Returns instance for Application event processing for the CI impact.
     * @return _instance
     */
    public static ApplicationCIImpactEventProcessor getInstance(){
    	// The outer check skips locking once the instance exists; the inner check under the class
    	// lock stops two threads that both saw null from each creating an instance.
    	if(_instance == null){
    		synchronized(ApplicationCIImpactEventProcessor.class){
    			if(_instance == null){
    				_instance = new ApplicationCIImpactEventProcessor();
    			}
    		}
    	}
    	return _instance;
    	
    }
    
    private ApplicationCIImpactEventProcessor(){
    	//NO-OP
    }
	/**
	 * Returns true only when the event was handed to sendEventAsync without one of the two caught
	 * exceptions; every early return and caught failure gives false. The cell name passed in is
	 * not used for routing: it is replaced by the cell of the server that hosts the application's
	 * associated CI.
	 */
	@Override
	public boolean processEvent(String strCellName,
			INotificationObject notificationObject, EventType eventType) {
		boolean bProcessEvent = false;
		ApplicationNotificationObject objAppNotification = (ApplicationNotificationObject) notificationObject;
		Application objApplication = objAppNotification
		        .getObject();
		if (objApplication == null) {
		    LOGGER.error(
		            "processEvent::Application Instance set into Notification Object is Null");
		    return bProcessEvent;
		}
		// Created before validation because mc_smc_id is put into it while the CI key is being
		// resolved.
		Map<String, Object> mapAttributes = new HashMap<>();
		// The target cell is resolved from the server of the associated CI
		Optional<CIKey> ciKey = CIAssociationHelper.getInstance().getCIKey(objApplication.getAssociatedCI());
		if(ciKey.isPresent()){
			// A CI key without an MC UDID still gets an mc_smc_id entry, set to an empty string.
			mapAttributes.put("mc_smc_id", ciKey.get().getCiMcUdid() != null? ciKey.get().getCiMcUdid():"");
			strCellName = getCellName(ciKey.get().getCiServerId());
		}else{
			mapAttributes.put("mc_smc_id", "");
			// With no CI key there is no server to look up, so the cell name is cleared and the
			// validation below returns false.
			strCellName = null;
		}	
		// Effectively final copy so that the debug lambdas can capture the resolved cell name.
		final String cellName = strCellName;
		LOGGER.debug(() ->
		        "processEvent:: Input Cell Name:Event Type=" + cellName + ":" + eventType);
		// Rejects a null or blank cell name, which covers both a missing CI key and a server whose
		// cell could not be read.
		if (strCellName == null || strCellName.trim().length() <= 0
		        || notificationObject == null
		        || (!(notificationObject instanceof ApplicationNotificationObject))) {
		    LOGGER.error("processEvent::Input Cell name or Notification Object is not Valid");
		    return bProcessEvent;
		}
		String ciName = "";
		
		// ciKey is known to be present here, because an absent key left the cell name null and the
		// method returned above.
		Optional<CI> ci = CICacheDao.getInstance().getCIFromCache(ciKey.get());
		// If the CI is not in the cache, ciName stays empty and the message ends right after the
		// impact text.
		if(ci.isPresent()){
			ciName = ci.get().getCiName();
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
		// The "/event" suffix is added to the console URL, and the result is then wrapped in an
		// HTML anchor whose link text is the application name; that anchor, not the raw URL, goes
		// into the msg attribute.
		String strAppWebURL = objAppNotification
		        .getObjectURL(objApplication) + "/event";

		strAppWebURL = "<a href=\"" + strAppWebURL + "\"" + ">" + strAppName
		        + "</a>";
		// Built only for the debug log below; none of it is put into the event.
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
		mapAttributes.put("app_description", strAppDesc);
		mapAttributes.put("app_importance", appImportance);
		// Example: MEDIUM importance gives PRIORITY_3 as a string, and LOW gives PRIORITY_5.
		mapAttributes.put("mc_priority",
		        mapImportanceToEventPriority.get(appImportance));
		mapAttributes.put("app_severity", appSeverity);
		mapAttributes.put("app_tenant_id", strTenantID);
		mapAttributes.put("app_type", appType);
		mapAttributes.put("app_ID", strAppID);
		mapAttributes.put("apm_application", strAppName);
		mapAttributes.put("msg", "Application " + strAppWebURL
		        + " " + APPLICATION_CI_IMPACT_EVENT_MSG + " "
		        + ciName);
		mapAttributes.put(
		        "severity",
		        appSeverity);
		// The application id is the origin key, so every event built here for one application
		// carries the same mc_origin_key.
		mapAttributes.put(
		        "mc_origin_key",
		        strAppID);
		// Only a delete closes the event; NEW and MODIFY events are sent without a status
		// attribute.
		if (eventType == EventType.DELETE_EVENT) {

		    mapAttributes.put(
		            "status",
		            "CLOSED");
		}
		// Only ImpactManagerNotAvailableException and DataNotAvailableException are caught; they
		// are logged and false is returned, while any other exception propagates to the caller.
		try {
		    Event objEvent = new NGPEvent("APP_IMPACT_EV", mapAttributes);
		    CellService objCellService = CellServiceImpl.getInstance();
		    objCellService
		            .sendEventAsync(strCellName, objEvent);
		    bProcessEvent = true;
		    LOGGER.debug(() ->
		            "processEvent:: Sent Event Successfully to cell="
		                    + cellName);

		} catch (ImpactManagerNotAvailableException e) {
		    LOGGER.error(
		            "processEvent::ImpactManagerNotAvailableException", e);
		} catch (DataNotAvailableException e) {
		    LOGGER.error("processEvent::DataNotAvailableException", e);
		}
		return bProcessEvent;
	}
	
	/**
	 * Looks up the component registered under the server id and reads its "cellname" attribute;
	 * returns null when the component is absent or the read throws ComponentManagementException,
	 * which processEvent then rejects as an invalid cell.
	 */
	private String getCellName(int serverId) {
		LOGGER.debug(() -> "BMC_TS-APP500401VGetting cell name for given server Id " + serverId);
		Optional<IComponentType> tsim = ComponentsDAO.getComponent(serverId);
		if (tsim.isPresent()) {
			try {
				return tsim.get().getComponentAttributeValue("cellname");
			} catch (ComponentManagementException e) {
				return null;
			}
		}
		return null;
	}
}
