/*
 * Runs inside the service wrapper. main takes the server home from the "ts.home.dir" system
 * property and the action from the first argument, stores the home in AppProperties, and
 * dispatches. "start" launches the server through InitProcess. "stop" stops it and then shuts down
 * the wrapper JVM.
 */
package com.zaldetra.truesight.api.install.services;

import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.rzo.yajsw.app.WrapperJVMMain;

public class ServicesWrapper {

	private static final Log mLogger = LogManager.getInstance().getLogger(ServicesWrapper.class);
	
	private String mServerHome = null;
	
	public ServicesWrapper(@NonNull String serverHome) {
		this.mServerHome = serverHome;
	}

	private void startServices() {
		InitProcess initProcess = new InitProcess(mServerHome);
		initProcess.startServer();
	}
	
	private void stopServices() {
		InitProcess initProcess = new InitProcess(mServerHome);
		initProcess.stopServer();
	}
	
	public void doAction(@NonNull String action) {
		// A null or blank action defaults to "start". Matching is trimmed and case-insensitive, so
		// " STOP " stops; other values are logged.
		if (action == null || action.trim().equals(""))
			action = "start";
		mLogger.info("Triggering SvcWrapper action:>["+action+"]");
		switch (action.trim().toLowerCase()) {
			case "start" : {
				startServices();
				break;
			}
			case "stop" : {
				stopServices();
				// After the server is stopped, the wrapper JVM itself is told to stop so the
				// service ends too.
				WrapperJVMMain.WRAPPER_MANAGER.stop();
				break;
			}
			default: {
				mLogger.error("BMC_TS-IN000034F", action);
			}
		}
	}

	public static void main(@NonNull String... args) {
		String serverHome = System.getProperty("ts.home.dir");
		// Without the system property or an argument nothing runs.
		if (serverHome != null && args.length > 0) {
			AppProperties.getInstance().setServerHome(serverHome);
			ServicesWrapper svcWrapper = new ServicesWrapper(serverHome);
			svcWrapper.doAction(args[0]);
		}
	}
}
