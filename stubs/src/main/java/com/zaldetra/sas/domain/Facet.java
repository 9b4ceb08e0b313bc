// Stand-in for the cell client SDK's slot facet (the SDK is not served by any registry): a named
// property of a slot definition, such as read_only=yes.
package com.zaldetra.sas.domain;

import java.io.Serializable;

public class Facet implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public Facet(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
