/*
 * Two application kinds, plugin or script, that readRemedyTickets takes as an argument.
 */
package com.zaldetra.truesight.remedy;

public enum ApplicationType {	
	PLUGIN,
	SCRIPT
}
