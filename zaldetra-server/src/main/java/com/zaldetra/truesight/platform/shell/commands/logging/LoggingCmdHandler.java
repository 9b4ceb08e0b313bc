/*
 * Handles the shell's logger subcommands by turning each into a JSON request posted to the local
 * server's HTTPS web service and printing the reply. handle picks list, debug or edit from the
 * first argument and passes the remaining arguments to the matching handler; anything else, or no
 * arguments at all, prints usage. Every request carries type "logging" and goes to the same
 * cmdhandler path on the port held in the port field. Debug adds the on/off word and an optional
 * logger name, and edit adds the logger name, the backup count and the maximum size. Debug and
 * edit replies are echoed raw, while the list reply is parsed as a JSON array of logger maps and
 * drawn as a table.
 */
package com.zaldetra.truesight.platform.shell.commands.logging;

import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.platform.etl.component.management.utils.HttpClient;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import org.apache.http.HttpResponse;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggingCmdHandler implements ShellCommand {
    private static final String SUBCMD_LIST = "list";
    private static final String SUBCMD_DEBUG = "debug";
    private static final String SUBCMD_EDIT = "edit";

    /**
     * HTTPS port of the web server, read once per handler instance from the configuration under
     * the server home, with the component's default as the fallback; every request in this class
     * is sent to localhost on this port.
     */
    final int port = PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(),
        PortsManager.PortComponent.WEBSRV_HTTPS);

    @Override
    public void handle(@Nullable final Optional<List<String>> argsListOpt) throws Exception {
        if (argsListOpt.isPresent()) {
            final String subCmd = argsListOpt.get().get(0);
            // The subcommand is trimmed and lower-cased before matching, so " List " selects list;
            // only the arguments after it are handed on to the handler.
            switch (subCmd.trim().toLowerCase()) {
                case SUBCMD_LIST:
                    handleList(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
                    break;
                case SUBCMD_DEBUG:
                    handleDebug(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
                    break;
                case SUBCMD_EDIT:
                    handleEdit(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
                    break;
                default:
                    usage();
                    break;
            }
        } else {
            usage();
        }
    }

    private void handleEdit(final List<String> argsWithoutFirstElement) {
        String loggerName = null;
        String backupfiles = null;
        String maxFileSize = null;
        // Options are read as flag/value pairs, so an odd count skips parsing entirely and ends at
        // the missing-name error below. Flags match in any case, unknown flags are ignored, and a
        // repeated flag keeps its last value; for example -n root -m 10MB gives loggerName root,
        // maxFileSize 10MB and backupfiles null.
        if (argsWithoutFirstElement != null && argsWithoutFirstElement.size() % 2 == 0) {
            for (int i = 0; i < argsWithoutFirstElement.size(); i += 2) {
                if ("-n".equalsIgnoreCase(argsWithoutFirstElement.get(i))) {
                    loggerName = argsWithoutFirstElement.get(i + 1);
                } else if ("-b".equalsIgnoreCase(argsWithoutFirstElement.get(i))) {
                    backupfiles = argsWithoutFirstElement.get(i + 1);
                } else if ("-m".equalsIgnoreCase(argsWithoutFirstElement.get(i))) {
                    maxFileSize = argsWithoutFirstElement.get(i + 1);
                }
            }
        }
        if (loggerName == null) {
            System.err.println("Logger name is mandatory for edit ! ");
            usage();
            return;
        }
        // A name alone is rejected: at least one of -b or -m must be given, while the other may
        // stay null in the request.
        if (loggerName != null && backupfiles == null && maxFileSize == null) {
            System.err.println("Either backupfiles or maxFileSize should be requried ! ");
            usage();
            return;
        }
        try {
            JSONObject inputData = new JSONObject();
            inputData.put("type", "logging");
            inputData.put("loggerName", loggerName);
            inputData.put("backupfiles", backupfiles);
            inputData.put("maxFileSize", maxFileSize);
            // A non-200 status only prints the code; a 200 reply body is read line by line and
            // printed joined, without its line breaks.
            final HttpResponse response = HttpClient.postWebServiceCall("https://localhost:" + port
                + "/tsws/10.0/api/tssh/cmdhandler", inputData);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()))) {
                    String line = "";
                    StringBuffer responseBuffer = new StringBuffer();
                    while ((line = rd.readLine()) != null) {
                        responseBuffer.append(line);
                    }
                    System.out.println(responseBuffer.toString());
                }
            } else {
                System.out.println("Logger edit failed. with error code : " + statusCode);
            }
        } catch (final IOException | JSONException e) {
            System.err.println("Server is not reachable/unavailable:" + e.getMessage());
        } catch (final KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            System.err.println("Key Stroke exception :" + e.getMessage());
        }

    }

    /**
     * Only an odd argument count is accepted: the on/off word alone, or the word followed by -n
     * and a name. With one argument loggerName stays null; with three, the second must be -n in
     * any case or usage is printed; with five or more, only the first is read.
     */
    private void handleDebug(final List<String> argsWithoutFirstElement) {
        if (argsWithoutFirstElement == null || argsWithoutFirstElement.size() % 2 == 0) {
            usage();
            return;
        }
        String loggerName = null;
        if (argsWithoutFirstElement.size() == 3) {
            if ("-n".equalsIgnoreCase(argsWithoutFirstElement.get(1))) {
                loggerName = argsWithoutFirstElement.get(2);
            } else {
                System.err.println("Invalid argument " + argsWithoutFirstElement.get(1));
                usage();
                return;
            }
        }
        // The on/off word is sent with its original case; the third argument only fills the
        // failure message, for example "Logger enabling failed with error code : 500".
        if ("on".equalsIgnoreCase(argsWithoutFirstElement.get(0))) {
            handleDebug(argsWithoutFirstElement.get(0), loggerName, "enabling");
        } else if ("off".equalsIgnoreCase(argsWithoutFirstElement.get(0))) {
            handleDebug(argsWithoutFirstElement.get(0), loggerName, "disabling");
        } else {
            usage();
        }

    }

    /**
     * Shared sender for debug on and off: the logger name may be null, a 200 reply body is echoed,
     * and any other status is printed with the given verb.
     */
    private void handleDebug(final String debug, final String loggerName, final String message) {
        try {
            JSONObject inputData = new JSONObject();
            inputData.put("type", "logging");
            inputData.put("debug", debug);
            inputData.put("loggerName", loggerName);
            final HttpResponse response = HttpClient.postWebServiceCall("https://localhost:" + port
                + "/tsws/10.0/api/tssh/cmdhandler", inputData);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()))) {
                    String line = "";
                    StringBuffer responseBuffer = new StringBuffer();
                    while ((line = rd.readLine()) != null) {
                        responseBuffer.append(line);
                    }
                    System.out.println(responseBuffer.toString());
                }
            } else {
                System.out.println("Logger " + message + " failed with error code : " + statusCode);
            }
        } catch (final IOException | JSONException e) {
            System.err.println("Server is not reachable/unavailable:" + e.getMessage());
        } catch (final KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            System.err.println("Key Stroke exception :" + e.getMessage());
        }

    }

    /**
     * Prodcues the list of logger informations.
     * 
     * @param argsWithoutFirstElement
     */
    private void handleList(final List<String> argsWithoutFirstElement) {
        // Takes no options: the arguments are ignored and the request carries only the type.
        try {
            JSONObject inputData = new JSONObject();
            inputData.put("type", "logging");
            final HttpResponse response = HttpClient.postWebServiceCall("https://localhost:" + port
                + "/tsws/10.0/api/tssh/cmdhandler", inputData);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                StringBuffer responseBuffer = new StringBuffer();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()))) {
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        responseBuffer.append(line);
                    }
                }
                // The body must be a JSON array of objects, each of which Jackson turns into a
                // LinkedHashMap keyed by field name. A body that is not an array makes readValue
                // throw a Jackson exception, which is an IOException and so is reported as an
                // unreachable server.
                ObjectMapper mapper = new ObjectMapper();
                List<LinkedHashMap<String, ?>> loggerList = (List<LinkedHashMap<String, ?>>) mapper
                    .readValue(responseBuffer.toString(), List.class);
                formatOutput(loggerList);
            } else {
                System.out.println("Logger list failed. with error code : " + statusCode);
            }
        } catch (final IOException | JSONException e) {
            System.err.println("Server is not reachable/unavailable:" + e.getMessage());
        } catch (final KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            System.err.println("Key Stroke exception :" + e.getMessage());
        }
    }

    /**
     * Display the logger information in formatted table.
     */
    private void formatOutput(final List<LinkedHashMap<String, ?>> loggerList) {
        // A first pass measures the widest logger name and file name so that the second pass can
        // pad every row to the same columns. File names are shown relative to the server logs
        // folder by cutting its length off the front; the width pass cuts one character fewer than
        // the print pass, leaving that character as slack in the file column.
        int nameLength = 0;
        int fileNameLength = 0;
        int maxFileSizeLength = 0;
        System.out.println("Log files location - " + AppProperties.getInstance().getServerLogsFolder() + "\n");
        for (LinkedHashMap<String, ?> data : loggerList) {
            // Each map must hold fileName, name, level and maxFileSize, and fileName must be at
            // least as long as the logs folder path, or this pass throws and nothing here catches
            // it.
            final int length = data.get("fileName").toString().length();
            fileNameLength = fileNameLength < data.get("fileName").toString()
                .substring(AppProperties.getInstance().getServerLogsFolder().length(), length).length() ? data
                .get("fileName").toString()
                .substring(AppProperties.getInstance().getServerLogsFolder().length(), length).length() : fileNameLength;
            nameLength = nameLength < data.get("name").toString().length() ? data.get("name").toString().length()
                : nameLength;
            maxFileSizeLength = maxFileSizeLength < data.get("maxFileSize").toString().length() ? data
                .get("maxFileSize").toString().length() : maxFileSizeLength;
        }
        // The border width is 10 plus both column widths, matching the row layout: for a name
        // width of 10 and a file width of 20 the header is 3 + 12 + 7 + 22 + 2 = 46 characters,
        // and printBorder(40) prints 1 + 41 + 4 = 46.
        printBorder(10 + fileNameLength + nameLength);
        // Level is padded to a fixed 7 characters whatever its value; only the name and file
        // columns are sized from the data.
        System.out.println(String.format("\n%s%-" + (nameLength + 2) + "s%-7s%-" + (fileNameLength + 2) + "s%s",
            "|  ", "Logger Name", "Level", "File Name", " |"));
        printBorder(10 + fileNameLength + nameLength);
        System.out.print("\n");

        for (LinkedHashMap<String, ?> data : loggerList) {
            final int length = data.get("fileName").toString().length();
            System.out.println(String.format("%s%-" + (nameLength + 2) + "s%-7s%-" + (fileNameLength + 2) + "s%s",
                "|  ", data.get("name"), data.get("level"),
                data.get("fileName").toString().substring(AppProperties.getInstance().getServerLogsFolder().length() + 1, length), " |"));
        }
        printBorder(10 + fileNameLength + nameLength);
    }

    /**
     * Prints a border of count plus 6 characters with no trailing newline, so callers add the line
     * break themselves.
     */
    private void printBorder(final int count) {
        System.out.print('+');
        for (int i = 0; i < count + 1; i++) {
            System.out.print('-');
        }
        System.out.print("---+");

    }

    /**
     * Prints the help array in Arrays.toString form, brackets included.
     */
    private void usage() {
        System.out.println(Arrays.toString(getHelpInformation()));
    }

    @Override
    public String[] getHelpInformation() {
        return new String[] { "Usage : tssh logger [list | debug [on / off] -n {logger name} | edit -n {logger name} -m {Max file size} -b {backup files count}] " };
    }

    @Override
    public List<String> getOptions() {
        // The subcommand words offered to the shell, in the order handle checks them.
        String[] options = { SUBCMD_LIST, SUBCMD_DEBUG, SUBCMD_EDIT };
        return Arrays.asList(options);
    }
}
