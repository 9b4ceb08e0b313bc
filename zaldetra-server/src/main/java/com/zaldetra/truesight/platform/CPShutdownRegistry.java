/*
 * Registers a JVM shutdown hook that stops the server's parts one after another. Each part's stop
 * call is wrapped by stop(), so a part that throws is logged as a warning and the remaining parts
 * still stop. BootStrap calls initialize() before the startup registry runs, so the hook also runs
 * when a failed startup task ends the JVM through System.exit.
 */
package com.zaldetra.truesight.platform;

import com.zaldetra.sas.ngp.service.message.impl.JMSMessageTransport;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;
import com.zaldetra.truesight.platform.components.view.ActiveMQBrokerServiceStartup;
import com.zaldetra.truesight.platform.components.view.CPViewController;
import com.zaldetra.truesight.platform.highavailability.HighAvailabilityManager;
import com.zaldetra.truesight.platform.monitoring.MonitoringManager;

import org.hibernate.SessionFactory;

final class CPShutdownRegistry
{

    private static final Log mLogger
        = LogManager.getInstance().getLogger(CPShutdownRegistry.class);

    /**
     * Stands for one step of the shutdown; it may throw.
     */
    private interface ShutdownStep
    {
        void run() throws Exception;
    }

    public CPShutdownRegistry() 
    {}

    /**
     * Register a JVM shutdown hook that runs the server shutdown steps.
     */
    public void initialize() 
    {
        // The hook thread runs on normal exit, on System.exit or on a termination signal, but not
        // on a forced kill.
        Runtime.getRuntime().addShutdownHook(new Thread(
            () -> 
            {
                mLogger.info("The server is now shutting down ...");
                onApplicationShutdown();
            }
        ));
    }

    /**
     * Stops what the start-up began, the last started first. A part that never started, or fails
     * to stop, is logged and the next step still runs.
     */
    private void onApplicationShutdown() 
    {
        stop("monitoring", () -> MonitoringManager.getInstance().stopMonitoring());
        stop("timers", TSTaskScheduler::stopAll);
        // The message service stops before the message broker, the reverse of startup, where the
        // broker starts first.
        stop("message service", JMSMessageTransport::stop);
        stop("message broker", () -> ActiveMQBrokerServiceStartup.getInstance().stop());
        stop("servlet container", () -> CPViewController.getInstance().stopServletContainer());
        // The cache lookup returns an Optional, so an absent cache is skipped rather than treated
        // as an error.
        stop("caches", () -> CachesManager.getInstance().getCache(CachesManager.COMPONENT_MANAGEMENT_CACHE)
            .ifPresent(cache -> cache.getCacheManager().stop()));
        stop("index server client", () -> {
            if (ESClientConnection.getInstance().getClientConnection() != null) {
                ESClientConnection.getInstance().close();
            }
        });
        stop("high availability", () -> HighAvailabilityManager.getInstance().stop());
        stop("persistence", () -> {
            SessionFactory sessionFactory = PersistenceManager.getInstance().getSessionFactory();
            if (sessionFactory != null) {
                sessionFactory.close();
            }
        });
        mLogger.info("The server has shut down.");
    }

    /**
     * Catches LinkageError as well as Exception, so a part whose classes failed to load, for
     * example with NoClassDefFoundError, does not end the hook; other Errors still escape.
     */
    private void stop(String part, ShutdownStep step)
    {
        try {
            step.run();
        } catch (Exception | LinkageError ex) {
            mLogger.warn("Could not stop the {}: {}", part, ex.toString());
        }
    }
}
