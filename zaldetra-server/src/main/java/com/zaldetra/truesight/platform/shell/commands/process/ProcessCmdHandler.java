/*
 * Starts, stops, reports on and thread-dumps the server's processes, each named on the shell
 * command line. handle selects a subcommand from the first argument, and each subcommand handler
 * maps the next argument to a ProcessType through getProcessType, printing the valid names when it
 * does not match. Start and stop refuse to act for a Linux user with root privileges and otherwise
 * delegate to a fresh InitProcess built on the server home, as the status check also does. The
 * thread dump asks InitProcess for the process id and runs the bundled JRE's jstack on it, writing
 * the output to a time-stamped file in the server logs folder.
 */
package com.zaldetra.truesight.platform.shell.commands.process;

import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.processmgr.InitProcess.ProcessType;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Shell command for processes chosen by name: start, stop, status, and the thread dump of the Java ones.
 */
public class ProcessCmdHandler implements ShellCommand {
    private static final String SUBCMD_START = "start";
    private static final String SUBCMD_STOP = "stop";
    private static final String SUBCMD_STATUS = "status";
    private static final String SUBCMD_TD = "threaddump";

    @Override
    public void handle(@Nullable final Optional<List<String>> argsListOpt) throws Exception {
        if (argsListOpt.isPresent()) {
            // ensure that everything is in lower case
            final String subCmd = argsListOpt.get().get(0);
            // The subcommand is trimmed and lower-cased, so case and stray spaces do not matter;
            // the remaining arguments go to the handler, which reads only the first of them as the
            // process name.
            switch (subCmd.trim().toLowerCase()) {
                case SUBCMD_START:
                    startHandler(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
                    break;
                case SUBCMD_STOP:
                    stopHandler(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
                    break;
                case SUBCMD_STATUS:
                    statusHandler(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
                    break;
                case SUBCMD_TD:
                    tdHandler(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
                    break;
                default:
                    usage();
                    break;
            }
        } else {
            usage();
        }
    }

    @Override
    public String[] getHelpInformation() {
        final String[] info = { "Usage : tssh process [start | stop | status] [database | indexserver | CSR]" };
        return info;
    }

    public void usage() {
        final String[] information = getHelpInformation();
        System.out.println(Arrays.toString(information));
    }

    @Override
    public List<String> getOptions() {
        return Arrays.asList(new String[] { SUBCMD_START, SUBCMD_STOP, SUBCMD_STATUS, SUBCMD_TD });
    }

    /**
     * A null argument list does nothing; otherwise the first argument must be a name that
     * getProcessType knows.
     */
    private void startHandler(@Nullable final List<String> argsList) {
        if (argsList != null) {
            final ProcessType procType = getProcessType(argsList.get(0));
            if (procType == null) {
                System.out.println("Invalid process name [" + argsList.get(0) + "]");
                System.out
                    .println("Valid process names are - 1) \"database\" for Database 2) \"indexserver\" for Indexing server and 3) \"csr\" for the main process");
                return;
            }
            startProcess(procType);
        }
    }

    private void stopHandler(@Nullable final List<String> argsList) {
        if (argsList != null) {
            // get the process type of the specified process
            final ProcessType procType = getProcessType(argsList.get(0));
            if (procType == null) {
                System.out.println("Invalid process name [" + argsList.get(0) + "]");
                System.out
                    .println("Valid process names are - 1) \"database\" for Database 2) \"indexserver\" for Indexing server and 3) \"csr\" for the main process");
                return;
            }
            stopProcess(procType);
        }
    }

    private void statusHandler(@Nullable final List<String> argsList) {
        if (argsList != null) {
            // get the process type of the specified process
            final ProcessType procType = getProcessType(argsList.get(0));
            if (procType == null) {
                System.out.println("Invalid process name [" + argsList.get(0) + "]");
                System.out
                    .println("Valid process names are - 1) \"database\" for Database 2) \"indexserver\" for Indexing server and 3) \"csr\" for the main process");
                return;
            }
            // Maps the type to a display name; TRAY_APP falls into default after setting its name,
            // and default only breaks, so "Tray" is kept.
            String processName = null;
            switch (procType) {
                case DATABASE:
                    processName = "Database";
                    break;
                case INDEX_SERVER:
                    processName = "Index server";
                    break;
                case COMMON_SERVICES_RUNTIME:
                    processName = "CSR";
                    break;
                case TRAY_APP:
                    processName = "Tray";
                default:
                    break;
            }
            // The state comes from a new InitProcess asked whether the process is alive, giving
            // for example "CSR process is Running.".
            System.out
                .println(processName + " process is " + (isProcessAlive(procType) ? "Running" : "Not running") + ".");
        }
    }

    private void tdHandler(@Nullable final List<String> argsList) throws Exception {
        if (argsList != null) {
            final ProcessType procType = getProcessType(argsList.get(0));
            if (procType == null) {
                System.out.println("Invalid process name [" + argsList.get(0) + "]");
                System.out
                    .println("Valid process names are - 1) \"indexserver\" for Indexing server and 3) \"csr\" for the main process");
                return;
            }
            // The database is turned away before any pid lookup, since only the Java processes are
            // dumped with jstack.
            if (procType == ProcessType.DATABASE) {
                System.out.println(
                    "Thread dump for Database process is not supported. " + "Consider the OS's memory dump tool instead.");
                return;
            }
            // The Java process as its proxy finds it, dumped by the home JRE's jstack into the logs folder
            final String home = ShellMain.getServerHome();
            // The trimmed, lower-cased argument names both the messages and the dump file; for
            // example csr gives threaddump_csr_<yyyyMMdd_HHmmss>.log.
            final String name = argsList.get(0).trim().toLowerCase();
            final int pid = new InitProcess(home).getPID(procType);
            // InitProcess reports -1 when it finds no process id for the type; this counts as not
            // running, and no dump file is created.
            if (pid == -1) {
                System.out.println("Process [" + name + "] is not running.");
                return;
            }
            final File dump = new File(AppProperties.getServerLogsFolder(home), "threaddump_" + name + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".log");
            // jstack's error stream is merged into the same file, so on failure the file holds
            // jstack's own message; if the executable cannot be launched, start throws and the
            // exception leaves the method.
            final Process jstack = new ProcessBuilder(AppProperties.getServerModuleJREFolder(home) + File.separator + "bin"
                + File.separator + "jstack", String.valueOf(pid)).redirectErrorStream(true).redirectOutput(dump).start();
            // waitFor blocks until jstack exits; exit code 0 reports the file as written, and any
            // other code points to the same file for the error text.
            System.out.println("Thread dump of process [" + name + "] (pid " + pid + ") "
                + (jstack.waitFor() == 0 ? "written to " : "failed, see ") + dump);
        }
    }

    /**
     * Gets the {@link ProcessType} corresponding to the process name String
     * 
     * @param processName
     * @return
     */
    private ProcessType getProcessType(@Nullable final String processName) {
        // Returns null for null, blank or unknown names, which every handler treats as invalid
        // input. Matching ignores case and surrounding spaces, so " CSR " gives
        // COMMON_SERVICES_RUNTIME, and tray is accepted as well.
        ProcessType retProcType = null;
        if (processName != null && !processName.trim().equals("")) {
            // ensure everything is in lower case
            switch (processName.trim().toLowerCase()) {
                case "database":
                    retProcType = ProcessType.DATABASE;
                    break;
                case "indexserver":
                    retProcType = ProcessType.INDEX_SERVER;
                    break;
                case "csr":
                    retProcType = ProcessType.COMMON_SERVICES_RUNTIME;
                    break;

                case "tray":
                    retProcType = ProcessType.TRAY_APP;
                    break;

                default:
                    break;
            }
        }
        return retProcType;
    }

    /**
     * Start the specified TrueSight processes
     * 
     * @param procType
     *            type of the process to be started
     */
    private void startProcess(final ProcessType procType) {
        // The root check runs only on Linux. A root user gets an error, the tssh.log path in the
        // logs folder is handed to ShellUtil.deleteLogAtExit, and the method returns without
        // starting anything; if the check itself throws, the exception is swallowed and the start
        // goes ahead.
        if (AppProperties.isLinux()) {
            try {
                if (ShellUtil.isRootUser()) {
                    System.out
                        .println("Error: Current user has effective root privileges and cannot start or stop "
                            + "processes. Run this command as a non-root user.");
                    ShellUtil.deleteLogAtExit(AppProperties.getServerLogsFolder(ShellMain.getServerHome())
                        + File.separator + "tssh.log");
                    return;
                }
            } catch (Exception ex) {
                // no exception should get out from here
            }
        }

        // A new InitProcess is built on each call from the server home; no instance is kept
        // between commands.
        InitProcess initProcess = new InitProcess(ShellMain.getServerHome());
        initProcess.startProcess(procType);
    }

    /**
     * Stop the specified TrueSight processes
     * 
     * @param procType
     *            the type of the process to be stopped
     */
    private void stopProcess(final ProcessType procType) {
        // Same root guard as startProcess: on Linux a root user is refused, and a check that
        // throws lets the stop proceed.
        if (AppProperties.isLinux()) {
            try {
                if (ShellUtil.isRootUser()) {
                    System.out
                        .println("Error: Current user has effective root privileges and cannot start or stop "
                            + "processes. Run this command as a non-root user.");
                    ShellUtil.deleteLogAtExit(AppProperties.getServerLogsFolder(ShellMain.getServerHome())
                        + File.separator + "tssh.log");
                    return;
                }
            } catch (Exception ex) {
                // no exception should get out from here
            }
        }

        InitProcess initProcess = new InitProcess(ShellMain.getServerHome());
        initProcess.stopProcess(procType);
    }

    /**
     * Check the state of the specified TrueSight process
     * 
     * @param procType
     *            the process whose state is required
     * @return true if the specified TrueSight process is alive
     */
    private boolean isProcessAlive(final ProcessType procType) {
        // Answered by a fresh InitProcess, built the same way as for start and stop.
        InitProcess initProcess = new InitProcess(ShellMain.getServerHome());
        return initProcess.isProcessAlive(procType);
    }
}
