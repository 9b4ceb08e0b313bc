package com.zaldetra.truesight.api.processmgr.util;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.FileManagerUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class ProcessManagerUtil {
	/**
	 * Built once when the class loads, so every process this JVM launches appends to the same
	 * file; 1234567 ms gives session.stdout.1234.log.
	 */
	private static final String PROCESS_STD_OUT_LOG_NAME = "session.stdout." + ((System.currentTimeMillis()) / 1000) + ".log";

	
	/**
	 * Runs the module JRE as: java, system args, -classpath cp, main class, appArgs, with stdout
	 * and stderr appended to the session log. Returns null if the start fails.
	 */
	public static Process launchJREProcess(@NonNull String serverHome, @NonNull String workingDirectory, @NonNull List<String> systemArgsList, @NonNull String cpArgs, @NonNull String mainClass, @NonNull String appArgs) {
		Process retProcess = null;

		// A blank working directory falls back to the server home.
		if (workingDirectory == null || (workingDirectory.trim()).equals(""))
			workingDirectory = serverHome;	

		String javaProcessName = null;
		if (AppProperties.isWindows())
			javaProcessName = "java.exe";
		else
			javaProcessName = "java";

		String jrePath = AppProperties.getServerModuleJREFolder(serverHome) + File.separator + "bin" + File.separator
				+ javaProcessName;

		List<String> processCmdList = new ArrayList<>();
		processCmdList.add(jrePath);
		if (systemArgsList != null) {
			processCmdList.addAll(systemArgsList);
		}
		if (cpArgs != null) {
			processCmdList.add("-classpath");
			/* the classpath is passed without any double quotes */
			processCmdList.add(cpArgs.replace("\"", ""));
		}
		processCmdList.add(mainClass);
		if (appArgs != null) {
			// appArgs goes in as one argument even when it holds spaces.
			processCmdList.add(appArgs);
		}

		File sessionStdoutLogFile = new File(AppProperties.getServerLogsFolder(serverHome) + File.separator
				+ PROCESS_STD_OUT_LOG_NAME);
		// deleteOnExit removes the file when this JVM exits, even if the child is still writing to
		// it.
		if (!AppProperties.getInstance().getPropertyAsBoolean("retain.session.log", false)) {
			/*
			 * The session std-out log file is deleted when this JVM exits, unless 'retain.session.log=true' is set.
			 */
			sessionStdoutLogFile.deleteOnExit();
		}

		ProcessBuilder procBuilder = new ProcessBuilder(processCmdList);
		procBuilder.directory(new File(workingDirectory));
		procBuilder.redirectErrorStream(true);
		procBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(sessionStdoutLogFile));

		try {
			retProcess = procBuilder.start();
		} catch (IOException ioEx) {
			/* ignore */
		}

		return retProcess;
	}	// LJP


	/**
	 * Returns at once; a thread waits for the exit and passes the exit code to the consumer.
	 * Nothing happens for a null process.
	 */
	public static void waitForProcessExit(@NonNull Process process, @NonNull String processName,
			@Nullable Consumer<Integer> processExitConsumer) {
		if (process != null) {
			// A blank name leaves the thread name starting with a space.
			if (processName == null || (processName.trim()).equals(""))
				processName = "";
			new Thread(processName + " Process-Termination-Waiter-Thread") {
				@Override
				public void run() {
					try {
						int exitValue = process.waitFor();
						// The consumer is not called if the wait is interrupted, and it runs on
						// the waiter thread.
						if (processExitConsumer != null)
							processExitConsumer.accept(exitValue);

					} catch (InterruptedException intrEx) {
						/* ignore */ }
				}
			}.start();
		}
	}	// WFPE

	
	/**
	 * Api to launch an explicit process. (Generally for small program or utility). By supplying the args list, process will be launched, program will
	 * wait up to the given time for the target-process exit. 
	 * 
	 * @param argsList
	 * 			List of arguments to be used for the target process
	 * @param waitTimeInSecs
	 * 			Time for siphoning process execution/output
	 * @param logFile (nullable)
	 * 			log file for process output. standard-out will not be siphoned if log-file is not supplied.
	 * @return
	 * 			always 0
	 */
	public static int launchProcess(@NonNull List<String> argsList, int waitTimeInSecs, @Nullable File logFile) {
		int retCode = 0;
		
		if (logFile != null)
			FileManagerUtil.writeToFile(logFile, "Running as a process:>" + argsList);
		
		try {
			ProcessBuilder procBuilder = new ProcessBuilder(argsList);
			procBuilder.redirectErrorStream(true);
			
			if (logFile != null)
				procBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));
			else
				procBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);

			Process process = procBuilder.start();
			// If the timeout passes, the process is left running and this still returns 0. Without
			// a log file the output is discarded.
			process.waitFor(waitTimeInSecs, TimeUnit.SECONDS);
		} catch (Exception ex) {
			if (logFile != null) {
				StringWriter exceptionInfo = new StringWriter();
				ex.printStackTrace(new PrintWriter(exceptionInfo));
				FileManagerUtil.writeToFile(logFile, "Exception while launching process :>" + exceptionInfo.toString());
			}
		}

		return retCode;
	}	// LP

	
	public static boolean killJavaProcess(@NonNull String filter) {
		// A blank filter would match any command line, so false is returned with no lookup.
		if (filter == null || (filter.trim()).equals(""))
			return false;
		
		boolean retValue = false;

		if (AppProperties.isLinux()) {
			// If no PID is found, killProcess gets -1 and returns false.
			retValue = LinuxProcessUtil.killProcess(LinuxProcessUtil.getPID("java", filter));
		} else {
			retValue = WindowsProcessUtil.killProcess(WindowsProcessUtil.getPID("java.exe", filter));
		}

		return retValue;
	}	// KJP

	
	/**
	 * Returns -1 for a blank filter or when no process matches.
	 */
	public static int getJavaProcessPID(@NonNull String filter) {
		int retValue = -1;

		if (filter == null || (filter.trim()).equals(""))
			return retValue;
		
		if (AppProperties.isLinux()) {
			retValue = LinuxProcessUtil.getPID("java", filter);
		} else {
			retValue = WindowsProcessUtil.getPID("java.exe", filter);
		}

		return retValue;
	}	// GJPID

}	/* ProcessManagerUtil */
