/*
 * Removes a deleted user's stored preferences and slot orders when entity notifications report the
 * deletion. Constructing an instance registers it with EntityNotificationManager as a USER
 * listener, so creating one is all it takes to start receiving events. entityDeleted passes user
 * events to userDeleted, which calls the preference and slot-order services in turn.
 */
package com.zaldetra.truesight.api.util;

import com.zaldetra.truesight.api.util.slotorder.SlotOrderService;
import com.zaldetra.truesight.api.util.userpreference.UserPreferenceService;
import com.zaldetra.truesight.usermgmt.entity.EntityType;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityActionEvent;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityNotificationManager;
import com.zaldetra.truesight.usermgmt.entity.notification.UserActionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for handling SSO actions. Any cleanup activities will happen according to the actions.
 */
public class SSOEventManager implements UserActionListener<EntityActionEvent> {
	private static final Logger LOGGER = LoggerFactory.getLogger(SSOEventManager.class);

	public SSOEventManager() {
		EntityNotificationManager.getInstance().registerEntityNotificationListener(EntityType.USER, this);

	}

	/**
	 * Additions are ignored; nothing is set up for a new user.
	 */
	@Override
	public void entityAdded(EntityActionEvent event) {

	}

	@Override
	public void entityDeleted(EntityActionEvent event) {

		// do something if entity user is deleted
		LOGGER.info("caught user deleted event=" + event);

		// Events of any other type are logged above but otherwise ignored.
		if (event.getType() == EntityType.USER) {
			userDeleted(event);
		}

	}

	// delete user preferences and slot orders belonging to the user
	private void userDeleted(EntityActionEvent event) {
		LOGGER.info("Deleting user preferences related to deleted user=" + event);
		// The event's name and tenant name together pick out the records to delete in both
		// services.
		String user = event.getName();
		String tenantName = event.getTenantName();

		// Each delete has its own try block, so a failure removing preferences still lets the slot
		// orders be deleted; errors are logged as warnings and not rethrown.
		try {
			UserPreferenceService.getInstance().deletePreferencesForUserTenant(user, tenantName);
		} catch (Exception e) {
			LOGGER.warn("Error deleting user preferences for " + user + event, e);
		}

		try {
			SlotOrderService.getInstance().deleteSlotOrdersForUserTenant(user, tenantName);
		} catch (Exception e) {
			LOGGER.warn("Error deleting slot orders for " + user + event, e);
		}
	}

}
