/*
 * Backs up and restores the bundled PostgreSQL database by running its pg_dumpall and psql
 * binaries from serverHome/modules/pgsql/bin as child processes. Both directions use db_backup.sql
 * in the parent folder of serverHome, so backupDB must run before restoreDB, and
 * deleteDBBackupfile removes that same file when given the same home. executeCommand starts the
 * process, waits for it and returns its exit code, sending stderr and stdout to log files under
 * serverHome/logs.
 */
package com.zaldetra.truesight.api.install;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.util.Arrays;

public class DBUpgradeTask {
	private static final Log mLogger 	= LogManager.getInstance().getLogger(DatabaseConfigurationUtil.class);
	public static final String COMPONENT_DIRECTORY_TRUESIGHTPSERVER = "truesightpserver";
	public static final String PG_DUMP_ALL_CMD = "pg_dumpall";
	public static final String PSQL_EXE_NAME_WIN = "psql";
	public static final String PSQL_EXE_NAME_LINUX = "psql";
	private static final String DB_BACKUP_FILE = "db_backup.sql";
	private volatile static DBUpgradeTask singletonInstance =  null;
	private DBUpgradeTask() {}
	/**
	 * Double-checked lazy creation; the volatile field makes other threads see a fully built
	 * instance. The other members are static and do not use the instance.
	 */
	public static DBUpgradeTask getInstance() {
		if (singletonInstance == null) {
            synchronized (DBUpgradeTask.class) {
                if (singletonInstance == null) {
                	singletonInstance = new DBUpgradeTask();
                }
            }
        }
		return singletonInstance;
	}

	public static int executeCommand(String rootPath, String[] args) {
		String dbBackupAndRestoreErrorLog = rootPath + File.separator + "logs" + File.separator + "DBBackupAndRestoreErrorLog.log";
		String dbBackupAndRestoreOutputLog = rootPath + File.separator + "logs" + File.separator + "DBBackupAndRestoreOutputLog.log";
		// Callers get -1 when starting or waiting on the process throws.
		int processExitCode = -1;
		boolean isServerRunning = true;
		if (isServerRunning) {
			ProcessBuilder pb = new ProcessBuilder(InstallationUtil.getNormalizedArgsList(Arrays.asList(args)));
			// Redirecting to a file truncates it, so each run overwrites both logs and only the
			// latest command's output is kept.
			pb.redirectError(new File(dbBackupAndRestoreErrorLog));
			pb.redirectOutput(new File(dbBackupAndRestoreOutputLog));
			try {
				mLogger.info("Creating the  for DB");
				Process p = pb.start();
				p.waitFor();
				processExitCode = p.exitValue();
				mLogger.info(PG_DUMP_ALL_CMD + ".exe script exited with exitCode:[" + processExitCode + "]");
			} catch (Exception ex) {
				mLogger.error("BMC_TS-IN000010F", ex);
			}
		} else {	
			mLogger.error("Server is not running,Could not execute ");
		}
		return processExitCode;
		
	}
	
	public static int backupDB(String serverHome,String port,String userName) {
		String dbBinPath 		= serverHome + File.separator + "modules" + File.separator + "pgsql" + File.separator + "bin";
		String dumpallBinaryPath = "";
		if (AppProperties.isWindows()) {
			dumpallBinaryPath = dbBinPath + File.separator + PG_DUMP_ALL_CMD + ".exe";
		} else {
			dumpallBinaryPath = dbBinPath + File.separator + PG_DUMP_ALL_CMD;
		}
		// For a serverHome of /opt/ts/server this gives /opt/ts/db_backup.sql, outside the home
		// folder.
		String backupDirPath = new File(serverHome).getParent() + File.separator + DB_BACKUP_FILE;
		String[] args = new String[] { dumpallBinaryPath, "-f", backupDirPath, "-U", userName, "-p" ,port};
		return executeCommand(serverHome,args);
	}

	public static int restoreDB(String serverHome,int port,String userName,String tspsOldVersion,String dbName) {
		String dbBinPath 		= serverHome + File.separator + "modules" + File.separator + "pgsql" + File.separator + "bin";
		String dumpallBinaryPath = "";
		if (AppProperties.isWindows()) {
			dumpallBinaryPath = dbBinPath + File.separator + PSQL_EXE_NAME_WIN + ".exe";
		} else {
			dumpallBinaryPath = dbBinPath + File.separator + PSQL_EXE_NAME_LINUX ;
		}
		String backupDirPath = new File(serverHome).getParent() + File.separator + DB_BACKUP_FILE;
		// psql -f replays the dump into the named database; the int port is concatenated with an
		// empty string to become a text argument.
		String[] args = new String[] { dumpallBinaryPath, "-f", backupDirPath, "-U", userName,"-d" ,dbName,"-p" ,port+""};
		return executeCommand(serverHome,args);
	}
	public static void deleteDBBackupfile(String path) {
		// path is resolved like serverHome: its parent folder must match the one backupDB wrote
		// to.
		File dbBackupFile = new File(new File(path).getParent() + File.separator + DB_BACKUP_FILE);
		if(dbBackupFile.delete()){
			mLogger.info("database backup file is deleted successfully. filename: "+DB_BACKUP_FILE);
		}else{
			mLogger.error("database backup file deletion failed. filename: "+DB_BACKUP_FILE);
		}
	}
}
