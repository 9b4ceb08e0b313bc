/*
 * Carries the PORT, BRAND and TECHNOLOGY attributes as plain strings.
 */
package com.zaldetra.truesight.api.apmapplication.json.pojo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attribute {

	private String PORT;
	private String BRAND;
	private String TECHNOLOGY;
	/**
	 * The JsonProperty annotations sit on the getters and pin each JSON key to its exact
	 * upper-case spelling, rather than a name derived from the method.
	 */
	@JsonProperty("TECHNOLOGY")
	public String getTECHNOLOGY() {
		return TECHNOLOGY;
	}
	public void setTECHNOLOGY(String tECHNOLOGY) {
		TECHNOLOGY = tECHNOLOGY;
	}
	@JsonProperty("PORT")
	public String getPORT() {
		return PORT;
	}
	public void setPORT(String PORT) {
		this.PORT = PORT;
	}
	@JsonProperty("BRAND")
	public String getBRAND() {
		return BRAND;
	}
	public void setBRAND(String BRAND) {
		this.BRAND = BRAND;
	}
	
	
}
