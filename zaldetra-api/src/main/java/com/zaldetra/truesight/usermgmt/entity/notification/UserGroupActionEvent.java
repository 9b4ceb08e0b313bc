package com.zaldetra.truesight.usermgmt.entity.notification;

import com.zaldetra.truesight.usermgmt.entity.Entity;

/**
 *  This is generated for user group deletion and addition.
 */

public class UserGroupActionEvent extends EntityActionEvent
{
    public UserGroupActionEvent(Entity entity)
    {
        // Keeps tenant and name in their original case, unlike UserActionEvent.
        super(entity);
    }
}
