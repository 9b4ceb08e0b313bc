package com.zaldetra.truesight.api.listener;

import com.zaldetra.truesight.api.dto.appcontext.Service;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Listener that is notified when the status of a synced service changes.
 */
public interface ServiceStatusChangeListener {

	/**
	 * Called when a status change is detected for a synced service.
	 * @param syncedService - The synced service whose status changed
	 * @param remoteServiceID - The service reference ID that is being updated
	 * @param newStatus - The new status
	 */
	public void syncedServiceStatusChanged(@NonNull Service syncedService, @NonNull String remoteServiceID, @NonNull String newStatus);

}
