// Stand-in for the cell client SDK's event class (the SDK is not served by any registry): a named
// class of events with its own slots (attributes), a parent whose slots it inherits, and children.
// The in-memory cell builds them from its data file (see IMDataCache).
package com.zaldetra.sas.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final EventClass parentClass;
	private final List<EventClass> childClasses = new ArrayList<>();
	private final List<Attribute> attributes = new ArrayList<>();

	/** Creates the class and makes it a child of its parent (null for a root class). */
	public EventClass(String name, EventClass parentClass) {
		this.name = name;
		this.parentClass = parentClass;
		if (parentClass != null) {
			parentClass.childClasses.add(this);
		}
	}

	public void addAttribute(Attribute attribute) {
		attributes.add(attribute);
	}

	public String getName() {
		return name;
	}

	public EventClass getParentClass() {
		return parentClass;
	}

	public EventClass[] getChildClasses() {
		return childClasses.toArray(new EventClass[0]);
	}

	/** The class's own slots. */
	public Attribute[] getAttributes() {
		return attributes.toArray(new Attribute[0]);
	}

	/** The inherited slots, root class first, then the class's own. */
	public Attribute[] getAllAttributes() {
		List<Attribute> all = new ArrayList<>();
		for (EventClass c = this; c != null; c = c.parentClass) {
			all.addAll(0, c.attributes);
		}
		return all.toArray(new Attribute[0]);
	}

	/** The named slot of this class or of an ancestor, null if none has it. */
	public Attribute getAttribute(String attributeName) {
		for (Attribute attribute : getAllAttributes()) {
			if (attribute.getName().equals(attributeName)) {
				return attribute;
			}
		}
		return null;
	}

	/** The descendant of that name, null if there is none. */
	public EventClass findChildByName(String className) {
		for (EventClass child : childClasses) {
			EventClass found = child.name.equals(className) ? child : child.findChildByName(className);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
