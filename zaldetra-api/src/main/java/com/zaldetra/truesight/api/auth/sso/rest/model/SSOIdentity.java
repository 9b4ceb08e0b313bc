package com.zaldetra.truesight.api.auth.sso.rest.model;

import java.io.Serializable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One identity (user or group) of an SSO search result. An attribute value is a String, or a List
 * of them when the attribute has several values. Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SSOIdentity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String uid;
	private Map<String, Object> attributes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}
}
