// Stand-in for the cell client SDK's user (the SDK is not served by any registry): the user on whose
// behalf an operation runs.
package com.zaldetra.sas.domain.user;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setUserName(String name) {
		this.name = name;
	}
}
