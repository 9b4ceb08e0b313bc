// Stand-in for the cell client SDK's cell service (the SDK is not served by any registry): sends
// events and records to the cells of the cell directory and queries their events, classes,
// enumerations and operations. The in-memory implementation is CellServiceImpl.
package com.zaldetra.sas.ngp.cellservice;

import com.zaldetra.sas.domain.Enumeration;
import com.zaldetra.sas.domain.Event;
import com.zaldetra.sas.domain.EventClass;
import com.zaldetra.sas.domain.EventQueryContext;
import com.zaldetra.sas.domain.NGPRecord;
import com.zaldetra.sas.ngp.im.DataNotAvailableException;
import com.zaldetra.sas.ngp.im.ImpactManagerNotAvailableException;
import com.zaldetra.sas.ngp.util.CellAction;

import java.util.List;
import java.util.Map;

public interface CellService {

	/** Sends the event and returns the handle the cell gave it. */
	int sendEvent(String cellName, Event event) throws ImpactManagerNotAvailableException, DataNotAvailableException;

	/** Sends the event without waiting for the cell's answer. */
	void sendEventAsync(String cellName, Event event) throws ImpactManagerNotAvailableException, DataNotAvailableException;

	void setRecord(String cellName, NGPRecord record) throws ImpactManagerNotAvailableException, DataNotAvailableException;

	/** The cell's events that answer the query (see EventQueryContextImpl). */
	<T> List<T> getEvents(String cellName, Object requestContext, EventQueryContext query)
			throws ImpactManagerNotAvailableException, DataNotAvailableException;

	List<EventClass> getAllEventClasses(String cellName) throws ImpactManagerNotAvailableException, DataNotAvailableException;

	/** The cell's enumerations by name. */
	Map<String, Enumeration> getEnumTypes(String cellName) throws ImpactManagerNotAvailableException, DataNotAvailableException;

	/** The operations the cell offers in that mode, for the event of that handle. */
	List<CellAction> getOperations(String cellName, int mode, int eventHandle)
			throws ImpactManagerNotAvailableException, DataNotAvailableException;
}
