// Stand-in for the cell client SDK's operation of a cell (the SDK is not served by any registry):
// an action id and name, and the slots the action sets on an event (see IMDataCache).
package com.zaldetra.sas.ngp.util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CellAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final Map<String, String> assignments;

	public CellAction(int id, String name, Map<String, String> assignments) {
		this.id = id;
		this.name = name;
		this.assignments = assignments;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Sets the action's slots in the map; in a value, $user is the user's name, $1, $2 ... the arguments. */
	public void apply(Map<String, Object> slots, List<String> arguments, String userName) {
		assignments.forEach((slot, value) -> {
			String v = value.replace("$user", String.valueOf(userName));
			for (int i = arguments.size(); i > 0; i--) {
				v = v.replace("$" + i, arguments.get(i - 1));
			}
			slots.put(slot, v);
		});
	}
}
