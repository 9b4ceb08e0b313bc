/*
 * Extends the shared search request with a map of user preferences and a flag asking for the
 * info-list response to carry a count. Both are plain accessor-backed fields.
 */
package com.zaldetra.truesight.api.dto.im.core.domain;

import java.util.Map;

@SuppressWarnings("serial")
public class EventGroupGetInfoListReq extends TSSearchDataRequest {

	private static final long serialVersionUID = 1L;

	private Map<String,String> userPref;
	private boolean getInfoListResponseWithCount;

	public Map<String,String> getUserPref() {
		return userPref;
	}

	/**
	 * The map passed in is stored as given, so later changes the caller makes to it show through
	 * getUserPref.
	 */
	public void setUserPref(Map<String,String> userpref) {
		this.userPref = userpref;
	}

	public boolean isGetInfoListResponseWithCount() {
		return getInfoListResponseWithCount;
	}

	public void setGetInfoListResponseWithCount(boolean getInfoListResponseWithCount) {
		this.getInfoListResponseWithCount = getInfoListResponseWithCount;
	}
}
