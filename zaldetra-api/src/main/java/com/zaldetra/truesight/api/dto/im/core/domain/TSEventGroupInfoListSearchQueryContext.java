/*
 * Carries one event-group info-list search through the query layer. It adds the typed request, a
 * with-count flag, and the user and tenant names to the inherited SearchQueryContext, and its
 * toString builds a single log line from all of them.
 */
package com.zaldetra.truesight.api.dto.im.core.domain;

import com.zaldetra.sms.ws.im.query.context.SearchQueryContext;

public class TSEventGroupInfoListSearchQueryContext extends SearchQueryContext {
	private static final long serialVersionUID = 1L;
	private EventGroupGetInfoListReq request = null;
	/**
	 * Defaults to false, so a context built without calling the setter asks for no count.
	 */
	private boolean isGetEventGroupResposeWithCount = false;
	private String username = null;
	private String tanentName = null;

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

	public EventGroupGetInfoListReq getRequest() {
		return request;
	}

	public void setRequest(EventGroupGetInfoListReq request) {
		this.request = request;
	}

	public boolean isGetEventGroupResposeWithCount() {
		return isGetEventGroupResposeWithCount;
	}

	public void setGetEventGroupResposeWithCount(boolean isGetEventGroupResposeWithCount) {
		this.isGetEventGroupResposeWithCount = isGetEventGroupResposeWithCount;
	}
	
	/**
	 * The output is the inherited toString text followed directly by a bracketed block listing
	 * user, tenant, request and flag, with no separator between the two parts.
	 */
	@Override
	public String toString() {
		StringBuilder criteriaString = new StringBuilder();
		criteriaString.append("TSEventSearchQueryContext [user=");
		criteriaString.append(username);
		criteriaString.append(", tenant=");
		criteriaString.append(tanentName);
		criteriaString.append(", request=");
		// Calling request.toString() on a null request would throw, so the null case is written
		// out as the literal text instead; username and tanentName need no such guard, because
		// StringBuilder already prints null Strings as "null".
		if (request == null) {
			criteriaString.append("null");
		} else {
			criteriaString.append(request.toString());
		}
		criteriaString.append(", isGetEventGroupResposeWithCount=");
		criteriaString.append(isGetEventGroupResposeWithCount);

		criteriaString.append("]");

		return super.toString() + criteriaString.toString();
	}

}
