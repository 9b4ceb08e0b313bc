/*
 * Obtains the EventFiltersManager singleton during initialize and keeps it in efm, which other
 * code can read or replace through the getter and setter.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.api.dto.pca.EventFilterProperties;
import com.zaldetra.truesight.api.pca.EventFiltersManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;

public class CPPCAConfInitializer implements CPCacheInitializer {

	private static final Log LOGGER = LogManager.getInstance().getLogger(CPPCAConfInitializer.class);

	/**
	 * Stays null until initialize succeeds; if getInstance throws, the exception is printed and
	 * swallowed, so efm remains null.
	 */
	public EventFiltersManager efm = null;
	EventFilterProperties efp = null;

	@Override
	public void initialize() {
		try {
			LOGGER.info("Started PCA Config Cache initialization");
			// Any exception here skips the completion log line.
			efm = EventFiltersManager.getInstance();
			LOGGER.info("Completed PCA Config Cache initialization");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public EventFiltersManager getEfm() {
		return efm;
	}

	public void setEfm(EventFiltersManager efm) {
		this.efm = efm;
	}

}
