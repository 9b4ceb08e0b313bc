/*
 * Startup task that checks the server's basic settings before other tasks run. It copies the
 * ts.home.dir system property into the application properties as the server home, records the
 * start time, and checks that the configured or default event gateway, HTTP and HTTPS ports are
 * free. Returning false makes the startup registry stop the server and exit.
 */
package com.zaldetra.truesight.platform;

import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

final class CPDefaultSanitizer implements StartupTask 
{ 

    private static final Log mLogger
        = LogManager.getInstance().getLogger(CPDefaultSanitizer.class);
    
    public CPDefaultSanitizer()
    {}

    @Override
    public boolean initialize()
    {
        //sanitize for required vm parameters.
        AppProperties.getInstance().setServerHome(System.getProperty("ts.home.dir"));
        mLogger.info("Running server at home:>[" +
            AppProperties.getInstance().getProperty("ts.home.dir").orElse("unknown") + "]");
        // A missing home directory fails the task; the error code gets the property name as its
        // argument.
        if (!AppProperties.getInstance().getProperty("ts.home.dir").isPresent()) {
            mLogger.error("BMC_TS-PL000005F", "ts.home.dir");
            return false;
        }

        //Now set the server start time.
        AppProperties.getInstance().setProperty("server.start.epoch", System.currentTimeMillis() + "");

        //Now initialize default port settings.
        String serverHome = AppProperties.getInstance().getServerHome();
        // Ports are checked in the order event gateway, HTTP, HTTPS, and the first busy one fails
        // the task; for example, a busy HTTP port logs PL000070F and the HTTPS port is never
        // checked.
        int egPort = com.zaldetra.truesight.api.install.ports.PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.EVENT_GATEWAY);
        if (!com.zaldetra.truesight.api.install.ports.PortsManager.isPortAvailable(egPort)) {
            mLogger.error("BMC_TS-PL000069F", egPort);
            return false;
        }

        int webSrvHttpPort = com.zaldetra.truesight.api.install.ports.PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.WEBSRV_HTTP);
            if (!com.zaldetra.truesight.api.install.ports.PortsManager.isPortAvailable(webSrvHttpPort)) {
                mLogger.error("BMC_TS-PL000070F", webSrvHttpPort);
                return false;
            }

        int webSrvHttpsPort = PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.WEBSRV_HTTPS);
        if (!com.zaldetra.truesight.api.install.ports.PortsManager.isPortAvailable(webSrvHttpsPort)) {
            mLogger.error("BMC_TS-PL000071F", webSrvHttpsPort);
            return false;
        }
        
        return true;
    }    
}
