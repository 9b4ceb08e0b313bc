/*
 * Launches the tray client through a platform script under the server home's bin folder, and stops
 * it by killing the Java process whose command line contains the tray main class name. That name
 * is set in the instance initializer and is what getPID and stopProcess match on.
 */
package com.zaldetra.truesight.api.processmgr;

import com.zaldetra.truesight.api.processmgr.util.ProcessManagerUtil;
import com.zaldetra.truesight.api.properties.AppProperties;

import java.io.File;

import org.checkerframework.checker.nullness.qual.NonNull;

public class TrayAppProcessProxy extends TSProcessProxy {
	/**
	 * Chosen once at class load: Linux gets the shell script, and any other OS gets the batch
	 * file.
	 */
	private static final String TRAY_SCRIPT_NAME = AppProperties.isLinux() ? "trayapp.sh" : "trayapp.bat";
	{	CANONICAL_PROCESS_IDENTIFIER = "com.zaldetra.truesight.trayclient.AppTrayMain";	}

	
	public TrayAppProcessProxy(@NonNull String serverHome) {
		super(serverHome);
	}	/* ctor */

	
	@Override
	public boolean isReadyForLaunch() {
		/* the trayapp can be started any time. */
		return true;
	}	// IRFL

	@Override
	public boolean startProcess(boolean waitForProcessTermination) {
		// For example, a server home of /opt/ts on Linux gives /opt/ts/bin/trayapp.sh.
		String[] cmdArgs = {mServerHome + File.separator + "bin" + File.separator + TRAY_SCRIPT_NAME} ;
		ProcessBuilder procBuilder = new ProcessBuilder(cmdArgs);
		
		
		try {
			// The started process is never waited on, whatever waitForProcessTermination says.
			procBuilder.start();
		} catch (Exception ex) {
			/* launch failed */
			ex.printStackTrace();
			return false;
		}

		
		// True once the launch script has been started.
		return true;
	}	// SP

	@Override
	public boolean stopProcess() {
		// The result of the kill is not read, so true is returned either way.
		ProcessManagerUtil.killJavaProcess(CANONICAL_PROCESS_IDENTIFIER);
		return true;
	}	// SP

	@Override
	public boolean isProcessAlive() {
		return false;
	}	// IPA
}	/* TrayAppProcessProxy */
