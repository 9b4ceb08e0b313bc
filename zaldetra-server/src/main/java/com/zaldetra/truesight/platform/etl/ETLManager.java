/*
 * Runs the ETL startup tasks once this node is allowed to. That is at once when high availability
 * is off or this node is active, and otherwise after an activation notice. A run has three steps
 * in order: tasks created from class names, then the TS message service, then a fixed list of task
 * singletons. Each parallel step finishes all its tasks before the next step starts, because
 * forEach on a parallel stream returns only when every element is done.
 */
package com.zaldetra.truesight.platform.etl;

import com.zaldetra.sas.ngp.service.message.TSMessageServiceStartup;
import com.zaldetra.truesight.api.dashboard.listener.DashboardUserActionStartupTask;
import com.zaldetra.truesight.api.highavailability.HighAvailabilityChangeListener;
import com.zaldetra.truesight.api.highavailability.HighAvailabilityListenerRegistry;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.ComponentManagementManager;
import com.zaldetra.truesight.platform.etl.itsm.ITSMIntegrationInitializer;
import com.zaldetra.truesight.platform.monitoring.DataBaseBackup;
import com.zaldetra.truesight.platform.usermgmt.UserManagementNotificationService;

import java.util.Arrays;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;

public class ETLManager implements HighAvailabilityChangeListener{

    private static final ETLManager INSTANCE = new ETLManager();
    private static final Log mLogger = LogManager.getInstance().getLogger(ETLManager.class);

	/**
	 * Each name is loaded by reflection and needs a public no-argument constructor; a new object
	 * is created on every run.
	 */
	private static @NonNull List<String> PLATFORM_COMPONENTS_STARTUP_TASK_STRINGS_REGISTRY_LIST_FOR_ETL_OPERATIONS = Arrays
			.asList("com.zaldetra.truesight.api.StartupInitializer",
					"com.zaldetra.tsps.core.startup.MobileAppStartupInitializer");

	/**
	 * These singletons are fetched when the ETLManager class initializes, and the list has a fixed
	 * size.
	 */
	private static @NonNull List<StartupTask> PLATFORM_COMPONENTS_STARTUP_TASK_REGISTRY_LIST_FOR_ETL_OPERATIONS = Arrays
			.asList(UserManagementNotificationService.getInstance(), DashboardUserActionStartupTask.getInstance(),
					DataBaseBackup.getInstance(), ComponentManagementManager.getInstance(),
					ITSMIntegrationInitializer.getInstance());

	private ETLManager() {
	}
	
	public static @NonNull ETLManager getInstance() {
		return INSTANCE ;
	}
	
	public void initialize() {
		//HA mode: if this node is Active then immediately initialize
		if (AppProperties.getInstance().isHAEnabled()){			
			if (AppProperties.getInstance().isHANodeActive()) {
				initializeInternal();
			}
			else {
				//Not an active node in an HA setup. Wait until this node is notified as Active.
				HighAvailabilityListenerRegistry.getInstance().addListener(this);
				mLogger.info("This Standby node has been initialized and awaiting for any failover notices.");
			}
		}
		else {
			initializeInternal();
		}

	}

	@Override
	public void onActivate() {
		mLogger.info("Received ACTIVE node notification. Now triggering ETL ....");
		initializeInternal();
	}

	private void initializeInternal() {
		mLogger.info("Initializing ETL related startup tasks ..."); 
		// Load the ETL related platform tasks by class name.
		PLATFORM_COMPONENTS_STARTUP_TASK_STRINGS_REGISTRY_LIST_FOR_ETL_OPERATIONS.parallelStream().forEach(remoteClassName -> {
            long taskStartTime = System.currentTimeMillis();
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Loading ETL app-task .... [" + remoteClassName + "]");
            }
            try {
                Object obj = Class.forName(remoteClassName).newInstance();
                // A loaded class that is not a StartupTask is created but never initialized, and
                // nothing is logged.
                if (obj instanceof StartupTask) {
                    StartupTask remoteStartupTask = (StartupTask) obj;
                    if (remoteStartupTask.initialize()) {
                        long taskLoadTime = System.currentTimeMillis() - taskStartTime;
                        if (mLogger.isDebugEnabled()) {
                            mLogger.debug("Initializing ETL app-task ... [" + remoteClassName + "] completed in [" + taskLoadTime + "] msecs.");
                        }
                    } else {
                        // A false from initialize is logged with the class name and does not stop
                        // the other tasks.
                        mLogger.error("BMC_TS-PL000002E", remoteClassName);
                    }
                }
            } catch (Exception ex) {
                // Any load, construction or initialize error, such as a missing class, is logged
                // for that task alone, so the other tasks still run.
                mLogger.error("BMC_TS-PL000035E", ex);
            }
    	});
		
        // Runs only after every class-name task has finished, and before the task singletons
        // below.
        TSMessageServiceStartup.getInstance().initialize();
		
        // Initialize the platform component related startup or runtime tasks.        
		PLATFORM_COMPONENTS_STARTUP_TASK_REGISTRY_LIST_FOR_ETL_OPERATIONS.parallelStream().forEach(task -> {
            long taskStartTime = System.currentTimeMillis();
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Loading ETL related app-task .... [" + task.getClass().getName() + "]");
            }
            try {
                if (task.initialize()) {
                    // The elapsed time covers only this task's initialize. For example, a start at
                    // 1000 ms and an end at 1250 ms logs 250, and it is reported only at debug
                    // level.
                    long taskLoadTime = System.currentTimeMillis() - taskStartTime;
                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("Initializing ETL related app-task ... [" + task.getClass().getName() + "] completed in [" + taskLoadTime + "] msecs.");
                    }
                } else {
                    mLogger.error("BMC_TS-PL000002E", task.getClass().getName());
                }
            } catch (Exception ex) {
                mLogger.error("BMC_TS-PL000035E", ex);
            }
        });
        mLogger.info("Initializing ETL related startup tasks is now complete.");
	}
	
}
