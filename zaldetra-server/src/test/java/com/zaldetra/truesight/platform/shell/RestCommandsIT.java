/*
 * Checks shell commands and REST resources against a running server seeded with known data.
 * startServer imports one TSIM component from three JSON files and inserts two devices by SQL
 * while only the database runs. It then appends cellA with one operation and one event to the cell
 * files, starts the server, and indexes a parent and a child event for server ids 907 and 99. The
 * tests run in order and share this state: device deletion empties the device table, event
 * deletion removes 907's events, and later tests reschedule backups and finally purge the
 * component. The http helper also returns error bodies, and waitFor polls for up to two minutes.
 */
package com.zaldetra.truesight.platform.shell;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The shell commands that ask the running server over REST, run from the launcher, and the REST
 * resources of the web app. The data: a TSIM component (id 907, cell cellA) taken in by `component
 * import`, two devices, cellA in the cell directory with an operation and an event, and events of
 * two tenants indexed as the server indexes them (children of event_parent in ts_event_index).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RestCommandsIT {

	/**
	 * Base of the web app's REST resources, on port 18080.
	 */
	private static final String API = "http://localhost:18080/tsws/10.0/api";
	/**
	 * The event index on the index server, port 19200.
	 */
	private static final String ES = "http://localhost:19200/ts_event_index";
	/**
	 * The component's DNS name, used both in shell commands and as the host in the component
	 * lookup.
	 */
	private static final String TSIM = "im1.example";

	@BeforeAll
	static void startServer() throws Exception {
		Path home = ServerHome.get();
		// Only the database is needed for the import and the SQL insert, and it is stopped again
		// before the full start.
		ServerHome.tssh("process", "start", "database");
		Path tmp = home.resolve("tmp");
		// Server id 907, tenant bmcrealm, cell cellA on port 1828 and key mc, which match the
		// mcell.dir line appended below.
		Files.write(tmp.resolve("dataprovider.json"), ("[{\"serverid\":907,\"type\":\"TSIM\",\"serverdnsname\":\"" + TSIM
				+ "\",\"serverport\":8043,\"serverprotocol\":\"https\",\"servertenant\":\"bmcrealm\",\"connectionstatus\":\"DISCONNECTED\","
				+ "\"createtimestamp\":0,\"updatetimestamp\":0,\"tsimcellname\":\"cellA\",\"tsimcellport\":1828,\"tsimcellencryptkey\":\"mc\","
				+ "\"serverjmsport\":61616,\"serverjndiport\":0,\"tsimsynctimeout\":5,\"tsimsyncdeltainterval\":15}]").getBytes(UTF_8));
		// The other two import files hold empty lists.
		Files.write(tmp.resolve("proxy.json"), "[]".getBytes(UTF_8));
		Files.write(tmp.resolve("patrolagent.json"), "[]".getBytes(UTF_8));
		// The three files are removed only after the import reports completion.
		assertTrue(ServerHome.tssh("component", "import").output.contains("Importing components completed."));
		for (String file : new String[] { "dataprovider.json", "proxy.json", "patrolagent.json" }) {
			Files.delete(tmp.resolve(file));
		}
		ServerHome.tssh("properties", "set", "server.fqdn", "localhost");
		// The connection has an empty password, and the two inserted devices are in tenant
		// bmcrealm, the component's tenant.
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:15432/truesight", "postgres", "")) {
			db.createStatement().execute("insert into device (createtimestamp, description, displayname, dnsname, ipaddress,"
					+ " isfavourite, updatetimestamp, tenantid) values (0, 'it', 'a', 'a.example', '10.0.0.1', false, 0, 'bmcrealm'),"
					+ " (0, 'it', 'b', 'b.example', '10.0.0.2', false, 0, 'bmcrealm')");
		}
		ServerHome.tssh("process", "stop", "database");
		Files.write(home.resolve("conf/mcell.dir"), "\ncell\tcellA\tmc\t127.0.0.1:1828\n".getBytes(UTF_8), StandardOpenOption.APPEND);
		// Defines class IT_EVENT, action 0x4001 named itTake, and one cellA event with ueid it.1.
		// CREATE makes the file if it is absent.
		Files.write(home.resolve("conf/mcell.data"), "\nclass IT_EVENT -\naction 0x4001 itTake mc_owner=$user\nevent cellA IT_EVENT mc_ueid=it.1\n"
				.getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		ServerIT.startServer();
		// The parent mapping must exist before children are indexed with ?parent.
		http("PUT", ES + "/_mapping/it_event", "{\"it_event\":{\"_parent\":{\"type\":\"event_parent\"}}}");
		// Id 907 is the imported component, and 99 matches none, so the tenant's event list must
		// show only 907.
		for (int server : new int[] { 907, 99 }) {
			http("PUT", ES + "/event_parent/p" + server, "{\"parentID\":\"p" + server + "\",\"dpID\":\"" + server + "\"}");
			// refresh=true makes each child searchable at once, so the first tests do not race the
			// index.
			http("PUT", ES + "/it_event/it-" + server + "?parent=p" + server + "&refresh=true", "{\"serverID\":" + server
					+ ",\"className\":\"IT_EVENT\",\"attributes\":{\"msg\":\"it\"}}");
		}
	}

	@AfterAll
	static void stopServer() throws Exception {
		ServerIT.stopServer();
	}

	private static String tssh(String... args) throws Exception {
		// Only the output is returned, and the exit code is dropped.
		return ServerHome.tssh(args).output;
	}

	/** The body of the answer, also of an error. */
	private static String http(String method, String url, String json) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		// Only a request with a body sets output and the JSON content type, and GET calls pass
		// null.
		if (json != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.getOutputStream().write(json.getBytes(UTF_8));
		}
		// For status 400 and above, getInputStream throws, so the error stream is read and its
		// body is returned like a normal answer.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	private static String component() throws IOException {
		// Host and port 8043 are those of the imported component.
		return http("GET", API + "/component-management/getComponentByHostPort?host=" + TSIM + "&port=8043", null);
	}

	private static void waitFor(Callable<Boolean> done, Callable<String> what) throws Exception {
		// Two minutes, checked once a second; on timeout it fails with the text from what.
		long deadline = System.currentTimeMillis() + 120_000;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail(what.call());
			}
			Thread.sleep(1000);
		}
	}

	@Test
	@Order(1)
	void devicesAreListed() throws Exception {
		String devices = http("GET", API + "/device/get", null);
		assertTrue(devices.contains("a.example") && devices.contains("b.example"), devices);
	}

	@Test
	@Order(2)
	void deviceDeleteByNameThenAll() throws Exception {
		assertTrue(tssh("device", "delete", "a.example").contains("Device deleted."));
		String devices = http("GET", API + "/device/get", null);
		assertTrue(!devices.contains("a.example") && devices.contains("b.example"), devices);
		// After a.example is gone only b.example is left, so the command reports exactly 1
		// deleted.
		assertTrue(tssh("device", "delete", "all").contains("1 Devices deleted."));
		assertFalse(http("GET", API + "/device/get", null).contains("b.example"));
	}

	@Test
	@Order(3)
	void eventsOfTheTenantAreListed() throws Exception {
		String events = http("GET", API + "/event/events", null);
		// The trailing comma keeps "serverID":99 from matching an id such as 990.
		assertTrue(events.contains("\"serverID\":907,") && !events.contains("\"serverID\":99,"), events);
	}

	@Test
	@Order(4)
	void eventDeleteAllOfAComponent() throws Exception {
		assertTrue(tssh("event", "delete", "all", TSIM).contains("Deleted all the events for component - " + TSIM));
		// A refresh makes the deletion visible to _count.
		http("POST", ES + "/_refresh", null);
		assertTrue(http("GET", ES + "/_count?q=serverID:907", null).contains("\"count\":0,"));
		// The comma after 1 keeps a count such as 10 from passing.
		assertTrue(http("GET", ES + "/_count?q=serverID:99", null).contains("\"count\":1,"));
	}

	@Test
	@Order(5)
	void operationsOfTheComponentsCell() throws Exception {
		// itTake comes from cellA's mcell.data, the cell the component names.
		String operations = http("GET", API + "/operations/getByServerId?id=907", null);
		assertTrue(operations.contains("itTake"), operations);
	}

	@Test
	@Order(6)
	void remoteActionsOnAnEvent() throws Exception {
		String actions = http("POST", API + "/remoteactions/post", "{\"serverId\":907,\"eventHandle\":1}");
		assertTrue(actions.contains("itTake"), actions);
	}

	@Test
	@Order(7)
	void operationIsPerformedOnAnEvent() throws Exception {
		// actionId 16385 equals 0x4001, the itTake action. The second request differs in handle 2
		// and has no args, and must report false.
		String done = http("POST", API + "/operations/perform", "{\"serverId\":907,\"eventHadle\":1,\"actionId\":16385,\"args\":[]}");
		assertTrue(done.contains("status : true"), done);
		assertTrue(http("POST", API + "/operations/perform", "{\"serverId\":907,\"eventHadle\":2,\"actionId\":16385}")
				.contains("status : false"));
	}

	@Test
	@Order(8)
	void metaAndStatsOfAComponentWithoutData() throws Exception {
		assertTrue(http("GET", API + "/meta/get", null).isEmpty());
		// A component with no data answers an empty body for meta and [] for graph data.
		assertTrue(http("POST", API + "/graph/getdata", "{\"serverId\":907,\"startTime\":0,\"endTime\":1,\"dataType\":\"RAW\",\"motypeId\":1,"
				+ "\"moInstId\":1,\"attributeId\":1,\"baseLines\":[],\"graphDatas\":[],\"thresholds\":[]}").equals("[]"));
	}

	@Test
	@Order(9)
	void componentIsManagedByHostAndPort() throws Exception {
		// The id sits inside a JSON string in the answer, so its quotes arrive escaped: the Java
		// literal matches \"serverID\":907.
		assertTrue(component().contains("\\\"serverID\\\":907"), component());
	}

	@Test
	@Order(10)
	void componentSync() throws Exception {
		assertTrue(tssh("component", "sync", "907", "SYNC_GROUPS").contains("Sync completed"));
		// Id 5 matches no imported component.
		assertTrue(tssh("component", "sync", "5", "SYNC_GROUPS").contains("Data provider is not available with id:5"));
	}

	@Test
	@Order(11)
	void componentInitialize() throws Exception {
		assertTrue(tssh("component", "initialize", TSIM).contains("Initilization of component " + TSIM + " is initiated."));
		// Waits for state INITIALIZING_ERROR, then connectionErrorMessage, then at least five
		// characters before the host name, since ".....+" is four dots and ".+".
		waitFor(() -> component().matches(".*INITIALIZING_ERROR.*connectionErrorMessage.....+" + TSIM + ".*"), RestCommandsIT::component);
	}

	@Test
	@Order(12)
	void indexShardNumberIsUpdated() throws Exception {
		assertTrue(tssh("indexserver", "update_shard_number", "ts_shm", "2").contains("Update successfull."));
		// The shard count set for ts_shm is read back from the ts_shm_custom_1 index.
		String settings = http("GET", "http://localhost:19200/ts_shm_custom_1/_settings", null);
		assertTrue(settings.contains("\"number_of_shards\":\"2\""), settings);
	}

	@Test
	@Order(13)
	void loggersAreListedAndSwitched() throws Exception {
		// (?s) lets .* span lines, so the ROOT row can sit anywhere in the list.
		assertTrue(tssh("logger", "list").matches("(?s).*ROOT +INFO +csr.log.*"));
		assertTrue(tssh("logger", "debug", "on", "-n", "root").contains("Enabled logging for root"));
		assertTrue(tssh("logger", "list").matches("(?s).*ROOT +DEBUG +csr.log.*"));
		// Switching off without -n must bring ROOT back to INFO.
		tssh("logger", "debug", "off");
		assertTrue(tssh("logger", "list").matches("(?s).*ROOT +INFO +csr.log.*"));
	}

	@Test
	@Order(14)
	void loggerFileSizeAndBackupsAreEdited() throws Exception {
		String edited = tssh("logger", "edit", "-n", "ROOT", "-m", "30MB", "-b", "7");
		// The expected old values, 5 backups and 20MB, are those of a fresh home, so this edit
		// passes only once per home.
		assertTrue(edited.contains("count is changed to 7 from 5") && edited.contains("changed to '30MB' from 20MB"), edited);
	}

	@Test
	@Order(15)
	void propertiesReloadReachesTheServer() throws Exception {
		tssh("properties", "set", "dbBackupStartHours", "4");
		tssh("properties", "set", "dbBackupStartMins", "15");
		// The new time is set in the properties file, and reload passes it on.
		assertTrue(tssh("properties", "reload").contains("Reload completed."));
		// The answer is ignored, and only the log line "4 : 15" is checked.
		http("GET", API + "/tssh/dbcmdhandler", null);
		assertTrue(new String(Files.readAllBytes(ServerHome.get().resolve("logs/csr.log")), UTF_8)
				.contains("ReScheduling the DB backup time 4 : 15"));
	}

	@Test
	@Order(16)
	void databaseChangeReschedulesTheBackup() throws Exception {
		Path backups = ServerHome.get().resolve("data/dbbackup");
		Path aside = ServerHome.get().resolve("tmp");
		// Existing backups are moved into tmp, so only the aged db_old stays, and any base.tar.gz
		// found later belongs to a new backup.
		try (Stream<Path> old = Files.list(backups)) {
			old.forEach(dir -> dir.toFile().renameTo(aside.resolve(dir.getFileName()).toFile()));
		}
		Files.createDirectories(backups.resolve("db_old")).toFile().setLastModified(0);
		long start = System.currentTimeMillis();
		String out = tssh("database", "change", "-h", "3", "-m", "30", "-n", "1", "-i", "24");
		// The 30-second limit checks that the command returns without waiting for the backup
		// itself.
		assertTrue(out.contains("Successfully re-scheduled the database backup.") && System.currentTimeMillis() - start < 30_000, out);
		waitFor(() -> {
			try (Stream<Path> taken = Files.list(backups)) {
				return taken.anyMatch(dir -> Files.exists(dir.resolve("base.tar.gz")));
			}
		}, () -> new String(Files.readAllBytes(ServerHome.get().resolve("logs/db-backup.log")), UTF_8));
		assertFalse(Files.exists(backups.resolve("db_old")));
	}

	@Test
	@Order(17)
	void purgeAllDeletesEveryTSIM() throws Exception {
		assertTrue(tssh("component", "purgeall:im").contains("Done."));
		// The purge is checked through the lookup until it answers that no component exists.
		waitFor(() -> component().contains("No component for get"), RestCommandsIT::component);
	}
}
