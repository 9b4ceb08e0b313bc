/*
 * Reads go straight to Infinispan caches through cache() and values(), which yield null or an
 * empty list when a named cache is not registered. Writes turn the domain object into an entity
 * with ConvertUtil, merge it in its own transaction through store(), turn the result back, and
 * only then update the caches. Profile and ACL writes are wrapped in tell() calls before and after
 * the change. Every per-user check goes through roles(), which resolves sign-in groups to profiles
 * and then to roles. The class has no instance fields; the only shared state is the caches and the
 * current Hibernate session.
 */
package com.zaldetra.truesight.usermgmt.authz;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.exceptions.TSPSServiceException;
import com.zaldetra.truesight.api.dto.usermgmt.ACLEntity;
import com.zaldetra.truesight.api.dto.usermgmt.AuthProfileEntity;
import com.zaldetra.truesight.api.dto.usermgmt.RoleEntity;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AccessControlList;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Permission;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;
import com.zaldetra.truesight.api.dto.usermgmt.domain.UserGroup;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.common.services.SSOService;
import com.zaldetra.truesight.common.services.TSPSServiceFactory;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException.ERRORCODE;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;
import com.zaldetra.truesight.usermgmt.notification.AuthorizationCRUDRegistry;
import com.zaldetra.truesight.usermgmt.notification.IAuthorizationObjectCRUDLsnrRegistry;
import com.zaldetra.truesight.usermgmt.notification.IAuthorizationObjectCRUDLsnrRegistry.ObjectOperation;
import com.zaldetra.truesight.usermgmt.notification.IAuthorizationObjectCRUDLsnrRegistry.OperationTrigger;
import com.zaldetra.truesight.usermgmt.notification.IAuthorizationObjectCRUDLsnrRegistry.UsrMgmtObjects;
import com.zaldetra.truesight.usermgmt.service.ConvertUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.infinispan.Cache;

/**
 * The authorization manager that AuthorizationManagerFactory loads by name. It reads roles,
 * permissions, profiles and ACLs from the caches that CPAuthorizationCacheInitializer fills from
 * the database, keeps its changes in the database through Hibernate and in those caches, and tells
 * the listeners of the CRUD registry before and after each profile and ACL change. A user's
 * profiles are those mapped to the user's sign-in groups.
 */
public class AuthorizationManager implements IAuthorizationManager {

    /**
     * Only rollback() logs through this.
     */
    private static final Log LOGGER = LogManager.getInstance().getLogger(AuthorizationManager.class);
    /**
     * Compared ignoring case: a super-admin role in this tenant makes a super admin, and in any
     * other tenant it makes a tenant admin.
     */
    private static final String PROVIDER_TENANT = "bmcrealm";

    @Override
    public List<Permission> getAllPermissions() throws AuthorizationManagerException {
        // values() returns a new list built from the cache's values, so callers may change it
        // without touching the cache; it is empty when the cache is not registered.
        return values(CachesManager.PERMISSION_CACHE);
    }

    @Override
    public List<Role> getAllRoles() throws AuthorizationManagerException {
        return values(CachesManager.ROLE_CACHE);
    }

    @Override
    public Role getRoleById(String roleId) throws AuthorizationManagerException {
        // Null both when the role cache is not registered and when no role has that id.
        return AuthorizationManager.<String, Role>cache(CachesManager.ROLE_CACHE).map(roles -> roles.get(roleId)).orElse(null);
    }

    @Override
    public Role createRole(Role role) throws AuthorizationManagerException {
        // Creating shares the update path because store() uses Hibernate merge, which inserts an
        // entity that has no row yet and updates one that does.
        return updateRole(role);
    }

    @Override
    public Role updateRole(Role role) throws AuthorizationManagerException {
        // The cache key comes from the stored copy, not from the argument, so the role is cached
        // under the id it was stored with.
        Role stored = ConvertUtil.convertRoleEntityToRole(store(ConvertUtil.convertRoleToRoleEntity(role)), false);
        // The cache changes only after the commit; if store() throws, the cached role is left as
        // it was.
        AuthorizationManager.<String, Role>cache(CachesManager.ROLE_CACHE).ifPresent(roles -> roles.put(stored.getId(), stored));
        return stored;
    }

    @Override
    public List<AuthorizationProfile> getAuthProfiles() throws AuthorizationManagerException {
        return values(CachesManager.AUTHORIZATION_PROFILE_CACHE);
    }

    /**
     * The profiles mapped to the user's sign-in groups in the tenant; the resource does not narrow
     * them.
     */
    @Override
    public List<AuthorizationProfile> getAuthProfile(String user, String tenant, String resource) throws AuthorizationManagerException {
        Set<String> groups;
        try {
            // The groups are fetched from the sign-in service on every call and are not cached
            // here; either failure becomes INTERNALERROR naming user@tenant.
            groups = new TSPSServiceFactory().getService(SSOService.class).getSSOUserGroups(tenant, user);
        } catch (TSPSServiceException | AtriumSSOException e) {
            throw new AuthorizationManagerException(ERRORCODE.INTERNALERROR, "Cannot get the sign-in groups of " + user + "@" + tenant, e);
        }
        // Keying by profile id keeps a profile that several groups reach only once, in first-seen
        // order; for example, if groups A and B both map to P1, P1 is listed once.
        Map<String, AuthorizationProfile> profiles = new LinkedHashMap<>();
        Optional<Cache<String, List<AuthorizationProfile>>> byGroup = cache(CachesManager.USERGROUP_AUTHPROFILE_CACHE);
        // A null group set is treated as empty, so the result is an empty list.
        for (String group : groups == null ? Set.<String>of() : groups) {
            // The key keeps the group's case but lowercases the tenant, matching the keys that
            // storeProfile writes; for example, group "Ops" in tenant "TenantA" is looked up as
            // "Ops@tenanta".
            byGroup.map(cache -> cache.get(group + "@" + tenant.toLowerCase()))
                    .ifPresent(found -> found.forEach(profile -> profiles.putIfAbsent(profile.getId(), profile)));
        }
        return new ArrayList<>(profiles.values());
    }

    @Override
    public AuthorizationProfile getAuthProfile(String profilename) throws AuthorizationManagerException {
        // The name must match exactly, including case; the first match in cache iteration order
        // wins, and null comes back when none matches.
        return getAuthProfiles().stream().filter(profile -> profilename.equals(profile.getName())).findFirst().orElse(null);
    }

    /**
     * True when the user is one of the users named, ignoring case.
     */
    @Override
    public boolean checkAccessControl(String user, String resource, List<String> users, String action) throws AuthorizationManagerException {
        // Each listed name is trimmed before the comparison, so " u1" matches "u1"; the resource
        // and action are not consulted.
        return users != null && users.stream().anyMatch(name -> name.trim().equalsIgnoreCase(user));
    }

    /**
     * The users are named in one comma-separated string.
     */
    @Override
    public boolean checkAccessControl(String user, String resource, String users, String action) throws AuthorizationManagerException {
        // Splitting "u1, u2" yields "u1" and " u2", and the trim in the list form makes the second
        // entry match "u2".
        return users != null && checkAccessControl(user, resource, Arrays.asList(users.split(",")), action);
    }

    /**
     * The roles of the profiles of a user named as user@tenant; none for a name without a tenant.
     */
    @Override
    public List<Role> getRoles(String userName) throws AuthorizationManagerException {
        int at = userName.lastIndexOf('@');
        // A role reached through several profiles appears once per profile, since roles() does not
        // remove duplicates.
        return at < 0 ? new ArrayList<>() : roles(userName.substring(0, at), userName.substring(at + 1)).toList();
    }

    @Override
    public AuthorizationProfile createAuthProfile(AuthorizationProfile profile) throws AuthorizationManagerException {
        // The BEFORE listeners get the profile as passed in, and the AFTER listeners get the
        // stored copy; if storing throws, the AFTER listeners are not told.
        tell(UsrMgmtObjects.AUTHPROFILE, ObjectOperation.CREATE, OperationTrigger.BEFORE, null, profile);
        AuthorizationProfile created = storeProfile(profile);
        tell(UsrMgmtObjects.AUTHPROFILE, ObjectOperation.CREATE, OperationTrigger.AFTER, null, created);
        return created;
    }

    @Override
    public AuthorizationProfile updateAuthProfile(AuthorizationProfile profile) throws AuthorizationManagerException {
        // The old profile is read before storeProfile replaces the cache entry; it is null when
        // the profile is not cached.
        AuthorizationProfile old = AuthorizationManager.<String, AuthorizationProfile>cache(CachesManager.AUTHORIZATION_PROFILE_CACHE)
                .map(profiles -> profiles.get(profile.getId())).orElse(null);
        tell(UsrMgmtObjects.AUTHPROFILE, ObjectOperation.UPDATE, OperationTrigger.BEFORE, old, profile);
        AuthorizationProfile updated = storeProfile(profile);
        tell(UsrMgmtObjects.AUTHPROFILE, ObjectOperation.UPDATE, OperationTrigger.AFTER, old, updated);
        return updated;
    }

    @Override
    public List<AccessControlList> getACLs() throws AuthorizationManagerException {
        return values(CachesManager.ACL_CACHE);
    }

    /**
     * The ACLs of that name.
     */
    @Override
    public List<AccessControlList> getACL(String roleName) throws AuthorizationManagerException {
        // The match is exact and case-sensitive, and the result is an empty list when no ACL has
        // that name.
        return getACLs().stream().filter(acl -> roleName.equals(acl.getName())).toList();
    }

    @Override
    public AccessControlList createACL(AccessControlList acl) throws AuthorizationManagerException {
        // A new ACL has no earlier state, so the listeners receive null as the old object.
        return storeACL(ObjectOperation.CREATE, null, acl);
    }

    @Override
    public AccessControlList updateACL(AccessControlList acl) throws AuthorizationManagerException {
        // The old ACL is looked up by id before storeACL overwrites its cache entry, so the
        // listeners can compare the two.
        return storeACL(ObjectOperation.UPDATE, AuthorizationManager.<String, AccessControlList>cache(CachesManager.ACL_CACHE)
                .map(acls -> acls.get(acl.getId())).orElse(null), acl);
    }

    /**
     * The profiles of the user group, keyed as the cache keys them: group@tenant.
     */
    @Override
    public List<AuthorizationProfile> getAuthProfileForUserGroup(String username, String usergroup) throws AuthorizationManagerException {
        // The group argument is used as the cache key as it stands and the user name is ignored.
        // The result is a new list, empty when the cache is not registered or the key is unknown.
        return AuthorizationManager.<String, List<AuthorizationProfile>>cache(CachesManager.USERGROUP_AUTHPROFILE_CACHE)
                .map(cache -> cache.get(usergroup)).map(ArrayList::new).orElseGet(ArrayList::new);
    }

    @Override
    public boolean deleteRole(String roleId) throws AuthorizationManagerException {
        // The database row is deleted first. The cache entry is then removed even when no row
        // existed. The result says only whether a row was there.
        boolean deleted = delete(RoleEntity.class, roleId);
        AuthorizationManager.<String, Role>cache(CachesManager.ROLE_CACHE).ifPresent(roles -> roles.remove(roleId));
        return deleted;
    }

    @Override
    public boolean deleteAuthProfile(String profileName) throws AuthorizationManagerException {
        // The profile is found by name in the cache; an unknown name returns false and no
        // listeners are told.
        AuthorizationProfile profile = getAuthProfile(profileName);
        if (profile == null) {
            return false;
        }
        tell(UsrMgmtObjects.AUTHPROFILE, ObjectOperation.DELETE, OperationTrigger.BEFORE, profile, null);
        // The delete's result is not checked; once the profile is found in the cache, the method
        // reports true.
        delete(AuthProfileEntity.class, profile.getId());
        // Removes the profile both from the profile cache and from every group's list.
        uncache(profile.getId());
        tell(UsrMgmtObjects.AUTHPROFILE, ObjectOperation.DELETE, OperationTrigger.AFTER, profile, null);
        return true;
    }

    @Override
    public boolean deleteACL(String permissionId) throws AuthorizationManagerException {
        // The ACL is read before deletion so the listeners can see it; when it is not cached, they
        // are still told, with null.
        AccessControlList acl = AuthorizationManager.<String, AccessControlList>cache(CachesManager.ACL_CACHE)
                .map(acls -> acls.get(permissionId)).orElse(null);
        tell(UsrMgmtObjects.ACL, ObjectOperation.DELETE, OperationTrigger.BEFORE, acl, null);
        // The result reflects only whether a database row existed, not whether a cache entry was
        // there.
        boolean deleted = delete(ACLEntity.class, permissionId);
        AuthorizationManager.<String, AccessControlList>cache(CachesManager.ACL_CACHE).ifPresent(acls -> acls.remove(permissionId));
        tell(UsrMgmtObjects.ACL, ObjectOperation.DELETE, OperationTrigger.AFTER, acl, null);
        return deleted;
    }

    /**
     * A super-admin role, or a role holding a permission of that name, grants it.
     */
    @Override
    public boolean checkPermissionForUser(String userName, String tenant, String permName) throws AuthorizationManagerException {
        // A super-admin role decides at once; otherwise each role's permission sets are flattened
        // and their names compared exactly. Every call asks the sign-in service for the user's
        // groups through roles().
        return roles(userName, tenant).anyMatch(role -> role.isSuperAdmin() || role.getCategorizedPermissions() != null
                && role.getCategorizedPermissions().values().stream().flatMap(Set::stream).anyMatch(p -> permName.equals(p.getName())));
    }

    @Override
    public List<AuthorizationProfile> getAssociatedAuthProfileWithRole(String roleId) throws AuthorizationManagerException {
        // Profiles with no role list, and null roles inside a list, are skipped; roles are matched
        // by id.
        return getAuthProfiles().stream().filter(profile -> profile.getRoles() != null
                && profile.getRoles().stream().anyMatch(role -> role != null && roleId.equals(role.getId()))).toList();
    }

    @Override
    public AuthorizationProfile getAuthProfile(String usergrpIdentifierName, String profileName) throws AuthorizationManagerException {
        // The identifier goes straight in as the cache key, so it must already have the
        // group@lowercase-tenant form; the first profile with that exact name wins.
        return getAuthProfileForUserGroup(null, usergrpIdentifierName).stream().filter(profile -> profileName.equals(profile.getName()))
                .findFirst().orElse(null);
    }

    /**
     * A super-admin role outside the provider tenant.
     */
    @Override
    public boolean isTenantAdmin(String userName, String tenant) throws AuthorizationManagerException {
        // For the provider tenant the check short-circuits to false before the sign-in service is
        // called.
        return !PROVIDER_TENANT.equalsIgnoreCase(tenant) && roles(userName, tenant).anyMatch(Role::isSuperAdmin);
    }

    /**
     * A super-admin role in the provider tenant.
     */
    @Override
    public boolean isSuperAdmin(String userName, String tenant) throws AuthorizationManagerException {
        // For any other tenant the check short-circuits to false before the sign-in service is
        // called.
        return PROVIDER_TENANT.equalsIgnoreCase(tenant) && roles(userName, tenant).anyMatch(Role::isSuperAdmin);
    }

    private Stream<Role> roles(String userName, String tenant) throws AuthorizationManagerException {
        // Passing a null resource returns every profile of the user's groups; profiles with no
        // role list and null roles are skipped.
        return getAuthProfile(userName, tenant, null).stream().filter(profile -> profile.getRoles() != null)
                .flatMap(profile -> profile.getRoles().stream()).filter(role -> role != null);
    }

    private AuthorizationProfile storeProfile(AuthorizationProfile profile) throws AuthorizationManagerException {
        AuthorizationProfile stored = ConvertUtil.convertAuthProfEntityToAuthProfile(store(ConvertUtil.convertAuthProfileToAuthProfEntity(profile)));
        // Removing the old copy from every group list first means a group dropped from the profile
        // stops listing it, and a group that was kept does not list it twice.
        uncache(stored.getId());
        AuthorizationManager.<String, AuthorizationProfile>cache(CachesManager.AUTHORIZATION_PROFILE_CACHE)
                .ifPresent(profiles -> profiles.put(stored.getId(), stored));
        // Each group of the stored profile gets the profile appended under the same
        // group@lowercase-tenant key that getAuthProfile reads.
        AuthorizationManager.<String, List<AuthorizationProfile>>cache(CachesManager.USERGROUP_AUTHPROFILE_CACHE).ifPresent(byGroup -> {
            for (UserGroup group : stored.getUserGroups() == null ? List.<UserGroup>of() : stored.getUserGroups()) {
                String key = group.getUserGroupName() + "@" + group.getTenantName().toLowerCase();
                // A new list is built and put back, so the change goes through the cache's put
                // rather than altering a list the cache returned.
                List<AuthorizationProfile> profiles = new ArrayList<>(byGroup.getOrDefault(key, List.of()));
                profiles.add(stored);
                byGroup.put(key, profiles);
            }
        });
        return stored;
    }

    private static void uncache(String profileId) {
        AuthorizationManager.<String, AuthorizationProfile>cache(CachesManager.AUTHORIZATION_PROFILE_CACHE)
                .ifPresent(profiles -> profiles.remove(profileId));
        AuthorizationManager.<String, List<AuthorizationProfile>>cache(CachesManager.USERGROUP_AUTHPROFILE_CACHE).ifPresent(byGroup -> {
            // The loop runs over a snapshot of the keys because entries are replaced while it
            // runs.
            for (String key : new ArrayList<>(byGroup.keySet())) {
                List<AuthorizationProfile> profiles = new ArrayList<>(byGroup.get(key));
                // A list is written back only when something was removed, and an emptied list
                // stays as an entry; for example, [P1,P2] becomes [P2], and [P1] becomes [].
                if (profiles.removeIf(profile -> profileId.equals(profile.getId()))) {
                    byGroup.put(key, profiles);
                }
            }
        });
    }

    /**
     * The create and update paths share this method. If store() throws, the cache and the AFTER
     * listeners are not touched.
     */
    private AccessControlList storeACL(ObjectOperation operation, AccessControlList old, AccessControlList acl) throws AuthorizationManagerException {
        tell(UsrMgmtObjects.ACL, operation, OperationTrigger.BEFORE, old, acl);
        AccessControlList stored = ConvertUtil.convertACLEntityToACL(store(ConvertUtil.convertACLToACLEntity(acl)));
        AuthorizationManager.<String, AccessControlList>cache(CachesManager.ACL_CACHE).ifPresent(acls -> acls.put(stored.getId(), stored));
        tell(UsrMgmtObjects.ACL, operation, OperationTrigger.AFTER, old, stored);
        return stored;
    }

    private static void tell(UsrMgmtObjects object, ObjectOperation operation, OperationTrigger trigger, Object old, Object changed) {
        // notifyListeners exists only on AuthorizationCRUDRegistry, so a registry of any other
        // type is never told.
        IAuthorizationObjectCRUDLsnrRegistry registry = AuthorizationManagerFactory.getInstance().getAuthorizationObjectCRUDLsnrRegistry();
        if (registry instanceof AuthorizationCRUDRegistry) {
            ((AuthorizationCRUDRegistry) registry).notifyListeners(object, operation, trigger, old, changed);
        }
    }

    /**
     * Inserts or updates the entity and its owned rows in one transaction, and returns it as stored.
     */
    @SuppressWarnings("unchecked")
    private static <E> E store(E entity) throws AuthorizationManagerException {
        // Each call opens and ends its own transaction on the current session; a caller cannot
        // group several stores into one transaction through this method.
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        try {
            session.beginTransaction();
            // Merge returns the managed copy while the argument stays detached, so the stored
            // state is carried by the result, not by the argument.
            E stored = (E) session.merge(entity);
            session.getTransaction().commit();
            return stored;
        } catch (HibernateException e) {
            // A HibernateException is rolled back, then wrapped as INTERNALERROR with the entity
            // type's name.
            rollback(session);
            throw new AuthorizationManagerException(ERRORCODE.INTERNALERROR, "Cannot store " + entity.getClass().getSimpleName(), e);
        }
    }

    private static boolean delete(Class<?> type, Serializable id) throws AuthorizationManagerException {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        try {
            session.beginTransaction();
            Object entity = session.get(type, id);
            // A row that is not there is not an error: the empty transaction still commits and the
            // result is false.
            if (entity != null) {
                session.delete(entity);
            }
            session.getTransaction().commit();
            return entity != null;
        } catch (HibernateException e) {
            rollback(session);
            throw new AuthorizationManagerException(ERRORCODE.INTERNALERROR, "Cannot delete " + type.getSimpleName() + " " + id, e);
        }
    }

    private static void rollback(Session session) {
        // The rollback runs only when a transaction is still active, since a failure at or after
        // commit can leave nothing to roll back.
        if (session.getTransaction().isActive()) {
            session.getTransaction().rollback();
        }
        // This is logged on every call, whether or not a rollback happened; the cause travels in
        // the exception the caller throws.
        LOGGER.error("Authorization change rolled back");
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Optional<Cache<K, V>> cache(String name) {
        // The cast is unchecked, so the caller's type arguments must match what the named cache
        // holds, or a ClassCastException appears later, where a value is used.
        return CachesManager.getInstance().getCache(name).map(cache -> (Cache<K, V>) cache);
    }

    private static <V> List<V> values(String name) {
        // The keys are never read, so they are typed as Object.
        return AuthorizationManager.<Object, V>cache(name).map(cache -> new ArrayList<>(cache.values())).orElseGet(ArrayList::new);
    }
}
