/*
 * Lazily builds a single shared factory. On first use it loads the authorization manager and the
 * CRUD listener registry by class name at runtime and keeps both for the getters. Construction is
 * guarded by double-checked locking on a volatile field.
 */
package com.zaldetra.truesight.usermgmt;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.notification.IAuthorizationObjectCRUDLsnrRegistry;

public class AuthorizationManagerFactory {

    private volatile static AuthorizationManagerFactory instance;
    private IAuthorizationManager authorizationManager;
    private IAuthorizationObjectCRUDLsnrRegistry registry ;

    private Log logger = LogManager.getInstance().getLogger(AuthorizationManagerFactory.class);

    private AuthorizationManagerFactory() {
    }

    public static AuthorizationManagerFactory getInstance(){
        if (instance == null) {
            synchronized (AuthorizationManagerFactory.class) {
                if (instance == null) {
                    // The instance is assigned only after initialize finishes. Together with
                    // volatile, this means other threads never see a factory whose fields are not
                    // yet loaded.
                    AuthorizationManagerFactory factory = new AuthorizationManagerFactory();
                    factory.initialize();
                    instance = factory;
                }
            }
        }
        return instance;
    }

    // Load IAuthorizationManager and AuthorizationCRUDRegistry
    private void initialize() {

        // If the first load fails, the registry is never attempted. Any failure is logged at info
        // level and swallowed, so the affected getters return null from then on.
        try {
            Class authorizationManagerClass = Class.forName("com.zaldetra.truesight.usermgmt.authz.AuthorizationManager");
            authorizationManager = (IAuthorizationManager)authorizationManagerClass.newInstance();
            logger.info("IAuthorizationManager initialized");

            Class registryClass = Class.forName("com.zaldetra.truesight.usermgmt.notification.AuthorizationCRUDRegistry");
            registry = (IAuthorizationObjectCRUDLsnrRegistry) registryClass.newInstance();
            logger.info("IAuthorizationObjectCRUDLsnrRegistry initialized");

        } catch (Exception e) {
            logger.info("Unhandled exception " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Can be null if loading failed during initialize. The singleton is never rebuilt, so the null
     * persists.
     */
    public IAuthorizationManager getAuthorizationManager(){
        return this.authorizationManager;
    }

    public IAuthorizationObjectCRUDLsnrRegistry getAuthorizationObjectCRUDLsnrRegistry(){
        return this.registry;
    }
}
