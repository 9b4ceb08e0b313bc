/*
 * Handles a sync request by checking it, looking up the component by its ID and passing that
 * component to one of five singleton syncers, chosen by the action name. Bad input, an unknown ID
 * and an unknown action each return a message string instead of throwing.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.platform.etl.group.SyncTSIMGroups;
import com.zaldetra.truesight.platform.message.SyncChildTSIMDevices;
import com.zaldetra.truesight.platform.message.SyncChildTSIMInstances;
import com.zaldetra.truesight.platform.message.SyncChildTSIMMeta;
import com.zaldetra.truesight.platform.message.SyncTSIMPatrolInstanceVersion;
import com.zaldetra.truesight.rest.exception.RESTInvocationException;

import java.util.Map;
import java.util.Optional;

public class DataProviderSyncService implements IDataProviderSyncService {

	/**
	 * init and destroy are empty, and the service keeps no state between calls.
	 */
	@Override
	public void init(Map<Object,Object> properties) {
		
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public Object sync(TODataProviderSyncRequest bodyObject) throws RESTInvocationException {
		int dataProviderID = bodyObject.getDataProviderID();
		String actionStr = bodyObject.getActionStr();
		// Rejects a non-positive ID or a null or blank action before any lookup; for example, an
		// action of "  " trims to length 0 and returns the error string.
		if ((dataProviderID<=0)  || null==actionStr || actionStr.trim().length()<=0 )
			 return "Invalid arguments";
		
		Optional<IComponentType> dataProviderOpt = ComponentsDAO.getComponentById(dataProviderID); 
		
		if (!dataProviderOpt.isPresent())
			return  "Data provider is not available with id:" + dataProviderID;
				
		IComponentType dataProvider = dataProviderOpt.get();
		// Matching is exact, case-sensitive and uses the untrimmed string, so " SYNC_MOS" passes
		// the blank check but falls to the default branch.
		switch (actionStr) {
			case "SYNC_MOMETA":
				SyncChildTSIMMeta.getInstance().syncMoTypeMeta(dataProvider);
				break;
			case "SYNC_MOS":
				SyncChildTSIMInstances.getInstance().syncInstances(dataProvider);
				break;
			case "SYNC_DEVICES":
				SyncChildTSIMDevices.getInstance().syncDevices(dataProvider);
				break;
			case "SYNC_GROUPS":
				SyncTSIMGroups.getInstance().syncGroups(dataProvider);
				break;
			case "SYNC_PATROLVERSION":
				SyncTSIMPatrolInstanceVersion.getInstance().syncPAInstanceVersion(dataProvider);
				break;
			default:
				return "Invalid sync option";
		}

		// Reached only after the chosen sync call returns without throwing.
		return  "Sync completed";
	}

}
