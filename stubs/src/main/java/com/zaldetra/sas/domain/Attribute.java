// Stand-in for the cell client SDK's slot definition (the SDK is not served by any registry): a
// slot of an event class with its data type, default value and facets.
package com.zaldetra.sas.domain;

import java.io.Serializable;

public class Attribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final DataType dataType;
	private final String defaultValue;
	private final Facet[] facets;

	public Attribute(String name, DataType dataType, String defaultValue, Facet[] facets) {
		this.name = name;
		this.dataType = dataType;
		this.defaultValue = defaultValue;
		this.facets = facets;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}

	/** The default value, null when the slot has none. */
	public String getDefault() {
		return defaultValue;
	}

	public Facet[] getFacets() {
		return facets;
	}
}
