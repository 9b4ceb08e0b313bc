/*
 * Keeps one shared JMS connection to a broker host and builds message senders and receivers on it
 * from a background monitor thread. Callers register senders and receivers in the maps, which also
 * puts them on concurrent pending queues and wakes the monitor through mConnMonitorLock. The
 * monitor connects (JNDI context, then an ActiveMQ connection factory, then the connection) and
 * drains the queues by giving each entry a session plus a producer or consumer. When the
 * connection reports an error, onException tears it down and re-queues every registered sender and
 * receiver, so the monitor reconnects and rebuilds them. close sets the status to STOPPED, which
 * ends the monitor loop and the retry loops.
 */
package com.zaldetra.sas.ngp.service.message.impl;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * JMS Connection is established to the specified server. NGPJMSConnection class handles reconnects (keeps monitoring
 * the connection). The pending sender and receiver queues used internally by this class are thread safe.
 */
public class NGPJMSConnection implements ExceptionListener
{
    /**
     * Attempts per sender or receiver before it is put back at the tail of its pending queue;
     * retryCount runs 0 to 5, so an entry that keeps failing is tried six times per pass.
     */
    private static final int MAX_RETRY_COUNT = 5;
    static String mClassName = "NGPJMSConnection";
    private static String CONNECTION_FACTORY_JNDI_NAME = "ConnectionFactory";
    private static String INITIAL_CONTEXT_FACTORY = "org.jnp.interfaces.NamingContextFactory";
    private static String URL_PKG_PREFIXES = "org.jboss.naming:org.jnp.interfaces";
    private static String PROVIDER_URL_PREFIX = "jnp://";
    /**
     * Milliseconds slept between connection attempts and between attempts for one sender or
     * receiver, so 10 seconds.
     */
    private static int RECONNECT_INTERVAL = 10000;

    /**
     * Status values kept in mStatus; it is read and written under the monitor of this instance,
     * through the synchronized accessors or a synchronized block.
     */
    private static int NOT_INITIALIZED = 0;
    private static int CONNECTED = 1;
    private static int ON_EXCEPTION = 2;
    private static int STOPPED = 3;

    private String mHostName; // JMS Server name
    private int mJndiPort; // JMS JNDI Port on mHostName
    private int mJmsPort; // JMS default connection Port on mHostName

    private Context mJndiContext; // JNDI Context creatred for mHostName
    private ConnectionFactory mConnectionFactory;
    /**
     * JMS Connection to mHost Shared by all JMS senders and receivers supported by NGPJMSMsgSender and
     * NGPJMSMsgReceiver
     */
    private Connection mConnection;

    private int mStatus = NOT_INITIALIZED;
    // Message Listener for all messages received on this connection
    MessageListener mMsgListener = null;
    /**
     * Work still waiting for a session: filled by the create methods and by onException, drained
     * by the monitor thread, so callers can add while the monitor polls.
     */
    Queue<NGPJMSMsgSender> mPendingSenders = null;
    Queue<NGPJMSMsgReceiver> mPendingReceivers = null;

    /**
     * Every registered sender keyed by destination JNDI name; writes and iteration synchronize on
     * the map itself.
     */
    Map<String, NGPJMSMsgSender> mSenders = null;
    /**
     * Map of all the message receivers, key is the selector if given, otherwise the JMS destination name
     */
    Map<String, NGPJMSMsgReceiver> mReceivers = null;

    /**
     * The monitor thread waits on this object when nothing is pending; each path that queues work
     * or moves the status to STOPPED or ON_EXCEPTION calls notifyAll on it.
     */
    Object mConnMonitorLock = new Object();

    /**
     * JNDI environment built on the first initContext and reused on every reconnect, including a
     * provider URL replaced by the resolved IP fallback.
     */
    Hashtable mContextEnv = null;

    private static final Log LOGGER = LogManager.getInstance()
            .getLogger(NGPJMSConnection.class);;

    /**
     * Only stores settings and creates the collections; nothing connects until connect starts the
     * monitor thread.
     */
    protected NGPJMSConnection(String hostName, int jndiPort, int jmsPort, MessageListener msgListener) {
        mPendingSenders = new ConcurrentLinkedQueue<>();
        mPendingReceivers = new ConcurrentLinkedQueue<>();
        mSenders = new HashMap<>(5);
        mReceivers = new HashMap<>(5);
        mHostName = hostName;
        mJndiPort = jndiPort;
        mJmsPort = jmsPort;
        mMsgListener = msgListener;
    }

    /**
     * Returns at once; the new thread runs monitorConnection until the status becomes STOPPED, and
     * senders or receivers may be registered before or after this call.
     */
    protected void connect() {
        Runnable r = new Runnable() {
            public void run() {
                monitorConnection();
            }
        };

        new Thread(r, "NGPMessageAPI JMS Connection Monitoring").start();
    }

    protected void createMsgReceiver(String jmsDestinationName) {
        createMsgReceiver(jmsDestinationName, null);
    }

    /**
     * The key is the selector when one is given, otherwise the destination name, so a second call
     * with the same key is ignored. The entry is queued after the map lock is released and the
     * notify happens under mConnMonitorLock, so the monitor either sees the entry when it checks
     * the queues under that lock or gets woken afterwards.
     */
    protected void createMsgReceiver(String jmsDestinationName, String selector) {
        String uId = selector != null ? selector : jmsDestinationName;
        NGPJMSMsgReceiver receiver;
        synchronized (mReceivers) {
            receiver = mReceivers.get(uId);
            if (receiver != null) {
                return;
            }
            receiver = new NGPJMSMsgReceiver(jmsDestinationName, selector);
            mReceivers.put(uId, receiver);
        }

        mPendingReceivers.add(receiver);
        synchronized (mConnMonitorLock)
        {
            mConnMonitorLock.notifyAll();
        }
    }

    protected void createGDMsgSender(String jmsDestinationName) {
        createMsgSender(jmsDestinationName, true);
    }

    protected void createMsgSender(String jmsDestinationName) {
        createMsgSender(jmsDestinationName, false);
    }

    /**
     * The first registration for a destination decides its persistence; a later call with another
     * flag returns without changing it.
     */
    private void createMsgSender(String jmsDestinationName, boolean persistent) {
        NGPJMSMsgSender sender;
        synchronized (mSenders) {
            sender = mSenders.get(jmsDestinationName);
            if (sender != null) {
                return;
            }
            sender = new NGPJMSMsgSender(jmsDestinationName);
            sender.setIsPersistent(persistent);
            mSenders.put(jmsDestinationName, sender);
        }

        mPendingSenders.add(sender);
        synchronized (mConnMonitorLock)
        {
            mConnMonitorLock.notifyAll();
        }
    }

    /**
     * STOPPED is set before teardown so that onException returns early and the retry loops exit;
     * the notify wakes a waiting monitor so it sees STOPPED and returns.
     */
    protected void close() {
        setStatus(STOPPED);
        releaseResources();
        LOGGER.debug(() -> "JMS Connection to server " + mHostName + " stopped");
        synchronized (mConnMonitorLock)
        {
            mConnMonitorLock.notifyAll();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.jms.ExceptionListener#onException(javax.jms. JMSException)
     */
    public void onException(JMSException exception) {
        // After close, errors from the closing connection are ignored.
        if (isStopped()) {
            return;
        }
        // Set the connection status to ON_EXCEPTION and notify the connection monitor
        if (isOnException()) {
            return;
        }
        setStatus(ON_EXCEPTION);
        LOGGER.info("BMC_TS-PL000037I", mHostName);
        releaseResources();
        // Populate the pending senders to handle reconnect
        if ((mSenders != null) && (!mSenders.isEmpty())) {
            mPendingSenders.clear();
            synchronized (mSenders) {
                mPendingSenders.addAll(mSenders.values());
            }
        }
        // populate the pending receivers to handlereconnect
        if ((mReceivers != null) && (!mReceivers.isEmpty())) {
            mPendingReceivers.clear();
            synchronized (mReceivers) {
                mPendingReceivers.addAll(mReceivers.values());
            }
        }
        synchronized (mConnMonitorLock)
        {
            mConnMonitorLock.notifyAll();
        }
    }

    /**
     * Synchronized so that status changes made by callers or JMS threads are visible to the
     * monitor thread.
     */
    protected synchronized boolean isConnected() {
        return (mStatus == CONNECTED);
    }

    protected synchronized boolean isNotInitialized() {
        return (mStatus == NOT_INITIALIZED);
    }

    protected synchronized boolean isStopped() {
        return (mStatus == STOPPED);
    }

    protected synchronized boolean isOnException() {
        return (mStatus == ON_EXCEPTION);
    }

    /**
     * The receiver's own close is called; the map entry is left in place.
     */
    protected void closeMsgReceiver(String uId) {
        NGPJMSMsgReceiver receiver = mReceivers.get(uId);
        if (receiver != null) {
            receiver.close();
        }
    }

    protected NGPJMSMsgSender getJMSMsgSender(String destJNDIName) {
        return mSenders.get(destJNDIName);

    }

    /**
     * Uses the same key rule as createMsgReceiver: selector first, then destination name.
     */
    protected NGPJMSMsgReceiver getJMSMsgReceiver(String destJNDIName, String selector) {
        if (selector != null) {
            return mReceivers.get(selector);
        }
        return getJMSMsgReceiver(destJNDIName);
    }

    protected NGPJMSMsgReceiver getJMSMsgReceiver(String destJNDIName) {
        return mReceivers.get(destJNDIName);
    }

    private synchronized void setStatus(int status) {
        mStatus = status;
    }

    private synchronized int getStatus() {
        return mStatus;
    }

    /**
     * monitorConnection method -- Keeps monitoring and managing the JMS connection to the message broker on mHost If
     * for any reason the connection go bad, it keeps trying to establish a new connection, which is re-tried every 10
     * seconds.
     *
     */
    private void monitorConnection() {
        // Each pass reconnects if needed, drains the pending queues, then sleeps on
        // mConnMonitorLock until new work, an error or close arrives.
        while (!isStopped()) {
            if (!isConnected()) {
                connectToJMS();
            }
            // Connection is re-established
            while ((!(mPendingSenders.isEmpty() && mPendingReceivers.isEmpty())) && isConnected()) {
                connectSenders();
                connectReceivers();
            }

            if (isStopped()) {
                return;
            }
            if (isConnected()) {
                synchronized (mConnMonitorLock)
                {

                    try {
                        // Re-checked under the lock because an entry may have been queued between
                        // the drain loop and here; without this a notify sent before the wait
                        // would be missed and the entry would sit until the next wake-up.
                        if (isConnected() && mPendingSenders.isEmpty() && mPendingReceivers.isEmpty()) {
                            mConnMonitorLock.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }

        }
    }

    /**
     * Loops until a connection is made or close is called, sleeping RECONNECT_INTERVAL after each
     * failure; the JNDI context is rebuilt on every attempt.
     */
    private void connectToJMS() {
        int connRetryCount = 0;
        while (!isStopped()) {
            try {
                initContext();
                initConnection();

                // Checking STOPPED and setting CONNECTED in one synchronized block keeps close
                // from slipping in between; if close already ran, the fresh connection is
                // released.
                synchronized (this) {
                    if (!isStopped()) {
                        setStatus(CONNECTED);
                        return;
                    }
                }
                releaseResources();
                return;
            } catch (NamingException Initfailed) {
                // Errors are logged for attempts 0, 1 and 2 and then when the count is a multiple
                // of 10 (10, 20, ...), so with 10 second sleeps a long outage is reported roughly
                // every 100 seconds.
                if ((connRetryCount < 3) || (connRetryCount % 10 == 0)) {
                    LOGGER.error("BMC_TS-PL000037I");
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("BMC_TS-PL000037I", Initfailed );
                    }
                }
            } catch (JMSException Initfailed) {
                if ((connRetryCount < 3) || (connRetryCount % 10 == 0)) {
                    LOGGER.error("BMC_TS-PL000038I");
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("BMC_TS-PL000038I", Initfailed );
                    }
                }
            } catch (Exception Initfailed) {
                if ((connRetryCount < 3) || (connRetryCount % 10 == 0)) {
                    LOGGER.error("BMC_TS-PL000039I");
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("BMC_TS-PL000039I", Initfailed );
                    }
                }
            }
            if (isStopped()) {
                break;
            }

            try {
                Thread.sleep(RECONNECT_INTERVAL);
            } catch (InterruptedException e) {
                // Skip
            }

            connRetryCount++;
        }
        // while !isStopped()
    }

    /**
     * Takes entries from the head of the queue and retries each while connected. Trace for a
     * destination that always fails: attempts at retryCount 0 to 5 with 10 second sleeps between
     * them, errors logged on the first and sixth failure, then retryCount becomes 6 and the sender
     * goes back to the tail; a false result from connectSender counts as an attempt without a log
     * entry.
     */
    private void connectSenders() {
        NGPJMSMsgSender sender = null;
        int retryCount = 0;
        while ((mPendingSenders.peek() != null) && isConnected()) {
            sender = mPendingSenders.poll();
            retryCount = 0; // reset retry count
            boolean bDone = false;
            while (isConnected()) {
                try {
                    // An entry that already has a producer, for example one re-queued after a
                    // previous success, is marked done without a new session.
                    if (sender.isReady()) {
                        bDone = true;
                    } else {
                        bDone = connectSender(sender);
                    }
                    if (bDone) {
                        sender.setState(true);
                        break;
                    }
                } catch (JMSException senderFailed) {
                    if ((retryCount == 0) || (retryCount == MAX_RETRY_COUNT)) {
                        String destName = sender.getmDestJNDIName();
                        LOGGER.error("BMC_TS-PL000040E",
                                        sender.getmDestJNDIName());
                    }
                } catch (NamingException senderFailed) {
                    if ((retryCount == 0) || (retryCount == MAX_RETRY_COUNT)) {
                        LOGGER.error("BMC_TS-PL000040E",
                                        sender.getmDestJNDIName());
                    }
                }
                retryCount++;
                if ((retryCount > MAX_RETRY_COUNT) || !isConnected()) {
                    mPendingSenders.add(sender);
                    break;
                }
                try {
                    Thread.sleep(RECONNECT_INTERVAL);
                } catch (InterruptedException e) {
                    // Skip
                }
            }
        }
    }

    /**
     * Same retry scheme as connectSenders, applied to receivers and their consumers.
     */
    private void connectReceivers() {
        NGPJMSMsgReceiver receiver = null;
        int retryCount = 0;
        while ((mPendingReceivers.peek() != null) && isConnected()) {
            receiver = mPendingReceivers.poll();
            retryCount = 0; // reset retry count
            boolean bDone = false;
            while (isConnected()) {
                try {
                    if (receiver.isReady()) {
                        bDone = true;
                    } else {
                        bDone = connectReceiver(receiver);
                    }
                    if (bDone) {
                        receiver.setState(true);
                        break;
                    }
                } catch (JMSException receiverFailed) {
                    if ((retryCount == 0) || (retryCount == MAX_RETRY_COUNT)) {
                        LOGGER.error("BMC_TS-PL000040E",
                                        receiver.getDestJNDIName());
                    }
                } catch (NamingException receiverFailed) {
                    if ((retryCount == 0) || (retryCount == MAX_RETRY_COUNT)) {
                        LOGGER.error("BMC_TS-PL000040E",
                                        receiver.getDestJNDIName());
                    }
                }
                retryCount++;
                if ((retryCount > MAX_RETRY_COUNT) || !isConnected()) {
                    mPendingReceivers.add(receiver);
                    break;
                }
                try {
                    Thread.sleep(RECONNECT_INTERVAL);
                } catch (InterruptedException e) {
                    // Skip
                }
            }
        }
    }

    /**
     * The exception listener is set before start so errors from the started connection reach
     * onException. On failure a partly created connection is closed and the exception is rethrown
     * so connectToJMS counts the attempt and retries.
     */
    private void initConnection() throws JMSException {
        /*
         * Get Connection and set ExceptionListener
         */
        try {
            mConnection = mConnectionFactory.createConnection();
            mConnection.setExceptionListener(this);
            mConnection.start();
            synchronized (this) {
                if (mStatus != STOPPED) {
                    mStatus = CONNECTED;
                }
            }
        } catch (JMSException e) {
            if (mConnection != null) {
                try {
                    mConnection.close();
                } catch (JMSException e_) {
                }
                mConnection = null;
            }
            LOGGER.error("BMC_TS-PL000041E",
                            mClassName,
                            mHostName);
            throw e;
        }
        LOGGER.debug(() -> "JMS Connection to server " + mHostName + " successful");
    }

    /**
     * Returns without doing anything when there is no connection, so repeated calls from close and
     * onException do not close things twice.
     */
    private void releaseResources() {
        /*
         * Closing connection should close associated sessions and message consumers/producers
         * but as a safe measure closing them as well
         */
        if (mConnection == null) {
            return;
        }
        try {
            // Detached first so errors raised while the connection is torn down are not delivered
            // to onException.
            mConnection.setExceptionListener(null);
        } catch (JMSException e1) {
        }

        if ((mSenders != null) && (!mSenders.isEmpty())) {
            synchronized (mSenders) {
                for (NGPJMSMsgSender sender : mSenders.values()) {
                    sender.close();
                }
            }
        }

        if ((mReceivers != null) && (!mReceivers.isEmpty())) {
            synchronized (mReceivers) {
                for (NGPJMSMsgReceiver receiver : mReceivers.values()) {
                    receiver.close();
                }
            }
        }

        try {
            mConnection.close();
        } catch (JMSException e) {
            // skip
        } finally {
            mConnection = null;
        }
    }

    /**
     * Returns false when not connected or when the JNDI lookup yields no destination; otherwise
     * creates a session and producer and hands them to the sender. On a JMS error the new session
     * is closed and the error rethrown to connectSenders.
     */
    private boolean connectSender(NGPJMSMsgSender sender) throws JMSException, NamingException {
        if (!isConnected()) {
            return false;
        }
        Session session = null;
        MessageProducer producer = null;

        try {
            Destination destination = (Destination) mJndiContext.lookup(sender.getmDestJNDIName());
            if (destination == null) {
                return false;
            }

            session = createSession();
            producer = session.createProducer(destination);
            // PERSISTENT comes from createGDMsgSender; createMsgSender gives NON_PERSISTENT.
            if (sender.isPersistent()) {
                producer.setDeliveryMode(DeliveryMode.PERSISTENT);
            } else {
                producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            }
            sender.setSession(session);
            sender.setProducer(producer);
            sender.setState(true);
            return true;
        } catch (JMSException e) {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (JMSException e_) {
            }
            throw e;
        }
    }

    /**
     * Like connectSender, but creates a consumer, filtered by the selector when one is set. Each
     * consumer gets the single listener passed to the constructor, so every received message on
     * this connection reaches the same MessageListener.
     */
    private boolean connectReceiver(NGPJMSMsgReceiver receiver) throws JMSException, NamingException {
        if (!isConnected()) {
            return false;
        }
        Session session = null;
        MessageConsumer consumer = null;

        try {
            Destination destination = (Destination) mJndiContext.lookup(receiver.getDestJNDIName());
            if (destination == null) {
                return false;
            }
            session = createSession();
            if (receiver.getSelector() != null) {
                consumer = session.createConsumer(destination, receiver.getSelector());
            } else {
                consumer = session.createConsumer(destination);
            }
            consumer.setMessageListener(mMsgListener);

            receiver.setSession(session);
            receiver.setConsumer(consumer);
            receiver.setState(true);
            return true;
        } catch (JMSException e) {
            try {
                if (session != null) {
                    session.close();
                }
                if (consumer != null) {
                    consumer.close();
                }
            } catch (JMSException e_) {
            }
            throw e;
        }
    }

    /**
     * Builds the JNDI context, then an ActiveMQ connection factory whose URL depends on the
     * connection type property, and binds that factory in the context under the host name.
     */
    private void initContext() throws NamingException, Exception {
        mJndiContext = null;
        String providerUrl = null;

        try {
            if (mContextEnv == null) // not thread safe
            {
                mContextEnv = new Hashtable();
                mContextEnv.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
                mContextEnv.put(Context.URL_PKG_PREFIXES, URL_PKG_PREFIXES);
                providerUrl = PROVIDER_URL_PREFIX + mHostName + ":" + mJndiPort;
                mContextEnv.put(Context.PROVIDER_URL, providerUrl);
            }
            mJndiContext = new InitialContext(mContextEnv);
        } catch (NamingException e) {
            LOGGER.error("BMC_TS-PL000042I");
            throw e;
        }
        if (mJndiContext == null) {
            throw new Exception("Failed to create initial context on server " + mHostName);
        }
        String connectionQueryString = null;
        String connectionType = "tcp";

        // Defaults to plain tcp; only a value equal to ssl, ignoring case, selects the SSL branch.
        Optional<String> propertyOptional = AppProperties.getInstance().getProperty("pronet.jms.conntype");
        if (propertyOptional.isPresent()) {
            connectionType = propertyOptional.get();
        }
        if (connectionType.equalsIgnoreCase("ssl")) {
            Optional<String> protocolOptional = AppProperties.getInstance().getProperty("pronet.jms.protocol");
            String enabledProtocol = "TLSv1.2";
            if (protocolOptional.isPresent()) {
                enabledProtocol = protocolOptional.get();
            }
            String enabledCipherSuites = "TLS_DHE_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_RSA_WITH_AES_128_GCM_SHA256";
            Optional<String> cipherSuitesOptional = AppProperties.getInstance().getProperty("pronet.jms.enabledsuites");
            if (cipherSuitesOptional.isPresent()) {
                enabledCipherSuites = cipherSuitesOptional.get();
            }
            connectionQueryString = "ssl://" + mHostName + ":" + mJmsPort + "?" + "socket.enabledProtocols="
                    + enabledProtocol + "&socket.enabledCipherSuites=" + enabledCipherSuites;
        } else {
            // The inactivity monitor is switched off so an idle link is not closed by the client
            // for lack of traffic.
            connectionQueryString = "tcp://" + mHostName + ":" + mJmsPort
                    + "?useInactivityMonitor=false,wireFormat.maxInactivityDuration=0";
        }
        LOGGER.info("Starting JMS in {} mode with url {}", connectionType,
                connectionQueryString);
        try {
            mConnectionFactory = new ActiveMQConnectionFactory(connectionQueryString);
            mJndiContext.rebind(mHostName, mConnectionFactory);
        } catch (Exception e) {
            LOGGER.error("BMC_TS-PL000043E", "Failed to connect component:"
                    + mHostName);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("BMC_TS-PL000043E", e);
            }
            // Retry using the resolved IP address of the host
            InetAddress address = InetAddress.getByName(mHostName);
            providerUrl = PROVIDER_URL_PREFIX + address.getHostAddress() + ":" + mJndiPort;
            mContextEnv.put(Context.PROVIDER_URL, providerUrl);
            mJndiContext = new InitialContext(mContextEnv);
            mConnectionFactory = new ActiveMQConnectionFactory(connectionQueryString);
            mJndiContext.rebind(mHostName, mConnectionFactory);
        }

        LOGGER.debug(() -> "Initial context for connecting to server " + mHostName + " successful");
    }

    /**
     * Reads a truststore file name from properties, resolves it under the secure directory of the
     * server home, and sets the JVM-wide javax.net.ssl.trustStore. The password property is
     * applied only when the store was set and the value is not blank, and is logged masked.
     */
    private void setSSLSystemProperties() {
        logDebugMessage("Setting System Properties for SSL trustStore");

        boolean isTrustStoreSet = false;

        Optional<String> trustStore = AppProperties.getInstance().getProperty("tsim.broker.truststore.filename");

        if (trustStore.isPresent()) {
            String fileName = trustStore.get();

            if ((fileName != null) && (fileName.trim().length() > 0)) {
                final String filePath = AppProperties.getSecureDirectoryPath(
                        AppProperties.getInstance().getServerHome()) + File.separator + fileName;
                System.setProperty("javax.net.ssl.trustStore", filePath);

                isTrustStoreSet = true;

                logDebugMessage(
                        "Setting JMS trustStore filename to system property:  javax.net.ssl.trustStore=" + filePath);

            } else {
                logDebugMessage("No JMS trustStore file provided, continuing with JRE default");
            }

        } else {
            logDebugMessage("No JMS trustStore file provided, continuing with JRE default");
        }

        Optional<String> trustStorePassword = AppProperties.getInstance().getProperty("tsim.broker.truststore.password");

        if (isTrustStoreSet && trustStorePassword.isPresent()) {

            String password = trustStorePassword.get();
            if ((password != null) && (password.trim().length() > 0)) {
                System.setProperty("javax.net.ssl.trustStorePassword", password);
                logDebugMessage(
                        "Setting JMS trustStore password to system property:  javax.net.ssl.trustStorePassword=************");

            } else {
                logDebugMessage("JMS trustStore password not provided");
            }

        } else {
            logDebugMessage("JMS trustStore password not required to set.");
        }

    }

    /**
     * Avoids building the message at the call site's cost when debug logging is off.
     */
    private void logDebugMessage(String message) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(message);
        }
    }

    /**
     * Each sender and receiver gets its own session from the shared connection, so closing one
     * leaves the others working.
     */
    private Session createSession() throws JMSException {
        /*
         * Non-transacted session; Session.AUTO_ACKNOWLEDGE makes the receiver acknowledge messages to the server
         * without application involvement once the message is processed.
         */
        Session session = mConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        return session;
    }
}
