/*
 * Starts the whole server once through the launcher in the background and waits until the web app
 * answers. Its startServer and stopServer are also called by the other test classes. startServer
 * polls /groups/list every 2 seconds for up to 5 minutes and fails with the launcher's output if
 * the process exits or time runs out. stopServer requires the stop message and then waits for the
 * launcher to end.
 */
package com.zaldetra.truesight.platform.shell;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The whole server, started from the launcher on the test home: database, index server and CSR. */
class ServerIT {

	/**
	 * Set by each startServer call, so stopServer waits on the launcher of the latest start.
	 */
	private static Process server;

	@BeforeAll
	static void startServer() throws Exception {
		server = ServerHome.startTssh("server", "start");
		long deadline = System.currentTimeMillis() + 300_000;
		// get returns null until the web app answers 200.
		while (get("/groups/list") == null) {
			// server.isAlive ends the wait early once the launcher has exited.
			assertTrue(System.currentTimeMillis() < deadline && server.isAlive(),
					new String(Files.readAllBytes(ServerHome.get().resolve("logs/it-tssh.out")), StandardCharsets.UTF_8));
			Thread.sleep(2000);
		}
	}

	@AfterAll
	static void stopServer() throws Exception {
		String out = ServerHome.tssh("server", "stop").output;
		assertTrue(out.contains("Stopping server .... Done."), out);
		// Waits until the background launcher has exited after the stop.
		server.waitFor();
	}

	/** The answer of a GET on the web app, or null while it does not answer 200. */
	static String get(String path) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:18080/tsws/10.0/api" + path).openConnection();
			// A 2-second connect timeout keeps each poll from hanging while the port is not yet
			// open.
			connection.setConnectTimeout(2000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException notYet) {
			return null;
		}
	}

	@Test
	void threadDumpOfTheServerProcessIsWhereTheShellSays() throws Exception {
		String out = ServerHome.tssh("process", "threaddump", "csr").output;
		// Keeps the path after ") written to" up to the next whitespace. Without a match the whole
		// output stays, and reading it as a path fails.
		String dump = out.replaceAll("(?s).*\\) written to (\\S+).*", "$1");
		assertTrue(new String(Files.readAllBytes(Path.of(dump)), StandardCharsets.UTF_8)
				.matches("(?s).*Full thread dump.*com\\.zaldetra\\.truesight\\.platform.*"), out);
	}

	@Test
	void everyStartupTaskPassedAndTheProcessesRun() throws Exception {
		String log = new String(Files.readAllBytes(ServerHome.get().resolve("logs/csr.log")), StandardCharsets.UTF_8);
		assertTrue(log.contains("Server is now initialized successfully"), log);
		String status = ServerHome.tssh("server", "status").output;
		// Tab-separated rows, in the order core, index server, database.
		assertTrue(status.matches("(?s).*Core Server\\tRunning.*Index Server\\tRunning.*Database Server\\tRunning.*"), status);
	}
}
