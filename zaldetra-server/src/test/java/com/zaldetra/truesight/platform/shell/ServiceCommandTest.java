package com.zaldetra.truesight.platform.shell;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ServiceCommandTest {

	/** "tssh service" must load its handler by the registered name; an unknown option prints its usage. */
	@Test
	void unknownOptionPrintsServiceUsage() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			ShellCommandRegistry.handleCommand("service", Optional.of(Arrays.asList("bogus")));
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("Usage : tssh service [register {user name} | deregister | start | stop]"), out.toString());
	}
}
