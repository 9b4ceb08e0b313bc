/*
 * Backs up and restores the server's database data, logs, conf folder and indexserver data as one
 * archive. Export copies the four areas into a timestamped staging folder under the server temp
 * folder, packs it as tar.gz on Linux or zip otherwise, then deletes the staging folder. Import
 * stops the server and unpacks the archive into the temp folder. For each area it copies the live
 * folder to a "_<timestamp>_bak" sibling, deletes it and copies in the unpacked one, then restarts
 * the server. Both directions depend on the subfolder names conf, logs, indexserver and pgsql
 * matching.
 */
package com.zaldetra.truesight.platform.shell.commands.dump;

import com.zaldetra.truesight.api.install.services.ServicesManager;
import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.DatabaseUtil;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.checkerframework.checker.nullness.qual.Nullable;

public class DumpCmdHandler implements ShellCommand {
	private static final String EXPORT = "export";
	private static final String IMPORT = "import";
	final List<String> filesListInDir = new ArrayList<String>();	
	private static final String CONF_FOLDER = "conf";
	private static final String LOGS_FOLDER = "logs";
	private static final String PGSQL_FOLDER= "pgsql";
	/**
	 * Chunk size used when copying each tar entry's bytes in extractFile.
	 */
	static final int BUFFER = 2048;


	@Override
	public void handle(@Nullable Optional<List<String>> argsList) throws Exception {
		if(argsList.isPresent()){
			String subCmd = argsList.get().get(0);
			// The subcommand is matched after trim and lower-case, and the remaining arguments go
			// to the chosen action.
			switch (subCmd.trim().toLowerCase()) {
			case EXPORT :
				exportDump(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
				break;
			case IMPORT :
				importDump(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
				break;
			default :
				usage();
				break;
			}
		}
		else
			usage();
	}

	private void importDump(List<String> argsWithoutFirstElement) {
		if(argsWithoutFirstElement != null && argsWithoutFirstElement.size()==1){
			try{
				String dumpFilePath = argsWithoutFirstElement.get(0);
				String dumpFileName = new File(dumpFilePath).getName();
				String zipFileName = null;
				if(AppProperties.isWindows()){
					// Cutting off the extension gives the name of the top-level folder the archive
					// unpacks to: "dump_X.zip" minus 4 characters gives "dump_X".
					if(dumpFileName!=null && dumpFileName.endsWith("zip"))
						zipFileName = dumpFileName.substring(0, dumpFileName.length()-4);
					else{
						System.err.println("Error: Invalid zip file provided. Not a valid file for Windows OS.");
						return;
					}
					System.out.print("Stopping server ....");
					ServicesManager svcMgr = new ServicesManager(ShellMain.getServerHome());
					
					// Without a registered service the import returns before extraction, so no
					// files are touched.
					if(svcMgr.isServiceRegistered()){
						svcMgr.stopServiceWithOSApi();
					}else{
						System.out.println("Error: TrueSight Service is not registered. Please consult BMC Support.");
						return;
					}
					
				}
				else{
					// On this branch only .tar.gz is accepted; cutting 7 characters turns
					// "dump_X.tar.gz" into "dump_X".
					if(dumpFileName!=null && dumpFileName.endsWith("tar.gz"))
						zipFileName = dumpFileName.substring(0, dumpFileName.length() - 7);
					else{
						System.err.println("Error: Invalid gz file provided. Not a valid file for Linux OS.");
						return;
					}
					System.out.print("Stopping server ....");
					InitProcess initProcess = new InitProcess(ShellMain.getServerHome());
					initProcess.stopServer();
				}
				System.out.println(" Stopped.");
				// Extraction happens only after the server has been stopped, and it lands in the
				// server temp folder.
				extractFiles(dumpFilePath);
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
				// All four backup folders of this run share this suffix, e.g. conf becomes
				// conf_<yyyyMMdd_HHmmss>_bak, so imports made in different seconds keep separate
				// backups.
				String format = "_" + dateFormat.format(new Date()) + "_bak";
				// This matches the staging folder name that export used as the archive's top-level
				// entry, e.g. <temp>/dump_X.
				String extractedFolderPath = AppProperties.getServerTempFolder(ShellMain.getServerHome()) + File.separator + zipFileName;
				// replace conf
				repalceConfFiles(format, extractedFolderPath);
				// replace logs
				repalceLogFiles(format, extractedFolderPath);
				// replace indexserver data
				replaceIndexServerData(format, extractedFolderPath);
				// replace dbdata
				replaceDBData(format, extractedFolderPath);
				System.out.println("\nStarting server ...");
				ShellUtil.startServer();
			}catch(Exception e){
				System.err.println("Error: " + e.getMessage());
				System.out.println("\n\nRestore the data files from backup folders. And Restart server.");
			}
		}
		else
			usage();		
	}


	/**
	 * Keeps a full copy of the live data folder before deleting it, then fills the folder from the
	 * dump's indexserver folder, which takeIndexServerBackup wrote.
	 */
	private void replaceIndexServerData(String format, String fileName) throws IOException {
		String indexServerDataFolder = AppProperties.getServerModuleElasticSearchHomeFolder(ShellMain.getServerHome()) + File.separator + "data";
		System.out.println("\nTaking backup of Indexserver data files target - " + indexServerDataFolder + format);
		FileUtils.copyDirectory(new File(indexServerDataFolder), new File(indexServerDataFolder + format));
		FileUtils.deleteDirectory(new File(indexServerDataFolder));
		System.out.println("Copying the indexserver data from dump.");
		FileUtils.copyDirectory(new File(fileName + File.separator + "indexserver"), new File(indexServerDataFolder));
	}

	private void replaceDBData(String format, String fileName) throws IOException, ZipException{
		final String serverDataFolder = AppProperties.getInstance().getDBDataFolder();
		File serverDataFolderFile = new File(serverDataFolder);
		System.out.println("\nTaking backup of Database data files target - " + serverDataFolder + format);
		FileUtils.copyDirectory(serverDataFolderFile, new File(serverDataFolder + format));
		FileUtils.deleteDirectory(serverDataFolderFile);
		System.out.println("Copying the Database data file from dump.");
		FileUtils.copyDirectory(new File(fileName + File.separator + "pgsql"), new File(serverDataFolder));
		// Only the top data folder gets owner-only read, write and execute (mode 700), a mode
		// PostgreSQL accepts for its data directory. Files inside keep whatever modes the copy
		// gave them.
		if(AppProperties.isLinux()){
			Set<PosixFilePermission> posixPermissions = new HashSet<>();
			posixPermissions.add(PosixFilePermission.OWNER_READ);
			posixPermissions.add(PosixFilePermission.OWNER_EXECUTE);
			posixPermissions.add(PosixFilePermission.OWNER_WRITE);
			Files.setPosixFilePermissions(Paths.get(serverDataFolder), posixPermissions);
		}
	}

	private void repalceConfFiles(final String format, String fileName) throws IOException{
		final String serverConfFolder = AppProperties.getServerConfFolder(ShellMain.getServerHome());
		// The backup copy is made before the deletion, so if copying throws, the live conf folder
		// is still intact.
		FileUtils.copyDirectory(new File(serverConfFolder), new File(serverConfFolder + format));
		System.out.println("\nTaking backup of conf files, target - " + serverConfFolder+format);
		FileUtils.deleteDirectory(new File(serverConfFolder));
		System.out.println("Copying the conf files from dump .");
		FileUtils.copyDirectory(new File(fileName + File.separator + CONF_FOLDER), new File(serverConfFolder));
	}

	private void repalceLogFiles(String format, String fileName) throws IOException {
		String serverLogsFolder = AppProperties.getServerLogsFolder(ShellMain.getServerHome());
		File logsFile = new File(serverLogsFolder);
		FileUtils.copyDirectory(logsFile, new File(serverLogsFolder+format));
		System.out.println("\nTaking backup of log files target - " + serverLogsFolder + format);
		// Only entries directly in the logs folder are deleted, and the folder itself is kept.
		// Delete results are not checked, so a non-empty subfolder survives and is merged with the
		// dump's copy.
		for(File file: logsFile.listFiles()) 
			file.delete();
		System.out.println("Copying the log files from dump .");
		FileUtils.copyDirectory(new File(fileName + File.separator + LOGS_FOLDER), logsFile);
	}


	private void exportDump(List<String> argsWithoutFirstElement) {
		try{
		// The timestamped name serves both as the staging folder and as the archive base name,
		// which importDump later strips back off.
		String dumpFileName = "dump_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String outputPath = AppProperties.getServerTempFolder(ShellMain.getServerHome());
		// One argument replaces the output folder; no arguments or several keep the server temp
		// folder.
		if(argsWithoutFirstElement != null && argsWithoutFirstElement.size() == 1){
			outputPath = argsWithoutFirstElement.get(0);
		}
		// Staging always happens under the temp folder, whatever the output path is.
		String path = AppProperties.getServerTempFolder(ShellMain.getServerHome())
				+ File.separator + dumpFileName;
		// takeDBBackup runs first because its mkdirs also creates the staging folder itself.
		// copyFolder below creates only one directory level and needs that parent to exist.
		takeDBBackup(path);
		copyLogFiles(path);
		copyConfFiles(path);
		takeIndexServerBackup(path);
		String zipDirName = outputPath + File.separator + dumpFileName + (AppProperties.isLinux() ? ".tar.gz" : ".zip");
		if(AppProperties.isLinux())
			createTarGZ(path, zipDirName);
		else
			zipDirectory(path, zipDirName);
		System.out.println("\nArchive created successfully at " + zipDirName);
		// The staging folder is removed only on success; after an exception it stays in the temp
		// folder.
		FileUtils.deleteDirectory(new File(path));
		} catch(IOException | InterruptedException e){
			System.err.println("Error : Unable to copy the folders. Reason - " + e.getMessage() );
		} catch (ZipException e) {
			System.err.println("Error : Zip creation failed. Reason - " + e.getMessage() );
		} catch (Exception e){
			System.err.println("Error : Unable to create dump file. Reason - " + e.getMessage() );
		}
	}


	private void takeIndexServerBackup(String path) throws IOException {
		System.out.println("Archiving the indexserver data folder.. ");
		copyFolder(new File(AppProperties.getServerModuleElasticSearchHomeFolder(ShellMain.getServerHome()) + File.separator + "data"),
				new File(path + File.separator + "indexserver"));
	}

	private void copyConfFiles(String path) throws IOException {
		System.out.println("Archiving the conf folder... ");
		copyFolder(new File(AppProperties.getServerConfFolder(ShellMain.getServerHome())),
				new File(path + File.separator + CONF_FOLDER));
	}

	private void copyLogFiles(String path) throws IOException {
		System.out.println("Archiving the logs folder...");
		copyFolder(new File(AppProperties.getServerLogsFolder(ShellMain.getServerHome())), 
				new File(path + File.separator + LOGS_FOLDER));
	}

	/**
	 * Recursively copies a file or folder tree, overwriting existing files. mkdir creates one
	 * level at a time, which works because each folder is created before its children are visited.
	 */
	private static void copyFolder(File sourceFolder, File destinationFolder) throws IOException{
		if (sourceFolder.isDirectory()) {
			if (!destinationFolder.exists()) {
				destinationFolder.mkdir(); 
			}
			String[] files = sourceFolder.list();
			for (String file : files) {
				File srcFile = new File(sourceFolder, file);
				File destFile = new File(destinationFolder, file);
				copyFolder(srcFile, destFile);
			}
		}
		else {
			Files.copy(sourceFolder.toPath(), destinationFolder.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private void takeDBBackup(String path) throws IOException, InterruptedException {
		System.out.println("Archiving the database data folder...");
		// If the database is reachable, pg_basebackup copies it in plain format (-Fp) with WAL
		// (--wal-method=fetch) and never prompts for a password (-w). Otherwise the data folder is copied as
		// files.
		if(DatabaseUtil.isDatabaseReachable()){
		String serverHome = ShellMain.getServerHome();
		// An absent FQDN becomes an empty -h value. An absent port or identity leaves null in
		// cmdArgs, which ProcessBuilder.start rejects with a NullPointerException.
		final String dbHostFQDN = AppProperties.getInstance().getServerFQDN().orElse("");
		File logFile = new File(AppProperties.getServerLogsFolder(serverHome) + File.separator + "db-backup.log");
		final String dbPort = AppProperties.getInstance().getProperty("port").orElse(null);
		final String dbUserName = AppProperties.getInstance().getProperty("identity").orElse(null);
		new File(path + File.separator + PGSQL_FOLDER).mkdirs();
		String[] cmdArgs = {AppProperties.getDBBinFolder(serverHome) + File.separator + "pg_basebackup", "-h", dbHostFQDN, 
				"-p", dbPort, "-U", dbUserName, "-D", path + File.separator + PGSQL_FOLDER, "-Fp", "-w", "--wal-method=fetch"};
		ProcessBuilder procBuilder = new ProcessBuilder(cmdArgs);
		procBuilder.redirectErrorStream(true);
		// Tool output and errors are appended to db-backup.log in the logs folder, after a header
		// line written just before start. Because copyLogFiles runs later, the dump includes this
		// run's log.
		procBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));
		FileManagerUtil.writeToFile(logFile, new String[]{ new Date() + "Creating DB backup from host :[" + dbHostFQDN + "] User:[" + dbUserName + "]"});
		Process process = procBuilder.start();
		// waitFor blocks until the tool ends. A non-zero exit code becomes an IOException, which
		// exportDump reports as a copy failure.
		int exitCode = process.waitFor();
		if (exitCode != 0) {
			throw new IOException("pg_basebackup exited with code " + exitCode + ". See " + logFile.getAbsolutePath());
		}
		} else{
			// Without a reachable database, the data folder is copied as plain files.
			new File(path + File.separator + PGSQL_FOLDER).mkdirs();
			copyFolder(new File(AppProperties.getDBDataFolder(ShellMain.getServerHome())), new File(path + File.separator + PGSQL_FOLDER));
		}
	}


	@Override
	public String[] getHelpInformation() {
		return new String[]{"Usage : tssh dump export {optional output path}", "\n\t tssh dump import [archive file path]"}; 

	}

	@Override
	public List<String> getOptions() {
		// Arrays.asList gives a fixed-size list backed by the array.
		String[] options = new String[]{EXPORT, IMPORT};
		return Arrays.asList(options);
	}

	private void usage() {
		// Arrays.toString prints both help lines in brackets, separated by a comma.
		System.out.println(Arrays.toString(getHelpInformation()));
	}
	
	/**
	 * Linux archives are read as tar.gz. Otherwise every zip4j header is checked with resolveEntry
	 * before extractAll, so one bad entry stops the extraction before anything is written.
	 */
	private void extractFiles(String zipFilePath) throws ZipException, IOException{
		if(AppProperties.isLinux()){
			extractFile(zipFilePath, AppProperties.getServerTempFolder(ShellMain.getServerHome()));
		}else{
			ZipFile zipFile = new ZipFile(zipFilePath);
			File tempFolder = new File(AppProperties.getServerTempFolder(ShellMain.getServerHome()));
			for (Object header : zipFile.getFileHeaders()) {
				resolveEntry(tempFolder, ((FileHeader) header).getFileName());
			}
			zipFile.extractAll(AppProperties.getServerTempFolder(ShellMain.getServerHome()));
			System.out.println("UnZip completed successfully!!");
		}
		}
			


	private void zipDirectory(String dir, String zipDirName) throws ZipException {
		ZipFile zipFile = new ZipFile(zipDirName);
		ZipParameters parameters = new ZipParameters();
		// Deflate at normal level; addFolder then puts the staging folder into the archive.
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		zipFile.addFolder(dir, parameters);
	}
	
	private void createTarGZ(String dirPath, String tarGzPath) throws FileNotFoundException, IOException  {
		try(FileOutputStream fileOut = new FileOutputStream(new File(tarGzPath))) 
		{
			try(BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut))
			{
				try(GzipCompressorOutputStream gzipOut = new GzipCompressorOutputStream(bufferedOut))
				{
					try(TarArchiveOutputStream tarOut = new TarArchiveOutputStream(gzipOut)){
						// GNU long-name mode lets entry paths longer than the 100-character tar
						// name field be stored.
						tarOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
						addFileToTarGz(tarOut, dirPath, "");
						// finish writes the tar end-of-archive records before the nested resources
						// close, from the tar stream outward.
						tarOut.finish();
					}
				}
			}
		}
	}
	
	
	
	private void extractFile(String fileName, String destDir) throws IOException {
	String infile = fileName;
	try(FileInputStream fileIn = new FileInputStream(infile)){
		try(BufferedInputStream bufferedIn = new BufferedInputStream(fileIn)){
			try(GzipCompressorInputStream gzipIn = new GzipCompressorInputStream(bufferedIn)){
				try(TarArchiveInputStream tarIn = new TarArchiveInputStream(gzipIn)){
					TarArchiveEntry entry = null;
					int count;
					// Each entry name is resolved against destDir. Directories are created, and
					// regular files are streamed in BUFFER-sized chunks until read returns -1 at
					// the end of the current entry.
					while ((entry = (TarArchiveEntry) tarIn.getNextEntry()) != null) {
						
						File target = resolveEntry(new File(destDir), entry.getName());
						if (entry.isDirectory()) {
							File f = target;
							f.mkdirs();
						} else {
							byte[] data = new byte[BUFFER];
							// The parent folder must already exist. addFileToTarGz writes each
							// directory entry before its children, so extracting an archive from
							// exportDump creates the parent first.
							FileOutputStream fos = new FileOutputStream(target);
							BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

							while ((count = tarIn.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}
							dest.close();
						}

					}
				}
			}
		}
		}
	
	System.out.println("untar completed successfully!!");
}

	/**
	 * Both paths are canonicalised, so ".." and links are resolved. Path.startsWith compares whole
	 * name elements, so "/tmp/ab" is not inside "/tmp/a". An entry like "../x" under "/tmp/a"
	 * resolves to "/tmp/x" and raises an IOException.
	 */
	private static File resolveEntry(File destDir, String entryName) throws IOException {
		File base = destDir.getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("Archive entry is outside of the target folder: " + entryName);
		}
		return target;
	}

	/**
	 * Entry names build on base: for dirPath ".../dump_X" the root entry is "dump_X", a child conf
	 * becomes "dump_X/conf", and its file a.xml becomes "dump_X/conf/a.xml". Directory entries are
	 * closed with no data before their children are added. A folder that cannot be listed is
	 * written without children.
	 */
	private void addFileToTarGz(TarArchiveOutputStream tOut, String path, String base) throws IOException
	{
		File f = new File(path);
		String entryName = base + f.getName();
		TarArchiveEntry tarEntry = new TarArchiveEntry(f, entryName);
		tOut.putArchiveEntry(tarEntry);
		if (f.isFile()) {
			try (FileInputStream fileIn = new FileInputStream(f)) {
				IOUtils.copy(fileIn, tOut);
			}
			tOut.closeArchiveEntry();
		} else {
			tOut.closeArchiveEntry();
			File[] children = f.listFiles();
			if (children != null) {
				for (File child : children) {
					addFileToTarGz(tOut, child.getAbsolutePath(), entryName + "/");
				}
			}
		}
	}
	

}
