/*
 * Command-line entry point that prints a banner, checks the server home directory given by a
 * system property, and then dispatches the first argument as a command. It handles the help and
 * list commands itself. Any other name is looked up in ShellCommandRegistry, and only a registered
 * name causes the application environment to be initialized before the registry runs it. The
 * remaining arguments are passed on as a sublist from ShellUtil.getArgsWithoutFirstElement. That
 * sublist is null rather than empty when only the command name was given, so every handler here
 * treats null as "no options".
 */
package com.zaldetra.truesight.platform.shell;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.platform.components.properties.CPAppPropertiesInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;

public class ShellMain {
    /**
     * Banner lines, printed one per line in array order by printCopyrightText.
     */
    private static final String[] COPYRIGHT_TEXT_LINES = new String[]{
            "+-------------------------------------------------------------------------------------------+",
            "|   Contoso TrueSight Presentation Server - Command Line Interface 2016 version 10.5        |",
            "|   Copyright 1997-2016. Contoso Labs Corp. as an unpublished work.  All rights reserved.   |",
            "+-------------------------------------------------------------------------------------------+"
    };

    public static void printCopyrightText() {
        System.out.println("");
        Arrays.asList(COPYRIGHT_TEXT_LINES).stream().forEach(System.out::println);
        // println adds its own line break after the embedded one, so the banner is followed by two
        // line breaks.
        System.out.println("\n");
    }

    public static void printUsage() {        
        // Both the prompt and the script name depend on the platform check, so the usage line
        // reads like a bash or cmd invocation.
        String osShellName = AppProperties.isLinux() ? "bash$>" : "cmd>";
        String shellCommandName = AppProperties.isLinux() ? " tssh.sh" : " tssh.bat";
        
        System.out.println("\nUsage");
        System.out.println("=======");
        System.out.println(osShellName + shellCommandName + " <Command> [Options ...]\n");
        
        System.out.println("Command (Shell)");
        System.out.println("===============");
        System.out.println("help - Shows this Help information.");
        System.out.println("list - Displays all available Application commands.");
        System.out.println("\nPlease note: Commands are case insensitive, however the Options *may* be case sensitive.\n\n");
    }

    public static void handleCommandRequest(String... args) {
        printCopyrightText();

        /**
         * Ensure the server home environment is available, if not error otherwise continue.
         */
        String serverHome = getServerHome();
        // Exit code 1 means the property is absent or blank, and exit code 2 means it names a path
        // that does not exist; either way no command runs.
        if (serverHome == null) {
            System.out.println("Error: Server Home folder information is missing.");
            System.out.println("Please check the script file or contact Contoso Support.");
            System.exit(1);
        }
        else {
            File serverHomeFile = new File(serverHome);
            if (!serverHomeFile.exists()) {
                System.out.println("Error: Server Home folder information is invalid.");
                System.out.println("Please check the server installation or contact Contoso Support.");
                System.exit(2);
            }
        }

        if ((args != null) && (args.length > 0)) {
            try {
                // Lowercasing here is what makes command names case insensitive, so "LIST" and
                // "List" both reach the list case.
                String cmd = args[0].toLowerCase();

                switch (cmd.trim()) {
                    case "help":
                    case "?":
                    case "usage":
                        helpCmdHandler(ShellUtil.getArgsWithoutFirstElement(Arrays.asList(args)));
                        break;
                    case "list":
                        listCmdHandler(ShellUtil.getArgsWithoutFirstElement(Arrays.asList(args)));
                        break;
                    default:
                        // The environment is initialized only for registered application commands,
                        // so help, list and unknown names never load properties.
                        if (ShellCommandRegistry.isCommandRegistered(cmd)) {
                            initializeEnvironment();
                            // Optional.ofNullable turns a null sublist into Optional.empty();
                            // "status -v" passes Optional of ["-v"], while "status" alone passes
                            // Optional.empty().
                            ShellCommandRegistry.handleCommand(cmd, Optional.ofNullable(ShellUtil.getArgsWithoutFirstElement(Arrays.asList(args))));
                        }
                        else {
                            System.out.println("Failed to execute unknown command :>[" + cmd + "]");
                        }
                        break;
                }
            }
            catch (Exception ex) {
                // Any exception from a handler is reported using the raw, non-lowercased first
                // argument, and execution falls through to the closing blank lines instead of
                // exiting.
                System.out.println("Failed to execute command :>[" + args[0] + "] Reason:>[" + ex.getMessage() + "]");
            }
        }
        System.out.println("\n");
    }

    /**
     * Returns the String format of the server home by looking for the registered system property.
     * @return String, returns the server home value if available otherwise null.
     */
    public static String getServerHome() {
        // Trimming both tests and returns the value, so " /opt/ts " yields "/opt/ts", while "" or
        // "   " yields null.
        String retValue = null;
        String serverHome = System.getProperty("ts.home.dir");
        if (serverHome != null && !serverHome.trim().equals("")) {
            retValue = serverHome.trim();
        }
        return retValue;
    }

    private static void helpCmdHandler(@Nullable List<String> argsList) {
        if (argsList == null) {
            ShellMain.printUsage();
        }
        else {
            // Only the first option is used, lowercased, so "help Status extra" asks the registry
            // for help on "status".
            ShellCommandRegistry.handleHelpCommand(argsList.get(0).toLowerCase());
        }
    }

    private static void listCmdHandler(@Nullable List<String> argsList) {
        if (argsList == null) {
            System.out.println("Commands (Application)");
            System.out.println("=======================\n");

            /**
             * Loop through each of the registered commands and print it out.
             */
            Set<String> regCmdSet = ShellCommandRegistry.getRegisteredCommands().orElse(null);
            // orElse(null) maps an empty Optional to this branch; the set is copied into a list
            // and sorted so the names print alphabetically whatever the set's own order.
            if (regCmdSet != null) {
                List<String> regCmdList = new ArrayList<>(regCmdSet);
                Collections.sort(regCmdList);
                regCmdList.stream().forEach(System.out::println);
            }
            else {
                System.out.println("No commands have been registered.");
            }
        }
        else {
            // The header shows the lowercased name passed to handleListCommand, not the text as
            // typed.
            String cmd = argsList.get(0).toLowerCase();
            System.out.println("Commands (" + cmd + ")");
            System.out.println("=======================\n");

            ShellCommandRegistry.handleListCommand(cmd);
        }
    }

    private static void initializeEnvironment() {
        // The server home is stored on the shared AppProperties instance before the property
        // initializer runs, so the value is already in place during initialize.
        AppProperties.getInstance().setServerHome(getServerHome());

        /**
         * Load all available properties.       
         */
        CPAppPropertiesInitializer.getInstance().initialize();
    }

    /**
     * Without arguments, only the banner and usage are shown and the server home check is skipped.
     */
    public static void main(String... args) {
        /**
         * Check command line arguments, if no arguments then print the Help usage information.
         */
        if (args.length > 0) {
            ShellMain.handleCommandRequest(args);
        }
        else {
            ShellMain.printCopyrightText();
            ShellMain.printUsage();
        }
    }
}
