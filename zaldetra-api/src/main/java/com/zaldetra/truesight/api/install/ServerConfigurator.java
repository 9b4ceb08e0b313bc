/*
 * Drives install, high-availability setup, start/stop and uninstall of a server rooted at one home
 * folder, and reports each stage as a list of ConfigurationStepResult entries. Each constructor
 * records the home folder, locale and impersonate user, and pushes the home and user into
 * AppProperties, where later steps and InstallationUtil.getNormalizedArgsList read them back.
 * startFreshInstallWorkflow chains layout checks, pre-install checks, database setup and service
 * registration, going on only while the prior step has no failed result, and stops the database
 * server at the end in every case. main parses the command line, picks install or uninstall, and
 * prints each result.
 */
package com.zaldetra.truesight.api.install;

import com.zaldetra.truesight.api.install.highavailability.HAConfiguration;
import com.zaldetra.truesight.api.install.highavailability.HAConfigurationManager;
import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.install.services.ServicesManager;
import com.zaldetra.truesight.api.processmgr.InitProcess;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.CredentialsManagerUtil;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class ServerConfigurator
{
	private static final Log mLogger = LogManager.getInstance().getLogger(ServerConfigurator.class);
	/**
	 * Name of the system property that points logback at its configuration file; only the
	 * one-argument constructor sets it, to install-logback.xml inside the server conf folder.
	 */
	private static final String SYS_PROP_LOGBACK_CNF_FILE = "logback.configurationFile";
	private static final String LOGBACK_CNF_FILE_NAME = "install-logback.xml";
	//data members
	private String mServerHomeFolder = null;
	//Locale passed on to database initialization
	private Locale mServerLocale = Locale.getDefault();
	
	/**
	 * Used by main when only --home is given; besides recording the home folder, it sets the
	 * logback configuration property, which the other two constructors leave untouched.
	 */
	public ServerConfigurator(@NonNull String serverHome)
	{
		initialize(serverHome, null, null);
		System.setProperty(SYS_PROP_LOGBACK_CNF_FILE, 
		    AppProperties.getServerConfFolder(serverHome) + File.separator + LOGBACK_CNF_FILE_NAME);
		mLogger.info("Server Configuration at home:>["+serverHome+"]");
	}
	
	
	/**
	 * Creates a configurator whose database operations are run as the given impersonate user.
	 * 
	 * @param serverHome Truesight installation folder
	 * @param impersonateUser Impersonate user 
	 */
	public ServerConfigurator(@NonNull String serverHome, @Nullable String impersonateUser)
	{
		initialize(serverHome, null, impersonateUser);
		mLogger.info("Server Configuration at home:>["+serverHome+"] as User:>["+impersonateUser+"]");
	}
	
	public ServerConfigurator(@NonNull String serverHome, @NonNull Locale serverLocale)
	{
		initialize(serverHome, serverLocale, null);
		mLogger.info("Server Configuration at home:>["+serverHome+"] with Locale:>["+serverLocale+"]");
	}	
	
	/**
	 * Shared by all three constructors. A null locale becomes the JVM default, and the impersonate
	 * user, possibly null, is stored under impersonateuseras, where configure and
	 * InstallationUtil.getNormalizedArgsList read it.
	 */
	private void initialize(
            @NonNull String serverHome, @NonNull Locale serverLocale, @Nullable String impersonateUserForDBops)
    {
	    mServerHomeFolder = serverHome;
        mServerLocale = serverLocale;
        if(mServerLocale == null)
        {
            mServerLocale = Locale.getDefault(); 
        }
        // Home folder and impersonate user are stored on the AppProperties instance rather than on
        // this object, so later code that reads that instance sees the values from the most recent
        // initialize call.
        AppProperties.getInstance().setServerHome(mServerHomeFolder);
        AppProperties.getInstance().setProperty("impersonateuseras", impersonateUserForDBops);
    }
	
	/**
	 * Layout results are logged here; startFreshInstallWorkflow uses them only to decide whether
	 * to continue and leaves them out of its returned list.
	 */
	public List<ConfigurationStepResult> doLayoutChecks()
	{
		FileLayoutManager layoutMgr = new FileLayoutManager(mServerHomeFolder);
		List<ConfigurationStepResult> retStatusList = layoutMgr.doLayoutChecks();
		printFormattedOutput("LayoutChecks",retStatusList);
		return retStatusList;
	}

	/**
	 * The returned list holds only the check results; the writes that follow logging (system
	 * property, truesight.path.conf, keystore path) do not report their outcome in it.
	 */
	public List<ConfigurationStepResult> runPreInstallChecks()
	{
		PreInstallCheckConfigurationStep cnfg = new PreInstallCheckConfigurationStep();
		
		List<ConfigurationStepResult> retStatusList = cnfg.runChecks();
		printFormattedOutput("RunPreInstallChecks",retStatusList);
		
		// Sets jna_tmpdir to the server temp folder; unConfigure sets it too, since the uninstall
		// path never calls this method.
		System.setProperty("jna_tmpdir", AppProperties.getServerTempFolder(mServerHomeFolder));
		
		// Writes the home folder, with backslashes turned into forward slashes, as truesight.home
		// in truesight.path.conf; a false return is ignored.
		InstallationUtil.updateServicesConfFile(mServerHomeFolder);
		
		FileManagerUtil.writeKeystorePath(mServerHomeFolder);

		return retStatusList;
	}

	/**
	 * Passes only the home folder; the overload below also hands the locale, credentials, host
	 * name, port and old and new versions to DatabaseConfigurationStep.initializeDatabase.
	 */
	public List<ConfigurationStepResult> configureFreshDatabase()
	{
		List<ConfigurationStepResult> retStatusList = DatabaseConfigurationStep.initializeDatabase(mServerHomeFolder);
		printFormattedOutput("Configure Database",retStatusList);
		return retStatusList;
	}
	/**
	 * The only use of mServerLocale, which holds the constructor's locale or the JVM default.
	 */
	public List<ConfigurationStepResult> configureFreshDatabase(
			@NonNull String dbUserName, @NonNull String dbPasswd, int dbPortNo, String fqdn, @NonNull String oldversion, @NonNull String newVersion)
	{
		List<ConfigurationStepResult> retStatusList = DatabaseConfigurationStep.initializeDatabase(
				mServerHomeFolder, mServerLocale, dbUserName, dbPasswd, fqdn, dbPortNo, oldversion, newVersion);
		printFormattedOutput("Configure Database",retStatusList);
		return retStatusList;
	}
	
	/**
	 * Fills the caller's HAConfiguration with the master's database user, encrypted password and
	 * FQDN before validating it, so the passed object is changed by this call. The validity result
	 * always comes first; a failed validation appends a second failed entry, and a passing one
	 * appends the results of HAConfigurationManager.configureServerForHA.
	 */
	@SuppressWarnings("null")
	public @NonNull List<ConfigurationStepResult> configureHighAvailabilityAtMasterServer(@NonNull String dbUserName, @NonNull String dbPasswd, 
	    @NonNull final HAConfiguration haConfg, @NonNull String fqdn)
	{
		final List<@NonNull ConfigurationStepResult> retStatusList = new ArrayList<>();
		if(haConfg != null)
		{
			try
			{
				haConfg.setMasterServerDatabaseUserName(dbUserName);
				// An exception thrown here or in any later step reaches the catch below, which
				// adds a single failed entry carrying the exception message.
				haConfg.setMasterServerDatabaseUserPasswd(CredentialsManagerUtil.encryptString(dbPasswd));
				haConfg.setMasterServerFQDN(fqdn);				
				
				final  ConfigurationStepResult validityCheckResult = HAConfigurationManager.isValidConfiguration(haConfg);
				retStatusList.add(validityCheckResult); 
				
				if(InstallationUtil.isConfigurationStepSuccess(validityCheckResult))
				{
					List<@NonNull ConfigurationStepResult> saveCnfgResultList = HAConfigurationManager.configureServerForHA(mServerHomeFolder,haConfg);
					retStatusList.addAll(saveCnfgResultList);				
				}
				else
				{
				    final ConfigurationStepResult failResult = new ConfigurationStepResult("configureHighAvailabilityAtMasterServer", 
				        ConfigurationStepResult.CONFIGURATION_RESULT_FAILED);
				    retStatusList.add(failResult);
				}
			}
			catch(Exception ex)
			{
				final ConfigurationStepResult failResult = new ConfigurationStepResult("configureHighAvailabilityAtMasterServer", 
				    ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, ex.getMessage());
				retStatusList.add(failResult);
			}
		}
		else
		{
			final ConfigurationStepResult failResult = new ConfigurationStepResult("configureHighAvailabilityAtMasterServer", 
		        ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Invalid input HA configuration");
			retStatusList.add(failResult);
		}
		return retStatusList;
	}
	
	/**
	 * Reads the HA configuration from filePath, validates it, rewrites config files, copies a base
	 * backup of the database from the other host and finishes standby setup, each stage only after
	 * the one before succeeded. Unlike the master variant, a failed validation adds no extra
	 * failed entry, so the list then holds only the validity result.
	 */
	@SuppressWarnings("null")
	public @NonNull List<ConfigurationStepResult> configureHighAvailabilityAtStandbyServer(@NonNull String filePath)
	{
		List<@NonNull ConfigurationStepResult> retStatusList = new ArrayList<>();
		final  HAConfiguration inputHAConfiguration = HAConfigurationManager.getConfiguration(filePath);
		if(inputHAConfiguration != null)
		{
			
			ConfigurationStepResult validityCheckResult = HAConfigurationManager.isValidConfiguration(inputHAConfiguration); 
			retStatusList.add(validityCheckResult);
			
			if(InstallationUtil.isConfigurationStepSuccess(validityCheckResult))
			{
				List<@NonNull ConfigurationStepResult> saveCnfgResultList = HAConfigurationManager.updateConfigFiles(mServerHomeFolder,false,inputHAConfiguration);
				retStatusList.addAll(saveCnfgResultList);
				// Checks the whole list from updateConfigFiles: any failed entry stops before the
				// database copy, and no separate failure entry is added for that case.
				if(InstallationUtil.isConfigurationStepSuccess(saveCnfgResultList))
				{
					// Only a boolean comes back, so on failure a fixed message is added instead of
					// detail from the copy.
					boolean status = HAConfigurationManager.getDatabaseBaseBackupFromOtherHost(mServerHomeFolder,inputHAConfiguration,true);
					if(status)
					{
						final ConfigurationStepResult postDBDownloadCnfgResult = HAConfigurationManager.postDBDownloadStandbyNodeConfiguration(mServerHomeFolder,inputHAConfiguration);
						retStatusList.add(postDBDownloadCnfgResult);
					}
					else
					{
						final ConfigurationStepResult failResult = new ConfigurationStepResult("configureHighAvailabilityAtStandbyServer", 
								ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to copy DB from Master server. Please follow the documentation.");
						retStatusList.add(failResult);
					}
				}
			}
		}
		else
		{
			final ConfigurationStepResult failResult = new ConfigurationStepResult("configureHighAvailabilityAtStandbyServer", 
					ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Configuration file at:>["+filePath+"] could not be read.");
			retStatusList.add(failResult);
		}
		return retStatusList;

	}

	/**
	 * Opens a JDBC connection to database truesight on localhost at the configured database port
	 * or its default, writes the key and value through AppProperties.writeSiteLocalConfiguration,
	 * and closes the connection via try-with-resources. An SQLException, including a failed
	 * connect, is logged and yields false.
	 */
	public boolean writeSiteLocalConfiguration(
			@NonNull String dbUserName, @NonNull String dbPasswd, @NonNull String key, @NonNull String value)
	{
		boolean retValue = false;
		String hostName = "localhost";
		int port = PortsManager.getConfiguredPortOrDefault(mServerHomeFolder, PortsManager.PortComponent.DATABASE);
		String dbName = "truesight";
		try(Connection connection =  DatabaseConfigurationUtil.getDatabaseConnection(hostName, port, dbName, dbUserName, dbPasswd);)
		{
			retValue = AppProperties.writeSiteLocalConfiguration(connection, key, value);
		}
		catch(SQLException sqlEx)
		{
			mLogger.error("BMC_TS-IN000025F",sqlEx);
		}
		return retValue;
	}
	/**
	 * Registers the service to run as the impersonate user stored by initialize, or as the JVM's
	 * user.name when that property holds no value.
	 */
	public List<ConfigurationStepResult> configure()
	{
		ServicesManager svcMgr = new ServicesManager(mServerHomeFolder);
		List<ConfigurationStepResult> retStatusList = svcMgr.registerService(AppProperties.getInstance().getProperty("impersonateuseras").orElse(System.getProperty("user.name")));
		printFormattedOutput("RunConfiguration",retStatusList);
		return retStatusList;
	}

	/**
	 * Called at the end of startFreshInstallWorkflow whatever the outcome, so the database server
	 * is stopped whether or not the steps succeeded.
	 */
	public void postInstallationCleanUp()
	{
		mLogger.info("Post Installation cleanup invoked");
		DatabaseConfigurationUtil.stopDatabaseServer(mServerHomeFolder);
	}
	
	/**
	 * Returns one Start Server result. On Windows an unregistered service is not started and a
	 * failed result comes back; on other platforms InitProcess starts the server directly.
	 */
	public List<ConfigurationStepResult> startServer()
	{
	    @NonNull List<ConfigurationStepResult> retList = null;
	        
    	boolean startStatus = false;
    	if(AppProperties.isWindows())
    	{
    		// if service is not registered , try to start the service will fail.
    		ServicesManager svcMgr = new ServicesManager(mServerHomeFolder);
    		if(svcMgr.isServiceRegistered())
    		{
                startStatus = svcMgr.startService();  
    		}
    	}
    	else
    	{
    		InitProcess initProcess = new InitProcess(mServerHomeFolder, false);
    		startStatus = initProcess.startServer();
    	}     	
    	if(startStatus)
    	{
    		retList = Arrays.asList(new ConfigurationStepResult("Start Server",ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS));
    	}
    	else
    	{
    		retList = Arrays.asList(new ConfigurationStepResult("Start Server",ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to start the service."));
    	}
    	
    	return retList;
	}

	public List<ConfigurationStepResult> startServerInStandbyMode()
	{
	    return Arrays.asList(new ConfigurationStepResult("StartSrv-Standby",ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS));
	}
	
	public void stopServer()
	{
	    ServicesManager svcMgr = new ServicesManager(mServerHomeFolder);
	    svcMgr.stopService();
	}
	
	/**
	 * Deregisters the service when it is registered and logs the results; otherwise returns one
	 * success result without logging, so running uninstall again still reports success.
	 */
	public List<ConfigurationStepResult> unConfigure()
	{		
		System.setProperty("jna_tmpdir", AppProperties.getServerTempFolder(mServerHomeFolder));
		List<ConfigurationStepResult> retStatusList = null;
		ServicesManager svcMgr = new ServicesManager(mServerHomeFolder);
		if(svcMgr.isServiceRegistered())
    	{
    		retStatusList = svcMgr.deregisterService();
			printFormattedOutput("UnConfigure",retStatusList);
    	}
		else
		{
			retStatusList = Arrays.asList(new ConfigurationStepResult("unConfigure",ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS));
		}
		
		return retStatusList;
	}
		
	/**
	 * Purges TSIM components through tssh before the service is stopped, then stops the tray app,
	 * waits and unconfigures. Only unConfigure's results are returned, so a failed purge or stop
	 * does not show in the list, and an interrupt during the sleep just ends the wait early.
	 */
	public List<ConfigurationStepResult> startUninstallation()
	{
		deRegisterAllTSIM();
		stopServer();
	    new InitProcess(mServerHomeFolder).stopProcess(InitProcess.ProcessType.TRAY_APP);//this just stops tray app
		
		//wait two minutes before unconfiguring the service
		try {
			Thread.sleep(120000);
		} catch (InterruptedException intrEx) {
		}
		
		List<ConfigurationStepResult> retStatusList = unConfigure();
	    return retStatusList;
	}
	
	/**
	 * Runs bin/tssh component purgeall:im with bin as the working directory and stderr merged into
	 * stdout. Output is read and discarded until end of stream before waitFor, and the exit code
	 * is only logged; a start failure or interrupt is logged at info level and never reported to
	 * the caller.
	 */
	private void deRegisterAllTSIM()
	{
		// .. Java API to call shell commands 
		//Array spec is { <path to executable> <arg0> <arg1> <...> }
		String[] cmdWithArgs = { mServerHomeFolder+File.separator+"bin"+File.separator+ "tssh",  "component", "purgeall:im"};
		ProcessBuilder procBuilder = new ProcessBuilder(cmdWithArgs);
		procBuilder.directory(new File(mServerHomeFolder+File.separator+"bin"));
		procBuilder.redirectErrorStream(true);
		
		try 
		{
			Process process = procBuilder.start();
			// Consume the combined output so the child never stalls on a full pipe.
			try (InputStream procOut = process.getInputStream())
			{
				byte[] buf = new byte[4096];
				while (procOut.read(buf) != -1)
				{
				}
			}
			process.waitFor();

			int exitValue = process.exitValue();
			mLogger.info("Return code : "+ exitValue); 
		} 
		catch (IOException | InterruptedException ex)
		{
			mLogger.info("Unable to execute process. "+ex.getMessage());
		}
	
	}
	/**
	 * These port methods delegate to PortsManager; the ones taking a component also pass this
	 * configurator's home folder, so reads and saves use that install's port settings.
	 */
	public boolean isPortAvailable(int portNum)
	{
	    return PortsManager.isPortAvailable(portNum);
	}
	
    public final @Nullable Optional<Map<PortsManager.PortComponent, Integer>>  getUnavailablePorts(@NonNull Map<PortsManager.PortComponent, Integer> portsMap)
    {
        return PortsManager.getUnavailablePorts(portsMap);
    }
    
    public int getConfiguredPortOrDefault(PortsManager.@NonNull PortComponent component)
    {
        return PortsManager.getConfiguredPortOrDefault(mServerHomeFolder, component);
    }
    
    public ConfigurationStepResult saveConfiguredPort(PortsManager.@NonNull PortComponent component, int portValue)
    {
        return PortsManager.saveConfiguredPort(mServerHomeFolder, component, portValue);
    }
	
	/**
	 * Each stage runs only when the one before has no failed entry;
	 * InstallationUtil.isConfigurationStepSuccess ignores null entries. Layout results are not
	 * added, so a layout failure gives an empty list, and postInstallationCleanUp runs in every
	 * case.
	 */
	public List<ConfigurationStepResult> startFreshInstallWorkflow()
	{
		List<ConfigurationStepResult> retResultList = new ArrayList<>();
		
		List<ConfigurationStepResult> layoutResultList = doLayoutChecks();
		if(InstallationUtil.isConfigurationStepSuccess(layoutResultList))
		{
			List<ConfigurationStepResult> preInstallResultList = runPreInstallChecks();
			if(preInstallResultList != null)
			{
				retResultList.addAll(preInstallResultList);
			}
			// A null list counts as failure here, so the later stages are skipped.
			if(InstallationUtil.isConfigurationStepSuccess(preInstallResultList))
			{
				List<ConfigurationStepResult> dbConfigureResultList = configureFreshDatabase();
				if(dbConfigureResultList != null)
				{
					retResultList.addAll(dbConfigureResultList);
				}
				if(InstallationUtil.isConfigurationStepSuccess(dbConfigureResultList))
				{
					List<ConfigurationStepResult> configureResultList = configure();
					if(configureResultList != null)
					{
						retResultList.addAll(configureResultList);
					}
				}
			}
		}
		postInstallationCleanUp();
		return retResultList;
	}
	
	public static void usage()
	{
	    System.out.println("Usage");
	    System.out.println("------");
	    
	    System.out.println("$java com.zaldetra.truesight.api.install.Configurator --home <TrueSight Home folder path> [Options]");
	}
	
	/**
	 * Expects --home and the folder as the first two arguments, matched after trimming and
	 * case-sensitively, plus an optional third. For example, --home /opt/ts impersonate=svc
	 * installs with impersonate user svc, --home /opt/ts uninstall uninstalls, and any other third
	 * value installs with no impersonate user; a different first option or fewer than two
	 * arguments prints usage.
	 */
	public static void main(String... args)
	{
		String serverHome = null;
		boolean isParsingSuccess = false;
		if(args.length>=2)
		{
			String option = args[0];
			String optionValue = args[1];
			if(option.trim().equals("--home"))
			{
				serverHome = optionValue.trim();
				isParsingSuccess = true;
			}
		}
		if((isParsingSuccess) && (args.length>=3) )
		{
			boolean isUnInstallationCmd = false;
			String impersonateUser = null;
			String command = args[2];
			if( (command != null) && (!command.trim().equals("")) )
			{
				// The prefix match ignores case, and the user is the second token split on '=':
				// impersonate=a=b gives a, and impersonate= alone leaves the user null.
				if(command.toLowerCase().startsWith("impersonate="))
				{
					StringTokenizer equalsTknr = new StringTokenizer(command, "=",false);
					if(equalsTknr.hasMoreElements())
					{
						equalsTknr.nextElement();
						if(equalsTknr.hasMoreElements())
						{
							impersonateUser = (String)equalsTknr.nextElement();
						}						
					}				
				}
				else if(command.equalsIgnoreCase("uninstall"))
				{
					isUnInstallationCmd = true;					
				}
			}
			
			// This path always uses the impersonate constructor, even with a null user, so the
			// logback property is not set here.
			ServerConfigurator configurator = new ServerConfigurator(serverHome,impersonateUser);
			List<@NonNull ConfigurationStepResult> resultList = null;
			if(isUnInstallationCmd)
			{
				resultList = configurator.startUninstallation();
			}
			else
			{
				resultList = configurator.startFreshInstallWorkflow();
			}
			if(resultList != null) 
			{
				// A state other than the three known constants leaves resultStr null, which prints
				// as the text null; only failed results print an Error line, using Unknown error
				// when they carry no message.
				resultList.stream().forEach((result)->{
					String resultStr = null;
					String failureMessage = null;
					int resultState = result.getResultState();
					if(resultState == ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS)
					{
						resultStr = "Success";
					}
					else if(resultState == ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS_WITH_WARNINGS)
					{
						resultStr = "Warnings";
					}
					else if(resultState == ConfigurationStepResult.CONFIGURATION_RESULT_FAILED)
					{
						resultStr = "Failed";
						failureMessage = result.getResultMessage().orElse("Unknown error");
					}
					System.out.println("["+result.getName()+"]:> "+resultStr);
					if(failureMessage != null)
					{
						System.out.println("Error:"+failureMessage);
					}
				});
			}
			else
			{
				System.out.println("Error: Unknown command:>[" + command +"]"); 
			}
		}
		else if(isParsingSuccess)
		{
			// With only --home given, the locale defaults and null is stored as the impersonate
			// user.
			ServerConfigurator configurator = new ServerConfigurator(serverHome);			
			List<@NonNull ConfigurationStepResult> resultList = configurator.startFreshInstallWorkflow();
			resultList.stream().forEach((result)->{
				String resultStr = null;
				String failureMessage = null;
				int resultState = result.getResultState();
				if(resultState == ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS)
				{
					resultStr = "Success";
				}
				else if(resultState == ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS_WITH_WARNINGS)
				{
					resultStr = "Warnings";
				}
				else if(resultState == ConfigurationStepResult.CONFIGURATION_RESULT_FAILED)
				{
					resultStr = "Failed";
					failureMessage = result.getResultMessage().orElse("Unknown error");
				}
				System.out.println("["+result.getName()+"]:> "+resultStr);
				if(failureMessage != null)
				{
					System.out.println("Error:"+failureMessage);
				}
			});
		}		
		else
		{
			usage();
		}
	}
	
	/**
	 * Logs a header, then one line per non-null result with its name, state text and message,
	 * empty when absent; a null list logs nothing and an unknown state gives an empty result text.
	 */
	private void printFormattedOutput(@NonNull String headerString, @NonNull List<ConfigurationStepResult> statusList)
	{
		if(statusList != null)
		{
			mLogger.info(headerString+"...");
			statusList.stream().forEach((stepResult)->{
				if(stepResult != null)
				{
					String result = "";
					switch(stepResult.getResultState())
					{
						case ConfigurationStepResult.CONFIGURATION_RESULT_FAILED:
							result = "Failed";
							break;
						case ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS:
							result = "Success";
							break;
						case ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS_WITH_WARNINGS:
							result = "Success but with Warnings";
							break;
					}
					mLogger.info("Name:>["+stepResult.getName()+"] Result:>["+result+"] Msg:>["+stepResult.getResultMessage().orElse("")+"]");
				}
			});
		}		
	}	
}
