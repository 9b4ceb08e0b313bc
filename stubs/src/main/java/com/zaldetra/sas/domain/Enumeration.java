// Stand-in for the cell client SDK's enumeration (the SDK is not served by any registry): the
// elements of an enumerated slot type, such as SEVERITY.
package com.zaldetra.sas.domain;

import java.io.Serializable;

public class Enumeration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final EnumerationElement[] elements;

	public Enumeration(EnumerationElement[] elements) {
		this.elements = elements;
	}

	/** The elements themselves, not a copy. */
	public EnumerationElement[] getEnumeration() {
		return elements;
	}
}
