/*
 * Names the kinds of policy content, each carrying a human-readable label. Unlike name(), getValue
 * returns that label, so Config_Variables gives "Configuration Variables".
 */
package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;

/**
 * 
 * Describe the MO type
 *
 */
public enum PolicyContentType implements Serializable {
	Solution_Configuration("Solution Configuration (Monitor Configuration, Filtering Configuration, Agent Threshold Configuration, Server Threshold Configuration, Server Configuration)"), Agent_Configuration("Agent Configuration"), Config_Variables("Configuration Variables");
	
	/**
	 * Set only by the constructor.
	 */
	private String value;
	
	PolicyContentType(String value){
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
}
