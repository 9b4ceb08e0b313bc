/*
 * Handles GROUP_DELTA messages for adding, updating and deleting groups, wrapping each in a
 * TSIMGroupCRUDTask. A task goes straight to the group queue manager unless InitializeTSIMServers
 * reports that the source server's group content sync is still running. In that case it is parked
 * in ComponentContentCRUDTaskQueue under that server id. Unlike the CI delegates, this class keeps
 * its own messageTypes set, addMessageType and init, so types must be added through this instance
 * before init subscribes it.
 */
package com.zaldetra.truesight.platform.etl.jms.msg.listener;

import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.im.GroupDelta;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.api.util.im.ComponentContentSyncStatus;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.ComponentContentCRUDTaskQueue;
import com.zaldetra.truesight.platform.etl.groupmo.task.TSIMGroupCRUDTask;
import com.zaldetra.truesight.platform.message.InitializeTSIMServers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TSIMMessageServiceGroupDelegate extends TSServerMessageServiceListener {
	/**
	 * Created eagerly at class load, and getInstance simply returns it.
	 */
	private static volatile TSIMMessageServiceGroupDelegate TSIMMessageServiceGroupDelegate = new TSIMMessageServiceGroupDelegate();
	/**
	 * This set is separate from the one in the base class. The base setMessageTypes and
	 * getMessageTypes neither fill nor show the types registered here.
	 */
	private Set<String> messageTypes = new HashSet<String>();
	private final static Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	private static TSQueueManager groupQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_GROUP);

	public static TSIMMessageServiceGroupDelegate getInstance() {
		return TSIMMessageServiceGroupDelegate;
	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see com.zaldetra.sas.ngp.service.message.NGPMessageListener#onMessage(com.zaldetra .sas.ngp.service.message.NGPMessage)
	 */
	public void onMessage(NGPMessage message) {
		try {
			LOGGER.debug(() -> message.toString());
			if (message instanceof NGPMapMessage) {
				NGPMapMessage mapMsg = (NGPMapMessage) message;
				if ("GROUP_DELTA".equals(mapMsg.getType())) {
					String deltaType = (String) mapMsg.getObject("GROUP_DELTA_TYPE");
					if ("GROUP_ADD".equals(deltaType)) {
						Group group = (Group) mapMsg.getObject("GROUP_MO");
						// The numeric server id is turned into a string, for example 7 becomes
						// "7". That string is the key for the sync status lookup and the parking
						// queue.
						String serverId = group.getServerid() + "";
						TSIMGroupCRUDTask task = new TSIMGroupCRUDTask(group, null, deltaType);
						if (checkIfTaskCanBeAddedToTheQueue(serverId))
							groupQMgr.addTask(task);
						else
							ComponentContentCRUDTaskQueue.getInstance().addTask(task, serverId);
					} else if ("GROUP_UPDATE".equals(deltaType)) {
						GroupDelta groupDelta = (GroupDelta) mapMsg.getObject("GROUP_DELTA_MO");
						// An update with no delta object is dropped without any log entry.
						if (groupDelta != null) {
							GroupKey gKey = new GroupKey(groupDelta.getServerID(), groupDelta.getGroupID() + "");
							String serverId = groupDelta.getServerID() + "";
							TSIMGroupCRUDTask task = new TSIMGroupCRUDTask(null, groupDelta, deltaType);
							if (checkIfTaskCanBeAddedToTheQueue(serverId))
								groupQMgr.addTask(task);
							else
								ComponentContentCRUDTaskQueue.getInstance().addTask(task, serverId);
						}
					} else if ("GROUP_DELETE".equals(deltaType)) {
						Group group = (Group) mapMsg.getObject("GROUP_MO");
						String serverId = group.getServerid() + "";
						TSIMGroupCRUDTask task = new TSIMGroupCRUDTask(group, null, deltaType);
						if (checkIfTaskCanBeAddedToTheQueue(serverId))
							groupQMgr.addTask(task);
						else
							ComponentContentCRUDTaskQueue.getInstance().addTask(task, serverId);
					}
				}
			}
		} catch (Exception e) {
			// Only the exception message is logged at error level; the stack trace goes to debug.
			LOGGER.error("BMC_TS-PL000063E", "Failed to process group message " + e.getMessage());
			LOGGER.debug("GROUP DELTA ERROR:", e);
		}
	}

	/**
	 * Returns true when the server has no status entry or its group sync is complete. Only a known
	 * server that is still syncing groups makes the caller defer the task. For example, if the
	 * status for "7" shows group sync incomplete, this returns false and the task waits in the
	 * content queue.
	 */
	private boolean checkIfTaskCanBeAddedToTheQueue(String serverId) {
		Map<String, ComponentContentSyncStatus> componentContentStatus = InitializeTSIMServers.getInstance()
				.getComponentContentSyncStatus();
		ComponentContentSyncStatus contentStatus = componentContentStatus.get(serverId);
		return ((contentStatus == null) || (contentStatus.isGroupSyncComplete())) ? true : false;

	}

	private TSIMMessageServiceGroupDelegate() {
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

}
