/*
 * Controls the database server through DatabaseConfigurationUtil rather than by launching a JRE
 * itself. isReadyForLaunch loads dbsrv.conf only to check that its required ports are free. start
 * and stop go to the utility using the server home. Liveness is judged by whether the database can
 * be reached. The static getPID reads the PID from the database data folder, so it works without a
 * proxy instance.
 */
package com.zaldetra.truesight.api.processmgr;

import com.zaldetra.truesight.api.install.DatabaseConfigurationUtil;
import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.DatabaseUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;

public class DBProcessProxy extends TSProcessProxy {
	
	private static final String PROCESS_CONF_FILE_NAME 	= "dbsrv.conf";
	
	private static final Log mLogger 				= LogManager.getInstance().getLogger(DBProcessProxy.class);

	private ProcessConfigurationFile 	mProcessConfFile;
	
	public DBProcessProxy(@NonNull String serverHome) {
		super(serverHome);
		
		mProcessConfFile = null;
	}

	@Override
	public boolean isReadyForLaunch() {
		// The loaded file is used only for the port check; startProcess does not read it.
		mProcessConfFile = ProcessConfigurationFile.loadFile(mServerHome, AppProperties.getServerServicesConfFolder(mServerHome) + File.separator + PROCESS_CONF_FILE_NAME).orElse(null);
		if (mProcessConfFile != null) {
			// Check the required ports
			List<String> requiredPortsList = mProcessConfFile.getRequiredPorts().orElse(null);
			if (requiredPortsList != null) {
				// Ports must be integer strings; the first busy one is logged and ends the check.
				String busyPort = requiredPortsList.stream()
								.filter(p -> !PortsManager.isPortAvailable(Integer.parseInt(p)))
								.findFirst().orElse(null);
				if (busyPort != null) {
					mLogger.error("BMC_TS-IN000041F", busyPort);
					return false;
				}
				return true;
			} else {
				return true;
			}
		} else {
			mLogger.error("BMC_TS-IN000043F");
			return false;
		}
	}

	@Override
	public boolean startProcess(boolean waitForProcessTermination) {
		// Best is to stop any running instance before we start one again!
		DatabaseConfigurationUtil.stopDatabaseServer(mServerHome);
		// The wait flag is not used. Any running server is stopped, a new one is started, and the
		// method returns true in every case.
		DatabaseConfigurationUtil.startDatabaseServer(mServerHome);
		return true;
	}

	@Override
	public boolean stopProcess() {
		return DatabaseConfigurationUtil.stopDatabaseServer(mServerHome);
	}

	@Override
	public boolean isProcessAlive() {
		return DatabaseUtil.isDatabaseReachableWithRetry();
	}

	/**
	 * Reads the first line of postmaster.pid in the data folder, e.g. a line " 4312 " yields 4312.
	 * Returns -1 if the file can't be read, the first line is missing or blank, or parsing fails;
	 * read and parse exceptions are logged, not thrown.
	 */
	public static int getPID(@NonNull String serverHome) {
		int retValue = -1;
		
		final File dbPIDFile = new File(AppProperties.getDBDataFolder(serverHome) + File.separator + "postmaster.pid");
		if (dbPIDFile.canRead()) {
			try {
				String pidLine = Files.readAllLines(Paths.get(dbPIDFile.getPath())).stream().findFirst().orElse(null);
				if ((pidLine != null) && !pidLine.trim().equals("")) {
					retValue = Integer.parseInt(pidLine.trim());
				}
			} catch (Exception ex) {
				mLogger.error("BMC_TS-IN000039F", ex);
			}
		}
		
		return retValue;
	}
}
