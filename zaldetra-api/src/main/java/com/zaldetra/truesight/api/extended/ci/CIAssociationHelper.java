/*
 * Keeps an in-memory, two-way index between CI keys and application database IDs: ciToApps maps a
 * CI to the set of applications linked to it, and appToCi maps each application to one CI. The two
 * maps are updated separately, so a caller that links or unlinks in both directions must call both
 * the CI-to-app and the app-to-CI methods. Only updateAssociationForDeletedCI clears both sides at
 * once. The String overloads parse "<serverId>+<id>" through getCIKey and pass a null key on
 * failure, which makes the CIKey overloads return without change.
 */
package com.zaldetra.truesight.api.extended.ci;

import com.zaldetra.truesight.api.application.persistence.ApplicationPersistenceService;
import com.zaldetra.truesight.api.application.persistence.ApplicationPersistenceServiceImpl;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CIAssociationHelper {

	private static final Log mLogger = LogManager.getInstance().getLogger("AppContextApplication");
	/**
	 * Single shared instance, so every caller of getInstance sees the same two maps.
	 */
	private static CIAssociationHelper INSTANCE = new CIAssociationHelper();

	/**
	 * Each value set holds distinct app IDs, and deleteCIToAppAssociation drops a key once its set
	 * becomes empty.
	 */
	private Map<CIKey, Set<String>> ciToApps = new HashMap<CIKey, Set<String>>();
	/**
	 * One CI per application: adding again for the same app replaces the previous CI.
	 */
	private Map<String, CIKey> appToCi = new HashMap<String, CIKey>();

	public static CIAssociationHelper getInstance() {
		return INSTANCE;
	}

	public void addCIToAppAssociation(CIKey ciKey, String appDBId) {
		// A null key, a null ID or a blank ID such as "  " is ignored rather than stored.
		if (ciKey == null || appDBId == null || appDBId.trim().length() == 0)
			return;
		Set<String> apps = this.ciToApps.get(ciKey);
		if (apps == null) {
			apps = new HashSet<>();
			this.ciToApps.put(ciKey, apps);
		}
		apps.add(appDBId);
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("Successfully added CI : " + ciKey.toString() + " to application : " + appDBId + " association");
		}
	}

	public void addCIToAppAssociation(String CIKeyStr, String appDBId) {
		// An unparsable string gives a null key, which the overload below silently rejects.
		CIKey ciKey = getCIKey(CIKeyStr).isPresent() ? getCIKey(CIKeyStr).get() : null;
		this.addCIToAppAssociation(ciKey,appDBId);
	}

	public void addAppToCIAssociation(CIKey ciKey, String appDBId) {
		if (ciKey == null || appDBId == null || appDBId.trim().length() == 0)
			return;

		this.appToCi.put(appDBId, ciKey);
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("Successfully added Application : " + appDBId + " to CI : " + ciKey.toString() + " association");
		}
	}

	public void addAppToCIAssociation(String CIKeyStr, String appDBId) {
		CIKey ciKey = getCIKey(CIKeyStr).isPresent() ? getCIKey(CIKeyStr).get() : null;
		this.addAppToCIAssociation(ciKey, appDBId);
	}

	public void deleteCIToAppAssociation(CIKey ciKey, String appDBId) {
		if (ciKey == null || appDBId == null || appDBId.trim().length() == 0)
			return;
		if (this.ciToApps.get(ciKey) != null) {
			this.ciToApps.get(ciKey).remove(appDBId);
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("Successfully deleted CI : " + ciKey.toString() + " to application : " + appDBId + " association");
			}
			// Removing the emptied set keeps lookups from finding a CI that has no apps.
			if (this.ciToApps.get(ciKey).size() == 0) {
				this.ciToApps.remove(ciKey);
			}
		}
	}

	public void deleteCIToAppAssociation(String CIKeyStr, String appDBId) {
		CIKey ciKey = getCIKey(CIKeyStr).isPresent() ? getCIKey(CIKeyStr).get() : null;
		this.deleteCIToAppAssociation(ciKey, appDBId);
	}

	public void deleteAppToCIAssociation(String appDBId) {
		if (appDBId == null || appDBId.trim().length() == 0)
			return;
		appToCi.remove(appDBId);
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("Successfully removed Application to CI association for applicaion : " + appDBId);
		}
	}

	public void updateAssociationForDeletedCI(CIKey ciKey) {
		if(ciKey == null)
			return;
		Set<String> apps = this.ciToApps.get(ciKey);
		if (apps != null && apps.size() > 0) {
			// For each linked app, the code fetches the app record and deletes its incident event
			// using a deep copy. It then persists an empty CI association and clears the in-memory
			// Application only when that call returns true.
			apps.stream().forEach((String app) -> {
				Application appl = ApplicationUtil.getApplicationForDBId(app);
				ApplicationUtil.deleteIncidentEventForApp(ApplicationUtil.createApplicationDeepCopy(appl));
				ApplicationPersistenceService appPersistenceServ = new ApplicationPersistenceServiceImpl();
				if (appPersistenceServ.updateApplCIAssociationInfo(app,
					"")) {
					appl.setAssociatedCI("");
				}
				// The app-to-CI entry is removed whether or not the persisted update succeeded.
				this.appToCi.remove(app);
				});
			// The CI key is dropped only after the loop, so the set stays intact while it is being
			// iterated.
			this.ciToApps.remove(ciKey);
		}
	}

	// Expected format: "<serverId>+<id>"
	public Optional<CIKey> getCIKey(String ciKeyStr){
		// Example: "7+host01" splits to ["7","host01"] and builds a key from "host01" and server
		// 7. The inputs "7", "7+a+b" and "x+host01" all give empty; the last one is also logged as
		// a parse error.
		if (null != ciKeyStr && ciKeyStr.trim().length() > 0) {
			String[] ciDetails = ciKeyStr.split("\\+");
			if (ciDetails.length == 2) {
				try {
					CIKey ciKey = new CIKey(ciDetails[1], Integer.parseInt(ciDetails[0]));
					return Optional.of(ciKey);
				} catch (NumberFormatException nfe) {
					mLogger.error("Exception while parsing ci key : "+ciKeyStr, nfe);
				}
			}
		}
		return Optional.empty();
	}

	public Optional<Set<String>> getApplicationsAssociatedToCI(String CIKeyStr){
		CIKey ciKey = getCIKey(CIKeyStr).isPresent() ? getCIKey(CIKeyStr).get() : null;
		// With an unparsable string the key is null, and HashMap.get(null) returns null here, so
		// the result is empty.
		Set<String> appids = this.ciToApps.get(ciKey);
		if (null != appids && appids.size() > 0) {
			// The returned set is the live one stored in ciToApps, so changing it changes the
			// index.
			return Optional.of(appids);
		} else {
			return Optional.empty();
		}
	}

	public Optional<Set<String>> getApplicationsAssociatedToCI(CIKey ciKey){
		Set<String> appids = this.ciToApps.get(ciKey);
		if (null != appids && appids.size() > 0) {
			return Optional.of(appids);
		} else {
			return Optional.empty();
		}
	}

	public Optional<CIKey> getCIAssociatedToApplication(String appid){
		// Present only if addAppToCIAssociation recorded a CI for this app and it has not been
		// removed since.
		CIKey cikey = this.appToCi.get(appid);
		if(null != cikey ){
			return Optional.of(cikey);
		}else{
			return Optional.empty();
		}
	}


}
