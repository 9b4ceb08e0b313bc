// Stand-in for the cell client SDK's event (the SDK is not served by any registry). Built by a
// caller from a class name and slots to send to a cell; the events a cell keeps and answers also
// carry the cell name, the handle the cell gave them, the root of their class tree and the cell's
// enumerations.
package com.zaldetra.sas.domain;

import java.util.Map;

public class NGPEvent implements Event {

	private static final long serialVersionUID = 1L;

	private final String cellName;
	private final int id;
	private final String className;
	private final NGPEventAttributeMapWithArray attributes;
	private final Map<String, Enumeration> enums;

	public NGPEvent(String className, Map<String, Object> attributes) {
		this(null, -1, className, attributes, null, null);
	}

	public NGPEvent(String cellName, int id, String className, Map<String, ?> attributes, EventClass rootClass,
			Map<String, Enumeration> enums) {
		this.cellName = cellName;
		this.id = id;
		this.className = className;
		this.attributes = new NGPEventAttributeMapWithArray(attributes == null ? Map.of() : attributes, rootClass);
		this.enums = enums;
	}

	@Override
	public String getAttributeStringValue(String name) {
		Object value = attributes.get(name);
		return value == null ? null : value.toString();
	}

	@Override
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@Override
	public String getCellName() {
		return cellName;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public int getDeviceId() {
		String host = getAttributeStringValue("mc_host_id");
		try {
			return host == null ? 0 : Integer.parseInt(host.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public Map<String, Enumeration> getEnum() {
		return enums;
	}

	@Override
	public String getEventID() {
		return getAttributeStringValue("mc_ueid");
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public EventClass getRootClass() {
		return attributes.getRootClass();
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
