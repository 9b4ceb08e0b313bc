/*
 * Front for user preference storage: one lazily created instance forwards create, read, update,
 * delete and query calls to a UserPreferencePersistenceServiceImpl and adds debug logging. Rows
 * stored under the GLOBAL_USER/GLOBAL_TENANT pair act as defaults per page id and type.
 * getOrCreateUserPreference copies a default to a user and tenant that have no row yet.
 * resetPreferencesForUserTenantPageType copies the default's preference over the user's existing
 * row. Callers reach the object through getInstance, since the constructor is private.
 */
package com.zaldetra.truesight.api.util.userpreference;

import com.zaldetra.truesight.api.dto.UserPreference;
import com.zaldetra.truesight.api.util.SSOEventManager;
import com.zaldetra.truesight.api.util.userpreference.persistence.UserPreferencePersistenceService;
import com.zaldetra.truesight.api.util.userpreference.persistence.UserPreferencePersistenceServiceImpl;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;

public class UserPreferenceService {
	
	/**
	 * Set by the first getInstance call; that method's synchronization keeps concurrent first
	 * calls from building two instances.
	 */
	private static UserPreferenceService instance = null;
	private UserPreferencePersistenceService service = null;
	public final static String INFRAAPP = "InfraApp";
	/**
	 * Error codes: 53E is logged before rethrowing a failed user lookup in reset, 54E the same in
	 * get-or-create, and 55E when no global default row exists.
	 */
	public final static String BMC_TS_IA0000053E = "BMC_TS_IA0000053E";
	public final static String BMC_TS_IA0000054E = "BMC_TS_IA0000054E";
	public final static String BMC_TS_IA0000055E = "BMC_TS_IA0000055E";

	private static final Log logger = LogManager.getInstance().getLogger(INFRAAPP);
	
	/**
	 * Name pair under which default rows are stored and looked up; the persistence implementation
	 * uses the same strings when getPreferencesForUserTenant receives a null name.
	 */
	private static String GLOBAL_USER = "GLOBAL_USER";
	private static String GLOBAL_TENANT = "GLOBAL_TENANT";

	private UserPreferenceService() {
		service = new UserPreferencePersistenceServiceImpl();
	}

	/**
	 * The SSOEventManager is constructed only alongside the first instance, and no reference to it
	 * is kept.
	 */
	public static synchronized UserPreferenceService getInstance() {
		if (instance == null) {
			instance = new UserPreferenceService();
			new SSOEventManager();
			logger.info("created ssoevent manager instance");
		}
		return instance;
	}
	
	public UserPreference createUserPreference(UserPreference prefObj){
		logger.debug("creating a new user preference with object:"+prefObj);
		UserPreference pref = service.createUserPreference(prefObj);
		logger.debug("created a new user preference with :"+pref);
		return pref;
	}
	
	public UserPreference getUserPreference(Long prefID){
		UserPreference pref = service.getUserPreference(prefID);
		logger.debug("found pref "+pref);
		return pref;
	}
	
	public UserPreference updateUserPreference(UserPreference pref){
		UserPreference pref1 = service.updateUserPreference(pref);
		logger.debug("updated user preference "+pref1);
		return pref1;
	}
	
	public void deleteUserPreference(Long prefid){
		service.deleteUserPreference(prefid);
	}
	
	public List<UserPreference> getPreferencesForUserTenant(String username,String tenantname){
		return service.getPreferencesForUserTenant(username,tenantname);
	}
	
	public boolean deletePreferencesForUserTenant(String username,String tenantname){
		return service.deletePreferencesForUserTenant(username, tenantname);
	}
	
	public List<UserPreference> getAllPreferences(){
		return service.getAllPreferences();
	}
	
	/**
	 * Example: if the user row holds 'a' and the default holds 'b', the user row is updated to
	 * 'b'. If there is no user row and the default holds 'b', a new row is built for the user with
	 * the default's page id, type, format and 'b'. If there is no default, the user's row, or
	 * null, comes back unchanged.
	 */
	public UserPreference resetPreferencesForUserTenantPageType(String username,String tenantname,String pageID,String type){
		logger.debug("reset to default pref: username:"+username+",tenantname:"+tenantname+",pageID:"+pageID+",type:"+type);
		UserPreference prefObj = null;
		// A failed user lookup is logged and passed on to the caller; only a missing row leads
		// to creating a new one.
		try{
			prefObj = service.getPreferencesForUserTenantPageType(username,tenantname,pageID,type);
			logger.debug("found preference object in first go:"+prefObj);
		}catch (Exception e) {
			   logger.error(BMC_TS_IA0000053E);
			   logger.debug("exception while getting preference for user in resetUserPreference:"+e.getMessage());
			   prefObj = null;
			   throw e;
		}

		logger.debug("getting global preference for pageID:"+pageID+",type:"+type);
		// As with the user lookup above, failures here reach the caller.
		UserPreference globalPrefObj = service.getPreferencesForUserTenantPageType(GLOBAL_USER,GLOBAL_TENANT,pageID,type);
		
		if(prefObj != null && globalPrefObj != null){
			logger.debug("found preference for user and tenant , so updating the preference"+prefObj);
			prefObj.setPreference(globalPrefObj.getPreference());
			prefObj = service.updateUserPreference(prefObj);
		}
		// This is checked after the update branch, which leaves prefObj non-null, so at most one
		// of the two branches runs.
		if(prefObj == null && globalPrefObj !=null){
			prefObj = new UserPreference();
			prefObj.setUser_name(username);
			prefObj.setTenant_name(tenantname);
			prefObj.setPreference(globalPrefObj.getPreference());
			prefObj.setPage_id(globalPrefObj.getPage_id());
			prefObj.setType(globalPrefObj.getType());
			prefObj.setFormat(globalPrefObj.getFormat());
			
			logger.debug("creating preference for user as it does not exist and global preference is available:"+prefObj);
			prefObj = createUserPreference(prefObj);	
			logger.debug("done with creating preference for user :"+prefObj);
		}
		return prefObj;
	}
	
	/**
	 * Despite its name this can write: it delegates to getOrCreateUserPreference, so the first
	 * read for a page and type creates the user's row from the default.
	 */
	public UserPreference getPreferencesForUserTenantPageType(String username,String tenantname,String pageID,String type){
		return getOrCreateUserPreference(username,tenantname,pageID,type);
	}
	
	/**
	 * Synchronized on the single instance, so within this process two callers missing the same row
	 * cannot both pass the lookup before either one saves.
	 */
	public synchronized UserPreference getOrCreateUserPreference(String username,String tenantname,String pageID,String type){
		logger.debug("get or create pref: username:"+username+",tenantname:"+tenantname+",pageID:"+pageID+",type:"+type);
		UserPreference prefObj = null;
		try{
			prefObj = service.getPreferencesForUserTenantPageType(username,tenantname,pageID,type);
			logger.debug("found preference object in first go:"+prefObj);
		}catch (Exception e) {
		   logger.error(BMC_TS_IA0000054E);
		   logger.debug("exception while getting preference for user in getOrCreateUserPreference:"+e.getMessage());
		   prefObj = null;
		   throw e;
		}
		// Only a missing user row triggers the default lookup; an existing row is returned as
		// found, even if it differs from the default.
		if(prefObj == null){
			logger.debug("getting global preference for pageID:"+pageID+",type:"+type);
			prefObj = service.getPreferencesForUserTenantPageType(GLOBAL_USER,GLOBAL_TENANT,pageID,type);
			logger.debug("found preference for global user and tenant as :"+prefObj);
			
			if(prefObj == null){
				logger.error(BMC_TS_IA0000055E);
				logger.debug("did not find preference for global user and tenant so returning null");
				return null;
			}
			// Unlike the reset method, this builds no new object: the object returned for the
			// global row is relabelled with the caller's names and passed to createUserPreference.
			prefObj.setUser_name(username);
			prefObj.setTenant_name(tenantname);
			logger.debug("creating preference for user as it does not exist and global preference is available:"+prefObj);
			prefObj = createUserPreference(prefObj);	
			logger.debug("done with creating preference for user :"+prefObj);
		}
		return prefObj;
	}
}
