package com.zaldetra.sas.ngp.service.message;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Contract for sending and receiving NGP messages from one location. The location must be set
 * before the default destination. Listeners are registered by reply correlation ID, by message
 * type, or for every message at the location. One sendAndWait returns a single reply or null. The
 * other collects every reply until a full timeout passes with none arriving.
 */
public interface NGPMessageService
{
    /**
     * Send an NGP message with an acknowledgement behaviour specified by the message
     * itself. Use this to send simple NGP messages.
     *
     * @param aMessage The message to send.
     * @throws Exception error sending the message
     */
    void send(NGPMessage aMessage) throws Exception;

    /**
     * Send an NGP message that receives a reply of the specified type or nothing after a timeout period.
     *
     * @param aSendMessage The message to send.
     * @param aTimeout     amount of time to wait from sending before giving up
     * @param aTimeUnit    unit of time such as TimeUnit.SECONDS
     * @return the reply or null if timedout
     */
    NGPMessage sendAndWait(NGPMessage aSendMessage, long aTimeout, TimeUnit aTimeUnit) throws Exception;

    /**
     * Send an NGP message and wait all replies for that request until no other reply have been receive in the specified timeout.
     *
     * @param aSendMessage The message to send.
     * @param aTimeout     amount of time to wait from sending before giving up
     * @return the reply list or null if no one reply has been received
     */
    ArrayList<NGPMessage> sendAndWait(NGPMessage aSendMessage, long aTimeout) throws Exception;
    
    /**
     * Add a message listener that receives replies for a specific request message using its
     * messageID as correlator.
     */
    void addMessageListenerForReply(String aMessageID, NGPMessageListener aListener);

    /**
     * Adds a special message listener that receives messages of the specified type as they
     * arrive. Use it to handle a specific type of messages or events in an asynchronous manner.
     */
    void addMessageListenerForType(String aType, NGPMessageListener aListener);

    /**
     * Adds a message listener that receives all messages for the current location.
     * Compare with addMessageListenerForType.
     */
    void addMessageListener(NGPMessageListener aListener);

    /**
     * Remove a message listener added with addMessageListener.
     */
    void removeMessageListener(NGPMessageListener aListener);

    /**
     * Synchronously receive a message of a specified type, or a general message if type
     * is null. This behaviour is intended for receiving synchronous general replies f.ex.
     * ACK or NACK, or special reply messages.
     */
    NGPMessage receive(String aType, long aTimeout, TimeUnit aTimeUnit) throws Exception;

    /**
     * Sets the NGPDestination of this service. This message routing profile is used for
     * all communication of this agent to external entities.
     */
    void setLocation(NGPDestination aAddress);

    /**
     * Gets the location set with setLocation.
     */
    NGPDestination getLocation();

    /**
     * Sets the default NGPdestination to which messages are dispatched if their
     * destination header property is null. Requires the setLocation to be set before.
     */
    void setDefaultDestination(NGPDestination aDestination);

    /**
     * Gets the default NGPdestination to which messages are dispatched if their
     * destination header property is null.
     */
    NGPDestination getDefaultDestination();

    /**
     * Called by the manager when there were changes to the configuration or routing
     * profile.
     */
    void handleConfigChanges();

    /**
     * Check if the agent that receives messages from this destination is
     * connected or not.
     * 
     * @param aDestination the destination to check
     * @return <code>true</code> if there is at least one receiving agent, false if not
     */
    boolean isConnectedTo(NGPDestination aDestination) throws NoRouteToNGPDestinationException, UnknownNGPDestinationException, Exception;

    /**
     * Registers a listener told through destinationAvailable and destinationUnavailable when a
     * destination's reachability changes.
     */
    void subscribeDestinationStatusListener(NGPDestinationStatusListener aListener);
}
