// Stand-in for the cell client SDK's query criteria (the SDK is not served by any registry). The
// criteria text is the map's "event.find.criteria" entry, read when the query runs (the map is kept,
// not copied). Text: clauses joined by AND, each "[$THIS.]slot [:] operator value", operator one of
// equals, not_equals, greater_than, smaller_than, between; value a number, a 'quoted' text or a list
// [a,b] (between takes [low,high], both ends included). Numbers compare as numbers, anything else
// as text; a list slot compares as its text "[a,b]". An event without the slot fails the clause.
// No text: every event matches. Other text throws IllegalArgumentException.
package com.zaldetra.sas.domain;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class CriteriaImpl implements Criteria {

	private static final long serialVersionUID = 1L;
	private static final Pattern CLAUSE = Pattern.compile(
			"\\s*(?:\\$THIS\\.)?([\\w.]+)(?:\\s*:\\s*|\\s+)(?i)(equals|not_equals|greater_than|smaller_than|between)\\s+(.*?)\\s*");

	private final Map<String, Object> criteria;

	public CriteriaImpl(Map<String, Object> criteria) {
		this.criteria = criteria;
	}

	@Override
	public boolean matches(Event event) {
		Object text = criteria.get("event.find.criteria");
		if (text == null || text.toString().isBlank()) {
			return true;
		}
		for (String clause : text.toString().split("(?i)\\s+AND\\s+")) {
			Matcher m = CLAUSE.matcher(clause);
			if (!m.matches()) {
				throw new IllegalArgumentException("Cannot read criteria clause: " + clause);
			}
			Object slot = event.getAttributes().get(m.group(1));
			if (slot == null || !test(m.group(2).toLowerCase(), text(slot), m.group(3).replaceAll("^'|'$", ""))) {
				return false;
			}
		}
		return true;
	}

	private static boolean test(String operator, String actual, String value) {
		switch (operator) {
		case "equals":
			return compare(actual, value) == 0;
		case "not_equals":
			return compare(actual, value) != 0;
		case "greater_than":
			return compare(actual, value) > 0;
		case "smaller_than":
			return compare(actual, value) < 0;
		default:
			String[] range = value.replaceAll("[\\[\\]\\s]", "").split(",");
			return range.length == 2 && compare(actual, range[0]) >= 0 && compare(actual, range[1]) <= 0;
		}
	}

	private static int compare(String actual, String value) {
		String v = value.startsWith("[") ? value.replaceAll("\\s", "") : value;
		try {
			return new BigDecimal(actual.trim()).compareTo(new BigDecimal(v));
		} catch (NumberFormatException e) {
			return actual.compareTo(v);
		}
	}

	private static String text(Object slot) {
		if (slot instanceof Collection) {
			return ((Collection<?>) slot).stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
		}
		return slot.toString();
	}

	@Override
	public String toString() {
		return String.valueOf(criteria.get("event.find.criteria"));
	}
}
