// Stand-in for the cell client SDK's event query (the SDK is not served by any registry): the
// events matching the criteria, oldest modification (mc_date_modification) first, from the start
// index (counted from 1) on, at most count of them (0: all), each with only the given slots (null:
// all), without the cell's classes and enumerations. The answer is that list, in every query mode;
// the total count becomes the number of matching events.
package com.zaldetra.sas.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EventQueryContextImpl extends EventQueryContext {

	private static final long serialVersionUID = 1L;

	public static final int QUERY_NEXT_REC_MODE = 1;

	private final List<String> slots;
	private final Criteria criteria;
	private final int count;
	private int startIndex;
	private int queryMode;
	private int queryID;
	private int eventsTotalCount;

	public EventQueryContextImpl(List<String> slots, Criteria criteria) {
		this(1, 0, slots, criteria);
	}

	public EventQueryContextImpl(int startIndex, int count, List<String> slots, Criteria criteria) {
		this.startIndex = startIndex;
		this.count = count;
		this.slots = slots;
		this.criteria = criteria;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setQueryMode(int queryMode) {
		this.queryMode = queryMode;
	}

	public void setQueryID(int queryID) {
		this.queryID = queryID;
	}

	public void setEventsTotalCount(int eventsTotalCount) {
		this.eventsTotalCount = eventsTotalCount;
	}

	@Override
	public String getEventQuery() {
		return criteria.toString();
	}

	@Override
	public List<Object> select(Collection<? extends Event> events) {
		List<Event> hits = events.stream().filter(criteria::matches)
				.sorted(Comparator.comparingLong(EventQueryContextImpl::modified)).collect(Collectors.toList());
		eventsTotalCount = hits.size();
		int from = Math.min(Math.max(startIndex, 1) - 1, hits.size());
		int to = count > 0 ? Math.min(from + count, hits.size()) : hits.size();
		List<Object> page = new ArrayList<>();
		for (Event event : hits.subList(from, to)) {
			Map<String, Object> answered = new HashMap<>(event.getAttributes());
			if (slots != null) {
				answered.keySet().retainAll(slots);
			}
			page.add(new NGPEvent(event.getCellName(), event.getID(), event.getClassName(), answered, null, null));
		}
		return page;
	}

	private static long modified(Event event) {
		try {
			return Long.parseLong(String.valueOf(event.getAttributeStringValue("mc_date_modification")).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
