/*
 * Cache listener that, when an application entry is deleted from the cache, strips that
 * application from every authorization profile that restricts application access and lists it.
 * Added and updated entries are ignored. The deleted application comes from the event's old value;
 * each profile is fetched from the authorization manager, edited, and written back only when an
 * entry was removed.
 */
package com.zaldetra.truesight.usermgmt.notification;

import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObject;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectType;
import com.zaldetra.truesight.api.listener.CacheListener;
import com.zaldetra.truesight.api.listener.dto.CacheEntryAddedEvent;
import com.zaldetra.truesight.api.listener.dto.CacheEntryDeletedEvent;
import com.zaldetra.truesight.api.listener.dto.CacheEntryUpdatedEvent;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;

public class DeleteApplicationListenerForAuthProfile implements CacheListener
{

    @Override
    public void cacheEntryAdded(@NonNull CacheEntryAddedEvent event)
    {
        // do nothing
    }

    @Override
    public void cacheEntryUpdated(@NonNull CacheEntryUpdatedEvent event)
    {
        // do nothing
    }

    @Override
    public void cacheEntryDeleted(@NonNull CacheEntryDeletedEvent event)
    {
        // Raw Optional; an empty old value leaves nothing to strip, so the method returns without
        // contacting the authorization manager.
        Optional application = event.getOldValue();
        if (application.isPresent())
        {
            // The cache this listener is attached to must hold Application values, or this cast
            // throws ClassCastException.
            Application app = (Application) application.get();
            IAuthorizationManager mgr = AuthorizationManagerFactory.getInstance().getAuthorizationManager();
            String appId = app.getId();

            List<AuthorizationProfile> authProfiles;
            try
            {
                authProfiles = mgr.getAuthProfiles();
                if (authProfiles != null && !authProfiles.isEmpty()) 
                {
                    for (AuthorizationProfile profile : authProfiles) 
                    {
                        boolean isAppPresent = false;
                        // Profiles with unrestricted application access, no application
                        // restriction, or an empty object list are skipped, since there is no id
                        // to remove.
                        if ((profile != null && profile.getAllowedObjects() != null)
                                && profile.getAllowedObjects(RBACObjectType.APPLICATION) != null
                                && !profile.getAllowedObjects(RBACObjectType.APPLICATION).isUnrestrictedAccess()
                                && (profile.getAllowedObjects(RBACObjectType.APPLICATION).getRbacObjects() != null 
                                && !profile.getAllowedObjects(RBACObjectType.APPLICATION).getRbacObjects().isEmpty())) 
                        {
                            List<RBACObject> rbacObjects = profile.getAllowedObjects(RBACObjectType.APPLICATION).getRbacObjects();
                            Iterator<RBACObject> itr = rbacObjects.iterator();
                            while (itr.hasNext()) 
                            {
                                RBACObject rbacObject = itr.next();
                                // Ids are compared exactly, and the break means only the first
                                // matching entry per profile is removed.
                                if (rbacObject.getId().equals(appId)) 
                                {
                                    itr.remove();
                                    isAppPresent = true;
                                    break;
                                }
                            }
                            if (isAppPresent) {
                                // A failure here or from getAuthProfiles is caught outside the
                                // loop, so the remaining profiles are left unprocessed and the
                                // exception is only printed.
                                mgr.updateAuthProfile(profile);
                            }
                        }
                    }
                }
            }
            catch (AuthorizationManagerException e)
            {
                e.printStackTrace();
            }
        }
    }
}
