/*
 * Listener for user group entity events that removes a deleted user group from the user group
 * lists of authorization profiles. Additions are ignored, and deletions are acted on only when the
 * syncOnSSODeleteEntityEvent property is true. Each profile containing the group has it removed
 * and is saved, and failures are logged rather than thrown back to the caller.
 */
package com.zaldetra.truesight.usermgmt.notification;

import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.UserGroup;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityActionEvent;
import com.zaldetra.truesight.usermgmt.entity.notification.UserGroupActionListener;

import java.util.Iterator;
import java.util.List;

public class UserGroupActionListenerForAuthProfile implements UserGroupActionListener<com.zaldetra.truesight.usermgmt.entity.notification.UserGroupActionEvent>
{
    /**
     * Logs under the UserEntityNotification category.
     */
    private static final Log mLogger = LogManager.getInstance().getLogger("UserEntityNotification");

    @Override
    public void entityAdded(EntityActionEvent event)
    {
    }

    @Override
    public void entityDeleted(EntityActionEvent event)
    {
        // Read on each event with a default of false, so without the property every delete event
        // is only logged at debug level and returns.
        boolean doValidate = AppProperties.getInstance().getPropertyAsBoolean("syncOnSSODeleteEntityEvent", false);
        if (doValidate == false)
        {
            if (mLogger.isDebugEnabled())
            {
                mLogger.debug("Skipping AuthProfile updation on usergroup DELETE event=" + event);
            }
            return;
        }
        mLogger.info("Deleting usergroup from authprofile " + event.getName() + " for tenant " + event.getTenantName());

        // The event supplies only names, so matching below uses the group name and tenant name
        // rather than any id.
        IAuthorizationManager mgr = AuthorizationManagerFactory.getInstance().getAuthorizationManager();
        String userGroupName = event.getName();
        String tenantName = event.getTenantName();

        List<AuthorizationProfile> authProfiles;
        try
        {
            authProfiles = mgr.getAuthProfiles();
            if (authProfiles != null && !authProfiles.isEmpty())
            {
                for (AuthorizationProfile profile : authProfiles)
                {
                    boolean isUserGroupPresent = false;
                    if (profile != null && profile.getUserGroups() != null && !profile.getUserGroups().isEmpty())
                    {
                        Iterator<UserGroup> itr = profile.getUserGroups().iterator();
                        while (itr.hasNext())
                        {
                            UserGroup group = itr.next();
                            // The group name must match exactly while the tenant name ignores
                            // case, so "Ops" in tenant "ACME" matches an event for "Ops" in "acme"
                            // but not one for "ops".
                            if (group.getUserGroupName().equals(userGroupName) && group.getTenantName().equalsIgnoreCase(tenantName))
                            {
                                itr.remove();
                                mLogger.info("deleting  " + userGroupName + " from profile " + profile.getName());
                                isUserGroupPresent = true;
                                // Stops at the first match, so a profile listing the same group
                                // twice keeps the second entry.
                                break;
                            }
                        }
                        if (isUserGroupPresent)
                        {
                            // Written back only if a group was removed; a failed update is
                            // logged and the remaining profiles are still processed.
                            try
                            {
                                mgr.updateAuthProfile(profile);
                            }
                            catch (AuthorizationManagerException e)
                            {
                                mLogger.info("Failed to delete usergroup " + userGroupName + " from profile " + profile.getName() + ": " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        catch (AuthorizationManagerException e)
        {
            // If the profiles cannot be fetched, nothing is changed and the event is dropped after
            // logging; no exception reaches the caller.
            mLogger.info("Failed to fetch authprofiles for usergroup delete " + userGroupName + ": " + e);
            e.printStackTrace();
        }
    }
}
