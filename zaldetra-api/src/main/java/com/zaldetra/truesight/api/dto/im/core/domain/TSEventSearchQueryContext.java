/*
 * Carries one event search through the query layer. It adds the TS request, a with-count flag, a
 * from-cell flag, and the user and tenant names to the inherited SearchQueryContext. toString
 * combines the parent's text with a bracketed summary of these fields for logging.
 */
package com.zaldetra.truesight.api.dto.im.core.domain;

import com.zaldetra.sms.ws.im.query.context.SearchQueryContext;

public class TSEventSearchQueryContext extends
		SearchQueryContext {
	private static final long serialVersionUID = 1L;
	private TSSearchDataRequest request = null;
	private boolean isGetEventResposeWithCount = false;
	/**
	 * Written by setEventFromCell and read by isEventFromCell; like the count flag, it starts
	 * false when no setter is called.
	 */
	private boolean isEventFromCell = false;
	private String username = null;
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getTanentName() {
		return tanentName;
	}

	public void setTanentName(String tanentName) {
		this.tanentName = tanentName;
	}

	/**
	 * Declared after its accessors, which makes no difference in Java; it starts as null until
	 * setTanentName is called.
	 */
	private String tanentName = null;
	
	public TSSearchDataRequest getTSSearchDataRequest() {
		return request;
	}

	public void setTSSearchDataRequest(TSSearchDataRequest request) {
		this.request = request;
	}

	public boolean isGetEventResposeWithCount() {
		return isGetEventResposeWithCount;
	}

	public void setGetEventResposeWithCount(boolean isGetEventResposeWithCount) {
		this.isGetEventResposeWithCount = isGetEventResposeWithCount;
	}
	
	public boolean isEventFromCell(){
		return isEventFromCell;
	}
	
	public void setEventFromCell(boolean isSyntheticEvent){
		this.isEventFromCell = isSyntheticEvent;
	}
	
	/**
	 * The result is super.toString() immediately followed by "TSEventSearchQueryContext [...]".
	 * The request is guarded against null so that its toString is never called on null, and both
	 * flags are printed as true or false.
	 */
	@Override
	public String toString(){
		StringBuilder criteriaString = new StringBuilder();
		criteriaString.append("TSEventSearchQueryContext [user=");
		criteriaString.append(username);
		criteriaString.append(", tenant=");
		criteriaString.append(tanentName);
		criteriaString.append(", request=");
		if(request==null){
			criteriaString.append("null");
		}else{
			criteriaString.append(request.toString());
		}
		criteriaString.append(", isGetEventResposeWithCount=");
		criteriaString.append(isGetEventResposeWithCount);
		criteriaString.append(", isEventFromCell=");
		criteriaString.append(isEventFromCell);
		
		criteriaString.append("]");
		
		return super.toString()+criteriaString.toString();
	}
}
