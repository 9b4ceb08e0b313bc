/*
 * Builds the Hibernate session factory for the PostgreSQL store and hands it to the
 * PersistenceManager. initialize first waits until the database can be reached, and only then runs
 * configureHibernate. That method reads the user and encrypted password from AppProperties, sets
 * the dialect, driver, c3p0 pool and connection properties, and registers the entity classes from
 * both registries. It then builds the factory and publishes it. Any exception during configuration
 * is logged and turned into a false result rather than thrown.
 */
package com.zaldetra.truesight.platform.components.persistence.pgsql;

import com.zaldetra.truesight.api.dto.AdvFilter;
import com.zaldetra.truesight.api.dto.AdvFilterCondition;
import com.zaldetra.truesight.api.dto.AgentSelectionFilter;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.ComponentAttributeEntity;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.EventGroup;
import com.zaldetra.truesight.api.dto.EventGroupCondition;
import com.zaldetra.truesight.api.dto.SlotOrder;
import com.zaldetra.truesight.api.dto.SlotOrderDetail;
import com.zaldetra.truesight.api.dto.UserPreference;
import com.zaldetra.truesight.api.dto.appcontext.APMNode;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationMetrics;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeAPMNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeDependency;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.appcontext.GroupContents;
import com.zaldetra.truesight.api.dto.appcontext.ParentChildGroupRelationship;
import com.zaldetra.truesight.api.dto.dashboard.DashboardEntity;
import com.zaldetra.truesight.api.dto.dashboard.DashboardFilterConfigurationsEntity;
import com.zaldetra.truesight.api.dto.dashboard.DashboardUserEntity;
import com.zaldetra.truesight.api.dto.pca.PCADBConfiguration;
import com.zaldetra.truesight.api.dto.usermgmt.ACLEntity;
import com.zaldetra.truesight.api.dto.usermgmt.AuditLogEntity;
import com.zaldetra.truesight.api.dto.usermgmt.AuthProfileEntity;
import com.zaldetra.truesight.api.dto.usermgmt.AuthprofileRBACAccessEntity;
import com.zaldetra.truesight.api.dto.usermgmt.CibasedIncidentMappingEntity;
import com.zaldetra.truesight.api.dto.usermgmt.EventBasedIncidentMappingEntity;
import com.zaldetra.truesight.api.dto.usermgmt.PermissionEntity;
import com.zaldetra.truesight.api.dto.usermgmt.RBACObjectEntity;
import com.zaldetra.truesight.api.dto.usermgmt.RoleEntity;
import com.zaldetra.truesight.api.dto.usermgmt.SSODataEntity;
import com.zaldetra.truesight.api.dto.usermgmt.UserGroupEntity;
import com.zaldetra.truesight.api.dto.usermgmt.migration.MigratedUserEntity;
import com.zaldetra.truesight.api.pca.Dependency;
import com.zaldetra.truesight.api.pca.Node;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.CredentialsManagerUtil;
import com.zaldetra.truesight.api.util.DatabaseUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;

import java.util.Arrays;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;

/**
 * PostgreSQL DB Manager and Hibernate Session Manager
 */
public final class CPPostgresSqlDBManager {

    /** The centralized logging facility.  */
    private static final Log LOGGER =  LogManager.getInstance().getLogger(CPPostgresSqlDBManager.class);

    /** The data access registry for the hibernate mapping.  */
    public static final List<Class<?>> DATA_ACCESS_OBJECT_REGISTRY =
            Arrays.asList(
                    UserPreference.class,
                    AuthProfileEntity.class,
                    PermissionEntity.class,
                    RBACObjectEntity.class,
                    RoleEntity.class,
                    ACLEntity.class,
                    AuthprofileRBACAccessEntity.class,
                    UserGroupEntity.class,
                    Group.class,
                    Application.class,
                    ComponentType.class,
                    ParentChildGroupRelationship.class,
                    Device.class,
                    ApplicationNode.class,
                    ApplicationNodeDependency.class,
                    GroupContents.class,
                    AdvFilter.class,
                    AdvFilterCondition.class,
                    EventGroup.class,
                    EventGroupCondition.class,
                    SlotOrder.class,
                    SlotOrderDetail.class,
                    PCADBConfiguration.class,
                    APMNode.class,
                    ApplicationMetrics.class,
                    ApplicationNodeAPMNode.class,
                    DashboardEntity.class,
                    DashboardUserEntity.class,
                    DashboardFilterConfigurationsEntity.class,
                    EventBasedIncidentMappingEntity.class,
                    CibasedIncidentMappingEntity.class,
                    AuditLogEntity.class,
                    SSODataEntity.class,
                    MigratedUserEntity.class,
                    Node.class,
                    Dependency.class,
                    Component.class,
                    ComponentAttributeEntity.class,
                    AgentSelectionFilter.class

            );

    /** The remote data access registry for the hibernate mapping, loaded by class name.  */
    private static final List<String> REMOTE_DATA_ACCESS_OBJECT_REGISTRY =
            Arrays.asList(
                    "com.zaldetra.unifiedadmin.domain.timeframe.TimeFrame",
                    "com.zaldetra.unifiedadmin.domain.cluster.Cluster",
                    "com.zaldetra.unifiedadmin.pecomm.cache.PatrolAgentCfgTimeLineActivity",
                    "com.zaldetra.unifiedadmin.pecomm.database.model.ClusterISMappingEntity",
                    "com.zaldetra.policy.domain.Action",
                    "com.zaldetra.policy.domain.Attribute",
                    "com.zaldetra.policy.domain.BaseDomain",
                    "com.zaldetra.policy.domain.Category",
                    "com.zaldetra.policy.domain.GenericPrimaryKey",
                    "com.zaldetra.policy.domain.Policy",
                    "com.zaldetra.policy.domain.PolicyType",
                    "com.zaldetra.policy.domain.Property",
                    "com.zaldetra.policy.domain.Type",
                    "com.zaldetra.unifiedadmin.domain.kmpush.Chunk",
                    "com.zaldetra.unifiedadmin.domain.kmpush.ChunkDeploymentStatus",
                    "com.zaldetra.tsps.core.domain.Subscriber",
                    "com.zaldetra.unifiedadmin.domain.kmpush.DeployPackageJob",
                    "com.zaldetra.unifiedadmin.domain.kmpush.DeploymentTarget",
                    "com.zaldetra.unifiedadmin.domain.kmpush.KMPackage",
                    "com.zaldetra.unifiedadmin.domain.kmpush.KMPackageSolution",
                    "com.zaldetra.unifiedadmin.domain.kmpush.PAPackageSolution",
                    "com.zaldetra.unifiedadmin.domain.kmpush.AgentSolutionDetailsEntity",
                    "com.zaldetra.unifiedadmin.domain.kmpush.DeployPackageXml",
                    "com.zaldetra.unifiedadmin.domain.kmpush.DeployJobContext",
                    "com.zaldetra.unifiedadmin.domain.kmpush.DeployJobPkgChunk",
                    "com.zaldetra.unifiedadmin.domain.kmpush.CreateDeployablePackageXml"
                    );

    /**
     * Initialize the manager.
     *
     * @return {@code true} if initialized successfully; otherwise {@code false}
     * */
    public boolean initialize() {
        // The && short-circuits, so if DatabaseUtil reports the database unreachable, Hibernate is
        // never configured and no session factory is published.
        return DatabaseUtil.isDatabaseReachableWithRetry() && configureHibernate();
    }

    /**
     * Configure Hibernate.
     *
     * @return {@code true} if configured successfully; otherwise {@code false}
     * */
    private boolean configureHibernate() {
        // Stays true unless the outer catch runs; errors inside the nested password and
        // class-loading try blocks do not change it.
        boolean isConfigured = true;
        try {
            // An absent "identity" property yields null here instead of throwing.
            String dbUser = AppProperties.getInstance()
                    .getProperty("identity")
                    .orElse(null);

            // Stays null if decryption throws, because the inner catch only logs and lets
            // configuration go on.
            String decryptedDbPasswd = null;

            // The JDBC URL comes from the same DatabaseUtil that checked reachability in
            // initialize.
            String dbConnectionURL = DatabaseUtil.getDatabaseJdbcConnectionURL();

            // Decrypt the DB password if possible
            try {
                // A decryption failure or a missing "secret" is logged, and the password stays
                // null.
                decryptedDbPasswd = CredentialsManagerUtil.decryptString(AppProperties.getInstance()
                        .getProperty("secret")
                        .orElse(null));
            } catch (Exception ex) {
                // Configuration deliberately continues after this failure; whether the later build
                // succeeds without a password is left to Hibernate and the driver.
                LOGGER.error("Failed to decrypt the database password", ex);
            }
            // Every setting below is collected on this object and later copied into the service
            // registry, so settings must be added before the registry builder reads them.
            Configuration configuration = new Configuration();

            //set properties for Hibernate
            configuration.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect");
            configuration.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver");
            // The pool starts at 20 connections and may grow to the maximum of 50 set below.
            configuration.setProperty("hibernate.c3p0.min_size", "20");
            configuration.setProperty("hibernate.c3p0.max_size", "50");
            // A value of 0 means c3p0 never times out idle pooled connections.
            configuration.setProperty("hibernate.c3p0.timeout", "0");
            configuration.setProperty("hibernate.c3p0.idle_test_periods", "0");
            // 0 disables the c3p0 prepared-statement cache; the per-connection limit below does
            // the same.
            configuration.setProperty("hibernate.c3p0.max_statements", "0");
            configuration.setProperty("hibernate.c3p0.maxStatementsPerConnection", "0");
            // When the pool runs out of free connections, it grows by one connection at a time,
            // for example from 20 to 21, up to the 50 cap.
            configuration.setProperty("hibernate.c3p0.acquire_increment", "1");
            // "validate" makes Hibernate compare the registered entity mappings with the existing
            // schema when the factory is built, without altering tables. A mismatch fails the
            // build, which the outer catch turns into false.
            configuration.setProperty("hibernate.hbm2ddl.auto", "validate");
            // Keeps generated SQL out of standard output.
            configuration.setProperty("hibernate.show_sql", "false");

            // Session context and caching
            configuration.setProperty("hibernate.current_session_context_class", "thread");
            configuration.setProperty("cache.provider_class", "org.hibernate.cache.internal.NoCacheProvider");

            // The user, password and URL must all be set before the registry is built from these
            // properties, or the pool would connect without them.
            configuration.setProperty("hibernate.connection.username", dbUser);
            configuration.setProperty("hibernate.connection.password", decryptedDbPasswd);
            configuration.setProperty("hibernate.connection.url", dbConnectionURL);

            // Register the DAO Classes
            DATA_ACCESS_OBJECT_REGISTRY.stream().forEach(daoClazz -> configuration.addAnnotatedClass(daoClazz));

            // Register the DAO remote Classes
            REMOTE_DATA_ACCESS_OBJECT_REGISTRY.stream().forEach(daoStringClazz -> {
                // Each class name gets its own try, so one class that fails to load does not stop
                // the remaining names from being registered.
                try {
                    // Blank or whitespace-only entries are skipped instead of being passed to
                    // Class.forName.
                    if (!daoStringClazz.trim().equals("")) {
                        // The class is loaded by name at runtime, so these entities are registered
                        // only when their classes are on the classpath. Otherwise a
                        // ClassNotFoundException is raised and caught below.
                        configuration.addAnnotatedClass(Class.forName(daoStringClazz));
                    }

                } catch (Exception ex) {
                    // The failure goes only to standard error, not to LOGGER. The entity is left
                    // unregistered and isConfigured stays true.
                    ex.printStackTrace();
                }
            });

            // The service registry is built from the same properties gathered above, so the pool,
            // dialect and credential settings reach the session factory through it.
            final StandardServiceRegistryBuilder builder =
                    new StandardServiceRegistryBuilder()
                            .applySettings(configuration.getProperties());

            // Build the factory
            SessionFactory sessionFactory = configuration.buildSessionFactory(builder.build());
            // Other components obtain sessions through PersistenceManager, so this step must run
            // before any of them open a session.
            PersistenceManager.getInstance().setHibernateSessionManager(sessionFactory);

            // Reached only when the factory was built and published without an exception.
            LOGGER.info("PostgreSQL DB Manager initialization completed");
        } catch (Exception ex) {
            // Any exception from building the factory or publishing it ends up here, so a failed
            // build leaves no factory set on PersistenceManager by this call.
            isConfigured = false;
            LOGGER.error("BMC_TS-PL000006E", ex);
        }
        // Combined with the reachability check in initialize, this is the manager's single success
        // flag.
        return isConfigured;
    }

}
