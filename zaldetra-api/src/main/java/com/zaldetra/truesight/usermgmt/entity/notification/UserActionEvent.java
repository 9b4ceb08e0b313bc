package com.zaldetra.truesight.usermgmt.entity.notification;

import com.zaldetra.truesight.usermgmt.entity.Entity;

/**
 *  This is generated for user addition and deletion.
 */

public class UserActionEvent extends EntityActionEvent
{
    public UserActionEvent(Entity entity)
    {
        // Lowercases tenant and name with the default locale; a null value throws
        // NullPointerException.
        super(entity.getTenantName().toLowerCase(), entity.getName().toLowerCase(), entity.getType());
    }
}
