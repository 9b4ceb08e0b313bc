/*
 * Heartbeat loop for one component: it sleeps a minute, reloads the component by server ID, and
 * ends with SUCCESS once the component is dropped or can no longer be loaded. A successful
 * heartbeat marks the component pinged and active and, for error or disconnected statuses, asks
 * the event listener to recompute the connection status. Any failure marks it inactive and, unless
 * it is already DISCONNECTED, UPDATE_ERROR or REGISTRATION_ERROR, sets DISCONNECTED and raises a
 * critical self-monitoring event. Interrupts do not stop the loop.
 */
package com.zaldetra.truesight.platform.etl.component.management.tasks;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;
import com.zaldetra.truesight.platform.monitoring.MonitoringUtil;

import javax.ws.rs.client.Client;

public class ComponentManagementPingTask extends ComponentManagementTask {
	
	protected Client client;

	private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentManagementPingTask.class);

	/**
	 * Replaced on every pass by a freshly loaded copy, so status changes made elsewhere are seen
	 * here.
	 */
	private ComponentType component = null;

	public ComponentManagementPingTask (ComponentType component) throws Exception {
	    // Fixes the task type to PING, which sends it to the ping queue manager and makes it count
	    // as a related ping task.
	    super(component, Type.PING, CMEventListener.CalledFrom.TASK);
	    this.component = component;
	}

	@Override
	TSTask.RESULT runHeartbeat (CMEventListener.CalledFrom calledFrom) {

            while (true) {

                // Sleep 1 min between ping statuses
                try {
                    // Sleeping first means the first heartbeat happens one minute after the task
                    // starts.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    // Keep the heartbeat running
                    LOGGER.error("BMC_TS-PL000065E", component, e);
                }

                // The supplier defers building the message until debug logging is enabled.
                LOGGER.debug(() -> "Performing heartbeat for [ " + component.getServerDNSName() + ", status : " + component.getConnectionStatus() + ", Id : " + component.getServerID() + " ]");

                // Stop when the component was dropped or can no longer be loaded
                try {
                    // The only exits from the loop are here: a dropped component or a failed
                    // lookup.
                    component = CMService.getInstance().getComponentTypeById(component.getServerID());
                    if (component.componentIsDroped()) {
                        component = null;
                        return TSTask.RESULT.SUCCESS;
                    }
                } catch (ComponentManagementException ce) {
                    return TSTask.RESULT.SUCCESS;
                }

                // Activate Ping mechanism
                try {

                    if(component.isPinged() == false) component.setPinged(true);
                    // A heartbeat that throws jumps to the catch below before the component is
                    // marked active.
                    component.heartbeatNotification(calledFrom);
                    component.setActive(true);

                    Component.ConnectionStatus connectionStatus = component.getConnectionStatus();
                    // Only error and disconnected statuses are handed to the listener; CONNECTED,
                    // ERROR and other statuses are left as they are.
                    if (Component.ConnectionStatus.REGISTRATION_ERROR.equals(connectionStatus) || Component.ConnectionStatus.INITIALIZING_ERROR.equals(connectionStatus)
                        || Component.ConnectionStatus.DELETE_ERROR.equals(connectionStatus) || Component.ConnectionStatus.UPDATE_ERROR.equals(connectionStatus)
                        || Component.ConnectionStatus.DISCONNECTED.equals(connectionStatus)) {

                            // change connection status only if connection is valid
                            if (component.isActive() == true)
                                    CMEventListener.getInstance().manageConnectionStatus(component, null, CMEventListener.CalledFrom.MANAGETHREAD);

                    }

                    LOGGER.debug(() -> "heartbeat for component [ " + component.getServerDNSName() + ", status : " + component.getConnectionStatus() + ", Id : " + component.getServerID() + " ] is successful");

                } catch (Throwable e) {
                    component.setActive(false);

                    LOGGER.info("heartbeat for component [ " + component.getServerDNSName() + ", status : " + component.getConnectionStatus() + ", Id : " + component.getServerID() + " ] is failed");
                    LOGGER.debug("BMC_TS-PL000067E", e);

                    // The guard raises the event only on the change into DISCONNECTED: a CONNECTED
                    // component that fails is set to DISCONNECTED with one event, and a failure on
                    // the next pass finds DISCONNECTED and skips it.
                    if (component.getConnectionStatus() != Component.ConnectionStatus.DISCONNECTED && component.getConnectionStatus() != Component.ConnectionStatus.UPDATE_ERROR && component.getConnectionStatus() != Component.ConnectionStatus.REGISTRATION_ERROR) {

                        component.setConnectionStatus(Component.ConnectionStatus.DISCONNECTED);
                        // The event is opened with CRITICAL severity and keyed by the component
                        // type and DNS name.
                        MonitoringUtil.generateEvent("Self-Monitoring: The " + component.getServerDescription() + " "
                            + component.getServerDNSName() + " is disconnected.",
                                        "OPEN", "CRITICAL", component.getType(),
                                        component.getServerDNSName());
                        // The stored error message is cleared after the status is changed.
                        component.setConnectionErrorMessage(null);
                    }
                }
            }

	}
}
