/*
 * Fetches the action history of one alarm from the server behind a connected component, by a
 * blocking request and reply. processAlarmActionHistory looks the component up, builds the request
 * with getMessage, waits in sendAndWait, and parses each JSON string in the SYNC_DATA of a
 * GET_ALARMHISTORY reply into an AlarmAction. Failures are logged rather than thrown, so callers
 * always get a list back.
 */
package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.event.AlarmAction;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class GetAlarmActionHistory {

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	private static final String ALARM_NGPEVENTID = "ALARM_NGPEVENTID";

	/**
	 * The request goes to the component's server with the reply addressed to this server. The
	 * caller only reads replies whose type is GET_ALARMHISTORY.
	 */
	private static NGPMapMessage getMessage(int dataProviderId, String alarmNgpEventId) {
        NGPMapMessage requestMessage = new NGPMapMessage();
        requestMessage.setDestination(NGPDestination.getJServer(dataProviderId));
        requestMessage.setReplyTo(NGPDestination.getTSServer());
        requestMessage.setType("SYNC_REQUEST");
        requestMessage.setString("SYNC_REQUEST_TYPE", "GET_ALARMHISTORY");
        // The id is sent as a String object, unlike the int that CloseAlarm sends.
        requestMessage.setObject(ALARM_NGPEVENTID, alarmNgpEventId);
        return requestMessage;
    }
	
    @SuppressWarnings("unlikely-arg-type")
	public static List<AlarmAction> processAlarmActionHistory(int componentId, String alarmNgpEventId) {
    	List<AlarmAction> listAlarmAction = new ArrayList<>();
		try
		{
			IComponentType component = ComponentsDAO.getComponentById(componentId).orElse(null);
        	if (component != null && Component.ConnectionStatus.CONNECTED == component.getConnectionStatus()) {
	   		   LOGGER.info("Getting Alarm Action History for component : " + component.getServerDNSName() + ", alarmNgpEventId : "+alarmNgpEventId);
	   		   NGPMapMessage requestMessage = getMessage(componentId, alarmNgpEventId);
     		   requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
     		   // The wait is tsimSyncTimeout times 60. An attribute value of 3 gives 180.
     		   ArrayList<NGPMessage> replyMsg = NGPMessageServiceImpl.getInstance().sendAndWait(requestMessage, ((component.getComponentAttributeAsInt("tsimSyncTimeout")).intValue()*60));
     		   if(replyMsg != null){
     			  // Replies are handled in order, so the actions from several matching replies are
     			  // appended one after another.
     			  replyMsg.stream().forEach(msg ->{
     				NGPMapMessage mapMsg = (NGPMapMessage) msg;
    				// Replies of any other type are ignored.
    				if("GET_ALARMHISTORY".equals(mapMsg.getType())){
    					@SuppressWarnings("unchecked")
						List<String> repsonse = (List<String>) mapMsg.getObject("SYNC_DATA");
    					LOGGER.debug(() -> "Response -> " +repsonse);
    					// A reply without SYNC_DATA adds nothing.
    					if(repsonse != null){
    						repsonse.forEach(obj ->{
    							try{
    								// A string that fails to parse is logged and skipped, and the
    								// remaining strings are still added. A new ObjectMapper is
    								// built for each string.
    								AlarmAction alarmAction = new ObjectMapper().readValue(obj, AlarmAction.class);
    								listAlarmAction.add(alarmAction);
    								
    							}catch (Exception e) {
    								LOGGER.error("BMC_TS-PL000082E", e);
    							}
    						});
    					}
    				}
     			  });
     		   }

        	 }
     	 else {
			 LOGGER.info("Invalid component id passed to get Alarm Action History : "+componentId);
        		 }
		}catch(Exception e){
			LOGGER.error("BMC_TS-PL000082E", e);
		}
        		// The result is never null. Failures show up as an empty or shorter list.
        		return listAlarmAction;
	}
    
}
