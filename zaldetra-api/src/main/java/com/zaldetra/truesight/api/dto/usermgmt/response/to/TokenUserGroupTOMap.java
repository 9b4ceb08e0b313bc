/*
 * Keeps one process-wide map from auth token to user group names, created eagerly and reached
 * through getInstance. It is backed by a ConcurrentHashMap, so adding groups for an existing token
 * replaces its set, an unknown token returns null, and a null token or set throws.
 */
package com.zaldetra.truesight.api.dto.usermgmt.response.to;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TokenUserGroupTOMap {
	
	private Map<String, Set<String>> TOKEN_USERGROUP_MAP;
	private TokenUserGroupTOMap(){
		TOKEN_USERGROUP_MAP = new ConcurrentHashMap<>();
	}
	
	private static TokenUserGroupTOMap singletonInstance = new TokenUserGroupTOMap();
	public static TokenUserGroupTOMap getInstance(){
		return singletonInstance;
	}
	
	public Set<String> getUserGroupsForToken(String authToken){
		return TOKEN_USERGROUP_MAP.get(authToken);
	}
	
	public void addUserGroupsForToken(String authToken, Set<String> groups){
		TOKEN_USERGROUP_MAP.put(authToken, groups);
	}

}
