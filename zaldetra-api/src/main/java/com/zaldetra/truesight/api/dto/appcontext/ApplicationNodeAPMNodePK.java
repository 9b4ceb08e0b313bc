/*
 * Value type for a composite key of three strings. equals and hashCode both cover all three
 * fields, so two equal keys always hash alike and can be used as map keys or in sets.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Embedded three-part key of string columns, each declared 128 characters wide. The id field maps
 * to the column id_fk.
 */
@Embeddable
public class ApplicationNodeAPMNodePK implements Serializable {

	@Column(name = "id_fk", length = 128)
	private String id;

	@Column(name = "appnodeid", length = 128)
	private String appNodeId;

	@Column(name = "apmnodeid", length = 128)
	private String apmNodeId;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppNodeId() {
		return this.appNodeId;
	}

	public void setAppNodeId(String appNodeId) {
		this.appNodeId = appNodeId;
	}

	public String getApmNodeId() {
		return this.apmNodeId;
	}

	public void setApmNodeId(String apmNodeId) {
		this.apmNodeId = apmNodeId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof also accepts subclass instances, so any subclass that adds fields would need
		// its own equality.
		if (!(o instanceof ApplicationNodeAPMNodePK)) {
			return false;
		}
		ApplicationNodeAPMNodePK other = (ApplicationNodeAPMNodePK) o;
		// Objects.equals treats two nulls as equal, so two keys with every field unset compare
		// equal.
		return Objects.equals(id, other.id) && Objects.equals(appNodeId, other.appNodeId)
				&& Objects.equals(apmNodeId, other.apmNodeId);
	}

	@Override
	public int hashCode() {
		// Order matters: all three null gives ((31 + 0) * 31 + 0) * 31 + 0 = 29791.
		return Objects.hash(id, appNodeId, apmNodeId);
	}
}
