/*
 * Tests two shell commands in-process by calling their dispatch methods directly and checking the
 * printed text, which output() captures by swapping the process-wide System.out and System.err for
 * one buffer.
 */
package com.zaldetra.truesight.platform.shell;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShellCommandsTest {

	/**
	 * Both streams go to one autoflushing buffer, so error lines and normal lines arrive in print
	 * order; finally restores the old streams even if the action throws.
	 */
	private static String output(Runnable run) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(System.out);
		try {
			run.run();
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		return out.toString();
	}

	/** Command names are case-insensitive, for "help Server" and "list Server" too. */
	@Test
	void helpAndListIgnoreTheCaseOfTheCommand(@TempDir Path home) {
		// setProperty returns the earlier value, or null if none was set; the finally block uses
		// it to clear or restore the property for later tests.
		String oldHome = System.setProperty("ts.home.dir", home.toString());
		try {
			assertTrue(output(() -> ShellMain.handleCommandRequest("help", "Server")).contains("Usage : tssh server"));
			assertTrue(output(() -> ShellMain.handleCommandRequest("list", "Server")).contains("status"));
		} finally {
			if (oldHome == null) {
				System.clearProperty("ts.home.dir");
			} else {
				System.setProperty("ts.home.dir", oldHome);
			}
		}
	}

	/** "dump import" of a file that is no dump archive must refuse before it stops the server. */
	@Test
	void dumpImportOfAWrongFileStopsNothing() {
		String out = output(() -> ShellCommandRegistry.handleCommand("dump", Optional.of(Arrays.asList("import", "dump.txt"))));
		// Passing out as the message shows the captured text when an assertion fails.
		assertTrue(out.contains("Error: Invalid"), out);
		assertFalse(out.contains("Stopping server"), out);
	}
}
