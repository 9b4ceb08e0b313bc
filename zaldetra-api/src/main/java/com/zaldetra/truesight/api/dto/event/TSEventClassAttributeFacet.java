package com.zaldetra.truesight.api.dto.event;

import java.io.Serializable;

/**
 * A named facet of an event class attribute, such as its label or a flag, with its text value.
 */
public class TSEventClassAttributeFacet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
