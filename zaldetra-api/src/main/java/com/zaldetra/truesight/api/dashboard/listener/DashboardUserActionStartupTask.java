/*
 * Startup task whose initialize registers a new DashboardUserActionListener for USER entity
 * notifications and returns true. One eagerly built instance is handed out by getInstance,
 * although the constructor is still public.
 */
package com.zaldetra.truesight.api.dashboard.listener;

import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.usermgmt.entity.EntityType;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityNotificationManager;

public class DashboardUserActionStartupTask implements StartupTask {

	
	private static final DashboardUserActionStartupTask startupTask = new DashboardUserActionStartupTask();
	
	@Override
	public boolean initialize() {
		EntityNotificationManager.getInstance().registerEntityNotificationListener(EntityType.USER, new DashboardUserActionListener());
		return true;
	}
	
	public static DashboardUserActionStartupTask getInstance() {
		return startupTask;
	}

}
