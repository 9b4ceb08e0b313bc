/*
 * Holds tasks for each server ID until that server is ready, then hands them to the group queue
 * manager in the order they arrived. addTask creates a FIFO queue the first time a server ID is
 * seen and appends to it. startProcessingQueuedGroups drains that queue under its own lock and
 * then drops the map entry, so a later addTask for the same server starts a new, empty queue.
 */
package com.zaldetra.truesight.platform.etl.component;

import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class ComponentContentCRUDTaskQueue {

	private static ComponentContentCRUDTaskQueue instance = new ComponentContentCRUDTaskQueue();
	private static TSQueueManager groupQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_GROUP);
	private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentContentCRUDTaskQueue.class);

	/**
	 * Keyed by server ID. Each value is a LinkedList used as a queue, so poll returns tasks in the
	 * order offer added them.
	 */
	Map<String, Queue<TSTask>> tsTaskQueueMap = new HashMap<>();

	public static ComponentContentCRUDTaskQueue getInstance() {
		return instance;
	}

	public void addTask(TSTask task, String serverId) {
		if (tsTaskQueueMap.get(serverId) == null) {
			Queue<TSTask> componentTasks = new LinkedList<>();
			tsTaskQueueMap.put(serverId, componentTasks);
		}
		tsTaskQueueMap.get(serverId).offer(task);
	}

	public void startProcessingQueuedGroups(String serverId) {
		if (tsTaskQueueMap.get(serverId) != null) {
			synchronized (tsTaskQueueMap.get(serverId)) {
				Queue<TSTask> tasks = tsTaskQueueMap.get(serverId);
				TSTask task = null;
				while (null != (task = tasks.poll())) {
					groupQMgr.addTask(task);
				}
			}
			// Removing the entry after the drain means a second call for the same server does
			// nothing until new tasks are added.
			tsTaskQueueMap.remove(serverId);
		}
	}
}
