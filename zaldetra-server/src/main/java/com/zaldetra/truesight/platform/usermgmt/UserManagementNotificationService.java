/*
 * Singleton startup task. getInstance hands out the one instance made at class load, and its
 * initialize wires a listener into the entity notification manager before asking the notification
 * scheduler to schedule its tasks.
 */
package com.zaldetra.truesight.platform.usermgmt;

import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.usermgmt.entity.EntityType;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityNotificationManager;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityNotificationScheduler;
import com.zaldetra.truesight.usermgmt.notification.UserGroupActionListenerForAuthProfile;

/**
 * Starts the user-management notifications: authorization profiles follow user-group deletions,
 * and the periodic user and user-group notification tasks are scheduled.
 */
public final class UserManagementNotificationService implements StartupTask {

	/**
	 * Created eagerly when the class is initialized, so getInstance needs no locking.
	 */
	private static final UserManagementNotificationService INSTANCE = new UserManagementNotificationService();

	/**
	 * Private so INSTANCE stays the only instance.
	 */
	private UserManagementNotificationService() {
	}

	public static UserManagementNotificationService getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean initialize() {
		EntityNotificationManager.getInstance().registerEntityNotificationListener(EntityType.USER_GROUP,
				new UserGroupActionListenerForAuthProfile());
		EntityNotificationScheduler.getInstance().scheduleNotificationTasks();
		// Always reports success; a failure in either call can only come out as an unchecked
		// exception.
		return true;
	}
}
