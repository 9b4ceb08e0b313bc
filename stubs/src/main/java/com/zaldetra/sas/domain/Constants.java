// Stand-in for the cell client SDK's constants (the SDK is not served by any registry): the event
// priorities, whose names are the values of the mc_priority slot.
package com.zaldetra.sas.domain;

public final class Constants {

	private Constants() {
	}

	public enum EVENT_PRIORITY_VALUES {
		PRIORITY_1, PRIORITY_3, PRIORITY_5
	}
}
