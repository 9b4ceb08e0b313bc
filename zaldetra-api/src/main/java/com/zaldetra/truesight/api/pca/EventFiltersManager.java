/*
 * Lazily builds one shared holder of event filter properties on the first getInstance call and
 * loads them once; if load throws, the stack trace is printed and the instance keeps whatever load
 * left.
 */
package com.zaldetra.truesight.api.pca;

import com.zaldetra.truesight.api.dto.pca.EventFilterProperties;

public class EventFiltersManager {

	static EventFiltersManager INSTANCE = null;

	private EventFilterProperties mEventFilterProperties = null;

	private EventFiltersManager() {

		mEventFilterProperties = new EventFilterProperties();

		try {
			mEventFilterProperties.load();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static EventFiltersManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EventFiltersManager();
		}

		return INSTANCE;
	}

	public EventFilterProperties getEventFilterProperties() {
		return mEventFilterProperties;
	}
}
