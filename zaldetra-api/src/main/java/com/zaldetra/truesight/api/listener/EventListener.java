package com.zaldetra.truesight.api.listener;

import com.zaldetra.truesight.api.dto.TSEvent;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Listener Object to be implemented for Event callbacks.
 */
public interface EventListener {

    /**
     * Called by NotificationManager upon the added of a truesight event object
     *
     * @param event
     */
    void eventAdded(@NonNull TSEvent event);

    /**
     * Called by NotificationManager in the event of the updating of a truesight event object
     * in the Event cache.
     *
     * @param earlierEvent, updatedEvent
     */
    void eventUpdated(@NonNull TSEvent earlierEvent,
            @NonNull TSEvent updatedEvent);


    /**
     * Called by NotificationManager upon the deletion of a truesight event object
     *
     * @param event
     */
    void eventDeleted(@NonNull TSEvent event);

}
