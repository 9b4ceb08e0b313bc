/*
 * Describes one application in an APM payload: its name and ID, a synthetic flag, its metrics and
 * a delta of added nodes and relationships.
 */
package com.zaldetra.truesight.api.apmapplication.json.pojo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationData {

	private String applicationName;
	private String applicationId;
	/**
	 * Stays false when the JSON omits the key, because Jackson only calls the setter for keys that
	 * are present.
	 */
	private boolean syntheticOn = false;
	private Delta delta;
	
	/**
	 * The JSON key is plural, while the field holds a single ApplicationMetric object.
	 */
	@JsonProperty("applicationMetrics")
	private ApplicationMetric applicationMetric;


	public ApplicationMetric getApplicationMetric() {
		return applicationMetric;
	}


	public void setApplicationMetric(ApplicationMetric applicationMetric) {
		this.applicationMetric = applicationMetric;
	}


	public String getApplicationName() {
		return applicationName;
	}


	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}


	public Delta getDelta() {
		return delta;
	}


	public void setDelta(Delta delta) {
		this.delta = delta;
	}


	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}


	public String getApplicationId() {
		return applicationId;
	}


	public boolean isSyntheticOn() {
		return syntheticOn;
	}


	public void setSyntheticOn(boolean syntheticOn) {
		this.syntheticOn = syntheticOn;
	}
	
	
	
}
