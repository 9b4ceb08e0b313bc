package com.zaldetra.truesight.api.listener;

import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.im.TSMOKey;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Device add and delete callbacks, called by NotificationManager directly on the caller's thread;
 * tsMoKey carries no non-null annotation.
 */
public interface DeviceListener {
    /**
     * Called by NotificationManager upon the added of a truesight device object
     *
     * @param dev
     * @param tsMoKey
     */
    void deviceAdded(@NonNull Device dev, TSMOKey tsMoKey);

    /**
     * Called by NotificationManager upon the deletion of a truesight device object
     *
     * @param dev
     * @param tsMoKey
     */
    void deviceDeleted(@NonNull Device dev, TSMOKey tsMoKey);
}
