/*
 * Runs a background loop that, once a minute, reloads every component, skips dropped ones and
 * checks each for a stuck status and a missing ping task. checkGeneralTasks first repairs active
 * components in an error status, and otherwise refreshes the status of components that have no
 * queued general task and were not modified in the last minute. checkPingTasks then queues a PING
 * task for any component with a known status that has none. The loop ends only when its sleep is
 * interrupted, returning SUCCESS.
 */
package com.zaldetra.truesight.platform.etl.component.management.tasks;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;

import java.util.List;
import java.util.Map;

public class ComponentManagementMgmtTask extends TSTask {
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentManagementMgmtTask.class);

	@Override
	public RESULT process (Map<String, Object> queueDataMap) {

            String prefix = "executing ComponentManagementMgmtTask .." ;
            LOGGER.info(prefix);

            while (true) {
               
                // The list is reloaded on every pass, so components added or dropped since the
                // last pass are picked up.
                List<ComponentType> componentList = CMService.getInstance().getAllComponentTypes();

                for (ComponentType component : componentList) {

                // Skip dropped components
                if (component.componentIsDroped())
                    continue;

                    // General checks run before ping checks, so a repaired status is in place
                    // before a ping task is queued.
                    checkGeneralTasks(component);
                    checkPingTasks(component);

                 }

                    try {
                        // 60000 ms gives one pass per minute; an interrupt is the only way out of
                        // the loop.
                        Thread.sleep(60000);
                    } catch (InterruptedException ignored) {
                        return RESULT.SUCCESS;
                    }

                }

            }
	

	/**
	 * check if the component has ping task. if not, it will create one.
	 * 
	 * @param component
	 */
	private void checkPingTasks (ComponentType component) {

            if (CMTasksService.isComponentHaveRelatedPingTasks(component))
                return;

            // A component with no status yet gets no ping task.
            Component.ConnectionStatus componentStatus = component.getConnectionStatus();

            if (componentStatus == null)
                return;

            // Because of the check above, a component gets at most one queued or running ping
            // task, and that task then runs its own heartbeat loop.
            CMTasksService.createTask(component, ComponentManagementTask.Type.PING, CMEventListener.CalledFrom.MANAGETHREAD);

        }
	

	/**
	 *  Check General tasks.
	 * 
	 * @param component
	 */
	private void checkGeneralTasks (ComponentType component) {

            // A null status matches none of the branches below and falls through to the
            // pending-task check.
            Component.ConnectionStatus componentStatus = component.getConnectionStatus();

            // Settled statuses need no action here
            if (Component.ConnectionStatus.CONNECTED.equals(componentStatus)
                            || Component.ConnectionStatus.DISCONNECTED.equals(componentStatus)
                            || Component.ConnectionStatus.ERROR.equals(componentStatus)) {

                return;

            } else if (Component.ConnectionStatus.REGISTRATION_ERROR.equals(componentStatus) || Component.ConnectionStatus.INITIALIZING_ERROR.equals(componentStatus)
                || Component.ConnectionStatus.DELETE_ERROR.equals(componentStatus) || Component.ConnectionStatus.UPDATE_ERROR.equals(componentStatus)) {

                // fix the status of an active component in error state
                if (component.isActive() == true) {
                    // This repair runs even when a general task is already queued, because the
                    // pending-task check comes later.
                    CMEventListener.getInstance().manageConnectionStatus(component, null, CMEventListener.CalledFrom.MANAGETHREAD);
                    return;
                }
            }

            // Inactive components in an error status also reach this point. With no general task
            // pending, the status is refreshed only when the last change is more than 60000 ms
            // old; for example, a change 30 seconds ago means nothing happens until a later pass.
            if (CMTasksService.isComponentHaveRelatedGeneralTasks(component))
                return;

            // Refresh the status if the component was not modified within the last minute
            if (component.getLastModifiedTime() < System.currentTimeMillis() - 60000)
                CMEventListener.getInstance().manageConnectionStatus(component, null, CMEventListener.CalledFrom.MANAGETHREAD);

	}

	@Override
	public String getTaskGroupKey () {

		// A fixed key keeps this task apart from the per-component queues, which are named by
		// server ID.
		return "CMMgmtTask";
	}
}
