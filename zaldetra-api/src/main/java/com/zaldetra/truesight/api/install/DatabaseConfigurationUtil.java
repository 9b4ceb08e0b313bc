/*
 * Sets up and runs the installation's PostgreSQL database by launching the pg_ctl, psql and initdb
 * command-line tools as child processes and by talking to the server over JDBC. createDatabase
 * builds a new cluster with initdb and writes the connection details to the vault file.
 * startDatabaseServer and stopDatabaseServer drive pg_ctl, and getDatabaseServerStatus reads its
 * exit code. configureTrueSightDatabase first waits for the server to run, then creates the
 * application database, drops the default one and loads the schema and data scripts of each
 * qualifying release listed in an XML file, using psql through importIntoDatabase. Paths all come
 * from AppProperties for the given serverHome, and no state is shared between calls apart from the
 * logger.
 */
package com.zaldetra.truesight.api.install;

import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.CredentialsManagerUtil;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *
 * This internal utility class is used for launching initdb.exe
 *
 *
 */
public class DatabaseConfigurationUtil {

	/**
	 * One logger for all the static methods; error messages are keyed by a message code passed as
	 * the first argument.
	 */
	private static final Log mLogger = LogManager.getInstance().getLogger(DatabaseConfigurationUtil.class);

	public static final String ALIAS_INIT_DB = "initdb";
	/**
	 * getPostgresBinaryFile maps only the pg_ctl and psql aliases to the platform file names
	 * below.
	 */
	public static final String ALIAS_PG_CTL = "pg_ctl";
	public static final String ALIAS_PSQL = "psql";

	/**
	 * These initdb names are joined to the bin folder directly inside createDatabase rather than
	 * going through getPostgresBinaryFile.
	 */
	public static final String INIT_DB_EXE_NAME_WIN = "initdb.exe";
	public static final String INIT_DB_EXE_NAME_LINUX = "initdb";

	public static final String PG_CTL_EXE_NAME_WIN = "pg_ctl.exe";
	public static final String PG_CTL_EXE_NAME_LINUX = "pg_ctl";

	public static final String PSQL_EXE_NAME_WIN = "psql.exe";
	public static final String PSQL_EXE_NAME_LINUX = "psql";

	/**
	 * Target of pg_ctl's -l option, placed in the server logs folder, so start and stop both
	 * append the server's own output to the same file.
	 */
	private static final String DB_LOG_FILE_NAME = "database.stdout.log";


	/**
	 * Result of getDatabaseServerStatus: UNKNOWN when pg_ctl is unusable or could not be run,
	 * otherwise decided by pg_ctl's exit code.
	 */
	public enum DB_STATUS {
		DB_STATUS_UNKNOWN,
		DB_STATUS_NOT_RUNNING,
		DB_STATUS_RUNNING
	}


	/**
	 * Resolves the platform specific postgres binary for the given alias.
	 *
	 * @param serverHome
	 * @param binaryAlias
	 * @return the binary file, or null if it cannot be read or executed
	 */
	private static File getPostgresBinaryFile(@NonNull String serverHome, @NonNull String binaryAlias) {

		File retPgsBinFile = null;
		String pgsBinaryPath = null;
		// Every binary is looked up in the single bin folder of this serverHome, with the
		// platform-specific file name chosen below.
		String dbBinPath = AppProperties.getDBBinFolder(serverHome);

		if (AppProperties.isWindows()) {
			if (binaryAlias.equals(ALIAS_PG_CTL)) {
				pgsBinaryPath = dbBinPath + File.separator + PG_CTL_EXE_NAME_WIN;
			}
			else if (binaryAlias.equals(ALIAS_PSQL)) {
				pgsBinaryPath = dbBinPath + File.separator + PSQL_EXE_NAME_WIN;
			}
		}
		else if (AppProperties.isLinux()) {
			if (binaryAlias.equals(ALIAS_PG_CTL)) {
				pgsBinaryPath = dbBinPath + File.separator + PG_CTL_EXE_NAME_LINUX;
			}
			else if (binaryAlias.equals(ALIAS_PSQL)) {
				pgsBinaryPath = dbBinPath + File.separator + PSQL_EXE_NAME_LINUX;
			}
		}

		retPgsBinFile = new File(pgsBinaryPath);

		// Both read and execute permission are required; returning null tells each caller to log
		// and fail instead of trying to launch the file.
		if(!retPgsBinFile.canRead() || !retPgsBinFile.canExecute()) {
			mLogger.error("BMC_TS-IN000001F", pgsBinaryPath); //the DB binary cannot execute the command due to insufficient permissions.
			retPgsBinFile = null;
		}

		return retPgsBinFile;
	}

	public static DB_STATUS getDatabaseServerStatus(@NonNull String serverHome) {
		// Stays UNKNOWN unless pg_ctl is found and actually exits with a code that is zero or
		// positive.
		DB_STATUS retStatus = DB_STATUS.DB_STATUS_UNKNOWN;

		File pgCtlFile = getPostgresBinaryFile(serverHome, ALIAS_PG_CTL);

		if(pgCtlFile != null) {

			// Runs "pg_ctl -D <data folder> status", which reports on the cluster in that data
			// folder.
			String[] args = {
					pgCtlFile.getAbsolutePath(),
					"-D",
					AppProperties.getDBDataFolder(serverHome),
					"status" };

			ProcessBuilder pb = new ProcessBuilder(InstallationUtil.getNormalizedArgsList(Arrays.asList(args)));

			//redirect error to standard-output as it is left to the user to check the logs for errors.
			pb.redirectErrorStream(true);

			// The -1 sentinel survives only if start or waitFor throws; it matches neither check
			// below, so the status remains UNKNOWN.
			int processExitCode = -1;

			try {
				Process p = pb.start();
				// Blocks with no timeout until pg_ctl itself exits; the output is merged but not
				// read here.
				p.waitFor();
				processExitCode = p.exitValue();
			}
			catch(Exception ex) {
				mLogger.error("BMC_TS-IN000002F", ex);
			}

			if(processExitCode == 0) {
				//pg_ctl returns 0 when db server is running.
				retStatus = DB_STATUS.DB_STATUS_RUNNING;
			}
			// For example, an exit code of 3 from the status command gives NOT_RUNNING, while 0
			// gives RUNNING.
			if(processExitCode > 0) {
				//pg_ctl returns >0 when db server has been stopped.
				retStatus = DB_STATUS.DB_STATUS_NOT_RUNNING;
			}
		}
		else {
			mLogger.error("BMC_TS-IN000003F"); //pg_ctl binary not found or does not have appropriate permissions
		}

		return retStatus;
	}

    public static ConfigurationStepResult startDatabaseServer(@NonNull String serverHome) {

	    // The step is marked successful only when pg_ctl exits with 0; on a non-zero exit or a
	    // launch error this method sets no state, so the result keeps whatever its constructor
	    // gave it.
	    ConfigurationStepResult retResult = new ConfigurationStepResult("StartDBServer");
        File pgCtlFile = getPostgresBinaryFile(serverHome, ALIAS_PG_CTL);

        if(pgCtlFile != null) {

            // Runs "pg_ctl -D <data> -l <logs>/database.stdout.log start"; the server's output
            // goes to that log file, not to this process.
            String[] args = {
                    pgCtlFile.getAbsolutePath(),
                    "-D",
                    AppProperties.getDBDataFolder(serverHome),
                    "-l",
                    AppProperties.getServerLogsFolder(serverHome)+ File.separator + DB_LOG_FILE_NAME,
                    "start" };

            ProcessBuilder pb = new ProcessBuilder(InstallationUtil.getNormalizedArgsList(Arrays.asList(args)));

            //redirect error to standard-output as it is left to the user to check the logs for errors.
            pb.redirectErrorStream(true);

            int processExitCode = -1;

            try {
                Process p = pb.start();
                // This waits for pg_ctl, not for the server to accept connections; callers that
                // need a running server use verifyDatabaseServerIsRunningWithRetries afterwards.
                p.waitFor();
                processExitCode = p.exitValue();
            }
            catch(Exception ex) {
                mLogger.error("BMC_TS-IN000002F", ex);
            }

            if(processExitCode == 0) {
            	retResult.setResultState(ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
            }
        }
        else {
            mLogger.error("BMC_TS-IN000003F");
            retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Unable to launch pg_ctl binary"); //pg_ctl binary not found or does not have appropriate permissions
        }

    	return retResult;
    }

    public static boolean stopDatabaseServer(@NonNull String serverHome) {

        // True only when pg_ctl ran and exited with 0; a missing binary or a launch error both
        // give false.
        boolean retStatus = false;

        File pgCtlFile = getPostgresBinaryFile(serverHome, ALIAS_PG_CTL);

        if(pgCtlFile != null) {

            // "-m fast" asks pg_ctl for fast shutdown mode, and the same data folder and log file
            // as at start are passed.
            String[] args = {
                    pgCtlFile.getAbsolutePath(),
                    "-m",
                    "fast",
                    "-D",
                    AppProperties.getDBDataFolder(serverHome),
                    "-l",
                    AppProperties.getServerLogsFolder(serverHome)+ File.separator + DB_LOG_FILE_NAME,
                    "stop" };

            ProcessBuilder pb = new ProcessBuilder(InstallationUtil.getNormalizedArgsList(Arrays.asList(args)));

            //redirect error to standard-output as it is left to the user to check the logs for errors.
            pb.redirectErrorStream(true);

            int processExitCode = -1;

            try {
                Process p = pb.start();
                p.waitFor();
                processExitCode = p.exitValue();
            }
            catch(Exception ex) {
                mLogger.error("BMC_TS-IN000002F", ex); // error when running the DB command
            }

            if(processExitCode == 0) {
                retStatus = true;
            }
        }
        else {
            mLogger.error("BMC_TS-IN000003F"); //pg_ctl binary not found or does not have appropriate permissions
        }

        return retStatus;
    }

    /**
     * Checks the status of database for (up to) 60 seconds
     * @param serverHome
     * @return true if the status of the database is confirmed to be running. false otherwise.
     */
    public static boolean verifyDatabaseServerIsRunningWithRetries(@NonNull String serverHome) {
    	// 60 attempts one second apart, so the wait is about a minute of sleeps plus the time each
    	// pg_ctl status call takes.
    	return verifyDatabaseServerIsRunningWithRetries(serverHome, 60, 1000);
    }

    /**
     * Checks the status of database based on retryCount and delayBetweenAttemptsInMillis
     *
     * @param serverHome
     * @param retryCount
     * @param delayBetweenAttemptsInMillis
     * @return true if the status of the database is confirmed to be running. false otherwise.
     */
    public static boolean verifyDatabaseServerIsRunningWithRetries(@NonNull String serverHome, int retryCount, int delayBetweenAttemptsInMillis) {

        boolean retStatus = false;
        int index = 0;

        // The post-increment test runs exactly retryCount attempts; for retryCount 3, index 0, 1
        // and 2 pass and the fourth test fails, while 0 or a negative count makes no attempt and
        // returns false.
        while(index++ < retryCount) {

            if(getDatabaseServerStatus(serverHome) == DatabaseConfigurationUtil.DB_STATUS.DB_STATUS_RUNNING) {
            	//succeeded, break out of the loop.
            	retStatus = true;
                break;
            }
            else {
                //wait for a few millis before retrying.
                try {
                    // The delay also follows the last failed attempt before the loop ends.
                    Thread.sleep(delayBetweenAttemptsInMillis);
                }
                catch (InterruptedException intrEx) {
                    //ignore the exception.
                }
            }
        }

        return retStatus;
    }

    public static Connection getDatabaseConnection(@NonNull String hostName, @NonNull int port, @NonNull String dbName, @NonNull String userName, @NonNull String passwd) {

        // Returns null when the driver throws, so every caller must check for null before use.
        Connection retDBConnection = null;

        try {
            String connString = "jdbc:" + "postgresql://" + hostName + ":" + port + "/" + dbName;
            retDBConnection = DriverManager.getConnection(connString, userName, passwd);
        }
        catch(SQLException sqlEx) {
			mLogger.error("BMC_TS-IN000049F", sqlEx); // database connection not found
        }

        return retDBConnection;
    }


    /**
     * Get database connection based on retryCount and delayBetweenRetriesInSecs
     *
     * @param hostName
     * @param port
     * @param dbName
     * @param userName
     * @param passwd
     * @param retryCount
     * @param delayBetweenRetriesInSecs
     * @return Connection object
     */
    public static Connection getDatabaseConnectionWithRetries(@NonNull String hostName, @NonNull int port, @NonNull String dbName, @NonNull String userName, @NonNull String passwd, int retryCount, int delayBetweenRetriesInSecs) {

        Connection retDBConnection = null;
        int counter = 0;

        // Makes up to retryCount attempts and stops at the first connection obtained; with 10
        // attempts and 5 seconds, a server that never answers costs 10 failures and 50 seconds of
        // sleep before null is returned.
        while(counter++ < retryCount) {
            try {
                String connString = "jdbc:" + "postgresql://" + hostName + ":" + port + "/" + dbName;
                retDBConnection = DriverManager.getConnection(connString, userName, passwd);
                break;
            } catch (SQLException sqlEx) {
            	mLogger.info("Connection Unsuccessful! Retry count("+counter+"/"+retryCount+")");
            	sqlEx.printStackTrace();
                try {
                    // Seconds are turned into milliseconds by int multiplication before sleeping.
                    Thread.sleep(delayBetweenRetriesInSecs*1000);
                } catch (InterruptedException intrEx) {
                    //ignore the exception.
                }
            }
        }

        return retDBConnection;
    }

    public static boolean importIntoDatabase(@NonNull String serverHome, @NonNull String dbName, @NonNull String dbUser, @NonNull String dbPasswd, int dbPortNo, @NonNull String filePath) {

        // True only when psql ran and exited with 0; an unreadable input file returns false
        // without starting psql.
        boolean retStatus = false;
        File schemaDataFilePath = new File(filePath);
        if(!schemaDataFilePath.canRead()){
            mLogger.error("BMC_TS-IN000004F", schemaDataFilePath); //File to be imported to the database does not have read permissions.
        }
        else {

            File psqlFile = getPostgresBinaryFile(serverHome, ALIAS_PSQL);

            if(psqlFile != null) {

            	// A timestamped header naming the input file is written to the command log first,
            	// so the psql output appended below can be traced to its file.
            	FileManagerUtil.writeToFile(new File(AppProperties.getDBCmdExecLogFile(serverHome)), new Date() + " Importing data into DB from file - ["+filePath+"]");

                String[] args = {
                        psqlFile.getAbsolutePath(),
                        "-d",
                        dbName,
                        "-U",
                        dbUser,
                        "-p",
                        dbPortNo + "",
                        "-f",
                        filePath,
                        "-L",
                        AppProperties.getDBCmdExecLogFile(serverHome)
                };

                ProcessBuilder pb = new ProcessBuilder(InstallationUtil.getNormalizedArgsList(Arrays.asList(args)));

                Map<String, String> procEnvironmentMap = pb.environment();
                // The password reaches psql only through PGPASSWORD in the child's environment, so
                // it never appears in the argument list.
                procEnvironmentMap.put("PGPASSWORD", dbPasswd);
                // psql is given no -h: it goes to the database host of dbvault.ks when it is known.
                AppProperties.getInstance().getProperty("host").ifPresent(host -> procEnvironmentMap.put("PGHOST", host));

                //redirect error to standard-output as it is left to the user to check the logs for errors.
                pb.redirectErrorStream(true);
                // The merged stdout and stderr are appended to the same command log that -L writes
                // to, after the header above.
                pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(AppProperties.getDBCmdExecLogFile(serverHome))));

                int processExitCode = -1;

                try {
                    Process p = pb.start();
                    p.waitFor();
                    processExitCode = p.exitValue();
                }
                catch(Exception ex) {
					mLogger.error("BMC_TS-IN000005F", ex); // Error while importing data
                }

                if(processExitCode == 0) {
                    retStatus = true;
                }
            }
            else {
				mLogger.error("BMC_TS-IN000006F"); // pgs_binary does not exist or does not have appropriate permissions
            }
        }
        return retStatus;
    }
    /**
     * This method calls initdb.exe and initializes database cluster. It also updates
     * the postgres configuration and writes the database information to the DBVault file.
     *
     * @param serverHome
     * @param dbUser
     * @param dbPasswd
     * @param dbPortNo
     * @param fqdn
     * @return
     */
    public static ConfigurationStepResult createDatabase(@NonNull String serverHome, @NonNull String dbUser, @NonNull String dbPasswd, int dbPortNo, @NonNull String fqdn) {

        // Steps, in order: refuse if either folder exists, write the password to a temp file, run
        // initdb with it, then on success save the port, adjust the postgres configuration and
        // write the vault file; the temp file is removed in finally on every path once created.
        ConfigurationStepResult retResult = new ConfigurationStepResult("CreateDatabase");
        String dbDataFolderPath	= AppProperties.getDBDataFolder(serverHome);
        String dbTxnFolderPath	= AppProperties.getDBTxnLogFolder(serverHome);

        //Data and Transaction folders must not exist yet
        File dbDataFolderFile = new File(dbDataFolderPath);
        // These checks run before any temp file is made, so an early return here has nothing to
        // clean up.
        if(dbDataFolderFile.exists()) {
        	retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "DB Data folder already exists");
        	return retResult;
        }
        File dbTxnFolderFile = new File(dbTxnFolderPath);
        if(dbTxnFolderFile.exists()) {
        	retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "DB Txn folder already exists");
        	return retResult;
        }

        File tempDbPasswdFile = null;
        try {

            try {
                // Temp file named "DBdata…ks" in the server temp folder; it holds the plain
                // password for initdb's --pwfile option.
                tempDbPasswdFile = File.createTempFile("DBdata", "ks", new File(AppProperties.getServerTempFolder(serverHome)));
            }
            catch (IOException ioEx) {
                mLogger.error("BMC_TS-IN000007E", ioEx); // Unable to create a temporary file to hold the password.
                retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Unable to create DBVault file");
            	return retResult;

            }

            // If the write fails, the early return still passes through finally, which deletes the
            // temp file.
            boolean isWriteSuccess = FileManagerUtil.writeToFile(tempDbPasswdFile, dbPasswd);

            if(!isWriteSuccess) {
				retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Unable to write to a temporary file.");
            	return retResult;
            }

            String dbBinPath = AppProperties.getDBBinFolder(serverHome);
            String initDbBinaryPath	= null;

            if(AppProperties.isWindows()) {
                initDbBinaryPath = dbBinPath	+ File.separator + INIT_DB_EXE_NAME_WIN;
            }
            else if(AppProperties.isLinux()) {
                initDbBinaryPath = dbBinPath	+ File.separator + INIT_DB_EXE_NAME_LINUX;
            }

            File initDbBinaryFile = new File(initDbBinaryPath);

            // Same read and execute check as getPostgresBinaryFile, but it fails this step with
            // its own log code rather than returning null.
            if(!initDbBinaryFile.canRead() || !initDbBinaryFile.canExecute()) {
	            mLogger.error("BMC_TS-IN000008E", initDbBinaryPath);
	            retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Unable to read/execute the initdb script.");
	        	return retResult;
	        }

            // initdb creates the cluster: -U names the superuser, -A trust sets the default
            // authentication method, -E utf8 the encoding, -D the data folder, -X the separate
            // transaction log folder, and --pwfile reads the superuser password from the temp
            // file.
            String [] args	= {
                    initDbBinaryPath,
                    "-U",
                    dbUser,
                    "-A",
                    "trust",
                    "-E",
                    "utf8",
                    "-D",
                    AppProperties.getDBDataFolder(serverHome), //PostgreSQL cluster directory
                    "-X",
                    AppProperties.getDBTxnLogFolder(serverHome), //location for the transaction log directory
                    "--pwfile",
                    tempDbPasswdFile.getAbsolutePath()
            };

            ProcessBuilder pb = new ProcessBuilder( InstallationUtil.getNormalizedArgsList(Arrays.asList(args)));

            //redirect error to standard-output as it is left to the user to check the logs for errors.
            pb.redirectErrorStream(true);
            //Append the tools process output to the log file unless an existing file lacks write-permissions.
            File toolsLogFile = new File(AppProperties.getDBCmdExecLogFile(serverHome));

            // When an existing log cannot be written, the no-argument redirectOutput only returns
            // the current setting, so initdb's output stays on the default pipe instead of the
            // file.
            if(toolsLogFile.exists() && !toolsLogFile.canWrite()) {
            	mLogger.error("BMC_TS-IN000009W", AppProperties.getDBCmdExecLogFile(serverHome));
            	pb.redirectOutput();
            }
            else {
				pb.redirectOutput(ProcessBuilder.Redirect.appendTo(toolsLogFile));
				// A timestamped banner is written before initdb starts, so its appended output
				// follows it in the log.
				FileManagerUtil.writeToFile(toolsLogFile, new Date() +"=========== initdb.exe =============");
            }

            int processExitCode = -1;

            try {
                mLogger.info("Creating database for ["+dbUser+"] ...");
                Process p = pb.start();
                p.waitFor();
                processExitCode = p.exitValue();

                mLogger.info("initdb script exited with exitCode:[" + processExitCode + "]");
            }
            catch(Exception ex) {
				mLogger.error("BMC_TS-IN000010F", ex); // error while configuring database
            }

            //SUCCESS SCENARIO
            if(processExitCode == 0) {

                // The port is saved before the vault is written, because the vault's port is read
                // back from PortsManager further down; listen_addresses is given the value '*'.
                PortsManager.saveConfiguredPort(serverHome, PortsManager.PortComponent.DATABASE, dbPortNo);
                FileManagerUtil.writePostgresPropertyToFile(serverHome, "listen_addresses","'*'");

                // With a null fqdn the postgresql.conf and pg_hba.conf update is skipped, but the
                // vault is still written.
                if(fqdn != null) {
                    DataBaseFilesUpdater.updatePostgresDBConfiguration(serverHome, fqdn, dbUser);	//updating 'postgresql.conf' and 'pg_hba.conf' file
                }

                /*****************************************************************************************
                 * Encrypt the string in such a way that it can be decrypted again.
                 * Note: This is not a one-way hash.
                 ********************************************************************************************/
                String encryptedDbPasswd = null;
                try {
                    encryptedDbPasswd =  CredentialsManagerUtil.encryptString(dbPasswd);
                } catch (Exception e) {}

                /*****************************************************************************************
                 * Save the credentials.
                 ********************************************************************************************/
                Properties dbCredProps = new Properties();
                // The vault always records host "localhost", the port as read back from
                // PortsManager, the user as "identity" and the encrypted password as "secret".
                dbCredProps.setProperty("host", "localhost");
                dbCredProps.setProperty("port", PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.DATABASE )+"");
                dbCredProps.setProperty("identity", dbUser);
                dbCredProps.setProperty("secret", encryptedDbPasswd);
                // impersonateuseras is copied into the vault only on Linux and only when the app
                // property is present and not blank.
                if(AppProperties.isLinux()) {
                    String impersonateUser = AppProperties.getInstance().getProperty("impersonateuseras").orElse(null);
                    if(impersonateUser !=null && !impersonateUser.trim().equals("")) {
                        dbCredProps.setProperty("impersonateuseras", impersonateUser);
                    }
                }

                // Properties.store writes key=value lines that replace any existing vault file;
                // try-with-resources closes the writer, and an IOException goes to the outer
                // catch.
                try (FileWriter vaultWriter = new FileWriter(new File(AppProperties.getDBVaultFile(serverHome)))) {
                    dbCredProps.store(vaultWriter, null);
                }

                retResult.setResultState(ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
            }
            //FAILURE SCENARIO
            else {
				mLogger.error("BMC_TS-IN000011F"); // configuring database failed
				retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Creating Database failed.");
            }

        }
        catch(Exception ex){
        	// Any exception thrown after the folder checks, including while writing the vault,
        	// turns the step into a failure; finally still removes the temp password file.
        	mLogger.error("BMC_TS-IN000012F", ex);
        	retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to configureDB.");
        	return retResult;
        }
        finally {
            //safely ensure the temporary files are deleted.
            if(tempDbPasswdFile != null) {
            	// Runs on every path once the temp file exists, including the early returns above,
            	// so the plain password is not left on disk.
            	if(!tempDbPasswdFile.delete()) {
            		//failed to delete the temporary file.
					mLogger.error("BMC_TS-IN000013W", tempDbPasswdFile.getAbsolutePath()); //Unable to delete the temporary database password file. Manually remove the file to ensure it is securely deleted.
            	}
            }
        }

        return retResult;
    }

   public static ConfigurationStepResult configureTrueSightDatabase( @NonNull String serverHome,  @NonNull String dbUser,  @NonNull String dbPasswd, @NonNull String oldversion, @NonNull String newVersion) {

	   /*********************************************************************
	    * equal versions : new installation
	    * otherwise : upgrade from oldversion; an old Granite(10.0.00)
	    * database is restored from its backup first
	    *********************************************************************/
	   boolean isOldVersionGranite = oldversion.equals("10.0.00");

    	ConfigurationStepResult retResult = new ConfigurationStepResult("Configure-Database");

    	String hostName = "localhost";
    	// Same port that createDatabase saved, or PortsManager's default when none is configured.
    	int port = PortsManager.getConfiguredPortOrDefault(serverHome, PortsManager.PortComponent.DATABASE);

    	//ensure the database server is running.
    	if(DatabaseConfigurationUtil.verifyDatabaseServerIsRunningWithRetries(serverHome)) {

	    	/*****************************************************************
			 * Create truesight database
			 ******************************************************************/
	    	String dbName = "postgres";

		// Connects to the default "postgres" database with up to 10 attempts 5 seconds apart to
		// issue CREATE DATABASE; an error, for example if it already exists, is only logged and
		// the flow continues.
		try (Connection  dbConnection = getDatabaseConnectionWithRetries(hostName, port, dbName, dbUser, dbPasswd , 10, 5);){
		   if(dbConnection!=null){
		       Statement stmt = dbConnection.createStatement();
		       stmt.executeUpdate("CREATE DATABASE truesight");
		   }
		} catch (SQLException sqlEx ) {
		    mLogger.error("BMC_TS-IN000014E", sqlEx); //error fetching database connection
		}

		/**************************************************************
		 * Switching the database to truesight DB
		 * drop the DB postgres
		 * execution SQL files for the choice items
		 ***************************************************************/
		dbName = "truesight";
		// One attempt only; the new database is used because PostgreSQL does not drop the database
		// a session is connected to, and a null connection skips every remaining step without
		// setting the result.
		try (Connection  dbConnection = getDatabaseConnection(hostName, port, dbName, dbUser, dbPasswd)){
		   if(dbConnection!=null){
		      try (Statement stmt = dbConnection.createStatement()) {
                int stmtExecStatus = 0;
                try {
                    // A failed DROP is logged and the script loading goes on.
                    stmtExecStatus = stmt.executeUpdate("DROP DATABASE postgres");
                } catch (SQLException sqlEx) {
                    mLogger.error("BMC_TS-IN000015E", sqlEx);//error creating database object
                }
                //upgrade from Granite(10.0.00)
                if(!oldversion.equals(newVersion) && isOldVersionGranite){
                    //restore backup file for only Granite
                    DBUpgradeTask.restoreDB(serverHome, port, dbUser, oldversion, dbName);
                    //After restoring delete backup file
                    DBUpgradeTask.deleteDBBackupfile(serverHome);
                }
                // An unreadable or malformed XML file yields an empty list, so no script runs and
                // the result is not set by the loops.
                List<Product> productList =  readDatabaseScriptExecutionTaskXML(new File(AppProperties.getDatabaseConfFolder(serverHome) + File.separator + "databaseScriptExecution.xml"));
                // A throwaway Product acts as the comparator; releases are sorted by version
                // string in ascending order, so "11.0.00" is loaded before "11.3.00".
                Collections.sort(productList, new DatabaseConfigurationUtil().new Product());
                boolean importFailed = false;
                //installation
                if (oldversion.equals(newVersion)) {
                    // Fresh install: every release whose version compares at or below newVersion
                    // as a string is loaded; with newVersion "11.3.00", releases "11.0.00" and
                    // "11.3.00" run and "12.0.00" is skipped.
                    for (int i = 0; i < productList.size(); i++) {
                        Product product = productList.get(i);
                        if(newVersion.compareTo(product.getVersion())>=0){
                            // Each release loads its schema file first and its data file only if
                            // that succeeded; the loop carries on to later releases after a
                            // failure.
                            boolean importStatus = importIntoDatabase(serverHome, dbName, dbUser, dbPasswd, port, AppProperties.getDatabaseConfFolder(serverHome) + File.separator + product.getSchemafile());
                            if (importStatus) {
                                //schema created, now import the data
                                importStatus = importIntoDatabase(serverHome, dbName, dbUser, dbPasswd, port, AppProperties.getDatabaseConfFolder(serverHome) + File.separator + product.getDatafile());
                                if(importStatus) {
                                    // Once any release has failed, that failure is kept;
                                    // otherwise the result is set to success. If no release
                                    // qualifies, the result is never set here.
                                    if (!importFailed) {
                                        retResult.setResultState(ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
                                    }
                                }else{
                                    importFailed = true;
                                    // Each failure overwrites the message, so the result names the
                                    // last file that failed.
                                    retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Import data into DB tables failed. File Name: " + product.getDatafile());
                                }
                            } else {
                                // schema creation failed
                                importFailed = true;
                                retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Create DB schema failed. File Name: " + product.getSchemafile());
                            }
                        }
                    }
                }
                //upgrade
                else {
                    for (int i = 0; i < productList.size(); i++) {
                        Product product = productList.get(i);
                        // Upgrade: only releases strictly after oldversion and at or below
                        // newVersion run; old "11.0.00" and new "11.3.00" run "11.3.00" but not
                        // "11.0.00", which is already installed.
                        if(oldversion.compareTo(product.getVersion())<0 && newVersion.compareTo(product.getVersion())>=0){
                            boolean importStatus = importIntoDatabase(serverHome, dbName, dbUser, dbPasswd, port, AppProperties.getDatabaseConfFolder(serverHome) + File.separator + product.getSchemafile());
                            if (importStatus) {
                                //schema created, now import the data
                                importStatus = importIntoDatabase(serverHome, dbName, dbUser, dbPasswd, port, AppProperties.getDatabaseConfFolder(serverHome) + File.separator + product.getDatafile());
                                if(importStatus) {
                                    if (!importFailed) {
                                        retResult.setResultState(ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
                                    }
                                }else{
                                    importFailed = true;
                                    retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Import data into DB tables failed. FileName: " + product.getDatafile());
                                }
                            } else {
                                // schema creation failed
                                importFailed = true;
                                retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Create DB schema failed. FileName: " + product.getSchemafile());
                            }

                        }
                    }
                    // Extra steps for upgrades from 10.0.00 only, run after all release scripts
                    // whatever their outcome.
                    if(isOldVersionGranite){
                        ComponentUpgradeUtility.importComponentsDetails();
                        AppContextUpgradeUtility.updateAppId(serverHome);
                    }
                }
            } catch (SQLException sqlEx) {
                // Reached when createStatement or a later JDBC call throws; the trace goes to
                // stderr and the step is marked failed.
                sqlEx.printStackTrace();
                retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Exception during DB configuration");
            }
		   }
		} catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Exception during DB configuration");
		}

		} else {
			mLogger.error("BMC_TS-IN000018F"); //database server is not running
			retResult.setResult(ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Database is not running.");
		}

		return retResult;
    }



   public static void restoreDBVaultFile(String serverHome, String version) {
	   // Copies the vault back from the sibling folder "<serverHome>_<version>"; for example
	   // "/opt/app" and "11.0.00" read "/opt/app_11.0.00/conf/secure/dbvault.ks".
	   String targetDBVaultFile = serverHome + File.separator + "conf" + File.separator + "secure" + File.separator + "dbvault.ks";
       String sourceDBValutFile = serverHome +"_"+ version + File.separator + "conf" + File.separator + "secure" + File.separator + "dbvault.ks";

       File sourceFile = new File(sourceDBValutFile);
       File targetFile = new File(targetDBVaultFile);
       // Same path as targetFile; this object names the copy destination, while targetFile is the
       // one renamed.
       File actualTargetFile = new File(targetDBVaultFile);
       File orgTargetFile = new File(targetFile.getAbsolutePath() + "-org");
       boolean isRenamed = false;
      try {
          if (targetFile.exists()) {
              // The current vault is kept as "dbvault.ks-org" before the copy overwrites the path.
              isRenamed = targetFile.renameTo(orgTargetFile);
              mLogger.info("Renaming the old dbvault.ks files to -org ");
      	  }
        FileUtils.copyFile(sourceFile, actualTargetFile);
		mLogger.info("Moved source file "+sourceFile+" to destination "+actualTargetFile);
      } catch (Exception e) {
    	  // Failures are only logged; a vault renamed above is put back in place.
    	  mLogger.error("Could not move source file "+sourceFile+" to destination "+targetFile);
    	  if (isRenamed) {
    		  FileUtils.deleteQuietly(actualTargetFile);
    		  orgTargetFile.renameTo(actualTargetFile);
    	  }
      }
   }


   public static void restoreDBConfFiles(String serverHome, String version) {

	   // Restores the four postgres configuration files from the same "<serverHome>_<version>"
	   // sibling layout under data/pgsql.
	   String source = serverHome + "_" + version + File.separator + "data" + File.separator + "pgsql";
	   String target = serverHome + File.separator + "data" + File.separator + "pgsql";
	   String[] confFiles = {"pg_hba.conf", "pg_hba.conf.backup", "postgresql.conf", "postgresql.conf.backup"};
	   for (String file:confFiles) {
	       File sourceFile = new File(source, file);
	       File targetFile = new File(target, file);
	       // Each file is handled on its own: a failed copy is logged and the loop moves to the
	       // next file, and unlike restoreDBVaultFile the renamed "-org" file is not moved back.
	       try {
	              if (targetFile.exists()) {
	            	  targetFile.renameTo(new File(targetFile.getAbsolutePath() + "-org"));
	    	          mLogger.info("Renaming the old conf files to -org ");
	              }
	              FileUtils.copyFile(sourceFile, targetFile);
	              mLogger.info("Moved source file "+sourceFile+" to destination "+targetFile);
	       } catch (Exception e) {
	    	   mLogger.error("Could not move source file "+sourceFile+" to destination "+targetFile);
	       }
	   }
   }



   public static List<Product> readDatabaseScriptExecutionTaskXML(File xmlFilePath) {
	        // Every failure is only printed to stderr, so callers get whatever entries were read
	        // before the error, often an empty list.
	        List<Product> productList = new ArrayList<>();
	        InputStream is = null;
	        try {
	            is = new FileInputStream(xmlFilePath);
	            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	            //do not resolve external entities
	            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            // Together with the two features above, entity references are left unexpanded.
	            dbFactory.setExpandEntityReferences(false);
	            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	            Document doc = dBuilder.parse(is);
	            // normalize merges adjacent text nodes so getTextContent returns each file name as
	            // one string.
	            doc.getDocumentElement().normalize();

	            // Matches "release" elements at any depth; each yields one Product with version
	            // and name attributes and the text of its first schemafile and datafile children.
	            NodeList nList = doc.getElementsByTagName("release");
	            for (int temp = 0; temp < nList.getLength(); temp++) {
	                Node nNode = nList.item(temp);
	                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
	                    Element eElement = (Element) nNode;
	                    // Product is an inner class, so each instance needs an enclosing
	                    // DatabaseConfigurationUtil object.
	                    Product product = new DatabaseConfigurationUtil().new Product();
	                    product.setVersion(eElement.getAttribute("version"));
	                    product.setName(eElement.getAttribute("name"));
	                    product.setSchemafile(eElement.getElementsByTagName("schemafile").item(0).getTextContent());
	                    product.setDatafile(eElement.getElementsByTagName("datafile").item(0).getTextContent());
	                    productList.add(product);
	                }
	            }
	        } catch (SAXException e) {
	            e.printStackTrace();
	        } catch (ParserConfigurationException e) {
	            e.printStackTrace();
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (is != null) {
	                // The stream is closed here whether parsing succeeded or not; a failure to
	                // close is ignored.
	                try {
	                    is.close();
	                } catch (Throwable t) {
	                    /*
	                     * do nothing
	                     */
	                }
	            }
	        }
	        return productList;
	    }


	    /**
	     * Holds one release entry from the XML and also serves as its own comparator; with the raw
	     * Comparator type, compare takes Objects and casts them, so only Products may be compared.
	     */
	    class Product implements Comparator{
	        private String version;
	        private String name;
	        private String schemafile;
	        private String datafile;

	        public String getVersion() {
	            return version;
	        }

	        public void setVersion(String version) {
	            this.version = version;
	        }

	        public String getName() {
	            return name;
	        }

	        public void setName(String name) {
	            this.name = name;
	        }

	        public String getSchemafile() {
	            return schemafile;
	        }

	        public void setSchemafile(String schemafile) {
	            this.schemafile = schemafile;
	        }

	        public String getDatafile() {
	            return datafile;
	        }

	        public void setDatafile(String datafile) {
	            this.datafile = datafile;
	        }

	        @Override
	        public int compare(Object o1, Object o2) {

	            Product p1 = (Product)o1;
	            Product p2 = (Product)o2;

	            // Plain String comparison, character by character; "11.0.00" sorts before
	            // "11.3.00" because '0' comes before '3' at the first difference.
	            return p1.version.compareTo(p2.version);
	        }

	    }

}
