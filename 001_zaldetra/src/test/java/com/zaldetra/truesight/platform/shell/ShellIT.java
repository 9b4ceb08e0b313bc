package com.zaldetra.truesight.platform.shell;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The shell's local jobs, run from the launcher on a fresh server home with its database up. */
class ShellIT {

	@BeforeAll
	static void startDatabase() throws Exception {
		ServerHome.Result started = ServerHome.tssh("process", "start", "database");
		assertTrue(ServerHome.tssh("process", "status", "database").output.contains("Database process is Running."),
				started.toString());
	}

	@AfterAll
	static void stopDatabase() throws Exception {
		ServerHome.tssh("process", "stop", "database");
	}

	@Test
	void statusTellsAStoppedProcess() throws Exception {
		String out = ServerHome.tssh("process", "status", "csr").output;
		assertTrue(out.contains("process is Not running."), out);
	}

	@Test
	void usageListsTheShellCommands() throws Exception {
		String out = ServerHome.tssh().output;
		assertTrue(out.contains("tssh.sh <Command> [Options ...]") && out.contains("help - Shows this Help information."), out);
	}

	@Test
	void versionComesFromTheReleaseInformation() throws Exception {
		String out = ServerHome.tssh("server", "version").output;
		assertTrue(out.contains("Server 10.0.00 b1"), out);
	}

	@Test
	void propertySetIsListed() throws Exception {
		String out = ServerHome.tssh("properties", "set", "it.answer", "42").output;
		assertTrue(out.contains("Inserted property 'it.answer' with value '42'."), out);
		out = ServerHome.tssh("properties", "list").output;
		assertTrue(out.matches("(?s).*\\|\\s+it\\.answer\\s+42\\s+\\|.*"), out);
	}
}
