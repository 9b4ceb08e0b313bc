/*
 * Fills the dependency cache by delegating to the DependencyCache singleton between two log lines;
 * defineCache only requests DEPENDENCIES_CACHE by name and discards the result.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.pca.DependencyCache;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;

public class CPPCACacheInitializer implements CPCacheInitializer {
    private static final Log mLogger = LogManager.getInstance().getLogger(CPPCACacheInitializer.class);

    @Override
    public void initialize() {
        mLogger.info("Started Dependencies Cache initialization");
        // All loading happens inside cache(); no cache from the manager is touched here.
        DependencyCache.getInstance().cache();
        mLogger.info("Completed Dependencies Cache initialization");
    }

    public static void defineCache() {
        CachesManager.getInstance().getCache("DEPENDENCIES_CACHE");
    }
}
