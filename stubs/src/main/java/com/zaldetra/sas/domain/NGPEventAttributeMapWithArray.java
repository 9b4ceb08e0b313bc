// Stand-in for the cell client SDK's slot map of a stored event (the SDK is not served by any
// registry): slot name to value, plus the root of the event's class tree, which gives the slots'
// data types.
package com.zaldetra.sas.domain;

import java.util.Map;

public class NGPEventAttributeMapWithArray extends NGPEventAttributeMap {

	private static final long serialVersionUID = 1L;

	private final EventClass rootClass;

	public NGPEventAttributeMapWithArray(Map<String, ?> slots, EventClass rootClass) {
		super(slots);
		this.rootClass = rootClass;
	}

	public NGPEventAttributeMapWithArray(NGPEventAttributeMapWithArray copy) {
		this(copy, copy.rootClass);
	}

	public EventClass getRootClass() {
		return rootClass;
	}
}
