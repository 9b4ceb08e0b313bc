package com.zaldetra.truesight.usermgmt.entity.notification;

//This is to be used for subscribing user add and delete events.
public interface UserActionListener<UserActionEvent> extends EntityNotificationListener<com.zaldetra.truesight.usermgmt.entity.notification.EntityActionEvent>
{
}
