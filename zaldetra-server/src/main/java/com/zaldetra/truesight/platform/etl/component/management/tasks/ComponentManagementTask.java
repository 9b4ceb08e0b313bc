/*
 * Runs one management operation on a single component, chosen by the Type given at construction,
 * when the task queue calls process. process drops tasks for dropped components, except delete
 * tasks, and otherwise dispatches to one run method. Each run method calls a notification method
 * on the component. It then writes the connection status, error code, error message and
 * active/pinged flags back onto that component, depending on whether the call succeeded. Some
 * steps also call CMService to update or remove persistence, or CMEventListener to reconcile
 * status. Tasks are grouped by the component's server ID through getTaskGroupKey.
 */
package com.zaldetra.truesight.platform.etl.component.management.tasks;

import com.zaldetra.truesight.api.dto.Component.ConnectionStatus;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener.CalledFrom;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;
import com.zaldetra.truesight.platform.etl.component.management.rest.ComponentManagementClient;
import com.zaldetra.truesight.platform.etl.component.management.rest.ComponentManagementClientManager;
import com.zaldetra.truesight.platform.etl.component.management.utils.ConvertUtil;

import java.util.Map;

import javax.ws.rs.client.Client;

/**
 * <h1>ComponentManagementTask</h1>
 * <p>
 * ComponentManagementTask represents the execution of a task on a given component.
 * 
 *
 */
public class ComponentManagementTask extends TSTask {

    private static final Log logger = LogManager.getInstance().getLogger(ComponentManagementTask.class);

    /**
     * Obtained from ComponentManagementClientManager for the constructor's component and
     * replaceable through the setter.
     */
    private ComponentManagementClient componentManagementClient = null;

    /**
     * Server ID as text, returned by getTaskGroupKey. It is set only in the constructor, so
     * setComponent does not change the group key.
     */
    private String key = null;
    /**
     * Tasks Types
     * 
     *
     */
    public static enum Type {
        /**
         * Each value selects exactly one branch in process.
         */
        REGISTER, UPDATE, INIT, DELETE, FORCE_DELETE, GET, PING
    }
    /**
     * Rest Client
     */
    protected Client client;
    /**
     * Component to be executed this task
     */
    protected ComponentType component;
    /**
     * Type of task
     */
    protected Type type;
    /**
     * Maximum time to execute this task
     */
    protected long timeout;
    /**
     * start time
     */
    protected long startTime;
    /**
     * call from the client or the run manage
     */
    protected CalledFrom calledFrom;

    /**
     * The component must be non-null, because its server ID is read at once. A
     * ComponentManagementException from ComponentManagementClientManager.getInstance propagates
     * out of the constructor, so no task is created.
     */
    public ComponentManagementTask(ComponentType component, Type type, CalledFrom calledFrom) throws ComponentManagementException {
        this.component = component;
        // A server ID of 42, for example, gives the group key "42".
        this.key = String.valueOf(component.getServerID());
        this.componentManagementClient = ComponentManagementClientManager.getInstance(component);
        this.type = type;
        this.calledFrom = calledFrom;
    }

    public ComponentManagementClient getComponentManagementClient() {
        return componentManagementClient;
    }

    public void setComponentManagementClient(ComponentManagementClient componentManagementClient) {
        this.componentManagementClient = componentManagementClient;
    }

    @Override
    public TSTask.RESULT process(Map<String, Object> queueDataMap) {
        // A dropped component returns DROP before any work. DELETE and FORCE_DELETE are exempt so
        // that a dropped component can still be removed. A null type fails here with a
        // NullPointerException.
        if (!type.equals(Type.DELETE) && !type.equals(Type.FORCE_DELETE) && component.componentIsDroped())
            return RESULT.DROP;
        if (type.equals(Type.UPDATE)) {
            logger.debug("run Update task for " + component.getType() + " component " + component.getServerDNSName());
            runUpdate(calledFrom);
        } else if (type.equals(Type.DELETE)) {
            logger.debug("run Delete task  for " + component.getType() + " component " + component.getServerDNSName());
            runDelete(calledFrom);
        } else if (type.equals(Type.FORCE_DELETE)) {
            logger.debug("run Force Delete task for " + component.getType() + " component " + component.getServerDNSName());
            forceDelete(calledFrom);
        } else if (type.equals(Type.PING)) {
            logger.debug("run haretbeat task for " + component.getType() + " component " + component.getServerDNSName());
            runHeartbeat(calledFrom);
        } else if (type.equals(Type.REGISTER)) {
            logger.debug("run Add task for " + component.getType() + " component " + component.getServerDNSName());
            runRegister(calledFrom);
        } else if (type.equals(Type.GET)) {
            logger.debug("run Get task for " + component.getType() + " component " + component.getServerDNSName());
            runGet(calledFrom);
        } else if (type.equals(Type.INIT)) {
            logger.debug("run Init task for " + component.getType() + " component " + component.getServerDNSName());
            runInitialization(calledFrom);
        }

        // The RESULT from the chosen run method is not used, so the queue sees SUCCESS even when
        // the operation failed. Failures are visible only as status and error fields on the
        // component.
        return RESULT.SUCCESS;
    }
    /**
     * Execute the update task on the component.
     * 
     * @param calledFrom
     * 
     * @return result of the update execution
     */
    TSTask.RESULT runUpdate(CalledFrom calledFrom) {
        // The prior status, message and code are captured before anything is cleared. This lets
        // failure paths for states other than CONNECTED and INITIALIZING put them back unchanged.
        ConnectionStatus connectionStatus = component.getConnectionStatus();
        String connectionErrorMessage = component.getConnectionErrorMessage();
        String connectionErrorCode = component.getConnectionErrorCode();
        logger.info("Performing update for : " + component.getServerDNSName() + "[ " + connectionStatus + " ]");
        // UPDATING is visible only while updateNotification runs. Every path below replaces it.
        component.setConnectionStatus(ConnectionStatus.UPDATING);
        try {
            component.setConnectionErrorMessage(null);
            component.setConnectionErrorCode(null);
            component.updateNotification(calledFrom);
            if (!component.isActive())
                component.setActive(true);
            // On success, an earlier UPDATE_ERROR is cleared to CONNECTED. Any other prior status
            // is restored, and CMEventListener is then asked to reconcile it as MANAGETHREAD.
            if (connectionStatus.equals(ConnectionStatus.UPDATE_ERROR))
                component.setConnectionStatus(ConnectionStatus.CONNECTED);
            else {
                component.setConnectionStatus(connectionStatus);
                CMEventListener.getInstance().manageConnectionStatus(component, null, CMEventListener.CalledFrom.MANAGETHREAD);
            }
            logger.debug("update to component [" + component.toString() + "] is successfully ");
        } catch (ComponentManagementException e) {
            logger.info("Update of component [" + component.getServerDNSName() + "] failed : " + e.getMessage());
            // When the exception carries a non-empty message key, its error code goes into the
            // message field and the key into the code field. Otherwise only the generic
            // update-failed code is set.
            if (e.getErrorMassageKey() != null && !e.getErrorMassageKey().isEmpty()) {
                component.setConnectionErrorMessage(e.getErrorCode());
                component.setConnectionErrorCode(e.getErrorMassageKey());
            } else
                component.setConnectionErrorCode("component.management.update.failed");
            // Prior status decides the failure state: CONNECTED becomes UPDATE_ERROR and
            // INITIALIZING becomes INITIALIZING_ERROR. Anything else, for example DISCONNECTED,
            // keeps its status. If the exception had no key, the old message and code are also
            // restored, so a failed update leaves that component's earlier error details intact.
            if (connectionStatus.equals(ConnectionStatus.CONNECTED))
                component.setConnectionStatus(ConnectionStatus.UPDATE_ERROR);
            else if (connectionStatus.equals(ConnectionStatus.INITIALIZING))
                    component.setConnectionStatus(ConnectionStatus.INITIALIZING_ERROR);
                else {
                    component.setConnectionStatus(connectionStatus);
                    if (e.getErrorMassageKey() == null || e.getErrorMassageKey().isEmpty()) {
                        component.setConnectionErrorMessage(connectionErrorMessage);
                        component.setConnectionErrorCode(connectionErrorCode);
                    }
                }
        } catch (Exception e) {
            logger.info("Update of component [" + component.getServerDNSName() + "] failed : " + e.getMessage());
            // Same status mapping as above, but the code is always the generic update-failed key.
            // Any other prior state gets all three captured values back.
            if (connectionStatus.equals(ConnectionStatus.CONNECTED)) {
                component.setConnectionStatus(ConnectionStatus.UPDATE_ERROR);
                component.setConnectionErrorCode("component.management.update.failed");
            } else if (connectionStatus.equals(ConnectionStatus.INITIALIZING)) {
                    component.setConnectionStatus(ConnectionStatus.INITIALIZING_ERROR);
                    component.setConnectionErrorCode("component.management.update.failed");
                } else {
                    component.setConnectionStatus(connectionStatus);
                    component.setConnectionErrorMessage(connectionErrorMessage);
                    component.setConnectionErrorCode(connectionErrorCode);
                }
        }
        return RESULT.SUCCESS;
    }
    /**
     * Get the component configurations and update the DB.
     * 
     * @param calledFrom
     * 
     * @return result of the get configuration execution
     */
    TSTask.RESULT runGet(CalledFrom calledFrom) {
        try {
            // For a dropped component the task's reference is set to null, so getComponent returns
            // null afterwards, and nothing is fetched or stored.
            if (component.componentIsDroped()) {
                component = null;
                return RESULT.SUCCESS;
            }
            logger.info("Performing get for : " + component.getServerDNSName());
            // Fetches the component's info, then writes the component to the database. Any failure
            // in either step is only logged; status and error fields are left as they were.
            component.componentInfoNotification(calledFrom);
            CMService.getInstance().updateComponentInDB(component);
        } catch (Exception e) {
            logger.info("Get to component [" + component.toString() + "] failed : " + e.getMessage());
        }
        return RESULT.SUCCESS;
    }
    /**
     * Delete the component configurations on the component.
     * 
     * @param calledFrom
     * 
     * @return result of the delete component execution
     */
    TSTask.RESULT runDelete(CalledFrom calledFrom) {
        logger.info("Performing delete for : " + component.getServerDNSName());
        // Errors are cleared and INITIALIZING_DELETE is set before contacting the component.
        component.setConnectionErrorMessage(null);
        component.setConnectionErrorCode(null);
        component.setConnectionStatus(ConnectionStatus.INITIALIZING_DELETE);

        try {
            component.deleteNotification(calledFrom);
            // Persistence is removed only after deleteNotification succeeds. On any failure this
            // call is skipped and the status becomes DELETE_ERROR.
            CMService.getInstance().deleteComponentFromPersistence(component);
            logger.debug("delete to component [" + component.getServerDNSName() + "] is successfully ");
        } catch (ComponentManagementException e) {
            logger.info("Deletion of component [" + component.getServerDNSName() + "] failed : " + e.getErrorMassageKey());
            // Only a ComponentManagementException sets the delete-failed code. Other exceptions
            // leave the code null, as cleared above.
            component.setConnectionErrorCode("component.management.delete.failed");
            component.setConnectionStatus(ConnectionStatus.DELETE_ERROR);
        } catch (Exception e) {
            logger.info("Deletion of component [" + component.getServerDNSName() + "] failed : " + e.getMessage());
            component.setConnectionStatus(ConnectionStatus.DELETE_ERROR);
        }
        return RESULT.SUCCESS;
    }
    /**
     * Delete the component configurations without the component.
     * 
     * @param calledFrom
     * 
     * @return result of the delete component execution
     */
    TSTask.RESULT forceDelete(CalledFrom calledFrom) {
        logger.info("Performing force delete for : " + component.getServerDNSName());
        component.setConnectionErrorMessage(null);
        component.setConnectionErrorCode(null);
        component.setConnectionStatus(ConnectionStatus.INITIALIZING_DELETE);

        try {
            // The force-delete notification is sent on the converted object, not on the task's
            // component.
            ComponentType deleteComponent = ConvertUtil.convertDataProviderToComponentType(component);
            deleteComponent.forceDeleteNotification(calledFrom);
            
        } catch (Exception e) {
            // A failed notification is only logged; the status stays INITIALIZING_DELETE.
            logger.info("Delete component for [" + component.getServerDNSName() + "] failed : " + e.getMessage());
        } finally {
            // The finally block removes the component from persistence whether or not the
            // notification worked. An exception from this call is not caught and leaves
            // forceDelete and process.
            CMService.getInstance().deleteComponentFromPersistence(component);
        }
        return RESULT.SUCCESS;
    }
    /**
     * Register the component.
     * 
     * @param calledFrom
     * 
     * @return result of the register component execution
     */
    TSTask.RESULT runRegister(CalledFrom calledFrom) {
        logger.info("Performing register for : " + component.getServerDNSName());
        try {
            component.setConnectionErrorMessage(null);
            component.setConnectionErrorCode(null);
            component.registrationNotification(false, calledFrom);
            // Only after registration succeeds is the component marked pinged, made active and set
            // to INITIALIZING. The listener then reconciles that status.
            component.setPinged(true);
            if (!component.isActive())
                component.setActive(true);
            component.setConnectionStatus(ConnectionStatus.INITIALIZING);
            CMEventListener.getInstance().manageConnectionStatus(component, null, CMEventListener.CalledFrom.MANAGETHREAD);
            logger.debug("Registration to component [" + component.getServerDNSName() + "] successfully ");
        } catch (ComponentManagementException e) {
            logger.info("Registration to component [" + component.toString() + "] failed : " + e.getMessage());
            // Only null is checked here, unlike runUpdate, so an empty key is still stored as the
            // code. A key of null falls back to the connection-refused code.
            if (e.getErrorMassageKey() != null) {
                component.setConnectionErrorMessage(e.getErrorCode());
                component.setConnectionErrorCode(e.getErrorMassageKey());
            } else
                component.setConnectionErrorCode("component.tsim.reg.connection.refuse");
            component.setConnectionStatus(ConnectionStatus.REGISTRATION_ERROR);
        } catch (Exception e) {
            logger.info("Registration to component [" + component.toString() + "] failed : " + e.getMessage());
            // Other exceptions set REGISTRATION_ERROR without any code or message, since both were
            // cleared at the start.
            component.setConnectionStatus(ConnectionStatus.REGISTRATION_ERROR);
        }
        return RESULT.SUCCESS;
    }
    /**
     * Execute Heartbeat on the component.
     * 
     * @param calledFrom
     * 
     * @return result of the Heartbeat execution
     */
    TSTask.RESULT runHeartbeat(CalledFrom calledFrom) {
        // Same drop handling as runGet: the reference is nulled and the component is not
        // contacted.
        if (component.componentIsDroped()) {
            component = null;
            return RESULT.SUCCESS;
        }
        logger.info("Performing runheartbeat for : " + component.getServerDNSName());
        try {
            // Pinged is set before the call, so it stays true even if the heartbeat fails.
            if (!component.isPinged())
                component.setPinged(true);
            component.heartbeatNotification(calledFrom);
            component.setActive(true);
            // Only DISCONNECTED recovers to CONNECTED on a good heartbeat, with the message
            // cleared but not the code. States such as INITIALIZING_ERROR are left unchanged.
            if (component.getConnectionStatus().equals(ConnectionStatus.DISCONNECTED)) {
                component.setConnectionErrorMessage(null);
                component.setConnectionStatus(ConnectionStatus.CONNECTED);
            }
            logger.debug("heartbeat to component [" + component.getServerDNSName() + "] successfully ");
        } catch (Exception e) {
            // A failed heartbeat always makes the component inactive. Only CONNECTED or
            // DISCONNECTED becomes DISCONNECTED; for example, INITIALIZING stays INITIALIZING.
            component.setActive(false);
            logger.info("heartbeat to component [" + component.toString() + "] failed : " + e.getMessage());
            if (component.getConnectionStatus().equals(ConnectionStatus.CONNECTED) || component.getConnectionStatus().equals(ConnectionStatus.DISCONNECTED))
                component.setConnectionStatus(ConnectionStatus.DISCONNECTED);
        }
        return RESULT.SUCCESS;
    }
    /**
     * Execute the Initialization of the component.
     * 
     * @param calledFrom
     * 
     * @return result of the Initialization execution
     */
    TSTask.RESULT runInitialization(CalledFrom calledFrom) {
        logger.info("Performing initialization for [ " + component.getServerDNSName() + " ]");
        // INITIALIZING is set before the call, so on failure the check below normally sees
        // INITIALIZING unless the notification itself changed the status.
        component.setConnectionStatus(ConnectionStatus.INITIALIZING);
        try {
            component.setConnectionErrorMessage(null);
            component.setConnectionErrorCode(null);
            component.initializationNotification(calledFrom);
            if (!component.isActive())
                component.setActive(true);
            // On success the status becomes CONNECTED, whatever the notification may have set.
            if (!component.getConnectionStatus().equals(ConnectionStatus.CONNECTED))
                component.setConnectionStatus(ConnectionStatus.CONNECTED);
            logger.debug("Initialization of component [" + component.getServerDNSName() + "] successfully ");
        } catch (ComponentManagementException e) {
            logger.info("Initilization to component [" + component.getServerDNSName() + ", Status : " + component.getConnectionStatus() + "] failed : " + e.getMessage());
            // If the notification already set ERROR or INITIALIZING_ERROR, that status and its
            // error details are kept. Otherwise the exception's details are recorded and
            // INITIALIZING_ERROR is set.
            if (!component.getConnectionStatus().equals(ConnectionStatus.ERROR) && !component.getConnectionStatus().equals(ConnectionStatus.INITIALIZING_ERROR)) {
                // The message was cleared at the start, so it is non-null here only if the
                // notification set one. That message is preferred over the exception's.
                if (component.getConnectionErrorMessage() == null)
                    component.setConnectionErrorMessage(e.getMessage());
                component.setConnectionErrorCode(e.getErrorCode());
                component.setConnectionStatus(ConnectionStatus.INITIALIZING_ERROR);
            }
        } catch (Exception e) {
            logger.info("Initilization to component [" + component.getServerDNSName() + ", Status : " + component.getConnectionStatus() + "] failed : " + e.getMessage());
            // Same status rule as above, but no code or message is recorded for these exceptions.
            if (!component.getConnectionStatus().equals(ConnectionStatus.ERROR) && !component.getConnectionStatus().equals(ConnectionStatus.INITIALIZING_ERROR))
                component.setConnectionStatus(ConnectionStatus.INITIALIZING_ERROR);
        }
        return RESULT.SUCCESS;
    }

    /**
     * Returns the server ID captured at construction, so every task built for the same server ID
     * shares one group key.
     */
    @Override public String getTaskGroupKey() {
        return key;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public ComponentType getComponent() {
        return component;
    }

    /**
     * Replacing the component changes neither the group key nor the management client, which both
     * come from the constructor's component.
     */
    public void setComponent(ComponentType component) {
        this.component = component;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
