package com.zaldetra.truesight.usermgmt.entity.notification;

//This is to be used for subscribing usergroup add and delete events.
public interface UserGroupActionListener<UserGroupActionEvent> extends EntityNotificationListener<com.zaldetra.truesight.usermgmt.entity.notification.EntityActionEvent>
{
}
