/*
 * Group listener that removes a deleted group from the group restrictions of authorization
 * profiles. Only deletion does work; additions and updates are ignored. Each profile that
 * restricts groups and lists the group has that entry removed and is saved, and all failures are
 * reported to the caller at the end as one exception.
 */
package com.zaldetra.truesight.usermgmt.notification;

import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.im.GroupDelta;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObject;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectType;
import com.zaldetra.truesight.api.listener.GroupListener;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;

import java.util.Iterator;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;

public class DeleteGroupListenerForAuthProfile implements GroupListener {

	@Override
	public void groupAdded(@NonNull Group group)
	{
	    // nothing to do
	}

	@Override
	public void groupUpdated(@NonNull Group group, @NonNull GroupDelta groupDelta)
	{
	    // nothing to do
	}

	@Override
	public void groupDeleted(@NonNull Group deletedGroup)
	{
	    // remove the deleted group from the auth profiles that reference it
	    IAuthorizationManager mgr = AuthorizationManagerFactory.getInstance().getAuthorizationManager();
        // Profile entries identify a group as server id and group id joined by a comma, e.g.
        // server 7 and group 42 give "7,42", matched exactly.
        String groupId = deletedGroup.getServerid() + "," + deletedGroup.getGroupId();

        List<AuthorizationProfile> authProfiles;
        // Holds the first failure; later update failures are attached to it as suppressed
        // exceptions so none is lost.
        AuthorizationManagerException failure = null;
        try
        {
            authProfiles = mgr.getAuthProfiles();
            if(authProfiles != null && !authProfiles.isEmpty()) {
                for(AuthorizationProfile profile : authProfiles) {
                    boolean isGroupPresent = false;
                    // Profiles granting unrestricted group access, or with no listed groups, are
                    // skipped.
                    if((profile != null && profile.getAllowedObjects() != null) && profile.getAllowedObjects(RBACObjectType.GROUP) != null &&
                            !profile.getAllowedObjects(RBACObjectType.GROUP).isUnrestrictedAccess() && (profile.getAllowedObjects(RBACObjectType.GROUP).getRbacObjects() != null
                            && !profile.getAllowedObjects(RBACObjectType.GROUP).getRbacObjects().isEmpty())){
                        List<RBACObject> rbacObjects = profile.getAllowedObjects(RBACObjectType.GROUP).getRbacObjects();
                        Iterator<RBACObject> itr = rbacObjects.iterator();
                        while(itr.hasNext()) {
                            RBACObject rbacObject = itr.next();
                            // The break removes only the first matching entry in a profile.
                            if(rbacObject.getId().equals(groupId)) {
                                itr.remove();
                                isGroupPresent = true;
                                break;
                            }
                        }
                        if(isGroupPresent) {
                            // Only changed profiles are written back. A failed update is recorded
                            // and the loop carries on with the remaining profiles.
                            try {
                                mgr.updateAuthProfile(profile);
                            } catch (AuthorizationManagerException e) {
                                if(failure == null) failure = e; else failure.addSuppressed(e);
                            }
                        }
                    }
                }
            }
        }
        catch (AuthorizationManagerException e)
        {
            // A fetch failure means no profile was examined or changed.
            failure = e;
        }
        if(failure != null) {
            failure.printStackTrace();
            // Thrown only after every profile has been tried, so earlier successful updates stay
            // in place even though the caller sees a failure.
            throw new IllegalStateException("Failed to remove group " + groupId + " from auth profiles", failure);
        }
	}

}
