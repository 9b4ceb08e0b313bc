/*
 * Starts an embedded Tomcat through its Bootstrap class as a startup task, and stops it on
 * request. Tomcat's home is set from the application's Tomcat folder. The Bootstrap made by the
 * start call is kept so that the stop call reaches the same server.
 */
package com.zaldetra.truesight.platform.components.view;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;

import org.apache.catalina.startup.Bootstrap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPViewController implements StartupTask {

    private static final Logger mLogger = LoggerFactory.getLogger(CPViewController.class);
    private static final CPViewController INSTANCE = new CPViewController();
    /**
     * Stays null until startServletContainer runs, and stopServletContainer does nothing while it
     * is null.
     */
    private Bootstrap mBootstrap = null;

    private CPViewController() {
    }

    public static final CPViewController getInstance() {
        return INSTANCE;
    }

    public boolean startServletContainer() {
        boolean retValue = true;
        System.setProperty("catalina.home", AppProperties.getInstance().getTomcatFolder());

        try {
            String[] mArgs = new String[]{"start"};

            mBootstrap = new Bootstrap();
            mBootstrap.init(mArgs);
            // With await on, Bootstrap.start blocks until Tomcat shuts down, which is why it runs
            // on its own thread below.
            mBootstrap.setAwait(Boolean.TRUE);
            new Thread(() -> {
                try {
                    mBootstrap.start();
                } catch (Exception ex) {
                    mLogger.error("Failed to start Tomcat", ex);
                }
            }, "Tomcat-Monitor-Thread").start();
            // A true result only means Tomcat was set up and its thread was launched; a failure
            // inside start is logged by that thread and never reaches the caller.
            mLogger.info("Starting tomcat ...");
        } catch (Exception ex) {
            mLogger.error("Failed to start Tomcat", ex);
            retValue = false;
        }
        return retValue;
    }

    @Override
    public boolean initialize() {
        mLogger.info("Started View Controller initialization");
        return startServletContainer();
    }

    public void stopServletContainer() {
        if (mBootstrap != null) {
            try {
                mBootstrap.stopServer();
            } catch (Exception ex) {
                mLogger.error("Failed to stop Tomcat", ex);
            }
        }
    }
}
