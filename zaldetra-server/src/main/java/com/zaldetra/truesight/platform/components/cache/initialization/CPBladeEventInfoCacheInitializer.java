/*
 * Cache initializer whose initialize hook loads nothing; besides that no-op, it only holds a
 * logger obtained for this class.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;

public class CPBladeEventInfoCacheInitializer implements CPCacheInitializer{

	private static final Log mLogger = LogManager.getInstance().getLogger(CPBladeEventInfoCacheInitializer.class);

	@Override
	public void initialize() {
		// Nothing to initialize.
	}
	
}
