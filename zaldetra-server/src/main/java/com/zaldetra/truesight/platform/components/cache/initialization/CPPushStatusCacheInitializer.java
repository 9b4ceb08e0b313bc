/*
 * Creates an instance of a push-subscription cache class, found by name at run time, through its
 * no-argument constructor. The instance is not kept, so only the effects of its construction
 * remain.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;

public class CPPushStatusCacheInitializer implements CPCacheInitializer {

	/**
	 * The logger is looked up by a fixed name rather than by this class.
	 */
	private final static Log LOGGER = LogManager.getInstance().getLogger("MobileAppServerApplication");

	@SuppressWarnings("deprecation")
	@Override
	public void initialize() {
		try {
			try {
				// Class.newInstance is deprecated, hence the suppression above. Only
				// InstantiationException is logged with its trace; the outer catch takes the rest,
				// such as the class being absent from the classpath.
				Class.forName("com.zaldetra.tsps.core.cache.PushSubscriptionCache").newInstance();
				LOGGER.info("Mobile Push Notification Status Cache has been initialized successfully");
			} catch (InstantiationException e) {

				LOGGER.error("Error while initializing Mobile Push Notification Status Cache", e);
				e.printStackTrace();
			}
		} catch (Exception e) {
			// other failures are ignored
		}
		
	}

}
