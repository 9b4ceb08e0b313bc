/*
 * Holds the settings for a master and standby server pair: each side's host name plus cache
 * replication, database listen and control ports, the master's database user name and password,
 * and a name shared by the pair. An instance is filled either from a Properties object keyed by
 * the public string constants, or through the setters after the no-argument constructor. Getters
 * return whatever was last stored, with no checking or defaulting at read time. Only the master
 * side carries database credentials.
 */
package com.zaldetra.truesight.api.install.highavailability;

import com.zaldetra.truesight.api.properties.AppProperties;

import java.util.Properties;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * This class has all the HA configuration that is passed as arguments.
 *
 */
public class HAConfiguration {

    /**
     * These constants are the keys the Properties constructor reads, so a caller building the
     * Properties must use these exact strings.
     */
    public static final String MASTER_SRV_FDQN = "ha.master.server.fqdn";
    public static final String MASTER_SRV_CACHE_REPL_PORT = "ha.master.server.cache.replication.port";
    public static final String MASTER_SRV_DB_LISTEN_PORT = "ha.master.server.db.listen.port";
    public static final String MASTER_SRV_DB_USERNAME = "ha.master.server.db.username";
    public static final String MASTER_SRV_DB_PASSWD = "ha.master.server.db.userpassword";
    public static final String MASTER_SRV_CONTROL_PORT = "ha.master.server.control.port";
    public static final String SERVER_PAIR_UNIQUE_NAME = "ha.server.pair.uniquename";
    public static final String STANDBY_SRV_FDQN = "ha.standby.server.fqdn";
    public static final String STANDBY_SRV_CACHE_REPL_PORT = "ha.standby.server.cache.replication.port";
    public static final String STANDBY_SRV_DB_LISTEN_PORT = "ha.standby.server.db.listen.port";
    public static final String STANDBY_SRV_CONTROL_PORT = "ha.standby.server.control.port";

    /**
     * With the no-argument constructor every port stays -1 and every string stays null until its
     * setter is called.
     */
    private String mMasterServerFDQN = null;
    private int mMasterServerCacheReplicationPort = -1;
    private int mMasterServerDBListenPort = -1;
    private String mMasterServerDBUserName = null;
    private String mMasterServerDBUserPasswd = null;
    private int mMasterServerControlPort = -1;

    private String mServerPairUniqueName = null;

    private String mStandbyServerFQDN = null;
    private int mStandbyServerCacheReplicationPort = -1;
    private int mStandbyServerDBListenPort = -1;
    private int mStandbyServerControlPort = -1;

    public HAConfiguration()
    {}

    /**
     * Each value is fetched with Properties.get and cast to String, so a key that is absent leaves
     * its string field null, and a value stored as a non-String object throws ClassCastException.
     */
    public HAConfiguration(@NonNull Properties props) throws Exception
    {
        if (props != null)
        {
            this.mMasterServerFDQN = (String) props.get(MASTER_SRV_FDQN);
            // Ports go through AppProperties.getStringAsIntOrDefault with 0 as the default
            // argument, unlike the -1 the fields start with under the other constructor.
            this.mMasterServerCacheReplicationPort = AppProperties.getStringAsIntOrDefault((String) props.get(MASTER_SRV_CACHE_REPL_PORT), 0);
            this.mMasterServerDBListenPort = AppProperties.getStringAsIntOrDefault((String) props.get(MASTER_SRV_DB_LISTEN_PORT), 0);
            this.mMasterServerDBUserName = (String) props.get(MASTER_SRV_DB_USERNAME);
            this.mMasterServerDBUserPasswd = (String) props.get(MASTER_SRV_DB_PASSWD);
            this.mMasterServerControlPort = AppProperties.getStringAsIntOrDefault((String) props.get(MASTER_SRV_CONTROL_PORT), 0);
            this.mServerPairUniqueName = (String) props.get(SERVER_PAIR_UNIQUE_NAME);
            this.mStandbyServerFQDN = (String) props.get(STANDBY_SRV_FDQN);
            this.mStandbyServerCacheReplicationPort = AppProperties.getStringAsIntOrDefault((String) props.get(STANDBY_SRV_CACHE_REPL_PORT), 0);
            this.mStandbyServerDBListenPort = AppProperties.getStringAsIntOrDefault((String) props.get(STANDBY_SRV_DB_LISTEN_PORT), 0);
            this.mStandbyServerControlPort = AppProperties.getStringAsIntOrDefault((String) props.get(STANDBY_SRV_CONTROL_PORT), 0);
        }
        else
        {
            // A null argument is rejected with a plain checked Exception, so callers of this
            // constructor must catch or declare Exception.
            throw new Exception ("Null properties is not expected.");
        }
    }

    /**
     * Setters store the given reference as is, so a later setter call silently replaces a value
     * loaded from Properties.
     */
    public void setMasterServerFQDN(@NonNull String fqdn)
    {
        mMasterServerFDQN = fqdn;
    }

    public @NonNull String getMasterServerFQDN()
    {
        return mMasterServerFDQN;
    }

    public void setMasterServerCacheReplicationPort(int portNo)
    {
        mMasterServerCacheReplicationPort = portNo;
    }

    /**
     * The returned port is whatever was stored, which may be -1, 0 or a value the caller set; no
     * range check is made here.
     */
    public @NonNull int getMasterServerCacheReplicationPort()
    {
        return mMasterServerCacheReplicationPort;
    }

    public void setMasterServerDatabaseUserName(@NonNull String userName)
    {
        mMasterServerDBUserName = userName;
    }

    public @NonNull String getMasterServerDatabaseUserName()
    {
        return mMasterServerDBUserName;
    }

    /**
     * The password is kept in this field as a String and handed back unchanged by the getter.
     */
    public void setMasterServerDatabaseUserPasswd(@NonNull String passwd)
    {
        mMasterServerDBUserPasswd = passwd;
    }

    public @NonNull String getMasterServerDatabaseUserPasswd()
    {
        return mMasterServerDBUserPasswd;
    }

    public void setMasterServerDatabaseListenPort(int portNo)
    {
        mMasterServerDBListenPort = portNo;
    }

    public @NonNull int getMasterServerDatabaseListenPort()
    {
        return mMasterServerDBListenPort;
    }

    public void setMasterServerControlPort(int portNo)
    {
        mMasterServerControlPort = portNo;
    }

    public @NonNull int getMasterServerControlPort()
    {
        return mMasterServerControlPort;
    }

    public void setStandbyServerFQDN(@NonNull String standbyFQDN)
    {
        mStandbyServerFQDN = standbyFQDN;
    }

    public @NonNull String getStandbyServerFQDN()
    {
        return mStandbyServerFQDN;
    }

    public void setStandbyServerCacheReplicationPort(int portNo)
    {
        mStandbyServerCacheReplicationPort = portNo;
    }

    public @NonNull int getStandbyServerCacheReplicationPort()
    {
        return mStandbyServerCacheReplicationPort;
    }

    public void setStandbyServerDBListenPort(int portNo)
    {
        mStandbyServerDBListenPort = portNo;
    }

    public @NonNull int getStandbyServerDBListenPort()
    {
        return mStandbyServerDBListenPort;
    }

    /**
     * Sets the value read from the SERVER_PAIR_UNIQUE_NAME key when the Properties constructor is
     * used.
     */
    public void setUniqueServerPairName(@NonNull String srvPairName)
    {
        mServerPairUniqueName = srvPairName;
    }

    public @NonNull String getUniqueServerPairName()
    {
        return mServerPairUniqueName;
    }

    public void setStandbyServerControlPort(int portNo)
    {
        mStandbyServerControlPort = portNo;
    }

    /**
     * Returns -1 if the no-argument constructor was used and this port was never set.
     */
    public @NonNull int getStandbyServerControlPort()
    {
        return mStandbyServerControlPort;
    }
}
