// Stand-in for the cell client SDK's severity (the SDK is not served by any registry): an element
// of the SEVERITY enumeration.
package com.zaldetra.sas.domain;

public class Severity extends EnumerationElement {

	private static final long serialVersionUID = 1L;

	public Severity(int index, String value) {
		super(index, value);
	}
}
