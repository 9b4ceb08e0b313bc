/*
 * Wraps the server-side messaging implementation in a singleton facade whose instance methods
 * forward to a shared static delegate. init() builds the facade. The constructor initializes the
 * server implementation, seeds the UUID generator with that server's location and only then stores
 * the server as the delegate. The facade is published as the instance only if the delegate ended
 * up set, so getInstance() succeeds only after an init() that got that far. isConnectedToJS builds
 * on the forwarded connectivity check and turns any failure into false.
 */
package com.zaldetra.sas.ngp.service.message.impl;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPDestinationStatusListener;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageListener;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.NoRouteToNGPDestinationException;
import com.zaldetra.sas.ngp.service.message.UnknownNGPDestinationException;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NGPMessageServiceImpl implements NGPMessageService {
    /**
     * Set only by init(), and only once the delegate is non-null; it stays null after a failed
     * construction, so a later init() call tries again.
     */
    protected static NGPMessageServiceImpl instance = null;
    /**
     * Static and shared by every facade object; the constructor writes it through this, so a later
     * successful construction replaces it for all of them.
     */
    protected static NGPMessageServiceBaseImpl delegate = null;
    private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

    public static synchronized void init() {
        if (instance == null) {
            try {
                NGPMessageServiceImpl created = new NGPMessageServiceImpl();
                // The constructor swallows its own errors, so a null delegate is the only sign
                // here that construction failed.
                if (delegate != null) {
                    instance = created;
                }
            } catch (Exception e) {
                LOGGER.error("BMC_TS-PL000050E", e);
            }
        }
    }

    /**
     * Not synchronized; both checks throw the same IllegalStateException, which covers both a
     * failed init() and a call made before init() finished.
     */
    public static NGPMessageServiceImpl getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "NGPMessageServiceServerImpl may have failed to initialized. Or else getInstance() is called before it is done being initialized.");
        } else if (delegate == null) {
            throw new IllegalStateException(
                    "NGPMessageServiceServerImpl may have failed to initialized. Or else getInstance() is called before it is done being initialized.");
        } else {
            return instance;
        }
    }

    /**
     * NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to keep a
     * missing class from escaping init(); either failure leaves the delegate unchanged.
     */
    public NGPMessageServiceImpl() {
        try {
            // The server implementation must be initialized before getInstance(), which throws if
            // that init failed; the UUID generator is seeded before the delegate is published.
            NGPMessageServiceServerImpl.init();
            NGPMessageServiceBaseImpl server = NGPMessageServiceServerImpl.getInstance();
            NGPUUIDGenerator.init(server.getLocation());
            this.delegate = server;
        } catch (Exception e) {
            LOGGER.error("BMC_TS-PL000050E", e);
        } catch (java.lang.NoClassDefFoundError e) {
            LOGGER.error("BMC_TS-PL000050E",e);
        }
    }

    /**
     * Each interface method here passes its arguments and result straight through; if no
     * construction has ever set the delegate, the call throws NullPointerException.
     */
    @Override
    public void send(NGPMessage message) throws Exception {
        this.delegate.send(message);
    }

    @Override
    public NGPMessage sendAndWait(NGPMessage message, long timeout, TimeUnit timeUnit) throws Exception {
        return this.delegate.sendAndWait(message, timeout, timeUnit);
    }

    @Override
    public void addMessageListenerForReply(String correlationID, NGPMessageListener listener) {
        this.delegate.addMessageListenerForReply(correlationID, listener);
    }

    @Override
    public void addMessageListenerForType(String type, NGPMessageListener listener) {
        this.delegate.addMessageListenerForType(type, listener);
    }

    @Override
    public void addMessageListener(NGPMessageListener listener) {
        this.delegate.addMessageListener(listener);
    }

    @Override
    public void removeMessageListener(NGPMessageListener listener) {
        this.delegate.removeMessageListener(listener);
    }

    @Override
    public NGPMessage receive(String correlationID, long timeout, TimeUnit timeUnit) throws Exception {
        return this.delegate.receive(correlationID, timeout, timeUnit);
    }

    @Override
    public void setLocation(NGPDestination location) {
        this.delegate.setLocation(location);
    }

    @Override
    public NGPDestination getLocation() {
        return this.delegate.getLocation();
    }

    @Override
    public void setDefaultDestination(NGPDestination destination) {
        this.delegate.setDefaultDestination(destination);
    }

    @Override
    public NGPDestination getDefaultDestination() {
        return this.delegate.getDefaultDestination();
    }

    @Override
    public void handleConfigChanges() {
        this.delegate.handleConfigChanges();
    }

    /**
     * The delegate comes from NGPMessageServiceServerImpl, whose override always throws
     * IllegalStateException.
     */
    public void setPatrolMessageTransportImpl(PatrolMessageTransport impl) {
        this.delegate.setPatrolMessageTransportImpl(impl);
    }

    @Override
    public boolean isConnectedTo(NGPDestination destination) throws NoRouteToNGPDestinationException, UnknownNGPDestinationException, Exception {
        return this.delegate.isConnectedTo(destination);
    }

    @Override
    public void subscribeDestinationStatusListener(NGPDestinationStatusListener statusListener) {
        this.delegate.subscribeDestinationStatusListener(statusListener);
    }

    @Override
    public ArrayList<NGPMessage> sendAndWait(NGPMessage message, long timeout) throws Exception {
        return this.delegate.sendAndWait(message, timeout);
    }

    public boolean isConnectedToJS(int dataProviderId) {
        // Any exception from the check, including the no-route and unknown-destination ones, is
        // logged at info level and reported as false, so callers get a plain yes or no.
        boolean status = true;
        NGPDestination jServer = NGPDestination.getJServer(dataProviderId);
        try {
            status = isConnectedTo(jServer);
        } catch (Exception e) {
            LOGGER.info("Exception while testing JMS Connection. " + e.getMessage());
            status = false;
        }

        return status;
    }
}
