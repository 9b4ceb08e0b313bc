// Stand-in for the cell client SDK's enumeration element (the SDK is not served by any registry):
// a value and its index; elements sort by index.
package com.zaldetra.sas.domain;

import java.io.Serializable;

public class EnumerationElement implements Comparable<EnumerationElement>, Serializable {

	private static final long serialVersionUID = 1L;

	private final int index;
	private final String value;

	public EnumerationElement(int index, String value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int compareTo(EnumerationElement other) {
		return Integer.compare(index, other.index);
	}

	@Override
	public String toString() {
		return value;
	}
}
