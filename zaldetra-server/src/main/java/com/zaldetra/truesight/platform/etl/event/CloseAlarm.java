/*
 * Closes one alarm on a connected remote server by sending a synchronous map message and waiting
 * for the reply. processCloseAlarm looks up the component and checks that it is connected. It then
 * builds the request through getMessage, sends it, and reads the STATUS entry of each CLOSE_ALARM
 * reply. Every other path returns false.
 */
package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.sas.domain.user.User;
import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;

/*
 * The class sends request / make sync call to close Alarm.
 * 
 */
public final class CloseAlarm {
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	private static final String ALARM_NGPEVENTID = "ALARM_NGPEVENTID";
	private static final String STATUS = "STATUS";
	
	/**
	 * The caller passes componentId here as dataProviderId, and that ID picks the destination,
	 * while replies come back to the local server. USER_NAME is set only when a user is given;
	 * otherwise the key is absent from the message.
	 */
	private static NGPMapMessage getMessage(int dataProviderId, Integer alarmId, User user) {
        NGPMapMessage requestMessage = new NGPMapMessage();
        requestMessage.setDestination(NGPDestination.getJServer(dataProviderId));
        requestMessage.setReplyTo(NGPDestination.getTSServer());
        requestMessage.setType("SYNC_REQUEST");
        requestMessage.setString("SYNC_REQUEST_TYPE", "CLOSE_ALARM");
        if(user != null){
        	requestMessage.setString("USER_NAME", user.getName());
        }
        requestMessage.setInt(ALARM_NGPEVENTID, alarmId);
        return requestMessage;
    }

    @SuppressWarnings("unlikely-arg-type")
	public static boolean processCloseAlarm(int componentId, Integer alarmId, User user ) {
		// reset so an unanswered request does not return the result of an earlier call
		final boolean[] closed = { false };
		try
		{
			IComponentType component = ComponentsDAO.getComponentById(componentId).orElse(null);
        	if (component != null && Component.ConnectionStatus.CONNECTED == component.getConnectionStatus()) {
     		   LOGGER.info("Closing Alarm with id [ "+alarmId+" ] on TSIM [ "+component.getServerDNSName()+" ]");
     		   NGPMapMessage requestMessage = getMessage(componentId, alarmId, user);
     		   requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
     		   // The wait limit is the component's tsimSyncTimeout attribute times 60, so 5
     		   // becomes 300. If replyMsg is null or holds no CLOSE_ALARM message, closed stays
     		   // false.
     		   ArrayList<NGPMessage> replyMsg = NGPMessageServiceImpl.getInstance().sendAndWait(requestMessage, ((component.getComponentAttributeAsInt("tsimSyncTimeout")).intValue()*60));
     		   if(replyMsg != null){
     			  LOGGER.info("replyMsg -> " + replyMsg);
     			  // A lambda cannot assign a local boolean, so the one-element array carries the
     			  // result out. With several CLOSE_ALARM replies the last STATUS wins, and
     			  // parseBoolean maps anything but a case-insensitive "true" to false.
     			  replyMsg.forEach(msg->{
     				 NGPMapMessage mapMsg = (NGPMapMessage) msg;
    				 if("CLOSE_ALARM".equals(mapMsg.getType())){
    					 Object object = mapMsg.getObject(STATUS);
    					 LOGGER.debug(() -> "Response -> " + Boolean.parseBoolean(object.toString()));
    					 closed[0] = Boolean.parseBoolean(object.toString());
    				 }
    			 });
     		   }
     		   
        	 }
     	 else {
     		 LOGGER.info("Invalid component id passed to close alaram [ "+componentId+" ]");
     		closed[0] = false;
     	 }
			
		}catch(Exception e){
			// Any exception from the lookup, the send or the parsing is logged and reported as not
			// closed, instead of reaching the caller.
			LOGGER.error("BMC_TS-PL000082E", e);
			closed[0] = false;
		}
        return closed[0];
	}
	
}
