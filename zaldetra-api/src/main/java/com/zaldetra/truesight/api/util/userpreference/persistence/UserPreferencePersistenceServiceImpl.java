/*
 * Implements the persistence contract by passing each call to one UserPreferenceDao and adding
 * null-input handling and debug logging. Null names are defaulted when listing and refused when
 * deleting, and null objects are ignored on create and update. The page-and-type lookup, delete by
 * id and read by id pass their arguments through unchanged.
 */
package com.zaldetra.truesight.api.util.userpreference.persistence;

import com.zaldetra.truesight.api.dto.UserPreference;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;

public class UserPreferencePersistenceServiceImpl implements UserPreferencePersistenceService {
	private static final String GLOBAL_USER = "GLOBAL_USER";
	private static final String GLOBAL_TENANT = "GLOBAL_TENANT";
	private static final String BMC_TS_IA0000051W = "BMC_TS_IA0000051W";
	private static final String BMC_TS_IA0000052W = "BMC_TS_IA0000052W";
	private static String PERSISTENCE_SERVICE = "PERSISTENCE SERVICE :: ";
	private UserPreferenceDao userPreferenceDao = new UserPreferenceDao();
	public final static String INFRAAPP = "InfraApp";

	private static final Log _logger = LogManager.getInstance().getLogger(INFRAAPP);

	@Override
	public UserPreference createUserPreference(UserPreference userPref){
		// A null object is reported on standard output and yields null without reaching the DAO.
		if(null == userPref){
			System.out.println("Object received for creating userpreference is null " );
			return null;
		}
		// The debug guard skips the string concatenation when debug logging is off.
		if(_logger.isDebugEnabled())
			_logger.debug("creating user pref with name "+userPref.getUser_name());
		userPref = userPreferenceDao.create(userPref);
		if(_logger.isDebugEnabled())
			_logger.debug("created pref with page_id "+userPref.getPage_id()+"and pref id:"+userPref.getPreferenceID());
		return userPref;
	}

	@Override
	public UserPreference updateUserPreference(UserPreference userPref){
		if(null == userPref){
			return null;
		}
		if(_logger.isDebugEnabled())
			_logger.debug("in update user preference: userprefpersistence"+userPref + "&& user pref id set to"+userPref.getPreferenceID());
		userPref = userPreferenceDao.update(userPref);
		return userPref;
	}

	@Override
	public void deleteUserPreference(Long userPrefID){
		 userPreferenceDao.delete(userPrefID);
	}

	@Override
	public UserPreference getUserPreference(Long prefID){
		UserPreference objUserPreference = userPreferenceDao.read(prefID);
		return objUserPreference;
	}

	@Override
	public List<UserPreference> getPreferencesForUserTenant(String userName,String tenantName){
		// A missing name falls back to the default row names with a warning, so
		// getPreferencesForUserTenant(null, "t1") lists GLOBAL_USER's rows in tenant t1 rather
		// than failing.
		if (userName == null){
			_logger.warn(BMC_TS_IA0000051W);
			userName = GLOBAL_USER;
		}

		if (tenantName == null){
			_logger.warn(BMC_TS_IA0000052W);
			tenantName = GLOBAL_TENANT;
		}
		List<UserPreference> definitions = userPreferenceDao.getPreferencesForUserTenant(userName,tenantName);
		if(_logger.isDebugEnabled())
			_logger.debug("Retrieved " + (definitions != null ? definitions.size()
														: 0) + " UserPreference ForUser: " + userName);
        return definitions;
	}

	@Override
	public boolean deletePreferencesForUserTenant(String userName, String tenantName){
		// Unlike listing, a null name here is refused with false before the DAO is called, so a
		// null is never widened into deleting the default rows.
		if (userName == null) {
			System.out.println("deletePreferencesForUserTenant received userName is null " );
			return false;
		}
		if (tenantName == null) {
			System.out.println("deletePreferencesForUserTenant received tenantName is null " );
			return false;
		}
		boolean result = userPreferenceDao.deletePreferencesForUserTenant(userName, tenantName);
		return result;
	}

	@Override
	public List<UserPreference> getAllPreferences(){
		List<UserPreference> definitions = userPreferenceDao.getAllPreferences();
		if(_logger.isDebugEnabled())
			_logger.debug("Retrieved " + (definitions != null ? definitions.size()
														: 0) + " UserPreference ");
        return definitions;
	}

	@Override
	public UserPreference getPreferencesForUserTenantPageType(String username,String tenantname,String pageID,String type){
		// No null substitution here; the arguments reach the HQL query as given.
		return userPreferenceDao.getPreferencesForUserTenantPageType(username,tenantname,pageID,type);
	}

}
