package com.zaldetra.truesight.api.processmgr;

import com.zaldetra.truesight.api.processmgr.util.ProcessManagerUtil;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Base for proxies that start, stop and look up one Java process, each found by matching its
 * command line against CANONICAL_PROCESS_IDENTIFIER.
 */
public abstract class TSProcessProxy {
	/**
	 * Shared by every subclass and set in a subclass's static initializer; while it stays empty,
	 * getPID returns -1.
	 */
	protected static String CANONICAL_PROCESS_IDENTIFIER = "";
	protected String mServerHome = null;

	
	public TSProcessProxy(@NonNull String serverHome) {
		mServerHome = serverHome;
	}	/* ctor */

	
	public abstract boolean isReadyForLaunch();
	public abstract boolean startProcess(boolean waitForProcessTermination);
	public abstract boolean stopProcess();
	public abstract boolean isProcessAlive();
	
	public static int getPID() {
		return ProcessManagerUtil.getJavaProcessPID(CANONICAL_PROCESS_IDENTIFIER);
	}	// GPID
}	/* TSProcessProxy */
