/*
 * Runs the server's startup tasks in two ordered phases, then hands over to the ETL manager. The
 * core list is built when the class is initialized, while a Supplier builds the platform list only
 * after the core tasks have run. Each task's initialize() must return true; the first false logs
 * the failing class, stops the server through InitProcess and exits the JVM with status 1, which
 * fires the shutdown hook registered beforehand. After both phases the version and mail settings
 * are logged and ETL initialization starts.
 */
package com.zaldetra.truesight.platform;

import com.zaldetra.truesight.api.mail.Mailer;
import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.cell.CellServcieStartup;
import com.zaldetra.truesight.platform.components.cache.CPCachesManager;
import com.zaldetra.truesight.platform.components.gateway.CellGatewayServer;
import com.zaldetra.truesight.platform.components.persistence.CPPersistenceManager;
import com.zaldetra.truesight.platform.components.persistence.es.CPElasticSearchManager;
import com.zaldetra.truesight.platform.components.properties.CPAppPropertiesInitializer;
import com.zaldetra.truesight.platform.components.pruner.TSIMEventsPrunerStartupTask;
import com.zaldetra.truesight.platform.components.view.ActiveMQBrokerServiceStartup;
import com.zaldetra.truesight.platform.components.view.CPViewController;
import com.zaldetra.truesight.platform.etl.ETLManager;
import com.zaldetra.truesight.platform.etl.graph.SdkStartupTask;
import com.zaldetra.truesight.platform.highavailability.HighAvailabilityManager;
import com.zaldetra.truesight.platform.monitoring.MonitoringManager;
import com.zaldetra.truesight.platform.ssl.SSLTaskInitializer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.checkerframework.checker.nullness.qual.NonNull;

final class CPStartupRegistry {

    private static final Log mLogger
        = LogManager.getInstance().getLogger(CPStartupRegistry.class);

    /**
     * Static list of application tasks that require to run before initializing
     * the application.
     */
    private static @NonNull
        List<StartupTask> CORE_STARTUP_TASK_REGISTRY_LIST
        = Arrays.asList(
                //To start off, sanitize basic application settings.
                new CPDefaultSanitizer(),
                //Initialize persistence manager
                CPPersistenceManager.getInstance(),

                //Now initialize application properties manager
                CPAppPropertiesInitializer.getInstance(),

                //Initialize high availability stuff
                HighAvailabilityManager.getInstance(),

                //Intialize ssl
                new SSLTaskInitializer()
        );

    /**
     * Static list of application components startup task registery, built only after the core
     * tasks ran, so the singletons read the server home and the loaded properties.
     */
    private static @NonNull
        Supplier<List<StartupTask>> PLATFORM_COMPONENTS_STARTUP_TASK_REGISTRY_LIST_FOR_ALL_MODES
        = () -> Arrays.asList(
                //Intialize cell service related stuff
                CellServcieStartup.getInstance(),

                //Intialize elastic search instances, indixes and templates
                CPElasticSearchManager.getInstance(),

                //Intialize caches
                CPCachesManager.getInstance(),

                //Now initialize view controller
                CPViewController.getInstance(),

                //Start the local message broker before the message service of the ETL
                ActiveMQBrokerServiceStartup.getInstance(),

                //Initialize SDK
                SdkStartupTask.getInstance(),

                //Initialize monitoring manager
                MonitoringManager.getInstance(),
                
                //Initialize the Cell gateway
                CellGatewayServer.getInstance(),
                
                //Initialize the pruner
                TSIMEventsPrunerStartupTask.getInstance()
                
        );

    /**
     * Creating the first instance initializes the class, which builds the fixed-size core list and
     * so runs its getInstance() calls; the sanitizer is first in that list, so a missing home or a
     * busy port stops startup before any other task runs.
     */
    public CPStartupRegistry() 
    {}

    /**
     * Run each task that is in the list.
     */
    public void initialize() {
        mLogger.info("Initializing Core components ...");
        
        // Configure the packages ActiveMQ may deserialize from object messages.
        try {
            // Set before any task runs, so it is in place before the broker and other ActiveMQ
            // users start in the platform phase; a failure to set it, such as a SecurityException,
            // is only logged and startup continues.
            System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES",
                "java.lang,javax.security,java.util,org.apache.activemq,org.fusesource.hawtbuf,"
                + "com.thoughtworks.xstream.mappers,com.zaldetra.truesight,com.zaldetra.sas");
        } catch (Exception eE) {
            mLogger.error("Unable to set property org.apache.activemq.SERIALIZABLE_PACKAGES!");
        }
        

        // forEachOrdered runs the tasks one at a time in list order; an exception thrown by a task
        // is not caught here and leaves initialize() without going through the stop-and-exit path.
        CORE_STARTUP_TASK_REGISTRY_LIST.stream().forEachOrdered(
            task -> {
                // The load time is measured for every task but only logged when debug is on.
                long taskStartTime = System.currentTimeMillis();
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Loading task .... ["
                        + task.getClass().getName() + "]");
                }
                if (task.initialize()) {
                    long taskLoadTime = System.currentTimeMillis() - taskStartTime;
                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("Initializing task ... ["
                            + task.getClass().getName() + "] completed in ["
                            + taskLoadTime + "] msecs.");
                    }
                } else {
                    // On failure, the error code gets the task class name, the server is stopped
                    // through InitProcess for the server home, and System.exit(1) ends the JVM, so
                    // no later task runs.
                    mLogger.error("BMC_TS-PL000001F", task.getClass().getName());
                    InitProcess agent
                        = new InitProcess(AppProperties.getInstance().getServerHome(), false);
                    agent.stopServer();
                    System.exit(1);
                }
            }
        );
        mLogger.info("Initializing Core components is now complete.");

        mLogger.info("Initializing Platform components ...");
        // get() is called once, here, so the platform singletons are created only now; each task
        // gets the same timing and failure handling as in the core phase.
        PLATFORM_COMPONENTS_STARTUP_TASK_REGISTRY_LIST_FOR_ALL_MODES.get().stream().forEachOrdered(
            task -> {
                long taskStartTime = System.currentTimeMillis();
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Loading task .... ["
                        + task.getClass().getName() + "]");
                }
                if (task.initialize()) {
                    long taskLoadTime = System.currentTimeMillis() - taskStartTime;
                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("Initializing task ... ["
                            + task.getClass().getName() + "] completed in ["
                            + taskLoadTime + "] msecs.");
                    }
                } else {
                    mLogger.error("BMC_TS-PL000001F", task.getClass().getName());
                    InitProcess agent
                        = new InitProcess(AppProperties.getInstance().getServerHome(), false);
                    agent.stopServer();
                    System.exit(1);
                }
            }
        );
        mLogger.info("Initializing Platform components is now complete.");

        // An absent release or build shows as null; for example, a present release with an absent
        // build logs the release followed by bnull.
        mLogger.info("Server running with version:>["
            + AppProperties.getInstance().getServerReleaseInformation().orElse(null)
            + " b"
            + AppProperties.getInstance().getServerBuildInformation().orElse(null)
            + "]");

        // The host name and recipient addresses are logged only when mail is configured, and each
        // defaults to an empty string.
        if (Mailer.isMailConfigured()) {
            mLogger.info("Mail notification :> [Enabled]");
            mLogger.info("Mail configuration:> "
                + AppProperties.getInstance().getPropertyOrDefault("mail.server.hostname", "").get()
                + " -> {"
                + AppProperties.getInstance().getPropertyOrDefault("mail.to.addresses", "").get()
                + "}"
            );
        } else {
            mLogger.info("Mail notification :> [Disabled]");
        }
        // Reached only if every task in both phases returned true, so ETL initialization starts
        // last.
        mLogger.info("Server is now initialized successfully. Now ready for ETL ...");

        //tell etl manager that it is ok to initialiaze all etls.
        ETLManager.getInstance().initialize();
    }

}
