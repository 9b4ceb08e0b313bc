// Stand-in for the cell client SDK's event query (the SDK is not served by any registry).
package com.zaldetra.sas.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public abstract class EventQueryContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The query's criteria text. */
	public abstract String getEventQuery();

	/** A cell's answer to this query over its events (see EventQueryContextImpl). */
	public abstract List<Object> select(Collection<? extends Event> events);
}
