/*
 * Holds the total and impacted user counts as strings, exactly as they appear in the JSON, without
 * parsing them into numbers.
 */
package com.zaldetra.truesight.api.apmapplication.json.pojo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Metric {

	private String TOTAL_USERS;
	private String IMPACTED_USERS;
	
	/**
	 * The annotations keep the upper-case JSON keys.
	 */
	@JsonProperty("TOTAL_USERS")
	public String getTOTAL_USERS() {
		return TOTAL_USERS;
	}
	public void setTOTAL_USERS(String tOTAL_USERS) {
		TOTAL_USERS = tOTAL_USERS;
	}
	
	@JsonProperty("IMPACTED_USERS")
	public String getIMPACTED_USERS() {
		return IMPACTED_USERS;
	}
	public void setIMPACTED_USERS(String iMPACTED_USERS) {
		IMPACTED_USERS = iMPACTED_USERS;
	}
	
	
}
