package com.zaldetra.truesight.platform.ssl;

import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Sets up the JVM's default SSL context, with the key and trust stores of the javax.net.ssl
 * properties, before anything connects over SSL. A store that cannot be loaded fails the task.
 */
public class SSLTaskInitializer implements StartupTask {

	private static final Log LOGGER = LogManager.getInstance().getLogger(SSLTaskInitializer.class);

	@Override
	public boolean initialize() {
		try {
			LOGGER.info("SSL initialized, protocol " + SSLContext.getDefault().getProtocol());
			return true;
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error("SSL initialization failed", e);
			return false;
		}
	}
}
