/*
 * Single-method interface whose initialize returns a boolean, so it can be a lambda.
 */
package com.zaldetra.truesight.api.startup;

@FunctionalInterface
public interface StartupTask {

	public boolean initialize();
}
