/*
 * Implements the server shell command, with start, stop, status and version subcommands. On
 * Windows, start and stop go through the registered OS service. Elsewhere they refuse to run for a
 * root user and otherwise use InitProcess on the server home. status asks InitProcess for the
 * process IDs of three server processes, and version reads release information from the server
 * home.
 */
package com.zaldetra.truesight.platform.shell.commands.server;

import com.zaldetra.truesight.api.install.services.ServicesManager;
import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

public class ServerCmdHandler implements ShellCommand {
    private static final String SUBCMD_START = "start";
    private static final String SUBCMD_STOP = "stop";
    private static final String SUBCMD_STATUS = "status";
    private static final String SUBCMD_VERSION = "version";

    /**
     * The single-line help text that usage prints.
     */
    @Override
    public String[] getHelpInformation() {
        String[] info = { "Usage : tssh server [start | stop | version | status]" };
        return info;
    }

    @Override
    public List<String> getOptions() {
        String[] options = new String[] { SUBCMD_START, SUBCMD_STOP, SUBCMD_STATUS, SUBCMD_VERSION };
        return Arrays.asList(options);
    }

    @Override
    public void handle(@Nullable Optional<List<String>> argsListOpt) throws Exception {
        // Dispatch matches the trimmed, lower-cased first argument. status and version ignore any
        // further arguments.
        if (argsListOpt.isPresent()) {
            String subCmd = argsListOpt.get().get(0);
            switch (subCmd.trim().toLowerCase()) {
                case SUBCMD_START:
                    handleStart(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
                    break;
                case SUBCMD_STOP:
                    handleStop(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
                    break;
                case SUBCMD_STATUS:
                    handleStatus();
                    break;
                case SUBCMD_VERSION:
                    handleVersion();
                    break;
                default:
                    usage();
                    break;
            }
        } else {
            usage();
        }
    }

    /**
     * Usage.
     */
    public void usage() {
        String[] information = getHelpInformation();
        System.out.println(Arrays.toString(information));
    }

    /**
     * Handle start.
     *
     * @param argsList
     *            the args list
     * @throws Exception
     *             the exception
     */
    @SuppressWarnings("null")
    private void handleStart(@Nullable List<String> argsList) throws Exception {
        // isSuccess only decides whether " Done." is printed; it completes the progress line,
        // which is written with print.
        boolean isSuccess = true;
        System.out.print("Starting server ....");
        if (AppProperties.isWindows()) {
            ServicesManager svcMgr = new ServicesManager(ShellMain.getServerHome());
            if (svcMgr.isServiceRegistered()) {
                // The service is stopped before it is started, so start also restarts a service
                // that is already running.
                svcMgr.stopServiceWithOSApi();
                svcMgr.startServiceWithOSApi();
            } else {
                System.out.println("Error: TrueSight Service is not registered. Please consult BMC Support.");
                isSuccess = false;
            }
        } else {
            // The root check comes before any process action, and the shell's tssh.log in the
            // server logs folder is marked for deletion when the JVM exits.
            if (ShellUtil.isRootUser()) {
                System.out.println(
                        "Error: Current user has effective root privileges and cannot start or stop processes. Run this command as a non-root user.");
                ShellUtil.deleteLogAtExit(AppProperties.getServerLogsFolder(ShellMain.getServerHome()) + File.separator + "tssh.log");
                isSuccess = false;
            } else {
                InitProcess initProcess;
                initProcess = new InitProcess(ShellMain.getServerHome());
                // Exceptions from startServer propagate out of handle, so " Done." is not printed.
                initProcess.startServer();
            }
        }
        if (isSuccess) {
            System.out.println(" Done.");
        }
    }

    /**
     * Handle stop.
     *
     * @param argsList
     *            the args list
     * @throws Exception
     *             the exception
     */
    @SuppressWarnings("null")
    private void handleStop(@Nullable List<String> argsList) throws Exception {
        // Follows handleStart, except that it only stops: the Windows service through the OS API,
        // or InitProcess elsewhere.
        boolean isSuccess = true;
        System.out.print("Stopping server ....");
        if (AppProperties.isWindows()) {
            ServicesManager svcMgr = new ServicesManager(ShellMain.getServerHome());
            if (svcMgr.isServiceRegistered()) {
                svcMgr.stopServiceWithOSApi();
            } else {
                System.out.println("Error: TrueSight Service is not registered. Please consult BMC Support.");
                isSuccess = false;
            }
        } else {
            if (ShellUtil.isRootUser()) {
                System.out.println(
                        "Error: Current user has effective root privileges and cannot start or stop processes. Run this command as a non-root user.");
                ShellUtil.deleteLogAtExit(AppProperties.getServerLogsFolder(ShellMain.getServerHome()) + File.separator + "tssh.log");
                isSuccess = false;
            } else {
                InitProcess initProcess;
                initProcess = new InitProcess(ShellMain.getServerHome());
                initProcess.stopServer();
            }
        }
        if (isSuccess) {
            System.out.println(" Done.");
        }
    }

    /**
     * Handle status.
     *
     * @throws Exception
     *             the exception
     */
    private void handleStatus() throws Exception {
        System.out.println("Process status");
        System.out.println("=====================================");
        InitProcess initProcess = new InitProcess(ShellMain.getServerHome());
        // A value of -1 means the process is not running; any other value is printed as its PID.
        int csrPID = initProcess.getPID(InitProcess.ProcessType.COMMON_SERVICES_RUNTIME);
        int idxSrvPID = initProcess.getPID(InitProcess.ProcessType.INDEX_SERVER);
        int dbSrvPID = initProcess.getPID(InitProcess.ProcessType.DATABASE);
        System.out.print("Core Server\t");
        if (csrPID != -1) {
            System.out.println("Running (" + csrPID + ")");
        } else {
            System.out.println("Not running");
        }
        System.out.print("Index Server\t");
        if (idxSrvPID != -1) {
            System.out.println("Running (" + idxSrvPID + ")");
        } else {
            System.out.println("Not running");
        }
        System.out.print("Database Server\t");
        if (dbSrvPID != -1) {
            System.out.println("Running (" + dbSrvPID + ")");
        } else {
            System.out.println("Not running");
        }
    }

    /**
     * Handle version.
     *
     * @throws Exception
     *             the exception
     */
    private void handleVersion() throws Exception {
        // Release information must be exactly two entries, release then build. An empty result or
        // any other count gives the read error.
        List<String> releaseInfoList = FileManagerUtil.getReleaseInformation(ShellMain.getServerHome()).orElse(null);
        if (releaseInfoList == null || releaseInfoList.size() != 2) {
            System.out.println("Error: Unable to read the version information.");
        } else {
            String releaseInfoStr = releaseInfoList.get(0);
            String buildInfoStr = releaseInfoList.get(1);
            // Entries that are null or whitespace-only count as a bad format. Valid entries
            // ["A","7"] print a line ending in "A b7".
            if (releaseInfoStr == null || releaseInfoStr.trim().equals("") || buildInfoStr == null || buildInfoStr.trim().equals("")) {
                System.out.println("Error: Incorrect version information format. Please consult BMC Support.");
            } else {
                System.out.println("BMC TrueSight Presentation Server " + releaseInfoStr + " b" + buildInfoStr);
            }
        }
    }
}
