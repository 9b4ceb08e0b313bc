/*
 * Turns MO_DELTA messages into work items. MO_ADD, MO_UPDATE and MO_DELETE become TSIMMOCRUDTask
 * on the MO queue manager. DEV_ADD, DEV_UPDATE and DEV_DELETE become TSIMDeviceCRUDTask on the
 * device queue manager. Both task kinds read the same MO_INSTANCE entry and carry the delta type
 * string. Like the group delegate, it keeps its own message type set, filled through
 * addMessageType, and init subscribes each type held there.
 */
package com.zaldetra.truesight.platform.etl.jms.msg.listener;

import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.device.task.TSIMDeviceCRUDTask;
import com.zaldetra.truesight.platform.etl.mo.task.TSIMMOCRUDTask;

import java.util.HashSet;
import java.util.Set;

public class TSIMMessageServiceMODeltaDelegate extends TSServerMessageServiceListener {
	/**
	 * Created lazily. The volatile field, rechecked inside the synchronized block, makes
	 * concurrent first calls to getInstance share one instance.
	 */
	private static volatile TSIMMessageServiceMODeltaDelegate TSIMMessageServiceMODeltaDelegate = null;
	/**
	 * Both queue managers are resolved once when the class loads.
	 */
	private static TSQueueManager moQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_MO);
	private static TSQueueManager devQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_DEVICE);
	private final static Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	/**
	 * Holds the types that init subscribes. It is distinct from the base class set, so only types
	 * added here before init are registered.
	 */
	private Set<String> messageTypes = new HashSet<String>();
	    
	public static TSIMMessageServiceMODeltaDelegate getInstance() {
		if (TSIMMessageServiceMODeltaDelegate == null) {
			synchronized (TSIMMessageServiceMODeltaDelegate.class) {
				if (TSIMMessageServiceMODeltaDelegate == null) {
					TSIMMessageServiceMODeltaDelegate = new TSIMMessageServiceMODeltaDelegate();
				}
			}
		}

		return TSIMMessageServiceMODeltaDelegate;
	}

	public void addMessageType(String messageType) {
		messageTypes.add(messageType);
	}

	@Override
	public void init() {
		NGPMessageServiceImpl messageService = NGPMessageServiceImpl.getInstance();
		for (String msgType : messageTypes) {
			messageService.addMessageListenerForType(msgType, this);
		}
	}

	private TSIMMessageServiceMODeltaDelegate() {
	}


	/* (non-Javadoc)
	 * @see com.zaldetra.sas.ngp.service.message.NGPMessageListener#onMessage(com.zaldetra .sas.ngp.service.message.NGPMessage)
	 */
	@Override
	public void onMessage(NGPMessage message) {
		try {
			LOGGER.debug(() -> message.toString());
			if (message instanceof NGPMapMessage) {
				NGPMapMessage mapMsg = (NGPMapMessage) message;

				if ("MO_DELTA".equals(mapMsg.getType())) {
					String deltaType = (String) mapMsg.getObject("MO_DELTA_TYPE");
					if ("MO_ADD".equals(deltaType)) {
						MO mo = (MO) mapMsg.getObject("MO_INSTANCE");
						moQMgr.addTask(new TSIMMOCRUDTask(mo, deltaType));
					} else if ("MO_UPDATE".equals(deltaType)) {
						MO mo = (MO) mapMsg.getObject("MO_INSTANCE");
						moQMgr.addTask(new TSIMMOCRUDTask(mo, deltaType));
					} else if ("MO_DELETE".equals(deltaType)) {
						MO mo = (MO) mapMsg.getObject("MO_INSTANCE");
						moQMgr.addTask(new TSIMMOCRUDTask(mo, deltaType));
					}
					// This is a second independent chain, not an else branch. Because the MO and
					// device values differ, at most one task is queued per message, and an unknown
					// delta type queues none.
					if ("DEV_ADD".equals(deltaType)) {
						MO mo = (MO) mapMsg.getObject("MO_INSTANCE");
						devQMgr.addTask(new TSIMDeviceCRUDTask(mo, deltaType));
					} else if ("DEV_UPDATE".equals(deltaType)) {
						MO mo = (MO) mapMsg.getObject("MO_INSTANCE");
						devQMgr.addTask(new TSIMDeviceCRUDTask(mo, deltaType));
					} else if ("DEV_DELETE".equals(deltaType)) {
						MO mo = (MO) mapMsg.getObject("MO_INSTANCE");
						devQMgr.addTask(new TSIMDeviceCRUDTask(mo, deltaType));
					}
				}
			}
		} catch (Exception e) {
			// Only the exception message is logged, without the stack trace.
			LOGGER.error("BMC_TS-PL000063E", "Failed to process message " + e.getMessage());
		}
	}
}
