/*
 * Runs a real printf process on the argument list that InstallationUtil builds while
 * impersonateuseras is set, then checks the output for each argument intact.
 */
package com.zaldetra.truesight.api.install;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldetra.truesight.api.properties.AppProperties;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class InstallationUtilTest {

	/** A command run as the impersonated user gets each argument whole, spaces and quotes included. */
	@Test
	void impersonatedCommandKeepsItsArguments() throws Exception {
		AppProperties.getInstance().setProperty("impersonateuseras", "truesight");
		try {
			// With "%s|" printf prints each argument followed by a bar, so "/opt/ts home|it's|"
			// shows two arguments, not split at the space and not cut at the quote.
			Process process = new ProcessBuilder(InstallationUtil.getNormalizedArgsList(Arrays.asList("printf", "%s|", "/opt/ts home", "it's")))
					.redirectErrorStream(true).start();
			assertEquals("/opt/ts home|it's|", new String(process.getInputStream().readAllBytes(), UTF_8));
		} finally {
			AppProperties.getInstance().getAppProperties().remove("impersonateuseras");
		}
	}
}
