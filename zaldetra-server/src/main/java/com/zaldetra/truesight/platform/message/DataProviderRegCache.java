/*
 * Holds one server-registration listener behind a lazily created shared instance and passes leaf
 * server add and remove notices on to it. A listener must be registered first; until then both
 * notification methods return false and notify no one.
 */
package com.zaldetra.truesight.platform.message;

import com.zaldetra.sas.ngp.service.message.ServerRegistrationChangeListener;
import com.zaldetra.truesight.component.IComponentType;

public class DataProviderRegCache {

	private static DataProviderRegCache leafServerRegCache;
	
	private ServerRegistrationChangeListener serverRegChangeListeners = null;
	
	private DataProviderRegCache() {		
	}

	public static DataProviderRegCache getInstance() {

		if (leafServerRegCache == null) {
			leafServerRegCache = new DataProviderRegCache();
		}
		return leafServerRegCache;
	}	

	/**
	 * Keeps only the latest listener, so a second call replaces the first, and passing null turns
	 * notices off again.
	 */
	public void registerServerChangeListener(ServerRegistrationChangeListener serverRegChangeListeners) {	
		this.serverRegChangeListeners = serverRegChangeListeners;
	}
   
	public boolean addLeafServer(IComponentType serverDetails) {	
		if (serverDetails == null || serverRegChangeListeners == null) {
			return false;
		}
		
		// Only components of type TSIM reach the listener; any other non-null component still
		// returns true without a notice.
		if ("TSIM".equals(serverDetails.getType())) {
			// Notify the listener that a new server is registered
			serverRegChangeListeners.leafServerRegistered(serverDetails);		
		}
		return true;
	}
	
	public boolean deleteLeafServer(int leafServerID) {		
		if (serverRegChangeListeners != null) {
			// Notify the listener that the server is unregistered
			serverRegChangeListeners.leafServerUnregistered(leafServerID);
			return true;
		}
		return false;
	}
	
}
