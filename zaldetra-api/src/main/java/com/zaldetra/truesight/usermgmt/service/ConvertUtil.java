/*
 * Converts user-management data between persistence entities (roles, permissions, authorization
 * profiles, RBAC object rows, ACLs) and their domain and UI forms. Each pair of static methods
 * goes in opposite directions: entity to domain and back, and domain to the UI form and back. The
 * authorization-profile conversions turn the entity's flat RBAC rows into a per-type map of
 * allowed objects. They group objects by source for the UI and merge them into one list again on
 * the way back. Reading roles may go through the shared role cache, and server names come from
 * application properties and the components DAO.
 */
package com.zaldetra.truesight.usermgmt.service;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.usermgmt.ACLEntity;
import com.zaldetra.truesight.api.dto.usermgmt.AuthProfileEntity;
import com.zaldetra.truesight.api.dto.usermgmt.AuthprofileRBACAccessEntity;
import com.zaldetra.truesight.api.dto.usermgmt.PermissionEntity;
import com.zaldetra.truesight.api.dto.usermgmt.RBACObjectEntity;
import com.zaldetra.truesight.api.dto.usermgmt.RoleEntity;
import com.zaldetra.truesight.api.dto.usermgmt.UserGroupEntity;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AccessControlList;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfileForUI;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Permission;
import com.zaldetra.truesight.api.dto.usermgmt.domain.PermissionAction;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObject;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectDetails;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectType;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RbacObjectDetailsForUI;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;
import com.zaldetra.truesight.api.dto.usermgmt.domain.UserGroup;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.component.IComponentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.infinispan.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConvertUtil {

	private static Logger LOGGER = LoggerFactory.getLogger(ConvertUtil.class);
	/**
	 * Separator for ACL policy criteria stored as one string; a criterion that itself contains
	 * this character would be split into extra criteria when read back.
	 */
	public static final String delim= "\u2060" ;
	/**
	 * Shorthand that passes true as the flag handed to each permission's constructor.
	 */
	public static Role convertRoleEntityToRole(RoleEntity roleEntity){
		return convertRoleEntityToRole(roleEntity,true);
	}


	/**
	 * Returns null for a null entity; when the entity has no permissions, categorizedPermissions
	 * is left unset rather than set to an empty map.
	 */
	public static Role convertRoleEntityToRole(RoleEntity roleEntity, boolean addAllPermission) {
		Role role = null;
		if(roleEntity != null){
			role = new Role();
			role.setId(roleEntity.getRoleId());
			role.setName(roleEntity.getName());
			role.setSuperAdmin(roleEntity.isSuperAdmin());
			role.setOwnername(roleEntity.getOwnername());
			role.setTenantname(roleEntity.getTenantname());
			// Permissions are grouped by component type, each into its own set; for example two
			// permissions of type X and one of type Y give {X: {p1, p2}, Y: {p3}}.
			if(roleEntity.getPermissions() != null && roleEntity.getPermissions().size()> 0){
				Map<String,Set<Permission>> categorizedPermissions = new HashMap<>();
				for(PermissionEntity permEntity  : roleEntity.getPermissions()){
					Permission permission = convertPermissionEntityToPermission(permEntity, addAllPermission);
					// Every permission a role holds is marked selected, whatever flag was passed
					// to the constructor.
					permission.setSelected(true);
					if(!categorizedPermissions.containsKey(permission.getComponentType())){
						categorizedPermissions.put(permission.getComponentType(), new HashSet<Permission>());
					}
					categorizedPermissions.get(permission.getComponentType()).add(permission);
				}
				role.setCategorizedPermissions(categorizedPermissions);
			}
		}
		return role;
	}

	/**
	 * Inverse of convertRoleEntityToRole: flattens the per-component-type sets back into one
	 * permission set; returns null for a null role.
	 */
	public static RoleEntity convertRoleToRoleEntity(Role role){
		RoleEntity roleEntity = null;
		if(role != null){
			roleEntity = new RoleEntity();
			roleEntity.setRoleId(role.getId());
			roleEntity.setName(role.getName());
			roleEntity.setOwnername(role.getOwnername());
			roleEntity.setTenantname(role.getTenantname());
			roleEntity.setSuperAdmin(role.isSuperAdmin());
			// Super-admin roles never get a permission set here, even when categorized permissions
			// are present, so only non-super-admin roles persist individual permissions.
			if(!role.isSuperAdmin() && role.getCategorizedPermissions() != null && !role.getCategorizedPermissions().isEmpty()){
				roleEntity.setPermissions(new HashSet<>());
				for(Set<Permission> permissonSet : role.getCategorizedPermissions().values()) {
					for(Permission permission : permissonSet) {
						roleEntity.getPermissions().add(convertPermissionToPermissionEntity(permission));
					}
				}
			}

		}

		return roleEntity;
	}

	/**
	 * A null entity still yields a Permission carrying only the constructor flag, never null.
	 */
	public static Permission convertPermissionEntityToPermission(PermissionEntity permissionEntity, boolean isSelected){
		Permission permission = new Permission(isSelected);
		if(permissionEntity != null){
			permission.setId(permissionEntity.getPermissionId());
			permission.setName(permissionEntity.getName());
			permission.setCategory(permissionEntity.getCategory());
			permission.setComponentType(permissionEntity.getComponentType());
			// Enum valueOf throws IllegalArgumentException when the stored action string matches
			// no PermissionAction constant name.
			permission.setAction(PermissionAction.valueOf(permissionEntity.getAction()));
			// The entity's obj field carries the display name; convertPermissionToPermissionEntity
			// writes it back to the same field.
			permission.setDisplayName(permissionEntity.getObj());
			permission.setDescription(permissionEntity.getDescription());
			permission.setDefaultSelection(permissionEntity.isDefault());
		}
		return permission;
	}

	/**
	 * A null permission yields an empty entity; otherwise the action is stored through getValue()
	 * and the category through toString().
	 */
	public static PermissionEntity convertPermissionToPermissionEntity(Permission permission){
		PermissionEntity permissionEntity = new PermissionEntity();
		if(permission != null){
			permissionEntity.setPermissionId(permission.getId());
			permissionEntity.setName(permission.getName());
			permissionEntity.setCategory(permission.getCategory().toString());
			permissionEntity.setComponentType(permission.getComponentType());
			permissionEntity.setAction(permission.getAction().getValue());
			permissionEntity.setObj(permission.getDisplayName());
			permissionEntity.setDescription(permission.getDescription());
		}
		return permissionEntity;
	}

	/**
	 * Builds the domain profile in a fixed order: roles, then per-type access flags, then user
	 * groups, then individual RBAC objects. The access flags must be read before the objects so
	 * that unrestricted types can skip their object lists. Returns null for a null entity.
	 */
	public static AuthorizationProfile convertAuthProfEntityToAuthProfile(AuthProfileEntity authProfEntity){
		AuthorizationProfile authProfile = null;
		if(authProfEntity != null){
			authProfile = new AuthorizationProfile();
			authProfile.setRoles(new ArrayList<>());
			authProfile.setName(authProfEntity.getName());
			authProfile.setDescription(authProfEntity.getDesc());
			authProfile.setRoles(new ArrayList<>());
			authProfile.setId(authProfEntity.getAuthProfileId());
			authProfile.setOwnername(authProfEntity.getOwnername());
			authProfile.setTenantname(authProfEntity.getTenantname());
			// When the role cache is available, roles come from it by role id instead of from the
			// entity's own permissions.
			Optional<Cache<?, ?>> roleCacheOptional = CachesManager.getInstance().getCache("ROLE_CACHE");

			if(authProfEntity.getRoles() != null && !authProfEntity.getRoles().isEmpty()){

			for(RoleEntity roleEntity : authProfEntity.getRoles()){
				if (roleCacheOptional.isPresent()) {
					@SuppressWarnings("unchecked")
					Cache<String, Role> cache = (Cache<String, Role>) roleCacheOptional.get();
					// The cache's value for the id is added as it is; there is no conversion from
					// the entity on this path.
					Role cachedRole = cache.get(roleEntity.getRoleId());
					authProfile.getRoles().add(cachedRole);
		        } else {
		        	// With no cache, the role is built from the entity, with false as the
		        	// permission constructor flag.
		        	Role role = convertRoleEntityToRole(roleEntity,false);
		        	authProfile.getRoles().add(role);
		        }
			}
			}

			authProfile.setAllowedObjects(new HashMap<>());

			if(authProfEntity.getRbacObjectsAccess() != null && !authProfEntity.getRbacObjectsAccess().isEmpty()){
				// One RBACObjectDetails per access row, keyed by object type; if two rows name the
				// same type, the later one replaces the earlier.
				for(AuthprofileRBACAccessEntity rbacAccess : authProfEntity.getRbacObjectsAccess()){
					RBACObjectDetails rbacObjects = new RBACObjectDetails(rbacAccess.isUnrestrictedAccess());
					rbacObjects.setId(rbacAccess.getId());
					authProfile.getAllowedObjects().put(RBACObjectType.valueOf(rbacAccess.getRbacObjectType()), rbacObjects);
				}
			}

			if(null != authProfEntity.getUserGroups() && !authProfEntity.getUserGroups().isEmpty()) {
				List<UserGroup> userGroups = new ArrayList<>();

					authProfEntity.getUserGroups().stream().forEach(usergroup -> {
						UserGroup userGroupDomain = new UserGroup();
						userGroupDomain.setId(usergroup.getId());
						userGroupDomain.setUserGroupId(usergroup.getUserGroupId());
						userGroupDomain.setUserGroupName(usergroup.getUserGroupName());
						userGroupDomain.setTenantName(usergroup.getTenantName());
						userGroups.add(userGroupDomain);
					});
				authProfile.setUserGroups(userGroups);
			}

			if(authProfEntity.getRbacEntities() != null && authProfEntity.getRbacEntities().size() > 0){
				for(RBACObjectEntity rbacEntity : authProfEntity.getRbacEntities()){
					// Objects of a type whose access is unrestricted are dropped, since that
					// access already covers every object of the type.
					if (authProfile.getAllowedObjects().containsKey(RBACObjectType.valueOf(rbacEntity.getObjectType()))
							&& authProfile.getAllowedObjects(RBACObjectType.valueOf(rbacEntity.getObjectType())).isUnrestrictedAccess()){
						continue;
					}
					LOGGER.info(" inside convert entity to domain rbacEntity.getName() " + rbacEntity.getName());
					// A type with object rows but no access row gets a restricted entry created
					// here so the object can be attached.
					if (!authProfile.getAllowedObjects().containsKey(RBACObjectType.valueOf(rbacEntity.getObjectType()))) {
						authProfile.getAllowedObjects().put(RBACObjectType.valueOf(rbacEntity.getObjectType()), new RBACObjectDetails(false));
					}
					RBACObject rbacObject = new RBACObject();
					rbacObject.setId(rbacEntity.getRbacObjectId());
					rbacObject.setRowId(rbacEntity.getId());
					rbacObject.setName(rbacEntity.getName());
					rbacObject.setType(RBACObjectType.valueOf(rbacEntity.getObjectType()));
					// A component id equal to the fixed literal, ignoring case, is replaced by
					// this server's FQDN; Optional.get throws NoSuchElementException when no FQDN
					// is configured.
					if (rbacEntity.getComponentId() != null && rbacEntity.getComponentId()
							.equalsIgnoreCase("TSPS")) {
						String serverName = AppProperties.getInstance().getServerFQDN()
								.get();
						rbacObject.setComponentId(serverName);
					}
					else{
						rbacObject.setComponentId(rbacEntity.getComponentId());
					}
					// The entity's tenantId column is carried in the domain componentType field;
					// buildRBACEntity maps it back the same way.
					rbacObject.setComponentType(rbacEntity.getTenantId());
					authProfile.getAllowedObjects(RBACObjectType.valueOf(rbacEntity.getObjectType())).getRbacObjects().add(rbacObject);
				}
			}
		}
		return authProfile;
	}

	/**
	 * Inverse of convertAuthProfEntityToAuthProfile. It also changes the passed profile: it
	 * creates its allowedObjects map if null and adds default entries for missing built-in types.
	 * Returns null for a null profile.
	 */
	public static AuthProfileEntity convertAuthProfileToAuthProfEntity(AuthorizationProfile authProfile){
		AuthProfileEntity authProfEntity = null;	
		if(authProfile != null){
			authProfEntity = new AuthProfileEntity();
			authProfEntity.setAuthProfileId(authProfile.getId());
			authProfEntity.setRoles(new HashSet<>());
			authProfEntity.setName(authProfile.getName());
			authProfEntity.setDesc(authProfile.getDescription());
			authProfEntity.setOwnername(authProfile.getOwnername());
			authProfEntity.setTenantname(authProfile.getTenantname());
			// Set when any assigned role is super admin; it decides whether default entries for
			// missing built-in types are unrestricted.
			boolean isSuperAdmin = false;

			if(null != authProfile.getRoles() && !authProfile.getRoles().isEmpty()){
				for(Role role : authProfile.getRoles()){
					RoleEntity roleEntity = convertRoleToRoleEntity(role);
					authProfEntity.getRoles().add(roleEntity);
					if (role.isSuperAdmin()) {
						isSuperAdmin = true;
					}
				}
			}
			authProfEntity.setRbacEntities(new ArrayList<>());

			// The entity always ends up with a user-group list, empty when the profile has none.
			authProfEntity.setUserGroups(new ArrayList<>());

			if(null != authProfile.getUserGroups() && !authProfile.getUserGroups().isEmpty()){
				List<UserGroup> userGroups = authProfile.getUserGroups();
				List<UserGroupEntity> userGrouplist = new ArrayList<>();

					userGroups.stream().forEach(userGroupDomain -> {
					UserGroupEntity entity1 = new UserGroupEntity();
					entity1.setId(userGroupDomain.getId());
					entity1.setTenantName(userGroupDomain.getTenantName());
					entity1.setUserGroupId(userGroupDomain.getUserGroupId());
					entity1.setUserGroupName(userGroupDomain.getUserGroupName());
					userGrouplist.add(entity1);
					});
				authProfEntity.setUserGroups(userGrouplist);
			}


			authProfEntity.setRbacObjectsAccess(new ArrayList<>());
			// every out-of-the-box type without an explicit entry gets default access (unrestricted for super admins)
			for (RBACObjectType type : oobTypes
					) {
				if (null == authProfile.getAllowedObjects() || authProfile.getAllowedObjects()
						.isEmpty() || !authProfile.getAllowedObjects()
						.keySet()
						.contains(type)) {
					if (authProfile.getAllowedObjects() == null){
						authProfile.setAllowedObjects(new HashMap<RBACObjectType, RBACObjectDetails>());
					}
					RBACObjectDetails details = new RBACObjectDetails();
					if (isSuperAdmin) {
						details.setUnrestrictedAccess(true);

					} else {
						details.setUnrestrictedAccess(false);
					}
					authProfile.getAllowedObjects()
							.put(type, details);
				}
			}

			// Writes one access row per type and, only for restricted types, one RBAC row per
			// object. For example, a non-super-admin profile with only DEVICE restricted and
			// holding two objects gives access rows for all fourteen built-in types, plus RBAC
			// rows for those two objects.
			if(null != authProfile.getAllowedObjects() && !authProfile.getAllowedObjects().isEmpty()){
				Set<RBACObjectType> authProfileAssignedObject = authProfile.getAllowedObjects().keySet();
				for (RBACObjectType rbacObjectType : authProfileAssignedObject) {
					RBACObjectDetails rbacObjectTypeDetails =  authProfile.getAllowedObjects().get(rbacObjectType);
					AuthprofileRBACAccessEntity rbacAccessEntity = new AuthprofileRBACAccessEntity();
					rbacAccessEntity.setId(rbacObjectTypeDetails.getId());
					rbacAccessEntity.setRbacObjectType(rbacObjectType.toString());
					rbacAccessEntity.setUnrestrictedAccess(rbacObjectTypeDetails.isUnrestrictedAccess());
					authProfEntity.getRbacObjectsAccess().add(rbacAccessEntity);
					if(!rbacObjectTypeDetails.isUnrestrictedAccess()) {
						List<RBACObject> assignedObject = rbacObjectTypeDetails.getRbacObjects();
						for (RBACObject rbacObject : assignedObject) {
							RBACObjectEntity entity = buildRBACEntity(rbacObject.getRowId(), rbacObject.getId(), rbacObject.getName(), rbacObject.getComponentId(), rbacObject.getComponentType(), rbacObjectType);
							authProfEntity.getRbacEntities().add(entity);
						}
					}
				}
			}
			
		

		}

		return authProfEntity;
	}

	/**
	 * The ACL must be non-null. A blank or null id is not copied, so the entity keeps its own
	 * default id.
	 */
	public static ACLEntity convertACLToACLEntity(AccessControlList acl) {
		ACLEntity entity = new ACLEntity();
		if (null != acl.getId() && !acl.getId().trim().isEmpty()) {
			entity.setAclId(acl.getId());
		}
		entity.setName(acl.getName());
		entity.setDesc(acl.getDescription());
		entity.setOwnername(acl.getOwnername());
		entity.setTenantname(acl.getTenantname());
		// Criteria are joined with a leading and a trailing separator: ["a", "b"] becomes D a D b
		// D, with D the separator. An empty or null list leaves criteriaUI unset.
		if (null != acl.getPolicyCriteria() && !acl.getPolicyCriteria().isEmpty()) {
			StringBuffer sbf = new StringBuffer();
			sbf.append(delim);
			for (String iterable_element : acl.getPolicyCriteria())	{
				sbf.append(iterable_element);
				sbf.append(delim);
			}			
			entity.setCriteriaUI(sbf.toString());
		}
		return entity;
	}

	/**
	 * Reads back the format written by convertACLToACLEntity. The raw joined string is also kept
	 * as the policy condition.
	 */
	public static AccessControlList convertACLEntityToACL(ACLEntity acl) {
		AccessControlList domain = new AccessControlList();
		domain.setId(acl.getAclId());
		domain.setDescription(acl.getDesc());
		domain.setName(acl.getName());
		String criteria = acl.getCriteriaUI();
		domain.setOwnername(acl.getOwnername());
		domain.setTenantname(acl.getTenantname());
		domain.setPolicyCondition(criteria);
		if (null != criteria && !criteria.trim().isEmpty() ) {
			// String.split removes trailing empty tokens, so D a D b D gives ["", "a", "b"], and
			// the copy below leaves ["a", "b"]. With a single token the array is kept whole.
			String[] tokens = criteria.split(delim);
			// drop the empty token produced by the leading delimiter
			if (tokens.length >1 ) {
				tokens = Arrays.copyOfRange(tokens, 1, tokens.length);
			}
			List<String> conditionList = new ArrayList<String>(Arrays.asList(tokens));
			domain.setPolicyCriteria(conditionList);
		}
		return domain;
	}


	/**
	 * Passes the realm literal that the two-argument form treats as matching every tenant, so
	 * nothing is filtered out.
	 */
	public static AuthorizationProfileForUI convertAuthProfileToAuthProfForUI(AuthorizationProfile authProfile) {

		return convertAuthProfileToAuthProfForUI(authProfile, "BmcRealm");
	}

	/**
	 * Starts from placeholder entries for every built-in type and overlays the profile's own
	 * access flags and objects. Roles are handed over as the same list object.
	 */
	public static AuthorizationProfileForUI convertAuthProfileToAuthProfForUI(AuthorizationProfile authProfile, String tenantName){
		AuthorizationProfileForUI authProfForUI = null;	
		if(authProfile != null){
			authProfForUI = new AuthorizationProfileForUI();
			authProfForUI.setId(authProfile.getId());
			authProfForUI.setRoles(authProfile.getRoles());
			authProfForUI.setName(authProfile.getName());
			authProfForUI.setDescription(authProfile.getDescription());
			if(authProfile.getUserGroups() != null && !authProfile.getUserGroups().isEmpty()){
				// With the realm literal as tenant, all user groups are kept; otherwise only
				// groups whose tenant equals tenantName, ignoring case. The result is grouped by
				// tenant name.
				Map<String, List<UserGroup>> usergroupsPerTenant = authProfile.getUserGroups().parallelStream().filter(ug -> tenantName.equalsIgnoreCase("BmcRealm") || ug.getTenantName().equalsIgnoreCase(tenantName)).collect(Collectors.groupingBy(UserGroup::getTenantName)) ;
				authProfForUI.setUserGroups(usergroupsPerTenant);
			}

			// Must run before the overlay, which looks up and writes into the entries created
			// here.
			populateDefaultAllowedObjects(authProfile, authProfForUI, tenantName);
			if(authProfile.getAllowedObjects() != null && !authProfile.getAllowedObjects().isEmpty())
			{
				Map<RBACObjectType, RBACObjectDetails> allowedObjects = authProfile.getAllowedObjects();
				boolean isAccessToAllTypeObjects = true;
				for (Map.Entry<RBACObjectType, RBACObjectDetails> entry : allowedObjects.entrySet()) 
				{
					// The overall flag stays true only if every type in the profile is
					// unrestricted; with no allowed objects it is never set at all.
					if (!entry.getValue().isUnrestrictedAccess()) {
						isAccessToAllTypeObjects = false;
					}
					authProfForUI.getAllowedObjects(entry.getKey()).setUnrestrictedAccess(entry.getValue().isUnrestrictedAccess());
					if(entry.getValue().getRbacObjects() != null && !entry.getValue().getRbacObjects().isEmpty()) {
						// Objects are grouped by component id, for example s1, s1, s2 gives {s1:
						// [o1, o2], s2: [o3]}. Each group replaces any empty placeholder list for
						// the same source.
						Map<String, List<RBACObject>> rbacObjectsperSource = entry.getValue().getRbacObjects().parallelStream().collect(Collectors.groupingBy(RBACObject::getComponentId));
						if (rbacObjectsperSource != null && !rbacObjectsperSource.isEmpty()) {
							for (Map.Entry<String, List<RBACObject>> objectsPerSource : rbacObjectsperSource.entrySet()) {
								authProfForUI.getAllowedObjects(entry.getKey()).getRbacObjectsperSource().put(objectsPerSource.getKey(), objectsPerSource.getValue());
							}
						}
					}
				}
				authProfForUI.setAccessToAllObjects(isAccessToAllTypeObjects);
			}
		}
		return authProfForUI;
	}

	/**
	 * Replaces the UI map with fourteen restricted entries. Eight types get one empty source keyed
	 * by this server's FQDN. COMPONENTFOLDER, CI, EVENTFOLDER, MONITORGROUP, REPORT and VIEW get
	 * one empty source per data provider through populateComps, so each entry must be put before
	 * populateComps reads it.
	 */
	private static void populateDefaultAllowedObjects(
			AuthorizationProfile authProfile,
			AuthorizationProfileForUI authProfileForUI, String tenantName) {
		String serverName = AppProperties.getInstance().getServerFQDN().get() ;
		authProfileForUI.setAllowedObjects(new HashMap<>());
		authProfileForUI.getAllowedObjects().put(RBACObjectType.DEVICE, new RbacObjectDetailsForUI(false));
		authProfileForUI.getAllowedObjects().get(RBACObjectType.DEVICE).getRbacObjectsperSource().put(serverName, new ArrayList<>());
		authProfileForUI.getAllowedObjects().put(RBACObjectType.EVENTGROUP, new RbacObjectDetailsForUI(false));
		authProfileForUI.getAllowedObjects().get(RBACObjectType.EVENTGROUP).getRbacObjectsperSource().put(serverName, new ArrayList<>());
		authProfileForUI.getAllowedObjects().put(RBACObjectType.APPLICATION, new RbacObjectDetailsForUI(false));
		authProfileForUI.getAllowedObjects().get(RBACObjectType.APPLICATION).getRbacObjectsperSource().put(serverName, new ArrayList<>());
		authProfileForUI.getAllowedObjects().put(RBACObjectType.SERVICE, new RbacObjectDetailsForUI(false));
		authProfileForUI.getAllowedObjects().get(RBACObjectType.SERVICE).getRbacObjectsperSource().put(serverName, new ArrayList<>());
		authProfileForUI.getAllowedObjects().put(RBACObjectType.COMPONENTFOLDER, new RbacObjectDetailsForUI(false));
		populateComps(authProfileForUI, RBACObjectType.COMPONENTFOLDER,tenantName);
		authProfileForUI.getAllowedObjects().put(RBACObjectType.CI, new RbacObjectDetailsForUI(false));
		populateComps(authProfileForUI, RBACObjectType.CI,tenantName);
		authProfileForUI.getAllowedObjects().put(RBACObjectType.EVENTFOLDER, new RbacObjectDetailsForUI(false));
		populateComps(authProfileForUI, RBACObjectType.EVENTFOLDER,tenantName);
		authProfileForUI.getAllowedObjects().put(RBACObjectType.GROUP, new RbacObjectDetailsForUI(false));
		authProfileForUI.getAllowedObjects().get(RBACObjectType.GROUP).getRbacObjectsperSource().put(serverName, new ArrayList<>());
		authProfileForUI.getAllowedObjects().put(RBACObjectType.MONITORGROUP, new RbacObjectDetailsForUI(false));
		populateComps(authProfileForUI, RBACObjectType.MONITORGROUP,tenantName);
		authProfileForUI.getAllowedObjects().put(RBACObjectType.REPORT, new RbacObjectDetailsForUI(false));
		populateComps(authProfileForUI, RBACObjectType.REPORT,tenantName);
		authProfileForUI.getAllowedObjects().put(RBACObjectType.MOPOLICYCONFIGTYPE, new RbacObjectDetailsForUI(false));
		authProfileForUI.getAllowedObjects().get(RBACObjectType.MOPOLICYCONFIGTYPE).getRbacObjectsperSource().put(serverName, new ArrayList<>());

		authProfileForUI.getAllowedObjects().put(RBACObjectType.SOLUTION, new RbacObjectDetailsForUI(false));
		authProfileForUI.getAllowedObjects().get(RBACObjectType.SOLUTION).getRbacObjectsperSource().put(serverName, new ArrayList<>());
		authProfileForUI.getAllowedObjects().put(RBACObjectType.VIEW, new RbacObjectDetailsForUI(false));
		populateComps(authProfileForUI, RBACObjectType.VIEW,tenantName);
		
		authProfileForUI.getAllowedObjects().put(RBACObjectType.ACL, new RbacObjectDetailsForUI(false));
		authProfileForUI.getAllowedObjects().get(RBACObjectType.ACL).getRbacObjectsperSource().put(serverName, new ArrayList<>());

	}

	/**
	 * Queries the components DAO for the fixed component type on every call, so a single UI
	 * conversion runs this lookup six times. No components means no sources for the type.
	 */
	private static void populateComps(AuthorizationProfileForUI authProfileForUI,
			RBACObjectType rbacObjectType, String tenantName) {
		Optional<List<IComponentType>> dataProviders = ComponentsDAO.getComponentsByType("TSIM");
		dataProviders.ifPresent(dpList -> {
			dpList.stream().forEach(dataProvider -> {
				// The realm literal accepts every provider; any other tenant keeps only providers
				// whose server tenant matches, ignoring case. Each kept provider adds an empty
				// list keyed by its server DNS name.
				if(tenantName.equalsIgnoreCase("BmcRealm") || dataProvider.getServerTenant().equalsIgnoreCase(tenantName)) {
					authProfileForUI.getAllowedObjects(rbacObjectType).getRbacObjectsperSource().put(dataProvider.getServerDNSName(), new ArrayList<>());
				}
			});
		});
	}


	/**
	 * Inverse of convertAuthProfileToAuthProfForUI: per-tenant user groups are flattened into one
	 * list, and per-source object lists are merged per type. Source keys are dropped, but each
	 * object keeps its own component id. Returns null for null input.
	 */
	public static AuthorizationProfile convertAuthProfileUIToAuthProfile(AuthorizationProfileForUI authProfForUI){
		AuthorizationProfile authProfile = null;	
		if(authProfForUI != null){
			authProfile = new AuthorizationProfile();
			authProfile.setId(authProfForUI.getId());
			authProfile.setRoles(authProfForUI.getRoles());
			authProfile.setName(authProfForUI.getName());
			authProfile.setDescription(authProfForUI.getDescription());
			if(authProfForUI.getUserGroups() != null && !authProfForUI.getUserGroups().isEmpty()){
				authProfile.setUserGroups(new ArrayList<>());
				for(List<UserGroup> userGroupsPerTenant : authProfForUI.getUserGroups().values()){
					if(userGroupsPerTenant != null && !userGroupsPerTenant.isEmpty()){
						authProfile.getUserGroups().addAll(userGroupsPerTenant);
					}
				}
			} 	
			// When the UI says all objects are accessible, every type is stored as unrestricted,
			// whatever its own flag says.
			boolean isAccessToAllTypesOfObjects = authProfForUI.isAccessToAllObjects();
			// If the UI has no allowed objects, the profile's map is left unset.
			// convertAuthProfileToAuthProfEntity then creates it and fills in defaults.
			if(authProfForUI.getAllowedObjects() != null && !authProfForUI.getAllowedObjects().isEmpty()){
				authProfile.setAllowedObjects(new HashMap<>());
				Map<RBACObjectType, RbacObjectDetailsForUI> allowedObjects = authProfForUI.getAllowedObjects();
				for (Map.Entry<RBACObjectType, RbacObjectDetailsForUI> entry : allowedObjects.entrySet()) {
					RBACObjectDetails rbacObjectDetails = new RBACObjectDetails();
					authProfile.getAllowedObjects().put(entry.getKey(), rbacObjectDetails);
					if (isAccessToAllTypesOfObjects) {
						rbacObjectDetails.setUnrestrictedAccess(true);
					}else{
						rbacObjectDetails.setUnrestrictedAccess(entry.getValue().isUnrestrictedAccess());
					}
					if(entry.getValue().getRbacObjectsperSource() != null && !entry.getValue().getRbacObjectsperSource().isEmpty()) {
						entry.getValue().getRbacObjectsperSource().values().stream().forEach(rbacObjList -> {
							// Empty placeholder lists added by populateDefaultAllowedObjects
							// contribute nothing, so the round trip does not invent objects.
							if (rbacObjList != null && !rbacObjList.isEmpty()) {
								rbacObjectDetails.getRbacObjects().addAll(rbacObjList);
							}
						});
					}
				}
			}
		}
		return authProfile;
	}

	/**
	 * The fourteen built-in object types for which convertAuthProfileToAuthProfEntity guarantees
	 * an access row. It is filled once in the static block below.
	 */
	private static List<RBACObjectType> oobTypes = new ArrayList<>();

	static {
		oobTypes.add(RBACObjectType.ACL);
		oobTypes.add(RBACObjectType.APPLICATION);
		oobTypes.add(RBACObjectType.CI);
		oobTypes.add(RBACObjectType.COMPONENTFOLDER);
		oobTypes.add(RBACObjectType.DEVICE);
		oobTypes.add(RBACObjectType.EVENTFOLDER);
		oobTypes.add(RBACObjectType.GROUP);
		oobTypes.add(RBACObjectType.MONITORGROUP);
		oobTypes.add(RBACObjectType.MOPOLICYCONFIGTYPE);
		oobTypes.add(RBACObjectType.REPORT);
		oobTypes.add(RBACObjectType.SOLUTION);
		oobTypes.add(RBACObjectType.VIEW);
		oobTypes.add(RBACObjectType.EVENTGROUP);
		oobTypes.add(RBACObjectType.SERVICE);
		
	}

	/**
	 * A null rowId leaves the entity id unset. The componenttype argument is stored as tenantId,
	 * mirroring the read in convertAuthProfEntityToAuthProfile.
	 */
	private static RBACObjectEntity buildRBACEntity(String rowId, String rbacObjectId, String name, String componentId,
			String componenttype, RBACObjectType objectType) {
		RBACObjectEntity entity = new RBACObjectEntity();
		if (null != rowId) {
			entity.setId(rowId);
		}
		entity.setName(name);
		entity.setComponentId(componentId);
		entity.setObjectType(objectType.toString());
		entity.setRbacObjectId(rbacObjectId);
		entity.setTenantId(componenttype);
		return entity;
	}
}
