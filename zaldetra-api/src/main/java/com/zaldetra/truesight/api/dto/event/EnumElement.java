package com.zaldetra.truesight.api.dto.event;

import java.io.Serializable;

/**
 * One value of an enumerated event class attribute, with its index. Ordered comparisons of an
 * enum attribute (greater than, less than) compare these indexes.
 */
public class EnumElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;
	private String value;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
