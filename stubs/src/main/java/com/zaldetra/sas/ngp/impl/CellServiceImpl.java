// Stand-in for the cell client SDK's cell service (the SDK is not served by any registry): instead
// of talking to cells over the network, it keeps each cell in memory. A cell is any "cell" entry
// of the cell directory mcell.dir (see ServerDir) in the directory that the CELLCONFDATAPATH
// property given to init names; its classes, enumerations, operations and events of its own come
// from mcell.data there (see IMDataCache), read again when that file changes. Events sent to a
// cell are kept: a new event gets a handle (1, 2, ...), mc_ueid (unless it has one), event_handle,
// date_reception and the defaults of its class's slots; an event whose mc_ueid the cell has
// already is merged into it. Either way mc_date_modification becomes the time in seconds; the
// slots the cell sets hold text, as a gateway's events do. Queries answer from the kept events
// (see CriteriaImpl and EventQueryContextImpl). Nothing survives the process.
package com.zaldetra.sas.ngp.impl;

import com.zaldetra.sas.domain.Attribute;
import com.zaldetra.sas.domain.Criteria;
import com.zaldetra.sas.domain.Enumeration;
import com.zaldetra.sas.domain.Event;
import com.zaldetra.sas.domain.EventClass;
import com.zaldetra.sas.domain.EventQueryContext;
import com.zaldetra.sas.domain.NGPEvent;
import com.zaldetra.sas.domain.NGPRecord;
import com.zaldetra.sas.domain.user.User;
import com.zaldetra.sas.ngp.cellservice.CellService;
import com.zaldetra.sas.ngp.im.DataNotAvailableException;
import com.zaldetra.sas.ngp.im.IMDataCache;
import com.zaldetra.sas.ngp.im.ImpactManagerNotAvailableException;
import com.zaldetra.sas.ngp.util.CellAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class CellServiceImpl implements CellService {

	private static final CellServiceImpl INSTANCE = new CellServiceImpl();

	private volatile ConfReader confReader;
	private final Map<String, Cell> cells = new HashMap<>();

	private static final class Cell {
		private final Map<String, NGPEvent> events = new LinkedHashMap<>();
		private final Map<String, NGPRecord> records = new HashMap<>();
		private IMDataCache data;
		private int lastHandle;
	}

	public static void init(Properties properties) {
		INSTANCE.confReader = new ConfReader(new File(properties.getProperty("CELLCONFDATAPATH", ".")));
	}

	public static CellServiceImpl getInstance() {
		return INSTANCE;
	}

	/** The reader of the cell configuration, null before init. */
	public ConfReader getConfReader() {
		return confReader;
	}

	/** Whether the cell's data was read at or after the given time (ms), e.g. after the cell started then. */
	public synchronized boolean isCellServiceInitialized(String cellName, long since) {
		Cell cell = cells.get(cellName);
		return cell != null && cell.data.getReadTime() >= since;
	}

	private synchronized Cell cell(String cellName) throws ImpactManagerNotAvailableException, DataNotAvailableException {
		Cell cell = cells.get(cellName);
		if (cell == null || !cell.data.isCurrent()) {
			IMDataCache data = new IMDataCache(cellName);
			cell = cells.computeIfAbsent(cellName, name -> new Cell());
			cell.data = data;
			for (NGPEvent event : data.getEvents()) {
				if (!cell.events.containsKey(event.getEventID())) {
					sendEvent(cellName, event);
				}
			}
		} else if (!confReader.hasCell(cellName)) {
			throw new ImpactManagerNotAvailableException("No cell " + cellName + " in the cell directory");
		}
		return cell;
	}

	@Override
	public int sendEvent(String cellName, Event event) throws ImpactManagerNotAvailableException, DataNotAvailableException {
		Cell cell = cell(cellName);
		synchronized (cell) {
			String ueid = event.getEventID();
			NGPEvent old = ueid == null ? null : cell.events.get(ueid);
			EventClass eventClass = cell.data.getEventClass(event.getClassName());
			Map<String, Object> slots = new HashMap<>();
			if (old != null) {
				slots.putAll(old.getAttributes());
			} else if (eventClass != null) {
				for (Attribute attribute : eventClass.getAllAttributes()) {
					if (attribute.getDefault() != null) {
						slots.put(attribute.getName(), attribute.getDefault());
					}
				}
			}
			event.getAttributes().forEach((name, value) -> {
				if (value != null) {
					slots.put(name, value);
				}
			});
			int handle = old == null ? ++cell.lastHandle : old.getID();
			ueid = ueid == null ? "mc." + cellName + "." + UUID.randomUUID() : ueid;
			String now = String.valueOf(System.currentTimeMillis() / 1000);
			slots.put("mc_ueid", ueid);
			slots.put("event_handle", String.valueOf(handle));
			slots.putIfAbsent("date_reception", now);
			slots.put("mc_date_modification", now);
			EventClass root = eventClass;
			while (root != null && root.getParentClass() != null) {
				root = root.getParentClass();
			}
			cell.events.put(ueid, new NGPEvent(cellName, handle, event.getClassName(), slots, root, cell.data.getEnumTypes()));
			return handle;
		}
	}

	@Override
	public void sendEventAsync(String cellName, Event event) throws ImpactManagerNotAvailableException, DataNotAvailableException {
		sendEvent(cellName, event);
	}

	@Override
	public void setRecord(String cellName, NGPRecord record) throws ImpactManagerNotAvailableException, DataNotAvailableException {
		Cell cell = cell(cellName);
		synchronized (cell) {
			cell.records.put(record.getName(), record);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> getEvents(String cellName, Object requestContext, EventQueryContext query)
			throws ImpactManagerNotAvailableException, DataNotAvailableException {
		Cell cell = cell(cellName);
		synchronized (cell) {
			try {
				return (List<T>) query.select(cell.events.values());
			} catch (IllegalArgumentException e) {
				throw new DataNotAvailableException(e.getMessage());
			}
		}
	}

	/** The mc_ueid of the cell's events that match the criteria. */
	public Set<String> getEventIds(String cellName, Criteria criteria)
			throws ImpactManagerNotAvailableException, DataNotAvailableException {
		Cell cell = cell(cellName);
		synchronized (cell) {
			try {
				return cell.events.values().stream().filter(criteria::matches).map(Event::getEventID).collect(Collectors.toSet());
			} catch (IllegalArgumentException e) {
				throw new DataNotAvailableException(e.getMessage());
			}
		}
	}

	/** Applies the action of that id to the cell's event of that mc_ueid, as a modification of the event. */
	public void performDataAction(String cellName, String eventId, User user, int actionId, List<String> arguments)
			throws ImpactManagerNotAvailableException, DataNotAvailableException {
		Cell cell = cell(cellName);
		synchronized (cell) {
			NGPEvent event = cell.events.get(eventId);
			CellAction action = cell.data.getOperation(actionId);
			if (event == null || action == null) {
				throw new DataNotAvailableException("Cell " + cellName + " has no event " + eventId + " or no action " + actionId);
			}
			Map<String, Object> slots = new HashMap<>(event.getAttributes());
			action.apply(slots, arguments == null ? List.of() : arguments, user == null ? null : user.getName());
			sendEvent(cellName, new NGPEvent(event.getClassName(), slots));
		}
	}

	@Override
	public List<EventClass> getAllEventClasses(String cellName) throws ImpactManagerNotAvailableException, DataNotAvailableException {
		return cell(cellName).data.getAllEventClasses();
	}

	@Override
	public Map<String, Enumeration> getEnumTypes(String cellName) throws ImpactManagerNotAvailableException, DataNotAvailableException {
		return new HashMap<>(cell(cellName).data.getEnumTypes());
	}

	/** Every operation of the cell: the in-memory cell offers each one in every mode and for every event. */
	@Override
	public List<CellAction> getOperations(String cellName, int mode, int eventHandle)
			throws ImpactManagerNotAvailableException, DataNotAvailableException {
		return new ArrayList<>(cell(cellName).data.getOperations());
	}
}
