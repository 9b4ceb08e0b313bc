/*
 * Starts, stops and queries the server's processes by type, each through one lazily created proxy
 * per type that is cached for the life of this object. startServer brings up the database, then
 * the index server, then CSR, and stops the ones already started if a later step fails. Each start
 * runs the proxy's readiness check before launching, and that check loads the configuration the
 * launch needs. The wait flag given at construction is passed to every start.
 */
package com.zaldetra.truesight.api.processmgr;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.HashMap;

import org.checkerframework.checker.nullness.qual.NonNull;

public class InitProcess {
	
	public enum ProcessType {
		DATABASE,
		INDEX_SERVER,
		COMMON_SERVICES_RUNTIME,
		TRAY_APP
	}
	
	private static final Log 									mLogger 			= LogManager.getInstance().getLogger(InitProcess.class);
	
	// Init Process specific properties
	private String 												mServerHome			= null;
	/**
	 * One proxy per type. The cached proxy keeps the configuration and Process handle from the
	 * last start, so stop and isProcessAlive act on that same launch.
	 */
	private HashMap<ProcessType, TSProcessProxy> 				mProcessMap			= new HashMap<>();
	
	// Whether to wait for termination of a launched process and invoke its associated exit handler
	private	boolean												mWaitForProcessTermination = true;

	/**
	 * Creates the proxy on first request and returns the cached one afterwards, all built with
	 * mServerHome. Every enum value has a case, so the default branch is not reached for a real
	 * type.
	 */
	private @NonNull TSProcessProxy getProcess(ProcessType procType) {
		TSProcessProxy retProcess = null;
		
		switch (procType) {
		case DATABASE:
			if ((retProcess = mProcessMap.get(procType)) == null) {
				retProcess = new DBProcessProxy(mServerHome);
				mProcessMap.put(procType, retProcess);
			} 
			break;

		case COMMON_SERVICES_RUNTIME:
			if ((retProcess = mProcessMap.get(procType)) == null) {
				retProcess = new CSRProcessProxy(mServerHome);
				mProcessMap.put(procType, retProcess);
			} 
			break;
		
		case INDEX_SERVER:
			if ((retProcess = mProcessMap.get(procType)) == null) {
				retProcess = new IndexServerProcessProxy(mServerHome);
				mProcessMap.put(procType, retProcess);
			} 
			break;
			
		case TRAY_APP:
			if ((retProcess = mProcessMap.get(procType)) == null) {
				retProcess = new TrayAppProcessProxy(mServerHome);
				mProcessMap.put(procType, retProcess);
			} 
			break;

		default:
			break;
		}
		
		return retProcess;
	}
	
	public InitProcess(@NonNull String serverHome) {
		initialize(serverHome, true);
	}

	public InitProcess(@NonNull String serverHome, boolean waitForProcessTermination) {
		initialize(serverHome, waitForProcessTermination);
	}
	
	private void initialize(@NonNull String serverHome, boolean waitForProcessTermination) {
		this.mServerHome = serverHome;
		this.mWaitForProcessTermination = waitForProcessTermination;
	}

	/**
	 * The order is database, index server, then CSR. On a failure, only the processes already
	 * started are stopped, newest first: if CSR fails, the index server and then the database are
	 * stopped.
	 */
	public boolean startServer() {
		boolean retStatus = false;

		// Start the Database
		if (startProcess(ProcessType.DATABASE)) {
			// Start the Indexing Server
			if (startProcess(ProcessType.INDEX_SERVER)) {
				// Finally start the CSR Process
				if (startProcess(ProcessType.COMMON_SERVICES_RUNTIME)) {
					mLogger.info("Successfully started the CSR, IdxServer and the DB processes");
					retStatus = true;
				} else {
					mLogger.error("BMC_TS-IN000045F");
					stopProcess(ProcessType.INDEX_SERVER);
					stopProcess(ProcessType.DATABASE);
				}
			} else {
				mLogger.error("BMC_TS-IN000046F");
				stopProcess(ProcessType.DATABASE);
			}
		} else {
			mLogger.error("BMC_TS-IN000047F");
		}
		
		return retStatus;
	}
	
	/**
	 * Stops the database, index server and CSR in that order. The tray app is not stopped here.
	 */
	public void stopServer() {
		mLogger.info("Stop server command received. Stopping all server processes...");
		
		stopProcess(ProcessType.DATABASE);
		stopProcess(ProcessType.INDEX_SERVER);
		stopProcess(ProcessType.COMMON_SERVICES_RUNTIME);
	}
	
	/**
	 * isReadyForLaunch must pass first, because it loads the configuration file that startProcess
	 * reads. A failed check logs the type name and returns false without launching.
	 */
	public boolean startProcess(ProcessType procType) {
		boolean retStatus = false;
		
		TSProcessProxy process = getProcess(procType);
		if (process.isReadyForLaunch()) {
			retStatus = process.startProcess(mWaitForProcessTermination);
		} else {
			mLogger.error("BMC_TS-IN000048F", procType.name());
		}
		
		return retStatus;
	} 
	
	public boolean stopProcess(ProcessType procType) {
		return getProcess(procType).stopProcess();
	}
	
	public boolean isProcessAlive(ProcessType procType) {
		return getProcess(procType).isProcessAlive();
	}
	
	/**
	 * The database PID comes from its PID file through the static method; the other types use the
	 * proxy's own lookup. Any unmatched type returns -1.
	 */
	public int getPID(ProcessType procType) {
		int retPID = -1;
		
		if ((procType == ProcessType.COMMON_SERVICES_RUNTIME) ||
				(procType == ProcessType.INDEX_SERVER) ||
				(procType == ProcessType.TRAY_APP)) {
			retPID = getProcess(procType).getPID();
		} else if (procType == ProcessType.DATABASE) {
			DBProcessProxy process = (DBProcessProxy) getProcess(ProcessType.DATABASE);
			retPID = DBProcessProxy.getPID(mServerHome);
		}
		
		return retPID;
	}
}
