// Stand-in for the cell client SDK's slot data type (the SDK is not served by any registry): a
// type name such as INTEGER, REAL, DATE, BOOLEAN, STRING, or the name of an enumeration.
package com.zaldetra.sas.domain;

import java.io.Serializable;

public class DataType implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final DataType INTEGER = new DataType("INTEGER");
	public static final DataType REAL = new DataType("REAL");
	public static final DataType DATE = new DataType("DATE");
	public static final DataType BOOLEAN = new DataType("BOOLEAN");

	private final String typeName;

	public DataType(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}
}
