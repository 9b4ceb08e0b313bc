/*
 * Asks the JServer of a component's server to reload its cell configuration, through a single
 * instance created when the class loads. reloadTSIMCellConfig hands off to sendRequest, which
 * builds a SYNC_REQUEST of type RELOAD_MCELL, waits for replies and lets processResponseMsgs turn
 * them into a boolean. The result is true only when a RELOAD_MCELL reply reports SUCCESS. A null
 * reply list, a missing matching reply or an exception all give false.
 */
package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;

import org.checkerframework.checker.nullness.qual.NonNull;

public class ReloadTSIMCellConfig {
	/**
	 * The field has the same name as the class; getInstance always returns this one object.
	 */
	private static final ReloadTSIMCellConfig ReloadTSIMCellConfig = new ReloadTSIMCellConfig();
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

	private ReloadTSIMCellConfig(){}

	public static ReloadTSIMCellConfig getInstance(){
		return ReloadTSIMCellConfig;
	}

	public boolean reloadTSIMCellConfig(@NonNull IComponentType component){
		return sendRequest(component);
	}

	private boolean sendRequest(@NonNull IComponentType component){

		NGPMapMessage requestMessage = new NGPMapMessage();

		requestMessage.setDestination(NGPDestination.getJServer(component.getServerID()));
		requestMessage.setReplyTo(NGPDestination.getTSServer());

		requestMessage.setType("SYNC_REQUEST");

		requestMessage.setString("SYNC_REQUEST_TYPE", "RELOAD_MCELL");

		try {

			LOGGER.info("Reloading mcell on TSIM server:" + component.getServerDNSName());
			requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
			NGPMessageService messageService = NGPMessageServiceImpl.getInstance();
			LOGGER.info("Sent request....................... ");
			// The wait is tsimSyncTimeout multiplied by 60, so an attribute value of 2 passes 120.
			ArrayList<NGPMessage> replyMsg = messageService.sendAndWait(requestMessage,
					(int) component.getComponentAttributeAsInt("tsimSyncTimeout") * 60);
			LOGGER.info("replyMsg : "+replyMsg);

			if (replyMsg == null) {
				return false;
			}

			boolean result = processResponseMsgs(replyMsg);

			if(result){
				LOGGER.info("Reloaded mcell on TSIM server for component : " + component.getServerDNSName());
			}else{
				LOGGER.info("Reload mcell sync failed for component : " + component.getServerDNSName());
			}

			return result;

		}catch(Exception e){
			// Any exception is logged at info level with only its message and falls through to
			// false. This includes a failing attribute lookup, and a reply that is not an
			// NGPMapMessage when it is cast in processResponseMsgs.
			LOGGER.info(e.getMessage());
		}

		return false;

	}

	private boolean processResponseMsgs(ArrayList<NGPMessage> ngpMsgs) {

		if (ngpMsgs != null && ngpMsgs.size() > 0) {

			for (NGPMessage msg : ngpMsgs) {
				NGPMapMessage mapMsg = (NGPMapMessage) msg;

				// Only the first RELOAD_MCELL reply decides the result, and later replies of that
				// type are never read. A null status or any other string, for example "FAILED",
				// gives false, while "success" in any letter case counts as success.
				if ("RELOAD_MCELL".equals(mapMsg.getType())) {
					String status = (String) mapMsg.getObject("REQ_ACT_STATUS");
					if ("SUCCESS".equalsIgnoreCase(status)) {
						return Boolean.TRUE;
					}else{
						return Boolean.FALSE;
					}

				}
			}
			// A non-empty list that holds no RELOAD_MCELL reply at all counts as failure.
			return false;
		}
		return false;
	} // end of processResponseMsgs


}
