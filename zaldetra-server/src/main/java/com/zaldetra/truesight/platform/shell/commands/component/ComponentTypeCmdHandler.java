/*
 * Installs or updates a component type on the server from a zip archive given on the shell command
 * line. handle reads the first argument and passes the rest to handleAdd or handleUpdate. Both
 * stop the index server and common services runtime, then unpack the archive into the component
 * type folder with extractFiles. They copy its jars, wars and logback file into the server, run
 * the two SQL scripts from its conf folder and merge its registry.xml. After that, and also after
 * any failure, they stop the database and start the server. extractFiles must run first, because
 * every later step reads from the folder path it returns.
 */
package com.zaldetra.truesight.platform.shell.commands.component;

import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.DatabaseUtil;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.api.util.WSRegistryUtil;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.checkerframework.checker.nullness.qual.Nullable;

public class ComponentTypeCmdHandler implements ShellCommand{

	/**
	 * Scripts read from the extracted conf folder. Add runs dbschema.sql and then dbdata.sql.
	 * Update runs the two _update variants in the same schema-then-data order.
	 */
	private static final String DBDATA_SQL = "dbdata.sql";
	private static final String DBSCHEMA_SQL = "dbschema.sql";
	private static final String DBDATA_UPDATE_SQL = "dbdata_update.sql";
	private static final String DBSCHEMA_UPDATE_SQL = "dbschema_update.sql";
	private static final String REGISTRY_XML = "registry.xml";
	private static final String SUBCMD_ADD = "add";
	private static final String SUBCMD_UPDATE = "update";
	private static final String CONF_FOLDER = "conf";
	private static final String LIB_FOLDER = "lib";
	private static final String LOGBACK_FOLDER = "logback";
	/**
	 * Matched with contains, so any xml file in conf whose name includes this text counts as the
	 * logback file.
	 */
	private static final String LOGBACK_FILE = "logback";
	private static final String APP_FOLDER = "app";
	/**
	 * Path relative to the extracted folder, for example lib/dependencies on a system that uses
	 * '/' as separator.
	 */
	private static final String LIB_DEPENDENCIES_FOLDER = LIB_FOLDER + File.separator
			+ "dependencies";
	private static final int BUFFER_SIZE = 4096;
	private static final String COMP_TYPE_PACKAGE_NAME = "com.zaldetra.truesight.platform.etl.component.management.types";
	
	/**
	 * Sub-command names are trimmed and lower-cased before matching, so " ADD" selects add.
	 * Anything other than add or update, or no arguments at all, prints the usage text.
	 */
	@Override
	public void handle(@Nullable Optional<List<String>> argsListOpt) throws Exception {
		if (argsListOpt.isPresent()) {
			String subCmd = argsListOpt.get().get(0);
			switch (subCmd.trim().toLowerCase()) {
			case SUBCMD_UPDATE:
				handleUpdate(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
				break;
			case SUBCMD_ADD:
				handleAdd(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
				break;
			default:
				usage();
			}
		} else {
			usage();
		}
	}
	
	/**
	 * Only the first remaining argument is used as the zip path, and any extra arguments are
	 * ignored. handleAdd instead demands exactly one.
	 */
	private void handleUpdate(List<String> argsWithoutFirstElement) {
		if (argsWithoutFirstElement == null || argsWithoutFirstElement.isEmpty()) {
			usage();
			return;
		}
		String arg = argsWithoutFirstElement.get(0);
		String extractedPath = null;
		try {
			// These two processes are stopped before any file of theirs is replaced, and they are
			// brought back by the startServer call at the end.
			ShellUtil.stopProcess(InitProcess.ProcessType.INDEX_SERVER);
			ShellUtil.stopProcess(InitProcess.ProcessType.COMMON_SERVICES_RUNTIME);
			// With isUpdate true, extractFiles requires the component folder to exist already and
			// moves it to a timestamped backup before unpacking.
			extractedPath = extractFiles(arg, AppProperties.getInstance().getComponetTypeFolder(),
					true);
			copyJarsAndWar(extractedPath, true);
			copyLogbackFile(extractedPath, true);

			System.out.println("	Calling Database Schemas");
			DatabaseUtil.databaseInitForComponent(extractedPath + File.separator + CONF_FOLDER + File.separator
					+ DBSCHEMA_UPDATE_SQL);
			DatabaseUtil.databaseInitForComponent(extractedPath + File.separator + CONF_FOLDER + File.separator
					+ DBDATA_UPDATE_SQL);

			System.out.println("	" + "updateWSRegistryXML" + extractedPath + File.separator + CONF_FOLDER + File.separator
					+ REGISTRY_XML);
			
			WSRegistryUtil.updateWSRegistryXML(extractedPath + File.separator + CONF_FOLDER + File.separator + REGISTRY_XML);
			
			System.out.println("\n	Restarting the server");
			// The database is stopped too, so that startServer runs from the same state on success
			// and on failure.
			ShellUtil.stopProcess(InitProcess.ProcessType.DATABASE);
			ShellUtil.startServer();
			System.out.println("Updated component type successfully.");
		} catch (Exception e) {
			// Only the restart is done here. The extracted folder and the timestamped backup from
			// extractFiles both stay on disk.
			System.err.println("Error : Updated failed. Reason - " + e.getMessage());
			// The processes stopped above are started again, as after a successful update.
			ShellUtil.stopProcess(InitProcess.ProcessType.DATABASE);
			ShellUtil.startServer();
		}
	}

	/**
	 * For add, every jar in lib and every war in app is first checked against the server's lib and
	 * webapps folders, and the method throws before copying anything if a name is taken. It then
	 * copies jars into lib, dependency jars into the lib dependencies folder and wars into
	 * webapps. An IOException on one file is printed and that file is skipped. A jar not yet
	 * present also gets a classpath line in csr.conf.
	 */
	private void copyJarsAndWar(String extractedPath, boolean isUpdate) throws Exception {

		Iterator<?> iterateFiles = FileUtils.iterateFiles(new File(extractedPath + File.separator
				+ LIB_FOLDER), new String[] { "jar" }, false);

		// This File is reused as the destination directory for each of the three copy phases in
		// turn.
		File file = new File(AppProperties.getLibFolder(ShellMain.getServerHome()));
		
		String jarName, jarPath, warName, warPath, warFolderName;

		
		if (!isUpdate) {
			//Check jar existence
			while (iterateFiles.hasNext()) {
				jarName = ((File) iterateFiles.next()).getName();

				// NOFOLLOW_LINKS makes a symbolic link with the jar's name count as existing, even
				// if the link's target is missing.
				if (Files.exists(
						FileSystems.getDefault().getPath(AppProperties.getLibFolder(ShellMain.getServerHome())
								+ File.separator + jarName), LinkOption.NOFOLLOW_LINKS)) {
					throw new Exception("Error : Already jar exist with name " + jarName
							+ " in lib folder. Exiting the component type addition. ");
				}
			}

			//Check for war existence
			iterateFiles = FileUtils.iterateFiles(new File(extractedPath + File.separator + APP_FOLDER),
					new String[] { "war" }, false);

			while (iterateFiles.hasNext()) {
				warName = ((File) iterateFiles.next()).getName();
				warPath = AppProperties.getServerWebAppsFolder(ShellMain.getServerHome()) + File.separator + warName;

				if (Files.exists(FileSystems.getDefault().getPath(warPath), LinkOption.NOFOLLOW_LINKS)) {
					throw new Exception("Error : Already war exist with name " + warName
							+ " in webapps folder. Exiting the component type addition. ");
				}
			}

			// The first loop used up the jar iterator, so a fresh one is made for copying. For
			// update the iterator built at the top is still unused and is copied from directly.
			iterateFiles = FileUtils.iterateFiles(new File(extractedPath + File.separator
					+ LIB_FOLDER), new String[] { "jar" }, false);
		}
		
		while (iterateFiles.hasNext()) {

			jarName = ((File) iterateFiles.next()).getName();
			jarPath = extractedPath + File.separator + LIB_FOLDER + File.separator
					+ jarName;

			try {
				File jarFile = new File(file + File.separator + jarName);
				// Only jars that are new to the lib folder get a csr.conf entry. Replacing an
				// existing jar keeps its old entry, so no duplicate classpath line is written.
				if (!jarFile.exists()) {
					System.out.println("	Copying jar - " + jarPath);
					FileUtils.copyFileToDirectory(new File(jarPath), file);
					// updateCsrConfFile throws a plain Exception, which the IOException handler
					// below does not catch, so a csr.conf failure ends the whole copy.
					updateCsrConfFile(jarName);

				} else {
					System.out.println("	Replacing jar - " + jarPath);
					FileUtils.copyFileToDirectory(new File(jarPath), file);
				}

			} catch (IOException e) {
				System.err.println("Error : Failed Copying jar " + jarName + ". Reason - " + e.getMessage());
			}
		}

		//copy dependency jars, if the archive has any
		File dependencies = new File(extractedPath + File.separator + LIB_DEPENDENCIES_FOLDER);
		// The dependencies folder is optional in the archive. When it is absent, an empty iterator
		// skips this phase.
		iterateFiles = dependencies.isDirectory() ? FileUtils.iterateFiles(dependencies, new String[] { "jar" }, false)
				: Collections.emptyIterator();

		file = new File(AppProperties.getLibDependenciesFolder(ShellMain.getServerHome()));

		while (iterateFiles.hasNext()) {

			jarName = ((File) iterateFiles.next()).getName();
			jarPath = extractedPath + File.separator + LIB_DEPENDENCIES_FOLDER + File.separator + jarName;

			try {
				File jarFile = new File(file + File.separator + jarName);
				if (!jarFile.exists()) {
					System.out.println("	Copying dependencies jar - " + jarPath);
					FileUtils.copyFileToDirectory(new File(jarPath), file);
					// The prefix makes the csr.conf classpath line point into lib/dependencies,
					// for example dependencies/x.jar becomes
					// ${truesight.home}/lib/dependencies/x.jar.
					updateCsrConfFile("dependencies/" + jarName);

				} else {
					System.out.println("	Replacing dependencies jar - " + jarPath);
					FileUtils.copyFileToDirectory(new File(jarPath), file);
				}

			} catch (IOException e) {
				System.err.println("Error : Failed Copying dependencies jar " + jarName + ". Reason - " + e.getMessage());
			}
		}

		iterateFiles = FileUtils.iterateFiles(new File(extractedPath + File.separator + APP_FOLDER), new String[] { "war" },
				false);

		file = new File(AppProperties.getServerWebAppsFolder(ShellMain.getServerHome()));

		while (iterateFiles.hasNext()) {
				
			warName = ((File) iterateFiles.next()).getName();
			warPath = extractedPath + File.separator + APP_FOLDER + File.separator + warName;

			if (isUpdate) {
				// Drops the four characters of ".war", so portal.war gives portal. On update, the
				// unpacked folder of that name in webapps is deleted before the new war is copied.
				warFolderName = warName.substring(0, (warName.length() - 4));
				if (Files.exists(FileSystems.getDefault().getPath(
						AppProperties.getServerWebAppsFolder(ShellMain.getServerHome()) + File.separator + warFolderName),
						LinkOption.NOFOLLOW_LINKS)) {
					System.out.println("	Removed folder - " + AppProperties.getServerWebAppsFolder(ShellMain.getServerHome())
							+ File.separator + warFolderName);
					FileUtils.deleteDirectory(new File(AppProperties.getServerWebAppsFolder(ShellMain.getServerHome())
							+ File.separator + warFolderName));
				}
			}

			System.out.println("\n	Copying war - " + warPath);

			try {
				FileUtils.copyFileToDirectory(new File(warPath), file);
			} catch (IOException e) {
				System.err.println("Error : Failed Copying war file " + warPath + ". Reason - " + e.getMessage());
			}

		}
	}

	private void usage() {
		System.out.println(Arrays.toString(getHelpInformation()));
	}


	/**
	 * The first zip entry is taken as the component's top folder. Its name without the trailing
	 * slash, joined to destDirectory, is the path returned: for example "csvreader/" gives
	 * destDirectory/csvreader. Add fails if that folder exists. Update fails if it does not, and
	 * otherwise renames it to a backup before anything is written.
	 */
	private String extractFiles(String zipFilePath, String destDirectory, boolean isUpdate) throws Exception {
		System.out.println("Extracting the zip content");

		String actualPath = "";
		try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath))) {
			ZipEntry entry = zipIn.getNextEntry();
			// The first entry is checked for a path outside destDirectory before its name is used
			// to build actualPath.
			resolveEntryPath(destDirectory, entry.getName());

			//Getting the actual path. Deleting the last char since the first entry of the zip is the folder, ending with '/'
			actualPath = destDirectory + File.separator
					+ entry.getName().substring(0, entry.getName().length() - 1);

			File file = new File(actualPath);

			//in case of update the extracted folder should be in the filesystem
			if (!file.isDirectory() && isUpdate) {
				throw new Exception("Component type should be added before updating.");
			}

			if (file.isDirectory()) {
				if (!isUpdate) {			//Adding the component and the folder is already in the filesystem
					throw new Exception("Already same component is added.");
				} else {			//Updating the component, and backup for the existing folder. Appending the time stamp to the old folder.
					Path fromPath = FileSystems.getDefault().getPath(actualPath);

					// The backup name is the folder name plus "_" and the time to the second.
					// REPLACE_EXISTING lets a second update within the same second overwrite that
					// backup.
					DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					Path target = FileSystems.getDefault().getPath(actualPath + "_" + dateFormat.format(new Date()));

					System.out.println("target - " + target);
					Files.move(fromPath, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}

			// iterates over entries in the zip file
			while (entry != null) {

				// Each entry is checked again. An entry outside destDirectory throws IOException
				// and stops extraction, leaving earlier entries on disk.
				String filePath = resolveEntryPath(destDirectory, entry.getName());

				if (!entry.isDirectory()) {

					// if the entry is a file, extracts it
					extractFile(zipIn, filePath);
				} else {

					// if the entry is a directory, make the directory
					File dir = new File(filePath);
					// mkdirs also makes the component type folder of the home on the first add.
					dir.mkdirs();
				}

				// The current entry is closed before the next one is read, so the stream is
				// positioned at the next entry's data.
				zipIn.closeEntry();

				entry = zipIn.getNextEntry();
			}
		}
		// Returns the component's own folder, not destDirectory. Every later step builds its conf,
		// lib and app paths from this value.
		return actualPath;
	}

	/**
	 * Builds the extraction path of a zip entry and makes sure it lies within the destination directory.
	 */
	private static String resolveEntryPath(String destDirectory, String entryName) throws IOException {
		// Canonical paths resolve ".." and symbolic links. With destDirectory /data/ct and entry
		// ../etc/x, the target /data/etc/x does not start with /data/ct/, so an IOException is
		// thrown. The check uses the canonical paths, but the plain joined path is what is
		// returned.
		String base = new File(destDirectory + File.separator).getCanonicalPath();
		String filePath = destDirectory + File.separator + entryName;
		String target = new File(filePath).getCanonicalPath();
		// A separator is appended to the prefix so that a sibling such as /data/ct2/x is not
		// accepted for the base /data/ct. A base that already ends with one, such as the root
		// folder, is left as it is.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return filePath;
	}

	/**
	 * Scan the jar and returns the classes which are under the package.
	 */
	private static List<Class<?>> getClassesFromJar(String jarName, String path) throws IOException, ClassNotFoundException {
	    // Entry names containing path and ending in .class are turned into class names:
	    // a/b/Foo.class becomes a.b.Foo. Class.forName uses this class's loader, so each class
	    // must already be loadable from the server's classpath, not just from the jar file.
	    System.out.println("	Scanning jar " + jarName);
	    System.out.println("Path -> " + path);
	    File jar = new File(jarName);
	    try (JarInputStream is = new JarInputStream(new FileInputStream(jar))) {
	        JarEntry entry;
	        List<Class<?>> classes = new ArrayList<>();
	        while((entry = is.getNextJarEntry()) != null) {
	            String name = entry.getName();
	            System.out.println("name -> " + name);
	            if (name.contains(path) && name.endsWith(".class")) {
	            	name = name.replace('/', '.');
	            	name = name.substring(0, name.indexOf(".class"));
	            	classes.add(Class.forName(name));
	            }
	        }
	        System.out.println("Calsses -> " + classes);
	        return classes;
	    }
	}

	/**
	 * Extracts a zip entry (file entry)
	 */
	private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
		// zipIn.read returns -1 at the end of the current entry, not of the whole archive, so only
		// this entry's bytes are written to filePath.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
		byte[] bytesIn = new byte[BUFFER_SIZE];
		int read = 0;
		while ((read = zipIn.read(bytesIn)) != -1) {
			bos.write(bytesIn, 0, read);
		}
		bos.close();
	}

	/**
	 * Check if the class or one of its superclasses is assignable to {@link ComponentType}
	 */
	private static boolean isApplicableType(Class<?> type) {
		// Climbs through superclasses until getSuperclass returns null, which happens at Object,
		// at interfaces and at primitive types.
		if(ComponentType.class.isAssignableFrom(type)) {
			return true;
		}
		Class<?> superClass = type.getSuperclass();
		return superClass != null ? isApplicableType(type.getSuperclass()) : false;
	}

	/**
	 * Handle add of a component.
	 */
	private void handleAdd(List<String> argsWithoutFirstElement) {
		// Exactly one argument, the zip path, is required. Zero or several arguments print the
		// usage text.
		if (argsWithoutFirstElement != null && argsWithoutFirstElement.size() == 1) {
			String arg = argsWithoutFirstElement.get(0);
			String extractedPath = null;

			try {
				ShellUtil.stopProcess(InitProcess.ProcessType.INDEX_SERVER);
				ShellUtil.stopProcess(InitProcess.ProcessType.COMMON_SERVICES_RUNTIME);
				// With isUpdate false, extractFiles throws if the component folder already exists,
				// before anything is unpacked or copied.
				extractedPath = extractFiles(arg, AppProperties.getInstance().getComponetTypeFolder(), false);
				copyJarsAndWar(extractedPath, false);
				copyLogbackFile(extractedPath, false);
				//handle db stuff
				System.out.println("\n	Calling Database Schemas");
				DatabaseUtil.databaseInitForComponent(extractedPath + File.separator + CONF_FOLDER + File.separator
						+ DBSCHEMA_SQL);
				DatabaseUtil.databaseInitForComponent(extractedPath + File.separator + CONF_FOLDER + File.separator
						+ DBDATA_SQL);

				System.out.println("\n	" + "updateWSRegistryXML" + " - " + extractedPath + File.separator + CONF_FOLDER
						+ File.separator + REGISTRY_XML);
				WSRegistryUtil.updateWSRegistryXML(extractedPath + File.separator + CONF_FOLDER + File.separator + REGISTRY_XML);

				System.out.println("\n	Restarting the server");
				ShellUtil.stopProcess(InitProcess.ProcessType.DATABASE);
				ShellUtil.startServer();
				System.out.println("Adding new component type successfully.");
			} catch (Exception e) {
				// extractedPath stays null when extractFiles itself fails, so an existing folder
				// from an earlier add is never deleted here. Jars, csr.conf lines and database
				// changes already made by later steps are left in place. Only the extracted folder
				// is removed.
				System.err.println(e.getMessage());
				if (extractedPath != null) {
					try {
						FileUtils.deleteDirectory(new File(extractedPath));
					} catch (IOException e1) {
						;//just try and delete the folder. Ok even if it gives IOExceptions.
					}
				}
				// The processes stopped above are started again, as after a successful add.
				ShellUtil.stopProcess(InitProcess.ProcessType.DATABASE);
				ShellUtil.startServer();
			}
			
		} else {
			usage();
		}
	}

	/**
	 * Copies the first xml file in conf whose name contains "logback" into the server's
	 * conf/logback folder, creating that folder if needed, and then stops at the break. On update,
	 * an existing file of the same name is first renamed with a "_bak" suffix, which replaces any
	 * earlier backup. If no file matches, nothing is copied.
	 */
	private void copyLogbackFile(String extractedPath, boolean isUpdate) throws IOException {
		Iterator<?> iterateFiles = FileUtils.iterateFiles(new File(extractedPath + File.separator
				+ CONF_FOLDER), new String[] { "xml" }, false);
		
		String logbackFolder = AppProperties.getServerConfFolder(ShellMain.getServerHome()) + File.separator + LOGBACK_FOLDER; 
		String logbackXmlPath, xmlFileName;
		File file = new File(logbackFolder);
		System.out.println("\n");
		while (iterateFiles.hasNext()) {
			xmlFileName = ((File) iterateFiles.next()).getName();
			if(!xmlFileName.contains(LOGBACK_FILE)){
				continue;
			}
			logbackXmlPath = extractedPath + File.separator + CONF_FOLDER + File.separator + xmlFileName;
			if(!file.exists()){
				// mkdir creates only the last folder level, so the server conf folder itself must
				// already exist.
				file.mkdir();
			}
			File logbackFile = new File(logbackFolder + File.separator + xmlFileName);
			if(isUpdate){
				if(logbackFile.exists()){
					Path fromPath = FileSystems.getDefault().getPath(logbackFolder + File.separator + xmlFileName);
					Path target = FileSystems.getDefault().getPath(logbackFolder + File.separator + xmlFileName+"_bak");
					System.out.println("	Backup logback file - " + target);
					Files.move(fromPath, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			System.out.println("	Copying logback file - " + logbackXmlPath);
			FileUtils.copyFileToDirectory(new File(logbackXmlPath), file);
			break;
		}
	}

	@SuppressWarnings("unused")
	private void scanForComponentInJar(String extractedPath) throws Exception {
		// For example a.b.types becomes a/b/types/. The trailing slash keeps a package such as
		// a/b/types2 from matching, while classes in subpackages of types still match.
		String path = COMP_TYPE_PACKAGE_NAME.replace('.', '/');
		path += '/';

		List<Class<?>> scannedTypes = new ArrayList<Class<?>>();

		Iterator<?> iterateFiles = FileUtils.iterateFiles(new File(extractedPath + File.separator + LIB_FOLDER), new String[] { "jar" },
			    false);
		List<Class<?>> classes = new ArrayList<Class<?>>();
		while (iterateFiles.hasNext()) {
			String jarName = extractedPath + File.separator + LIB_FOLDER + File.separator + ((File) iterateFiles.next()).getName();
			classes.addAll(getClassesFromJar(jarName, path));
		}

		ComponentType newType;
		for (Class<?> type : classes) {
			// Abstract classes are skipped because newInstance cannot create them. Each remaining
			// class needs a no-argument constructor, and it is kept only if both getType and
			// getServerDescription return non-empty text.
			if (!Modifier.isAbstract(type.getModifiers()) && isApplicableType(type)) {
				newType = (ComponentType) type.newInstance();
				if ((newType.getType() != null && !newType.getType().isEmpty())
						&& (newType.getServerDescription() != null && !newType.getServerDescription().isEmpty())) {
					scannedTypes.add(type);
				}
			}
		}

		// If no class qualifies, the extracted folder is deleted before the exception is thrown.
		if (scannedTypes.isEmpty()) {
			FileUtils.deleteDirectory(new File(extractedPath));
			throw new Exception("Error: There is no class derived for 'ComponentType'.");
		}
	}
	
	/**
	 * Reads csr.conf, finds the last line containing vm.args.classpath. and parses the number
	 * between that key and ="${truesight.home}/lib. It appends a line with the next number: for
	 * example, a last line vm.args.classpath.12=... adds
	 * vm.args.classpath.13="${truesight.home}/lib/<jarName>". Before writing, the old file is
	 * copied to csr_bak.conf, replacing any earlier backup. If no line matches, only a message is
	 * printed and the file is unchanged.
	 */
	private void updateCsrConfFile(String jarName) throws Exception{
		try {
			// The folder and the file name are joined with no separator, so
			// serverServicesConfFolder needs a trailing separator for the file to resolve inside
			// it.
			File src = new File(FileManagerUtil.serverServicesConfFolder + "csr.conf");
			File dest = new File(FileManagerUtil.serverServicesConfFolder + "csr_bak.conf");
			List<String> readLines = FileUtils.readLines(src);
			int indexOf = -1;
			// Searching from the end picks the last matching line in the file, which is not
			// necessarily the one with the highest number.
			for(int i = readLines.size()-1; i >= 0; i--){
				if(readLines.get(i).indexOf("vm.args.classpath.") !=-1){
					indexOf = i;
					break;
				}
			}
			
			String line, finalString;
			
			if(indexOf!=-1){
				line = readLines.get(indexOf);
				// If the matched line lacks the ="${truesight.home}/lib text, indexOf returns -1
				// and substring throws a StringIndexOutOfBoundsException. That exception is not
				// wrapped by the handlers here.
				String id = line.substring(line.indexOf("vm.args.classpath.")+"vm.args.classpath.".length(), line.indexOf("=\"${truesight.home}/lib"));
				try{
					int parseInt = Integer.parseInt(id);
					// The new line is added at the end of the file, not directly after the matched
					// line.
					finalString = "vm.args.classpath."+ ++parseInt +"=\"${truesight.home}/lib/"+ jarName +"\"";
					readLines.add(finalString);
					FileUtils.copyFile(src, dest);
					FileUtils.writeLines(src, readLines);
				}catch(NumberFormatException e){
					throw new Exception("Error: Error while updating csr.conf file. Reason - "+ e.getMessage());
				}				
				System.out.println("	Updated the csr.conf file");
			} else {
				System.err.println("Error: Error while updating csr.conf file.");
			}
		} catch (IOException e) {
			throw new Exception("Error: Error while updating csr.conf file. Reason - "+ e.getMessage());
		}		
	}


	@Override
	public String[] getHelpInformation() {
		// usage prints this array through Arrays.toString, so the text appears inside square
		// brackets.
		return new String[] { "Usage : tssh componenttype [ add | update ] {path to zip file} " };
	}

	@Override
	public List<String> getOptions() {
		// Offers the same two sub-command names that handle matches after trimming and
		// lower-casing.
		String[] options = {SUBCMD_ADD, SUBCMD_UPDATE};
		return Arrays.asList(options);
	}
}
