/*
 * Finds and kills processes on Linux by running short commands through bash -c. getPID runs pgrep
 * -f against full command lines and parses the first PID it prints. killProcess sends SIGKILL to a
 * PID such as one returned by getPID. Problems are logged, and the methods return -1 or false
 * instead of throwing.
 */
package com.zaldetra.truesight.api.processmgr.util;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinuxProcessUtil {
	private static final Log mLogger = LogManager.getInstance().getLogger(LinuxProcessUtil.class);
	
	/**
	 * Prefix for each command here. The command string goes to bash as a single argument, so
	 * quoting inside it is interpreted by the shell.
	 */
	private static final String[] LINUX_SHELL_WITH_ARGS =
		{
			"bash", "-c"
		};

	public static int getPID(String processName, String filter) {
		int retPid = -1 ;

		List<String> cmdWithArgs = new ArrayList<String>() ;
		cmdWithArgs.addAll(Arrays.asList(LINUX_SHELL_WITH_ARGS)) ;

		// single-quoted so that the shell does not expand anything inside the filter
		String cmd = "pgrep -f '" + String.valueOf(filter).replace("'", "'\\''") + "'";
		cmdWithArgs.add(cmd) ;

		BufferedReader bufRdr = null ;
		try {
			ProcessBuilder procBuilder = new ProcessBuilder(cmdWithArgs) ;
			procBuilder.redirectErrorStream(true);
			procBuilder.redirectOutput(ProcessBuilder.Redirect.PIPE) ;

			Process process = procBuilder.start() ;
			InputStream is = process.getInputStream() ;

			String line = null ;

			bufRdr = new BufferedReader(new InputStreamReader(is)) ;
			// Only the first output line is kept; when several processes match, the others are
			// ignored.
			if ((line = bufRdr.readLine()) != null) {
			}

			int exitCode = process.waitFor() ;
			// stderr is merged into stdout, so the exit code check keeps a failed run at -1. A
			// first line that is not a number makes parseInt throw, which is caught, logged and
			// leaves -1.
			if (line != null && exitCode == 0) {
				retPid = Integer.parseInt(line) ;
			}
		} catch  (Exception ex) {
			mLogger.error("BMC_TS-IN000039F", ex) ;
		} finally {
			try {
				if (bufRdr != null) {
					bufRdr.close() ;
				}
			} catch (IOException ioEx) {/* ignore */ }
		}

		return retPid ;
	}	// GPID

	
	public static boolean killProcess(int pid) {
		boolean retStatus = false ;
		
		// A -1 from a failed getPID lookup lands here and is skipped, so the method returns false.
		if (pid > 0) {
			List<String> cmdWithArgs = new ArrayList<String>() ;
			cmdWithArgs.addAll(Arrays.asList(LINUX_SHELL_WITH_ARGS)) ;
			String cmd = "kill -9 " + pid ;
			cmdWithArgs.add(cmd) ;
			
			try {
				ProcessBuilder procBuilder = new ProcessBuilder(cmdWithArgs) ;
				Process process = procBuilder.start() ;
				process.waitFor() ;
				
				// true means kill ran to completion, not that the target died; the exit code is
				// not checked.
				retStatus = true ;

			} catch (Exception ex) {
				mLogger.error("BMC_TS-IN000040F", ex) ;
			}
		}	// if
		
		return retStatus ;
	}	// KP
}	/* LinuxProcessUtil */
