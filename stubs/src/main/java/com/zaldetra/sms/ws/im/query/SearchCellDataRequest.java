// Stand-in for the cell client SDK's web service search request (the SDK is not served by any
// registry): the criteria tree, the slots to answer and the sort order. Filled in by
// deserialisation.
package com.zaldetra.sms.ws.im.query;

import com.zaldetra.sas.domain.SortCriteria;
import com.zaldetra.sas.domain.ws.ci.Expression;

import java.io.Serializable;
import java.util.List;

public class SearchCellDataRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Expression criteria;
	private List<String> slotList;
	private List<SortCriteria> sortCriteria;

	public Expression getCriteria() {
		return criteria;
	}

	public List<String> getSlotList() {
		return slotList;
	}

	public List<SortCriteria> getSortCriteria() {
		return sortCriteria;
	}

	@Override
	public String toString() {
		return "SearchCellDataRequest [slotList=" + slotList + "] ";
	}
}
