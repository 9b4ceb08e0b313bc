/*
 * Provides an initialize body that does nothing, so this initializer changes no cache and imposes
 * no ordering on other initializers.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;

public class CPPolicyCacheInitializer implements CPCacheInitializer {
    private static final Log mLogger = LogManager.getInstance().getLogger(CPPolicyCacheInitializer.class);

    @Override
    public void initialize() {
    }
}
