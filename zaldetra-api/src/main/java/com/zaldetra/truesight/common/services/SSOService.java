/*
 * Contract for single sign-on lookups per tenant: tenant details and names, all groups and users,
 * a user's groups, a group's users, and password changes. The three getSSOUserGroups overloads
 * differ in caching. The implementation here caches by a lowercased user@tenant key, lets the
 * boolean flag force a fresh remote fetch, and also caches by the caller's auth token.
 */
package com.zaldetra.truesight.common.services;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.truesight.api.dto.exceptions.TSPSServiceException;
import com.zaldetra.truesight.api.dto.usermgmt.response.to.GroupUsersTO;
import com.zaldetra.truesight.api.dto.usermgmt.response.to.TenantResponseTO;

import java.util.List;
import java.util.Set;

public interface SSOService extends ITSPSService{
	public TenantResponseTO getTenantTO(String tenantName) throws TSPSServiceException;
	
	public List<String> getAllTenantNames() throws TSPSServiceException;
	
	public Set<String> getAllSSOGroups(String tenantName) throws AtriumSSOException ;
	
	public Set<String> getSSOUserGroups(String tenantName, String userId) throws AtriumSSOException;

	public Set<String> getSSOUserGroups(String tenantName, String userId, boolean getGroupsFromCache) throws AtriumSSOException;
	
	public Set<String> getSSOUserGroups(String tenantName, String userId, String authToken) throws AtriumSSOException ;
	
	public Set<GroupUsersTO> getAllSSOUsers(String tenantName) throws AtriumSSOException ;
	
	public Set<GroupUsersTO> getSSOGroupUsers(String tenantName, String groupId) throws AtriumSSOException ;

	public Set<GroupUsersTO> getSSOGroupUsers(String tenantName, String groupId, boolean detailsRequired) throws AtriumSSOException ;

	
	public void changeUserPassword(String tenantName, String userId, String newPassword) throws Exception;

}
