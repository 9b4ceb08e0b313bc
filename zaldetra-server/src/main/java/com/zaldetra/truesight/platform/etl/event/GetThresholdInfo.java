/*
 * Fetches threshold definitions for one component by sending a synchronous GET_THRESHOLD request
 * over the NGP message service and merging the map payloads of the replies into one result.
 * processThresholdInfo checks that the component exists and is connected, builds the request with
 * getMessage, waits for the replies and copies the SYNC_DATA map of each GET_THRESHOLD reply into
 * a single map. Every failure path returns an empty or partly filled map rather than throwing.
 */
package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.sas.domain.notebook.BaseThreshold;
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
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class GetThresholdInfo {
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	private static final String GET_THRESHOLD_MCUID = "GET_THRESHOLD_MCUID";
 	
	/**
	 * The request goes to the JServer destination for the given id, and replies come back on the
	 * TSServer destination; the mcuid is carried as an object under GET_THRESHOLD_MCUID.
	 */
	private static NGPMapMessage getMessage(int dataProviderId, String mcuid) {
		NGPMapMessage requestMessage = new NGPMapMessage();
		
		requestMessage.setDestination(NGPDestination.getJServer(dataProviderId));
		requestMessage.setReplyTo(NGPDestination.getTSServer());
		
		requestMessage.setType("SYNC_REQUEST");
		
		requestMessage.setString("SYNC_REQUEST_TYPE", "GET_THRESHOLD");
		requestMessage.setObject(GET_THRESHOLD_MCUID, mcuid);		
		
		return requestMessage;
	}
	
	/**
	 * componentId is used both for the DAO lookup and as the data provider id in getMessage.
	 */
	public static Map<String, BaseThreshold> processThresholdInfo(int componentId, String mcuid) {
		Map<String, BaseThreshold> returnMap = new HashMap<>();
			
		try {
			IComponentType component = ComponentsDAO.getComponentById(componentId).orElse(null);
			
			if (component != null && Component.ConnectionStatus.CONNECTED == component.getConnectionStatus()) {
				LOGGER.debug(() -> "Getting Threshold info for component : " + component.getServerDNSName() + ", mcuid : " + mcuid);
				
				NGPMapMessage requestMessage = getMessage(componentId, mcuid);
								
				requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
				// The wait is the component's tsimSyncTimeout attribute multiplied by 60, so an
				// attribute value of 5 passes 300 to sendAndWait.
				ArrayList<NGPMessage> replyMsg = NGPMessageServiceImpl.getInstance().sendAndWait(requestMessage,
						(int) component.getComponentAttributeAsInt("tsimSyncTimeout") * 60);
				
				if (replyMsg != null) {
					replyMsg.stream().forEach(msg -> {
						NGPMapMessage mapMsg = (NGPMapMessage) msg;
						if ("GET_THRESHOLD".equals(mapMsg.getType())) {
							HashMap<String, BaseThreshold> repsonse = (HashMap<String, BaseThreshold>)mapMsg.getObject("SYNC_DATA");
							
							LOGGER.debug(()->"Response -> " + repsonse);
							
							if (repsonse != null) {
								// Replies are merged in list order, so when a key appears in two
								// replies the threshold from the later reply is kept.
								returnMap.putAll(repsonse);
							}
						}
					});
				}
			} else {
				LOGGER.info("Invalid component id passed to get Threshold info : " + componentId);
			}			
		} catch (Exception e) {
			// A reply that is not an NGPMapMessage throws a ClassCastException out of the lambda
			// and ends up here, so entries already merged from earlier replies are still returned.
			LOGGER.error("BMC_TS-PL000082E", e);
		}
	
		return returnMap;
	}
}
