/*
 * Cache initializer whose initialize hook does nothing, so no data is loaded into any cache at
 * startup.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;

public class CPAgentCacheInitializer implements CPCacheInitializer{
	@Override
	public void initialize() {
		// Nothing to initialize.
	}
}
