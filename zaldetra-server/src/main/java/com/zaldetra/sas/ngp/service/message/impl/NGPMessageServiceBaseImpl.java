/*
 * Implements the shared part of a message service: preparing outgoing messages, keeping three
 * registries of listeners, dispatching incoming messages to them, and optional debug filters. A
 * send goes through prepareMessageToSend, which stamps a fresh ID, a default destination when none
 * is set, and a timestamp, and then through route, which a subclass must override because the base
 * version only throws. sendAndWait and receive register a temporary listener in the correlation
 * map before waiting on a bounded queue, and drop it in a finally block. deliverMessage hands a
 * message to the correlation, type and full-listener registries in that order, then answers the
 * built-in test message types.
 */
package com.zaldetra.sas.ngp.service.message.impl;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPDestinationStatusListener;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageListener;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.NGPTextMessage;
import com.zaldetra.sas.ngp.service.message.NoRouteToNGPDestinationException;
import com.zaldetra.sas.ngp.service.message.UnknownNGPDestinationException;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A base implementation of the message service. All implementations share the same basic methods.
 */
public abstract class NGPMessageServiceBaseImpl
        implements NGPMessageService {

    /**
     * Prefix for the constructor's debug log lines about the inclusion filters.
     */
    private static String mClassName = NGPMessageServiceBaseImpl.class.getSimpleName();


    /**
     * The location that this node represents.
     */
    protected NGPDestination mMyLocation;

    /**
     * The destination used when a message has no destination set.
     */
    protected NGPDestination mDefaultDestination;

    /**
     * A map of messages waiting on replies.  Keyed by correlation id.
     */
    protected Map<String, NGPMessageListener> mListenerByCorrelationID = new ConcurrentHashMap<String, NGPMessageListener>();

    /**
     * A map of messages waiting based on type.
     */
    protected Map<String, List<NGPMessageListener>> mListenersByType = new ConcurrentHashMap<String, List<NGPMessageListener>>();

    /**
     * Full message listeners.
     */
    protected List<NGPMessageListener> mListeners = new CopyOnWriteArrayList<NGPMessageListener>();

    /**
     * Debug inclusion filters read by the two passDebugFilter methods; an empty set means that
     * filter does not restrict anything.
     */
    protected Set<NGPDestination> mNodeSetDebugInclusionFilter = new HashSet<NGPDestination>();
    protected Set<NGPDestination.Type> mNodeTypeSetDebugInclusionFilter = new HashSet<NGPDestination.Type>();
    protected Set<String> mMessageTypeDebugInclusionFilter = new HashSet<String>();

    /**
     * Property keys named in the constructor's log output when a filter term is rejected or the
     * filter contents are reported.
     */
    protected static final String PROPERTY_NODE_INCLUSION_FILTER = "bppm.message_service.debug.include.nodes";
    protected static final String PROPERTY_NODE_TYPE_INCLUSION_FILTER = "bppm.message_service.debug.include.node.types";
    protected static final String PROPERTY_MESSAGE_TYPE_INCLUSION_FILTER = "bppm.message_service.debug.include.message.types";



       /**
     * Constants reflect test messages
     */
    public final static String TEST_MAP = "TEST_MAP";
    /**
     * deliverMessage answers a TEST_MAP_REQUEST with a map reply of type TEST_MAP_REPLY.
     */
    public final static String TEST_MAP_REQUEST = "TEST_MAP_REQUEST";
    public final static String TEST_MAP_REPLY = "TEST_MAP_REPLY";

    /**
     * deliverMessage answers a TEST_TABLE_REQUEST with a map reply of type TEST_TABLE_REPLY.
     */
    public final static String TEST_TABLE = "TEST_TABLE";
    public final static String TEST_TABLE_REQUEST = "TEST_TABLE_REQUEST";
    public final static String TEST_TABLE_REPLY = "TEST_TABLE_REPLY";

    /**
     * TEST_TEXT, TEST_MAP and TEST_TABLE are only acknowledged; a TEST_TEXT_REQUEST gets a text
     * reply of type TEST_TEXT_REPLY.
     */
    public final static String TEST_TEXT = "TEST_TEXT";
    public final static String TEST_TEXT_REQUEST = "TEST_TEXT_REQUEST";
    public final static String TEST_TEXT_REPLY = "TEST_TEXT_REPLY";



    /**
     * Capacity of the reply queue in the multi-reply sendAndWait, read from the messageQueueSize
     * property and 500 when it is not set.
     */
    private static final int MESSSAGE_QUEUE_SIZE = AppProperties.getInstance().getPropertyAsInt("messageQueueSize", 500);



    private static final Log LOGGER = LogManager.getInstance().getLogger(NGPMessageServiceBaseImpl.class);

    /**
     * Builds the three debug inclusion filters from comma-separated terms and logs each filter's
     * resulting contents, or "<BLANK>" when it is empty.
     */
    public NGPMessageServiceBaseImpl() {
    	// Debug inclusion filters; the configuration values are empty, so the filters stay empty.
    	String nodesProperty = "";
        if ((nodesProperty != null) && (nodesProperty.length() > 0)) {
            String[] terms = nodesProperty.split(",");
            for (String term : terms) {
                // A term that cannot be turned into a destination is logged and skipped, so one
                // bad term does not stop the rest from being parsed.
                try {
                    NGPDestination d = new NGPDestination(term);
                    mNodeSetDebugInclusionFilter.add(d);
                } catch (Exception e) {
                    LOGGER.info("BMC_TS-PL000047I", term, PROPERTY_NODE_INCLUSION_FILTER);
                }
            }
        }

        // Joins the filter entries with commas for the log line; the length check puts a comma
        // before every entry but the first, so two entries give one comma.
        if (!mNodeSetDebugInclusionFilter.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (NGPDestination destination : mNodeSetDebugInclusionFilter) {
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(destination.toCmdLineString());
            }
            LOGGER.debug(() -> mClassName + PROPERTY_NODE_INCLUSION_FILTER + "=" + sb.toString());
        } else {
            LOGGER.debug(() -> mClassName + PROPERTY_NODE_INCLUSION_FILTER + "=<BLANK>");
        }

        String nodeTypesProperty = "";
        if ((nodeTypesProperty != null) &&
                (nodeTypesProperty.length() > 0)) {
            String[] terms = nodeTypesProperty.split(",");
            for (String term : terms) {
                try {
                    // getByKeyword returning null and it throwing are both logged as errors, and
                    // in either case the term is left out of the type filter.
                    NGPDestination.Type type = NGPDestination.Type.getByKeyword(term);
                    if (type != null) {
                        mNodeTypeSetDebugInclusionFilter.add(type);
                    } else {
                        LOGGER.error("BMC_TS-PL000048E", term, PROPERTY_NODE_TYPE_INCLUSION_FILTER);
                    }
                } catch (Exception e) {
                    LOGGER.error("BMC_TS-PL000048E", e);
                }

            }
        }

        if (!mNodeTypeSetDebugInclusionFilter.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (NGPDestination.Type type : mNodeTypeSetDebugInclusionFilter) {
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(type.toString());
            }
            LOGGER.debug(() -> mClassName + PROPERTY_NODE_TYPE_INCLUSION_FILTER + "=" + sb.toString());
        } else {
            LOGGER.debug(() -> mClassName + PROPERTY_NODE_TYPE_INCLUSION_FILTER + "=<BLANK>");
        }

        String messageTypesProperty = "";
        if ((messageTypesProperty != null) && (messageTypesProperty.length() > 0)) {
            String[] terms = messageTypesProperty.split(",");
            for (String term : terms) {
                // Empty terms are skipped: a value like "A,,B" splits into "A", "", "B" and only
                // "A" and "B" are added.
                if ((term != null) && (term.length() > 0)) {
                    mMessageTypeDebugInclusionFilter.add(term);
                }
            }
        }

        if (!mMessageTypeDebugInclusionFilter.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String type : mMessageTypeDebugInclusionFilter) {
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(type.toString());
            }
            LOGGER.debug(() -> mClassName + PROPERTY_MESSAGE_TYPE_INCLUSION_FILTER + "=" + sb.toString());
        } else {
            LOGGER.debug(() -> mClassName + PROPERTY_MESSAGE_TYPE_INCLUSION_FILTER + "=<BLANK>");
        }

    }


    /**
     * Sends the given message.
     *
     * @param message
     * @throws Exception
     * @see com.zaldetra.sas.ngp.service.message.NGPMessageService
     */
    public void send(NGPMessage message) throws Exception {
        // Must run before route so the message already carries its ID, destination and timestamp
        // when it is routed.
        prepareMessageToSend(message);

        route(message, true);
    }

    public NGPMessage sendAndWait(NGPMessage message, long timeout, TimeUnit timeUnit)
            throws Exception {
        // The generated message ID is also the key of the reply listener, so a reply is matched
        // when its correlation ID equals this ID.
        String messageID = prepareMessageToSend(message);

        // Capacity 1 with offer means only the first reply is kept; any later replies for the same
        // ID are dropped without blocking the delivering thread.
        final BlockingQueue<NGPMessage> q = new ArrayBlockingQueue<NGPMessage>(1);

        // Registered before route so a reply that arrives before the wait starts is not missed.
        addMessageListenerForReply(messageID, new NGPMessageListener() {
            public void onMessage(NGPMessage message) {
                q.offer(message);
            }
        });

        route(message, true);

        LOGGER.debug(() -> "Message : " + message);


        try {

            // Returns null if no reply arrives within the timeout.
            NGPMessage m = q.poll(timeout, timeUnit);

            // Also removes the listener under the reply's own correlation ID, which can differ
            // from messageID when that reply was matched to some other waiter.
            if (m != null) {
                String correlationID = m.getCorrelationID();
                if (correlationID != null) {
                    // clear the transient stored listener
                    NGPMessageListener listener = mListenerByCorrelationID.get(correlationID);
                    if (listener != null) {
                        mListenerByCorrelationID.remove(correlationID);
                    }
                }
            }

            return m;
        }
        catch (InterruptedException e) {
            throw e;
        }
        finally {
            // Always unregisters the listener, on success, timeout or interruption, so the
            // correlation map does not keep entries for finished waits.
            mListenerByCorrelationID.remove(messageID);
        }
    }

    /**
     * Collects replies until one of type COMPLETED arrives or a wait times out, returning all
     * collected replies in arrival order, the COMPLETED one included.
     */
    public ArrayList<NGPMessage> sendAndWait(NGPMessage message, long timeout)
            throws Exception {
        String messageID = prepareMessageToSend(message);
        ArrayList<NGPMessage> ngpMsgs = new ArrayList<NGPMessage>();

        BlockingQueue<NGPMessage> q = new ArrayBlockingQueue<NGPMessage>(MESSSAGE_QUEUE_SIZE);

        addMessageListenerForReply(messageID, new NGPMessageListener() {
            public void onMessage(NGPMessage message) {
                q.add(message);
            }
        });

        route(message, true);

        LOGGER.debug(() -> "Message : " + message);


        try {

            // collect replies until a COMPLETED message arrives or the wait times out
            boolean flag = true;
            while (flag) {

                // A timeout of zero or less returns an empty list at once, without waiting for any
                // reply.
                if (timeout > 0) {

                    // The timeout is in seconds and applies to each poll, not to the whole call:
                    // with timeout 5 and a reply every 4 seconds, the loop keeps waiting until
                    // COMPLETED arrives.
                    NGPMessage m = q.poll(timeout, TimeUnit.SECONDS);
                    if (m != null) {
                        ngpMsgs.add(m);
                        String type = m.getType();
                        // The type comparison ignores case, so "completed" also ends the loop.
                        if ("COMPLETED".equalsIgnoreCase(type)) {
                            flag = false;

                            String correlationID = m.getCorrelationID();
                            if (correlationID != null) {
                                // clear the transient stored listener
                                NGPMessageListener listener = mListenerByCorrelationID.get(correlationID);
                                if (listener != null) {
                                    mListenerByCorrelationID.remove(correlationID);
                                }
                            }

                        }

                    } else {
                        // A poll that times out ends the loop, and the replies gathered so far are
                        // returned.
                        flag = false;
                    }
                } else {
                    flag = false;
                }
            }

            return ngpMsgs;
        }
        catch (InterruptedException e) {
            throw e;
        }
        finally {
            mListenerByCorrelationID.remove(messageID);
        }
    }

    /**
     * Does the common things for prepare a message to be sent.
     *
     * @param message THe message.
     * @return the generated message id
     */
    private String prepareMessageToSend(NGPMessage message) {
        // A new ID is generated on each call, so a message sent twice gets a different ID each
        // time.
        String messageID = NGPUUIDGenerator.getUUID();

        message.setMessageID(messageID);

        // A destination already set on the message is kept; only a missing one is replaced, and
        // with no default destination the send fails before anything is routed.
        if (message.getDestination() == null) {
            NGPDestination defaultDestination = getDefaultDestination();

            if (defaultDestination == null) {
                throw new IllegalStateException("Message missing destination and no default destination set.");
            }

            message.setDestination(defaultDestination);
        }

        message.setTimestamp(System.currentTimeMillis());
        return messageID;
    }


    /**
     * Waits for one message whose correlation ID matches the given ID, without sending anything;
     * returns null on timeout.
     */
    public NGPMessage receive(String correlationID, long timeout, TimeUnit timeUnit)
            throws Exception {
        final BlockingQueue<NGPMessage> q = new ArrayBlockingQueue<NGPMessage>(1);

        final NGPMessageListener replyListener = new NGPMessageListener() {
            public void onMessage(NGPMessage message) {
                q.offer(message);
            }
        };
        addMessageListenerForReply(correlationID, replyListener);

        try {
            NGPMessage m = q.poll(timeout, timeUnit);
            return m;
        }
        catch (InterruptedException e) {
            throw e;
        }
        finally {
            // The two-argument remove deletes the entry only if it still maps to this listener, so
            // a listener registered later under the same ID is kept.
            mListenerByCorrelationID.remove(correlationID, replyListener);
        }
    }

    /**
     * Add a message listener that expects to receive a reply message with the given correlation id.
     *
     * @param correlationID The correlation id.
     * @param listener      The listener.
     * @see com.zaldetra.sas.ngp.service.message.NGPMessageService
     */
    public void addMessageListenerForReply(String correlationID, NGPMessageListener listener) {
        // Only one listener is kept per correlation ID; a second registration with the same ID
        // replaces the first.
        mListenerByCorrelationID.put(correlationID, listener);
    }

    public void addMessageListenerForType(String type, NGPMessageListener listener) {
        // computeIfAbsent on the concurrent map creates each type's list once, so threads adding
        // listeners for a new type at the same time share one list.
        List<NGPMessageListener> listenerList = mListenersByType.computeIfAbsent(type,
                k -> new CopyOnWriteArrayList<NGPMessageListener>());
        listenerList.add(listener);
    }

    /**
     * Add a message listener that will receive all messages. The message listener will remain in the list until it is
     * removed.
     *
     * @param listener The listener
     * @see com.zaldetra.sas.ngp.service.message.NGPMessageService
     */
    public void addMessageListener(NGPMessageListener listener) {
        // Adding the same listener twice makes it receive each message twice;
        // removeMessageListener removes one occurrence per call.
        mListeners.add(listener);
    }

    /**
     * Removes a message listener from the list.
     *
     * @param listener
     * @see com.zaldetra.sas.ngp.service.message.NGPMessageService
     */
    public void removeMessageListener(NGPMessageListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Sets the location that this node represents.
     *
     * @param location The location
     */
    public void setLocation(NGPDestination location) {
        mMyLocation = location;
    }

    /**
     * Gets the location that this node represents.
     *
     * @return location
     */
    public NGPDestination getLocation() {
        return mMyLocation;
    }

    /**
     * Sets the default destination that is used when a message address has not been set.
     *
     * @param destination
     */
    public void setDefaultDestination(NGPDestination destination) {
        mDefaultDestination = destination;
    }

    /**
     * Gets the default destination that is used when a message address has not been set.
     *
     */
    public NGPDestination getDefaultDestination() {
        return mDefaultDestination;
    }

	public abstract void setPatrolMessageTransportImpl(PatrolMessageTransport transport);

	/**
     * Null basic method as the config changes are not handled by basic implementation.
     */
    public void handleConfigChanges() {
    	//no-op
    }

    public abstract boolean isConnectedTo(NGPDestination destination)
            throws NoRouteToNGPDestinationException, UnknownNGPDestinationException, Exception;



    /**
     * Status listeners are ignored here; nothing is stored or notified.
     */
    public void subscribeDestinationStatusListener(NGPDestinationStatusListener statusListener) {
    	//no-op
    }

    /**
     * Base version always throws, so send and both sendAndWait methods fail unless a subclass
     * overrides route.
     */
    protected void route(NGPMessage message, boolean calledFromClientThread)
            throws Exception {
        throw new IllegalStateException("route() is implemented in Agent and Server Impl only.");
    }

    /**
     * Deliver message to any interested listeners.
     *
     * @param message
     */
    protected void deliverMessage(NGPMessage message) {
        // check for correlation id match
        String correlationID = message.getCorrelationID();
        // A message without a correlation ID skips reply listeners and goes straight to type
        // matching.
        if (correlationID != null) {
            NGPMessageListener listener = mListenerByCorrelationID.get(correlationID);
            if (listener != null) {
                listener.onMessage(message);
            }
        }

        // check for message type match

        String messageType = message.getType();
        if (messageType != null) {
            List<NGPMessageListener> listenerList = mListenersByType.get(messageType);
            if (listenerList != null) {
                // Iterates a copy-on-write list, so listeners added or removed during delivery do
                // not change this loop.
                for (NGPMessageListener listener : listenerList) {
                    listener.onMessage(message);
                }
            }
        }
        // then check full message listeners
        for (NGPMessageListener listener : mListeners) {
            listener.onMessage(message);
        }
        
        // Built-in test handling runs after every listener has seen the message.
        if (TEST_MAP.equals(messageType) ||
                TEST_TEXT.equals(messageType) ||
                TEST_TABLE.equals(messageType)) {
            // Only messages that ask for a positive acknowledgement are acknowledged, and a failed
            // acknowledgement is ignored.
            if (message.isPositiveAckNeeded()) {
                try {
                    message.acknowledge();
                } catch (Exception e) {
                    // Ignore
                }
            }
        } else if (TEST_MAP_REQUEST.equals(messageType)) {
            // replyTo builds a reply to the incoming request with the reply type, which send then
            // stamps with a new ID and routes.
            NGPMapMessage reply = NGPMapMessage.replyTo(message, TEST_MAP_REPLY);
            reply.setString("msg", "received test message");
            try {
                // Send failures are logged and not rethrown, so a failed test reply does not
                // escape from deliverMessage.
                send(reply);
            } catch (Exception e) {
                LOGGER.error("BMC_TS-PL000049E", e);
            }
        } else if (TEST_TABLE_REQUEST.equals(messageType)) {
            NGPMapMessage reply = NGPMapMessage.replyTo(message, TEST_TABLE_REPLY);
            reply.setString("msg", "received test message");
            try {
                send(reply);
            } catch (Exception e) {
                LOGGER.error("BMC_TS-PL000049E", e);
            }
        } else if (TEST_TEXT_REQUEST.equals(messageType)) {
            NGPTextMessage reply = NGPTextMessage.replyTo(message, TEST_TEXT_REPLY);
            reply.setText("received test message");
            try {
                send(reply);
            } catch (Exception e) {
                LOGGER.error("BMC_TS-PL000049E", e);
            }
        }
    }



    /**
     * Check if message passes debug filter.
     *
     * @param source      The source.
     * @param destination The destination.
     * @return True if message passes the filter, false otherwise.
     */
    @SuppressWarnings("RedundantIfStatement")
    protected boolean passDebugFilter(NGPDestination source, NGPDestination destination) {
        // With a source, the type filter passes if either end's type is listed; for example, a
        // filter holding TS passes an AC-to-TS message. Without a source, only the destination is
        // checked.
        if (!mNodeTypeSetDebugInclusionFilter.isEmpty()) {
            if (source != null) {
                if (!mNodeTypeSetDebugInclusionFilter.contains(source.getType()) &&
                        !mNodeTypeSetDebugInclusionFilter.contains(destination.getType())) {
                    return false;
                }
            } else {
                if (!mNodeTypeSetDebugInclusionFilter.contains(destination.getType())) {
                    return false;
                }
            }
        }

        // The node filter uses the same either-end rule, and a message must pass both the node
        // filter and the type filter.
        if (!mNodeSetDebugInclusionFilter.isEmpty()) {
            if (source != null) {
                if (!mNodeSetDebugInclusionFilter.contains(source) &&
                        !mNodeSetDebugInclusionFilter.contains(destination)) {
                    return false;
                }
            } else {
                if (!mNodeSetDebugInclusionFilter.contains(destination)) {
                    return false;
                }
            }
        }

        // Reached when each non-empty filter has matched the source or the destination.
        return true;
    }

    /**
     * Check if message passes debug filter.
     *
     * @param messageType The message type.
     * @return True if message passes the filter, false otherwise.
     */
    protected boolean passDebugFilter(String messageType) {
        // When the message type filter is non-empty, only the listed message types pass; when it
        // is empty, every type passes.
        if (!mMessageTypeDebugInclusionFilter.isEmpty()) {
            if (mMessageTypeDebugInclusionFilter.contains(messageType)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

}
