/*
 * Handles cache events for components by running status-specific handling through the shared
 * CMService and then telling every known component what changed. On add, the event value is cast
 * to ComponentType, dispatched by its connection status, and broadcast as "ADD". On delete, only
 * the old value, if present, is broadcast as "DELETE". The public manageConnectionStatus lets
 * other callers run the same dispatch, with a CalledFrom tag that changes which branches act.
 */
package com.zaldetra.truesight.platform.etl.component.management.listener;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.listener.CacheListener;
import com.zaldetra.truesight.api.listener.dto.CacheEntryAddedEvent;
import com.zaldetra.truesight.api.listener.dto.CacheEntryDeletedEvent;
import com.zaldetra.truesight.api.listener.dto.CacheEntryUpdatedEvent;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;

import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CMEventListener implements CacheListener {

	private static CMEventListener instance = null;
	/**
	 * Fetched once when the singleton is built, so every handler below goes through this same
	 * service instance.
	 */
	CMService componentManagementService = CMService.getInstance();

	/**
	 * Tells the dispatch, and each service call, which path triggered it: only ADD registers and
	 * creates a ping task, and UPDATE skips initialization.
	 */
	public enum CalledFrom {
		ADD,
		UPDATE,
		DELETE,
		MANAGETHREAD,
		TASK
	}

	private static final Log LOGGER = LogManager.getInstance().getLogger(CMEventListener.class);

	private CMEventListener() {
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static CMEventListener getInstance() {
		if (instance == null) {
			instance = new CMEventListener();
		}
		return instance;
	}

	@Override
	public void cacheEntryAdded(@NonNull CacheEntryAddedEvent event) {
		
		Optional<Object> optionalNewUpdated = event.getValue();
		// Status handling runs first, so the service has processed the new component before any
		// component is notified.
		ComponentType component = (ComponentType) optionalNewUpdated.get();
		manageConnectionStatus(component, null, CalledFrom.ADD);
		
		// notifiy all on add
		NotifiyAllOnComponentChanged(component,CalledFrom.ADD.name());
		
	}

	@Override
	public void cacheEntryUpdated(@NonNull CacheEntryUpdatedEvent event) {
	}

	/**
	 * At most one status branch runs, and a status matching none, including null, falls through to
	 * componentInitialization. For example, INITIALIZING with UPDATE calls nothing, while
	 * INITIALIZING with TASK calls componentInitialization. A null new component does nothing.
	 */
	public void manageConnectionStatus(ComponentType newCompnent, ComponentType oldComponent, CalledFrom calledFrom) {
		if (newCompnent != null) {

			try {

				if (Component.ConnectionStatus.REGISTRATION.equals(newCompnent.getConnectionStatus())) {
					if (calledFrom.equals(CalledFrom.ADD))
						componentManagementService.registeration(newCompnent, calledFrom);
				}
				else if (Component.ConnectionStatus.REGISTRATION_ERROR.equals(newCompnent.getConnectionStatus())) {
					componentManagementService.registerationError(newCompnent, calledFrom);
				}

				else if (Component.ConnectionStatus.INITIALIZING.equals(newCompnent.getConnectionStatus())) {
					if (!calledFrom.equals(CalledFrom.UPDATE)) {
						componentManagementService.componentInitialization(newCompnent, calledFrom);
					}
				}

				else if (Component.ConnectionStatus.INITIALIZING_ERROR.equals(newCompnent.getConnectionStatus())) {
					componentManagementService.componentInitializationError(newCompnent, calledFrom);
				}

				else if (Component.ConnectionStatus.UPDATE_ERROR.equals(newCompnent.getConnectionStatus())) {
					componentManagementService.updateError(newCompnent, calledFrom);
				} else if (Component.ConnectionStatus.INITIALIZING_DELETE.equals(newCompnent.getConnectionStatus())) {
					componentManagementService.initilaizeDelete(newCompnent, calledFrom);
				} else if (Component.ConnectionStatus.DELETED.equals(newCompnent.getConnectionStatus())) {
					componentManagementService.forceDeleteComponent(newCompnent, calledFrom);
				} else if (Component.ConnectionStatus.DELETE_ERROR.equals(newCompnent.getConnectionStatus())) {
					componentManagementService.deleteError(newCompnent, calledFrom);
				}

				else if (Component.ConnectionStatus.CONNECTED.equals(newCompnent.getConnectionStatus())) {
					componentManagementService.connected(newCompnent, calledFrom);
				} else if (Component.ConnectionStatus.DISCONNECTED.equals(newCompnent.getConnectionStatus())) {
					componentManagementService.disconnected(newCompnent, calledFrom);
				} else if (Component.ConnectionStatus.ERROR.equals(newCompnent.getConnectionStatus())) {
					componentManagementService.error(newCompnent, calledFrom);
				}else {
					componentManagementService.componentInitialization(newCompnent, calledFrom);
				}

				// This is inside the same try as the dispatch, so a handler exception also skips
				// creating the ping task.
				if (calledFrom.equals(CalledFrom.ADD))
					componentManagementService.createPingTask(newCompnent, calledFrom);

			} catch (Exception e) {
				// Exceptions are logged with the component's server ID and not rethrown, so
				// cacheEntryAdded still notifies the other components.
				LOGGER.error("BMC_TS-PL000084E", newCompnent.getServerID(), e);
			}
			
            
		}
	}

	@Override
	public void cacheEntryDeleted(@NonNull CacheEntryDeletedEvent event) {
		Optional<Object> optionalOldUpdated = event.getOldValue();
		// A delete event without an old value notifies nobody.
		if (optionalOldUpdated.isPresent()) {
			ComponentType older = (ComponentType) optionalOldUpdated.get();
			LOGGER.debug(() -> "CacheEntryDeletedEvent older " + older);
			NotifiyAllOnComponentChanged(older,CalledFrom.DELETE.name());
		}
	}
	
	/**
	 * changeType is a CalledFrom name, either "ADD" or "DELETE". Each component from the service's
	 * full list receives the changed component in turn.
	 */
	private void NotifiyAllOnComponentChanged(ComponentType component, String changeType)
	{
		List<ComponentType> allComponents=componentManagementService.getAllComponentTypes();
		for (ComponentType componentType : allComponents) {
			try {
				componentType.relatedComponentChangedNotification(component, changeType);
			}catch(Exception e)
			{
				// a failing component must not stop the others from being notified
			}
		}
		
	}

}
