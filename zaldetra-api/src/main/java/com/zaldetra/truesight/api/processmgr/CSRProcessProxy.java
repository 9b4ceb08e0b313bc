/*
 * Controls the CSR Java process. isReadyForLaunch reads csr.conf from the server's services conf
 * folder and checks its main class and required ports. startProcess then uses that loaded
 * configuration to clear out running instances and launch a new JRE. The loaded file and the
 * launched Process are kept in fields, so startProcess does nothing until isReadyForLaunch has
 * loaded a file. Stopping and liveness combine the held Process with a search by the command-line
 * identifier.
 */
package com.zaldetra.truesight.api.processmgr;

import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.processmgr.util.ProcessManagerUtil;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CSRProcessProxy extends TSProcessProxy {
	
	private static final String PROCESS_CONF_FILE_NAME 	= "csr.conf";
	
	private static final Log 	mLogger 				= LogManager.getInstance().getLogger(CSRProcessProxy.class);
	
	private ProcessConfigurationFile		mProcessConfFile;
	private Process							mProcess;

	{
		// Instance initializers run after the base constructor returns, so this identifier is in
		// place before the rest of this constructor runs.
		CANONICAL_PROCESS_IDENTIFIER = "app.name=CSR";
	}
	
	/**
	 * Used as the exit handler, so when the CSR process ends, this JVM exits with the same code.
	 */
	private static final void onProcessExit(int exitCode) {
		System.exit(exitCode);
	}

	public CSRProcessProxy(@NonNull String serverHome) {
		super(serverHome);
		
		mProcessConfFile = null;
		mProcess		 = null;
	}

	@Override
	public boolean isReadyForLaunch() {
		// The file is reloaded on every call, and the field keeps what was loaded even when a
		// check below returns false.
		mProcessConfFile = ProcessConfigurationFile.loadFile(mServerHome, AppProperties.getServerServicesConfFolder(mServerHome) + File.separator + PROCESS_CONF_FILE_NAME).orElse(null);
		if (mProcessConfFile != null) {
			String mainClass = mProcessConfFile.getMainClass().orElse(null);
			if (mainClass == null) {
				mLogger.error("");
				return false;
			}
			
			// Check the required ports
			List<String> requiredPortsList = mProcessConfFile.getRequiredPorts().orElse(null);
			if (requiredPortsList != null) {
				// Each port string must parse as an int, or parseInt throws. The stream stops at
				// the first busy port: with 8080 free and 8443 taken, it reports 8443.
				String busyPort = requiredPortsList.stream().filter(p -> !PortsManager.isPortAvailable(Integer.parseInt(p))).findFirst().orElse(null);
				if (busyPort != null) {
					mLogger.error("BMC_TS-IN000041F", busyPort);
					return false;
				}
				return true;
			} else {
				return true;
			}
		} else {
			mLogger.error("BMC_TS-IN000042F");
			return false;
		}
	}
	
	@Override
	public boolean startProcess(boolean waitForProcessTermination) {
		boolean retValue = false;
		
		if (mProcessConfFile != null) {
			
			// If another instance CSR process is already running then stop it before we start up!
			stopProcess();
			
			String workingDir 			= mProcessConfFile.getWorkingDirectory().orElse(null);
			// Precondition: isReadyForLaunch found a main class in this file; otherwise get()
			// throws NoSuchElementException.
			String mainClass  			= mProcessConfFile.getMainClass().get();
			List<String> systemArgsList = mProcessConfFile.getSystemArgsList().orElse(null);
			String classPathArgs 		= mProcessConfFile.getClasspathArgs().orElse(null);
			String appArgs				= mProcessConfFile.getApplicationArgs().orElse(null);
			
			mProcess = ProcessManagerUtil.launchJREProcess(mServerHome, workingDir, systemArgsList, classPathArgs, mainClass, appArgs);
			if (mProcess != null) {
				retValue = true;
			}
			
			if (waitForProcessTermination) {
				ProcessManagerUtil.waitForProcessExit(mProcess, "CSRProcess", CSRProcessProxy::onProcessExit);
			}			
		}
		
		return retValue;
	}

	@Override
	public boolean stopProcess() {
		// Returns true only when this proxy held a Process. The OS-level kill runs either way and
		// does not change the result.
		boolean retValue = false;

		if (mProcess != null) {
			mProcess.destroyForcibly();
			retValue = true;
		}

		// Use OS-Level commands to identify all instances of the CSR java process and terminate
		ProcessManagerUtil.killJavaProcess(CANONICAL_PROCESS_IDENTIFIER);

		return retValue;
	}

	@Override
	public boolean isProcessAlive() {
		boolean retValue = false;
		
		if (mProcess != null) {
			retValue = mProcess.isAlive();
		}
		// a process this JVM did not launch is found by the same command-line match as the stop
		retValue = retValue || getPID() != -1;
		
		return retValue;
	}
}
