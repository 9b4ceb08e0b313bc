package com.zaldetra.truesight.api.highavailability;

/**
 * Has a single abstract method, so a lambda can be registered with
 * HighAvailabilityListenerRegistry.
 */
@FunctionalInterface
public interface HighAvailabilityChangeListener {

	/**
	 * Implements the actions to be taken when the Actor on this JVM has been
	 * activated for housekeeping tasks.
	 * <p>
	 * It is recommended that the method code is split off into a private
	 * routine, as a developer does not know if this JVMs activation will be invoked
	 * one time or multiple times.
	 * 
	 */
	
	void onActivate();
}
