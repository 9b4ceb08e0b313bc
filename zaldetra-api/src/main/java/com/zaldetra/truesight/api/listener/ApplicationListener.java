package com.zaldetra.truesight.api.listener;

import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Application;

import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Listener class for Application apis.
 */
public interface ApplicationListener {

    /**
     * Called by NotificationManager upon the added of a truesight application object
     *
     * @param app
     */
    void applicationAdded(@NonNull Application app);


    /**
     * Called by NotificationManager in the event of the updating of a truesight application object
     * in the Application cache.
     *
     * @param newApp, oldApp objects that were updated, attributesChanged set of any attributes significant to us that were changed
     */
    void applciationUpdated(@NonNull Application newApp, @NonNull Application oldApp, @NonNull Set<String> attributesChanged);
    

    /**
     * Called by NotificationManager upon the deletion of a truesight application object
     *
     * @param app
     */
    void applicationDeleted(@NonNull Application app);
    
    /**
     * Called by NotificationManager in response to a Application status severity change.
     *
     * @param app
     * @param newSeverity
     * @param oldSeverity
     */
    public void applicationStatusChanged(@NonNull Application app,
            AppContextEnums.@NonNull Severity newSeverity, AppContextEnums.@NonNull Severity oldSeverity);
}
