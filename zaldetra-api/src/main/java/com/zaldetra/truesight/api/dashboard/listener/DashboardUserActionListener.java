/*
 * Reacts to user-management delete events by passing the event's name and tenant to the shared
 * DashboardPersistenceManager, which removes that user's stored record. A DashboardException from
 * that call is logged as a warning and not rethrown.
 */
package com.zaldetra.truesight.api.dashboard.listener;

import com.zaldetra.truesight.api.dashboard.DashboardException;
import com.zaldetra.truesight.api.dashboard.DashboardLogKeyConstants;
import com.zaldetra.truesight.api.dashboard.manager.DashboardPersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityActionEvent;
import com.zaldetra.truesight.usermgmt.entity.notification.UserActionEvent;
import com.zaldetra.truesight.usermgmt.entity.notification.UserActionListener;

/**
 * Removes all of a user's dashboards when that user entity is deleted; additions are ignored.
 */
public class DashboardUserActionListener implements UserActionListener<UserActionEvent>, DashboardLogKeyConstants {

	private final Log logger = LogManager.getInstance().getLogger("Dashboard");

	/**
	 * Captured once when the listener is built, so a later destroy() on the manager, which nulls
	 * its singleton, does not change this reference.
	 */
	private DashboardPersistenceManager persistenceManager = DashboardPersistenceManager.getInstance();

	/**
	 * Package-private; DashboardUserActionStartupTask creates it when registering for user events.
	 */
	DashboardUserActionListener() {
		getLogger().info(LogManager.getInstance().getLocalizedLogMessage(DASHBOARD_USER_ACTION_LISTENER_INITIALIZED));
	}
	
	Log getLogger() {
		return this.logger;
	}

	@Override
	public void entityAdded(EntityActionEvent event) {
	}

	@Override
	public void entityDeleted(EntityActionEvent event) {
		// A null event is ignored.
		if (event != null) {
			try {
				getPersistenceManager().deleteUserDashboards(event.getName(), event.getTenantName());
				// Written even when the user had no record, since deleteUserDashboards raises no
				// error in that case.
				getLogger().info(LogManager.getInstance().getLocalizedLogMessage(USER_DELETE_EVENT_DASHBOARDS_DELETED),
						event.getName(), event.getTenantName());
			} catch (DashboardException ex) {
				// Not rethrown, so the event source never learns of the failure; other runtime
				// exceptions still propagate.
				getLogger().warn(USER_DELETE_EVENT_DASHBOARDS_FAILED_TO_DELETE, event.getName(), event.getTenantName(), ex);
			}
		}
	}

	DashboardPersistenceManager getPersistenceManager() {
		return this.persistenceManager;
	}

}
