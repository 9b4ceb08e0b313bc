/*
 * Keeps Component records in the database through ComponentManagementDao and mirrors them in the
 * cache named COMPONENT_MANAGEMENT_CACHE, keyed by server id. Create, update and delete call the
 * DAO first and then the cache, so a failed database write throws before the cache is touched. All
 * reads come only from the cache and give an empty list or null when that cache is absent. Most
 * reads are limited to the tenant of the current REST invocation context, which falls back to
 * SUPER_TENANT when empty, and isSuperAdmin lets a super admin in SUPER_TENANT see every tenant.
 */
package com.zaldetra.truesight.platform.etl.component.persistence;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;
import com.zaldetra.truesight.wscommon.tsws.rest.ctx.RESTInvocationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.infinispan.Cache;

/**
 * Implementation class for Component Management CRUD operations
 *
 */

public class ComponentManagementServicePersistenceServiceImpl implements ComponentManagementServicePersistenceService {
    /**
     * The DAO holds no state, so one instance per service object is enough.
     */
    private ComponentManagementDao componentManagementDao = new ComponentManagementDao();

    /**
     * Default tenant when the context has none, and the only tenant whose super admins skip tenant
     * filtering in the lookups below.
     */
    private static final String SUPER_TENANT = "bmcrealm";
    private final static Log LOGGER = LogManager.getInstance().getLogger(
        ComponentManagementServicePersistenceServiceImpl.class);

    /**
     * Looks up the caller's authorization profiles for "infrastructure" and returns true at the
     * first role in any profile that is super admin. It returns false when no role qualifies or
     * when the lookup throws, after logging the error. It does not check the tenant itself;
     * callers pair it with a SUPER_TENANT test.
     */
    public static boolean isSuperAdmin() {
        // Check if the logged-in user is SuperAdmin or not
        String userName = RESTInvocationContext.Context.getCurrent().getUsername();
        String tenantName = RESTInvocationContext.Context.getCurrent().getTenantName();

        // Without user or tenant in the context, the caller is not treated as super admin
        if (null == userName || null == tenantName) {
            return false;
        }

        IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getInstance()
            .getAuthorizationManager();

        List<AuthorizationProfile> authProfile = null;
        try {
            authProfile = authorizationManager.getAuthProfile(userName, tenantName, "infrastructure");
        } catch (AuthorizationManagerException e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }

        // A null or empty profile list, or profiles without roles, fall through to false.
        if (authProfile != null && !authProfile.isEmpty()) {
            for (AuthorizationProfile ap : authProfile) {
                List<Role> roles = ap.getRoles();
                if (roles != null && !roles.isEmpty()) {
                    for (Role role : roles) {
                        if (role.isSuperAdmin()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * A null component returns null without touching the database.
     */
    @Override
    public Component createNewComponent(Component component) {
        if (null == component) {
            return null;
        }

        // save the record in persistence layer
        component = componentManagementDao.create(component);

        // save the record in Cache
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
            "COMPONENT_MANAGEMENT_CACHE");
        // If the cache is absent the saved component is not cached, so the cache-based lookups in
        // this class will not return it.
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Cache<Integer, Object> cache = (Cache<Integer, Object>) componentManagementCacheOptional.get();
            // Keyed by the Integer server id the DAO set after commit, the same key
            // deleteComponent removes.
            cache.put(component.getServerID(), component);
        }
        return component;
    }

    @Override
    public Component updateComponent(Component component) {
        if (null == component) {
            return null;
        }

        // update DB record
        component = componentManagementDao.update(component);

        // update in Cache
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
            "COMPONENT_MANAGEMENT_CACHE");
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Cache<Integer, Object> cache = (Cache<Integer, Object>) componentManagementCacheOptional.get();
            // replace writes only when the key is already present, so a component missing from the
            // cache stays missing after this update.
            cache.replace(Integer.valueOf(component.getServerID()), component);
        }

        return component;
    }

    /**
     * Changes only the cached copy, never the database, with the same replace-only-if-present rule
     * as updateComponent.
     */
    @Override
    public Component updateComponentCache(Component component) {
        if (null == component) {
            return null;
        }
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
            "COMPONENT_MANAGEMENT_CACHE");
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Cache<Integer, Object> cache = (Cache<Integer, Object>) componentManagementCacheOptional.get();
            cache.replace(Integer.valueOf(component.getServerID()), component);
        }
        return component;
    }

    /**
     * A null id is ignored; a DAO exception propagates before the cache entry is removed, leaving
     * it in place.
     */
    @Override
    public void deleteComponent(Integer componentID) {

        if (componentID != null) {
            // delete from DB
            componentManagementDao.delete(componentID);

            // delete from the Cache
            Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
                "COMPONENT_MANAGEMENT_CACHE");
            if (componentManagementCacheOptional.isPresent()) {
                @SuppressWarnings("unchecked")
                Cache<Integer, Object> cache = (Cache<Integer, Object>) componentManagementCacheOptional.get();
                cache.remove(componentID);
            }
        }
    }

    /**
     * Type matches case-sensitively and tenant case-insensitively. Example: context tenant "Acme"
     * and type "APM" include a component typed "APM" with tenant "ACME" but not one typed "apm". A
     * super admin in SUPER_TENANT gets that type from every tenant.
     */
    @Override
    public List<Component> getComponenstByType(String type) {
        if (type == null) {
            return null;
        }

        String tenant = RESTInvocationContext.Context.getCurrent().getTenantName();

        if (StringUtils.isEmpty(tenant)) {
            tenant = SUPER_TENANT;
        }
        List<Component> componentByType = new ArrayList<Component>();
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
            "COMPONENT_MANAGEMENT_CACHE");
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Collection<Component> components = (Collection<Component>) componentManagementCacheOptional.get().values();
            // Computed once before the loop, even when the tenant is not SUPER_TENANT, since it
            // calls the authorization manager.
            boolean isSAdmin = isSuperAdmin();

            for (Component component : components) {
                if (type.equals(component.getType())) {
                    // && binds tighter than ||, so this reads (super tenant and super admin) or
                    // matching component tenant.
                    if (tenant.equalsIgnoreCase(SUPER_TENANT) && isSAdmin
                            || tenant.equalsIgnoreCase(component.getServerTenant())) {
                        componentByType.add(component);
                    }
                }
            }
        }
        return componentByType;
    }

    /**
     * Ignores the context tenant and caller role and returns the first cached "APM" component
     * whose tenant matches case-insensitively. When several match, the cache's iteration order
     * decides which one is returned. tenant must be non-null once the cache holds any component.
     */
    @Override
    public Component getAPMComponentForTenant(String tenant) {
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
            "COMPONENT_MANAGEMENT_CACHE");
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Collection<Component> components = (Collection<Component>) componentManagementCacheOptional.get().values();

            for (Component component : components) {
                if ("APM".equals(component.getType()) && tenant.equalsIgnoreCase(component.getServerTenant())) {
                    return component;
                }
            }
        }
        return null;
    }

    @Override
    public Component getComponentById(Integer componentID) {
        Component component = null;

        String tenant = RESTInvocationContext.Context.getCurrent().getTenantName();

        if (StringUtils.isEmpty(tenant)) {
            tenant = SUPER_TENANT;
        }

        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
            "COMPONENT_MANAGEMENT_CACHE");

        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Cache<Long, Object> cache = (Cache<Long, Object>) componentManagementCacheOptional.get();

            Object objskb = cache.get(componentID);
            component = (Component) objskb;
        }

        // A super admin in SUPER_TENANT gets the entry whatever its tenant, or null if it is
        // absent; anyone else gets it only when its tenant matches.
        if (tenant.equalsIgnoreCase(SUPER_TENANT) && isSuperAdmin()
                || (component != null && tenant.equalsIgnoreCase(component.getServerTenant()))) {
            return component;
        }

        return null;
    }

    @Override
    public Component getComponentByHostPort(String host, String port) {
        // Null host or port become empty strings so the comparisons below do not throw.
        host = host == null ? "" : host;
        port = port == null ? "" : port;

        String tenant = RESTInvocationContext.Context.getCurrent().getTenantName();

        if (StringUtils.isEmpty(tenant)) {
            tenant = SUPER_TENANT;
        }

        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
            "COMPONENT_MANAGEMENT_CACHE");
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Collection<Component> components = (Collection<Component>) componentManagementCacheOptional.get().values();
            boolean isSAdmin = isSuperAdmin();
            for (Component component : components) {
                if (tenant.equalsIgnoreCase(SUPER_TENANT) && isSAdmin
                        || tenant.equalsIgnoreCase(component.getServerTenant())) {
                    // Host is compared case-insensitively with the DNS name, and port as text
                    // against String.valueOf(serverPort): "8080" matches 8080, but "08080" does
                    // not.
                    if (host.equalsIgnoreCase(component.getServerDNSName())) {
                        // Only APM and TSIM components can match, both with the same port test;
                        // the first match in iteration order is returned.
                        if (component.getType().equals("APM")) {
                            if (port.equals(String.valueOf(component.getServerPort()))) {
                                return component;
                            }
                        }
                        if (component.getType().equals("TSIM")
                                && port.equals(String.valueOf(component.getServerPort()))) {
                            return component;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Filters strictly by the session tenant, with no super-admin widening.
     */
    @Override
    public List<Component> getComponenstByTypeForSessionTenant(String type) {
        String tenant = RESTInvocationContext.Context.getCurrent().getTenantName();
        if (StringUtils.isEmpty(tenant)) {
            tenant = SUPER_TENANT;
        }
        return getComponenstByTypeForTenant(type, tenant);
    }

    @Override
    public List<Component> getComponenstByTypeFilterforNonBmcTenant(String type) {
        String tenant = RESTInvocationContext.Context.getCurrent().getTenantName();
        if (StringUtils.isEmpty(tenant)) {
            tenant = SUPER_TENANT;
        }

        if (SUPER_TENANT.equalsIgnoreCase(tenant) && isSuperAdmin()) {
            // session tenant is the super tenant and the user is a super admin,
            // so components of all tenants are returned
            return getComponenstByType(type);
        } else {
            // either no super admin is logged in or the session tenant is not the super tenant,
            // so only the components of the session tenant are returned
            return getComponenstByTypeForTenant(type, tenant);
        }

    }

    @Override
    public List<Component> getAllComponents() {
        List<Component> componentList = new ArrayList<Component>();
        // Returns a new list, so adding to or removing from it does not change the cache.
        String tenant = RESTInvocationContext.Context.getCurrent().getTenantName();

        if (StringUtils.isEmpty(tenant)) {
            tenant = SUPER_TENANT;
        }
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
            "COMPONENT_MANAGEMENT_CACHE");
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Collection<Component> components = (Collection<Component>) componentManagementCacheOptional.get().values();
            if (tenant.equalsIgnoreCase(SUPER_TENANT) && isSuperAdmin()) {
                // in this case, the superadmin is logged in so do not filter the components and provide him with all
                componentList = new ArrayList<Component>(components);
            } else {
                // the user comes from a tenant other than the super tenant, so filter by tenant
                for (Component component : components) {
                    // Components with a null tenant never match, since equalsIgnoreCase(null) is
                    // false.
                    if (tenant.equalsIgnoreCase(component.getServerTenant())) {
                        componentList.add(component);
                    }
                }
            }
        }

        return componentList;
    }

    /**
     * Ignores the context tenant and caller role; the copied list still holds the cached component
     * objects themselves.
     */
    @Override
    public List<Component> getAllComponentsNoFilters() {
        List<Component> componentList = new ArrayList<Component>();
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
            "COMPONENT_MANAGEMENT_CACHE");
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Collection<Component> components = (Collection<Component>) componentManagementCacheOptional.get().values();

            componentList.addAll(components);
        }
        return componentList;
    }

    @Override
    public List<Component> getComponenstByTypeForTenant(String type, String tenant) {
        // Null type or tenant returns null; a missing cache returns an empty list.
        if (type == null || tenant == null) {
            return null;
        }

        List<Component> componentByType = new ArrayList<Component>();
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(
            "COMPONENT_MANAGEMENT_CACHE");
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Collection<Component> components = (Collection<Component>) componentManagementCacheOptional.get().values();

            for (Component component : components) {
                if (type.equals(component.getType())) {
                    if (tenant.equalsIgnoreCase(component.getServerTenant())) {
                        componentByType.add(component);
                    }
                }
            }
        }
        return componentByType;
    }

    /**
     * Writes OS and version to the database only; the cached copy keeps its previous values until
     * updateComponentCache or updateComponent replaces it. Returns the argument, null for null.
     */
    @Override
    public Component updateComponentInfo(Component component) {
        if (component != null) {
            componentManagementDao.updateInfo(component);

        }
        return component;
    }
}
