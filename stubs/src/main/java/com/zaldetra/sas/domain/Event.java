// Stand-in for the cell client SDK's event (the SDK is not served by any registry): an event of a
// cell, an instance of an event class holding named slots (attributes).
package com.zaldetra.sas.domain;

import java.io.Serializable;
import java.util.Map;

public interface Event extends Serializable {

	String getAttributeStringValue(String name);

	Map<String, Object> getAttributes();

	String getCellName();

	String getClassName();

	/** The event's mc_host_id as a number, 0 when it has none. */
	int getDeviceId();

	Map<String, Enumeration> getEnum();

	/** The event's mc_ueid. */
	String getEventID();

	/** The handle the cell gave the event, -1 for an event no cell has stored. */
	int getID();

	EventClass getRootClass();

	void setAttribute(String name, Object value);
}
