/*
 * Drives a running server end to end through its REST API, its PostgreSQL database on port 15432,
 * its csr.log and the event index. The sign-in server and component server programs run as child
 * JVMs built from the home's libraries. The tests run in @Order and share static state: test 1
 * creates the component id that every later test uses and that @AfterAll deletes; test 1 also
 * starts the component server process, test 4 kills it and test 5 starts it again. Lines written
 * to that process's stdin become its content and deltas, and a daemon thread copies its output
 * lines into TSIM_OUTPUT for the waits to match. Tests 8 and 9 run user-management scheduler tasks
 * inside the test JVM against the same database.
 */
package com.zaldetra.truesight.platform.shell;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.CredentialsManagerUtil;
import com.zaldetra.truesight.platform.components.cache.initialization.CPAuthorizationCacheInitializer;
import com.zaldetra.truesight.platform.components.persistence.CPPersistenceManager;
import com.zaldetra.truesight.platform.components.properties.CPAppPropertiesInitializer;
import com.zaldetra.truesight.platform.usermgmt.UserManagementNotificationService;
import com.zaldetra.truesight.usermgmt.entity.scheduler.UserEntityNotificationTask;
import com.zaldetra.truesight.usermgmt.entity.scheduler.UserGroupEntityNotificationTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.infinispan.manager.DefaultCacheManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Component management on the started server: a TSIM component added over REST while its server is
 * down is registered at, synced from and pinged at the component server stand-in once that runs,
 * and its changes come as JMS deltas. The tenant check asks the sign-in server stand-in. Both
 * stand-ins are programs of stubs/.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComponentJobsIT {

	private static final String API = "http://localhost:18080/tsws/10.0/api";
	private static final int SSO_PORT = 18900;
	private static final int TSIM_PORT = 18950;
	/**
	 * A reader thread appends to this list while the tests stream over it, so a copy-on-write list
	 * lets them iterate without locking.
	 */
	private static final List<String> TSIM_OUTPUT = new CopyOnWriteArrayList<>();
	private static Process sso;
	private static Path directory;
	private static Process tsim;
	private static Writer tsimInput;
	private static int id;

	@BeforeAll
	static void startServer() throws Exception {
		Path home = ServerHome.get();
		directory = home.resolve("tmp/sso-directory");
		// Each line of the directory is tab-separated: the kind, the realm path, the name, then
		// for users the hex SHA-256 of the password and options such as memberof.
		String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("s3cret".getBytes(UTF_8)));
		// smoke of bmcrealm, the user of /groups/list, is in the sign-in group ops
		Files.write(directory, ("user\t/\tamAdmin\t" + hash + "\ngroup\t/bmcrealm\tadmins\nuser\t/bmcrealm\tsmoke\t" + hash
				+ "\tmemberof=ops\ngroup\t/bmcrealm\tops\n").getBytes(UTF_8));
		startSso();
		// This file is written before the server starts. It points the server's sign-in settings
		// at the local port and stores the password encrypted with CredentialsManagerUtil.
		Files.write(home.resolve("conf/appproperties.override"), ("bmc.sso.servername=localhost\nbmc.sso.port=" + SSO_PORT
				+ "\nbmc.sso.password=" + CredentialsManagerUtil.encryptString("s3cret") + "\nsyncOnSSODeleteEntityEvent=true\n").getBytes(UTF_8));
		ServerIT.startServer();
	}

	@AfterAll
	static void stopServer() throws Exception {
		// A forced delete, then a wait of up to 30 s until no component row with this serverid is
		// left, so the server stops only after the deletion is done.
		http("DELETE", API + "/componentmanagement/delete?id=" + id + "&force=true", null);
		waitFor(() -> sql("select count(*) from component where serverid = " + id).equals("0"), () -> "not deleted", 30);
		ServerIT.stopServer();
		Files.delete(ServerHome.get().resolve("conf/appproperties.override"));
		sso.destroy();
		// tsim stays null if test 1 failed before startTsim.
		if (tsim != null) {
			tsim.destroy();
		}
	}

	private static void startSso() throws Exception {
		// redirectOutput truncates it-sso.out on each start, so test 8 sees only the start line of
		// the new process.
		sso = standIn("SsoServer", SSO_PORT, "-Datrium.sso.directory=" + directory).redirectErrorStream(true)
				.redirectOutput(ServerHome.get().resolve("logs/it-sso.out").toFile()).start();
	}

	private static ProcessBuilder standIn(String name, int port, String... options) throws Exception {
		Path home = ServerHome.get();
		// The command is the test's own java launcher, then the JVM options, then the home's
		// lib/boot and lib jars as class-path wildcards, then the main class, with the port as its
		// only argument.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		command.addAll(List.of(options));
		command.addAll(List.of("-cp", home.resolve("lib/boot") + "/*:" + home.resolve("lib") + "/*",
				"com.zaldetra.truesight.standin." + name, "" + port));
		return new ProcessBuilder(command);
	}

	/** Starts the component server stand-in in the home, where it keeps its registration. */
	private static void startTsim() throws Exception {
		// stderr is merged into stdout so the reader thread collects both.
		Process started = standIn("ComponentServer", TSIM_PORT).directory(ServerHome.get().toFile()).redirectErrorStream(true).start();
		tsim = started;
		tsimInput = new OutputStreamWriter(started.getOutputStream(), UTF_8);
		// lines() ends when the process's output closes. The thread is a daemon so it never holds
		// up JVM exit.
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(started.getInputStream(), UTF_8)).lines()
				.forEach(TSIM_OUTPUT::add));
		reader.setDaemon(true);
		reader.start();
	}

	/** Lines of content for the component server stand-in; once registered, it sends each as a delta. */
	private static void tsim(String... lines) throws Exception {
		// Each line ends with a newline, and the flush hands them to the process at once.
		tsimInput.write(String.join("\n", lines) + "\n");
		tsimInput.flush();
	}

	private static String http(String method, String url, String json) throws Exception {
		// HttpURLConnection throws an IOException from getInputStream for a status of 400 or more,
		// so a failing call fails the test instead of returning an error body.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (json != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.getOutputStream().write(json.getBytes(UTF_8));
		}
		return new String(connection.getInputStream().readAllBytes(), UTF_8);
	}

	private static String status() throws Exception {
		return sql("select connectionstatus from component where serverid = " + id);
	}

	/** The first column of the first row, "" for none. */
	private static String sql(String query) throws Exception {
		// Each call opens and closes its own connection as postgres with an empty password.
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:15432/truesight", "postgres", "");
				ResultSet rows = db.createStatement().executeQuery(query)) {
			return rows.next() ? rows.getString(1) : "";
		}
	}

	private static void update(String statement, Object... values) throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:15432/truesight", "postgres", "");
				PreparedStatement update = db.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameters are numbered from 1.
				update.setObject(i + 1, values[i]);
			}
			update.executeUpdate();
		}
	}

	/**
	 * Polls once a second. done is checked before the deadline, and what is called only on timeout
	 * to build the failure message. For example, 30 seconds gives about 31 checks.
	 */
	private static void waitFor(Callable<Boolean> done, Callable<String> what, int seconds) throws Exception {
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail(what.call());
			}
			Thread.sleep(1000);
		}
	}

	@Test
	@Order(1)
	void supervisorRetriesAFailedRegistration() throws Exception {
		// Added after the start-up pass over the components, so that only the supervisor retries.
		Path log = ServerHome.get().resolve("logs/csr.log");
		// The start-up pass logs this line when it is done; adding the component only after it
		// means only the supervisor can retry.
		waitFor(() -> new String(Files.readAllBytes(log), UTF_8).contains("Successfully initialized ComponentManagementManager"),
				() -> "no start-up pass", 90);
		// Nothing listens on TSIM_PORT yet, so the component's registration fails.
		String answer = http("POST", API + "/component-management/add", "{\"serverDNSName\":\"localhost\",\"serverPort\":"
				+ TSIM_PORT + ",\"serverProtocol\":\"HTTP\",\"serverTenant\":\"bmcrealm\",\"serverDescription\":\"IM server\"}");
		// The answer gives the id in single quotes, as 'id' : '42', and the group captures 42.
		Matcher created = Pattern.compile("'id' : '(\\d+)'").matcher(answer);
		assertTrue(created.find(), answer);
		id = Integer.parseInt(created.group(1));
		waitFor(() -> status().equals("REGISTRATION_ERROR"), ComponentJobsIT::status, 30);
		startTsim();
		tsim("meta 2000 Linux_Disk", "device 11 host-a.example 10.0.0.11");
		// The supervisor's one-minute pass takes up a registration that failed a minute ago.
		waitFor(() -> TSIM_OUTPUT.stream().anyMatch(line -> line.startsWith("POST register -> {\"regStatus\":\"SUCCESS\"")),
				TSIM_OUTPUT::toString, 150);
	}

	@Test
	@Order(2)
	void registeredComponentIsSynced() throws Exception {
		// The cellname attribute is "tsim" plus the port, e.g. tsim18950.
		waitFor(() -> status().equals("CONNECTED"), TSIM_OUTPUT::toString, 120);
		assertEquals("tsim" + TSIM_PORT, sql("select attribute_value from component_attribute where serverid = " + id
				+ " and attribute_name = 'cellname'"));
		waitFor(() -> sql("select ipaddress from device where dnsname = 'host-a.example'").equals("10.0.0.11"), () -> "no device", 30);
		// /meta/get lists the synced types as "ServerID ->id MOTypeID n".
		assertTrue(ServerIT.get("/meta/get").contains("ServerID ->" + id + " MOTypeID 2000"));
	}

	@Test
	@Order(3)
	void deltasOfTheComponentAreApplied() throws Exception {
		// These lines arrive as deltas now that the component is registered; type 3000 and
		// instance 31 of it are used again in test 6.
		tsim("meta 3000 Win_Proc", "device 12 host-b.example 10.0.0.12", "mo 3000 31 12 proc-1", "group g1 web",
				"ci ci-1 web BMC_BUSINESSSERVICE", "cirel ci-1 ci-1");
		waitFor(() -> sql("select ipaddress from device where dnsname = 'host-b.example'").equals("10.0.0.12"),
				TSIM_OUTPUT::toString, 30);
		waitFor(() -> ServerIT.get("/meta/get").contains("ServerID ->" + id + " MOTypeID 3000"), () -> ServerIT.get("/meta/get"), 30);
	}

	@Test
	@Order(4)
	void pingFindsTheStoppedComponentDisconnected() throws Exception {
		// Once the process is killed, the server's ping must mark the component DISCONNECTED
		// within 75 s and index a self-monitoring event about it.
		tsim.destroy();
		waitFor(() -> status().equals("DISCONNECTED"), ComponentJobsIT::status, 75);
		String search = "http://localhost:19200/ts_event_index/_search?q=disconnected";
		waitFor(() -> http("GET", search, null).contains("Self-Monitoring: The IM server localhost is disconnected."),
				() -> http("GET", search, null), 30);
	}

	@Test
	@Order(5)
	void restartedComponentServerIsFoundConnectedAgain() throws Exception {
		// It holds its devices again, so that the component's deletion takes them along.
		startTsim();
		// The new process starts with no content, so the devices are given again.
		tsim("device 11 host-a.example 10.0.0.11", "device 12 host-b.example 10.0.0.12");
		waitFor(() -> status().equals("CONNECTED"), TSIM_OUTPUT::toString, 150);
	}

	@Test
	@Order(6)
	void graphDataHoldsTheAskedAttributesPointsWithinTheRange() throws Exception {
		// Fields are type, instance, attribute, x, y. Only the points of 3000/31/7 with x from
		// 1500 to 2500 should come back: 2000 and 2500 do, 1000 and 3000 are out of range, and
		// attribute 8 and instance 32 are other series.
		tsim("point 3000 31 7 1000 1.5", "point 3000 31 7 2000 2.5", "point 3000 31 7 2500 3.5", "point 3000 31 7 3000 4.5",
				"point 3000 31 8 2000 5.5", "point 3000 32 7 2000 6.5");
		String graph = http("POST", API + "/graph/getdata", "{\"serverId\":" + id + ",\"startTime\":1500,\"endTime\":2500,"
				+ "\"dataType\":\"RAW\",\"motypeId\":3000,\"moInstId\":31,\"attributeId\":7,\"baseLines\":[],\"graphDatas\":[],\"thresholds\":[]}");
		// The regex accepts any other fields around the ids, but the point list must be exactly
		// the two points in range.
		assertTrue(graph.matches("\\[\\{[^{]*\"atttibuteId\":7,\"moInstId\":31,\"moTypeId\":3000,[^{]*\"graphDataPoints\":\\["
				+ "\\{\"xDataValue\":2000,\"yDataValue\":2.5},\\{\"xDataValue\":2500,\"yDataValue\":3.5}]}]"), graph);
	}

	@Test
	@Order(7)
	void groupsAreListedAsTheProfilesOfTheUsersSignInGroupsAllow() throws Exception {
		// The earlier count is taken first so that the wait is for exactly these two new group
		// deltas.
		long sent = TSIM_OUTPUT.stream().filter(line -> line.startsWith("Sent GROUP_DELTA")).count();
		tsim("group g1 web", "group g2 db-tier");
		waitFor(() -> TSIM_OUTPUT.stream().filter(line -> line.startsWith("Sent GROUP_DELTA")).count() == sent + 2, TSIM_OUTPUT::toString, 30);
		Path log = ServerHome.get().resolve("logs/csr.log");
		// Only the text logged after this offset is checked for exceptions.
		long logged = Files.size(log);
		// No profile allows any group yet, so the list is empty.
		assertEquals("{\"count\":0,\"groupsList\":[]}", ServerIT.get("/groups/list"));
		String told = new String(Files.readAllBytes(log), UTF_8).substring((int) logged);
		assertFalse(told.contains("Exception"), told);
		// a profile for the sign-in group ops of bmcrealm that allows group g1 of the component
		update("insert into auth_profile (id, name, tenantname) values ('it-profile', 'web operators', 'bmcrealm')");
		update("insert into user_group (id, tenant_name, user_group_id, user_group_name, auth_profile_id)"
				+ " values ('it-ops', 'bmcrealm', 'ops', 'ops', 'it-profile')");
		update("insert into auth_profile_rbac_access (id, is_unrestricted_access, rbacobjecttype, auth_profile_id)"
				+ " values ('it-groups', false, 'GROUP', 'it-profile')");
		update("insert into rbac_object (id, component_id, name, object_type, rbac_object_id, tenant_id, auth_profile_id)"
				+ " values ('it-g1', 'localhost', 'web', 'GROUP', ?, 'bmcrealm', 'it-profile')", id + ",g1");
		// The server reads the profiles at start, and syncs the groups again from the component server, left running.
		ServerIT.stopServer();
		ServerIT.startServer();
		// Waits up to 150 s because g1 shows only after the restarted server syncs the groups
		// again.
		waitFor(() -> String.valueOf(ServerIT.get("/groups/list")).contains("\"id\":\"g1\""), () -> ServerIT.get("/groups/list"), 150);
		// g2 is not in the profile's objects, so it must stay hidden.
		assertFalse(ServerIT.get("/groups/list").contains("\"id\":\"g2\""), ServerIT.get("/groups/list"));
	}

	/** Runs a task of the scheduler of user-management notifications once, in this JVM, on the server's database. */
	private static void runAsTheScheduler(TimerTask task) throws Exception {
		// A null session factory means this JVM has not been set up yet, so test 9 skips this
		// setup after test 8. The steps run in order: server home, app properties, persistence, an
		// Infinispan cache manager, the authorization cache, then the notification service.
		if (PersistenceManager.getInstance().getSessionFactory() == null) {
			AppProperties.getInstance().setServerHome(ServerHome.get().toString());
			CPAppPropertiesInitializer.getInstance().initialize();
			CPPersistenceManager.getInstance().initialize();
			CachesManager.getInstance().setCacheManager(new DefaultCacheManager());
			new CPAuthorizationCacheInitializer().initialize();
			UserManagementNotificationService.getInstance().initialize();
		}
		task.run();
	}

	@Test
	@Order(8)
	void aUserGroupGoneFromTheSignInServiceLeavesItsProfile() throws Exception {
		// Deletes the ops group from the directory, then restarts the sign-in server so it serves
		// the new directory. waitFor on the old process lets it exit first.
		Files.write(directory, Files.readString(directory).replace("group\t/bmcrealm\tops\n", "").getBytes(UTF_8));
		sso.destroy();
		sso.waitFor();
		startSso();
		// The task is run by hand here because the scheduler's first run would come too late.
		waitFor(() -> Files.readString(ServerHome.get().resolve("logs/it-sso.out")).contains("stand-in on port"), () -> "no sign-in server", 30);
		// The scheduler's first run comes ten minutes after the start.
		runAsTheScheduler(new UserGroupEntityNotificationTask());
		// A count of 0 shows the ops row bound to it-profile is gone.
		assertEquals("0", sql("select count(*) from user_group where auth_profile_id = 'it-profile'"));
	}

	@Test
	@Order(9)
	void aUserGoneFromTheSignInServiceLosesTheirPreferences() throws Exception {
		// smoke is in the directory and gone is not. string_agg joins the remaining names with
		// commas, so a plain "smoke" proves that only gone's row was removed.
		for (String user : List.of("smoke", "gone")) {
			update("insert into user_preference (format, page_id, preference, tenant_name, type, user_name)"
					+ " values ('json', 'it', '{}', 'bmcrealm', 'page', ?)", user);
		}
		runAsTheScheduler(new UserEntityNotificationTask());
		assertEquals("smoke", sql("select string_agg(user_name, ',') from user_preference where page_id = 'it'"));
	}
}
