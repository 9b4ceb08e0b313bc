// Stand-in for the cell client SDK's sort order of a search request (the SDK is not served by any
// registry): a slot name and its order, 1 ascending, 2 descending. Filled in by deserialisation.
package com.zaldetra.sas.domain;

import java.io.Serializable;

public class SortCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attributeName;
	private int sortOrder;

	public String getAttributeName() {
		return attributeName;
	}

	public int getSortOrder() {
		return sortOrder;
	}
}
