/*
 * Cache initializer whose initialize hook loads nothing; apart from that no-op, the class holds
 * only a logger obtained for itself.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;

public class CPAgentTimeLineCacheInitializer implements CPCacheInitializer {
	private static final Log mLogger = LogManager.getInstance().getLogger(CPAgentTimeLineCacheInitializer.class);

    @Override
    public void initialize() {
        // Nothing to initialize.
    }
}
