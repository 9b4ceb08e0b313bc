package com.zaldetra.truesight.platform.shell.commands.services;

import com.zaldetra.truesight.api.install.ConfigurationStepResult;
import com.zaldetra.truesight.api.install.services.ServicesManager;
import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Shell command "service": registers, de-registers, starts and stops the server as an OS service
 * through ServicesManager. On Linux registering writes the init script under /etc/init.d and its
 * rc links, so register and deregister need root; start and stop run the processes directly and,
 * like "server", refuse root.
 */
public class ServiceCmdHandler implements ShellCommand {
    private static final String SUBCMD_REGISTER = "register";
    private static final String SUBCMD_DEREGISTER = "deregister";
    private static final String SUBCMD_START = "start";
    private static final String SUBCMD_STOP = "stop";

    @Override
    public String[] getHelpInformation() {
        String[] info = { "Usage : tssh service [register {user name} | deregister | start | stop]",
                "register: the service runs as the given user, by default the owner of the server home." };
        return info;
    }

    @Override
    public List<String> getOptions() {
        return Arrays.asList(new String[] { SUBCMD_REGISTER, SUBCMD_DEREGISTER, SUBCMD_START, SUBCMD_STOP });
    }

    @Override
    public void handle(@Nullable Optional<List<String>> argsListOpt) throws Exception {
        if (argsListOpt.isPresent()) {
            String subCmd = argsListOpt.get().get(0);
            // Trimmed and matched case-insensitively. Unknown sub-commands print usage.
            switch (subCmd.trim().toLowerCase()) {
                case SUBCMD_REGISTER:
                    handleRegister(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
                    break;
                case SUBCMD_DEREGISTER:
                    if (hasRightPrivileges(true)) {
                        printResults(new ServicesManager(ShellMain.getServerHome()).deregisterService());
                    }
                    break;
                case SUBCMD_START:
                    handleStart();
                    break;
                case SUBCMD_STOP:
                    handleStop();
                    break;
                default:
                    usage();
                    break;
            }
        } else {
            usage();
        }
    }

    public void usage() {
        System.out.println(Arrays.toString(getHelpInformation()));
    }

    private void handleRegister(@Nullable List<String> argsList) throws Exception {
        if (hasRightPrivileges(true)) {
            String userName = (argsList != null) ? argsList.get(0)
                    : Files.getOwner(Paths.get(ShellMain.getServerHome())).getName();
            System.out.println("Registering the service to run as user [" + userName + "] ....");
            printResults(new ServicesManager(ShellMain.getServerHome()).registerService(userName));
        }
    }

    private void handleStart() throws Exception {
        if (hasRightPrivileges(false)) {
            System.out.print("Starting service ....");
            // On Linux this starts the database, index server and CSR from this shell, which stays
            // as their supervisor as with "server start".
            System.out.println(new ServicesManager(ShellMain.getServerHome()).startService() ? " Done." : " Failed.");
        }
    }

    private void handleStop() throws Exception {
        if (hasRightPrivileges(false)) {
            System.out.print("Stopping service ....");
            boolean isStopped = new ServicesManager(ShellMain.getServerHome()).stopService();
            // Off Windows stopService returns false whatever happened, so the CSR is looked for.
            if (!AppProperties.isWindows()) {
                isStopped = new InitProcess(ShellMain.getServerHome()).getPID(InitProcess.ProcessType.COMMON_SERVICES_RUNTIME) == -1;
            }
            System.out.println(isStopped ? " Done." : " Failed.");
        }
    }

    /**
     * Returns true when the command may go on. On Linux register and deregister need root, start
     * and stop refuse it; other platforms are not checked.
     */
    private boolean hasRightPrivileges(boolean needsRoot) throws Exception {
        if (!AppProperties.isLinux() || ShellUtil.isRootUser() == needsRoot) {
            return true;
        }
        if (needsRoot) {
            System.out.println("Error: Registering or de-registering the service needs root privileges.");
        } else {
            System.out.println(
                    "Error: Current user has effective root privileges and cannot start or stop processes. Run this command as a non-root user.");
            ShellUtil.deleteLogAtExit(AppProperties.getServerLogsFolder(ShellMain.getServerHome()) + File.separator + "tssh.log");
        }
        return false;
    }

    private void printResults(List<ConfigurationStepResult> resultList) {
        resultList.forEach(result -> System.out.println(result.getName() + " .... "
                + (result.getResultState() == ConfigurationStepResult.CONFIGURATION_RESULT_FAILED ? "Failed. " : "Done. ")
                + result.getResultMessage().orElse("")));
    }
}
