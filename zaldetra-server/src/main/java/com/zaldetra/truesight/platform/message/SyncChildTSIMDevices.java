/*
 * Pulls device MOs from a leaf server and hands them to the device queue. syncDevices passes its
 * component to sendDeviceSyncRequest, which builds a SYNC_MOS request, blocks in sendAndWait for
 * the reply, and gives the reply list to processResponseMsgs to queue one DEV_ADD task per MO. The
 * queue manager is static and shared by every call, so the result reflects queuing, not applying.
 */
package com.zaldetra.truesight.platform.message;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.device.task.TSIMDeviceCRUDTask;

import java.util.ArrayList;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Requests MOs of type 1 from a leaf server and queues each one as a device add task.
 */
public final class SyncChildTSIMDevices {

	private static final SyncChildTSIMDevices syncChildBPPMDevices = new SyncChildTSIMDevices();

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

	/**
	 * Looked up once when the class loads; every device task from every sync goes to this one
	 * queue manager.
	 */
	private static TSQueueManager devQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_DEVICE);

	private SyncChildTSIMDevices() {
		
	}

	public static SyncChildTSIMDevices getInstance() {

		return syncChildBPPMDevices;
	}

	/**
	 * The result comes straight from sendDeviceSyncRequest: false means the component is being
	 * deleted, there was no reply or an empty one, or an exception was caught.
	 */
	public boolean syncDevices(@NonNull IComponentType component) {

		boolean result = sendDeviceSyncRequest(component);
		return result;
	}

	private boolean sendDeviceSyncRequest(@NonNull IComponentType component) {
		
		// Components being deleted are not synced. Every other status, including disconnected,
		// goes ahead.
		if(Component.ConnectionStatus.INITIALIZING_DELETE == component.getConnectionStatus()){
			return false;
		}

		NGPMapMessage requestMessage = new NGPMapMessage();
		requestMessage.setDestination(NGPDestination.getJServer(component.getServerID()));
		requestMessage.setReplyTo(NGPDestination.getTSServer());
		requestMessage.setType(MsgServiceConstants.SYNC_REQUEST);
		requestMessage.setString(MsgServiceConstants.SYNC_REQUEST_TYPE, MsgServiceConstants.SYNC_MOS);
		// The type id is fixed at 1 for every request.
		requestMessage.setInt(MsgServiceConstants.MOTYPEID, 1);
		
		try {
			LOGGER.info("Starting device sync on leaf server:" + component.getServerDNSName());			
			requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
			// The wait is the attribute times 60, so a tsimSyncTimeout of 5 gives 300. A null from
			// the attribute lookup throws at intValue and ends in the catch with false.
			NGPMessageService messageService = NGPMessageServiceImpl.getInstance();
			LOGGER.info("Sent request.......................");
			// Timeout attribute is in minutes
			ArrayList<NGPMessage> replyMsg = messageService.sendAndWait(requestMessage,
					component.getComponentAttributeAsInt("tsimSyncTimeout").intValue() * 60);
			// A null reply returns false before any task is queued.
			if (replyMsg == null) {
				return false;
			}
			// Queue the devices received in the reply
			boolean result= processResponseMsgs(replyMsg);
			if(result){
				LOGGER.info("Device sync completed for component - " + component.getServerDNSName());
			}else{
				LOGGER.info("Device sync failed for component - " + component.getServerDNSName());
			}			
			return result;

		} catch (Exception e) {
			LOGGER.error("BMC_TS-PL000078E", e);
			return false;
		}
	}

	/**
	 * Returns true for any non-empty reply, even one with no SYNC_MOS message or no data. True
	 * means the tasks were queued, not that they were applied.
	 */
	private boolean processResponseMsgs(ArrayList<NGPMessage> ngpMsgs) {
		NGPMapMessage mapMsg = null;
		if(ngpMsgs != null && ngpMsgs.size() > 0){
			for(NGPMessage msg : ngpMsgs){
				// The cast expects every reply to be a map message. Another type throws into the
				// caller's catch, and tasks queued for earlier messages stay queued.
				mapMsg = (NGPMapMessage) msg;
				if(MsgServiceConstants.SYNC_MOS.equals(mapMsg.getType())){
					// A missing SYNC_DATA item is skipped, not treated as failure.
					ArrayList<MO> moList = (ArrayList<MO>) mapMsg.getObject(MsgServiceConstants.SYNC_DATA);
					if(moList != null){
						for(MO mo : moList){
							// Duplicate MOs in the list become duplicate add tasks.
							devQMgr.addTask(new TSIMDeviceCRUDTask(mo, MsgServiceConstants.DEV_ADD));
						}
					}
				}
			}
			return true;
		}
		else{
			return false;
		}		

	}

}
