/*
 * Prepares an unpacked server home for use: WAR archives in the lib folder are moved into the web
 * apps folder, and on Linux two scripts in the elasticsearch module's bin folder and every entry
 * in the JRE bin folder get an execute bit, while fixed sets of symbolic links are rebuilt in the
 * pgsql module's lib and timezone folders. doLayoutChecks is the only public entry and runs the
 * move step before the Linux step. Every folder is derived from the server home given to the
 * constructor, through AppProperties. Each file operation catches and logs its own failure and
 * carries on, so one bad entry never stops the rest.
 */
package com.zaldetra.truesight.api.install;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Holds only the server home and no per-run state, so calling doLayoutChecks again simply redoes
 * the same moves and rebuilds the same links.
 */
public class FileLayoutManager {

    /**
     * One logger shared by all instances; every failure in this class is reported through it as a
     * fixed message code plus the caught exception, and none is rethrown.
     */
    private static final Log mLogger = LogManager.getInstance().getLogger(DatabaseConfigurationUtil.class);
    /**
     * Root of the installation; each folder used below is computed from it by AppProperties at the
     * moment it is needed, so changing how AppProperties maps the home changes every path this
     * class touches.
     */
    private String mServerHome = null;

    /**
     * NonNull is a Checker Framework annotation checked at compile time only; nothing here rejects
     * a null at run time, and a null would be passed on unchanged to AppProperties.
     */
    public FileLayoutManager(@NonNull String serverHome){
        mServerHome = serverHome;
    }
    
    /**
     * Runs the two layout steps and returns a one-element list. The result is built as a success
     * before either step runs and nothing updates it afterwards, because both steps only log their
     * errors; the list therefore reports success whether or not any file was moved, marked
     * executable or linked.
     */
    public List<ConfigurationStepResult> doLayoutChecks() {

        ConfigurationStepResult result = new ConfigurationStepResult("Pre-InstallCheck", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);

        // Runs first and on every platform; it does not depend on the Linux step below.
        moveWARfilesToWebAppsFolder();
        
        // Does nothing at all unless AppProperties reports a Linux host.
        normalizeFilesForLinuxServer();
        
        // Arrays.asList returns a fixed-size list backed by the array, so a caller that tries to
        // add or remove entries gets UnsupportedOperationException.
        return Arrays.asList(new ConfigurationStepResult[] { result });
    }

	
	/**
	 * Moves only the top level of the lib folder, since Files.list does not descend into
	 * subfolders. A path matches when it is a regular file and its lower-cased name ends in
	 * ".war": "App.WAR" and "x.war" are moved, while "x.war.bak" and a directory named "a.war" are
	 * left in place.
	 */
	private void moveWARfilesToWebAppsFolder() {
		
		File libFolder = new File(AppProperties.getLibFolder(mServerHome));
        // Resolved once before listing so each matching WAR is sent to the same target folder.
        Path webAppsFolderPath = new File(AppProperties.getServerWebAppsFolder(mServerHome)).toPath();

        // The listing stream holds an open directory handle, and try-with-resources closes it even
        // if the pipeline throws; if the lib folder is missing or unreadable, Files.list throws,
        // the error is logged and nothing is moved.
        try (Stream<Path> libFolderFiles = Files.list(libFolder.toPath())) {
        	libFolderFiles
				                	.filter(filePath -> filePath.toFile().isFile() && filePath.getFileName().toString().toLowerCase().endsWith(".war"))
				                	.forEach(
					                	srcFilePath -> {
					                		try {	
					                			// The target keeps the source file name, so
					                			// lib/x.war becomes webapps/x.war; REPLACE_EXISTING
					                			// lets a rerun overwrite a WAR of the same name
					                			// already in the web apps folder instead of failing.
					                			Files.move(srcFilePath, webAppsFolderPath.resolve(srcFilePath.getFileName()), StandardCopyOption.REPLACE_EXISTING);
					                		} catch (IOException moveEx) {
					                			// A failed move is logged and forEach goes on with
					                			// the next WAR, so a partial failure can leave some
					                			// archives in lib and the rest in web apps.
					                			mLogger.error("BMC_TS-IN000019F", moveEx);
					                		}
					                	}
				                	);

		} catch (IOException ioEx) {
			mLogger.error("BMC_TS-IN000020F", ioEx);
		}
		
	}
	
	/**
	 * Order of work: execute bits first, then the lib links, then the timezone root, then each
	 * timezone subfolder. Symbolic links may point at paths that do not exist yet, so the order
	 * between the link maps is not needed for creation; posixrules, for instance, points at
	 * US/Eastern, which is only made by the last map.
	 */
	private void normalizeFilesForLinuxServer() {
		
		if (AppProperties.isLinux()) {
			
			//Make Elastic Search Bin Files executable
			File esBinFile = new File(AppProperties.getServerModuleElasticSearchBinFolder(mServerHome) + File.separator + "elasticsearch");
			// Only these two names in the bin folder are marked; any other file there keeps its
			// current mode.
			File esPluginFile = new File(AppProperties.getServerModuleElasticSearchBinFolder(mServerHome) + File.separator + "plugin");
			
			// setExecutable(true) sets the owner's execute bit only and reports failure, such as a
			// missing file, by returning false, which is ignored here; only a thrown exception
			// like SecurityException reaches the catch, and if the first call throws, the second
			// is skipped.
			try {
				esBinFile.setExecutable(true);
				esPluginFile.setExecutable(true);
			}catch (Exception ex) {
				mLogger.error("BMC_TS-IN000023F", ex);
			}
			
			//Make All Bin files of JRE executable
			File jreBinFileFolder = new File( AppProperties.getServerModuleJREFolder(mServerHome) + File.separator + "bin");
			// Every entry of the JRE bin folder is marked, directories included, since no filter
			// is applied; a missing folder makes Files.list throw, which is logged, and the link
			// steps below still run.
			try (Stream<Path> jreBinFiles = Files.list(jreBinFileFolder.toPath())) {
				// As above, a false return from setExecutable for one entry is ignored and the
				// loop goes on with the rest.
				jreBinFiles.forEach(path -> path.toFile().setExecutable(true));
			} catch (IOException ioEx) {
				mLogger.error("BMC_TS-IN000024F", ioEx);
			}
			
			
			
			// Base folder for the library links; each key of the map below is joined to it to form
			// the link path, and each value to form the target.
			final String PGSQL_LIB_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "lib";
			// Key is the name of the link to create and value is the file it points at; a repeated
			// key would replace the earlier target, so each link name may appear once per map.
			HashMap<String, String> libFolderSoftLinkMap = new HashMap<String, String>();
			
			/*Replace Linux Soft Link / Symbolic Link Scripts under the PGSQL module
			 * 1) /Way/to/server/module/pgsql/lib
				ln -s libpq.so.5.7 libpq.so
				ln -s libpq.so.5.7 libpq.so.5
				ln -s libecpg_compat.so.3.6 libecpg_compat.so
				ln -s libecpg_compat.so.3.6 libecpg_compat.so.3
				ln -s libecpg.so.6.6 libecpg.so
				ln -s libecpg.so.6.6 libecpg.so.6
				ln -s libpgtypes.so.3.5 libpgtypes.so
				ln -s libpgtypes.so.3.5 libpgtypes.so.3
				ln -s libncurses.so.5 libtermcap.so
			*/			
			libFolderSoftLinkMap.put("libpq.so", "libpq.so.5.7");
			// Example: key "libpq.so.5" becomes the link <pgsql>/lib/libpq.so.5 with target
			// <pgsql>/lib/libpq.so.5.7, so the stored link text includes the base folder rather
			// than the bare name used in the ln commands above.
			libFolderSoftLinkMap.put("libpq.so.5", "libpq.so.5.7");
			libFolderSoftLinkMap.put("libecpg_compat.so", "libecpg_compat.so.3.6");
			libFolderSoftLinkMap.put("libecpg_compat.so.3", "libecpg_compat.so.3.6");
			libFolderSoftLinkMap.put("libecpg.so", "libecpg.so.6.6");
			libFolderSoftLinkMap.put("libecpg.so.6", "libecpg.so.6.6");
			libFolderSoftLinkMap.put("libpgtypes.so", "libpgtypes.so.3.5");
			libFolderSoftLinkMap.put("libpgtypes.so.3", "libpgtypes.so.3.5");
			libFolderSoftLinkMap.put("libtermcap.so", "libncurses.so.5");

			// Each entry is handled on its own, so a missing versioned library only costs its own
			// link.
			createSymbolicLink(libFolderSoftLinkMap, PGSQL_LIB_FOLDER);

			/*
			 * 2) /way/to/module/pgsql/share/postgresql/timezone
			ln -s Etc/GMT GMT+0
			ln -s Etc/GMT GMT-0
			.....
			.....
			*/
			
			final String PGSQL_TZ_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone"; 
			// Links in the timezone root itself; their values have no "../" because they are
			// joined directly to the root, so "GMT" becomes <tz>/GMT pointing at <tz>/Etc/GMT.
			HashMap<String, String> tzFolderSoftLinkMap = new HashMap<String, String>();
			
			tzFolderSoftLinkMap.put("Cuba", "America/Havana");
			tzFolderSoftLinkMap.put("Egypt", "Africa/Cairo");
			tzFolderSoftLinkMap.put("Eire", "Europe/Dublin");
			tzFolderSoftLinkMap.put("GB", "Europe/London");
			tzFolderSoftLinkMap.put("GB-Eire", "Europe/London");
			tzFolderSoftLinkMap.put("GMT", "Etc/GMT");
			tzFolderSoftLinkMap.put("GMT+0", "Etc/GMT");
			tzFolderSoftLinkMap.put("GMT-0", "Etc/GMT");
			tzFolderSoftLinkMap.put("GMT0", "Etc/GMT");
			tzFolderSoftLinkMap.put("Greenwich", "Etc/GMT");
			tzFolderSoftLinkMap.put("Hongkong", "Asia/Hong_Kong");
			tzFolderSoftLinkMap.put("Iceland", "Atlantic/Reykjavik");
			tzFolderSoftLinkMap.put("Iran", "Asia/Tehran");
			tzFolderSoftLinkMap.put("Israel", "Asia/Jerusalem");
			tzFolderSoftLinkMap.put("Jamaica", "America/Jamaica");
			tzFolderSoftLinkMap.put("Japan", "Asia/Tokyo");
			tzFolderSoftLinkMap.put("Kwajalein", "Pacific/Kwajalein");
			tzFolderSoftLinkMap.put("Libya", "Africa/Tripoli");
			tzFolderSoftLinkMap.put("NZ", "Pacific/Auckland");
			tzFolderSoftLinkMap.put("NZ-CHAT", "Pacific/Chatham");
			tzFolderSoftLinkMap.put("Navajo", "America/Denver");
			tzFolderSoftLinkMap.put("PRC", "Asia/Shanghai");
			tzFolderSoftLinkMap.put("Poland", "Europe/Warsaw");
			tzFolderSoftLinkMap.put("Portugal", "Europe/Lisbon");
			tzFolderSoftLinkMap.put("ROC", "Asia/Taipei");
			tzFolderSoftLinkMap.put("ROK", "Asia/Seoul");
			tzFolderSoftLinkMap.put("Singapore", "Asia/Singapore");
			tzFolderSoftLinkMap.put("Turkey", "Europe/Istanbul");
			tzFolderSoftLinkMap.put("UCT", "Etc/UCT");
			tzFolderSoftLinkMap.put("UTC", "Etc/UTC");
			tzFolderSoftLinkMap.put("Universal", "Etc/UTC");
			tzFolderSoftLinkMap.put("W-SU", "Europe/Moscow");
			tzFolderSoftLinkMap.put("Zulu", "Etc/UTC");
			// posixrules points at US/Eastern, which is itself a link made by the US map at the
			// end of this method, so lookups follow two links: posixrules, then US/Eastern, then
			// America/New_York.
			tzFolderSoftLinkMap.put("posixrules", "US/Eastern");
			
			
			// Must run with the same timezone root that the subfolder maps below extend, as they
			// all append to one folder path.
			createSymbolicLink(tzFolderSoftLinkMap, PGSQL_TZ_FOLDER);
			
			final String PGSQL_TZ_AFRICA_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Africa"; 
			// From here on each subfolder gets its own map and base folder, and values start with
			// "../" because they are joined to that subfolder: "Juba" yields the target
			// <tz>/Africa/../Africa/Khartoum, which the file system resolves to
			// <tz>/Africa/Khartoum.
			HashMap<String, String> africaTzFolderSoftLinkMap = new HashMap<String, String>();
			
			/*
			 * 3) /way/to/module/pgsql/share/postgresql/timezone/Africa
			ln -s ../Africa/Asmara Asmera
			ln -s ../Africa/Khartoum Juba
			ln -s ../Africa/Bamako Timbuktu
			*/
			
			africaTzFolderSoftLinkMap.put("Asmera", "../Africa/Asmara");
			africaTzFolderSoftLinkMap.put("Juba", "../Africa/Khartoum");
			africaTzFolderSoftLinkMap.put("Timbuktu", "../Africa/Bamako");

			// If the Africa folder does not exist, every entry here fails to be created and each
			// failure is logged separately.
			createSymbolicLink(africaTzFolderSoftLinkMap, PGSQL_TZ_AFRICA_FOLDER);
			
			/*
			 * 4) /way/to/module/pgsql/share/postgresql/timezone/America
			ln -s ../America/Port_of_Spain Anguilla
			ln -s ../America/Curacao Aruba
			ln -s ../America/Adak Atka
			ln -s ../America/Argentina/Buenos_Aires Buenos_Aires
			ln -s ../America/Argentina/Catamarca Catamarca
			ln -s ../America/Atikokan Coral_Harbour
			.......
			.....
			*/
			final String PGSQL_TZ_AMERICA_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "America"; 
			// Example: "Buenos_Aires" yields <tz>/America/Buenos_Aires pointing at
			// <tz>/America/../America/Argentina/Buenos_Aires, one level deeper than the link
			// itself.
			HashMap<String, String> americaTzFolderSoftLinkMap = new HashMap<String, String>();
			
			americaTzFolderSoftLinkMap.put("Anguilla", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("Aruba", "../America/Curacao");
			americaTzFolderSoftLinkMap.put("Atka", "../America/Adak");
			americaTzFolderSoftLinkMap.put("Buenos_Aires", "../America/Argentina/Buenos_Aires");
			americaTzFolderSoftLinkMap.put("Catamarca", "../America/Argentina/Catamarca");
			americaTzFolderSoftLinkMap.put("Coral_Harbour", "../America/Atikokan");
			americaTzFolderSoftLinkMap.put("Cordoba", "../America/Argentina/Cordoba");
			americaTzFolderSoftLinkMap.put("Dominica", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("Ensenada", "../America/Tijuana");
			americaTzFolderSoftLinkMap.put("Fort_Wayne", "../America/Indiana/Indianapolis");
			americaTzFolderSoftLinkMap.put("Grenada", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("Guadeloupe", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("Indianapolis", "../America/Indiana/Indianapolis");
			americaTzFolderSoftLinkMap.put("Jujuy", "../America/Argentina/Jujuy");
			americaTzFolderSoftLinkMap.put("Knox_IN", "../America/Indiana/Knox");
			americaTzFolderSoftLinkMap.put("Kralendijk", "../America/Curacao");
			americaTzFolderSoftLinkMap.put("Louisville", "../America/Kentucky/Louisville");
			americaTzFolderSoftLinkMap.put("Lower_Princes", "../America/Curacao");
			americaTzFolderSoftLinkMap.put("Marigot", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("Mendoza", "../America/Argentina/Mendoza");
			americaTzFolderSoftLinkMap.put("Montserrat", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("Porto_Acre", "../America/Rio_Branco");
			americaTzFolderSoftLinkMap.put("Rosario", "../America/Argentina/Cordoba");
			americaTzFolderSoftLinkMap.put("Shiprock", "../America/Denver");
			americaTzFolderSoftLinkMap.put("St_Barthelemy", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("St_Kitts", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("St_Lucia", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("St_Thomas", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("St_Vincent", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("Tortola", "../America/Port_of_Spain");
			americaTzFolderSoftLinkMap.put("Virgin", "../America/Port_of_Spain");
			
			// Several keys here share one target, such as the Port_of_Spain group; sharing a
			// target is fine, only the link names must differ.
			createSymbolicLink(americaTzFolderSoftLinkMap, PGSQL_TZ_AMERICA_FOLDER);
			
			
			/* 
			 * 5) /way/to/module/pgsql/share/postgresql/timezone/America/Argentina
			ln -s ../../America/Argentina/Catamarca ComodRivadavia
			
			*/

			final String PGSQL_TZ_AMERICA_ARGENTINA_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "America" + File.separator + "Argentina"; 
			HashMap<String, String> americaArgentinaTzFolderSoftLinkMap = new HashMap<String, String>();
			
			// This base folder sits two levels below the timezone root, hence "../../": the target
			// resolves to <tz>/America/Argentina/Catamarca, a sibling of the link.
			americaArgentinaTzFolderSoftLinkMap.put("ComodRivadavia", "../../America/Argentina/Catamarca");
			
			createSymbolicLink(americaArgentinaTzFolderSoftLinkMap, PGSQL_TZ_AMERICA_ARGENTINA_FOLDER);
			
			/*
			 * 6) /way/to/module/pgsql/share/postgresql/timezone/Antarctica
			ln -s ../Pacific/Auckland McMurdo
			ln -s ../Pacific/Auckland South_Pole
			*/

			final String PGSQL_TZ_ANTARCTICA_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Antarctica"; 
			HashMap<String, String> antarcticaTzFolderSoftLinkMap = new HashMap<String, String>();
			
			// A target may lie in a different region folder, as here where an Antarctica link
			// resolves to <tz>/Pacific/Auckland.
			antarcticaTzFolderSoftLinkMap.put("McMurdo", "../Pacific/Auckland");
			antarcticaTzFolderSoftLinkMap.put("South_Pole", "../Pacific/Auckland");

			createSymbolicLink(antarcticaTzFolderSoftLinkMap, PGSQL_TZ_ANTARCTICA_FOLDER);
			
			/*
			 * 7) /way/to/module/pgsql/share/postgresql/timezone/Arctic
			ln -s ../Europe/Oslo Longyearbyen
			*/
			
			final String PGSQL_TZ_ARTIC_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Arctic"; 
			HashMap<String, String> articTzFolderSoftLinkMap = new HashMap<String, String>();		

			// The folder and map are spelled without the second "c" of Arctic, but the path itself
			// uses "Arctic", which is what reaches the file system.
			articTzFolderSoftLinkMap.put("Longyearbyen", "../Europe/Oslo");
			
			createSymbolicLink(articTzFolderSoftLinkMap, PGSQL_TZ_ARTIC_FOLDER);
			
			/*8) /way/to/module/pgsql/share/postgresql/timezone/Asia
			ln -s ../Asia/Ashgabat Ashkhabad
			ln -s ../Asia/Kolkata Calcutta
			ln -s ../Asia/Chongqing Chungking
			........
			..........
			 */
			final String PGSQL_TZ_ASIA_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Asia"; 
			HashMap<String, String> asiaTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			asiaTzFolderSoftLinkMap.put("Ashkhabad", "../Asia/Ashgabat");
			asiaTzFolderSoftLinkMap.put("Calcutta", "../Asia/Kolkata");
			asiaTzFolderSoftLinkMap.put("Chungking", "../Asia/Chongqing");
			asiaTzFolderSoftLinkMap.put("Dacca", "../Asia/Dhaka");
			// Resolves into the Europe folder, <tz>/Europe/Istanbul, not into Asia.
			asiaTzFolderSoftLinkMap.put("Istanbul", "../Europe/Istanbul");
			asiaTzFolderSoftLinkMap.put("Katmandu", "../Asia/Kathmandu");
			asiaTzFolderSoftLinkMap.put("Macao", "../Asia/Macau");
			asiaTzFolderSoftLinkMap.put("Saigon", "../Asia/Ho_Chi_Minh");
			asiaTzFolderSoftLinkMap.put("Tel_Aviv", "../Asia/Jerusalem");
			asiaTzFolderSoftLinkMap.put("Thimbu", "../Asia/Thimphu");
			asiaTzFolderSoftLinkMap.put("Ujung_Pandang", "../Asia/Makassar");
			asiaTzFolderSoftLinkMap.put("Ulan_Bator", "../Asia/Ulaanbaatar");
			
			
			// Entries are created in HashMap order, which is unspecified; that is harmless because
			// no entry depends on another being created first.
			createSymbolicLink(asiaTzFolderSoftLinkMap, PGSQL_TZ_ASIA_FOLDER);
			
			/*9) /way/to/module/pgsql/share/postgresql/timezone/Atlantic
			ln -s ../Atlantic/Faroe Faeroe
			ln -s ../Europe/Oslo Jan_Mayen
			*/
			final String PGSQL_TZ_ATLANTIC_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Atlantic"; 
			HashMap<String, String> atlanticTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			atlanticTzFolderSoftLinkMap.put("Faeroe", "../Atlantic/Faroe");
			// Jan_Mayen points at the same Europe/Oslo file as the Arctic Longyearbyen link above;
			// both are independent links to one file.
			atlanticTzFolderSoftLinkMap.put("Jan_Mayen", "../Europe/Oslo");

			createSymbolicLink(atlanticTzFolderSoftLinkMap, PGSQL_TZ_ATLANTIC_FOLDER);
			
			/*10) /way/to/module/pgsql/share/postgresql/timezone/Australia
			ln -s ../Australia/Sydney ACT
			ln -s ../Australia/Sydney Canberra
			ln -s ../Australia/Lord_Howe LHI
			ln -s ../Australia/Sydney NSW
			ln -s ../Australia/Darwin North
			ln -s ../Australia/Brisbane Queensland
			ln -s ../Australia/Adelaide South
			ln -s ../Australia/Hobart Tasmania
			ln -s ../Australia/Melbourne Victoria
			ln -s ../Australia/Perth West
			ln -s ../Australia/Broken_Hill Yancowinna*/

			final String PGSQL_TZ_AUSTRALIA_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Australia"; 
			HashMap<String, String> australiaTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			australiaTzFolderSoftLinkMap.put("ACT", "../Australia/Sydney");
			australiaTzFolderSoftLinkMap.put("Canberra", "../Australia/Sydney");
			australiaTzFolderSoftLinkMap.put("LHI", "../Australia/Lord_Howe");
			australiaTzFolderSoftLinkMap.put("NSW", "../Australia/Sydney");
			australiaTzFolderSoftLinkMap.put("North", "../Australia/Darwin");
			australiaTzFolderSoftLinkMap.put("Queensland", "../Australia/Brisbane");
			australiaTzFolderSoftLinkMap.put("South", "../Australia/Adelaide");
			australiaTzFolderSoftLinkMap.put("Tasmania", "../Australia/Hobart");
			australiaTzFolderSoftLinkMap.put("Victoria", "../Australia/Melbourne");
			// The same link name can appear in several maps, such as West here and in the Brazil
			// map, because each map uses its own base folder.
			australiaTzFolderSoftLinkMap.put("West", "../Australia/Perth");
			australiaTzFolderSoftLinkMap.put("Yancowinna", "../Australia/Broken_Hill");


			createSymbolicLink(australiaTzFolderSoftLinkMap, PGSQL_TZ_AUSTRALIA_FOLDER);
			
			
			/*11) /way/to/module/pgsql/share/postgresql/timezone/Brazil
			ln -s ../America/Rio_Branco Acre
			ln -s ../America/Noronha DeNoronha
			ln -s ../America/Sao_Paulo East
			ln -s ../America/Manaus West*/
			
			final String PGSQL_TZ_BRAZIL_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Brazil"; 
			HashMap<String, String> brazilTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			brazilTzFolderSoftLinkMap.put("Acre", "../America/Rio_Branco");
			brazilTzFolderSoftLinkMap.put("DeNoronha", "../America/Noronha");
			brazilTzFolderSoftLinkMap.put("East", "../America/Sao_Paulo");
			brazilTzFolderSoftLinkMap.put("West", "../America/Manaus");

			// Brazil links all resolve into the America folder, e.g. "East" gives
			// <tz>/Brazil/../America/Sao_Paulo.
			createSymbolicLink(brazilTzFolderSoftLinkMap, PGSQL_TZ_BRAZIL_FOLDER);
			
			
			/*12) /way/to/module/pgsql/share/postgresql/timezone/Canada
			ln -s ../America/Halifax Atlantic
			ln -s ../America/Winnipeg Central
			ln -s ../America/Regina East-Saskatchewan
			ln -s ../America/Toronto Eastern
			ln -s ../America/Edmonton Mountain
			ln -s ../America/St_Johns Newfoundland
			ln -s ../America/Vancouver Pacific
			ln -s ../America/Regina Saskatchewan
			ln -s ../America/Whitehorse Yukon*/
			
			final String PGSQL_TZ_CANADA_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Canada"; 
			HashMap<String, String> canadaTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			canadaTzFolderSoftLinkMap.put("Atlantic", "../America/Halifax");
			canadaTzFolderSoftLinkMap.put("Central", "../America/Winnipeg");
			canadaTzFolderSoftLinkMap.put("East-Saskatchewan", "../America/Regina");
			canadaTzFolderSoftLinkMap.put("Eastern", "../America/Toronto");
			canadaTzFolderSoftLinkMap.put("Mountain", "../America/Edmonton");
			canadaTzFolderSoftLinkMap.put("Newfoundland", "../America/St_Johns");
			canadaTzFolderSoftLinkMap.put("Pacific", "../America/Vancouver");
			canadaTzFolderSoftLinkMap.put("Saskatchewan", "../America/Regina");
			canadaTzFolderSoftLinkMap.put("Yukon", "../America/Whitehorse");

			// Canada's Central and the US map's Central are separate links in different folders
			// with different targets.
			createSymbolicLink(canadaTzFolderSoftLinkMap, PGSQL_TZ_CANADA_FOLDER);
			
			
			/*13) /way/to/module/pgsql/share/postgresql/timezone/Chile
			ln -s ../America/Santiago Continental
			ln -s ../Pacific/Easter EasterIsland*/
			
			final String PGSQL_TZ_CHILE_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Chile"; 
			HashMap<String, String> chileTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			chileTzFolderSoftLinkMap.put("Continental", "../America/Santiago");
			chileTzFolderSoftLinkMap.put("EasterIsland", "../Pacific/Easter");

			createSymbolicLink(chileTzFolderSoftLinkMap, PGSQL_TZ_CHILE_FOLDER);
			
			/*14)/way/to/module/pgsql/share/postgresql/timezone/Etc
			ln -s ../Etc/GMT GMT+0
			ln -s ../Etc/GMT GMT-0
			ln -s ../Etc/GMT GMT0
			ln -s ../Etc/GMT Greenwich
			ln -s ../Etc/UTC Universal
			ln -s ../Etc/UTC Zulu*/
			
			final String PGSQL_TZ_ETC_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Etc"; 
			HashMap<String, String> etcTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			// These mirror the root links for GMT+0, GMT-0 and GMT0 but sit inside Etc and point
			// at its GMT file through "../Etc/GMT".
			etcTzFolderSoftLinkMap.put("GMT+0", "../Etc/GMT");
			etcTzFolderSoftLinkMap.put("GMT-0", "../Etc/GMT");
			etcTzFolderSoftLinkMap.put("GMT0", "../Etc/GMT");
			etcTzFolderSoftLinkMap.put("Greenwich", "../Etc/GMT");
			etcTzFolderSoftLinkMap.put("Universal", "../Etc/UTC");
			etcTzFolderSoftLinkMap.put("Zulu", "../Etc/UTC");

			// Unlike the root map, no link named GMT or UTC is made here, since those are the
			// files the other Etc links point at.
			createSymbolicLink(etcTzFolderSoftLinkMap, PGSQL_TZ_ETC_FOLDER);
			
			/*15) /way/to/module/pgsql/share/postgresql/timezone/Europe
			ln -s ../Europe/London Belfast
			ln -s ../Europe/Prague Bratislava
			ln -s ../Europe/Zurich Busingen
			ln -s ../Europe/London Guernsey
			ln -s ../Europe/London Isle_of_Man
			ln -s ../Europe/London Jersey
			ln -s ../Europe/Belgrade Ljubljana
			ln -s ../Europe/Helsinki Mariehamn
			ln -s ../Asia/Nicosia Nicosia
			ln -s ../Europe/Belgrade Podgorica
			ln -s ../Europe/Rome San_Marino
			ln -s ../Europe/Belgrade Sarajevo
			ln -s ../Europe/Belgrade Skopje
			ln -s ../Europe/Chisinau Tiraspol
			ln -s ../Europe/Zurich Vaduz
			ln -s ../Europe/Rome Vatican
			ln -s ../Europe/Belgrade Zagreb*/
			
			final String PGSQL_TZ_EUROPE_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Europe"; 
			HashMap<String, String> europeTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			europeTzFolderSoftLinkMap.put("Belfast", "../Europe/London");
			europeTzFolderSoftLinkMap.put("Bratislava", "../Europe/Prague");
			europeTzFolderSoftLinkMap.put("Busingen", "../Europe/Zurich");
			europeTzFolderSoftLinkMap.put("Guernsey", "../Europe/London");
			europeTzFolderSoftLinkMap.put("Isle_of_Man", "../Europe/London");
			europeTzFolderSoftLinkMap.put("Jersey", "../Europe/London");
			europeTzFolderSoftLinkMap.put("Ljubljana", "../Europe/Belgrade");
			europeTzFolderSoftLinkMap.put("Mariehamn", "../Europe/Helsinki");
			// Resolves into the Asia folder, <tz>/Asia/Nicosia, so this link crosses regions like
			// the Istanbul one in the Asia map.
			europeTzFolderSoftLinkMap.put("Nicosia", "../Asia/Nicosia");
			europeTzFolderSoftLinkMap.put("Podgorica", "../Europe/Belgrade");
			europeTzFolderSoftLinkMap.put("San_Marino", "../Europe/Rome");
			europeTzFolderSoftLinkMap.put("Sarajevo", "../Europe/Belgrade");
			europeTzFolderSoftLinkMap.put("Skopje", "../Europe/Belgrade");
			europeTzFolderSoftLinkMap.put("Tiraspol", "../Europe/Chisinau");
			europeTzFolderSoftLinkMap.put("Vaduz", "../Europe/Zurich");
			europeTzFolderSoftLinkMap.put("Vatican", "../Europe/Rome");
			europeTzFolderSoftLinkMap.put("Zagreb", "../Europe/Belgrade");

			// Zagreb, Ljubljana and four more keys share the Belgrade target; each still gets its
			// own delete-then-create pass.
			createSymbolicLink(europeTzFolderSoftLinkMap, PGSQL_TZ_EUROPE_FOLDER);
			
			
			/*16)/way/to/module/pgsql/share/postgresql/timezone/Mexico
			ln -s ../America/Tijuana BajaNorte
			ln -s ../America/Mazatlan BajaSur
			ln -s ../America/Mexico_City General*/
			final String PGSQL_TZ_MEXICO_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Mexico"; 
			HashMap<String, String> mexicoTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			mexicoTzFolderSoftLinkMap.put("BajaNorte", "../America/Tijuana");
			mexicoTzFolderSoftLinkMap.put("BajaSur", "../America/Mazatlan");
			mexicoTzFolderSoftLinkMap.put("General", "../America/Mexico_City");
			
			// Mexico links resolve into the America folder, for example "General" gives
			// <tz>/America/Mexico_City.
			createSymbolicLink(mexicoTzFolderSoftLinkMap, PGSQL_TZ_MEXICO_FOLDER);
			
			/*
			 * 17) /way/to/module/pgsql/share/postgresql/timezone/Pacific
			ln -s ../Pacific/Honolulu Johnston
			ln -s ../Pacific/Pohnpei Ponape
			ln -s ../Pacific/Pago_Pago Samoa
			ln -s ../Pacific/Chuuk Truk
			ln -s ../Pacific/Chuuk Yap
			*/			
			final String PGSQL_TZ_PACIFIC_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "Pacific"; 
			HashMap<String, String> pacificTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			pacificTzFolderSoftLinkMap.put("Johnston", "../Pacific/Honolulu");
			pacificTzFolderSoftLinkMap.put("Ponape", "../Pacific/Pohnpei");
			pacificTzFolderSoftLinkMap.put("Samoa", "../Pacific/Pago_Pago");
			pacificTzFolderSoftLinkMap.put("Truk", "../Pacific/Chuuk");
			pacificTzFolderSoftLinkMap.put("Yap", "../Pacific/Chuuk");
			
			// Truk and Yap share the Chuuk target.
			createSymbolicLink(pacificTzFolderSoftLinkMap, PGSQL_TZ_PACIFIC_FOLDER);
			
			
			/*18) /way/to/module/pgsql/share/postgresql/timezone/US
			ln -s ../America/Anchorage Alaska
			ln -s ../America/Adak Aleutian
			ln -s ../America/Phoenix Arizona
			ln -s ../America/Chicago Central
			ln -s ../America/Indiana/Indianapolis East-Indiana
			ln -s ../America/New_York Eastern
			ln -s ../Pacific/Honolulu Hawaii
			ln -s ../America/Indiana/Knox Indiana-Starke
			ln -s ../America/Detroit Michigan
			ln -s ../America/Denver Mountain
			ln -s ../America/Los_Angeles Pacific
			ln -s ../America/Los_Angeles Pacific-New
			ln -s ../Pacific/Pago_Pago Samoa */
			final String PGSQL_TZ_US_FOLDER = AppProperties.getServerModulePgsqlFolder(mServerHome) + File.separator + "share" + File.separator + "postgresql" + File.separator + "timezone" + File.separator + "US"; 
			HashMap<String, String> usTzFolderSoftLinkMap = new HashMap<String, String>();		
			
			usTzFolderSoftLinkMap.put("Alaska", "../America/Anchorage");
			usTzFolderSoftLinkMap.put("Aleutian", "../America/Adak");
			usTzFolderSoftLinkMap.put("Arizona", "../America/Phoenix");
			usTzFolderSoftLinkMap.put("Central", "../America/Chicago");
			usTzFolderSoftLinkMap.put("East-Indiana", "../America/Indiana/Indianapolis");
			usTzFolderSoftLinkMap.put("Eastern", "../America/New_York");
			usTzFolderSoftLinkMap.put("Hawaii", "../Pacific/Honolulu");
			usTzFolderSoftLinkMap.put("Indiana-Starke", "../America/Indiana/Knox");
			usTzFolderSoftLinkMap.put("Michigan", "../America/Detroit");
			usTzFolderSoftLinkMap.put("Mountain", "../America/Denver");
			usTzFolderSoftLinkMap.put("Pacific", "../America/Los_Angeles");
			usTzFolderSoftLinkMap.put("Pacific-New", "../America/Los_Angeles");
			// Samoa here and Samoa in the Pacific map have the same target but live in different
			// folders, so they do not collide.
			usTzFolderSoftLinkMap.put("Samoa", "../Pacific/Pago_Pago");

			// Last map processed; it creates US/Eastern, the file that the root posixrules link
			// points at.
			createSymbolicLink(usTzFolderSoftLinkMap, PGSQL_TZ_US_FOLDER);
			
		}
	}
	
	
	/**
	 * Rebuilds every link of the map under baseFolderPath. Each entry is first deleted and then
	 * created, because Files.createSymbolicLink throws FileAlreadyExistsException when anything
	 * already sits at the link path; the delete is what lets a rerun succeed. The two steps have
	 * separate try blocks, so a failed delete still attempts the create, and one entry's failure
	 * never stops the others. An empty map does nothing.
	 */
	private void createSymbolicLink(@NonNull final Map<String, String> symLinkMap, @NonNull final String baseFolderPath) {
		symLinkMap.forEach(
				(linkFileName, fileName) -> {
					try {
						// Built with the same separator-joined string as the create call below, so
						// delete and create refer to the same path.
						File linkFile = new File(baseFolderPath + File.separator + linkFileName);
						// File.delete removes a symbolic link itself, not the file it points at,
						// and returns false rather than throwing when nothing is there, as on a
						// first run; a non-empty directory with the link name survives, and the
						// create step then fails and is logged.
						linkFile.delete();
					}catch(Exception ex) {
						mLogger.error("BMC_TS-IN000021F", ex);
					}
					
					try {
						// Link path comes first and target second; the target is not checked for
						// existence, so a missing target leaves a dangling link with nothing
						// logged.
						Files.createSymbolicLink(
								Paths.get(baseFolderPath + File.separator + linkFileName),
								Paths.get(baseFolderPath + File.separator + fileName));

					}catch(Exception ex) {
						// Reached for a missing base folder, a leftover file the delete could not
						// remove, no permission, or a file system without symbolic link support;
						// the loop goes on with the next entry.
						mLogger.error("BMC_TS-IN000022F", ex);
					}
				}
				);
	}
	
}
