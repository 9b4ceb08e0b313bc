package com.zaldetra.truesight.platform;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

public final class BootStrap {
    private static final Log mLogger = LogManager.getInstance().getLogger(BootStrap.class);

    /**
     * Initializing the application.
     *
     * @param args command line arguments
     */
    public BootStrap(String... args) {
        parseArgs(args);
    }

    private void parseArgs(String... args) {
    }

    /**
     * Start the application. Initializing all tasks that need to happen for
     * the server to come up.
     */
    public void startUp() {
        mLogger.info("Namaste, have a great day!");
        mLogger.info("+++++++++++++++ Starting server +++++++++++++++");

        //Load the shutdown / startup registries: the hook is in place before any part starts.
        (new CPShutdownRegistry()).initialize();
        (new CPStartupRegistry()).initialize();
    }

    public static void main(String... args) {
        BootStrap bsp = new BootStrap(args);
        bsp.startUp();
    }
}
