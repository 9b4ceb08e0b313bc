/*
 * Routes component-management work onto two queue managers: PING tasks go to the ping queue
 * manager and every other task type goes to the component-management queue manager. A lazily built
 * singleton adds one ComponentManagementMgmtTask to the management queue manager, so that
 * background checker exists only after the first getInstance call. Static helpers find a
 * component's queue by its server ID and report whether a non-GET management task is waiting or
 * running there. The background checker uses that answer to avoid queueing a second task for the
 * same component.
 */
package com.zaldetra.truesight.platform.etl.component.management.tasks;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.qmgr.TSQueue;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;

import java.util.ArrayList;
import java.util.List;

public class CMTasksService {
	
	/**
	 * Volatile is needed by the double-checked locking in getInstance, so a thread that skips the
	 * lock still sees a fully built instance.
	 */
	private static volatile CMTasksService instance = null;
	
	final CMService componentManagementService = CMService.getInstance();
	
	/**
	 * Both queue managers are resolved once when the class loads and are shared by every static
	 * helper.
	 */
	private static TSQueueManager componentQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_COMPONENT_MGMT);
	private static TSQueueManager PingQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_COMPONENT_PING);
	

	private ComponentManagementMgmtTask mgmtTask;
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(CMTasksService.class);
	
	/**
	 * Runs only once under the lock, so exactly one management task is ever added to the queue
	 * manager.
	 */
	private CMTasksService () {
		mgmtTask = new ComponentManagementMgmtTask();
		componentQMgr.addTask(mgmtTask);
	}
	
	private static Object LOCK = new Object();
	
	public static CMTasksService getInstance () {
		
		// The unlocked check keeps later calls from synchronizing, and the second check stops two
		// threads that both saw null from each adding a management task.
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new CMTasksService();
				}
			}
		}
		return instance;
	}

	public static void createTask (ComponentType componentType, ComponentManagementTask.Type type, CMEventListener.CalledFrom calledFrom) {

		// A null component is silently ignored, and nothing is queued.
		if (componentType == null)
                    return;
            
		try {
			// The DELETE status is set before the task is built, so it stays set even if building
			// or queueing the task throws.
			if (type == ComponentManagementTask.Type.DELETE)
				componentType.setConnectionStatus(Component.ConnectionStatus.INITIALIZING_DELETE);
			
			LOGGER.info("Added task - [ " + type + " ] for component [" + componentType + "], called from " + calledFrom);
			
			if (type == ComponentManagementTask.Type.PING){
                            
                            PingQMgr.addTask(componentType.createPingTask());
                        }else {
                            componentQMgr.addTask(componentType.createComponentTask(type, calledFrom));
                        }    
		} catch (Exception e) {
			// Failures are only logged, so callers cannot tell whether the task was queued.
			LOGGER.error("BMC_TS-PL000098E", new Object[]{type, componentType, e});
		}
	}
        
        /**
         * check if the component has a pingtask
         */
        public static boolean isComponentHaveRelatedPingTasks(ComponentType component){
             return isComponentHaveRelatedTasks(PingQMgr, component);
        }
        
        public static boolean isComponentHaveRelatedGeneralTasks(ComponentType component){
            return isComponentHaveRelatedTasks(componentQMgr, component);
        }
        
           /**
            * True if either queue manager holds a qualifying task; the ping queue is checked
            * first.
            */
           public static boolean isComponentHaveRelatedTasks(ComponentType component){
            if(isComponentHaveRelatedPingTasks(component)) return true;
            if(isComponentHaveRelatedGeneralTasks(component)) return true;
            return false;
        }
	

	// A component's queue is named by its server ID alone (the task group key); the tasks waiting
	// in it and the one running count, GET tasks not
	private static boolean isComponentHaveRelatedTasks(TSQueueManager cQMgr , ComponentType component) {
		// A missing queue means the component has nothing pending, so the result is false.
		TSQueue queue = cQMgr.getQueue(String.valueOf(component.getServerID()));
		if (queue != null) {
			List<TSTask> tasks = new ArrayList<>();
			queue.getTasksIterator().forEachRemaining(tasks::add);
			// The running task may be null; null fails the instanceof test below and is skipped.
			tasks.add(queue.getTaskUnderProcess());
			for (TSTask task : tasks) {
				if (task instanceof ComponentManagementTask && ((ComponentManagementTask) task).getType() != ComponentManagementTask.Type.GET)
						return true;
			}
		}
		return false;
	}

}
