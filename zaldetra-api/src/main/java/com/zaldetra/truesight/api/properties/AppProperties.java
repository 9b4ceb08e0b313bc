package com.zaldetra.truesight.api.properties;

import com.zaldetra.truesight.api.util.DatabaseUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.Properties;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

 /**
 * This is a singleton class to store all system wide properties.
 * 
 */

public class AppProperties {
	
	/**
	 * Created eagerly during class initialization, ahead of LOGGER in textual order, so the
	 * constructor runs while LOGGER is still null and must not log.
	 */
	private static AppProperties INSTANCE = new AppProperties();
	
	private Properties mAppProperties = null;
		
	private static final Log LOGGER = LogManager.getInstance().getLogger(AppProperties.class);
	
	private static final String SERVER_FOLDER_BIN = "bin";
	private static final String SERVER_FOLDER_CONF = "conf";
	private static final String SERVER_FOLDER_DATA = "data";
	private static final String SERVER_FOLDER_LIB = "lib";
	/**
	 * Joined with the platform separator, e.g. "lib/dependencies".
	 */
	private static final String SERVER_FOLDER_LIB_DEPENDENCIES = SERVER_FOLDER_LIB+File.separator+"dependencies";
	private static final String SERVER_FOLDER_WEBAPPS_DEPLOY = "webapps";
	private static final String SERVER_FOLDER_LOGS = "logs";
	private static final String SERVER_FOLDER_MODULES = "modules";
	private static final String DB_FOLDER_NAME = "pgsql";
	private static final String DB_TXNLOG_FOLDER_NAME = "pgsql_txnlog";
	private static final String ELASTICSEARCH_FOLDER_NAME = "elasticsearch";
	private static final String SERVER_FOLDER_TMP = "tmp";
	private static final String DB_BACKUP_FOLDER = "dbbackup";
	private static final String TOMCAT_FOLDER_NAME = "tomcat";	
	private static final String SECURE_CONF_FOLDER_NAME = "secure";
	private static final String JRE_FOLDER_NAME = "jre";
	private static final String SERVER_FOLDER_CONF_SERVICES = "services";	
	private static final String CMA_FOLDER_NAME = "cma";	
	private static final String COMPONENTTYPE_FOLDER_NAME = "componenttypes";
	
	public static final String DEFAULT_CLUSTER_NAME = "truesight";
	public static final String CELL_LOGFILE = "log4j_cellservice.properties";
	
	private static final String DB_BIN_PATH = SERVER_FOLDER_MODULES+File.separator+DB_FOLDER_NAME+File.separator+"bin";
	private static final String ES_HOME_PATH = SERVER_FOLDER_MODULES+File.separator+ELASTICSEARCH_FOLDER_NAME;
	private static final String ES_BIN_PATH = SERVER_FOLDER_MODULES+File.separator+ELASTICSEARCH_FOLDER_NAME+File.separator+"bin";
	private static final String DB_VAULT_PATH = SERVER_FOLDER_CONF+File.separator+SECURE_CONF_FOLDER_NAME+File.separator+"dbvault.ks";
	private static final String LOGIN_VAULT_PATH = SERVER_FOLDER_CONF+File.separator+SECURE_CONF_FOLDER_NAME+File.separator+"loginvault.ks";
	private static final String AGENT_AMQ_KS_PATH = SERVER_FOLDER_CONF+File.separator+SECURE_CONF_FOLDER_NAME+File.separator+"pnagentamq.ks";
	private static final String AGENT_AMQ_TS_PATH = SERVER_FOLDER_CONF+File.separator+SECURE_CONF_FOLDER_NAME+File.separator+"pnagentamq.ts";	

	private static final String DB_CONF_PATH = SERVER_FOLDER_CONF+File.separator+"database";
	private static final String LOCALE_CONF_PATH = SERVER_FOLDER_CONF+File.separator+"locale";
	private static final String TC_HOME_PATH = SERVER_FOLDER_MODULES+File.separator+TOMCAT_FOLDER_NAME;
	private static final String WEBAPPS_PATH = SERVER_FOLDER_MODULES+File.separator+TOMCAT_FOLDER_NAME+File.separator+SERVER_FOLDER_WEBAPPS_DEPLOY;
	private static final String MODULE_DB_HOME_PATH = SERVER_FOLDER_MODULES+File.separator+DB_FOLDER_NAME;
	private static final String MODULE_JRE_HOME_PATH = SERVER_FOLDER_MODULES+File.separator+JRE_FOLDER_NAME;
	private static final String HA_CONF_PATH = SERVER_FOLDER_CONF+File.separator+"ha";	
	private static final String MODULE_CMA_PATH = SERVER_FOLDER_MODULES+File.separator+CMA_FOLDER_NAME;	
	private static final String HA_CACHE_CNFG_FILE_PATH = HA_CONF_PATH+File.separator+"cache.conf";
	private static final String HA_LEADERELECT_CNFG_FILE_PATH = HA_CONF_PATH+File.separator+"leaderselect.conf";
	private static final String PROPS_OVERRIDE_FILE_PATH = SERVER_FOLDER_CONF+File.separator+"appproperties.override";
	private static final String PROPS_UPLOAD_FILE_PATH = SERVER_FOLDER_CONF+File.separator+"appproperties.upload";		
	private static final String TSIM_CELL_CONF_FILE_PATH = SERVER_FOLDER_CONF+File.separator+"mcell.dir";
	private static final String HA_FAILOVER_TRGRR_FILE_NAME = "failover_trigger.file";	
	private static final String HA_MASTER_DENOTE_FILE_PATH = HA_CONF_PATH+File.separator+"ha.master.node";
	private static final String HA_STANDBY_DENOTE_FILE_PATH = HA_CONF_PATH+File.separator+"ha.standby.node";
	private static final String HA_SHARED_CONF_FILE_PATH = SERVER_FOLDER_CONF+File.separator+"ha-shared.conf";
	private static final String HA_INTERNAL_CONF_FILE_PATH = HA_CONF_PATH+File.separator+"ha.conf";
	
	public static final String CMA_PNS_REG_PATH = MODULE_CMA_PATH + File.separator + "pproxy" + File.separator + "PNS"+ File.separator +"security"+File.separator+"pns.reg";
	public static final String CMA_DEL_PNS_REG_PATH = MODULE_CMA_PATH + File.separator + "pproxy" + File.separator + "PNS"+ File.separator +"security"+File.separator+"delpns.reg";
	public static final String BMC_PROACTIVENET_HOME_PATH = MODULE_CMA_PATH;
	
	public final static String MESSSAGE_QUEUE_SIZE = "messageQueueSize";
	public final static String ENTITY_SYNCH_SCHEDULE_PERIOD = "entitySynchSchedulePeriod";
	public final static String EVENTS_PRUNING_PERIOD = "EVENTS_PRUNING_PERIOD";
	public final static String OPEN_EVENTS_PRUNING_PERIOD = "openEventsPruningPeriod";
	public final static String DB_BACKUP_SCHEDULE_PERIOD = "dbBackupSchedulePeriod";
	public final static String POLICY_VALIDATION_SYNC_PERIOD = "policyValidationSyncPeriod";
	public final static String POLICY_DISABLE_ON_USER_DELETE = "policyDisableOnUserDelete";
	public final static String SYNC_ON_SSO_DELETE_ENTITY_EVENT = "syncOnSSODeleteEntityEvent";
	public final static String LOAD_BALANCER_NAME = "loadbalancername";
	public final static String NUM_OF_BACKUPS = "numOfBackups";
	public final static String DB_BACKUP_START_HOURS = "dbBackupStartHours";
	public final static String DB_BACKUP_START_MINS = "dbBackupStartMins";
	
	
	public static final String SERVER_HOME_DIR_KEY = "ts.home.dir";
	public static final String SERVER_RELEASE_INFO = "server.release.number";
	public static final String SERVER_BUILD_INFO = "server.build.number";
	public static final String SERVER_UUID = "server.uuid";
	public static final String SERVER_START_EPOCH_TIME = "server.start.epoch";
	public static final String SERVER_FQDN = "server.fqdn";
	public static final String SERVER_PORT_DATABASE_KEY = "server.port.db";	
	public static final String SERVER_PORT_EVENTGATEWAY_KEY = "server.port.egw";	
	public static final String SERVER_PORT_INDEXSRV_REST_KEY = "server.port.idx.rest";	
	public static final String SERVER_PORT_INDEXSRV_CLIENT_KEY = "server.port.idx.client";	
	public static final String SERVER_PORT_WEBSRV_HTTP_KEY = "server.port.websrv.http";
	public static final String SERVER_PORT_WEBSRV_HTTPS_KEY = "server.port.websrv.https";
	public static final String SERVER_EVENTGATEWAY_ENCRYPTION_KEY = "server.eventgateway.encryption.key";
	public static final String HA_ENABLED_FLAG_KEY = "ha.enabled";
	public static final String HA_IS_ACTIVE_NODE_KEY = "ha.active.node";
	public static final String HA_IS_MASTER_NODE_KEY = "ha.master.node";
	public static final String SHM_SERVER_STOP_KEY = "shm.server.stop";	
	public static final String SESSION_LOG_RETAIN_ENABLED_KEY = "retain.session.log";	
      
	// Constructor

	
	private AppProperties() {
		// Starts empty with no default table, so lookups see only values set later.
		mAppProperties = new Properties();
	}
	/**
	 * Provides access to an instantiated object of this class.
	 * 
	 * @return							An instance of this class
	 */
	public static AppProperties getInstance() {
		return INSTANCE;
	}
	/**
	 * Returns the live cache, so changes made through it are seen by every getter.
	 */
	public @NonNull
	Properties getAppProperties() {
		return mAppProperties;
	}
	/**
	 * Gets the property with the given key, if it exists.
	 * @param key		The key containing the name of the property
	 * @return			The property value, or an empty Optional if it is not defined
	 */
	public Optional<String> getProperty(@NonNull final String key) {
		String retValue = null;
		
		if(key!=null) {
			// The key is trimmed before lookup, so " ha.enabled " finds "ha.enabled". Values come
			// back exactly as stored.
			retValue = mAppProperties.getProperty(key.trim());
		}
		
		return Optional.ofNullable(retValue);
	}
	/**
	 * Gets the property with a given key from the application properties file. 
	 *   
	 * @param key				The key containing the name of the property
	 * @param defaultValue		The default return value if the property with name <code>key</code> value cannot be obtained
	 * @return					The property value of <code>key</code> in the application properties file or default value, if any exception occurs or key is not defined
	 */
	public Optional<String> getPropertyOrDefault(@NonNull final String key, @Nullable final String defaultValue) {
		String retValue = defaultValue;
		
		// A null or blank key returns the default without a lookup.
		if( key!=null && !key.trim().isEmpty() ) {
			retValue = mAppProperties.getProperty(key.trim());
			if(retValue==null) {
				retValue = defaultValue;
			}
		}
		
		return Optional.ofNullable(retValue);
	}
	
	/**
	 * Gets the property with a given key from the application properties file as boolean value. 
	 *   
	 * @param key					The key containing the name of the property
	 * @return						<code>true</code> if the property with name <code>key</code> is "true" (ignoring case), <code>false</code> otherwise.
	 */
	public boolean getPropertyAsBoolean(@NonNull final String key) {
		boolean retValue = false;
		
		if(key!=null) {
			final String value = mAppProperties.getProperty(key.trim());
			// Only "true", ignoring case, gives true; a missing key, "yes" or "1" all give false.
			retValue = Boolean.parseBoolean(value);
		}
		
		return retValue;
	}
	
	/**
	 * Gets the property with a given key from the application properties file as boolean value. 
	 *   
	 * @param key					The key containing the name of the property
	 * @param defaultValue			The default boolean value to be returned, if key is empty or not defined
	 * @return						The boolean value of the property with name <code>key</code> in the application properties file or default value, if key is empty or not defined in file.
	 */
	public boolean getPropertyAsBoolean(@NonNull final String key, final boolean defaultValue) {
		boolean retValue = defaultValue;
		
		if( key!=null && !key.trim().isEmpty() ) {
			final String value = mAppProperties.getProperty(key.trim());
			// A present value that is not "true" yields false, not the default; with default true,
			// "yes" returns false.
			if( value!=null ) {
				retValue = Boolean.parseBoolean(value);
			}
		}
		return retValue;
	}
	
	
	/**
	 * Gets the property with a given key from the application properties file as integer value. 
	 *   
	 * @param key					The key containing the name of the property
	 * @return						The integer value of the property with name <code>key</code> in the application properties file or -1, if the value is not a number or key is not defined in file.
	 */
	public int getPropertyAsInt(@NonNull final String key) {
		// -1 is also what a stored "-1" returns, so callers cannot tell a missing or bad value
		// from it. The value is not trimmed, so "5 " fails to parse and gives -1.
		int retValue = -1;
		
		if(key!=null) {
			final String value = mAppProperties.getProperty(key.trim());
			try {
				if(value!=null) {
					retValue = Integer.parseInt(value);
				}
			} catch (NumberFormatException numFormatEx) {
				// Do nothing, return the retValue as default value
			}
		}
		
		return retValue;
	}
	
	/**
	 * Gets the property with a given key from the application properties file as integer value. 
	 *   
	 * @param key					The key containing the name of the property
	 * @param defaultValue			The default integer value to be returned, if any exception occurs or key is not defined
	 * @return						The integer value of the property with name <code>key</code> in the application properties file or default value, if any exception occurs or key is not defined in file.
	 */
	public int getPropertyAsInt(@NonNull final String key, final int defaultValue) {
		int retValue = defaultValue;
		
		if( key!=null && !key.trim().isEmpty() ) {
			final String value = mAppProperties.getProperty(key.trim());
			
			try {
				if(value!=null) {
					retValue = Integer.parseInt(value);
				}
				else {
					retValue = defaultValue;
				}
			} catch (NumberFormatException numFormatEx) {
				// Do nothing, return the defaultValue
			}
		}
		return retValue;
	}

	/**
	 * Accepts the parsed value only when min <= value <= max, otherwise returns the default. With
	 * min 1 and max 10, "0" gives the default and "10" gives 10. The default itself is not checked
	 * against the range.
	 */
	public int getPropertyAsInt(@NonNull final String key, final int defaultValue, final int min, final int max) {
		int retValue = defaultValue;
		
		if( key!=null && !key.trim().isEmpty() ) {
			final String value = mAppProperties.getProperty(key.trim());
			
			try {
				if(value!=null) {
					// return the value only when it is between min and max inclusively
					// otherwise return defaultValue
					retValue = Integer.parseInt(value);
				    if(retValue < min || retValue > max) {
					    retValue = defaultValue;
					}
				}
			} catch (NumberFormatException numFormatEx) {
				// Do nothing, return the defaultValue
			}
		}
		return retValue;
	}
	
	
	public void setProperties(@NonNull final Properties props) {
		if(props!=null) {
			props.forEach((key, value) -> {
				// Every key and value must be a String or the cast throws ClassCastException.
				// Entries are merged: matching keys are overwritten and keys absent from props are
				// kept.
				mAppProperties.setProperty((String)key, (String)value);
			});
		}
	}
		
	public void setProperty(@NonNull final String key, @NonNull final String value) { 
		// A null key or value is ignored silently rather than reaching Properties, which rejects
		// nulls.
		if( value!=null && key!=null ) {
			mAppProperties.setProperty(key, value);
		}
	}
	
	
	/**
	 * Stores a new value or updates an existing value saved for a key in the site local configuration table in database and in the in memory property cache.
	 * @param key		The key to be stored or updated
	 * @param value		The new value to be stored for key <code>key</code>
	 */
	public void writeSiteLocalConfiguration(@NonNull final String key, @NonNull final String value) {
		// The database row is written first and the in-memory cache is updated only when that
		// write reports success. On an SQLException the cache keeps its old value and nothing is
		// thrown to the caller. The cache receives the trimmed key and the value as passed, while
		// the row holds the trimmed forms.
		Connection dbConn = null;		
		try {
			dbConn = DatabaseUtil.getDatabaseConnection();
			final boolean writeSuccess = writeSiteLocalConfiguration(dbConn, key, value);
			if(writeSuccess) {
				mAppProperties.setProperty(key.trim(), value);
			}
		} catch(SQLException sqlEx) {
			LOGGER.error("BMC_TS-PL000008E", key);
			LOGGER.error("BMC_TS-PL000009F", sqlEx);
		} finally {
			// The connection is closed whether or not the write succeeded; a failing close is
			// logged, not rethrown.
			if(dbConn!=null) {
				try {
					dbConn.close();
				} catch (SQLException e) {
					LOGGER.error("BMC_TS-PL000009F", e);
				}
			}
		}
	}
	
	public @NonNull String getServerHome() {
		// Null until setServerHome runs; the path getters below then build strings starting with
		// the text "null".
		return mAppProperties.getProperty(SERVER_HOME_DIR_KEY);
	}
	public @NonNull String getServerBinFolder() {
		// With server home "/opt/ts" and '/' as separator this gives "/opt/ts/bin".
		return getServerHome()+File.separator+SERVER_FOLDER_BIN;		
	}
	
	public @NonNull String getServerTempFolder() {
		return getServerTempFolder(getServerHome());		
	}
	
	public @NonNull String getDBBinFolder() {
		return getDBBinFolder(getServerHome());
	}

	public @NonNull String getServerConfFolder() {
		return getServerHome()+File.separator+SERVER_FOLDER_CONF;
	}
	public @NonNull String getServerDataFolder() {
		return getServerHome()+File.separator+SERVER_FOLDER_DATA;
	}
	public @NonNull String getDBDataFolder() {
		return getDBDataFolder(getServerHome());
	}
	public @NonNull String getServerLogsFolder() {
		return getServerLogsFolder(getServerHome());
	}
	public @NonNull String getDBVaultFile() {
		return getServerHome()+File.separator+DB_VAULT_PATH;
	}
	public @NonNull String getComponetTypeFolder() {
		return getServerHome()+File.separator+COMPONENTTYPE_FOLDER_NAME;
	}
	public @NonNull String getTomcatFolder() {
		return getServerHome()+File.separator+TC_HOME_PATH;
	}
	public @NonNull String getCmaModuleFolder() {
		return getServerHome()+File.separator+MODULE_CMA_PATH;
	}
	public @NonNull String getHighAvailabilityCacheConfigurationFile() {
		return getServerHome()+File.separator+HA_CACHE_CNFG_FILE_PATH;
	}
	public @NonNull String getHighAvailabilityLeaderElectConfigurationFile() {
		return getServerHome()+File.separator+HA_LEADERELECT_CNFG_FILE_PATH;
	}
	
	public final @NonNull String getLocaleConfFolder() {
		return getServerHome()+File.separator+LOCALE_CONF_PATH;
	}
	public final @NonNull String getPropertiesOverrideFile() {
		return getServerHome()+File.separator+PROPS_OVERRIDE_FILE_PATH;
	}
	public final @NonNull String getPropertiesUploadFile() {
		return getServerHome()+File.separator+PROPS_UPLOAD_FILE_PATH;
	}
	public final @NonNull String getTSIMCellConfigurationFile() {
		return getServerHome()+File.separator+TSIM_CELL_CONF_FILE_PATH;
	}
	public final @NonNull String getDBFailoverTriggerFile() {
		// Lives inside the database data folder, e.g. "/opt/ts/data/pgsql/failover_trigger.file".
		return getDBDataFolder()+File.separator+HA_FAILOVER_TRGRR_FILE_NAME;
	}

	
	public static boolean isWindows() {
		// Substring match on the lower-cased OS name, so "Windows 10" matches.
		return (System.getProperty("os.name").toLowerCase().indexOf("win") != -1);
	}
	
	public static boolean isLinux() {
		String osName = System.getProperty("os.name").toLowerCase();
		
		// "Linux" matches through "nux".
		return (osName.indexOf("nix") != -1 || osName.indexOf("nux") != -1);
	}

	// Static path getters relative to a given server home
	public final static @NonNull String getDBDataFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+SERVER_FOLDER_DATA+File.separator+DB_FOLDER_NAME;
	}
	public final static @NonNull String getServerConfFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+SERVER_FOLDER_CONF;
	}
	public final static @NonNull String getServerServicesConfFolder(@NonNull final String serverHome) {
		return getServerConfFolder(serverHome)+File.separator+SERVER_FOLDER_CONF_SERVICES;
	}
	public final static @NonNull String getDatabaseConfFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+DB_CONF_PATH;
	}
	public final static @NonNull String getLocaleConfFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+LOCALE_CONF_PATH;
	}
	public final static @NonNull String getLibFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+SERVER_FOLDER_LIB;
	}
	public final static @NonNull String getLibDependenciesFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+SERVER_FOLDER_LIB_DEPENDENCIES;
	}
	public final static @NonNull String getDBTxnLogFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+SERVER_FOLDER_DATA+File.separator+DB_TXNLOG_FOLDER_NAME;
	}
	public final static @NonNull String getDBBinFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+DB_BIN_PATH;
	}		
	public final static @NonNull String getServerLogsFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+SERVER_FOLDER_LOGS;
	}	
	public final static @NonNull String getDBCmdExecLogFile(@NonNull final String serverHome) {
		return getServerLogsFolder(serverHome)+File.separator+"dbcmdexec.log";
	}	
	public final static @NonNull String getDBVaultFile(@NonNull final String serverHome) {
		return serverHome+File.separator+DB_VAULT_PATH;
	}
	public final static @NonNull String getLoginVaultFile(@NonNull final String serverHome) {
		return serverHome+File.separator+LOGIN_VAULT_PATH;
	}
	public static String getSecureDirectoryPath(final String serverHome) {
		return serverHome+File.separator+SERVER_FOLDER_CONF+File.separator+SECURE_CONF_FOLDER_NAME;
	}
	public static String getPNAgentTrustStorePath(final String serverHome){
		return serverHome+File.separator+AGENT_AMQ_TS_PATH;
	}
	public final static @NonNull String getServerTempFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+SERVER_FOLDER_TMP;
	}
	public final static @NonNull String getDBBackupFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+SERVER_FOLDER_DATA+File.separator+DB_BACKUP_FOLDER;
	}
	public final static @NonNull String getServerWebAppsFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+WEBAPPS_PATH;
	}
	public final static @NonNull String getServerModulesFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+SERVER_FOLDER_MODULES;
	}
	public final static @NonNull String getServerModulePgsqlFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+MODULE_DB_HOME_PATH;
	}
	public final static @NonNull String getServerModuleJREFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+MODULE_JRE_HOME_PATH;
	}
	public final static @NonNull String getServerModuleElasticSearchHomeFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+ES_HOME_PATH;
	}
	public final static @NonNull String getServerModuleElasticSearchBinFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+ES_BIN_PATH;
	}
	public final static @NonNull String getServerModuleTomcatFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+TC_HOME_PATH;
	}
	public final static @NonNull String getServerModuleCMAFolder(@NonNull final String serverHome) {
		return serverHome+File.separator+MODULE_CMA_PATH;
	}
	
	/**
	 * Returns false without touching the database when the connection is null, the key is null or
	 * blank, or the value is null. Key and value are trimmed before they are stored, so " a " is
	 * written as "a". An SQLException from any statement propagates to the caller.
	 */
	public static boolean writeSiteLocalConfiguration(@NonNull final Connection dbConn, @NonNull String key, @NonNull String value) throws SQLException {
		boolean retValue = false;
		
		if(dbConn!=null && key!=null && !key.trim().equals("") && value!=null) {
			key = key.trim();
			value = value.trim();
			
			PreparedStatement stmt = dbConn.prepareStatement("SELECT value FROM sitelocalconfiguration WHERE key = ?");
			stmt.setString(1, key);
			boolean updateExistingRow = false;
			ResultSet rs = stmt.executeQuery();
			// One matching row is enough to choose UPDATE over INSERT; the row's content is not
			// read.
			if (rs.next()) {
				updateExistingRow = true;
			}
			rs.close();
			stmt.close();
			
			// The INSERT lists value before key so that parameter 1 is the value and parameter 2
			// is the key in both statements, letting one set of bindings serve either query.
			String insertQuery = "INSERT INTO sitelocalconfiguration (value, key) VALUES (?, ?)";
			String updateQuery = "UPDATE sitelocalconfiguration SET value = ? WHERE key = ?";
		    PreparedStatement pStmt = dbConn.prepareStatement( updateExistingRow ? updateQuery: insertQuery);
			pStmt.setString(1, value);
			pStmt.setString(2, key);
			pStmt.execute();
			pStmt.close();
			// True once the statement has executed, whatever the affected row count.
			retValue = true;
		}
		
		return retValue;
	}
	
	/**
	 * The server home must be set before loading, because the dbvault path is derived from it.
	 */
	public void setServerHome(@NonNull final String serverHome) {
		setProperty(SERVER_HOME_DIR_KEY, serverHome);
		loadDBProperties();
	}
	
	public void loadDBProperties() {
		final String dbFileName = getDBVaultFile();
		// The dbvault file is read as a plain properties file and its entries are merged into the
		// shared cache, replacing any keys of the same name. A missing file only logs a warning.
		try (FileReader fReader = new FileReader(dbFileName)) {
			final Properties dbVaultProps = new Properties();
			dbVaultProps.load(fReader);
			// getInstance() is this same object, so the entries land in this cache.
			getInstance().setProperties(dbVaultProps);
		} catch(FileNotFoundException fne) {
			LOGGER.warn( "Unable to load the dbvault.ks file." );
		} catch(Exception ex) {
			LOGGER.error( "BMC_TS-PL000003F", ex);
		}
	}
	public @Nullable Optional<String> getServerUUID() {
		return getProperty(SERVER_UUID);
	}	
	public @Nullable Optional<String> getServerReleaseInformation() {
		return getProperty(SERVER_RELEASE_INFO);
	}	
	public @Nullable Optional<String> getServerBuildInformation() {
		return getProperty(SERVER_BUILD_INFO);
	}	
	public @Nullable Optional<String> getTSPSHostname() throws UnknownHostException {
		// Uses the canonical name of the local host; resolution can throw UnknownHostException.
		String hostName = InetAddress.getLocalHost().getCanonicalHostName();
		
		return Optional.of(hostName);
	}
	
	public static int getStringAsIntOrDefault(@NonNull final String strValue, final int defaultValue) {
		int retValue = defaultValue;
		
		// Unlike getPropertyAsInt, the text is trimmed first, so "  42 " gives 42; null, blank or
		// non-numeric gives the default.
		if(strValue!=null && !strValue.trim().equals("")) {
			try {
				retValue = Integer.parseInt( strValue.trim() );
			} catch(NumberFormatException numFormEx) {
				// Do Nothing
			}
		}
		
		return retValue;
	}
	
	public boolean isHAEnabled() {		
		// A missing or non-"true" flag means HA is off.
		return getPropertyAsBoolean(HA_ENABLED_FLAG_KEY, false);
	}
	public boolean isHANodeActive() {
		return getPropertyAsBoolean(HA_IS_ACTIVE_NODE_KEY, false);
	}
	public boolean isHAMasterNode() {		
		return getPropertyAsBoolean(HA_IS_MASTER_NODE_KEY, false);
	}
	public boolean isSHMStopEnabled() {
		return getPropertyAsBoolean(SHM_SERVER_STOP_KEY, false);
	}
	public @NonNull String getHighAvailabilityMasterNodeDenoteFile() {
		return getServerHome()+File.separator+HA_MASTER_DENOTE_FILE_PATH;
	}
	public @NonNull String getHighAvailabilityStandbyNodeDenoteFile() {
		return getServerHome()+File.separator+HA_STANDBY_DENOTE_FILE_PATH;
	}
	public @NonNull String getHighAvailabilitySharedConfFile() {
		return getServerHome()+File.separator+HA_SHARED_CONF_FILE_PATH;
	}
	public @NonNull String getHighAvailabilityConfFile() {
		return getServerHome()+File.separator+HA_INTERNAL_CONF_FILE_PATH;
	}
	
	public @NonNull long getServerStartTimeInMillis() {
		// Throws NoSuchElementException when the start time is unset and NumberFormatException
		// when it is not a whole number.
		return Long.parseLong(getProperty(SERVER_START_EPOCH_TIME).get());
	}
	/**
	 * On an HA node that is not master, only the standby FQDN is returned, with no fallback to
	 * server.fqdn or the local hostname. Otherwise server.fqdn is used first, then the canonical
	 * local hostname, and a lookup failure yields an empty result.
	 */
	public @NonNull Optional<String> getServerFQDN() {
		// Fetch Standby FQDN from ha.conf if server is standby node
		if(isHAEnabled()) {
			if(!isHAMasterNode()) {
				final Optional<String> fqdnOpt = getHAStandbyServerFQDN();
				return fqdnOpt.isPresent() ? fqdnOpt: Optional.empty();
			}
		}
		
		Optional<String> retStr;
		try {
			retStr = getProperty(SERVER_FQDN);
			retStr = retStr.isPresent()? retStr : getTSPSHostname();
		} catch(UnknownHostException e)  {
			LOGGER.info("Error while getting FQDN. " + e.getMessage());
			retStr = Optional.empty();
		}
		return retStr;
	}
	/**
	 * The in-memory property wins; ha.conf is read only when it is absent, and the found value is
	 * cached for later calls. When the file lacks the key, setProperty ignores the null and the
	 * file is read again on the next call. A blank value from the file is returned as empty.
	 */
	public @Nullable Optional<String> getHAStandbyServerFQDN() {
		String retFQDN = null;
		
		final String secondryConfKey = "ha.standby.server.fqdn";
		final Optional<String> secondryServerOpt = getProperty(secondryConfKey);
		if(secondryServerOpt.isPresent()) {
			retFQDN = secondryServerOpt.get();
		}
		else {
			// Read ha.conf file and cache the value in the app properties
			final File haConfFile = new File( getHighAvailabilityConfFile() );
			if( haConfFile.canRead() ) {				
				Properties haProperties = new Properties();
				try (FileReader fReader = new FileReader(haConfFile)) {
					haProperties.load( fReader );
					
					retFQDN = haProperties.getProperty(secondryConfKey);
					setProperty(secondryConfKey, retFQDN);
					if(retFQDN!=null && retFQDN.trim().isEmpty()) {
						retFQDN = null;
					}
				} catch (IOException ioEx) {
					LOGGER.error("BMC_TS-CA000027E", ioEx);
				}
			}
		}
		
		return Optional.ofNullable(retFQDN);
	}
	
	/**
	 * Same lookup and caching rules as the standby variant, using the master key.
	 */
	public @Nullable Optional<String> getHAPrimaryServerFQDN() {
		String retFQDN = null;
		
		final String primaryConfKey = "ha.master.server.fqdn";
		final Optional<String> secondryServerOpt = getProperty(primaryConfKey);
		if(secondryServerOpt.isPresent()) {
			retFQDN = secondryServerOpt.get();
		}
		else {
			// Read ha.conf file and cache the value in the app properties
			final File haConfFile = new File( getHighAvailabilityConfFile() );
			if( haConfFile.canRead() ) {				
				Properties haProperties = new Properties();
				try (FileReader fReader = new FileReader(haConfFile)) {
					haProperties.load( fReader );
					
					retFQDN = haProperties.getProperty(primaryConfKey);
					setProperty(primaryConfKey, retFQDN);
					if(retFQDN!=null && retFQDN.trim().isEmpty()) {
						retFQDN = null;
					}
				} catch (IOException ioEx) {
					LOGGER.error("BMC_TS-CA000027E", ioEx);
				}
			}
		}
		
		return Optional.ofNullable(retFQDN);
	}
	/**
	 * With HA enabled the integration host is the load balancer name only, empty when unset;
	 * otherwise it is the server FQDN.
	 */
	public @NonNull Optional<String> getIntegrationHostName() {
		if(isHAEnabled()) {
			final Optional<String> fqdnOpt = getProperty(LOAD_BALANCER_NAME);
			return fqdnOpt.isPresent() ? fqdnOpt: Optional.empty();
		}
		return getServerFQDN();
	}
}
