// Stand-in for the cell client SDK's slot map of an event (the SDK is not served by any registry):
// slot name to value.
package com.zaldetra.sas.domain;

import java.util.HashMap;
import java.util.Map;

public class NGPEventAttributeMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public NGPEventAttributeMap(Map<String, ?> slots) {
		super(slots);
	}
}
