/*
 * Gathers, per tenant, the user group names named by every authorization profile, as the manager's
 * profile cache holds them. The base class then announces each group that the sign-in service no
 * longer lists with a UserGroupActionEvent.
 */
package com.zaldetra.truesight.usermgmt.entity.scheduler;

import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.UserGroup;
import com.zaldetra.truesight.common.services.SSOService;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.entity.Entity;
import com.zaldetra.truesight.usermgmt.entity.EntityType;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityActionEvent;
import com.zaldetra.truesight.usermgmt.entity.notification.UserGroupActionEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Loaded by name by EntityNotificationScheduler: the user groups that authorization profiles name
 * and the sign-in service no longer has are announced as deleted.
 */
public class UserGroupEntityNotificationTask extends SSOEntityNotificationTask
{
    public UserGroupEntityNotificationTask()
    {
        super(EntityType.USER_GROUP);
    }

    @Override
    Map<String, Set<String>> heldNames() throws Exception
    {
        Map<String, Set<String>> groups = new HashMap<>();
        for (AuthorizationProfile profile : AuthorizationManagerFactory.getInstance().getAuthorizationManager().getAuthProfiles())
        {
            if (profile.getUserGroups() != null)
            {
                for (UserGroup group : profile.getUserGroups())
                {
                    // The plain TreeSet is case-sensitive, so "Ops" and "ops" are held and checked
                    // separately; a group named by several profiles is held once. The tenant name
                    // is used as given, not lowercased.
                    groups.computeIfAbsent(group.getTenantName(), tenant -> new TreeSet<>()).add(group.getUserGroupName());
                }
            }
        }
        return groups;
    }

    @Override
    Set<String> signInNames(SSOService sso, String tenant) throws Exception
    {
        // The set is returned as the service gives it; the base class lowercases each name before
        // comparing.
        return sso.getAllSSOGroups(tenant);
    }

    @Override
    EntityActionEvent deletedEvent(Entity entity)
    {
        return new UserGroupActionEvent(entity);
    }
}
