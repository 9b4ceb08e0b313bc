// Stand-in for the cell client SDK's data cache of a cell (the SDK is not served by any registry):
// the event classes, enumerations and operations of a cell of the cell directory, read from the
// data file mcell.data beside mcell.dir (every cell shares it; no file defines nothing). One
// definition a line, fields separated by blanks (so no field holds a blank), '#' starts a comment:
//   class  <name> <parent class, or - for a root class>
//   slot   <class> <name> <type> <default, or -> [<facet>=<value> ...]
//   enum   <name> <index>=<value> ...
//   action <id> <name> [<slot>=<value> ...]
//   event  <cell> <class> mc_ueid=<id> [<slot>=<value> ...]   an event that cell has
// A class comes after its parent, a slot after its class. <type> is INTEGER, REAL, DATE, BOOLEAN,
// STRING, ... or an enumeration's name; the elements of enumeration SEVERITY are Severity objects.
// <id> is decimal or 0x hexadecimal; performDataAction sets the action's slots on the event, $user
// in a value standing for the user's name and $1, $2 ... for the action's arguments.
// Example: "class EVENT -", "slot EVENT severity SEVERITY OK read_only=yes", "enum SEVERITY
// 10=OK 60=CRITICAL", "action 0x90002 setMaintenanceMode mc_maintenance=YES".
// The cell takes in each event of its own whose mc_ueid it does not hold yet, whenever it reads the
// file, as if the event had been sent to it.
package com.zaldetra.sas.ngp.im;

import com.zaldetra.sas.domain.Attribute;
import com.zaldetra.sas.domain.DataType;
import com.zaldetra.sas.domain.Enumeration;
import com.zaldetra.sas.domain.EnumerationElement;
import com.zaldetra.sas.domain.EventClass;
import com.zaldetra.sas.domain.Facet;
import com.zaldetra.sas.domain.NGPEvent;
import com.zaldetra.sas.domain.Severity;
import com.zaldetra.sas.ngp.impl.CellServiceImpl;
import com.zaldetra.sas.ngp.impl.ConfReader;
import com.zaldetra.sas.ngp.util.CellAction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IMDataCache {

	private final Map<String, EventClass> classes = new LinkedHashMap<>();
	private final Map<String, Enumeration> enums = new HashMap<>();
	private final Map<Integer, CellAction> actions = new LinkedHashMap<>();
	private final List<NGPEvent> events = new ArrayList<>();
	private final String cellName;
	private final File file;
	private final long version;
	private final long readTime = System.currentTimeMillis();

	public IMDataCache(String cellName) throws ImpactManagerNotAvailableException, DataNotAvailableException {
		ConfReader conf = CellServiceImpl.getInstance().getConfReader();
		if (conf == null || !conf.hasCell(cellName)) {
			throw new ImpactManagerNotAvailableException("No cell " + cellName + " in the cell directory");
		}
		this.cellName = cellName;
		file = conf.getDataFile();
		version = version(file);
		try {
			int number = 0;
			for (String line : file.isFile() ? Files.readAllLines(file.toPath()) : List.<String>of()) {
				number++;
				String[] f = line.trim().split("\\s+");
				if (!line.isBlank() && !f[0].startsWith("#") && !define(f)) {
					throw new DataNotAvailableException(file + ":" + number + ": cannot read " + line);
				}
			}
		} catch (IOException e) {
			throw new DataNotAvailableException("Cannot read " + file + ": " + e);
		}
	}

	private boolean define(String[] f) {
		int from = switch (f[0]) {
		case "class", "action", "event" -> 3;
		case "slot" -> 5;
		case "enum" -> 2;
		default -> Integer.MAX_VALUE;
		};
		if (f.length < from) {
			return false;
		}
		Map<String, String> pairs = new LinkedHashMap<>();
		for (int i = from; i < f.length; i++) {
			String[] pair = f[i].split("=", 2);
			if (pair.length < 2) {
				return false;
			}
			pairs.put(pair[0], pair[1]);
		}
		try {
			switch (f[0]) {
			case "class":
				EventClass parent = classes.get(f[2]);
				if (!pairs.isEmpty() || parent == null && !"-".equals(f[2])) {
					return false;
				}
				classes.put(f[1], new EventClass(f[1], parent));
				return true;
			case "slot":
				EventClass owner = classes.get(f[1]);
				if (owner == null) {
					return false;
				}
				List<Facet> facets = new ArrayList<>();
				pairs.forEach((name, value) -> facets.add(new Facet(name, value)));
				owner.addAttribute(new Attribute(f[2], new DataType(f[3]), "-".equals(f[4]) ? null : f[4],
						facets.toArray(new Facet[0])));
				return true;
			case "enum":
				List<EnumerationElement> elements = new ArrayList<>();
				for (Map.Entry<String, String> e : pairs.entrySet()) {
					int index = Integer.parseInt(e.getKey());
					elements.add("SEVERITY".equals(f[1]) ? new Severity(index, e.getValue())
							: new EnumerationElement(index, e.getValue()));
				}
				elements.sort(null);
				enums.put(f[1], new Enumeration(elements.toArray(new EnumerationElement[0])));
				return true;
			case "event":
				if (f[1].equals(cellName)) {
					events.add(new NGPEvent(f[2], new HashMap<String, Object>(pairs)));
				}
				return pairs.containsKey("mc_ueid");
			default:
				int id = Integer.decode(f[1]);
				actions.put(id, new CellAction(id, f[2], pairs));
				return true;
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static long version(File file) {
		return file.lastModified() * 31 + file.length();
	}

	public List<EventClass> getAllEventClasses() {
		return new ArrayList<>(classes.values());
	}

	public EventClass getEventClass(String name) {
		return classes.get(name);
	}

	public Map<String, Enumeration> getEnumTypes() {
		return enums;
	}

	public List<CellAction> getOperations() {
		return new ArrayList<>(actions.values());
	}

	/** The events of this cell that the file gives. */
	public List<NGPEvent> getEvents() {
		return events;
	}

	public CellAction getOperation(int id) {
		return actions.get(id);
	}

	/** False once the data file changed after it was read. */
	public boolean isCurrent() {
		return version(file) == version;
	}

	/** When the data file was read (ms since 1970). */
	public long getReadTime() {
		return readTime;
	}
}
