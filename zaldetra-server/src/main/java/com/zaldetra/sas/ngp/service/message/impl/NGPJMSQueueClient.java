package com.zaldetra.sas.ngp.service.message.impl;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPDestination.Type;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage.DeliveryMode;
import com.zaldetra.sas.ngp.service.message.NGPMessageListener;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * NGPJMSQueueClient is responsible for connecting to Central Server and Leaf Server and receiving and
 * delivering the incoming messages. It will also send the outgoing messages to specified destination.
 *
 */

@SuppressWarnings("restriction")
public class NGPJMSQueueClient implements MessageListener {


    static String      mClassName = NGPJMSQueueClient.class.getSimpleName();
    static final String DEST_SEVER_ID = "dsid";
    static String MSGTYPE_NGPOBJMSG = "NGPMSG";
    private static final String NGP_JS_QUEUE_NAME = "queue/NGPJSQueue";
    private static final String NGP_AC_QUEUE_NAME = "queue/NGPACQueue";
    private static final String NGP_JS_GD_QUEUE_NAME = "queue/NGPJSGDQueue";
    private static final String NGP_AC_GD_QUEUE_NAME = "queue/NGPACGDQueue";
    private static final String NGP_TS_QUEUE_NAME = "queue/NGPTSQueue";
    private static final String NGP_TS_GD_QUEUE_NAME = "queue/NGPTSGDQueue";

    private String             mCsHostName;
    private String             mMyHostName;
    private int                mCsJndiPort;
    private int                mMyJndiPort;
    private int                 mCsJmsPort;
    private int                 mMyJmsPort;
    private int                 mMyServerId = 0;
    private NGPDestination.Type mMyDestinationType;
    private boolean             mIsCentralServer;
    private NGPJMSConnection   mLocalConnection;
    private NGPJMSConnection   mCSConnection;
    private Map<Integer, NGPJMSConnection> mLeafConnections               = new HashMap<Integer, NGPJMSConnection>();

    private NGPMessageListener mNGPMsgListener;
    private int        mNonGDMsgExpiryTime;


    private static final  Log LOGGER       =
            LogManager.getInstance().getLogger(NGPJMSQueueClient.class);



    /**
     * Initializes and registers the NGPMessageListener without any leaf servers.
     *
     * @param msgListener the msg listener
     * @throws Exception the exception
     */

    public void initialize(NGPMessageListener msgListener) throws Exception
    {
       initialize(msgListener, null);
    }


    /**
     * Initialize and registers the NGPMessageListener and create connection to other servers if it is TS.
     *
     * @param msgListener the message listener
     * @param leafServers the leaf servers
     * @throws Exception the exception
     */
    public void initialize(NGPMessageListener msgListener, Collection<IComponentType> leafServers) throws Exception
    {

        setNGPMessageListener(msgListener);
        // The connection to this server's own broker carries the guaranteed sends and the sends to
        // this server.
        mLocalConnection = new NGPJMSConnection(getMyHostName(), getMyJndiPort(), getMyJmsPort(), this);
        mLocalConnection.connect();
        mLocalConnection.createGDMsgSender(NGP_AC_GD_QUEUE_NAME);
        mLocalConnection.createGDMsgSender(NGP_JS_GD_QUEUE_NAME);
        mLocalConnection.createMsgSender(NGP_AC_QUEUE_NAME);
        mLocalConnection.createMsgSender(NGP_JS_QUEUE_NAME);
        mLocalConnection.createMsgSender(NGP_TS_QUEUE_NAME);
        if ((getMyDestinationType() == Type.TS) &&
                (leafServers != null && !leafServers.isEmpty())) {
            for (IComponentType leaf : leafServers) {
                createLeafConnection(leaf);
            }
        }
    }


    /**
     * Sets the Central Server host name.
     *
     * @param csHostName
     *            the new Central Server host name
     */
    protected void setCSHostName(String csHostName) {
        mCsHostName = csHostName;
    }

    /**
     * Gets the Central Server host name.
     *
     * @return
     *           Central Server host name
     */
    public String getCSHostName() {
        return mCsHostName;
    }

    /**
     * Sets the my host name.
     *
     * @param myHostName
     *            the new my host name
     */
    protected void setMyHostName(String myHostName) {
        mMyHostName = myHostName;
    }

    /**
     * Gets the my host name.
     *
     * @return
     *           my host name
     */
    public String getMyHostName() {
        return mMyHostName;
    }

    /**
     * Gets the Central Server JNDI port.
     *
     * @return
     *           Central Server JNDI port
     */

    protected int getCsJndiPort() {
        return mCsJndiPort;
    }

    /**
     * Sets the Central Server JNDI port.
     *
     * @param csJndiPort
     *            the new Central Server JNDI port
     */
    protected void setCsJndiPort(int csJndiPort) {
        mCsJndiPort = csJndiPort;
    }

    /**
     * Gets the my JNDI port.
     *
     * @return
     *           my JNDI port
     */

    protected int getMyJndiPort() {
        return mMyJndiPort;
    }

    /**
     * Sets the my JNDI port.
     *
     * @param myJndiPort
     *            the new my JNDI port
     */
    protected void setMyJndiPort(int myJndiPort) {
        mMyJndiPort = myJndiPort;
    }

    /**
     * Gets the Central Server JMS port.
     *
     * @return
     *           Central Server JMS port
     */

    protected int getCsJmsPort() {
        return mCsJmsPort;
    }

    /**
     * Sets the Central Server JMS port.
     *
     * @param csJmsPort
     *            the new Central Server JMS port
     */
    protected void setCsJmsPort(int csJmsPort) {
        mCsJmsPort = csJmsPort;
    }

    /**
     * Gets the my JMS port.
     *
     * @return
     *           my JMS port
     */

    protected int getMyJmsPort() {
        return mMyJmsPort;
    }

    /**
     * Sets the my JMS port.
     *
     * @param myJmsPort
     *            the new my JMS port
     */
    protected void setMyJmsPort(int myJmsPort) {
        mMyJmsPort = myJmsPort;
    }

    /**
     * Sets the my server ID.
     *
     * @param myServerId
     *            the new my server ID
     */
    protected void setMyServerId(int myServerId) {
        mMyServerId = myServerId;
    }

    /**
     * Gets the my server ID.
     *
     * @return myServerId
     *           the my server ID
     */
    protected int getMyServerId() {
        return mMyServerId;
    }


    /**
     * Gets the my server destination type.
     *
     * @return mMyDestinationType
     *           the my destination type
     */
    public Type getMyDestinationType() {
        return mMyDestinationType;
    }


    /**
     * Sets the my destination type.
     *
     * @param destinationType
     *
     */
    public void setMyDestinationType(Type destinationType) {
        this.mMyDestinationType = destinationType;
    }

    /**
     * Sets My Server is Central Server.
     *
     * @param isCentralServer
     *            true if My Server is Central Server; false otherwise.
     */
    protected void setIsCentralServer(boolean isCentralServer) {
        mIsCentralServer = isCentralServer;
    }

    /**
     * Gets whether My Server is Central Server or not.
     *
     * @return Returns true if My Server is Central Server; false otherwise.
     */
    public boolean isCentralServer() {
        return mIsCentralServer;
    }

    /**
     * Gets the expiry time of Non Guaranteed delivery messages.
     *
     * @return Returns expiry time in milliseconds.
     */
    protected int getNonGDMsgExpiryTime() {
        return mNonGDMsgExpiryTime;
    }

    /**
     * Set the expiry time of Non Guaranteed delivery messages.
     *
     * @param nonGDMsgExpiryTime in milliseconds.
     */
    protected void setNonGDMsgExpiryTime(int nonGDMsgExpiryTime) {
        this.mNonGDMsgExpiryTime = nonGDMsgExpiryTime;
    }


    /**
     * The Handle to receive the message from the MessageQueue
     * @param jmsMessage
     */
    @Override
    public void onMessage(Message jmsMessage) {

        if (jmsMessage == null) {
            return;
        }

        try {
            String msgType = jmsMessage.getJMSType();

            if (mNGPMsgListener != null && MSGTYPE_NGPOBJMSG.equals(msgType)) {
                Serializable objMsg = ((ObjectMessage) jmsMessage).getObject();

                 if (objMsg != null) {
                    mNGPMsgListener.onMessage((NGPMessage)objMsg);
                 }
            }
        } catch (JMSException e) {
            try {
                LOGGER.error("BMC_TS-PL000046E", jmsMessage.getJMSMessageID(), e.getMessage());

            } catch (JMSException e1) {
            }  
        }
    }


    /**
     * Set NGPMessageListener to receive incoming NGPMessage.
     *
     * @param msgListener
     *
     */
    public void setNGPMessageListener(NGPMessageListener msgListener) {
        mNGPMsgListener = msgListener;
    }


    /**
     * Get NGPMessageListener to receive incoming NGPMessage.
     *
     * @return the message listener
     *
     */
    public NGPMessageListener getNGPMessageListener() {
        return mNGPMsgListener;
    }

    /**
     * Stop the NGPJMSQueue client by deleting the connections.
     */
    public void stop() {

        if (mLocalConnection != null) {
            mLocalConnection.close();
            mLocalConnection = null;
        }

        if (mCSConnection != null) {
            mCSConnection.close();
            mCSConnection = null;
        }

        for (NGPJMSConnection leafConn : mLeafConnections.values()) {
            leafConn.close();
        }
        mLeafConnections.clear();

    }

    /**
     * Send the given message to my own server.
     *
     * @param message the message
     * @param destinationType the destination type
     * @throws Exception the exception
     */
    public void send(NGPMessage message, Type destinationType) throws Exception {
        send(message, destinationType, getMyServerId());
    }

    /**
     * Send the given message to the specified destination server ID.
     * If the delivery mode is Guaranteed and the destination type is AC or JS then sends the message to the
     * matching Guaranteed delivery queue over the local connection.
     * If the delivery mode is Non Guaranteed then sends the message over the local connection when the destination
     * server is my server, otherwise over the connection to the leaf server specified.
     *
     * @param message the message
     * @param type the type
     * @param toServerId the destination server ID
     * @throws Exception the exception
     */
    public void send(NGPMessage message, Type type, int toServerId) throws Exception {

        if (message.getDeliveryMode() == DeliveryMode.Persistent) {
            switch (type) {
                case AC:
                    send(mLocalConnection, message, NGP_AC_GD_QUEUE_NAME, toServerId);
                    break;
                case JS:
                    send(mLocalConnection, message, NGP_JS_GD_QUEUE_NAME, toServerId);
                    break;
                case TS:
                    // There is no guaranteed delivery implemented for TS queue now.
                    break;
                default:
            }
        } else {
            NGPJMSConnection conn = null;
            if (toServerId == getMyServerId()) {
                conn = mLocalConnection;
            } else {
                conn = mLeafConnections.get(toServerId);
            }

            switch (type) {
                case AC:
                    send(conn, message, NGP_AC_QUEUE_NAME, toServerId);
                    break;
                case JS:
                    send(conn, message, NGP_JS_QUEUE_NAME, toServerId);
                    break;
                case TS:
                    send(conn, message, NGP_TS_QUEUE_NAME, toServerId);
                    break;
                default:
            }
        }

    }

    /**
     * Creates the connection to a newly registered leaf server.
     *
     * @param serverDetails the leaf server
     */
    public void leafServerRegistered(IComponentType serverDetails) {
        createLeafConnection(serverDetails);
    }

    /**
     * Closes and forgets the connection to an unregistered leaf server.
     *
     * @param serverId the leaf server ID
     */
    public void leafServerUnregistered(int serverId) {
        NGPJMSConnection leafConn = mLeafConnections.remove(serverId);
        if (leafConn != null) {
            leafConn.close();
        }
    }

    /**
     *Creates the leaf connection.
     *
     * @param leaf
     */

    private void createLeafConnection(IComponentType leaf) {

        // Create Leaf server connection if it doesn't exist and add it to mLeafConnections
        if ((leaf != null)
                && (getMyDestinationType() == Type.TS)) {
            NGPJMSConnection leafConn = mLeafConnections.get(leaf.getServerID());

            if (leafConn != null) {
                // Already connected
                return;
            }

            String leafHostName = leaf.getServerDNSName();
            LOGGER.debug(() -> "Connecting to leaf Server, Server id: " + leaf.getServerID() + ", Host Name: " + leafHostName);
            leafConn =
                    new NGPJMSConnection(leafHostName, leaf.getComponentAttributeAsInt("ServerJndiPort"),
                                        leaf.getComponentAttributeAsInt("ServerjmsPort"), this);
            leafConn.connect();
            mLeafConnections.put(leaf.getServerID(), leafConn);
            leafConn.createMsgReceiver(NGP_TS_QUEUE_NAME);
            leafConn.createMsgReceiver(NGP_TS_GD_QUEUE_NAME);
            leafConn.createMsgSender(NGP_JS_QUEUE_NAME);
        }

    }

     /**
     * Send the given message over the given connection to my own server.
     *
     * @param conn the JMS connection
     * @param message the NGP message
     * @param destination the destination queue
     * @throws Exception the exception
     */
    protected void send (NGPJMSConnection conn, NGPMessage message, String destination) throws Exception {
        send(conn, message, destination, getMyServerId());
    }

    /**
     * Send the given message to the specified Server Id.
     *
     * @param conn the JMS connection
     * @param message the NGP message
     * @param destination the destination queue
     * @param toServerId the destination server ID
     * @throws Exception the exception
     */
    protected void send (NGPJMSConnection conn, NGPMessage message, String destination, int toServerId) throws Exception {
        NGPDestination destServer = message.getDestination();

        if (conn != null && conn.isConnected()) {
            NGPJMSMsgSender sender = conn.getJMSMsgSender(destination);
            if (sender != null && sender.isReady()) {
                Message jmsMessage = sender.createMessage(message);

                try {
                    jmsMessage.setJMSMessageID(message.getMessageID());
                    jmsMessage.setJMSType(MSGTYPE_NGPOBJMSG);
                    jmsMessage.setJMSPriority(message.getPriority());

                    if (message.getDeliveryMode() == DeliveryMode.Persistent) {
                        jmsMessage.setJMSDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
                        jmsMessage.setIntProperty(DEST_SEVER_ID, toServerId);
                    } else {
                        jmsMessage.setJMSExpiration(mNonGDMsgExpiryTime);
                        jmsMessage.setJMSDeliveryMode(javax.jms.DeliveryMode.NON_PERSISTENT);
                    }

                    sender.sendMesage(jmsMessage);
                    return;
                } catch (JMSException e) {
                    throw e;
                }
            }
            throw new Exception("No active message sender to the destination" + destServer);
        }
        throw new Exception("No active connection to the destination" + destServer);
    }


}
