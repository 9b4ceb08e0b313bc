/*
 * Installs, removes, starts and stops the server as an operating-system service. On Linux it
 * writes an init script at a fixed path and links it into the rc runlevel folders. On other
 * systems it drives a YAJSW WrappedService configured through the process-wide "wrapper.config"
 * system property, which points at svc.conf. Each wrapper-based method sets that property before
 * it builds a WrappedService. The constructor fixes the server home and opens a command log that
 * receives the output of every process launched here.
 */
package com.zaldetra.truesight.api.install.services;

import com.zaldetra.truesight.api.install.ConfigurationStepResult;
import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.processmgr.util.ProcessManagerUtil;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.rzo.yajsw.wrapper.WrappedService;

public class ServicesManager {

	private static final Log mLogger = LogManager.getInstance().getLogger(ServicesManager.class);
	
	/**
	 * Resolved under the server's services configuration folder and handed to YAJSW both through
	 * "wrapper.config" and as the install argument.
	 */
	private static final String SVC_CONF_FILE_NAME = "svc.conf";
	public static final String TS_SVC_PATH_CONF_FILE_NAME = "truesight.path.conf";
	public static final String TS_PATH_CONF_HOME_KEY = "truesight.home";
	
	private static final String TS_SVC_NAME = "BMCTSPSSvc";
	
	private static final String TS_LINUX_SVC_WRAPPER_SCRIPT = ".svcwrapper.sh";

	/**
	 * Whether this file exists is how Linux registration is detected, and every runlevel symlink
	 * points at it.
	 */
	private static final String TS_LINUX_SVC_REG_PATH = "/etc/init.d"+File.separator+"BMCTSPSSvc";
	
	private String mServerHome = null;

	/**
	 * Passed to ProcessManagerUtil.launchProcess as the destination for the output of launched
	 * commands.
	 */
	private File mSvcCmdExecLogFile = null;
	
	public ServicesManager(@NonNull String serverHome) {
		this.mServerHome = serverHome;
		this.mSvcCmdExecLogFile = new File(AppProperties.getServerLogsFolder(this.mServerHome)+File.separator+"svccmdexec.log");
		// Writes a timestamped marker so each ServicesManager instance's command output can be
		// told apart in the log.
		FileManagerUtil.writeToFile(this.mSvcCmdExecLogFile,new Date()+"==================Starting execution ===============");
	}
	
	/**
	 * On Linux only the init script's existence is checked. Elsewhere the wrapper is initialised
	 * and asked whether the service is installed. Any exception is logged and reported as false.
	 */
	public boolean isServiceRegistered() {
		boolean retStatus = false;
		if (AppProperties.isLinux()) {
			File svcWrapperFile = new File(TS_LINUX_SVC_REG_PATH);
			retStatus = svcWrapperFile.exists();
		} else {
			// Must be set before the WrappedService is built and initialised, because that is
			// where the wrapper reads its configuration path from.
			System.setProperty("wrapper.config", AppProperties.getServerServicesConfFolder(this.mServerHome)+File.separator+SVC_CONF_FILE_NAME);	
			try {
				WrappedService ws = new WrappedService();
				
				// Suppress stderror messages
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				PrintStream old = System.err;
				// stderr is swapped for an in-memory stream so wrapper init messages are
				// discarded. The finally block restores it even if init throws.
				System.setErr(ps);
				
				try {
					ws.init();
				} finally {
					// Restore the original error stream
					System.out.flush();
					System.err.flush();
					System.setErr(old);
				}
				
				retStatus = ws.isInstalled();
			} catch (Exception ex) {
				mLogger.error("BMC_TS-IN000026F", ex);
			}
		}
		
		return retStatus;
	}

	
	@NonNull
	public final List<ConfigurationStepResult> registerService(String userName) {
		List<ConfigurationStepResult> retStatusList = new ArrayList<ConfigurationStepResult>();
		
		if (AppProperties.isLinux()) {
			boolean svcRegStatus = registerServiceForLinux(userName);
			if (svcRegStatus) {
				mLogger.info("Registering Service.... Success");
				ConfigurationStepResult result = new ConfigurationStepResult("Service Registration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
				retStatusList.add(result);
			} else {
				mLogger.error("BMC_TS-IN000027F");
				ConfigurationStepResult result = new ConfigurationStepResult("Service Registration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to register the service.");
				retStatusList.add(result);
			}
		} else {
			if (!this.isServiceRegistered()) {
				boolean svcRegStatus = registerServiceInternal();
				if (svcRegStatus) {
					mLogger.info("Registering Service.... Success");
					ConfigurationStepResult result = new ConfigurationStepResult("Service Registration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
					retStatusList.add(result);
				} else {
					mLogger.error("BMC_TS-IN000027F");
					ConfigurationStepResult result = new ConfigurationStepResult("Service Registration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to register the service.");
					retStatusList.add(result);
				}
			} else {
				mLogger.error("BMC_TS-IN000028F");
				ConfigurationStepResult result = new ConfigurationStepResult("Service Registration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Service is already registered");
				retStatusList.add(result);		
			}
		}
		
		return retStatusList;
	}
	
	/**
	 * Runs the bundled JRE as "java -jar wrapper.jar -i svc.conf" with a limit of 60. Success is
	 * then judged by querying registration again, not by how the launched process ended.
	 */
	private boolean registerServiceInternal() {
		boolean retStatus = false;
		
		try {
			String[] args = {
					AppProperties.getServerModuleJREFolder(mServerHome)+File.separator+"bin"+File.separator+"java",
					"-jar",
					AppProperties.getLibDependenciesFolder(mServerHome) + File.separator + "yajsw"+File.separator+"wrapper.jar",
					"-i",
					AppProperties.getServerServicesConfFolder(this.mServerHome)+File.separator+SVC_CONF_FILE_NAME
			};
			
			ProcessManagerUtil.launchProcess(Arrays.asList(args), 60, this.mSvcCmdExecLogFile);
			
			retStatus = this.isServiceRegistered();
		} catch (Exception ex) {
			mLogger.error("BMC_TS-IN000029F", ex);
		}
		
		return retStatus;
	}

	/**
	 * The value in single quotes for a POSIX shell, each quote in it written as '\''.
	 */
	public static String shellQuote(String value) {
		// For example, it's becomes 'it'\''s': the quote closes, an escaped quote follows, and the
		// quote reopens, so the shell sees one argument.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * The generated script exits with 10 unless run as root. It starts the hidden wrapper script
	 * in the background as the given user, passing the init action ($1) and the server home. It
	 * uses daemon or start_daemon, whichever function library is present. Every inserted value
	 * goes through shellQuote, so spaces or quotes stay within one argument.
	 */
	private boolean registerServiceForLinux(String userName) {
		boolean retStatus = false;

		String[] fileContents = {
				"#!/bin/sh",
				"uid=`id -u`",
				"if [ $uid -ne 0 ]; then",
				"echo \"Insufficient privileges\"",
				"exit 10",
				"fi",
				"if [ -f /etc/rc.d/init.d/functions ]; then",
				"   . /etc/rc.d/init.d/functions",
				"   daemon --user "+shellQuote(userName)+" "+shellQuote(mServerHome+File.separator+"bin"+File.separator+TS_LINUX_SVC_WRAPPER_SCRIPT)+" $1 "+shellQuote(mServerHome)+" &",
				"elif [ -f /lib/lsb/init-functions ]; then",
				"   . /lib/lsb/init-functions",
				"   start_daemon -u "+shellQuote(userName)+" "+shellQuote(mServerHome+File.separator+"bin"+File.separator+TS_LINUX_SVC_WRAPPER_SCRIPT)+" $1 "+shellQuote(mServerHome)+" &",
				"fi"
		};
		
		File linuxSvcWrapperFile = new File(TS_LINUX_SVC_REG_PATH);
		
		// Cleanup
		linuxSvcWrapperFile.delete();
		
		try {
			boolean isFileCreated = linuxSvcWrapperFile.createNewFile();
			if (isFileCreated) {
				// True only when the file was freshly created and the write succeeded.
				retStatus = FileManagerUtil.writeToFile(linuxSvcWrapperFile, fileContents);
			}
			// setExecutable(true, false) grants execute to all users, not just the owner. The
			// links are created whatever the write result was.
			linuxSvcWrapperFile.setExecutable(true,false);
			manageServiceSoftLinksForLinux(true);
		} catch (IOException ioEx) {
			mLogger.error("BMC_TS-IN000029F", ioEx);
		}
		
		return retStatus;
	}
	
	@NonNull
	public final List<ConfigurationStepResult> deregisterService() {
		List<ConfigurationStepResult> retStatusList = new ArrayList<ConfigurationStepResult>();
		
		if (AppProperties.isLinux()) {
			boolean deregisterSvcStatus = deregisterServiceForLinux();
			if (deregisterSvcStatus) {
				mLogger.info("De-registering service ... Success");
				ConfigurationStepResult result = new ConfigurationStepResult("Service De-Registration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
				retStatusList.add(result);
			} else {
				mLogger.error("BMC_TS-IN000030F");
				ConfigurationStepResult result = new ConfigurationStepResult("Service De-Registration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to deregister the service");
				retStatusList.add(result);		
			}
		} else {
			boolean deregisterSvcStatus = deregisterServiceInternal();
			if (deregisterSvcStatus) {
				mLogger.info("De-registering service ... Success");
				ConfigurationStepResult result = new ConfigurationStepResult("Service De-Registration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
				retStatusList.add(result);
			} else {
				mLogger.error("BMC_TS-IN000030F");
				ConfigurationStepResult result = new ConfigurationStepResult("Service De-Registration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to deregister the service");
				retStatusList.add(result);		
			}
		}
		
		return retStatusList;
	}
	
	/**
	 * An unregistered service is never uninstalled and yields false, so the caller reports the
	 * step as failed.
	 */
	private boolean deregisterServiceInternal() {
		boolean retStatus = false;
		
		if (this.isServiceRegistered()) {
			System.setProperty("wrapper.config", AppProperties.getServerServicesConfFolder(this.mServerHome)+File.separator+SVC_CONF_FILE_NAME);	
			try {
				WrappedService ws = new WrappedService();
				ws.init();
				retStatus = ws.uninstall();			
			} catch (Exception ex) {
				mLogger.error("BMC_TS-IN000033F", ex);
			}
		}

		return retStatus;
	}
	
	private boolean deregisterServiceForLinux() {
		boolean retStatus = false;
		File linuxSvcRegFile = new File(TS_LINUX_SVC_REG_PATH);
		// The script is deleted only when writable, but the runlevel links are removed either way.
		if (linuxSvcRegFile.canWrite()) {
			retStatus = linuxSvcRegFile.delete();
		}
		manageServiceSoftLinksForLinux(false);
		
		return retStatus;
	}
	
	/**
	 * On Linux the server is started directly through InitProcess instead of through a registered
	 * service. Elsewhere the wrapper starts the installed service.
	 */
	public boolean startService() {
		boolean retStatus = false;
	
		mLogger.info("Starting service ...");
		
		if (AppProperties.isLinux()) {
			InitProcess initProcess = new InitProcess(this.mServerHome);
			retStatus = initProcess.startServer();
		} else {
			System.setProperty("wrapper.config", AppProperties.getServerServicesConfFolder(this.mServerHome)+File.separator+SVC_CONF_FILE_NAME);	
			try {
				WrappedService ws = new WrappedService();
				ws.init();
				
				retStatus = ws.start();

			} catch (Exception ex) {
				mLogger.error("BMC_TS-IN000035F", ex);
			}
		}

		return retStatus;
	}
	
	/**
	 * The wrapper stop and "net stop" run only when the service is registered and the OS is
	 * Windows. InitProcess.stopServer then runs in every case. The return value reflects only the
	 * wrapper stop, so it is false on Linux.
	 */
	public boolean stopService() {
		boolean retStatus = false;
		
		mLogger.info("Stopping service ...");
		
		if (this.isServiceRegistered()) {
			if (AppProperties.isWindows()) {
				System.setProperty("wrapper.config", AppProperties.getServerServicesConfFolder(this.mServerHome)+File.separator+SVC_CONF_FILE_NAME);	
				try {
					WrappedService ws = new WrappedService();
					ws.init();
					
					retStatus = ws.stop();
					
				} catch (Exception ex) {
					mLogger.error("BMC_TS-IN000031F", ex);
				}

				// Follows the wrapper stop with the OS service command, whatever ws.stop returned.
				stopServiceWithOSApi();
			}
		}
		InitProcess initProcess = new InitProcess(this.mServerHome);
		initProcess.stopServer();
		
		return retStatus;
	}
	
	/**
	 * Runs "cmd /c net stop" with the service name and a limit of 120. On other systems it does
	 * nothing.
	 */
	public void stopServiceWithOSApi() {
		mLogger.info("Terminating services ...");
		
		//Stop the service			
		if (AppProperties.isWindows()) {
			String[] winSvcStopCmdLinePrefix = {"cmd","/c"};
			List<String> svcStopCmdLineArgsList = new ArrayList<String>(Arrays.asList(winSvcStopCmdLinePrefix));
			svcStopCmdLineArgsList.add("net stop "+TS_SVC_NAME);
			ProcessManagerUtil.launchProcess(svcStopCmdLineArgsList, 120, this.mSvcCmdExecLogFile);
		} 
	}

	/**
	 * Mirror of stopServiceWithOSApi using "net start", also only on Windows.
	 */
	public void startServiceWithOSApi() {
		mLogger.info("Starting services ...");
		
		//Start the service			
		if (AppProperties.isWindows()) {
			String[] winSvcStopCmdLinePrefix = {"cmd","/c"};
			List<String> svcStopCmdLineArgsList = new ArrayList<String>(Arrays.asList(winSvcStopCmdLinePrefix));
			svcStopCmdLineArgsList.add("net start "+TS_SVC_NAME);
			ProcessManagerUtil.launchProcess(svcStopCmdLineArgsList, 120, this.mSvcCmdExecLogFile);
		}
	}

	/**
	 * Kill links (K08) go in runlevels 0, 1, 3, 5 and 6, and start links (S80) in 3 and 5. Each
	 * existing link is deleted first so createSymbolicLink does not fail on an existing file. In
	 * remove mode only the deletion happens. A failure on one link is logged and the loop
	 * continues with the rest.
	 */
	private void manageServiceSoftLinksForLinux(boolean isCreateMode) {
		List<String> killLinksList = Arrays.asList(
				"/etc/rc0.d/K08BMCTSPSSvc",
				"/etc/rc1.d/K08BMCTSPSSvc",
				"/etc/rc3.d/K08BMCTSPSSvc",
				"/etc/rc5.d/K08BMCTSPSSvc",
				"/etc/rc6.d/K08BMCTSPSSvc"
		);

		List<String> startLinksList = Arrays.asList(
				"/etc/rc3.d/S80BMCTSPSSvc", 
				"/etc/rc5.d/S80BMCTSPSSvc"
		);
		
		killLinksList.forEach(linkFileName -> {
			try {
				new File(linkFileName).delete();
			} catch (Exception ex) {
				mLogger.error("BMC_TS-IN000021F", ex);		
			}
			if (isCreateMode) {
				try {
					// Every link targets the absolute init script path.
					Files.createSymbolicLink(Paths.get(linkFileName),Paths.get(TS_LINUX_SVC_REG_PATH));
				} catch (Exception ex) {
					mLogger.error("BMC_TS-IN000022F", ex);					
				}
			}
		});
				
		startLinksList.forEach(linkFileName -> {
			try {
				new File(linkFileName).delete();
			} catch (Exception ex) {
				mLogger.error("BMC_TS-IN000021F", ex);		
			}
			if (isCreateMode) {
				try {
					Files.createSymbolicLink(Paths.get(linkFileName),Paths.get(TS_LINUX_SVC_REG_PATH));
				} catch (Exception ex) {
					mLogger.error("BMC_TS-IN000022F", ex);					
				}
			}
		});
	}

}
