package com.zaldetra.truesight.usermgmt.entity;

/**
 * Something user management tells listeners about when it is added or removed: a user, a user
 * group, or a thing outside the system.
 */
public interface Entity
{
    String getName();

    String getTenantName();

    EntityType getType();
}
