// Stand-in for the cell client SDK's data record (the SDK is not served by any registry): a named
// record of slots that a cell keeps (a later record of the same name replaces it).
package com.zaldetra.sas.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NGPRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String cellName;
	private final String name;
	private final Map<String, String> slots;

	public NGPRecord(String cellName, String name, Map<String, String> slots) {
		this.cellName = cellName;
		this.name = name;
		this.slots = new HashMap<>(slots);
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return cellName + ":" + name + slots;
	}
}
