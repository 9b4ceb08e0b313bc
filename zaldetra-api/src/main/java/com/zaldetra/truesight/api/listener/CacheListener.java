package com.zaldetra.truesight.api.listener;

import com.zaldetra.truesight.api.listener.dto.CacheEntryAddedEvent;
import com.zaldetra.truesight.api.listener.dto.CacheEntryDeletedEvent;
import com.zaldetra.truesight.api.listener.dto.CacheEntryUpdatedEvent;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Listener object for defining callbacks on a cache object.
 */
public interface CacheListener {

    /**
     * Called by NotificationManager upon the addition of a cache entry
     *
     * @param addedEventInfo
     */
    public void cacheEntryAdded(@NonNull CacheEntryAddedEvent addedEventInfo);

    /**
     * Called by NotificationManager in the event of the updating of a cache entry
     *
     * @param updateEventInfo
     */
    public void cacheEntryUpdated(@NonNull CacheEntryUpdatedEvent updateEventInfo);

    /**
     * Called by NotificationManager upon the deletion of a cache entry object
     *
     * @param deletedEventInfo
     */
    public void cacheEntryDeleted(@NonNull CacheEntryDeletedEvent deletedEventInfo);

}
