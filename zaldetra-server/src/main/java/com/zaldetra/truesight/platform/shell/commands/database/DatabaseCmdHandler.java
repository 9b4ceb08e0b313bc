/*
 * Manages database backups through three shell subcommands that handle picks from the first
 * argument, passing the rest on. startbackup prunes the oldest backup and runs pg_basebackup into
 * a new timestamped folder. change writes schedule settings into the properties database and asks
 * the local server over HTTPS to reload them. import stops the server, swaps the database data
 * folder for the contents of a gzip tar archive, and starts the server again. A missing or unknown
 * subcommand prints the usage line. The HTTPS port is resolved once per instance and shared by
 * both server calls.
 */
package com.zaldetra.truesight.platform.shell.commands.database;

import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.install.services.ServicesManager;
import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.properties.ManageProperties;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.platform.etl.component.management.utils.HttpClient;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseCmdHandler implements ShellCommand {

    private static final String SUBCMD_BACKUP = "startbackup";
    private static final String SUBCMD_CHANGE = "change";
    private static final String SUBCMD_IMPORT = "import";
    /**
     * Used both as the chunk size read from the tar stream and as the output buffer size when
     * writing each extracted entry.
     */
    final static int BUFFER = 2048;
    /**
     * Resolved when the handler is created, from the server home's port configuration, and used to
     * build the localhost URLs in changeBackup and reloadProperties.
     */
    final int port = PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(),
		    PortsManager.PortComponent.WEBSRV_HTTPS);
    /** Database Definition */
    private static final String TABLE_SITE_LOCAL_CONFIGURATION = "sitelocalconfiguration";
    /**
     * Selects the value stored under the key server.fqdn; getFQDN keeps the last row returned if
     * there are several.
     */
    private static final String SQL_SELECT_ALL_FROM_SITE_LOCAL_CONFIGURATION_TABLE = "SELECT value FROM " + TABLE_SITE_LOCAL_CONFIGURATION + " where key = 'server.fqdn'";  //NOSONAR

    @Override
    public void handle(@Nullable Optional<List<String>> argsList) throws Exception {
        if(argsList.isPresent()) {
            String subCmd = argsList.get().get(0);
            // The subcommand is matched after trimming and lower-casing, so " StartBackup " still
            // runs startBackup.
            switch(subCmd.trim().toLowerCase()) {
                case SUBCMD_BACKUP:
                    startBackup(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
                    break;
                case SUBCMD_CHANGE:
                    changeBackup(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
                    break;
		case SUBCMD_IMPORT:
		    importBackup(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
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
     * Accepts exactly one argument, the archive path; any other count prints usage and changes
     * nothing.
     */
    private void importBackup(List<String> argsWithoutFirstElement) {
	if (null != argsWithoutFirstElement && argsWithoutFirstElement.size() == 1) {
	    try {
		String dumpFilePath = argsWithoutFirstElement.get(0);
		if (AppProperties.isWindows()) {
		    System.out.print("Stopping server ....");
		    ServicesManager svcMgr = new ServicesManager(ShellMain.getServerHome());
		    // On Windows the server is stopped through its registered service; if no service is
		    // registered the method returns before the data folder is touched.
		    if (svcMgr.isServiceRegistered()) {
			svcMgr.stopServiceWithOSApi();
		    } else {
			System.out.println("Error: TrueSight Service is not registered. Please consult BMC Support.");
			return;
		    }
		} else {
		    System.out.print("Stopping server ....");
		    InitProcess initProcess = new InitProcess(ShellMain.getServerHome());
		    initProcess.stopServer();
		}
                System.out.println(" Stopped.");
		// The suffix is "_" plus the current time as yyyyMMdd_HHmmss plus "_bak"; replaceDBData
		// appends it to the data folder path to name the copy of the old data.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String format = "_" + dateFormat.format(new Date()) + "_bak";
		replaceDBData(format, dumpFilePath);
		System.out.println("\nStarting server ...");
		ShellUtil.startServer();
	    } catch (Exception e) {
		System.err.println("Error: " + e.getMessage());
		System.out.println("\n\nRestore the data file from backup folder. And Restart server.");
	    }
	} else {
	    usage();
	}
    }

    /**
     * Order matters: the current data folder is copied aside before it is deleted, so the old data
     * survives if the later steps fail.
     */
    private void replaceDBData(String format, String fileName) throws IOException, ZipException {
	String serverDataFolder = AppProperties.getInstance().getDBDataFolder();
	File serverDataFolderFile = new File(serverDataFolder);
	System.out.println("\nTaking backup of Database data files, location - " + serverDataFolder + format);
	FileUtils.copyDirectory(serverDataFolderFile, new File(serverDataFolder + format));
	FileUtils.deleteDirectory(serverDataFolderFile);
	// Copying the archive into the deleted folder's path brings that folder back, giving
	// extractFile an existing base to resolve entries against; extraction itself still reads the
	// archive from its original path.
	FileUtils.copyFileToDirectory(new File(fileName), new File(serverDataFolder));
	System.out.println("Copying the Database data file from backup file.");
	extractFile(fileName, serverDataFolder);
	// On Linux the data folder itself, not its contents, is limited to owner read, write and
	// execute (mode 700), since the PostgreSQL server refuses to start on a data folder with wider
	// permissions.
	if (AppProperties.isLinux()) {
	    Set<PosixFilePermission> posixPermissions = new HashSet<>();
	    posixPermissions.add(PosixFilePermission.OWNER_READ);
	    posixPermissions.add(PosixFilePermission.OWNER_EXECUTE);
	    posixPermissions.add(PosixFilePermission.OWNER_WRITE);
	    Files.setPosixFilePermissions(Paths.get(serverDataFolder), posixPermissions);
	}
    }

    private void changeBackup(List<String> argsWithoutFirstElement) {
        try {
            // -1 marks an option that was not given; setProperty skips -1, so only the options
            // passed are written.
            int hours = -1;
            int minutes = -1;
            int numberOfBackups = -1;
            int interval = -1;
            // With an odd argument count the loop is skipped, nothing is written, and only the
            // property reload below still runs.
            if(null != argsWithoutFirstElement && argsWithoutFirstElement.size() % 2 == 0) {
                // Steps over flag/value pairs, e.g. "-h 2 -n 5" sets hours to 2 and
                // numberOfBackups to 5 and leaves minutes and interval at -1; unrecognised flags
                // and their values are skipped.
                for (int i = 0; i < argsWithoutFirstElement.size(); i = i + 2) {
                    if ("-h".equalsIgnoreCase(argsWithoutFirstElement.get(i))) {
                        hours = Integer.parseInt(argsWithoutFirstElement.get(i + 1));
                        // A zero or negative value ends the JVM here, before any property has been
                        // written.
                        if(hours <= 0){
                            System.err.println("Error: Hours should be greater than 0.\n");
                            System.exit(0);
                        }
                    } else if ("-m".equalsIgnoreCase(argsWithoutFirstElement.get(i))) {
                        minutes = Integer.parseInt(argsWithoutFirstElement.get(i + 1));
                        if(minutes <= 0){
                            System.err.println("Error: Minutes should be greater than 0.\n");
                            System.exit(0);
                        }
                    } else if ("-n".equalsIgnoreCase(argsWithoutFirstElement.get(i))) {
                        numberOfBackups = Integer.parseInt(argsWithoutFirstElement.get(i + 1));
                        if(numberOfBackups <= 0){
                            System.err.println("Error: Number of backups should be greater than 0.\n");
                            System.exit(0);
                        }
                    } else if ("-i".equalsIgnoreCase(argsWithoutFirstElement.get(i))) {
                        interval = Integer.parseInt(argsWithoutFirstElement.get(i + 1));
                        if(interval <= 0){
                            System.err.println("Error: Interval should be greater than 0.\n");
                            System.exit(0);
                        }
                    }

                }
            }

            // Each call opens its own database connection; the keys are the ones the server reads
            // for its backup schedule.
            setProperty("numOfBackups", numberOfBackups);
            setProperty("dbBackupSchedulePeriod", interval);
            setProperty("dbBackupStartHours", hours);
            setProperty("dbBackupStartMins", minutes);
            // The reload is requested even when no value was written.
            reloadProperties();

            // Only a timing change (hours, minutes or interval) triggers the schedule call; -n
            // alone just updates the stored count.
            if (hours != -1 || minutes != -1 || interval != -1) {

				// A GET to the dbcmdhandler endpoint; on 200 the body is read line by line, joined
				// without line breaks and printed.
				HttpResponse response = HttpClient.getWebServiceCall("https://localhost:" + port
                        + "/tsws/10.0/api/tssh/dbcmdhandler");

                int dbStatusCode = response.getStatusLine().getStatusCode();

                if (dbStatusCode == HttpStatus.SC_OK) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    String line = "";

                    StringBuffer responseBuffer = new StringBuffer();
                    while ((line = rd.readLine()) != null) {
                        responseBuffer.append(line);
                    }
                    rd.close();
                    System.out.println(responseBuffer.toString());
                } else {
                    System.out.println("DB change failed with error code : " + dbStatusCode);
                }
            }
        } catch(NumberFormatException e){
            System.err.println("Error: One of the argumnet passed in not a valid number.");
        }  catch (IOException | JSONException e) {
            System.err.println("Error: Server is not reachable/unavailable:" + e.getMessage());
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            System.err.println("Error: Key Stroke exception :" + e.getMessage());
        }
    }

    /**
     * Posts {"type":"reloadProperties"} to the cmdhandler endpoint; only the status code is
     * checked and the response body is not read.
     */
    private void reloadProperties() throws JSONException, KeyManagementException, ClientProtocolException, NoSuchAlgorithmException, KeyStoreException, IOException {
        System.out.print("Reloading properties ....\n");
        //ask the server to reload its properties
        JSONObject inputData=new JSONObject();
        inputData.put("type", "reloadProperties");
		HttpResponse response = HttpClient.postWebServiceCall("https://localhost:" + port
                + "/tsws/10.0/api/tssh/cmdhandler", inputData);

        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode == HttpStatus.SC_OK)	           {
            System.out.println("Reload of properties completed.");
        }
        else {
            System.out.println("Reload failed. with error code : " + statusCode);
        }
    }

    /**
     * A database error is printed and swallowed, so changeBackup goes on to the reload and
     * schedule call regardless.
     */
    private void setProperty(String key,int value){
        if(value!=-1) {
            try (Connection databaseConnection = ManageProperties.getDatabaseConnection(ShellMain.getServerHome())) {
                ManageProperties.updateDatabase(databaseConnection, key, Integer.toString(value));
            } catch (SQLException e) {
                System.err.println("Unable to get Database Connection.");
            }
        }
    }

    /**
     * Walks the gzip-compressed tar archive entry by entry, creating directory entries and
     * streaming file entries to paths checked by resolveEntry.
     */
    private void extractFile(String fileName, String destDir) throws IOException {

        try(FileInputStream fileIn = new FileInputStream(fileName);
                BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
                GzipCompressorInputStream gzipIn = new GzipCompressorInputStream(bufferedIn);
                TarArchiveInputStream tarIn = new TarArchiveInputStream(gzipIn)) {

            TarArchiveEntry entry = null;
            /* Read the tar entries using the getNextEntry method **/
            while ((entry = (TarArchiveEntry) tarIn.getNextEntry()) != null) {

                if (entry.isDirectory()) { //NOSONAR

                    File f = resolveEntry(destDir, entry.getName());
                    f.mkdirs();
                } else {
                    byte[] data = new byte[BUFFER];
                    try (FileOutputStream fos = new FileOutputStream(resolveEntry(destDir, entry.getName()));
                            BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER)) {
                        int count;
                        // On a TarArchiveInputStream, read returns -1 at the end of the current
                        // entry rather than the whole archive, so each file gets exactly its own
                        // bytes.
                        while ((count = tarIn.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                    }
                }
            }

        }

        System.out.println("untar completed successfully!!");
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links; an entry such as
     * "../x" resolves outside destDir and throws, aborting the whole extraction.
     */
    private static File resolveEntry(String destDir, String entryName) throws IOException {
        File base = new File(destDir).getCanonicalFile();
        File target = new File(destDir + File.separator + entryName).getCanonicalFile();
        // Path.startsWith compares whole name elements, so a folder named "data2" does not count
        // as inside "data".
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IOException("Archive entry is outside the target folder: " + entryName);
        }
        return target;
    }


    /**
     * The arguments are ignored; every setting comes from the properties and the properties
     * database.
     */
    private void startBackup(List<String> argsWithoutFirstElement) {
        try {
            String serverHome=ShellMain.getServerHome();
            File directory = new File(AppProperties.getDBBackupFolder(serverHome));
            int numOfBackups = AppProperties.getInstance().getPropertyAsInt("numOfBackups",3);
            if (directory.isDirectory()) {
                File[] listFiles = directory.listFiles();
                // Once the backup folder holds at least numOfBackups entries (default 3), the list
                // is sorted newest first and only the last, oldest one is deleted. E.g. three
                // backups with a limit of 3: the oldest goes, two remain, and the new one brings
                // the count back to three.
                if (null != listFiles && listFiles.length >= numOfBackups) {
                    Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    FileUtils.deleteDirectory(listFiles[listFiles.length - 1]);
                }
            }
            // The host is the site-local FQDN if stored, else the server FQDN from AppProperties.
            String dbHostFQDN = getFQDN(serverHome);
            File logFile = new File(AppProperties.getServerLogsFolder(serverHome) + File.separator + "db-backup.log");
            // The database port and user name come from the "port" and "identity" properties;
            // either is null when unset.
            String dbPort = AppProperties.getInstance().getProperty("port").orElse(null);
            String dbUserName = AppProperties.getInstance().getProperty("identity").orElse(null);
            // Each run writes to a new folder named db_ plus the current time as yyyyMMdd_HHmmss.
            String path = AppProperties.getDBBackupFolder(serverHome) + File.separator + "db_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Runs pg_basebackup with compressed tar output (-z, -Ft), never prompting for a
            // password (-w), and with the needed WAL included (--wal-method=fetch).
            String[] cmdArgs = new String[] {AppProperties.getDBBinFolder(serverHome)+File.separator+"pg_basebackup", "-h", dbHostFQDN, "-p", dbPort, "-U", dbUserName, "-D", path, "-z", "-Ft", "-w", "--wal-method=fetch" };
            ProcessBuilder procBuilder = new ProcessBuilder(cmdArgs);
            // Output and errors are merged and appended to db-backup.log, after the header line
            // that writeToFile adds before the process starts.
            procBuilder.redirectErrorStream(true);
            procBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));
            FileManagerUtil.writeToFile(logFile, new String[] { new Date() + " " + "Copying DB from remote host :[" + dbHostFQDN + "] User:[" + dbUserName + "]" });
            int exitCode =-1;
            Process process=procBuilder.start();
            // Blocks until pg_basebackup exits; a non-zero exit code deletes the partly written
            // backup folder.
            process.waitFor();
            exitCode=process.exitValue();
            if(exitCode==0) {
                System.out.println("Database backup created successfully at " + path);
            }
            else {
                FileUtils.deleteDirectory(new File(path));
                System.err.println("Error : Database backup failed.");
            }
        } catch (IOException | InterruptedException ex) {
            System.err.println("Unable to take the backup. " + ex.getMessage());
        } catch (SQLException e) {
            System.err.println("Unable to get FDQN for the server. " + e.getMessage());
        }
    }

    /**
     * Returns the last row's value, else the server FQDN of AppProperties (null if none).
     */
    private String getFQDN(String serverHome) throws SQLException {
        String value = null;
        try (Connection dbConn = ManageProperties.getDatabaseConnection(serverHome);
                Statement stmt = dbConn.createStatement();
                ResultSet rs = stmt.executeQuery(SQL_SELECT_ALL_FROM_SITE_LOCAL_CONFIGURATION_TABLE)) {

            // Every row overwrites value, so the last row wins; with no ORDER BY in the query the
            // database decides which row that is.
            while (rs.next()) {
                value = rs.getString(1);
            }
        }

        // without a site-local row, the FQDN the server's own scheduled backup uses
        return value != null ? value : AppProperties.getInstance().getServerFQDN().orElse(null);
    }

    private void usage() {
        System.out.println(Arrays.toString(getHelpInformation()));
    }

    @Override
    public String[] getHelpInformation() {
        // Names all three subcommands and the change flags -h, -m, -n and -i parsed in
        // changeBackup.
        return new String[] { "Usage : tssh database startbackup | change -h {hours} -m {minutes} -n {number of backup} -i {interval} | import [backup file path]]" };
    }

    @Override
    public List<String> getOptions() {
        // Returns the three subcommand names handle accepts.
        String[] options = { SUBCMD_BACKUP, SUBCMD_CHANGE, SUBCMD_IMPORT };
        return Arrays.asList(options);
    }

}
