/*
 * Deletes a server's TSIM through an ICMAServiceManager that the static initializer creates by
 * reflection from a fixed class name. Failures while loading the manager or while deleting are
 * logged rather than thrown.
 */
package com.zaldetra.truesight.api.cma;

import com.zaldetra.truesight.api.dto.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CMAServiceWrapper {
	private static final Logger LOG = LoggerFactory.getLogger(CMAServiceWrapper.class);
	private static ICMAServiceManager manager = null;
	static {
		try {
			// If loading fails, the field stays null and every later deleteTSIM call only logs an
			// error.
			manager = (ICMAServiceManager) Class.forName("com.zaldetra.unifiedadmin.CMAServiceManager").newInstance();
		} catch (Throwable t) {
			LOG.error("Could not initialize ICMAServiceManager", t);
		}
	}

	public static void deleteTSIM(Component server) {
		try {
			if (manager != null) {
				manager.deleteTSIM(server);
			} else {
				LOG.error("ICMAServiceManager instance is null");
			}
		} catch (Throwable t) {
			LOG.error("Error while deleting TSIM from CMA with serverId=" + server.getServerID(), t);
		}
	}
}
