/*
 * Implements SSOService by calling SSOACLRestFacade. Most remote calls first get a service token,
 * pass it to the facade and log the token off afterwards. Where a finally is used, the log-off
 * happens even when the call throws. User-group lookups check the shared TokenUserGroupTOMap cache
 * first, keyed either by a lowercased user@tenant string or by an auth token, before falling back
 * to a remote fetch.
 */
package com.zaldetra.truesight.common.services;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.truesight.api.auth.sso.rest.SSOACLRestFacade;
import com.zaldetra.truesight.api.dto.exceptions.TSPSServiceException;
import com.zaldetra.truesight.api.dto.usermgmt.response.to.GroupUsersTO;
import com.zaldetra.truesight.api.dto.usermgmt.response.to.TenantResponseTO;
import com.zaldetra.truesight.api.dto.usermgmt.response.to.TokenUserGroupTOMap;

import java.util.List;
import java.util.Set;

public class SSOServiceImpl implements SSOService {
	
	
	
	public SSOServiceImpl() throws TSPSServiceException{
		init();
	}

	private void init() throws TSPSServiceException{

	}
	
	@Override
	public TenantResponseTO getTenantTO(String tenantName) throws TSPSServiceException {
		TenantResponseTO tenantResponseTO = new TenantResponseTO();
		tenantResponseTO.setTenantName("Acme-Get");
		return tenantResponseTO;
	}

	@Override
	public List<String> getAllTenantNames() throws TSPSServiceException {
		// Any failure, including from getting or logging off the token, is wrapped in
		// TSPSServiceException with the original exception as its cause.
		try {
			String ssoTokenId = SSOACLRestFacade.getSATWithErrorHandling();
			List<String> tenants;
			try {
				tenants = SSOACLRestFacade.getAllTenants(ssoTokenId);
			} finally {
				// The null check skips log-off when no token was obtained.
				if (ssoTokenId != null){
					SSOACLRestFacade.logOffUserFor(ssoTokenId);
				}
			}
			return tenants;
		} catch (Exception e) {
			e.printStackTrace();
			throw new TSPSServiceException(e.getMessage(), e);
		}
	}

	@Override
	public Set<String> getAllSSOGroups(String tenantName) throws AtriumSSOException {
		String tokenId = SSOACLRestFacade.getSATWithErrorHandling();
		Set<String> userGroups;
		try {
			userGroups = SSOACLRestFacade.getAllSSOGroups(tokenId, tenantName);
		} finally {
			if (tokenId != null){
				SSOACLRestFacade.logOffUserFor(tokenId);
			}
		}
		
		return userGroups;
	}

	@Override
	public Set<String> getSSOUserGroups(String tenantName, String userId) throws AtriumSSOException {
		Set<String> userGroups = null;
			// Key example: user "Bob" in tenant "Ops" gives "bob@ops", so lookups ignore case. A
			// cache hit returns without any remote call.
			userGroups = TokenUserGroupTOMap.getInstance().getUserGroupsForToken((userId + '@' + tenantName).toLowerCase());
			if (null == userGroups){
				String tokenId = SSOACLRestFacade.getSATWithErrorHandling();
				try {
					userGroups = SSOACLRestFacade.getSSOUserGroups(tokenId, tenantName, userId);
					// On a miss, the fetched set is stored under the same key, so the next call
					// for this user is served from the cache.
					TokenUserGroupTOMap.getInstance().
										addUserGroupsForToken((userId + '@' + tenantName).toLowerCase(), userGroups);
				} finally {
					if (tokenId != null){
						SSOACLRestFacade.logOffUserFor(tokenId);
					}
				}
			}

		return userGroups;
	}

	
	@Override
	public Set<String> getSSOUserGroups(String tenantName, String userId, boolean getGroupsFromCache)
			throws AtriumSSOException {

		Set<String> userGroups = null;
		// false always fetches from the server and overwrites the cached entry for the user@tenant
		// key; true defers to the cache-first overload.
		if (!getGroupsFromCache){
			
			String tokenId = SSOACLRestFacade.getSATWithErrorHandling();
			userGroups = SSOACLRestFacade.getSSOUserGroups(tokenId, tenantName, userId);
			TokenUserGroupTOMap.getInstance().
								addUserGroupsForToken((userId + '@' + tenantName).toLowerCase(), userGroups);
			if (tokenId != null){
				SSOACLRestFacade.logOffUserFor(tokenId);
			}
		}else{
			userGroups = getSSOUserGroups(tenantName, userId);
		}
		

		return userGroups;
	}
	

	@Override
	public Set<GroupUsersTO> getAllSSOUsers(String tenantName) throws AtriumSSOException {
		String tokenId = SSOACLRestFacade.getSATWithErrorHandling();
		Set<GroupUsersTO> groupUsers;
		try {
			groupUsers = SSOACLRestFacade.getAllSSOUsers(tokenId, tenantName);
		} finally {
			if (tokenId != null){
				SSOACLRestFacade.logOffUserFor(tokenId);
			}
		}
		return groupUsers;
	}

	@Override
	public Set<GroupUsersTO> getSSOGroupUsers(String tenantName, String groupId) throws AtriumSSOException {
		String tokenId = SSOACLRestFacade.getSATWithErrorHandling();
		Set<GroupUsersTO> groupUsers = SSOACLRestFacade.getSSOGroupUsers(tokenId, tenantName, groupId);

		if (tokenId != null){
			SSOACLRestFacade.logOffUserFor(tokenId);
		}
		return groupUsers;
	}

	@Override
	public Set<GroupUsersTO> getSSOGroupUsers(String tenantName, String groupId, boolean detailsRequired) throws AtriumSSOException {
		String tokenId = SSOACLRestFacade.getSATWithErrorHandling();
		Set<GroupUsersTO> groupUsers = SSOACLRestFacade.getSSOGroupUsers(tokenId, tenantName, groupId, detailsRequired);

		if (tokenId != null){
			SSOACLRestFacade.logOffUserFor(tokenId);
		}
		return groupUsers;
	}

	//Get User Groups cached for the auth token
	@Override
	public Set<String> getSSOUserGroups(String tenantName, String userId, String authToken) throws AtriumSSOException {
		Set<String> userGroups = null;
		// This cache is keyed by the raw token, which is not lowercased. On a miss, the
		// user@tenant path runs, which may itself hit the cache, and its result is also stored
		// under the token, so one set can sit under two keys.
		userGroups = TokenUserGroupTOMap.getInstance().getUserGroupsForToken(authToken);
		if (null == userGroups){
			userGroups = getSSOUserGroups(tenantName, userId);
			TokenUserGroupTOMap.getInstance().addUserGroupsForToken(authToken, userGroups);
		}

		return userGroups;
	}

	@Override
	public void changeUserPassword(String tenantName, String userId, String newPassword) throws Exception	{
		// Passes the request straight to the facade without getting a service token first.
		SSOACLRestFacade.changeUserPassword(tenantName, userId, newPassword);
	}

	
}
