/*
 * Starts the server with overridden event timings, the sign-in server and component server
 * programs on free ports, and a TSIM component whose cell name "tsim" plus the port makes the test
 * act as that cell. Events reach the server two ways: as lines appended to conf/mcell.data
 * (toCell), and as NEW or MOD lines sent to the event gateway's socket on port 11900, opened with
 * HELLO and the key read from conf/mcell.dir. A daemon thread collects the gateway's answers in
 * ANSWERS, each starting with the handle of its request. Checks query the event index over HTTP on
 * port 19200. Tests run in order and share the one component and socket; @AfterAll restores
 * mcell.data to its bytes from before the run.
 */
package com.zaldetra.truesight.platform.shell;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.util.CredentialsManagerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The event jobs of the started server, for a TSIM component (the component server stand-in) whose
 * cell is the cell stand-in, with the event classes of the shipped conf/mcell.data. The test is that
 * cell: it puts events into the cell through that file and propagates them to the event gateway in
 * the gateway's line protocol.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventJobsIT {

	private static final String API = "http://localhost:18080/tsws/10.0/api/componentmanagement/";
	private static final String ES = "http://localhost:19200/ts_event_index";
	/**
	 * hits returns -1 when this does not match, so a wait for 0 hits never passes on an
	 * unreachable index.
	 */
	private static final Pattern HITS = Pattern.compile("\"hits\":\\{\"total\":(\\d+)");
	private static final List<String> ANSWERS = new CopyOnWriteArrayList<>();
	private static Path data;
	private static byte[] dataBefore;
	private static Process tsim;
	private static Process sso;
	private static String cell;
	private static String id;
	private static Socket gateway;
	private static Writer toGateway;
	private static String noEventsYet;

	@BeforeAll
	static void startServer() throws Exception {
		Path home = ServerHome.get();
		int tsimPort = freePort();
		int ssoPort = freePort();
		cell = "tsim" + tsimPort;
		data = home.resolve("conf/mcell.data");
		dataBefore = Files.exists(data) ? Files.readAllBytes(data) : new byte[0];
		// E1 is in the cell before the component exists, so test 1 can find it through the first
		// full pull.
		toCell("event " + cell + " EVENT mc_ueid=E1");
		Path directory = home.resolve("tmp/sso.directory");
		Files.write(directory, ("user\t/\tamAdmin\t" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
				.digest("it-secret".getBytes(UTF_8))) + "\ngroup\t/bmcrealm\toperators\n").getBytes(UTF_8));
		Files.write(home.resolve("conf/appproperties.override"), String.join("\n", "eventTimerSchedulePeriod=2000",
				"EVENTS_PRUNING_PERIOD=1", "bmc.sso.servername=localhost", "bmc.sso.port=" + ssoPort,
				"bmc.sso.password=" + CredentialsManagerUtil.encryptString("it-secret")).getBytes(UTF_8));
		sso = standIn("SsoServer", ssoPort, "-Datrium.sso.directory=" + directory);
		tsim = standIn("ComponentServer", tsimPort);
		ServerIT.startServer();
		// Waits until the start-up tasks finish, then reads the events before any component is
		// added; test 0 checks this read.
		waitFor(() -> read("logs/csr.log").contains("Initializing ETL related startup tasks is now complete"), "start-up");
		noEventsYet = ServerIT.get("/event/events");
		String added = http("POST", API + "add", "{\"type\":\"TSIM\","
				+ "\"serverDNSName\":\"localhost\",\"serverPort\":" + tsimPort + ",\"serverProtocol\":\"HTTP\",\"serverTenant\":"
				+ "\"bmcrealm\",\"attributes\":[{\"attributeName\":\"tsimEventPruneInterval\",\"attributeValue\":\"1\"}]}");
		Matcher serverId = Pattern.compile("'id' : '(\\d+)'").matcher(added);
		assertTrue(serverId.find(), added);
		id = serverId.group(1);
		// (?s) lets .* span lines, so the result is the first token after the word
		// ts_event_gateway anywhere in the file.
		String key = read("conf/mcell.dir").replaceAll("(?s).*\\bts_event_gateway\\s+(\\S+).*", "$1");
		gateway = new Socket(InetAddress.getLoopbackAddress(), 11900);
		toGateway = new OutputStreamWriter(gateway.getOutputStream(), UTF_8);
		// Reads answer lines until the socket closes; the IOException raised when @AfterAll closes
		// it is expected.
		Thread answers = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(gateway.getInputStream(), UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					ANSWERS.add(line);
				}
			} catch (IOException closed) {
				// the test is over
			}
		});
		answers.setDaemon(true);
		answers.start();
		send("HELLO " + cell + " " + key);
	}

	@AfterAll
	static void stopServer() throws Exception {
		// The socket is closed first so the reader thread ends. Then the component is deleted and
		// polled until its get no longer reports statusCode 200.
		gateway.close();
		http("DELETE", API + "delete?force=true&id=" + id, null);
		waitFor(() -> !get(API + "get?id=" + id).contains("\"statusCode\":200"), "component " + id + " not deleted");
		ServerIT.stopServer();
		Files.write(data, dataBefore);
		Files.delete(ServerHome.get().resolve("conf/appproperties.override"));
		tsim.destroy();
		sso.destroy();
	}

	private static Process standIn(String name, int port, String... properties) throws Exception {
		Path home = ServerHome.get();
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
		command.addAll(List.of(properties));
		command.addAll(List.of("-cp", home.resolve("lib/boot") + "/*:" + home.resolve("lib") + "/*",
				"com.zaldetra.truesight.standin." + name, "" + port));
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(home.resolve("logs/it-" + name + ".out").toFile())
				.start();
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String read(String file) {
		try {
			return new String(Files.readAllBytes(ServerHome.get().resolve(file)), UTF_8);
		} catch (Exception notYet) {
			return "";
		}
	}

	/** The body of the answer, also of an error. */
	private static String http(String method, String url, String json) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (json != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.getOutputStream().write(json.getBytes(UTF_8));
		}
		// For a status of 400 or more the body is read from the error stream, so callers get an
		// error's text instead of an exception.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	private static String get(String url) {
		try {
			return http("GET", url, null);
		} catch (IOException notYet) {
			return "";
		}
	}

	/** The index's answer to a search for the event of that mc_ueid. */
	private static String search(String ueid) {
		return get(ES + "/_search?q=mc_ueid:" + ueid);
	}

	private static int hits(String ueid) {
		Matcher total = HITS.matcher(search(ueid));
		return total.find() ? Integer.parseInt(total.group(1)) : -1;
	}

	private static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
		// A fixed 150 s deadline with 200 ms polls; the assertion fails with what once the
		// deadline has passed.
		long deadline = System.currentTimeMillis() + 150_000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, what);
			Thread.sleep(200);
		}
	}

	private static void toCell(String... lines) throws IOException {
		// The leading newline keeps a new line from joining a last line that lacks one; CREATE
		// lets the first write make the file.
		Files.write(data, ("\n" + String.join("\n", lines) + "\n").getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static void send(String line) throws IOException {
		toGateway.write(line + "\n");
		toGateway.flush();
	}

	private static long now() {
		// Seconds since the epoch, the unit the mc_date_modification slots are given in.
		return System.currentTimeMillis() / 1000;
	}

	/** The cell takes in the event and propagates it to the gateway. */
	private static void propagate(String handle, String eventClass, String ueid, String slots) throws IOException {
		// The same event is given to both paths: space-separated slots for the cell file and
		// '&'-separated slots for the gateway, e.g. "msg=new&mc_date_modification=5" becomes
		// "msg=new mc_date_modification=5".
		toCell("event " + cell + " " + eventClass + " mc_ueid=" + ueid + " " + slots.replace('&', ' '));
		send("NEW " + handle + " CLASS=" + eventClass + "&mc_ueid=" + ueid + "&" + slots);
	}

	private static boolean answered(String handle) {
		// The trailing space keeps handle g1 from matching an answer for g12.
		return ANSWERS.stream().anyMatch(answer -> answer.startsWith(handle + " "));
	}

	@Test
	@Order(0)
	void beforeTheFirstEventNoneIsListed() {
		assertEquals("[]", noEventsYet);
	}

	@Test
	@Order(1)
	void cellEventsArePulledInFullThenByDelta() throws Exception {
		// E1 with this component's serverID shows the full pull; E2 is added after it and fetched
		// by the initialize command, and E1 must still be indexed once.
		waitFor(() -> search("E1").contains("\"serverID\":" + id + ","), search("E1"));
		toCell("event " + cell + " EVENT mc_ueid=E2");
		assertTrue(ServerHome.tssh("component", "initialize", "localhost").output.contains("is initiated"));
		waitFor(() -> hits("E2") == 1, search("E2"));
		assertEquals(1, hits("E1"));
	}

	@Test
	@Order(2)
	void gatewayEventsAreAnsweredAndIndexedThenModified() throws Exception {
		propagate("g1", "EVENT", "G1", "msg=new&mc_date_modification=" + now());
		waitFor(() -> answered("g1") && search("G1").contains("\"msg\":\"new\""), ANSWERS + search("G1"));
		// substring(3) drops "g1 ", leaving the event id that the MOD line refers to.
		String eventId = ANSWERS.stream().filter(answer -> answer.startsWith("g1 ")).findFirst().get().substring(3);
		send("MOD g2 " + eventId + " CLASS=EVENT&mc_ueid=G1&msg=changed&mc_date_modification=" + now());
		waitFor(() -> answered("g2") && search("G1").contains("\"msg\":\"changed\""), ANSWERS + search("G1"));
	}

	@Test
	@Order(3)
	void pruningEventPrunesOldClosedEventsAndIsAnsweredOnce() throws Exception {
		// 172_800 seconds is two days back, so the closed G3 counts as old.
		propagate("g3", "EVENT", "G3", "status=CLOSED&mc_date_modification=" + (now() - 172_800));
		waitFor(() -> hits("G3") == 1, search("G3"));
		send("NEW p1 CLASS=" + Events.EVENT_PRUNING_CLASS + "&mc_ueid=P1&mc_date_modification=" + now());
		waitFor(() -> hits("G3") == 0, search("G3"));
		// The 2 s pause lets any repeated answer arrive before checking that p1 was answered
		// exactly once; the recent G1 must survive the pruning.
		Thread.sleep(2000);
		assertEquals(1, ANSWERS.stream().filter(answer -> answer.startsWith("p1 ")).count(), ANSWERS.toString());
		assertEquals(1, hits("G1"));
	}

	@Test
	@Order(4)
	void cellStartReloadsTheCellsClasses() throws Exception {
		// Class IT_LATE is added after start, so n1 is indexed only if the cell-start event made
		// the server reload the classes.
		toCell("class IT_LATE EVENT");
		send("NEW s1 CLASS=" + Events.CELL_START_CLASS + "&mc_ueid=S1&date_reception=" + now() + "&mc_date_modification=" + now());
		propagate("n1", "IT_LATE", "N1", "mc_date_modification=" + now());
		waitFor(() -> hits("N1") == 1, search("N1"));
	}

	@Test
	@Order(5)
	void eventsTheCellNoLongerHoldsAreDeleted() throws Exception {
		// X1 is sent to the gateway only and never written to the cell file, so after it is
		// indexed the server must delete it while keeping G1.
		send("NEW x1 CLASS=EVENT&mc_ueid=X1&mc_date_modification=" + now());
		waitFor(() -> hits("X1") == 1, search("X1"));
		waitFor(() -> hits("X1") == 0, search("X1"));
		assertEquals(1, hits("G1"));
	}

	@Test
	@Order(6)
	void dailyPrunerDeletesOldClosedLocalEvents() throws Exception {
		// The parent document and the event with serverID 0 are put straight into the index;
		// refresh=true makes L1 searchable at once, and the event is closed and two days old.
		http("PUT", ES + "/event_parent/local", "{\"parentID\":\"local\",\"dpID\":\"0\"}");
		http("PUT", ES + "/event/L1?parent=local&refresh=true", "{\"serverID\":0,\"className\":\"EVENT\",\"attributes\":"
				+ "{\"mc_ueid\":\"L1\",\"status\":\"CLOSED\",\"mc_date_modification\":\"" + (now() - 172_800) + "\"}}");
		waitFor(() -> hits("L1") == 1, search("L1"));
		waitFor(() -> hits("L1") == 0, search("L1"));
	}
}
