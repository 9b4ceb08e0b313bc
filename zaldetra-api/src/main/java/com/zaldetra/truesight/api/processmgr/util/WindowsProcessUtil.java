/*
 * Finds and kills processes on Windows through cmd.exe /c. getPID lists every process with the
 * given caption via wmic, picks the first output line containing the filter, and takes that line's
 * last space-separated token as the PID. killProcess force-kills a PID with taskkill. Problems are
 * logged, and the methods return -1 or false instead of throwing.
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
import java.util.StringTokenizer;

public class WindowsProcessUtil {
	private static final Log mLogger = LogManager.getInstance().getLogger(WindowsProcessUtil.class);

	private static final String[] WIN_SHELL_WITH_ARGS = {
			"cmd.exe", "/c" };

	public static int getPID(String processName, String filter) {
		int retPid = -1;

		List<String> cmdWithArgs = new ArrayList<String>();
		cmdWithArgs.addAll(Arrays.asList(WIN_SHELL_WITH_ARGS));

		// processName narrows the listing to one image name, and the filter is applied afterwards
		// in Java against each output line.
		String cmd = "wmic process where caption=\"" + processName + "\" get commandline, processid";
		cmdWithArgs.add(cmd);

		BufferedReader bufRdr = null;
		try {
			ProcessBuilder procBuilder = new ProcessBuilder(cmdWithArgs);
			procBuilder.redirectOutput(ProcessBuilder.Redirect.PIPE);

			Process process = procBuilder.start();
			// Closing the child's stdin up front leaves the command no console input to wait on.
			process.getOutputStream().close();
			InputStream is = process.getInputStream();

			String line = null;

			bufRdr = new BufferedReader(new InputStreamReader(is));
			String token = null;
			while ((line = bufRdr.readLine()) != null) {
				// This is a plain substring test against the whole line, and the first line that
				// matches wins.
				if (line.indexOf(filter) == -1) {
					continue;
				}

				/* the last token of the first matching line is the process id */
				StringTokenizer strTknr = new StringTokenizer(line, " ", false);
				while (strTknr.hasMoreTokens()) {
					token = strTknr.nextToken();
				}
				break;
			}

			// token stays null when no line matched, which leaves -1. For example, a matching line
			// ending in "4312" yields 4312. A last token that is not a number makes parseInt
			// throw, which is logged and also leaves -1.
			if (token != null) {
				retPid = Integer.parseInt(token);
			}
		} catch (Exception ex) {
			mLogger.error("BMC_TS-IN000039F", ex);
		} finally {
			try {
				if (bufRdr != null) {
					bufRdr.close();
				}
			} catch (IOException ioEx) {/* ignore */
			}
		}

		return retPid;
	} // GPID

	public static boolean killProcess(int pid) {
		boolean retStatus = false;

		// A -1 from a failed lookup is skipped here, so the method returns false.
		if (pid > 0) {
			List<String> cmdWithArgs = new ArrayList<String>();
			cmdWithArgs.addAll(Arrays.asList(WIN_SHELL_WITH_ARGS));
			// /F forces termination, and /T also ends the processes that the target started.
			String cmd = "taskkill /F /PID " + pid + " /T";
			cmdWithArgs.add(cmd);

			try {
				ProcessBuilder procBuilder = new ProcessBuilder(cmdWithArgs);
				Process process = procBuilder.start();
				process.waitFor();

				// true once taskkill has finished running, whatever its exit code.
				retStatus = true;

			} catch (Exception ex) {
				mLogger.error("BMC_TS-IN000040F", ex);
			}
		} // if

		return retStatus;
	} // KP
} // WindowsProcessUtil
