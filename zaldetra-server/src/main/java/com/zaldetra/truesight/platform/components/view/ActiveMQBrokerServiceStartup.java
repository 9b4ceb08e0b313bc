package com.zaldetra.truesight.platform.components.view;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;

import org.apache.activemq.broker.BrokerService;

/**
 * Loads the ActiveMQ broker service on port 61616
 *
 */
public class ActiveMQBrokerServiceStartup implements StartupTask {

    private static final ActiveMQBrokerServiceStartup ActiveMQBrokerServiceStartup = new ActiveMQBrokerServiceStartup();

    private ActiveMQBrokerServiceStartup() {
    }

    public static ActiveMQBrokerServiceStartup getInstance() {
        return ActiveMQBrokerServiceStartup;
    }
    
    private static final Log LOGGER = LogManager.getInstance().getLogger(ActiveMQBrokerServiceStartup.class);

    private BrokerService broker = null;

    @Override
    public boolean initialize() {
        // A new broker is built on every call. The connector is added before start() so the broker
        // listens on localhost port 61616 once it starts.
        broker = new BrokerService();
        try {
            // The broker's store lives in the server's data folder, not in the working directory.
            broker.setDataDirectory(AppProperties.getInstance().getServerDataFolder() + File.separator + "activemq");
            // The server's shutdown hook stops the broker after the message service, so the broker
            // has no hook of its own.
            broker.setUseShutdownHook(false);
            broker.addConnector("tcp://localhost:61616");
            broker.start();
            LOGGER.info("Started ActiveMQ Broker Service successfully");
            return true;
        } catch (Exception e) {
            // Failures while adding the connector or starting are reported as false, not thrown.
            LOGGER.error("BMC_TS-PL000027E", e);
            return false;
        }

    }

    /**
     * Stops the broker that initialize started; does nothing before that.
     */
    public void stop() throws Exception {
        if (broker != null) {
            broker.stop();
            broker.waitUntilStopped();
        }
    }

}
