/*
 * Brings a TSIM component into the server by pulling its cell setup and content through a fixed
 * chain of sync steps. initializeChildBPPMserver records a fresh sync-status entry and waits. It
 * then runs only the content sync when event sync is off, or else enum, class and config reload
 * steps, the content sync, event operations, an event fetch task and a repropagation trigger.
 * syncDataFromChildServer copies meta data, agent versions, instances, devices, groups, CIs and CI
 * relations in that order. It marks progress in the shared status map.
 */
package com.zaldetra.truesight.platform.message;

import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.api.util.im.ComponentContentSyncStatus;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.CI.SyncTSIMCIRelations;
import com.zaldetra.truesight.platform.etl.CI.SyncTSIMCIs;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponent;
import com.zaldetra.truesight.platform.etl.event.ReloadTSIMCellConfig;
import com.zaldetra.truesight.platform.etl.event.TSIMCellConnectionMgr;
import com.zaldetra.truesight.platform.etl.event.task.EventFetchTask;
import com.zaldetra.truesight.platform.etl.group.SyncTSIMGroups;

import java.util.HashMap;
import java.util.Map;

public class InitializeTSIMServers {

	private static final InitializeTSIMServers initChildBPPMsers = new InitializeTSIMServers();

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	/**
	 * This map is static and shared by all callers, keyed by the component's server ID as a
	 * string. Entries are put by initializeChildBPPMserver before syncDataFromChildServer reads
	 * them.
	 */
	private static Map<String, ComponentContentSyncStatus> componentContentSyncStatus = new HashMap<>();

	private InitializeTSIMServers() {

	}

	public static InitializeTSIMServers getInstance() {
		return initChildBPPMsers;
	}
	
	/**
	 * Queue manager for event fetch tasks, obtained once when the class loads.
	 */
	private static TSQueueManager eventFetchQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_EVENT_FETCH);

	public boolean initializeChildBPPMserver(final TSIMComponent component) throws ComponentManagementException {

		if (component != null && "TSIM".equals(component.getType())) {
			// Replaces any earlier entry for the same server ID, so each initialization starts
			// with fresh flags.
			componentContentSyncStatus.put(component.getServerID() + "", new ComponentContentSyncStatus());
			try {

				// Fixed 35 second pause on the caller's thread. An interrupt ends it early, keeps
				// the interrupt flag set and stops the initialization.
				Thread.sleep(35000);

			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;

			}

			// Check if this event sync is enabled.
			String isSyncEvents = component.getComponentAttributeValue("tsimSyncEvents");
			// Only the text false, in any letter case, takes this branch; a missing attribute or
			// any other value runs the full event path. The branch returns true even if the
			// content sync fails; that result only decides whether success is logged.
			if (isSyncEvents != null && "false".equalsIgnoreCase(isSyncEvents)) {

				if (syncDataFromChildServer(component)) {
					LOGGER.info("initializeChildBPPMserver syncDataFromChildServer is successful..");
				}

				return true;
			}

			TSIMCellConnectionMgr instance = TSIMCellConnectionMgr.getInstance();
			String cellname = component.getComponentAttributeValue("cellname");
			// Enums and then classes must come from the cell before its configuration is reloaded,
			// and either failing ends initialization with false.
			boolean bSyncEnums = instance.synEnumFromCell(cellname, component.getConnectionStatus());
			if (!bSyncEnums) {
				return false;
			}
			boolean bSyncClassses = instance.synClassesFromCell(cellname, component.getConnectionStatus());
			if (!bSyncClassses) {
				return false;
			}
			
			ReloadTSIMCellConfig reloadMcell = ReloadTSIMCellConfig.getInstance();
			boolean bReload = reloadMcell.reloadTSIMCellConfig(component);
			LOGGER.info("initializeChildBPPMserver reloadTSIMCellConfig return Flag for TSIM:"+bReload+"::"+cellname);
		
		
			// Each step below needs the one before it to succeed. A false from reload, content
			// sync or event operations falls through to the final return false.
			if (bReload) {
				if (syncDataFromChildServer(component)) {
                    LOGGER.info("initializeChildBPPMserver syncDataFromChildServer is successful..");
                    if (instance.syncEventsOperations(component)) {

                    	LOGGER.info("initializeChildBPPMserver syncEventsOperations is successful from TSIM.."+ cellname);
                    	
                    	// Kick off event fetch job for given cell
                    	eventFetchQMgr.addTask(new EventFetchTask(cellname, component.getConnectionStatus()));
                                                
						boolean bTriggerRepropagation = instance.triggerRePropagation(cellname,
								"ts_event_gateway");
						LOGGER.info(
								"initializeChildBPPMserver status flags bSyncEnums && bSyncClassses && bTriggerRepropagation:"
										+ bSyncEnums + "::" + bSyncClassses + "::" + bTriggerRepropagation);
						// bSyncEnums and bSyncClassses are already true here, so the result is the
						// repropagation flag.
						return (bSyncEnums && bSyncClassses && bTriggerRepropagation);
					}
				}
			}
		}
		return false;
	}

	public void initializeChildBPPMServers() {
		LOGGER.debug(() -> "Initializing data providers ....");
	}

	private boolean syncDataFromChildServer(final TSIMComponent component) {
		LOGGER.debug(() -> "Initializing component - " + component);
		try {
			// Returns false without syncing when isConnectedToJS is false for the server ID, or
			// when the component status is INITIALIZING_DELETE or DELETE_ERROR.
			if (!NGPMessageServiceImpl.getInstance().isConnectedToJS(component.getServerID())
					|| Component.ConnectionStatus.INITIALIZING_DELETE == component.getConnectionStatus()
					|| Component.ConnectionStatus.DELETE_ERROR == component.getConnectionStatus()) {
				LOGGER.info("JMS connection status [ "
						+ NGPMessageServiceImpl.getInstance().isConnectedToJS(component.getServerID())
						+ " ], Component status [ " + component.getConnectionStatus() + " ]");
				return false;
			}
			// This method is only called from initializeChildBPPMserver, after that method has put
			// this entry.
			ComponentContentSyncStatus comConSyncStatus = componentContentSyncStatus
					.get(component.getServerID() + "");
			SyncChildTSIMMeta syncmeta = SyncChildTSIMMeta.getInstance();
			boolean result = syncmeta.syncMoTypeMeta(component);

			// Only the meta sync result is checked; the later steps stop the chain only by
			// throwing.
			if (!result) {
				return false;
			}

			LOGGER.debug(() -> "Meta information sync completed for component " + component.getServerDNSName());

			SyncTSIMPatrolInstanceVersion.getInstance().syncPAInstanceVersion(component);

			LOGGER.debug(() -> "Patrol Instance Version information sync completed for component " + component.getServerDNSName());

			SyncChildTSIMInstances syncInsts = SyncChildTSIMInstances.getInstance();
			syncInsts.syncInstances(component);
			// Each flag is set right after its step, so after an exception the flags show how far
			// the sync got; CI relations have no flag.
			comConSyncStatus.setMoSyncComplete(true);

			SyncChildTSIMDevices syncDevs = SyncChildTSIMDevices.getInstance();
			syncDevs.syncDevices(component);
			LOGGER.debug(() -> "Devices sync completed completed for component " + component.getServerDNSName());
			comConSyncStatus.setDeviceSyncComplete(true);

			SyncTSIMGroups syncGroups = SyncTSIMGroups.getInstance();
			syncGroups.initialize();
			syncGroups.syncGroups(component);
			comConSyncStatus.setGroupSyncComplete(true);
			LOGGER.debug(() -> "Groups sync completed for component " + component.getServerDNSName());

			SyncTSIMCIs syncCis = SyncTSIMCIs.getInstance();
			syncCis.initialize();
			syncCis.syncCis(component);
			LOGGER.debug(() -> "Other CI sync completed for component " + component.getServerDNSName());
			comConSyncStatus.setCiSyncComplete(true);
			
			SyncTSIMCIRelations syncCiRelations = SyncTSIMCIRelations.getInstance();
			syncCiRelations.initialize();
			syncCiRelations.syncCiRelations(component);
			LOGGER.debug(() -> "CI Relations sync completed for component " + component.getServerDNSName());
			return true;

		} catch (Exception e) {
			LOGGER.error("BMC_TS-PL000023E", e);
			return false;
		}

	}
	
	/**
	 * Returns the live static map itself rather than a copy, so callers see and share every later
	 * update.
	 */
	public Map<String, ComponentContentSyncStatus> getComponentContentSyncStatus() {
        return componentContentSyncStatus;
    }
	
}
