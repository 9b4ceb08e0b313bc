package com.zaldetra.truesight.api.listener;

import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.im.GroupDelta;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Listener observer object to make callbacks based on changes in the Group 
 * cache object.
 */
public interface GroupListener {
    /**
     * Called by NotificationManager upon the added of a truesight group object
     *
     * @param group
     */
    void groupAdded(@NonNull Group group);
    
    /**
     * Called by NotificationManager in the event of the updating of a truesight group object
     * in the Group cache.
     *
     * @param group, delta
     */
    void groupUpdated(@NonNull Group group, @NonNull GroupDelta delta);
    

    /**
     * Called by NotificationManager upon the deletion of a truesight group object
     *
     * @param group
     */
    void groupDeleted(@NonNull Group group);
}
