/*
 * Keeps a named Infinispan cache, fetched from CachesManager and keyed by server ID, in step with
 * CMDao writes, and answers reads from that cache alone. Create, update and delete call the DAO
 * first and then put, replace or remove the cache entry; a DAO exception propagates before the
 * cache is touched. Reads scope results to the tenant in the current REST invocation context,
 * treat a missing or empty tenant as the super tenant, and in some paths let a super-admin there
 * see every component. When the cache is not registered, writes still reach the database but reads
 * return empty lists or null.
 */
package com.zaldetra.truesight.platform.etl.component.management.persistence;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.persistence.ComponentManagementServicePersistenceServiceImpl;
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

public class CMPersistenceService {
    /**
     * CMDao keeps no state, so one instance per service is enough.
     */
    private CMDao cmDao = new CMDao();

    private static final String SUPER_TENANT = "bmcrealm";

    private static final String CACHE_NAME = "COMPONENT_MANAGEMENT_CACHE";

    private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentManagementServicePersistenceServiceImpl.class);


    /**
     * Returns true when the context has no username or tenant, false when the authorization lookup
     * throws, and otherwise true only if some role in some "infrastructure" profile is flagged
     * super-admin.
     */
    public static boolean isSuperAdmin() {
        String userName = RESTInvocationContext.Context.getCurrent().getUsername();
        String tenantName = RESTInvocationContext.Context.getCurrent().getTenantName();
        if (userName == null || tenantName == null) {
            return true;
        }
        IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getInstance().getAuthorizationManager();
        List<AuthorizationProfile> authProfile;
        try {
            authProfile = authorizationManager.getAuthProfile(userName, tenantName, "infrastructure");
        } catch (AuthorizationManagerException e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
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

    public ComponentType createNewComponent(ComponentType component) {
        if (null == component) {
            return null;
        }

        component = cmDao.create(component);

        // If the cache is absent the row is still created but not cached, so the cache-backed
        // reads below will not find it.
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(CACHE_NAME);
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Cache<Integer, Object> cache = (Cache<Integer, Object>) componentManagementCacheOptional.get();
            // The key is the server ID assigned by cmDao.create.
            cache.put(component.getServerID(), component);
        }

        LOGGER.info("Added component to cache " + component.getServerDNSName());
        return component;
    }

    public ComponentType updateComponent(ComponentType component) {
        if (null == component) {
            return null;
        }
        component = cmDao.update(component);
        ComponentType componnentFormCache = component;
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(CACHE_NAME);
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Cache<Integer, Object> cache = (Cache<Integer, Object>) componentManagementCacheOptional.get();
            // replace writes only when the key is already present, so a component missing from the
            // cache stays missing after an update.
            cache.replace(component.getServerID(), component);
        }

        return componnentFormCache;
    }

    /**
     * Refreshes the cached entry only; nothing is written to the database.
     */
    public ComponentType updateComponentCache(ComponentType component) {
        if (null == component) {
            return null;
        }
        ComponentType componnentFormCache = component;
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(CACHE_NAME);
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Cache<Integer, Object> cache = (Cache<Integer, Object>) componentManagementCacheOptional.get();
            cache.replace(component.getServerID(), component);
        }

        return componnentFormCache;
    }


    /**
     * A null ID does nothing; the cache entry is removed only after the database delete succeeds.
     */
    public void deleteComponent(Integer componentID) {
        if (componentID != null) {
            cmDao.delete(componentID);

            Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(CACHE_NAME);
            if (componentManagementCacheOptional.isPresent()) {
                @SuppressWarnings("unchecked")
                Cache<Integer, Object> cache = (Cache<Integer, Object>) componentManagementCacheOptional.get();
                cache.remove(componentID);
            }
        }
    }

    /**
     * type must match exactly, while tenants are compared ignoring case. Example: with an empty
     * context tenant, tenant becomes "bmcrealm"; a super-admin then gets every component of the
     * type, and anyone else only those whose server tenant is "bmcrealm".
     */
    public List<ComponentType> getComponenstByType(String type) {
        if (type == null) {
            return null;
        }
        String tenant = RESTInvocationContext.Context.getCurrent().getTenantName();

        if (StringUtils.isEmpty(tenant)) {
            tenant = SUPER_TENANT;
        }
        List<ComponentType> componentByType = new ArrayList<>();
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(CACHE_NAME);
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Collection<ComponentType> components = (Collection<ComponentType>) componentManagementCacheOptional.get().values();
            // Computed once before the loop, since it calls the authorization manager.
            boolean isSAdmin = isSuperAdmin();
            for (ComponentType component : components) {
                if ((type.equals(component.getType())) && ((tenant.equalsIgnoreCase(SUPER_TENANT) && isSAdmin) ||
                        (tenant.equalsIgnoreCase(component.getServerTenant())))) {
                    componentByType.add(component);
                }
            }
        }
        return componentByType;
    }

    /**
     * Returns null both when the ID is not cached and when the tenant does not match, so callers
     * cannot tell the two apart.
     */
    public ComponentType getComponentById(Integer componentID) {
        ComponentType component = null;
        String tenant = RESTInvocationContext.Context.getCurrent().getTenantName();

        if (StringUtils.isEmpty(tenant)) {
            tenant = SUPER_TENANT;
        }

        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(CACHE_NAME);
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Cache<Integer, Object> cache = (Cache<Integer, Object>) componentManagementCacheOptional.get();
            component = (ComponentType) cache.get(componentID);
        }

        // The super tenant gets any component here without a super-admin check. Example: context
        // tenant "acme" and cached server tenant "ACME" pass; "acme" against "other" returns null.
        if (component == null || ((!tenant.equalsIgnoreCase(SUPER_TENANT))
                && (!tenant.equalsIgnoreCase(component.getServerTenant())))) {
            return null;
        }
        return component;
    }

    public List<ComponentType> getAllComponents() {
        List<ComponentType> componentList = new ArrayList<>();
        String tenant = RESTInvocationContext.Context.getCurrent().getTenantName();

        if (StringUtils.isEmpty(tenant)) {
            tenant = SUPER_TENANT;
        }

        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(CACHE_NAME);
        if (componentManagementCacheOptional.isPresent()) {
            @SuppressWarnings("unchecked")
            Collection<ComponentType> components = (Collection<ComponentType>) componentManagementCacheOptional.get().values();
            // Only a super-admin in the super tenant gets a copy of every cached value; a
            // non-admin in the super tenant falls through to the loop and gets only components
            // whose server tenant is the super tenant.
            if (SUPER_TENANT.equalsIgnoreCase(tenant) && isSuperAdmin()) {
                componentList = new ArrayList<>(components);
            } else {
                for (ComponentType component : components) {
                    if (tenant.equalsIgnoreCase(component.getServerTenant())) {
                        componentList.add(component);
                    }
                }
            }
        }

        return componentList;
    }

    /**
     * Returns the complete list of components without user and tenant validations.
     *
     * @return List<IComponentType>
     */
    @SuppressWarnings("unchecked")
    public List<IComponentType> getAllComponentsNoFilters() {
        // A new list is returned, so callers can change it without affecting the cache's values
        // view.
        List<IComponentType> componentList = new ArrayList<>();

        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(CACHE_NAME);
        if (componentManagementCacheOptional.isPresent()) {
            Collection<IComponentType> components = (Collection<IComponentType>) componentManagementCacheOptional.get().values();
            componentList.addAll(components);
        }

        return componentList;
    }

    /**
     * The tenant is given by the caller instead of read from the context, and no super-admin
     * bypass applies. A null argument returns null, while a missing cache returns an empty list.
     */
    public List<ComponentType> getComponenstByTypeForTenant(final String type, String tenant) {
        if (type == null || tenant == null) {
            return null;
        }
        List<ComponentType> componentByType = new ArrayList<>();
        Optional<Cache<?, ?>> componentManagementCacheOptional = CachesManager.getInstance().getCache(CACHE_NAME);
        if (componentManagementCacheOptional.isPresent()) {

            @SuppressWarnings("unchecked")
            Collection<ComponentType> components = (Collection<ComponentType>) componentManagementCacheOptional.get().values();
            for (final ComponentType component : components) {

                if ((type.equals(component.getType())) && (tenant.equalsIgnoreCase(component.getServerTenant()))) {
                    componentByType.add(component);
                }
            }
        }
        return componentByType;
    }

    /**
     * Writes the OS and version columns to the database but leaves the cache as it was; the same
     * object comes back with its last-modified time set by the DAO.
     */
    public ComponentType updateComponentInfo(ComponentType component) {
        if (component != null) {
            cmDao.updateInfo(component);
        }
        return component;
    }
}
