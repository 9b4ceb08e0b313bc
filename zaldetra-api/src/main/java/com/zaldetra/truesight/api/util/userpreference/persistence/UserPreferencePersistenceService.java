/*
 * Contract between UserPreferenceService and storage: create, update, delete and read by id; list
 * or delete all rows for a user and tenant; list every row; and fetch one row by user, tenant,
 * page id and type, where callers treat null as "no row".
 */
package com.zaldetra.truesight.api.util.userpreference.persistence;

import com.zaldetra.truesight.api.dto.UserPreference;

import java.util.List;

public interface UserPreferencePersistenceService {

	public UserPreference createUserPreference(UserPreference prefObj);
	public UserPreference updateUserPreference(UserPreference pref);
	public void deleteUserPreference(Long prefid);
	public UserPreference getUserPreference(Long prefID);
	public List<UserPreference> getPreferencesForUserTenant(String username,String tenantname);
	public boolean deletePreferencesForUserTenant(String username,String tenantname);
	public List<UserPreference> getAllPreferences();
	public UserPreference getPreferencesForUserTenantPageType(String username,String tenantname,String pageID,String type);

}
