// Stand-in for the cell client SDK's web service search context (the SDK is not served by any
// registry): the page asked for, from the start index (counted from 1) to the end index. Filled
// in by deserialisation.
package com.zaldetra.sms.ws.im.query.context;

public class SearchQueryContext implements IQueryContext {

	private static final long serialVersionUID = 1L;

	private int startIndex;
	private int endIndex;

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	@Override
	public String toString() {
		return "SearchQueryContext [startIndex=" + startIndex + ", endIndex=" + endIndex + "]";
	}
}
