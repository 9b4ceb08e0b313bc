/*
 * Contract for removing a server component's TSIM, called through CMAServiceWrapper.
 */
package com.zaldetra.truesight.api.cma;

import com.zaldetra.truesight.api.dto.Component;

public interface ICMAServiceManager {
	void deleteTSIM(Component server);
}
