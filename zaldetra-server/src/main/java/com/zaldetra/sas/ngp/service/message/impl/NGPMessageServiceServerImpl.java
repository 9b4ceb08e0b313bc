/*
 * Server-side messaging implementation: a lazily created singleton that takes the TS server
 * destination as its own location and initializes the JMS transport for it on construction.
 * route() decides for each message whether to deliver it in this JVM or hand it to the JMS
 * transport, and how a routing failure is reported. Connectivity queries and status subscriptions
 * go to the JMS destination watcher, and configuration changes re-initialize the transport.
 */
package com.zaldetra.sas.ngp.service.message.impl;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPDestinationStatusListener;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.NGPNAckMessage;
import com.zaldetra.sas.ngp.service.message.NoRouteToNGPDestinationException;
import com.zaldetra.sas.ngp.service.message.UnknownNGPDestinationException;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

public class NGPMessageServiceServerImpl extends NGPMessageServiceBaseImpl implements NGPMessageService
{
    private static String mClassName = NGPMessageServiceServerImpl.class.getName();
    protected static NGPMessageServiceServerImpl instance = null;
    private static final Log LOGGER = LogManager.getInstance().getLogger(NGPMessageServiceServerImpl.class);

    /**
     * Synchronized so that concurrent callers create at most one instance; a constructor failure
     * is logged, instance stays null and getInstance() then throws.
     */
    public static synchronized void init()
    {
        if (instance == null) {
            try {
                instance = new NGPMessageServiceServerImpl();
            } catch (Exception e) {
                LOGGER.error("BMC_TS-PL000122E", e);
            }
        }
    }

    public static NGPMessageServiceServerImpl getInstance()
    {
        if (instance == null) {
            throw new IllegalStateException("NGPMessageServiceServerImpl may have failed to initialized. Or else getInstance() is called before it is done being initialized.");
        } else {
            return instance;
        }
    }

    public NGPMessageServiceServerImpl() throws Exception
    {
        mMyLocation = NGPDestination.getTSServer();
        // An exception here aborts construction and reaches init(), which logs it.
        JMSMessageTransport.init(mMyLocation);
    }

    /**
     * Re-initializes the transport for the current location when needed; failures are only logged,
     * so config handling never throws.
     */
    @Override
    public void handleConfigChanges() {
        try {
            JMSMessageTransport.mayBeReInit(mMyLocation);
        } catch (Exception e) {
            LOGGER.error("BMC_TS-PL000051E", e);
        }
    }

    public static boolean isValid() {
        return true;
    }

    public static boolean isPlatformRequiredForStartup() {
        return true;
    }

    /**
     * Example: on the TS server with server ID 2, a message for a JServer with ID 2 is delivered
     * locally, one for ID 5 goes out via sendTSToJS, and one for an agent controller goes via
     * sendTSToAC; other destination types, or a location that is not a TS server, send nothing.
     */
    @Override
    protected void route(NGPMessage message, boolean calledFromClientThread) throws Exception
    {
        // The filters are checked first, so message.toString() is only built when the message
        // would actually be logged.
        if (LOGGER.isDebugEnabled() && passDebugFilter(message.getType()) && passDebugFilter(message.getReplyTo(), message.getDestination())) {
            LOGGER.debug(mClassName + " NGPMS(" + mMyLocation.getType() + "): route Message = " + message.toString());
        }

        NGPDestination destination = message.getDestination();
        if (mMyLocation.equals(destination)) {
            // Message is for this JVM, just deliver it.
            deliverMessage(message);

        } else {
            try {

                if (mMyLocation.isTSServer()) {
                    // TS Server is sending a message to another destination

                    int toServerID = destination.getServerID();
                    if (destination.isJServer() || destination.isPatrolAgent() || destination.isIntegrationService()) {
                        // Message is for a TS related Destination, send as JMS

                        if (mMyLocation.getServerID() == toServerID) {
                            // Delivery local msgs directly instead of routing them through message box.
                            deliverMessage(message);
                        } else {
                            // Message is for a different TSServer, send as JMS
                            JMSMessageTransport.sendTSToJS(message, toServerID);
                        }
                    }
                    else if (destination.isAgentController()) {
                        // Message is for an agent controller, send as JMS
                        JMSMessageTransport.sendTSToAC(message, toServerID);
                    }
                }
            } catch (Exception e) {
                // Client-thread callers get the exception back; on other threads nobody is
                // waiting, so the failure is logged and, if the message asks for it, answered with
                // a NAck carrying code -1.
                if (calledFromClientThread) {
                    // Rethrow the exception. This will be handled properly at higher level.
                    throw e;
                } else {
                    LOGGER.debug(() -> "Failure in message routing for " + message);

                    if (message.isNegativeAckNeeded()) {
                        // NAck and reply the original sender with the info about this failure.
                        NGPNAckMessage nack = NGPNAckMessage.nack(message, -1, "Unexpected Error", e);
                        this.send(nack);
                    }
                }
            }
        }
    }

    /**
     * Always throws, whatever the argument.
     */
    @Override
    public void setPatrolMessageTransportImpl(PatrolMessageTransport impl) {
        throw new IllegalStateException("Not implemented");
    }

    /**
     * Only the TS server asking about a JServer on another server ID consults the watcher, for
     * example ID 2 asking about a JServer with ID 5; every other pair, including the same server
     * ID, is reported connected without a check.
     */
    @Override
    public boolean isConnectedTo(NGPDestination destination) throws NoRouteToNGPDestinationException, UnknownNGPDestinationException, Exception {
        if (mMyLocation.isTSServer() && destination.isJServer()) {
            if (destination.getServerID() != this.getLocation().getServerID()) {
                return NGPJMSDestinationWatcher.getInstance().isConnectedTo(destination);
            }
        }
        return true;
    }

    @Override
    public void subscribeDestinationStatusListener(NGPDestinationStatusListener statusListener) {
        NGPJMSDestinationWatcher.getInstance().subscribeDestinationStatusListener(statusListener);
    }
}
