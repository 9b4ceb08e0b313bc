/*
 * Base class for the delegate listeners. Subclasses add message types to a per-instance set, and
 * init subscribes the instance to the message service once per type.
 */
package com.zaldetra.truesight.platform.etl.jms.msg.listener;

import com.zaldetra.sas.ngp.service.message.NGPMessageListener;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * Base listener that registers itself with the message service for each of its message types.
 */
public abstract class TSServerMessageServiceListener implements NGPMessageListener {

    static String logPref = "TSServerMessageServiceListener";

    private Set<String> messageTypes = new HashSet<String>();

    public void init() {
        NGPMessageServiceImpl messageService = NGPMessageServiceImpl.getInstance();
        for (String msgType : messageTypes) {
            messageService.addMessageListenerForType(msgType, this);
        }
    }

    /**
     * @return the messageTypes
     */
    public Set<String> getMessageTypes() {
        return messageTypes;
    }

    /**
     * @param messageTypes
     *            the messageTypes to set
     */
    public void setMessageTypes(Set<String> messageTypes) {
        // Stores the given set itself, so later changes by the caller are seen by init and
        // addMessageType.
        this.messageTypes = messageTypes;
    }

    public void addMessageType(String messageType) {
        messageTypes.add(messageType);
    }

    public boolean removeMessageType(String messageType) {
        // Only edits the set and makes no call to the message service, so a subscription made
        // earlier by init is left in place.
        return messageTypes.remove(messageType);
    }
}
