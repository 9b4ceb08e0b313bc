package com.zaldetra.truesight.api.processmgr;

import com.zaldetra.truesight.api.processmgr.util.ProcessManagerUtil;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Base for proxies that start, stop and look up one Java process, each found by matching its
 * command line against CANONICAL_PROCESS_IDENTIFIER.
 */
public abstract class TSProcessProxy {
	/**
	 * Set per proxy in each subclass's instance initializer; while it stays empty, getPID returns -1.
	 */
	protected String CANONICAL_PROCESS_IDENTIFIER = "";
	protected String mServerHome = null;

	
	public TSProcessProxy(@NonNull String serverHome) {
		mServerHome = serverHome;
	}	/* ctor */

	
	public abstract boolean isReadyForLaunch();
	public abstract boolean startProcess(boolean waitForProcessTermination);
	public abstract boolean stopProcess();
	public abstract boolean isProcessAlive();
	
	public int getPID() {
		return ProcessManagerUtil.getJavaProcessPID(CANONICAL_PROCESS_IDENTIFIER);
	}	// GPID
}	/* TSProcessProxy */
