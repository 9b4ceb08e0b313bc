/*
 * Loads authorization data from the database into named caches at startup: roles, authorization
 * profiles, permissions and access control lists. Each part checks that its cache exists, reads
 * its whole entity table in its own transaction, converts each row through ConvertUtil and stores
 * it by id. Authorization profiles are also indexed per user group and tenant in a second cache. A
 * missing cache skips only that part. A failing query rolls back and rethrows, which stops the
 * parts that follow.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.usermgmt.ACLEntity;
import com.zaldetra.truesight.api.dto.usermgmt.AuthProfileEntity;
import com.zaldetra.truesight.api.dto.usermgmt.PermissionEntity;
import com.zaldetra.truesight.api.dto.usermgmt.RoleEntity;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AccessControlList;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Permission;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;
import com.zaldetra.truesight.api.dto.usermgmt.domain.UserGroup;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;
import com.zaldetra.truesight.usermgmt.service.ConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.hibernate.Session;
import org.infinispan.Cache;

public class CPAuthorizationCacheInitializer implements CPCacheInitializer {

    private static final Log LOGGER = LogManager.getInstance().getLogger(CPAuthorizationCacheInitializer.class);

    /**
     * Method to initialize cache data.
     */
    @Override
    public void initialize() {
        // Runs in this fixed order, with no data passed between steps. An exception in an earlier
        // step prevents the later ones from running.
        initializeRoleCache();
        initializeAuthProfileCache();
        initializePermissionCache();
        initializeACLCache();
    }

    /**
     * Method to create cache structure.
     */
    public static void defineCache() {
        // Only the two profile caches are requested here. The role, permission and ACL caches are
        // looked up by name in their own methods.
        CachesManager.getInstance().getCache("AUTHORIZATION_PROFILE_CACHE");
        CachesManager.getInstance().getCache("USERGROUP_AUTHPROFILE_CACHE");
    }

    private void initializeAuthProfileCache() {
        LOGGER.info("Started Authorization Cache initialization");

        Optional<Cache<?, ?>> authProfileCacheOptional = CachesManager.getInstance()
                .getCache("AUTHORIZATION_PROFILE_CACHE");
        Optional<Cache<?, ?>> userGrpToAuthProfileCacheOptional = CachesManager.getInstance()
                .getCache("USERGROUP_AUTHPROFILE_CACHE");
        // Both caches are required. If either is missing, neither is filled.
        if (authProfileCacheOptional.isPresent() && userGrpToAuthProfileCacheOptional.isPresent()) {
            Cache<String, AuthorizationProfile> autProfileCache = (Cache<String, AuthorizationProfile>) authProfileCacheOptional
                    .get();
            Cache<String, List<AuthorizationProfile>> userGroupCache = (Cache<String, List<AuthorizationProfile>>) userGrpToAuthProfileCacheOptional
                    .get();
            List<AuthProfileEntity> authProfileList = getAllAuthProfile();
            for (AuthProfileEntity authProfileEntity : authProfileList) {
                AuthorizationProfile authProfile = ConvertUtil.convertAuthProfEntityToAuthProfile(authProfileEntity);
                // Each profile is stored under its id, and a later row with the same id replaces
                // the earlier one.
                autProfileCache.put(authProfileEntity.getAuthProfileId(), authProfile);
                List<UserGroup> userGroupList = authProfile.getUserGroups();
                if (null != userGroupList && !userGroupList.isEmpty()) {
                    for (UserGroup userGroup : userGroupList) {
                        // The group index key is the group name as stored, "@", then the tenant
                        // name in lower case. For example, group "Ops" in tenant "ACME" gives
                        // "Ops@acme". A profile is added once to the list of each group it names,
                        // and the first group seen for a key starts a new list.
                        if (userGroupCache
                                .containsKey(userGroup.getUserGroupName() + "@" + userGroup.getTenantName().toLowerCase())) {
                            userGroupCache
                                    .get(userGroup.getUserGroupName() + "@" + userGroup.getTenantName().toLowerCase())
                                    .add(authProfile);
                        } else {
                            userGroupCache.put(
                                    userGroup.getUserGroupName() + "@" + userGroup.getTenantName().toLowerCase(),
                                    new ArrayList<>());
                            userGroupCache.get(userGroup.getUserGroupName() + "@" + userGroup.getTenantName().toLowerCase())
                                    .add(authProfile);
                        }
                    }
                }
            }
           
            LOGGER.info("Completed Authorization Cache initialization");
        }
    }

    private List<AuthProfileEntity> getAllAuthProfile() {
        List<AuthProfileEntity> authProfileList = null;
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        session.beginTransaction();
        // The query and commit share one try. Any runtime failure rolls the transaction back and
        // is rethrown to the caller instead of returning null.
        try {
            authProfileList = session.createQuery("from AuthProfileEntity").list();
            session.getTransaction().commit();
        } catch (RuntimeException e) {
            session.getTransaction().rollback();
            throw e;
        }
        return authProfileList;
    }

    private void initializeRoleCache() {
        Optional<Cache<?, ?>> roleCacheOptional = CachesManager.getInstance().getCache("ROLE_CACHE");
        if (roleCacheOptional.isPresent()) {
            Cache<String, Role> cache = (Cache<String, Role>) roleCacheOptional.get();
            List<RoleEntity> roleList = getAllRoles();
            for (RoleEntity roleEntity : roleList) {
                // Roles are converted with the second ConvertUtil argument set to false and stored
                // under their role id.
                cache.put(roleEntity.getRoleId(), ConvertUtil.convertRoleEntityToRole(roleEntity, false));
            }
        }
    }

    private List<RoleEntity> getAllRoles() {
        List<RoleEntity> roleList = null;
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        session.beginTransaction();
        try {
            roleList = session.createQuery("from RoleEntity").list();
            session.getTransaction().commit();
        } catch (RuntimeException e) {
            session.getTransaction().rollback();
            throw e;
        }
        return roleList;
    }

    private void initializePermissionCache() {
        Optional<Cache<?, ?>> permissionCacheOptional = CachesManager.getInstance().getCache("PERMISSION_CACHE");
        if (permissionCacheOptional.isPresent()) {
            Cache<Integer, Permission> cache = (Cache<Integer, Permission>) permissionCacheOptional.get();
            List<PermissionEntity> permissionList = getAllPermissions();
            List<RoleEntity> roleList = new ArrayList<>();
            for (PermissionEntity permissionEntity : permissionList) {
                // Permissions are keyed by their Integer id, unlike the String keys used by the
                // other authorization caches.
                cache.put(permissionEntity.getPermissionId(),
                        ConvertUtil.convertPermissionEntityToPermission(permissionEntity,false));
            }
        }
    }

    private List<PermissionEntity> getAllPermissions() {
        List<PermissionEntity> permissionList = null;
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        session.beginTransaction();
        try {
            permissionList = session.createQuery("from PermissionEntity").list();
            session.getTransaction().commit();
        } catch (RuntimeException e) {
            session.getTransaction().rollback();
            throw e;
        }
        return permissionList;
    }

    private void initializeACLCache() {
        Optional<Cache<?, ?>> aclCacheOptional = CachesManager.getInstance().getCache("ACL_CACHE");
        if (aclCacheOptional.isPresent()) {
            Cache<String, AccessControlList> cache = (Cache<String, AccessControlList>) aclCacheOptional.get();
            List<ACLEntity> aclList = getAllACLs();
            List<PermissionEntity> permissionEntityList = new ArrayList<>();
            for (ACLEntity aclEntity : aclList) {
                // ACLs are stored under their ACL id after conversion, and a repeated id
                // overwrites the earlier entry.
                cache.put(aclEntity.getAclId(), ConvertUtil.convertACLEntityToACL(aclEntity));
            }
        }
    }

    private List<ACLEntity> getAllACLs() {
        List<ACLEntity> aclList = null;
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        session.beginTransaction();
        try {
            aclList = session.createQuery("from ACLEntity").list();
            session.getTransaction().commit();
        } catch (RuntimeException e) {
            session.getTransaction().rollback();
            throw e;
        }
        return aclList;
    }

}
