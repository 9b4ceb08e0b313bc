/*
 * getAll returns an empty Optional, so no Agent is produced here.
 */
package com.zaldetra.truesight.api.extended.agent;

import com.zaldetra.truesight.api.dto.Agent;

import java.util.Optional;

public class Agents {
	
	public Optional<Agent> getAll(){

		return Optional.empty();
	}
}
