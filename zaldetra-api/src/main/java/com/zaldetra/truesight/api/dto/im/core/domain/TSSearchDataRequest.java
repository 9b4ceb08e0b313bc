/*
 * Extends SearchCellDataRequest with the TS search inputs: separate status and severity filter
 * expressions, an advanced filter with its ID, an event group ID, free search text, slots to
 * display and a time window. The accessors only store and return the fields. toString renders the
 * filters, the inherited criteria tree, the advanced filter, the search text, the slots and the
 * time window as readable text after the parent's own text. It does this through the recursive
 * appendCriteriaInString helper, which walks the criteria tree.
 */
package com.zaldetra.truesight.api.dto.im.core.domain;

import com.zaldetra.sas.domain.ws.ci.Expression;
import com.zaldetra.sms.ws.im.query.SearchCellDataRequest;
import com.zaldetra.truesight.api.dto.AdvFilter;
import com.zaldetra.truesight.api.dto.TimeFilter;

@SuppressWarnings("serial")
public class TSSearchDataRequest extends SearchCellDataRequest {

	private static final long serialVersionUID = 1L;	
	/**
	 * Status and severity criteria are kept apart from the inherited getCriteria() tree; toString
	 * prints only their top-level identifier, operator and value and does not walk their children.
	 */
	private Expression directFilterStatusCriteria;
	private Expression directFilterSeverityCriteria;
	private AdvFilter advanceFilter;
	/**
	 * Boxed Integers, so null means the ID was not given; toString checks advFilterID for null,
	 * while eventGroupID is not part of its output.
	 */
	private Integer advFilterID;
	private Integer eventGroupID;
	private String searchString;
	private String slotsToDisplay;
	private TimeFilter timeFilter;
	
	public Expression getDirectFilterStatusCriteria() {
		return directFilterStatusCriteria;
	}
	public void setDirectFilterStatusCriteria(Expression directFilterStatusCriteria) {
		this.directFilterStatusCriteria = directFilterStatusCriteria;
	}
	public Expression getDirectFilterSeverityCriteria() {
		return directFilterSeverityCriteria;
	}
	public void setDirectFilterSeverityCriteria(Expression directFilterSeverityCriteria) {
		this.directFilterSeverityCriteria = directFilterSeverityCriteria;
	}
	public AdvFilter getAdvanceFilter() {
		return advanceFilter;
	}
	public void setAdvanceFilter(AdvFilter advanceFilter) {
		this.advanceFilter = advanceFilter;
	}
	public Integer getAdvFilterID() {
		return advFilterID;
	}
	public void setAdvFilterID(Integer advFilterID) {
		this.advFilterID = advFilterID;
	}
	public Integer getEventGroupID() {
		return eventGroupID;
	}
	public void setEventGroupID(Integer eventGroupID) {
		this.eventGroupID = eventGroupID;
	}
	public String getSearchString() {
		return searchString;
	}
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	public String getSlotsToDisplay() {
		return slotsToDisplay;
	}
	public void setSlotsToDisplay(String slotsToDisplay) {
		this.slotsToDisplay = slotsToDisplay;
	}
	public TimeFilter getTimeFilter()
	{
		return timeFilter;
	}
	public void setTimeFilter(TimeFilter timeFilter)
	{
		this.timeFilter = timeFilter;
	}
	
	/**
	 * Each nullable object field is checked before it is dereferenced and prints as "null" when
	 * absent. searchString and slotsToDisplay are Strings, which StringBuilder prints as "null" on
	 * its own.
	 */
	@Override
	public String toString(){
		StringBuilder criteriaString = new StringBuilder();
		criteriaString.append("TSSearchDataRequest [directFilterStatusCriteria=");
		if(directFilterStatusCriteria==null){
			criteriaString.append("null");
		}else{
			criteriaString.append("Identifier:"+directFilterStatusCriteria.getIdentifier()+" Operator:"+directFilterStatusCriteria.getOperator()+" Value:"+directFilterStatusCriteria.getValue());
		}
		criteriaString.append(", directFilterSeverityCriteria=");
		if(directFilterSeverityCriteria==null){
			criteriaString.append("null");
		}else{
			criteriaString.append("Identifier:"+directFilterSeverityCriteria.getIdentifier()+" Operator:"+directFilterSeverityCriteria.getOperator()+" Value:"+directFilterSeverityCriteria.getValue());
		}
		criteriaString.append(", criteria=");
		// The inherited criteria may be a nested tree, so the recursive helper is used here rather
		// than the one-level format applied to the status and severity criteria above.
		Expression criteria=getCriteria();
		if(criteria==null){
			criteriaString.append("null");
		}else{
			appendCriteriaInString(criteria, criteriaString);
		}
		criteriaString.append(", advanceFilter=");
		if(advanceFilter==null){
			criteriaString.append("null");
		}else{
			criteriaString.append(advanceFilter.toString());
		}
		criteriaString.append(", advFilterID=");
		if(advFilterID==null){
			criteriaString.append("null");
		}else{
			criteriaString.append(advFilterID.toString());
		}
		criteriaString.append(", searchString=");
		criteriaString.append(searchString);
		criteriaString.append(", slotsToDisplay=");
		criteriaString.append(slotsToDisplay);
		criteriaString.append(", timeFilter=");
		if(timeFilter==null){
			criteriaString.append("null");
		}else{
			// For a time window the output is " Strart Time:<start> End Time:<end>", built from
			// the TimeFilter getters.
			criteriaString.append("Strart Time:"+timeFilter.getStartTime());
			criteriaString.append(" End Time:"+timeFilter.getEndTime());
		}		
		criteriaString.append("]");
		
		return super.toString()+criteriaString.toString();
	}
	
	/**
	 * Walks the expression tree in order: left subtree, then the grouping operator if there is
	 * one, then the right subtree. A node whose children are both null is a leaf and prints its
	 * identifier, operator and value. For example, an AND node with leaves status=OPEN and
	 * sev=CRITICAL yields " Identifier:status Operator:= Value:OPEN GroupOperator:AND
	 * Identifier:sev Operator:= Value:CRITICAL". A null child of an inner node adds nothing.
	 */
	private void appendCriteriaInString(Expression exp, StringBuilder builder){
		if(exp != null){
			if((exp.getLeftExpression()==null) && (exp.getRightExpression()==null)){
				builder.append(" Identifier:"+exp.getIdentifier()+" Operator:"+exp.getOperator()+" Value:"+exp.getValue());
			}else{
				appendCriteriaInString(exp.getLeftExpression(), builder);
				if(exp.getGroupingOperator()!=null){
					builder.append(" GroupOperator:"+exp.getGroupingOperator());
				}
				appendCriteriaInString(exp.getRightExpression(), builder);
			}
		}
	}
}
