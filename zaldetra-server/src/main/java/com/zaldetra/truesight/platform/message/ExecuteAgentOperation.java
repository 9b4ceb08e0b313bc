/*
 * Sends a synchronous command request for one agent to the server behind a component and turns the
 * reply into an int. getRetentionPeriod is the only public entry. It passes
 * GET_PA_RETENTION_PERIOD to executeAgentCommd, which returns either the value carried in the
 * reply or a negative status code.
 */
package com.zaldetra.truesight.platform.message;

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

public class ExecuteAgentOperation {

	private static final ExecuteAgentOperation ExecuteAgentOperation = new ExecuteAgentOperation();

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

	private ExecuteAgentOperation() {

	}

	public static ExecuteAgentOperation getInstance() {
		return ExecuteAgentOperation;
	}
	
	
	public int getRetentionPeriod(int compId,int patrolAgentId){
		return executeAgentCommd(compId, patrolAgentId, MsgServiceConstants.GET_PA_RETENTION_PERIOD);
	}

	/**
	 * Returns the reply's SYNC_DATA value, or a negative code. The code is -3 for an unknown or
	 * disconnected component, -1 when sendAndWait returns null, -4 when the reply list does not
	 * hold exactly two messages, and -2 when a PA_CMDEX message carries ERROR. For example, two
	 * replies where one has type PA_CMDEX and SYNC_DATA 7 give 7. A two-message reply with no
	 * PA_CMDEX message leaves the starting -1.
	 */
	private int executeAgentCommd(int compId,int patrolAgentId,String cmd){

		int retentionPeriod= -1;

		try {
			IComponentType dataProvider = ComponentsDAO.getComponentById(compId).orElse(null);
			if(dataProvider == null || Component.ConnectionStatus.CONNECTED != dataProvider.getConnectionStatus()){
				// Unknown or disconnected component
				retentionPeriod = -3;
				LOGGER.info("Invalid component id passed to sync graphdata : "+compId);
			}else{

				LOGGER.info("Get patrol agent retention period:"+dataProvider.getServerDNSName() +"   and PA id:"+patrolAgentId);

				NGPMapMessage requestMessage = new NGPMapMessage();
				requestMessage.setDestination(NGPDestination.getJServer((compId)));
				requestMessage.setReplyTo(NGPDestination.getTSServer());
				requestMessage.setType(MsgServiceConstants.SYNC_REQUEST);
				requestMessage.setString(MsgServiceConstants.SYNC_REQUEST_TYPE, MsgServiceConstants.PA_CMDEX);
				requestMessage.setInt(MsgServiceConstants.MO_INSTANCE, patrolAgentId);
				requestMessage.setString("CMD",cmd);

				requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
				LOGGER.info("Sent request for to fetch PA retrntion period.....");

				// Blocks the calling thread until replies arrive or the 120L wait limit passed
				// here runs out.
				ArrayList<NGPMessage> replyMsg = NGPMessageServiceImpl.getInstance().sendAndWait(requestMessage, 120L);

				LOGGER.info("replyMsg : "+replyMsg);
				if(replyMsg != null){
					if(replyMsg.size() == 2){
						NGPMapMessage mapMsg = null;
						// Every message is cast to NGPMapMessage. If a cast fails, control lands
						// in the catch below, which logs and returns the code set so far.
						for(NGPMessage msg : replyMsg){
							mapMsg = (NGPMapMessage) msg;							
							if(MsgServiceConstants.PA_CMDEX.equals(mapMsg.getType())){
								if(mapMsg.itemExists(MsgServiceConstants.SYNC_DATA)){
									retentionPeriod=mapMsg.getInt(MsgServiceConstants.SYNC_DATA);
								}else if(mapMsg.itemExists(MsgServiceConstants.ERROR)) {
									retentionPeriod=-2;
									String errorMsg =mapMsg.getString(MsgServiceConstants.ERROR);
									LOGGER.error("Error Msg:"+errorMsg);
								}
							} 
						}
					}
					else{
						retentionPeriod=-4; // Error/Incomplete Response received
					}
				}
				else{
					retentionPeriod=-1; //Timeout
				}	
			}
		} catch (Exception e) {
			LOGGER.error("BMC_TS-PL000129E", e);
		}
		return retentionPeriod;
	}
}
