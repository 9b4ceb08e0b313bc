/*
 * Describes one attribute of an event class: its name, data type, default value, facets and enum
 * elements. Facets and enum elements are appended to lists held by the object, and isEnum turns
 * true once setEnumElements is called. getFacet looks facets up by name.
 */
package com.zaldetra.truesight.api.dto.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class TSEventClassAttribute implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String dataType;
	private String defaultValue;
	private List<TSEventClassAttributeFacet> facetList = new ArrayList<TSEventClassAttributeFacet>();
	private List<EnumElement> enumEle = new ArrayList<EnumElement>();
	private boolean isEnum;

	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setDataType(final String dataType) {
		this.dataType = dataType;
	}

	public String getDataType() {
		return this.dataType;
	}

	public void setDefault(final String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefault() {
		return this.defaultValue;
	}

	/**
	 * Appends every facet in the given list, so repeated calls accumulate facets.
	 */
	public void addFacet(final List<TSEventClassAttributeFacet> facetList) {
		this.facetList.addAll(facetList);
	}

	/**
	 * Any call, even one with an empty list, marks the attribute as an enum, and nothing clears
	 * the flag.
	 */
	public void setEnumElements(final List<EnumElement> enumEle) {
		this.isEnum = Boolean.TRUE;
		this.enumEle.addAll(enumEle);
	}

	public List<EnumElement> getEnumElements() {
		return this.enumEle;
	}

	public boolean isEnum() {
		return this.isEnum;
	}

	public List<TSEventClassAttributeFacet> getAllFacet() {
		return this.facetList;
	}

	/**
	 * Picks the first facet in list order whose name equals facetName, skipping null entries.
	 */
	public TSEventClassAttributeFacet getFacet(final String facetName) {
		final Predicate<TSEventClassAttributeFacet> facetFilter = facet -> {
			return (facet != null && facet.getName().equals(facetName));
		};
		final Optional<TSEventClassAttributeFacet> result = this.facetList.parallelStream().filter(facetFilter)
				.findFirst();
		return result.get();
	}

	/**
	 * isEnum is not printed, and an attribute with no enum elements shows an empty list.
	 */
	@Override
	public String toString() {
		return "Attribute{Attr_name=" + name + ", Data_type=" + dataType + ", Default_value=" + defaultValue
				+ ", Facet_list=" + facetList + ", Enum_elements=" + enumEle + "}";
	}
}
