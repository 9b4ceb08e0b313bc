/*
 * Embeddable composite key whose equals and hashCode both cover category and name, so two keys
 * holding the same pair compare equal and hash alike.
 */
package com.zaldetra.truesight.api.dto.pca;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The key of a PCADBCONFIGURATION row: its category and name.
 */
@Embeddable
public class PCADBPrimary implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "CATEGORY", nullable = false, length = 256)
	private String category;

	@Column(name = "NAME", nullable = false, length = 256)
	private String name;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so null needs no separate check; a subclass with the same
		// values also compares equal.
		if (!(o instanceof PCADBPrimary)) {
			return false;
		}
		PCADBPrimary other = (PCADBPrimary) o;
		return Objects.equals(category, other.category) && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(category, name);
	}
}
