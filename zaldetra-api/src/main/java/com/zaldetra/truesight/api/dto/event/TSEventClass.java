/*
 * Describes an event class: its name, its parent class name, its child class names and two
 * attribute lists, allAttrList and attrList. The list setters append to lists created with the
 * object, so repeated calls accumulate entries. The getters hand back those same lists, so callers
 * can change them. getAttribute and toString use only allAttrList.
 */
package com.zaldetra.truesight.api.dto.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class TSEventClass implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String parentClassName;
	/**
	 * Never null, since it is created here and only ever appended to.
	 */
	private List<String> childClassNames = new ArrayList<String>();
	private List<TSEventClassAttribute> allAttrList = new ArrayList<TSEventClassAttribute>();
	private List<TSEventClassAttribute> attrList = new ArrayList<TSEventClassAttribute>();

	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setParentClassName(final String parentClassName) {
		this.parentClassName = parentClassName;
	}

	public String getParentClassName() {
		return this.parentClassName;
	}

	public void setChildClassNames(final List<String> childClassNames) {
		this.childClassNames.addAll(childClassNames);
	}

	public List<String> getChildClassNames() {
		return this.childClassNames;
	}

	public void setAllAttributes(final List<TSEventClassAttribute> attrList) {
		this.allAttrList.addAll(attrList);
	}

	public List<TSEventClassAttribute> getAllAttributes() {
		return this.allAttrList;
	}

	public void setAttributes(final List<TSEventClassAttribute> attrList) {
		this.attrList.addAll(attrList);
	}

	public List<TSEventClassAttribute> getAttributes() {
		return this.attrList;
	}

	/**
	 * Returns the first attribute in list order whose name equals attrName, skipping null entries,
	 * or null when none matches. findFirst keeps list order even on a parallel stream.
	 */
	public TSEventClassAttribute getAttribute(final String attrName) {
		final Predicate<TSEventClassAttribute> attrFilter = attr -> {
			return (attr != null && attr.getName().equals(attrName));
		};
		final Optional<TSEventClassAttribute> result = this.allAttrList.parallelStream().filter(attrFilter).findFirst();
		if (result.isPresent()) {
			return result.get();
		}
		return null;
	}

	@Override
	public String toString() {
		return String.format("{Name=%s,Parent Class=%s,Child Classes=%s,Attribute List=%s}", this.name,
				this.parentClassName, this.childClassNames, this.allAttrList);
	}

}
