/*
 * Controls the index server Java process. isReadyForLaunch reads idxsrv.conf, requires a main
 * class and checks that every required port is free. startProcess then kills old instances and
 * launches a JRE from that configuration. The loaded configuration and the launched Process are
 * kept in fields, so startProcess needs isReadyForLaunch to have loaded a file first. Stop and
 * liveness checks match on the identifier, so they also cover instances this proxy did not start.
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

public class IndexServerProcessProxy extends TSProcessProxy {

	private static final String PROCESS_CONF_FILE_NAME = "idxsrv.conf";

	private static final Log 		mLogger = LogManager.getInstance().getLogger(IndexServerProcessProxy.class);

	private ProcessConfigurationFile mProcessConfFile;
	private Process mProcess;
 
	{
		// Set after the base constructor returns. The OS-level kill and PID lookup use it to find
		// the index server JVM by its bootstrap class name.
		CANONICAL_PROCESS_IDENTIFIER = "org.elasticsearch.bootstrap.Elasticsearch";
	}

	public IndexServerProcessProxy(@NonNull String serverHome) {
		super(serverHome);

		mProcessConfFile = null;
		mProcess = null;
	}

	@Override
	public boolean isReadyForLaunch() {
		// Reloads on each call, so edits to idxsrv.conf are picked up by the next readiness check.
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
				// Every entry must parse as an int, or parseInt throws. Only the first port found
				// busy is logged, then false is returned.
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
			mLogger.error("BMC_TS-IN000044F");
			return false;
		}
	}

	@Override
	public boolean startProcess(boolean waitForProcessTermination) {
		boolean retValue = false;
		
		if (mProcessConfFile != null) {
			
			// If another instance of IndexServer process is already running then stop it before we start up!
			stopProcess();
			
			String workingDir = mProcessConfFile.getWorkingDirectory().orElse(null);
			// Precondition: the readiness check saw a main class in this file; otherwise get()
			// throws NoSuchElementException.
			String mainClass = mProcessConfFile.getMainClass().get();
			List<String> systemArgsList = mProcessConfFile.getSystemArgsList().orElse(null);
			String classPathArgs = mProcessConfFile.getClasspathArgs().orElse(null);
			String appArgs = mProcessConfFile.getApplicationArgs().orElse(null);
			
			mProcess = ProcessManagerUtil.launchJREProcess(mServerHome, workingDir, systemArgsList, classPathArgs, mainClass, appArgs);
			if (mProcess != null) {
				retValue = true;
			}
			
			if (waitForProcessTermination) {
				// No exit handler is passed, so unlike CSR, the end of the index server does not
				// end this JVM.
				ProcessManagerUtil.waitForProcessExit(mProcess, "IdxSrvProcess", null);
			}
		}
		
		return retValue;
	}

	@Override
	public boolean stopProcess() {
		// Returns true only if this proxy had its own Process to destroy. The identifier-based
		// kill always runs and its result is not returned.
		boolean retValue = false;

		if (mProcess != null) {
			mProcess.destroyForcibly();
			retValue = true;
		}

		// Use OS-Level commands to identify all instances of the IdxSrv java process and terminate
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
