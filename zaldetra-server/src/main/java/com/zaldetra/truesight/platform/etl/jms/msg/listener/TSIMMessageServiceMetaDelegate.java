/*
 * Converts META_DELTA messages that carry MOTypeInfo into TSIMMetaCRUDTask items on the meta queue
 * manager, one task per message for META_ADD, META_UPDATE or META_DELETE. The eager singleton
 * keeps its own message type set. Its init subscribes this instance to the message service for
 * each type added before the call.
 */
package com.zaldetra.truesight.platform.etl.jms.msg.listener;

import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.dto.im.MOTypeInfo;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.meta.task.TSIMMetaCRUDTask;

import java.util.HashSet;
import java.util.Set;

public class TSIMMessageServiceMetaDelegate extends TSServerMessageServiceListener{
	private static volatile TSIMMessageServiceMetaDelegate TSIMMessageServiceMetaDelegate = new TSIMMessageServiceMetaDelegate();;
	private Set<String> messageTypes = new HashSet<String>();

	private final static Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	private static TSQueueManager metaQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_META);
	public static TSIMMessageServiceMetaDelegate getInstance() {
		return TSIMMessageServiceMetaDelegate;
	}

	/* (non-Javadoc)
	 * @see com.zaldetra.sas.ngp.service.message.NGPMessageListener#onMessage(com.zaldetra .sas.ngp.service.message.NGPMessage)
	 */
	@Override
	public void onMessage(NGPMessage message) {
		try {
			// Logged at info for every message, so the full message text appears in the TsimAudit
			// log.
			LOGGER.info("Meta Delta Msg:"+message);
			if(message instanceof NGPMapMessage){			
				NGPMapMessage mapMsg = (NGPMapMessage)message; 
				if("META_DELTA".equals(mapMsg.getType())){
					String deltaType = (String )mapMsg.getObject("META_DELTA_TYPE");
					
						// The three branches are identical apart from the type string. Any other
						// delta type, including null, queues nothing.
						if("META_ADD".equals(deltaType)){
							MOTypeInfo typeInfo = (MOTypeInfo)mapMsg.getObject("META_DATA");
							metaQMgr.addTask(new TSIMMetaCRUDTask(typeInfo,deltaType));
						}else if("META_UPDATE".equals(deltaType)){
							MOTypeInfo typeInfo = (MOTypeInfo)mapMsg.getObject("META_DATA");
							metaQMgr.addTask(new TSIMMetaCRUDTask(typeInfo,deltaType));
						}else if("META_DELETE".equals(deltaType)){
							MOTypeInfo typeInfo = (MOTypeInfo)mapMsg.getObject("META_DATA");
							metaQMgr.addTask(new TSIMMetaCRUDTask(typeInfo,deltaType));
						}						


				}
			}
		} catch (Exception e) {
			// The failure is logged twice: once with the error code and message text, once with
			// the stack trace.
			LOGGER.error("BMC_TS-PL000063E","Failed to process Meta delta message " + e.getMessage());
			LOGGER.error("Meta delta message processing exception:" ,e);
		}
	}


	private TSIMMessageServiceMetaDelegate() {
	}

	public void addMessageType(String messageType) {
		messageTypes.add(messageType);
	}

	/**
	 * Overrides the base init, so the types in this class's own set, not the base set, are the
	 * ones subscribed.
	 */
	@Override
	public void init() {
		NGPMessageServiceImpl messageService = NGPMessageServiceImpl.getInstance();
		for (String msgType : messageTypes) {
			messageService.addMessageListenerForType(msgType, this);
		}

	}
}
