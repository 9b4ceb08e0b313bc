/*
 * Sets up and tears down high availability for a master/standby server pair. It loads the pair
 * settings from a properties file and fills in the master database credentials from application
 * properties. It then checks the fields and rewrites the Elasticsearch, cache, leader-election and
 * PostgreSQL configuration files, writing HA flags into the database configuration table. It can
 * also copy the database from the peer host with pg_basebackup and write the recovery file and
 * port afterwards. All methods are static and share no state. Each step reports a
 * ConfigurationStepResult, and later steps mostly run only when the earlier ones report success.
 */
package com.zaldetra.truesight.api.install.highavailability;

import com.zaldetra.truesight.api.install.ConfigurationStepResult;
import com.zaldetra.truesight.api.install.InstallationUtil;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.DatabaseUtil;
import com.zaldetra.truesight.api.util.FileManagerUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Static helpers only; the single field is the logger, so calls from several threads share nothing
 * but logging and the files and tables they write.
 */
public class HAConfigurationManager {
    private static final Log mLogger = LogManager.getInstance().getLogger(HAConfigurationManager.class);

    /**
     * Fills the master database user name and password from the application property keys
     * "identity" and "secret"; an absent key sets null, which isValidConfiguration later reports
     * as an invalid master database username or password. The tsHome argument is not read.
     */
    public static void populateMasterHAConfiguration(@NonNull String tsHome, @NonNull HAConfiguration haConfiguration) {
        if (haConfiguration != null) {
            haConfiguration.setMasterServerDatabaseUserName(AppProperties.getInstance().getProperty("identity")
                    .orElse(null));
            haConfiguration.setMasterServerDatabaseUserPasswd(AppProperties.getInstance().getProperty("secret")
                    .orElse(null));
        }
    }

    /**
     * canRead is false for a missing file as well as an unreadable one, so both cases skip loading
     * and return null.
     */
    public static @Nullable HAConfiguration getConfiguration(@NonNull String filePath) {
        HAConfiguration retConfiguration = null;
        File configFile = new File(filePath);
        if (configFile.canRead()) {
            Properties props = new Properties();
            // try-with-resources closes the reader even when load or the HAConfiguration
            // constructor throws.
            try (FileReader reader = new FileReader(configFile)) {
                props.load(reader);
                retConfiguration = new HAConfiguration(props);
                mLogger.info("Read the HA configuration information at [" + filePath + "]");
            } catch (Exception ex) {
                mLogger.error("", ex);
            }
        }
        return retConfiguration;
    }

    /**
     * Checks fields in a fixed order, and only the first failing field's message is returned; for
     * example, a blank master FQDN and a bad standby port yield only "Invalid Master server FQDN
     * value". The result starts as success and is replaced only on a failure.
     */
    public static @NonNull ConfigurationStepResult isValidConfiguration(@NonNull HAConfiguration haConfg) {
        ConfigurationStepResult retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
        if (haConfg != null) {
            String masterFQDN = haConfg.getMasterServerFQDN();
            int masterCacheReplPort = haConfg.getMasterServerCacheReplicationPort();
            int masterControlPort = haConfg.getMasterServerControlPort();
            String masterDBUserName = haConfg.getMasterServerDatabaseUserName();
            String masterDBPasswd = haConfg.getMasterServerDatabaseUserPasswd();
            int masterDBListenPort = haConfg.getMasterServerDatabaseListenPort();
            String uniqueServerPairName = haConfg.getUniqueServerPairName();
            String standbyFQDN = haConfg.getStandbyServerFQDN();
            int standbyCacheReplPort = haConfg.getStandbyServerCacheReplicationPort();
            int standbyDBListenPort = haConfg.getStandbyServerDBListenPort();
            int standbyControlPort = haConfg.getStandbyServerControlPort();
            // Strings are trimmed before the empty test, so a value of only spaces such as "   "
            // counts as missing; this holds for the password too.
            if (masterFQDN != null && !masterFQDN.trim().equals("")) {
                // Ports must lie in 1..65535 inclusive: 0 and negative values fail, as does 65536,
                // while 65535 passes.
                if (masterCacheReplPort > 0 && masterCacheReplPort <= 65535) {
                    if (masterControlPort > 0 && masterControlPort <= 65535) {
                        if (masterDBUserName != null && !masterDBUserName.trim().equals("")) {
                            if (masterDBPasswd != null && !masterDBPasswd.trim().equals("")) {
                                if (masterDBListenPort > 0 && masterDBListenPort <= 65535) {
                                    if (uniqueServerPairName != null && !uniqueServerPairName.trim().equals("")) {
                                        if (standbyFQDN != null && !standbyFQDN.trim().equals("")) {
                                            if (standbyCacheReplPort > 0 && standbyCacheReplPort <= 65535) {
                                                if (standbyDBListenPort > 0 && standbyDBListenPort <= 65535) {
                                                    // The standby control port is the last check, so it
                                                    // is tested in inverted form: when it is in range
                                                    // the success result built at the start is kept.
                                                    if (standbyControlPort <= 0 || standbyControlPort > 65535) {
                                                        retResult = new ConfigurationStepResult("isValidConfiguration",
                                                                ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Invalid Standby control port");
                                                    }
                                                } else {
                                                    retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                                                            "Invalid Standby database listen port");
                                                }
                                            } else {
                                                retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                                                        "Invalid Standby cache replication port");
                                            }
                                        } else {
                                            retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                                                    "Invalid Standby server FQDN value");
                                        }
                                    } else {
                                        retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                                                "Invalid Unique server pair value");
                                    }
                                } else {
                                    retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                                            "Invalid Master database listen port");
                                }
                            } else {
                                retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                                        "Invalid Master database password");
                            }
                        } else {
                            retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                                    "Invalid Master database username");
                        }
                    } else {
                        retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                                "Invalid Master control port");
                    }
                } else {
                    retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                            "Invalid Master cache replication Port");
                }
            } else {
                retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Invalid Master server FQDN value");
            }
        } else {
            // A null configuration gets its own message, separate from every field message.
            retResult = new ConfigurationStepResult("isValidConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Invalid HA configuration information");
        }
        return retResult;
    }

    /**
     * Applies the master-side file changes by calling updateConfigFiles with isMasterNode true,
     * and all of its step results are copied into the returned list. If the file steps do not
     * pass, the list ends there, without a configureServerForHA entry and without any database
     * write.
     */
    public static @NonNull List<ConfigurationStepResult> configureServerForHA(@NonNull String serverHome,
            @NonNull HAConfiguration haConfiguration) {
        List<ConfigurationStepResult> retResultList = new ArrayList<>();
        if (haConfiguration != null) {
            List<ConfigurationStepResult> fileConfigurationResultList = updateConfigFiles(serverHome, true,
                    haConfiguration);
            retResultList.addAll(fileConfigurationResultList);
            if (InstallationUtil.isConfigurationStepSuccess(fileConfigurationResultList)) {
                // Writes the shared HA properties file before touching the database, so that file
                // exists even when the later flag writes fail.
                FileManagerUtil.generateConfigurationFile(AppProperties.getInstance()
                        .getHighAvailabilitySharedConfFile(), getHAConfigurationAsProperties(haConfiguration));
                boolean dbWriteStatus = DatabaseUtil.writePropertyToConfigurationTable("ha.enabled", "true");
                // The &= operator on booleans does not short-circuit, so the stop flag is still
                // written when the ha.enabled write failed; either failure makes the combined
                // status false.
                dbWriteStatus &= DatabaseUtil.writePropertyToConfigurationTable("shm.server.stop", "true");
                if (dbWriteStatus) {
                    retResultList.add(new ConfigurationStepResult("configureServerForHA", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS));
                } else {
                    retResultList.add(new ConfigurationStepResult("configureServerForHA", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                            "Failed to update HA flag in database"));
                }
            }
        }
        return retResultList;
    }

    /**
     * Runs the Elasticsearch, cache and leader-election steps in order for either node type, and
     * adds the PostgreSQL step only on the master. For example, a standby whose cache step fails
     * returns two entries: the Elasticsearch success and the cache failure. The IP-stack step at
     * the end is appended regardless of how the earlier steps went.
     */
    public static @NonNull List<ConfigurationStepResult> updateConfigFiles(@NonNull String serverHome,
            boolean isMasterNode, @NonNull HAConfiguration haConfiguration) {
        List<ConfigurationStepResult> retResultList = new ArrayList<>();
        if (haConfiguration != null) {
            // Each step only runs when the previous one succeeded
            ConfigurationStepResult esUpdateResult = updateElasticSearchConfiguration(serverHome, isMasterNode,
                    haConfiguration);
            retResultList.add(esUpdateResult);
            if (InstallationUtil.isConfigurationStepSuccess(esUpdateResult)) {
                ConfigurationStepResult cacheUpdateResult = updateCacheConfiguration(serverHome, isMasterNode,
                        haConfiguration);
                retResultList.add(cacheUpdateResult);
                if (InstallationUtil.isConfigurationStepSuccess(cacheUpdateResult)) {
                    ConfigurationStepResult leaderSelectUpdateResult = updateLeaderElectControlConfiguration(serverHome,
                            isMasterNode, haConfiguration);
                    retResultList.add(leaderSelectUpdateResult);
                    // Only the master gets replication settings and host-based authentication in
                    // PostgreSQL; a standby's database is configured through the recovery file
                    // later instead.
                    if (isMasterNode && InstallationUtil.isConfigurationStepSuccess(leaderSelectUpdateResult)) {
                        ConfigurationStepResult pgsUpdateResult = updatePostgresDBConfiguration(serverHome,
                                haConfiguration);
                        retResultList.add(pgsUpdateResult);
                    }
                }
            }
            // The node marker file, the per-node HA properties file and, on a standby, the
            // database vault file are written only after the step list passes. Their own outcomes
            // are not added to the list.
            if (InstallationUtil.isConfigurationStepSuccess(retResultList)) {
                FileManagerUtil.createMasterOrStandbyDenoteFile(serverHome, isMasterNode);
                FileManagerUtil.generateConfigurationFile(AppProperties.getInstance().getHighAvailabilityConfFile(),
                        getHAConfigurationAsProperties(haConfiguration));
                if (!isMasterNode) {
                    FileManagerUtil.writeDBVaultFile(serverHome, haConfiguration);
                }
            }
            // The dual-stack test comes first, so a host that reports both stacks takes the IPv4
            // preference branch even if it would also count as IPv6. A pure IPv4 host adds no
            // entry.
            if (InstallationUtil.isDualStack()) {
                mLogger.info("the machine is dualstack setting to prefer ipv4 address for java");
                ConfigurationStepResult updateCSRConfFiletoSetIPv4Stack = FileManagerUtil.updateCSRConfFiletoSetIPv4Stack();
                retResultList.add(updateCSRConfFiletoSetIPv4Stack);
            } else if (InstallationUtil.isPureIPV6Stack()) {
                mLogger.info("the machine is Pure IPV6 setting to prefer ipv6 address for java");
                ConfigurationStepResult updateCSRConfFiletoSetIPv6Stack = FileManagerUtil.updateCSRConfFiletoSetIPv6Stack();
                retResultList.add(updateCSRConfFiletoSetIPv6Stack);
            } else {
                mLogger.info("the machine is Pure IPV4 ");
            }
        }
        return retResultList;
    }

    /**
     * The result is never null. If the cluster.name write fails, the hosts write is skipped and
     * the second if builds a failure. If the hosts write fails, the success built just before is
     * overwritten with a failure.
     */
    private static ConfigurationStepResult updateElasticSearchConfiguration(@NonNull String serverHome,
            boolean isMasterNode, @NonNull HAConfiguration haConfiguration) {
        ConfigurationStepResult retResult = null;
        // Both nodes use the unique pair name as the cluster name, which is what lets the two
        // index servers join one cluster.
        boolean writeStatus = FileManagerUtil.writeIndexServerPropertyToFile(serverHome, "cluster.name",
                haConfiguration.getUniqueServerPairName());
        if (writeStatus) {
            // Each node discovers the other node of the pair
            if (isMasterNode) {
                // The value is written as a one-element bracketed list, e.g. "[host-b]" for a
                // standby FQDN of host-b.
                writeStatus = FileManagerUtil.writeIndexServerPropertyToFile(serverHome,
                        "discovery.zen.ping.unicast.hosts", "[" + haConfiguration.getStandbyServerFQDN() + "]");
            } else {
                writeStatus = FileManagerUtil.writeIndexServerPropertyToFile(serverHome,
                        "discovery.zen.ping.unicast.hosts", "[" + haConfiguration.getMasterServerFQDN() + "]");
            }
            retResult = new ConfigurationStepResult("updateElasticSearchConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
        }
        if (!writeStatus) {
            retResult = new ConfigurationStepResult("updateElasticSearchConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED);
        }
        return retResult;
    }

    /**
     * Wraps a single cache-file write into a named step result; the node role and pair settings
     * are passed through unchanged.
     */
    private static ConfigurationStepResult updateCacheConfiguration(@NonNull String serverHome, boolean isMasterNode,
            @NonNull HAConfiguration haConfiguration) {
        ConfigurationStepResult retResult = null;
        boolean writeStatus = FileManagerUtil.writeCacheConfiguration(serverHome, isMasterNode, haConfiguration);
        if (writeStatus) {
            retResult = new ConfigurationStepResult("updateCacheConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
        } else {
            retResult = new ConfigurationStepResult("updateCacheConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED);
        }
        return retResult;
    }

    /**
     * Same wrapping as the cache step, for the leader-election control file.
     */
    private static ConfigurationStepResult updateLeaderElectControlConfiguration(@NonNull String serverHome,
            boolean isMasterNode, @NonNull HAConfiguration haConfiguration) {
        ConfigurationStepResult retResult = null;
        boolean writeStatus = FileManagerUtil.writeLeaderSelectConfiguration(serverHome, isMasterNode, haConfiguration);
        if (writeStatus) {
            retResult = new ConfigurationStepResult("updateLeaderElectControlConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
        } else {
            retResult = new ConfigurationStepResult("updateLeaderElectControlConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED);
        }
        return retResult;
    }

    private static ConfigurationStepResult updatePostgresDBConfiguration(@NonNull String serverHome,
            @NonNull HAConfiguration haConfiguration) {
        ConfigurationStepResult retResult = null;
        // Replication settings; stops at the first failed write and reverts the file
        boolean writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "listen_addresses", "'*'");
        if (writeStatus) {
            // Each following write runs only if every earlier one succeeded, so the first failure
            // skips the rest; the writes are applied in the order listed.
            writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "wal_level", "hot_standby");
        }
        if (writeStatus) {
            writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "max_wal_senders", "3");
        }
        if (writeStatus) {
            writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "max_wal_size", "384MB");
        }
        if (writeStatus) {
            writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "wal_keep_size", "128MB");
        }
        if (writeStatus) {
            writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "hot_standby", "on");
        }
        if (writeStatus) {
            writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "archive_mode", "on");
        }
        if (writeStatus) {
            // The archive command is a shell command that does nothing and exits with status zero,
            // so archiving with archive_mode on always reports success without keeping WAL files.
            writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "archive_command", "'cd .'");
        }
        // Reverting happens only on a property write failure. When all property writes pass but
        // the host-based authentication write fails, only that file is reverted and the property
        // edits remain.
        if (!writeStatus) {
            FileManagerUtil.revertPostgresPropertyFile(serverHome);
        }
        if (writeStatus) {
            writeStatus = FileManagerUtil.writePostgresHostBasedAuthenticationPropertyToFile(serverHome,
                    haConfiguration);
            if (!writeStatus) {
                FileManagerUtil.revertPostgresHostBasedAuthenticationFile(serverHome);
            }
        }
        if (writeStatus) {
            retResult = new ConfigurationStepResult("updatePostgresDBConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
        } else {
            retResult = new ConfigurationStepResult("updatePostgresDBConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED);
        }
        return retResult;
    }

    /**
     * The result starts as failed and becomes success only when both the recovery file and the
     * port write succeed. A null configuration returns failed without touching any file.
     */
    public static @NonNull ConfigurationStepResult postDBDownloadMasterNodeConfiguration(@NonNull String serverHome,
            @NonNull HAConfiguration haConfiguration) {
        ConfigurationStepResult retResult = new ConfigurationStepResult("postDBDownloadMasterNodeConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED);
        if (haConfiguration != null) {
            // Cleanup must come before writing the recovery file, because the cleanup list
            // includes recovery.conf and would otherwise delete the file just written.
            cleanupStaleFilesPostDBCopy(serverHome);
            boolean writeStatus = FileManagerUtil.writePostgresRecoveryFile(serverHome, haConfiguration, false);
            if (!writeStatus) {
                // Only the recovery file is reverted. A failed port write after a good recovery
                // file leaves that file in place and returns failed.
                FileManagerUtil.revertPostgresRecoveryFile(serverHome);
            } else {
                int masterDBListenPort = haConfiguration.getMasterServerDatabaseListenPort();
                // The master keeps the master listen port from the pair settings; the port is
                // written as a decimal string, e.g. 5432 becomes "5432".
                writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "port", masterDBListenPort + "");
                if (writeStatus) {
                    retResult = new ConfigurationStepResult("postDBDownloadMasterNodeConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
                }
            }
        }
        return retResult;
    }

    /**
     * Mirrors the master variant, except that it passes true to the recovery file writer and sets
     * the database port to the standby listen port.
     */
    public static @NonNull ConfigurationStepResult postDBDownloadStandbyNodeConfiguration(@NonNull String serverHome,
            @NonNull HAConfiguration haConfiguration) {
        ConfigurationStepResult retResult = new ConfigurationStepResult("postDBDownloadStandbyNodeConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED);
        if (haConfiguration != null) {
            cleanupStaleFilesPostDBCopy(serverHome);
            boolean writeStatus = FileManagerUtil.writePostgresRecoveryFile(serverHome, haConfiguration, true);
            if (!writeStatus) {
                FileManagerUtil.revertPostgresRecoveryFile(serverHome);
            } else {
                int standbyDBListenPort = haConfiguration.getStandbyServerDBListenPort();
                writeStatus = FileManagerUtil.writePostgresPropertyToFile(serverHome, "port", standbyDBListenPort + "");
                if (writeStatus) {
                    retResult = new ConfigurationStepResult("postDBDownloadStandbyNodeConfiguration", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
                }
            }
        }
        return retResult;
    }

    // Removes leftovers of the copied database that would disturb recovery
    private static void cleanupStaleFilesPostDBCopy(@NonNull String serverHome) {
        // All five paths sit directly in the database data folder that the base backup writes
        // into.
        String backupLabelFilePath = AppProperties.getDBDataFolder(serverHome) + File.separator + "backup_label";
        String backupLabelOldFilePath = AppProperties.getDBDataFolder(serverHome) + File.separator + "backup_label.old";
        String failoverTriggerFilePath = AppProperties.getDBDataFolder(serverHome) + File.separator
                + "failover_trigger.file";
        String recoveryConfFilePath = AppProperties.getDBDataFolder(serverHome) + File.separator + "recovery.conf";
        String recoveryConfDoneFilePath = AppProperties.getDBDataFolder(serverHome) + File.separator + "recovery.done";
        // The names are fixed; adding a leftover file to clean means adding a path to this list.
        List<String> filesToBeDeletedList = Arrays.asList(new String[]{backupLabelFilePath, backupLabelOldFilePath,
                failoverTriggerFilePath, recoveryConfFilePath, recoveryConfDoneFilePath});
        // Each deletion stands alone: a file that cannot be removed, or a path that throws, is
        // skipped and the loop goes on to the next path.
        filesToBeDeletedList.stream().forEach(filePath -> {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception ex) {}
        });
    }

    /**
     * Writes only the standby recovery file: there is no cleanup and no revert here, and the port
     * is not changed. The result is success only if that single write succeeds.
     */
    public static @NonNull ConfigurationStepResult standbyNodeInitializeDBForReplication(@NonNull String serverHome,
            @NonNull HAConfiguration haConfiguration) {
        ConfigurationStepResult retResult = new ConfigurationStepResult("standbyNodeInitializeDBForReplication", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED);
        if (haConfiguration != null) {
            boolean writeStatus = FileManagerUtil.writePostgresRecoveryFile(serverHome, haConfiguration, true);
            if (writeStatus) {
                retResult = new ConfigurationStepResult("standbyNodeInitializeDBForReplication", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
            }
        }
        return retResult;
    }

    /**
     * The database flag is the gate. When ha.enabled cannot be set to false, no file is touched
     * and the list holds one failure entry.
     */
    public static List<ConfigurationStepResult> disableHighAvailability(@NonNull String serverHome) {
        List<ConfigurationStepResult> retResultList = new ArrayList<>();
        boolean dbWriteStatus = DatabaseUtil.writePropertyToConfigurationTable("ha.enabled", "false");
        if (dbWriteStatus) {
            retResultList.add(new ConfigurationStepResult("Disable HA flag in DB", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS));
            // Emptying the unicast host list to "[]" stops the index server from looking for the
            // peer. A failed write here adds no entry at all, so a missing entry is the only sign
            // of it.
            if (FileManagerUtil.writeIndexServerPropertyToFile(serverHome, "discovery.zen.ping.unicast.hosts", "[]")) {
                retResultList.add(new ConfigurationStepResult("Disable repl in ES conf file", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS));
            }
            // The marker and HA config paths come from application properties rather than
            // serverHome; deletion results are not checked.
            File masterNodeDenoteFile = new File(AppProperties.getInstance().getHighAvailabilityMasterNodeDenoteFile());
            if (masterNodeDenoteFile.exists()) {
                masterNodeDenoteFile.delete();
            }
            File standbyNodeDenoteFile = new File(AppProperties.getInstance().getHighAvailabilityStandbyNodeDenoteFile());
            if (standbyNodeDenoteFile.exists()) {
                standbyNodeDenoteFile.delete();
            }
            File internalHAConfFile = new File(AppProperties.getInstance().getHighAvailabilityConfFile());
            if (internalHAConfFile.exists()) {
                internalHAConfFile.delete();
            }
        } else {
            retResultList.add(new ConfigurationStepResult("disableHighAvailability", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED,
                    "Failed to update HA flag in database"));
        }
        return retResultList;
    }

    /**
     * Maps each configuration field to a fixed ha.* key, with ports written as decimal strings,
     * and returns null for a null configuration. Properties rejects null values with a
     * NullPointerException, so every string field must be set, as isValidConfiguration requires.
     */
    public static @Nullable Properties getHAConfigurationAsProperties(@NonNull HAConfiguration haConfiguration) {
        Properties retProperties = null;
        if (haConfiguration != null) {
            retProperties = new Properties();
            retProperties.setProperty("ha.master.server.fqdn", haConfiguration.getMasterServerFQDN());
            retProperties.setProperty("ha.master.server.cache.replication.port",
                    haConfiguration.getMasterServerCacheReplicationPort() + "");
            retProperties.setProperty("ha.master.server.db.listen.port",
                    haConfiguration.getMasterServerDatabaseListenPort() + "");
            retProperties.setProperty("ha.master.server.db.username", haConfiguration.getMasterServerDatabaseUserName());
            retProperties.setProperty("ha.master.server.db.userpassword",
                    haConfiguration.getMasterServerDatabaseUserPasswd());
            retProperties.setProperty("ha.master.server.control.port",
                    haConfiguration.getMasterServerControlPort() + "");
            retProperties.setProperty("ha.server.pair.uniquename", haConfiguration.getUniqueServerPairName());
            retProperties.setProperty("ha.standby.server.fqdn", haConfiguration.getStandbyServerFQDN());
            retProperties.setProperty("ha.standby.server.cache.replication.port",
                    haConfiguration.getStandbyServerCacheReplicationPort() + "");
            retProperties.setProperty("ha.standby.server.db.listen.port",
                    haConfiguration.getStandbyServerDBListenPort() + "");
            retProperties.setProperty("ha.standby.server.control.port",
                    haConfiguration.getStandbyServerControlPort() + "");
        }
        return retProperties;
    }

    /**
     * Replaces the local data folder with a base backup streamed from the peer. Run on the standby
     * it copies from the master's host and port; run on the master it copies from the standby's.
     * It returns true only when pg_basebackup exits with code 0.
     */
    public static boolean getDatabaseBaseBackupFromOtherHost(@NonNull String serverHome,
            @NonNull HAConfiguration haConfiguration, boolean isExecutedAtStandbyNode) {
        boolean retStatus = false;
        // Building the File performs no I/O; the log file is only written once a non-null
        // configuration is present.
        File logFile = new File(AppProperties.getServerLogsFolder(serverHome) + File.separator + "db-remote-copy.log");
        if (haConfiguration != null) {
            // Move the current data folders aside so they can be restored if the copy fails
            File dbDataFolder = new File(AppProperties.getDBDataFolder(serverHome));
            // The backup name appends the current time in milliseconds, e.g. data becomes
            // data.<millis>.backup, so repeated runs do not collide with an earlier backup.
            // pg_basebackup needs its -D target absent or empty, which moving the folder aside
            // provides.
            File dbDataBackupFolder = new File(dbDataFolder.getAbsolutePath() + "." + System.currentTimeMillis()
                    + ".backup");
            if (dbDataFolder.exists()) {
                dbDataFolder.renameTo(dbDataBackupFolder);
            }
            // The transaction log folder is moved aside as well, so both folders are either
            // replaced by the copy or restored together.
            File dbTxnDataFolder = new File(AppProperties.getDBTxnLogFolder(serverHome));
            File dbTxnDataBackupFolder = new File(dbTxnDataFolder.getAbsolutePath() + "." + System.currentTimeMillis()
                    + ".backup");
            if (dbTxnDataFolder.exists()) {
                dbTxnDataFolder.renameTo(dbTxnDataBackupFolder);
            }
            String dbHostFQDN = null;
            int dbPort = 0;
            String dbUserName = haConfiguration.getMasterServerDatabaseUserName();
            if (isExecutedAtStandbyNode) {
                dbHostFQDN = haConfiguration.getMasterServerFQDN();
                dbPort = haConfiguration.getMasterServerDatabaseListenPort();
            } else {
                dbHostFQDN = haConfiguration.getStandbyServerFQDN();
                dbPort = haConfiguration.getStandbyServerDBListenPort();
            }
            // -w never prompts for a password, so the copy fails rather than hangs when none can
            // be supplied. --wal-method=fetch puts the WAL needed for a consistent start into the copy. -v and -P
            // only add output to the log file. The master database user name is used in both
            // directions.
            String[] cmdArgs = {AppProperties.getDBBinFolder(serverHome) + File.separator + "pg_basebackup", "-h",
                    dbHostFQDN, "-p", dbPort + "", "-D", dbDataFolder.getAbsolutePath(), "-U", dbUserName, "-v", "-P",
                    "-w", "--wal-method=fetch"};
            // Arguments are passed as an array, so no shell parses them and host or user values
            // are not split on spaces.
            ProcessBuilder procBuilder = new ProcessBuilder(cmdArgs);
            // Standard error is merged into standard output, and both are appended to the same log
            // file after the header line written below.
            procBuilder.redirectErrorStream(true);
            procBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));
            FileManagerUtil.writeToFile(logFile,
                    new StringBuilder().append(new Date()).append(" ").append("Copying DB from remote host :[")
                    .append(dbHostFQDN).append("] User:[").append(dbUserName).append("]").toString());
            // Starting at -1 means a failed start or an interrupted wait counts as a failed copy
            // and triggers the folder restore.
            int exitCode = -1;
            try {
                Process process = procBuilder.start();
                // waitFor blocks until pg_basebackup ends, with no time limit.
                process.waitFor();
                exitCode = process.exitValue();
            } catch (IOException | InterruptedException ex) {}
            if (exitCode == 0) {
                retStatus = true;
            } else {
                // On failure each backup folder that exists is renamed back to its original name;
                // rename results are not checked.
                retStatus = false;
                if (dbDataBackupFolder.exists()) {
                    dbDataBackupFolder.renameTo(dbDataFolder);
                }
                if (dbTxnDataBackupFolder.exists()) {
                    dbTxnDataBackupFolder.renameTo(dbTxnDataFolder);
                }
            }
        }
        // false is also returned for a null configuration, in which case no folder is moved and no
        // command is run.
        return retStatus;
    }
}
