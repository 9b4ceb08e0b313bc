package com.zaldetra.truesight.platform.shell;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The server's own timed jobs, on a server started with short periods, HA configured on this one
 * node, mail going to a local SMTP listener and the ITSM integration to the ITSM stand-in. The
 * outages come last: a database or index server outage also asks HA to fail over (Tomcat stops).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MonitoringJobsIT {

	/**
	 * Filled by the listener thread while test threads stream it, so a copy-on-write list lets
	 * both run at once without concurrent-modification failures.
	 */
	private static final List<String> MAILS = new CopyOnWriteArrayList<>();
	/**
	 * Its port is written as mail.server.port, and closing it in stopServer makes accept throw,
	 * which ends the listener thread.
	 */
	private static ServerSocket smtp;
	/**
	 * Its output goes to logs/it-itsm.out, which the subscription test reads.
	 */
	private static Process itsm;

	@BeforeAll
	static void startServer() throws Exception {
		Path home = ServerHome.get();
		// Port 0 lets the system choose a free port, and binding to the loopback address keeps the
		// listener local.
		smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread listener = new Thread(MonitoringJobsIT::receiveMails);
		// A daemon thread blocked in accept cannot keep the test JVM alive after the tests end.
		listener.setDaemon(true);
		listener.start();
		int itsmPort = freePort();
		itsm = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				home.resolve("lib/boot") + "/*", "com.zaldetra.truesight.standin.ITSMServer", "" + itsmPort, "ITSM", "ChangeSubscription")
				.redirectErrorStream(true).redirectOutput(home.resolve("logs/it-itsm.out").toFile()).start();
		Files.write(home.resolve("conf/appproperties.override"), String.join("\n", "server.fqdn=localhost",
				"bmc.sso.servername=127.0.0.2", "bmc.sso.port=" + freePort(), "shmeventSchedulePeriod=1000", "shm.server.stop=false",
				"bmc.sso.health.monitoring.frequency=1", "bmc.sso.health.monitoring.retry.max=1",
				"bmc.db.health.monitoring.frequency=1", "bmc.db.health.monitoring.retry.max=1",
				"bmc.indexserver.health.monitoring.frequency=1", "bmc.indexserver.health.monitoring.retry.max=1",
				"mailer.enabled=true", "mail.server.hostname=localhost", "mail.server.port=" + smtp.getLocalPort(),
				"mail.to.addresses=ops@localhost", "mail.from.address=server@localhost", "numOfBackups=1",
				"isITSMIntegrationEnabled=true", "uddi_host_name=localhost", "uddi_port=" + itsmPort, "uddi_user_name=uddi",
				"itsmCMenableSecureProtocol=false", "itsmCMBusinessName=ITSM", "itsmCMServiceName=ChangeSubscription",
				"itsmCMServiceVersion=1", "cmdb_user_name=cmdb", "tspsNotificationQuery=Status=Planned").getBytes(StandardCharsets.UTF_8));
		// overdue backups only: the backup job runs at once
		Path backups = Files.createDirectories(home.resolve("data/dbbackup/db_old")).getParent();
		// Creating db_old ensures at least one entry exists, and setting every entry's
		// modification time to 0 makes all of them look old. overdueBackupIsTaken can then tell a
		// new backup by its recent time.
		try (Stream<Path> taken = Files.list(backups)) {
			taken.forEach(backup -> backup.toFile().setLastModified(0));
		}
		// The database runs only while HA is configured and is stopped again so that the full
		// server start brings it up itself.
		ServerHome.tssh("process", "start", "database");
		// This repeats the root-to-service-user switch of ServerHome as a string, because this
		// command goes through bash to have answers piped in.
		String tssh = ("root".equals(System.getProperty("user.name")) ? "runuser -u truesight -- " : "") + home.resolve("bin/tssh.sh");
		// printf feeds the interactive prompts, and each empty line sends a bare Enter. The whole
		// command has 300 seconds.
		ServerHome.run(300, "bash", "-c", "printf 'localhost\\n\\n\\n\\n\\nlocalhost\\n15432\\n\\n\\n' | " + tssh + " ha configure master");
		ServerHome.tssh("process", "stop", "database");
		ServerIT.startServer();
	}

	@AfterAll
	static void stopServer() throws Exception {
		// HA and the two properties are reset through the shell before the server stops.
		ServerHome.tssh("ha", "disable");
		ServerHome.tssh("properties", "set", "shm.server.stop", "false");
		ServerHome.tssh("properties", "set", "isITSMIntegrationEnabled", "false");
		ServerIT.stopServer();
		// Later test classes share the home, so the overrides must not outlive this class.
		Files.delete(ServerHome.get().resolve("conf/appproperties.override"));
		itsm.destroy();
		smtp.close();
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The SMTP side of a mail server: every mail's data is kept. */
	private static void receiveMails() {
		// One client is served at a time, and the loop only ends when accept or a stream throws.
		while (true) {
			try (Socket client = smtp.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
					Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8)) {
				// The client waits for this greeting before sending commands.
				out.write("220 localhost\r\n");
				out.flush();
				// Every command other than DATA and QUIT, such as HELO, MAIL FROM or RCPT TO, gets
				// 250 without checks.
				for (String line = in.readLine(); line != null && !line.equalsIgnoreCase("QUIT"); line = in.readLine()) {
					if (line.equalsIgnoreCase("DATA")) {
						out.write("354 go on\r\n");
						out.flush();
						StringBuilder mail = new StringBuilder();
						for (String data = in.readLine(); data != null && !data.equals("."); data = in.readLine()) {
							mail.append(data).append('\n');
						}
						// Joining folded lines turns "Subject: Sign-On\n server" into "Subject:
						// Sign-On server", so contains checks also match text split across lines.
						MAILS.add(mail.toString().replace("\n ", " ")); // folded header lines joined
					}
					// After DATA this answer also acknowledges the end of the message.
					out.write("250 OK\r\n");
					out.flush();
				}
				out.write("221 bye\r\n");
			} catch (IOException closed) {
				// Any IOException, such as the one from accept after smtp.close, ends the thread.
				return;
			}
		}
	}

	/** The self-monitoring events in the index, as Elasticsearch answers a search for all. */
	private static String events() {
		try {
			// size=500 caps the hits returned, and port 19200 is the index server.
			return new String(new URL("http://localhost:19200/ts_event_index/ts_shm/_search?size=500").openStream().readAllBytes(),
					StandardCharsets.UTF_8);
		} catch (IOException notYet) {
			// An empty answer while the index server is down keeps the contains checks false, so
			// waitFor keeps polling.
			return "";
		}
	}

	private static void waitFor(BooleanSupplier done, Supplier<String> what) throws InterruptedException {
		// Checks once a second for a minute, and on timeout fails with the supplier's text, such
		// as the current index contents.
		long deadline = System.currentTimeMillis() + 60_000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, what);
			Thread.sleep(1000);
		}
	}

	private static String read(String file) {
		try {
			return new String(Files.readAllBytes(ServerHome.get().resolve(file)), StandardCharsets.UTF_8);
		} catch (Exception notYet) {
			// Empty until the file exists, so callers can poll it.
			return "";
		}
	}

	@Test
	@Order(1)
	void thisNodeIsElectedLeader() throws Exception {
		waitFor(() -> events().contains("Primary Node localhost is the Leader in the server pair"), MonitoringJobsIT::events);
		assertTrue(read("logs/csr.log").contains("This host is the ACTIVE node of the server pair."));
	}

	@Test
	@Order(2)
	void overdueBackupIsTaken() throws Exception {
		Path backups = ServerHome.get().resolve("data/dbbackup");
		waitFor(() -> {
			try (Stream<Path> taken = Files.list(backups)) {
				// Every earlier directory has time 0, so one modified within 3,600,000 ms (an
				// hour) that holds base.tar.gz was taken in this run.
				return taken.anyMatch(dir -> Files.exists(dir.resolve("base.tar.gz")) // a new one: the others were made old
						&& System.currentTimeMillis() - dir.toFile().lastModified() < 3_600_000);
			} catch (IOException ex) {
				return false;
			}
		}, () -> read("logs/db-backup.log"));
	}

	@Test
	@Order(3)
	void integrationIsSubscribedAtTheITSMServer() throws Exception {
		// The query must match tspsNotificationQuery from the override file.
		waitFor(() -> read("logs/it-itsm.out").contains("activateSubscription {instanceName=TSPS:"), () -> read("logs/it-itsm.out"));
		assertTrue(read("logs/it-itsm.out").contains("query=Status=Planned"), read("logs/it-itsm.out"));
	}

	@Test
	@Order(4)
	void unreachableSignOnServerRaisesASelfEvent() throws Exception {
		waitFor(() -> events().contains("Sign-On server 127.0.0.2 for"), MonitoringJobsIT::events);
	}

	@Test
	@Order(5)
	void unreachableSignOnServerIsMailed() throws Exception {
		// The recipient header and the outage text must be in the same mail.
		waitFor(() -> MAILS.stream().anyMatch(mail -> mail.contains("To: ops@localhost")
				&& mail.contains("Sign-On server 127.0.0.2 is currently unavailable")), MAILS::toString);
	}

	@Test
	@Order(6)
	void databaseOutageRaisesASelfEvent() throws Exception {
		ServerHome.tssh("process", "stop", "database");
		try {
			// The finally block restarts the database even after a timeout, so the index-server
			// test still finds it running.
			waitFor(() -> events().contains("\"shm_trg\":\"Database\""), MonitoringJobsIT::events);
		} finally {
			ServerHome.tssh("process", "start", "database");
		}
	}

	@Test
	@Order(7)
	void indexServerOutageIsMailed() throws Exception {
		ServerHome.tssh("process", "stop", "indexserver");
		// The index server is not restarted, which is why this test is ordered last.
		waitFor(() -> MAILS.stream().anyMatch(mail -> mail.contains("Index Server service is unavailable on localhost")), MAILS::toString);
	}
}
