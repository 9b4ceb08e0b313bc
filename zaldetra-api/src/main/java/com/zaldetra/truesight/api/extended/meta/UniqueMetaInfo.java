package com.zaldetra.truesight.api.extended.meta;

import java.util.Objects;

/**
 * A monitor type named once across all servers: equal when the unique names are, whatever the
 * display name.
 */
public class UniqueMetaInfo {

	private final String uniqueName;
	private final String displayName;

	public UniqueMetaInfo(String uniqueName, String displayName) {
		this.uniqueName = uniqueName;
		this.displayName = displayName;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UniqueMetaInfo && Objects.equals(uniqueName, ((UniqueMetaInfo) o).uniqueName);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(uniqueName);
	}
}
