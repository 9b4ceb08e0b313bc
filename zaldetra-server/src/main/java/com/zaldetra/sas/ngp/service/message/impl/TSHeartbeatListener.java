/*
 * Logs destination availability changes for debugging. Each unavailability is logged and sets a
 * flag, and an availability notice is logged only when that flag shows an earlier unavailability,
 * after which the flag is cleared. The flag belongs to each listener object.
 */
package com.zaldetra.sas.ngp.service.message.impl;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPDestinationStatusListener;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

public class TSHeartbeatListener implements NGPDestinationStatusListener {

    /**
     * True between an unavailable notice and the next available one.
     */
    boolean flag = false;
    private static final Log LOGGER = LogManager.getInstance().getLogger(TSHeartbeatListener.class);

    @Override
    public void destinationAvailable(NGPDestination destination) {
        if (flag) {
            LOGGER.debug(() -> "Destination " + destination.toCmdLineString() + " is available from:" + System.currentTimeMillis());
        }
        flag = false;
    }

    @Override
    public void destinationUnavailable(NGPDestination destination) {
        LOGGER.debug(() -> "Destination " + destination.toCmdLineString() + " is not available from:" + System.currentTimeMillis());
        flag = true;
    }

}
