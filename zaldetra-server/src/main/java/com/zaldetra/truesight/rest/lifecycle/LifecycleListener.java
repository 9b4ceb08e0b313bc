package com.zaldetra.truesight.rest.lifecycle;

import java.util.Map;

/**
 * A REST resource told when it is put in service, with its registration properties, and when it
 * is taken out.
 */
public interface LifecycleListener {

	void init(Map<Object, Object> properties);

	void destroy();
}
