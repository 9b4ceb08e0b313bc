package com.zaldetra.truesight.api.install;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.Console;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.checkerframework.checker.nullness.qual.NonNull;

class DatabaseConfigurationStep {
	
	private static final Log mLogger = LogManager.getInstance().getLogger(DatabaseConfigurationStep.class);
	
	
	public DatabaseConfigurationStep() {
	}
	
	/***
	 * API provided to Initialize the database used for truesight under the given location.
	 * 
	 * @param serverHome The location of where the database will be configured.
	 * 
	 * @return ConfigurationStepResult that defines the status of creating the DB.
	 */
	public static @NonNull List<ConfigurationStepResult> initializeDatabase(@NonNull String serverHome) {
		if(serverHome == null || serverHome.trim().equals(""))
		{
			final ConfigurationStepResult result = new ConfigurationStepResult("InitializeDatabase", 
					ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Invalid input - Home folder");
			return Arrays.asList(result);
		}
		// Closing this Scanner also closes System.in, so nothing in the process can read standard
		// input afterwards.
		final Scanner scanner = new Scanner(System.in);

		//Get the DB use details from user.
		String dbUser = null;
		String dbPasswd = null;
		String impersonateUser = null;
		try {
			System.out.print("Enter database user name: ");
			dbUser = scanner.nextLine();
			System.out.print("Enter password for DB user("+dbUser+"): ");
		    // System.console() is null when input is not a terminal, e.g. piped. The password is
		    // then read with echo through the Scanner.
		    Console console = System.console();
		    if(console != null) {
		        dbPasswd = new String(console.readPassword());
		    }
		    else {
		    	dbPasswd = scanner.nextLine();
		    }
		    if(AppProperties.isLinux()) {
		    	System.out.println("Enter impersonation user (optional): ");
		    	impersonateUser = scanner.nextLine();
		    	if(impersonateUser != null && impersonateUser.trim().equals("") == false) {
		    		AppProperties.getInstance().setProperty("impersonateuseras", impersonateUser);
		    	}
		    }
		}
		catch(Exception ex) {
			System.err.println("Failure:"+ex.getMessage());
		} finally {
			scanner.close();
		}
		
		// 5432 is the PostgreSQL default port. Equal empty versions select the create path, with
		// no FQDN.
		return initializeDatabase(serverHome, Locale.ENGLISH, dbUser, dbPasswd, null, 5432, "", "");
	}
	
	/***
	 * API provided to Initialize the database used for truesight under the given location.
	 * 
	 * @param serverHome The location of where the database will be configured.
	 * @param locale Provides the information regarding what language will be used.
	 * @param dbUser Provides database user for the DB.
	 * @param dbPasswd Provides password for for the db user.
	 * 
	 * @return ConfigurationStepResult that defines the status of creating the DB.
	 */
	public static @NonNull List<ConfigurationStepResult> initializeDatabase(@NonNull String serverHome, 
			@NonNull Locale locale, @NonNull String dbUser, @NonNull String dbPasswd, @NonNull String fqdn, int dbPortNo, @NonNull String oldversion, @NonNull String newVersion) {
		//Validate the inputs.
		List<ConfigurationStepResult> retResultList = new ArrayList<ConfigurationStepResult>();
		// oldversion and newVersion are not checked and must be non-null.
		if(serverHome == null || serverHome.trim().equals("") || dbUser == null || 
			dbUser.trim().equals("") || dbPasswd == null || dbPasswd.trim().equals("")) {
			final ConfigurationStepResult result = new ConfigurationStepResult("InitializeDatabase", 
					ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Invalid input - Home folder");
			retResultList.add(result);
			return retResultList;
		}
		ConfigurationStepResult createDBResult = null;
		// The database is created when oldversion is "10.0.00" or both versions are equal. When
		// they differ, the conf files of oldversion are restored, plus the vault file for
		// "10.1.00".
		final boolean isOldVersionGranite = oldversion.equals("10.0.00");
		if(isOldVersionGranite || newVersion.equals(oldversion)) {
			mLogger.info("Creating database isOldVersionGranite="+isOldVersionGranite+" newVersion="+newVersion+" oldversion="+oldversion);
			//Create the database.
			createDBResult = DatabaseConfigurationUtil.createDatabase(serverHome, dbUser, dbPasswd, dbPortNo, fqdn);
			retResultList.add(createDBResult);
		}
		
		if(!newVersion.equals(oldversion)){
			DatabaseConfigurationUtil.restoreDBConfFiles(serverHome, oldversion);
			if(oldversion.equals("10.1.00")){
				mLogger.info("Restoring DB Vault file -- restoreDBVaultFile");
				DatabaseConfigurationUtil.restoreDBVaultFile(serverHome, oldversion);
			}
		}
		
		// Start and configure run after a successful create, or on any version change even when
		// nothing was created. Results are appended in order: create, start, configure.
		if(InstallationUtil.isConfigurationStepSuccess(createDBResult) || newVersion.equals(oldversion) == false) {
			ConfigurationStepResult startDbResult = DatabaseConfigurationUtil.startDatabaseServer(serverHome);
			retResultList.add(startDbResult);
			if(InstallationUtil.isConfigurationStepSuccess(startDbResult)) {
				//Once the database server is running, configure the TrueSight database.
				ConfigurationStepResult configureDBResult = DatabaseConfigurationUtil.configureTrueSightDatabase(
						serverHome, dbUser, dbPasswd,oldversion, newVersion);
				
				retResultList.add(configureDBResult);
			}
		}
		return retResultList;
	}
}
