package com.zaldetra.truesight.platform;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

final class CPShutdownRegistry
{

    private static final Log mLogger
        = LogManager.getInstance().getLogger(CPShutdownRegistry.class);

    public CPShutdownRegistry() 
    {}

    /**
     * Register a JVM shutdown hook that runs the server shutdown steps.
     */
    public void initialize() 
    {
        Runtime.getRuntime().addShutdownHook(new Thread(
            () -> 
            {
                mLogger.info("The server is now shutting down ...");
                onApplicationShutdown();
            }
        ));
    }

    private void onApplicationShutdown() 
    {
    }
}
