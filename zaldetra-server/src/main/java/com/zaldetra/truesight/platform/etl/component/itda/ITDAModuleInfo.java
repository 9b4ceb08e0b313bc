package com.zaldetra.truesight.platform.etl.component.itda;

import com.zaldetra.truesight.platform.etl.component.management.ComponentInfo;

/**
 * An ITDA server's module details: its OS and version, and for each module the counts [total,
 * running].
 */
public class ITDAModuleInfo extends ComponentInfo {

	public String getOs() {
		return getOS();
	}
}
