package com.zaldetra.truesight.platform.shell;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The shell's local jobs, run from the launcher on a fresh server home with its database up. The
 * ordered ones build on each other: the FQDN the backups use, then the jobs that restart the
 * server, then the HA steps on this one machine.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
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

	/** Runs a command as the service user when the tests run as root. */
	private static ServerHome.Result asServiceUser(String... command) throws Exception {
		List<String> line = new ArrayList<>();
		if ("root".equals(System.getProperty("user.name"))) {
			line.addAll(Arrays.asList("runuser", "-u", "truesight", "--"));
		}
		line.addAll(Arrays.asList(command));
		return ServerHome.run(300, line.toArray(new String[0]));
	}

	/** The output of a job that reads these lines from its standard input. */
	private static String tsshWithInput(String input, String args) throws Exception {
		return asServiceUser("bash", "-c", "printf '" + input + "' | " + ServerHome.get().resolve("bin/tssh.sh") + " " + args)
				.output;
	}

	/**
	 * The output of a job that ends by starting the whole server, which the shell then watches: once
	 * the CSR is up, it and the index server are stopped, which ends the shell, and the output ends
	 * with "(the server started)". The database stays up.
	 */
	private static String untilTheServerStarts(String... args) throws Exception {
		CompletableFuture<ServerHome.Result> job = CompletableFuture.supplyAsync(() -> {
			try {
				return ServerHome.tssh(args);
			} catch (Exception e) {
				throw new CompletionException(e);
			}
		});
		String csr = "app.name=CSR -Dts.home.dir=" + ServerHome.get();
		boolean started = false;
		while (!job.isDone() && !(started = ServerHome.run(10, "pgrep", "-f", csr).code == 0)) {
			Thread.sleep(1000);
		}
		ServerHome.tssh("process", "stop", "csr");
		ServerHome.tssh("process", "stop", "indexserver");
		return job.get().output + (started ? "\n(the server started)" : "");
	}

	/** A zip of these name and content pairs; a name ending in '/' is a folder. */
	private static byte[] zip(String... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return bytes.toByteArray();
	}

	private static boolean listed(String key, String value) throws Exception {
		return ServerHome.tssh("properties", "list").output.matches("(?s).*\\|\\s+\\^?" + key + "\\s+" + value + "\\s+\\|.*");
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
	void helpAndListShowACommand() throws Exception {
		String out = ServerHome.tssh("help", "HA").output + ServerHome.tssh("list", "Ha").output;
		assertTrue(out.contains("Usage : tssh ha [copysnapshot") && out.contains("\nsbreconfigure\n"), out);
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
		assertTrue(listed("it\\.answer", "42"));
	}

	/** A property row may hold no value: it is listed, and the shell still starts on it. */
	@Test
	void propertyWithoutValueIsListed() throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:15432/truesight", "postgres", "");
				PreparedStatement insert = db.prepareStatement("insert into sitelocalconfiguration (key, value) values (?, null)");
				PreparedStatement delete = db.prepareStatement("delete from sitelocalconfiguration where key = ?")) {
			insert.setString(1, "it.novalue");
			insert.executeUpdate();
			try {
				assertTrue(listed("it\\.novalue", ""));
			} finally {
				delete.setString(1, "it.novalue");
				delete.executeUpdate();
			}
		}
	}

	/** The files of a component export, as the import reads them from the home's tmp folder. */
	@Test
	void componentImportIsListed() throws Exception {
		Path tmp = ServerHome.get().resolve("tmp");
		Files.write(tmp.resolve("dataprovider.json"), ("[{\"serverid\":7,\"type\":\"TSIM\",\"serverdnsname\":\"im.example.com\","
				+ "\"connectionstatus\":\"CONNECTED\",\"serverport\":8043,\"createtimestamp\":1,\"updatetimestamp\":1,"
				+ "\"tsimcellport\":1828,\"serverjmsport\":8093,\"serverjndiport\":8092,\"tsimsynctimeout\":30,"
				+ "\"tsimsyncdeltainterval\":5}]").getBytes(StandardCharsets.UTF_8));
		Files.write(tmp.resolve("proxy.json"), "[]".getBytes(StandardCharsets.UTF_8));
		Files.write(tmp.resolve("patrolagent.json"), "[]".getBytes(StandardCharsets.UTF_8));
		ServerHome.tssh("component", "import");
		String out = ServerHome.tssh("component", "list").output;
		assertTrue(out.matches("(?s).*\\|\\s+7\\s+im\\.example\\.com\\s+CONNECTED\\s+\\|.*"), out);
	}

	@Test
	@Order(1)
	void drConfigurePointsThisNodeAtItsDnsName() throws Exception {
		String out = ServerHome.tssh("dr", "configure", "localhost").output;
		String hba = new String(Files.readAllBytes(ServerHome.get().resolve("data/pgsql/pg_hba.conf")), StandardCharsets.UTF_8);
		assertTrue(listed("server\\.fqdn", "localhost") && hba.contains("\nhostnossl replication postgres localhost trust"), out);
	}

	@Test
	@Order(2)
	void backupIsImported() throws Exception {
		ServerHome.tssh("properties", "set", "it.backup", "taken");
		String out = ServerHome.tssh("database", "startbackup").output;
		assertTrue(out.contains("Database backup created successfully at "), out);
		String backup = out.replaceAll("(?s).*created successfully at (\\S+).*", "$1");
		ServerHome.tssh("properties", "set", "it.backup", "changed");
		out = untilTheServerStarts("database", "import", backup + "/base.tar.gz");
		assertTrue(out.contains("untar completed successfully") && listed("it\\.backup", "taken"), out);
	}

	/**
	 * A component type: a jar, the SQL it brings for add and for update, its REST resource and logging,
	 * and no dependency jars. Adding it again fails, and the server that the add stopped starts again.
	 */
	@Test
	@Order(3)
	void componentTypeIsAddedThenUpdated() throws Exception {
		Path home = ServerHome.get();
		String jar = new String(zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n"), StandardCharsets.ISO_8859_1);
		Files.write(home.resolve("tmp/itcomp.zip"), zip("itcomp/", "", "itcomp/app/", "", "itcomp/lib/", "",
				"itcomp/lib/itcomp.jar", jar, "itcomp/conf/", "",
				"itcomp/conf/dbdata.sql", "insert into sitelocalconfiguration(key, value) values ('it.componenttype', 'added');",
				"itcomp/conf/dbdata_update.sql", "update sitelocalconfiguration set value = 'updated' where key = 'it.componenttype';",
				"itcomp/conf/registry.xml", "<registry><resources><resource><className>it.comp.Rest</className></resource></resources></registry>",
				"itcomp/conf/itcomp-logback.xml", "<configuration/>"));
		String out = untilTheServerStarts("componenttype", "add", home.resolve("tmp/itcomp.zip").toString());
		String registry = new String(Files.readAllBytes(home.resolve("modules/tomcat/webapps/tsws/bppmws-rest-registry.xml")), StandardCharsets.UTF_8);
		String csr = new String(Files.readAllBytes(home.resolve("conf/services/csr.conf")), StandardCharsets.UTF_8);
		assertTrue(listed("it\\.componenttype", "added") && registry.contains("it.comp.Rest")
				&& csr.contains("=\"${truesight.home}/lib/itcomp.jar\"") && Files.exists(home.resolve("conf/logback/itcomp-logback.xml")), out);
		out = untilTheServerStarts("componenttype", "update", home.resolve("tmp/itcomp.zip").toString());
		assertTrue(out.contains("Updated component type successfully.") && listed("it\\.componenttype", "updated"), out);
		out = untilTheServerStarts("componenttype", "add", home.resolve("tmp/itcomp.zip").toString());
		assertTrue(out.contains("Already same component is added.") && out.contains("(the server started)"), out);
	}

	@Test
	@Order(4)
	void dumpIsImported() throws Exception {
		ServerHome.tssh("properties", "set", "it.dump", "exported");
		String out = ServerHome.tssh("dump", "export").output;
		assertTrue(out.contains("Archive created successfully at "), out);
		String archive = out.replaceAll("(?s).*Archive created successfully at (\\S+).*", "$1");
		ServerHome.tssh("properties", "set", "it.dump", "changed");
		out = untilTheServerStarts("dump", "import", archive);
		assertTrue(out.contains("Copying the Database data file from dump.") && listed("it\\.dump", "exported"), out);
	}

	/** A database copy that fails makes no archive, whose import would wipe the database. */
	@Test
	void dumpExportFailsWhenTheDatabaseCannotBeCopied() throws Exception {
		ServerHome.tssh("properties", "set", "server.fqdn", "nohost.invalid");
		try {
			String out = ServerHome.tssh("dump", "export").output;
			assertTrue(out.contains("pg_basebackup exited with code") && !out.contains("Archive created successfully at "), out);
		} finally {
			ServerHome.tssh("properties", "set", "server.fqdn", "localhost");
		}
	}

	/** This node and its standby both on localhost; the standby's database at this home's port. */
	@Test
	@Order(5)
	void haMasterIsConfigured() throws Exception {
		String out = tsshWithInput("localhost\\n\\n\\n\\nitpair\\nlocalhost\\n15432\\n\\n\\n", "ha configure master");
		assertTrue(out.contains("successfully configured as Master node") && listed("ha\\.enabled", "true"), out);
	}

	@Test
	@Order(6)
	void haStandbyIsConfiguredFromTheMastersSharedFile() throws Exception {
		String out = tsshWithInput(ServerHome.get().resolve("conf/ha-shared.conf") + "\\n", "ha configure standby");
		assertTrue(out.contains("Successfully configured this server as Standby node.")
				&& Files.exists(ServerHome.get().resolve("conf/ha/ha.standby.node")), out);
	}

	/**
	 * The other node: a copy of this node's database, serving at its address while this one is
	 * stopped. Afterwards this node, now its standby, is failed over to, so it comes up as primary.
	 */
	@Test
	@Order(7)
	void haSnapshotIsCopiedFromTheOtherNode() throws Exception {
		Path data = ServerHome.get().resolve("data");
		String pgCtl = ServerHome.get().resolve("modules/pgsql/bin/pg_ctl").toString();
		ServerHome.tssh("process", "stop", "database");
		asServiceUser("cp", "-a", data.resolve("pgsql").toString(), data.resolve("other").toString());
		asServiceUser(pgCtl, "-D", data.resolve("other").toString(), "-l", data.resolve("other.log").toString(), "-w", "start");
		String out = ServerHome.tssh("ha", "copysnapshot").output;
		asServiceUser(pgCtl, "-D", data.resolve("other").toString(), "-m", "fast", "-w", "stop");
		assertTrue(out.contains("Successfully copied a snapshot") && Files.exists(data.resolve("pgsql/standby.signal")), out);
		asServiceUser("touch", data.resolve("pgsql/failover_trigger.file").toString());
		ServerHome.tssh("process", "start", "database");
		assertTrue(ServerHome.tssh("properties", "set", "it.ha", "primary").output.contains("Inserted property"));
	}

	@Test
	@Order(8)
	void haStandbyIsReconfigured() throws Exception {
		String out = ServerHome.tssh("ha", "sbreconfigure").output;
		// removed again, so that a restart keeps this node the primary
		assertTrue(out.contains("Done.") & Files.deleteIfExists(ServerHome.get().resolve("data/pgsql/standby.signal")), out);
	}

	@Test
	@Order(9)
	void haIsDisabled() throws Exception {
		ServerHome.tssh("ha", "disable");
		assertTrue(listed("ha\\.enabled", "false"));
		assertFalse(Files.exists(ServerHome.get().resolve("conf/ha/ha.conf")));
	}
}
