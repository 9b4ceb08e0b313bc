package com.zaldetra.truesight.platform.shell;

import com.zaldetra.truesight.api.install.services.ServicesManager;
import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.properties.AppProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Helpers shared by the shell commands for arguments, server control and files.
 */
public class ShellUtil {
    /**
     * Removes the first element of the collection provided and returns the new
     * collection or null if the collection is not large enough.
     */
    public static List<String> getArgsWithoutFirstElement(@Nullable List<String> argsList) {
        List<String> retList = null;

        // Returns a subList view backed by argsList, not a copy. For example, [list, a, b] gives
        // [a, b]; null, empty or one-element input gives null, not an empty list.
        if ((argsList != null) && (argsList.size() > 1)) {
            retList = argsList.subList(1, argsList.size());
        }

        return retList;
    }

    /**
     * Starts the server in an OS specific manner.
     */
    public static void startServer() {
        // On Windows the service is stopped and then started, so this also restarts a running
        // service; nothing happens beyond a message if the service is not registered.
        if (AppProperties.isWindows()) {
            ServicesManager svcMgr = new ServicesManager(ShellMain.getServerHome());
            if (svcMgr.isServiceRegistered()) {
                svcMgr.stopServiceWithOSApi();
                svcMgr.startServiceWithOSApi();
            }
            else {
                System.out.println("Error: TrueSight Service is not registered. Please consult Contoso Support.");
            }
        }
        else {
            InitProcess initProcess = new InitProcess(ShellMain.getServerHome());
            initProcess.startServer();
        }
    }

    public static void stopProcess(InitProcess.ProcessType procType) {
        InitProcess initProcess = new InitProcess(ShellMain.getServerHome());
        initProcess.stopProcess(procType);
    }

    /**
     * Returns true if the user running the application is root. Only works in a
     * Linux environment, will throw an exception on any other platform.
     * @throws java.lang.Exception
     */
    public static boolean isRootUser() throws Exception {
        // Any failure to launch id, parse its output or get exit status 0 leaves this false, so
        // false means not root or could not tell.
        boolean retFlag = false;

        if (!AppProperties.isLinux()) {
            throw new Exception("This method is not supported on this platform.");
        }

        String cmdLine[] = new String[]{"/usr/bin/id", "-u"};

        /**
         * Build the process that prints the current user's UID.
         */
        ProcessBuilder procBuilder = new ProcessBuilder(cmdLine);

        /**
         * Connect the Error stream with the InputStream.
         */
        procBuilder.redirectErrorStream(true);

        /**
         * Redirect output to a pipe.
         */
        procBuilder.redirectOutput(ProcessBuilder.Redirect.PIPE);

        try {
            Process process = procBuilder.start();
            process.getOutputStream().close();

            // exitValue below throws unless the process has terminated, so the wait must come
            // first.
            process.waitFor();
            
            StringBuilder builder2 = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

                /**
                 * Obtain the output result.
                 */
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without a separator; id -u prints a single number.
                    builder2.append(line);
                }
            }

            /**
             * Test for error condition.
             */
            if (process.exitValue() == 0) {
                
                /**
                 * If zero, then the output is the UID for the current
                 * user. If its zero then the user is root.
                 */
                int cmdRetValue = Integer.parseInt(builder2.toString().trim());
                // UID 0 is root.
                if (cmdRetValue == 0) {
                    retFlag = true;
                }
            }            
        }
        catch (Exception ex) {
        }

        return retFlag;
    }

    public static void deleteLogAtExit(String filePath) {
        // A null or blank path is ignored. The file is deleted only when the JVM terminates
        // normally, and any exception from registering it is swallowed.
        if ((filePath != null) && (!filePath.trim().equals(""))) {
            File file = new File(filePath);
            try {
                file.deleteOnExit();
            }
            catch (Exception ex) {
            }
        }
    }
}
