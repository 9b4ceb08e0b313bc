package com.zaldetra.truesight.usermgmt;

import com.zaldetra.truesight.api.dto.usermgmt.domain.AccessControlList;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Permission;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;

import java.util.List;

/**
 * Authorization operations on roles, permissions, profiles and ACLs, obtained through
 * AuthorizationManagerFactory. Every method signals failure with AuthorizationManagerException.
 */
public interface IAuthorizationManager {

    public List<Permission >getAllPermissions() throws AuthorizationManagerException;

    public List<Role> getAllRoles() throws AuthorizationManagerException;

    public Role getRoleById(String roleId) throws AuthorizationManagerException;

    public Role createRole(Role role) throws AuthorizationManagerException;

    public Role updateRole(Role role) throws AuthorizationManagerException;

    public List<AuthorizationProfile> getAuthProfiles() throws AuthorizationManagerException;

    /**
     * Three getAuthProfile overloads exist. This one returns a list matched on user, tenant and
     * resource. The one-argument form looks up by profile name, and the two-argument form by
     * group identifier and profile name.
     */
    public List<AuthorizationProfile> getAuthProfile(String user, String tenant, String resource) throws AuthorizationManagerException;

    public AuthorizationProfile getAuthProfile(String profilename) throws AuthorizationManagerException;

    /**
     * The two overloads differ only in whether users is passed as a list or as a single string.
     */
    public boolean checkAccessControl(String user, String resource, List<String> users, String action) throws AuthorizationManagerException;

    public boolean checkAccessControl(String user, String resource, String users, String action) throws AuthorizationManagerException;

    public List<Role> getRoles(String userName) throws AuthorizationManagerException;

    public AuthorizationProfile createAuthProfile(AuthorizationProfile profile) throws AuthorizationManagerException;

    public AuthorizationProfile updateAuthProfile(AuthorizationProfile profile) throws AuthorizationManagerException;

    public List<AccessControlList> getACLs() throws AuthorizationManagerException;

    public List<AccessControlList> getACL(String roleName) throws AuthorizationManagerException;

    public AccessControlList createACL(AccessControlList acl) throws AuthorizationManagerException;

    public AccessControlList updateACL(AccessControlList acl) throws AuthorizationManagerException;

    public List<AuthorizationProfile> getAuthProfileForUserGroup(String username, String usergroup) throws AuthorizationManagerException;

    // delete Role
    public boolean deleteRole(String roleId) throws AuthorizationManagerException;

    // Delete AuthorizationProfile
    public boolean deleteAuthProfile(String profileName) throws AuthorizationManagerException;

    // Delete ACL
    public boolean deleteACL(String permissionId) throws AuthorizationManagerException;

    // check permission for given user
    public boolean checkPermissionForUser(String userName, String tenant, String permName) throws AuthorizationManagerException;

    // get associated authorization profiles with the Role
    public List<AuthorizationProfile> getAssociatedAuthProfileWithRole(String roleId) throws AuthorizationManagerException;


    //get a profile based on profile name and usergroup identifier name
    public AuthorizationProfile getAuthProfile(String usergrpIdentifierName, String profileName) throws AuthorizationManagerException;

    // Check if a user is Tenant Admin
    public boolean isTenantAdmin(String userName, String tenant) throws AuthorizationManagerException;

    // Check if a user is Super Admin
    public boolean isSuperAdmin(String userName, String tenant) throws AuthorizationManagerException;


}
