/*
 * Takes periodic PostgreSQL base backups into the server's backup folder and prunes old ones. As a
 * startup task, initialize reads the server FQDN, which also serves as the database host. It
 * builds the backup task and schedules it on a single-thread executor, using a configured time of
 * day and a period in hours. Every scheduling call and every run first prunes the folder through
 * processDBBackup. The run then calls pg_basebackup, appends the output to db-backup.log and
 * raises a success or failure event. reScheduleDBBakup swaps in a new executor so changed settings
 * take effect.
 */
package com.zaldetra.truesight.platform.monitoring;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class DataBaseBackup implements StartupTask {

	private static final DataBaseBackup INSTANCE = new DataBaseBackup();
	private static final Log LOGGER = LogManager.getInstance().getLogger(DataBaseBackup.class);

	/**
	 * reScheduleDBBakup replaces this executor, so only the current field value holds the live
	 * schedule.
	 */
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private String serverHome = null;
	private String dbHostFQDN = null;
	/**
	 * Built as a Thread but only handed to the scheduler as a Runnable. It is never started
	 * directly.
	 */
	private Thread dbBackupThread = null;

	public static DataBaseBackup getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean initialize() {

		Optional<String> serverFQDNOpt = AppProperties.getInstance().getServerFQDN();
		if (serverFQDNOpt.isPresent()) {
			dbHostFQDN = serverFQDNOpt.get();
			serverHome = AppProperties.getInstance().getServerHome();

			dbBackupThread = getDbBackupThread();
			startDBBakup();

		} else {
			LOGGER.info("DB Backup is not started. FDQN is null.");
		}

		// Returns true even when no FQDN is set and nothing is scheduled.
		return true;
	}

	private void startDBBakup() {

		LocalDateTime localNow = LocalDateTime.now();
		ZonedDateTime zonedNow = ZonedDateTime.of(localNow, ZoneId.systemDefault());

		int backupDelay = AppProperties.getInstance().getPropertyAsInt("dbBackupSchedulePeriod", 24);
		int hours = AppProperties.getInstance().getPropertyAsInt("dbBackupStartHours", 3);
		int mins = AppProperties.getInstance().getPropertyAsInt("dbBackupStartMins", 30);

		// The target is today at the configured hour and minute, with seconds zeroed.
		ZonedDateTime zonedNext3 = zonedNow.withHour(hours).withMinute(mins).withSecond(0);

		// If that time has already passed, the period is added. For example, at 10:00 with start
		// 03:30 and period 24, the target becomes 03:30 the next day, an initial delay of 63000
		// seconds.
		if (zonedNow.compareTo(zonedNext3) > 0) {
			zonedNext3 = zonedNext3.plusHours(backupDelay);
		}
		// Zero means the first run starts at once. That happens when processDBBackup finds the
		// newest backup at least one period old, or when it throws an IOException.
		long initalDelay = 0;
		try {

			// Run immediately if the last backup is overdue, otherwise wait for the configured start time
			if (processDBBackup(serverHome) == false) {
				initalDelay = Duration.between(zonedNow, zonedNext3).getSeconds();
			}
		} catch (IOException e) {
			LOGGER.error("", e);
		}

		// The period in hours is converted to seconds, so 24 becomes 86400. With a fixed rate, a
		// run never starts while the previous one is still going.
		scheduler.scheduleAtFixedRate(dbBackupThread, initalDelay, backupDelay * 60 * 60, TimeUnit.SECONDS);

	}

	public void reScheduleDBBakup() {

		try {
			scheduler.shutdown(); // Disable new tasks from being submitted
			// Wait a while for a running backup to end
			scheduler.awaitTermination(60, TimeUnit.SECONDS);
			// A shut-down executor takes no new tasks, so a fresh one is needed. The shutdown
			// above also stops the old periodic schedule.
			scheduler = Executors.newScheduledThreadPool(1);

			LocalDateTime localNow = LocalDateTime.now();
			ZonedDateTime zonedNow = ZonedDateTime.of(localNow, ZoneId.systemDefault());

			int backupDelay = AppProperties.getInstance().getPropertyAsInt("dbBackupSchedulePeriod", 24);
			int hours = AppProperties.getInstance().getPropertyAsInt("dbBackupStartHours", 3);
			int mins = AppProperties.getInstance().getPropertyAsInt("dbBackupStartMins", 30);

			LOGGER.info("ReScheduling the DB backup time " + hours + " : " + mins);
			ZonedDateTime zonedNext3 = zonedNow.withHour(hours).withMinute(mins).withSecond(0);

			if (zonedNow.compareTo(zonedNext3) > 0) {
				zonedNext3 = zonedNext3.plusHours(backupDelay);
			}
			long initalDelay = 0;

			// Unlike in startDBBakup, an IOException here skips scheduling altogether, because the
			// catch below covers the whole method.
			if (processDBBackup(serverHome) == false) {
				initalDelay = Duration.between(zonedNow, zonedNext3).getSeconds();
			}
			scheduler.scheduleAtFixedRate(dbBackupThread, initalDelay, backupDelay * 60 * 60, TimeUnit.SECONDS);
		} catch (Exception e) {
			LOGGER.error("BMC_TS-PL000133E", e);
		}

	}

	/**
	 * Returns true only when the folder holds at least numOfBackups entries and the newest was
	 * modified at least one period ago. With fewer entries it returns false and deletes nothing.
	 * For example, with numOfBackups 3 and period 24, a newest entry 25 hours old gives 1500
	 * minutes, which is at least 1440, so the result is true.
	 */
	private boolean processDBBackup(String serverHome) throws IOException {
		boolean returnValue = false;
		File directory = new File(AppProperties.getDBBackupFolder(serverHome));

		int numOfBackups = AppProperties.getInstance().getPropertyAsInt("numOfBackups", 3);

		if (directory.isDirectory()) {

			// get all the files from a directory
			File[] listFiles = directory.listFiles();

			if (listFiles != null && listFiles.length >= numOfBackups) {
				// Sorting newest first puts the newest entry at index 0 and the oldest at the last
				// index.
				Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

				long diff = System.currentTimeMillis() - (listFiles[0]).lastModified();

				long val = diff / (60 * 1000);

				int backupDelay = AppProperties.getInstance().getPropertyAsInt("dbBackupSchedulePeriod", 24);
				if (val >= (backupDelay * 60)) {
					returnValue = true;
				}

				// The oldest entry is deleted whenever the count is reached, whatever the age
				// check found. Only one entry is removed per call.
				LOGGER.info("Reached max limit for number of backup files ... deleting backupfile -> "
						+ listFiles[listFiles.length - 1].getPath());
				FileUtils.deleteDirectory(listFiles[listFiles.length - 1]);
			}
		}

		return returnValue;
	}

	private Thread getDbBackupThread() {
		Thread dbBackupThread = new Thread() {
			public void run() {
				try {

					// Pruning runs before the new backup is written. With numOfBackups 3 and three
					// backups present, the oldest is removed and the folder holds three again
					// after this run.
					processDBBackup(serverHome);

					File logFile = new File(
							AppProperties.getServerLogsFolder(serverHome) + File.separator + "db-backup.log");

					// Port and user name come from the port and identity properties and go
					// straight into the command line.
					String dbPort = AppProperties.getInstance().getProperty("port").orElse(null);
					String dbUserName = AppProperties.getInstance().getProperty("identity").orElse(null);

					DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					LOGGER.info("Taking debug at -> " + dateFormat.format(new Date()));

					// The folder name ends in a yyyyMMdd_HHmmss timestamp taken when this line
					// runs.
					String folderPath = AppProperties.getDBBackupFolder(serverHome) + File.separator + "db_"
							+ dateFormat.format(new Date());

					// -z compresses, -Ft writes tar format, -w never prompts for a password, and
					// --wal-method=fetch includes the WAL files needed for a consistent copy.
					String[] cmdArgs = {
							AppProperties.getDBBinFolder(serverHome) + File.separator + "pg_basebackup", "-h",
							dbHostFQDN, "-p", dbPort, "-U", dbUserName, "-D", folderPath, "-z", "-Ft",
							"-w", "--wal-method=fetch" };

					ProcessBuilder procBuilder = new ProcessBuilder(cmdArgs);
					// stderr is merged into stdout, and both are appended to db-backup.log after
					// the header line written below.
					procBuilder.redirectErrorStream(true);
					procBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));

					FileManagerUtil.writeToFile(logFile, new String[] { new Date() + " " + "Copying DB from remote host :" + "["
							+ dbHostFQDN + "]" + " " + "User:" + "["+ dbUserName +"]"});

					int exitCode = -1;

					Process process = procBuilder.start();
					// This blocks the scheduler's only thread until pg_basebackup exits.
					process.waitFor();
					exitCode = process.exitValue();

					// Only exit code 0 counts as success. Any other code deletes the partial
					// backup folder and raises a MAJOR event. Both events are keyed by the server
					// FQDN plus _DBBACKUP.
					if (exitCode == 0) {
						SHMHAEventProcessor.getInstance().addEventObj(
								"Self-Monitoring: PostgreSQL database backup created successfully.", "OPEN", "INFO",
								"DBBACKUP", AppProperties.getInstance().getServerFQDN().get() + "_DBBACKUP");
					} else {
						FileUtils.deleteDirectory(new File(folderPath));
						SHMHAEventProcessor.getInstance().addEventObj("Self-Monitoring: PostgreSQL database backup failed.",
								"OPEN", "MAJOR", "DBBACKUP", AppProperties.getInstance().getServerFQDN().get() + "_DBBACKUP");

					}
				} catch (IOException | InterruptedException ex) {
					// If starting or waiting on the process fails, the error is logged and the run
					// ends without an event.
					LOGGER.error("BMC_TS-PL000103E", ex);
				}
			}
		};
		return dbBackupThread;
	}

}
