/*
 * Contract for one step that sets up a predefined cache.
 */
package com.zaldetra.truesight.platform.components.cache;

public interface CPCacheInitializer {
	void initialize();
}
