package com.zaldetra.truesight.api.auth.sso.rest.model;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The attributes of one identity as SSO lists them: each a map with a "name" and a "value".
 * Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SSOAtributes extends BaseSSOResponse {

	private static final long serialVersionUID = 1L;

	private List<Map<String, String>> attributes;

	public List<Map<String, String>> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Map<String, String>> attributes) {
		this.attributes = attributes;
	}
}
