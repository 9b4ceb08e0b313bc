package com.zaldetra.truesight.usermgmt.entity.notification;

//Base listener for entity add and delete events, extended by the user and user group listeners.
public interface EntityNotificationListener<T>
{
	/**
	 * Called on the notifying thread; an exception skips any listeners not yet called.
	 */
	public void entityAdded(T entityActionEvent);

	public void entityDeleted(T entityActionEvent);
}
