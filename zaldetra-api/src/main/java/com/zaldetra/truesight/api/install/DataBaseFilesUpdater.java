package com.zaldetra.truesight.api.install;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class DataBaseFilesUpdater {
	private static final Log LOGGER = LogManager.getInstance().getLogger(DataBaseFilesUpdater.class);
	
	/**
	 * Comments out the existing replication entries of the given user in pg_hba.conf
	 * and appends a trusted replication entry for the given host. The original file
	 * is kept with a ".backup" extension.
	 * 
	 * @param tsHome the server home folder.
	 * @param dbHostFQDN the host allowed to replicate.
	 * @param dbUserName the database user used for replication.
	 * 
	 * @return True if the write is found to be successful, false in other case.
	 */
	public static boolean writePostgresHostBasedAuthenticationPropertyToFile(String tsHome,String dbHostFQDN, String dbUserName) throws IOException {
		boolean retWriteSuccess = false;
		String pgsHBAConfFileNameTemp = "PgsHBAConfFile";
		String dbConfPath = AppProperties.getDBDataFolder(tsHome)+File.separator+"pg_hba.conf";
		File dbConfFile = new File(dbConfPath);
		// An unwritable pg_hba.conf returns false before anything is read or written.
		if(dbConfFile.canWrite() == false)
		{
			return retWriteSuccess;//can't write..
		}
		
		String[]  linesToBeWritten = new String[] {"hostnossl replication "+dbUserName+" "+dbHostFQDN+" trust"};
		List<String> fileBufferList = new ArrayList<String>();
		try(Stream<String> fileStream = Files.lines(Paths.get(dbConfPath))) {
			fileStream.forEach(line -> fileBufferList.add(line));
		} catch (IOException ie) {
			// A read failure is handled like an empty file: nothing is written and false is
			// returned.
			fileBufferList.clear();
		}
		if(fileBufferList.size() > 0)
		{//if there are data in the file..
			BufferedWriter buffFileWriter = null;
			File tempFile = null;
			try {
				//create a new temp file
				tempFile = File.createTempFile(pgsHBAConfFileNameTemp, ".conf", 
						new File(AppProperties.getServerTempFolder(tsHome)));
				buffFileWriter = new BufferedWriter(new FileWriter(tempFile));
				for (int i = 0; i < fileBufferList.size(); i++) {
					String line = fileBufferList.get(i);
					// Commented lines are copied unchanged, so only active lines are checked for
					// replication entries.
					if(line.startsWith("#") == false)
					{
						// The database and user fields are compared whole, so only entries for
						// this user are matched.
						String[] fields = line.trim().split("\\s+");
						if(fields.length > 2 && fields[1].equals("replication") && fields[2].equals(dbUserName))
						{
							buffFileWriter.write("#"+line);
						}
						else
						{
							buffFileWriter.write(line);
						}
						buffFileWriter.newLine();
					}
					else
					{
						buffFileWriter.write(line);
						buffFileWriter.newLine();
					}
				}
				//Add the line to the end
				for (int i = 0; i < linesToBeWritten.length; i++) {
					buffFileWriter.write(linesToBeWritten[i]);
					buffFileWriter.newLine();
					retWriteSuccess = true;
				}
			}
			finally {
				//check for file close..
				if (buffFileWriter != null) {
					try {
						buffFileWriter.close();
					} catch (Exception ei) {
						retWriteSuccess = false;
					}
				}
			}
			//replace the original file, keeping a backup, and remove the temp file
			if( tempFile != null) {
				// Order matters. The old backup is dropped, the current file is renamed to
				// .backup, and then the temp file takes the original name. If the last rename
				// fails, false is returned and the original content remains only under the .backup
				// name.
				if(retWriteSuccess) {
					File pgsHbaConfBackupFile = new File(dbConfPath+".backup");
					pgsHbaConfBackupFile.delete();
					dbConfFile.renameTo(pgsHbaConfBackupFile);
					retWriteSuccess = tempFile.renameTo(dbConfFile);
				}
				// After a successful rename nothing is left at this path. Otherwise this removes
				// the leftover temp file.
				tempFile.delete();
			}
		}
		return retWriteSuccess;
	}
	
	/**
	 * Sets wal_level=archive and max_wal_senders=3, then adds the pg_hba.conf entry. Each stage
	 * runs only if the previous one reported true, and a stage reporting false triggers its own
	 * revert.
	 */
	public static ConfigurationStepResult updatePostgresDBConfiguration(String serverHome,
			String dbHostFQDN, String dbUserName) {
		ConfigurationStepResult retResult = null;
		
		boolean writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "wal_level", "archive");
		if(writeStatus == true)
		{
			writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "max_wal_senders", "3");
		}
		//In case it doesn't go through, revert it back to the original state.
		if(writeStatus == false)
		{
			FileManagerUtil.revertPostgresPropertyFile(serverHome);
		}
		
		if(writeStatus == true)
		{
			try {
				writeStatus = writePostgresHostBasedAuthenticationPropertyToFile(serverHome, dbHostFQDN, dbUserName);
			} catch (IOException e) {
				LOGGER.info("Unable to update pg_hba.conf with dns name "+dbHostFQDN);
				writeStatus = false;
			}
			//In case it doesn't go through, revert it back to the original state.
			if(writeStatus == false)
			{
				FileManagerUtil.revertPostgresHostBasedAuthenticationFile(serverHome);
			}
		}
		
		if(writeStatus == true) {
			retResult = new ConfigurationStepResult("updatePostgresDBConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
		} else {
			retResult = new ConfigurationStepResult("updatePostgresDBConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED);
		}

		return retResult;
	}
}
