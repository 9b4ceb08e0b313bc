/*
 * Starts the cell service client at server startup. It first points log4j at a dedicated
 * properties file in the server conf folder. It then publishes JVM system properties: the conf
 * path, message buffer settings, optional SSL keystore and cipher suites, and persistency
 * settings. Finally it hands System.getProperties() to CellServiceImpl.init. The class is a
 * singleton StartupTask whose initialize drives classInit, which in turn calls the SSL and
 * persistency helpers; all state passes through global system properties, so each must be set
 * before CellServiceImpl.init runs.
 */
package com.zaldetra.truesight.platform.cell;

import com.zaldetra.sas.ngp.impl.CellServiceImpl;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class CellServcieStartup implements StartupTask {


    private static final Log LOGGER = LogManager.getInstance().getLogger(CellServcieStartup.class);

    private static final CellServcieStartup INSTANCE = new CellServcieStartup();

    private CellServcieStartup() {
    }

    public static CellServcieStartup getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean initialize() {
        LOGGER.info("Starting cell service");
        try {
        
            // Configure CellService log
            String filePath = AppProperties.getInstance().getServerConfFolder() + File.separator + "log4j_cellservice.properties";
            LOGGER.info("Cell Log4j file path -> " + filePath);
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(filePath)) {
                p.load(in);
            }
            // Reached only when the file was read completely; a failure in load skips this call
            // and log4j keeps whatever configuration it already had.
            PropertyConfigurator.configure(p);

        } catch (IOException e) {
            LOGGER.error("BMC_TS-PL000123E", e);
        }
    
        // Set outside the try so the conf path is published even when the log4j configuration
        // failed.
        System.setProperty("CELLCONFDATAPATH", AppProperties.getInstance().getServerConfFolder());

        classInit();
        LOGGER.info("Successfully started cell service");
        return true;
    }

    /**
     * Order matters here: every system property below must be set before CellServiceImpl.init,
     * which is given the JVM's system properties as its configuration.
     */
    private void classInit() {
        System.setProperty("1", "1"); //Sample
        System.setProperty("MessageBufferKeepWait", "-1"); 
        System.setProperty("MessageBufferReconnectInterval", "5");
        Optional<String> cellConnectionType = AppProperties.getInstance().getProperty("tsps.cell.conntype");
        // The match is exact after trimming and case-sensitive, so "SSL" or an absent property
        // leaves all SSL properties unset.
        if (cellConnectionType.isPresent() && cellConnectionType.get().trim().equals("ssl")) {
            setCellSystemProperties();
        }
        loadCellServicePersistencyConfigurations();

        CellServiceImpl.init(System.getProperties());
    }

	/**
	 * Everything here depends on the keystore filename property being present; when it is absent
	 * no SSL property is set, yet the completion message at the end is still logged.
	 */
	private void setCellSystemProperties() {
		AppProperties appProperties = AppProperties.getInstance();
		Optional<String> truststore = AppProperties.getInstance().getProperty("tsps.client.cell.keystore.filename");
		if(truststore.isPresent()){
			String fileName = truststore.get();
			// A present but blank filename only logs a warning; the password and cipher suites
			// below are still set.
			if (isNonEmpty(fileName)) {
				// The keystore path is the secure directory under server home plus the configured
				// file name, e.g. client.jks gives <secure dir>/client.jks.
				System.setProperty("ClientKeyStore", AppProperties.getSecureDirectoryPath(AppProperties.getInstance().getServerHome())+File.separator+fileName);
			} else {
				LOGGER.warn("tsps.client.cell.keystore.filename is not set");
			}
			Optional<String> passwordProperty = appProperties.getProperty("tsps.client.cell.keystore.password");
			if(passwordProperty.isPresent()){
				System.setProperty("ClientKeyStorePassword", passwordProperty.get());
			} else {
				LOGGER.warn("tsps.client.cell.keystore.password is not set");
			}
		
			Optional<String> suitesProperty = appProperties.getProperty("tsps.client.cell.enabledsuites");
			if(suitesProperty.isPresent()){
				System.setProperty("enabledsuites", suitesProperty.get());
			} else {
				// Without a configured list, a single fixed cipher suite is used.
				System.setProperty("enabledsuites", "TLS_RSA_WITH_AES_128_CBC_SHA256");
			}
		}
        LOGGER.info("CELL CLIENT INITIALIZATION (SSL) COMPLETED");
	}

    /**
     * True only for non-null text with at least one non-whitespace character, e.g. "  " gives
     * false.
     */
    private boolean isNonEmpty(String string) {
		return string != null && string.trim().length() > 0;
	}

	/**
	 * Builds key-to-default pairs and lets AppProperties override each default. It publishes every
	 * result as a system property named by the key's last dot segment.
	 */
	private void loadCellServicePersistencyConfigurations() {
        LOGGER.debug(() -> " in loadCellServicePersistencyConfigurations");

        Map<String, String> cellServicePersistProperties = new HashMap<>();
        cellServicePersistProperties.put(CELLSERVICE_PERSISTENCY_ENABLED, CELLSERVICE_PERSISTENCY_ENABLED_DEFAULT_VALUE);
        cellServicePersistProperties.put(CELLSERVICE_PERSISTENCY_LEVEL, CELLSERVICE_PERSISTENCY_LEVEL_DEFAULT_VALUE);
        cellServicePersistProperties.put(CELLSERVICE_PERSISTENCY_FILENAME, CELLSERVICE_PERSISTENCY_FILENAME_DEFAULT_VALUE);
        cellServicePersistProperties.put(CELLSERVICE_PERSISTENCY_CLEANUPSIZE_THRESHOLD,
                CELLSERVICE_PERSISTENCY_CLEANUPSIZE_THRESHOLD_DEFAULT_VALUE);
        cellServicePersistProperties.put(CELLSERVICE_PERSISTENCY_CLEANUP_GARBAGE_THRESHOLD,
                CELLSERVICE_PERSISTENCY_CLEANUP_GARBAGE_THRESHOLD_DEFAULT_VALUE);
        cellServicePersistProperties.put(CELLSERVICE_PERSISTENCY_DISCONNECT_REMOVES_MESSAGES,
                CELLSERVICE_PERSISTENCY_DISCONNECT_REMOVES_MESSAGES_DEFAULT_VALUE);
        cellServicePersistProperties.put(CELLSERVICE_PERSISTENCY_CLEANUP_REUSE_FILE,
                CELLSERVICE_PERSISTENCY_CLEANUP_REUSE_FILE_DEFAULT_VALUE);
        cellServicePersistProperties.put(CELLSERVICE_PERSISTENCY_STATISTICS_LEVEL,
                CELLSERVICE_PERSISTENCY_STATISTICS_LEVEL_DEFAULT_VALUE);

        AppProperties objAppProperties =AppProperties.getInstance();

        // HashMap iteration order is unspecified, but each key maps to a distinct property name,
        // so the order of the setProperty calls does not change the outcome.
        for (Iterator<String> it = cellServicePersistProperties.keySet().iterator(); it.hasNext();) {
            String strProp = it.next();
            // The default passed in is the map value, so an unconfigured key yields its constant,
            // e.g. cellservice.PersistencyLevel yields HIGH.
            String value = objAppProperties.getPropertyOrDefault(strProp, cellServicePersistProperties.get(strProp)).get();

            int index = strProp.lastIndexOf('.');
            // E.g. "cellservice.PersistencyCleanupSizeThreshold" becomes
            // "PersistencyCleanupSizeThreshold"; a key without a dot would be kept whole, since
            // lastIndexOf returns -1.
            String strPropToSet = strProp.substring(index + 1).trim();

            if (strProp.equals(CELLSERVICE_PERSISTENCY_FILENAME)) {
                // The file name, whether configured or default, is always taken relative to the
                // server data folder, e.g. the default tsps becomes <data folder>/tsps.
                value = AppProperties.getInstance().getServerDataFolder() + File.separator + value;
            }
            LOGGER.info("loadCellServicePersistencyConfigurations Setting up Cell Persistency Properties=" + strPropToSet
                    + "::" + value);
            System.setProperty(strPropToSet, value);
        }

    }

    /**
     * Keys looked up in AppProperties; only the text after the last dot becomes the system
     * property name.
     */
    private static final String CELLSERVICE_PERSISTENCY_ENABLED = "cellservice.PersistencyEnabled";
    private static final String CELLSERVICE_PERSISTENCY_LEVEL = "cellservice.PersistencyLevel";
    private static final String CELLSERVICE_PERSISTENCY_FILENAME = "cellservice.PersistencyFileName";
    private static final String CELLSERVICE_PERSISTENCY_CLEANUPSIZE_THRESHOLD = "cellservice.PersistencyCleanupSizeThreshold";
    private static final String CELLSERVICE_PERSISTENCY_CLEANUP_GARBAGE_THRESHOLD = "cellservice.PersistencyCleanupGarbageThreshold";
    private static final String CELLSERVICE_PERSISTENCY_DISCONNECT_REMOVES_MESSAGES = "cellservice.PersistencyDisconnectRemovesMessages";
    private static final String CELLSERVICE_PERSISTENCY_CLEANUP_REUSE_FILE = "cellservice.PersistencyCleanupReuseFile";
    private static final String CELLSERVICE_PERSISTENCY_STATISTICS_LEVEL = "cellservice.PersistencyStatisticsLevel";

    /**
     * Defaults used when AppProperties has no value for the matching key; all are strings because
     * they go straight into system properties.
     */
    private static final String CELLSERVICE_PERSISTENCY_ENABLED_DEFAULT_VALUE = "Yes";
    private static final String CELLSERVICE_PERSISTENCY_LEVEL_DEFAULT_VALUE = "HIGH";
    private static final String CELLSERVICE_PERSISTENCY_FILENAME_DEFAULT_VALUE = "tsps";
    private static final String CELLSERVICE_PERSISTENCY_CLEANUPSIZE_THRESHOLD_DEFAULT_VALUE = "100000";
    private static final String CELLSERVICE_PERSISTENCY_CLEANUP_GARBAGE_THRESHOLD_DEFAULT_VALUE = "40";
    private static final String CELLSERVICE_PERSISTENCY_DISCONNECT_REMOVES_MESSAGES_DEFAULT_VALUE = "false";
    private static final String CELLSERVICE_PERSISTENCY_CLEANUP_REUSE_FILE_DEFAULT_VALUE = "false";
    private static final String CELLSERVICE_PERSISTENCY_STATISTICS_LEVEL_DEFAULT_VALUE = "LOW";

}
