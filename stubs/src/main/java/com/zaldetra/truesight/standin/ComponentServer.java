// Stand-in for a component (TSIM) server, which the server registers, pings and syncs over REST and
// whose changes it takes over JMS; no such server is available. A program:
//   java -cp '<H>/lib/boot/*:<H>/lib/*' com.zaldetra.truesight.standin.ComponentServer <port> [<broker url>]
// REST, plain HTTP on <port> (add the component with protocol HTTP and this port), JSON bodies:
//   POST /bppmws/api/provider/register    {tsimServerID, ...}: the id the component has at the server.
//        Answers regStatus SUCCESS with the JMS ports (jmsport, jndiport: the broker's), its cell
//        (cellname tsim<port>, cellPort, cellEncryptionkey), OS and version; JMS starts then.
//   POST /bppmws/api/provider/heartbeat    SUCCESS for the registered id (JMS up), else FAILURE
//        A lost broker connection (the server stopped) is made again at the next register or heartbeat.
//   POST /bppmws/api/provider/unregister   SUCCESS, and the registration is dropped
//   GET  /bppmws/api/provider/moduleinfo   {os, version}
// It keeps the registration (the id) in the file componentserver-<port>.registration of its working
// directory, and so is still registered when started again.
// JMS on the broker (default tcp://localhost:61616): it takes the server's messages from the queue
// NGPJSQueue and puts its own on NGPTSQueue, ObjectMessages of JMSType NGPMSG holding the server's
// NGP message and DTO classes, which it loads from the class path (stubs are built before them).
// It sends heartbeats (NGPMS_HB_MSG) every 10 s and in answer to the server's, and answers each
// SYNC_REQUEST (SYNC_MOMETA, SYNC_MOS by MOTYPEID, SYNC_GROUPS, SYNC_OTHER_CI, SYNC_CI_RELATIONS,
// SYNC_PATROLVERSION, SYNC_GRAPH, RELOAD_MCELL) with a reply of that type and then COMPLETED;
// SYNC_GRAPH answers, for each MO type, instance and attribute of the GRAPHDATAREQUST, a DataSeries
// of that attribute's points from start to end time (both included).
// Its content comes in lines on standard input; once registered, each line also goes to the
// server as a delta:
//   meta <type id> <name>                                  META_DELTA META_ADD
//   device <instance id> <dns name> <ip address>           MO_DELTA DEV_ADD (an MO of type 1)
//   mo <type id> <instance id> <device instance id> <name> MO_DELTA MO_ADD
//   group <id> <name>                                      GROUP_DELTA GROUP_ADD
//   ci <mc_udid> <name> <class>                            OTHER_CI_DELTA CI_ADD
//   cirel <provider mc_udid> <consumer mc_udid>            CI_RELATIONS_DELTA CI_REL_ADD
// and, kept for the sync answers only:
//   point <type id> <instance id> <attribute id> <epoch seconds> <value>   a monitor attribute's data point
//   version <unique id> <type id> <product code> <product version> <km version>   an agent instance's version
// It prints what it does on standard output.
package com.zaldetra.truesight.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public final class ComponentServer {

	private static final String MESSAGES = "com.zaldetra.sas.ngp.service.message.";
	private static final String IM = "com.zaldetra.truesight.api.dto.im.";
	private static final String CONTEXT = "com.zaldetra.truesight.api.dto.appcontext.";
	private static final String PATH = "/bppmws/api/provider/";
	private static final int DEVICE_TYPE = 1;
	// The device MO's attributes: DNS name, IP address, description
	private static final int[] DEVICE_ATTRIBUTES = { 446, 188, 439 };
	private static final Pattern SERVER_ID = Pattern.compile("\"tsimServerID\"\\s*:\\s*(\\d+)");

	private final int port;
	private final String brokerUrl;
	private final List<String[]> content = new CopyOnWriteArrayList<>();
	private volatile int serverId = -1;
	private volatile Session session;
	private MessageProducer producer;

	private final Path registration;

	private ComponentServer(int port, String brokerUrl) throws IOException {
		this.port = port;
		this.brokerUrl = brokerUrl;
		registration = Path.of("componentserver-" + port + ".registration");
		if (Files.exists(registration)) {
			serverId = Integer.parseInt(Files.readString(registration).trim());
		}
	}

	public static void main(String[] args) throws Exception {
		// The server's class path brings logback, which logs everything by default: warnings only
		Class<?> level = Class.forName("ch.qos.logback.classic.Level");
		invoke(Class.forName("org.slf4j.LoggerFactory").getMethod("getLogger", String.class).invoke(null, "ROOT"),
				"setLevel", level.getField("WARN").get(null));
		ComponentServer server = new ComponentServer(Integer.parseInt(args[0]),
				args.length > 1 ? args[1] : "tcp://localhost:61616");
		HttpServer http = HttpServer.create(new InetSocketAddress(server.port), 0);
		http.createContext(PATH, server::answer);
		http.start();
		Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(() -> server.send("NGPMS_HB_MSG", null),
				10, 10, TimeUnit.SECONDS);
		System.out.println("Component server stand-in on port " + server.port + ", broker " + server.brokerUrl);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.isBlank()) {
				server.add(line.trim().split("\\s+"));
			}
		}
	}

	private void add(String[] line) {
		String[] delta = switch (line[0] + line.length) {
		case "meta3" -> new String[] { "META_DELTA", "META_DELTA_TYPE", "META_ADD", "META_DATA" };
		case "device4" -> new String[] { "MO_DELTA", "MO_DELTA_TYPE", "DEV_ADD", "MO_INSTANCE" };
		case "mo5" -> new String[] { "MO_DELTA", "MO_DELTA_TYPE", "MO_ADD", "MO_INSTANCE" };
		case "group3" -> new String[] { "GROUP_DELTA", "GROUP_DELTA_TYPE", "GROUP_ADD", "GROUP_MO" };
		case "ci4" -> new String[] { "OTHER_CI_DELTA", "CI_SYNC_ACTION", "CI_ADD", "SYNC_DATA" };
		case "cirel3" -> new String[] { "CI_RELATIONS_DELTA", "CI_REL_SYNC_ACTION", "CI_REL_ADD", "CI_REL_OBJ" };
		case "point6", "version6" -> new String[0];
		default -> null;
		};
		if (delta == null) {
			System.out.println("Not understood: " + String.join(" ", line));
			return;
		}
		content.add(line);
		System.out.println("Added " + String.join(" ", line));
		if (serverId >= 0 && delta.length > 0) {
			try {
				Object payload = dto(line);
				send(delta[0], Map.of(delta[1], delta[2], delta[3],
						line[0].equals("ci") ? new ArrayList<>(List.of(payload)) : (Serializable) payload));
			} catch (ReflectiveOperationException e) {
				System.out.println("Cannot send the delta: " + e);
			}
		}
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(PATH.length());
		Matcher id = SERVER_ID.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String body;
		if (call.equals("moduleinfo")) {
			body = "{\"os\":\"" + System.getProperty("os.name") + "\",\"version\":\"" + version() + "\"}";
		} else if (!id.find()) {
			body = status("FAILURE", "no tsimServerID");
		} else if (call.equals("register")) {
			body = register(Integer.parseInt(id.group(1)));
		} else if (call.equals("heartbeat")) {
			String broken = Integer.parseInt(id.group(1)) == serverId ? jms() : "not registered";
			body = broken == null ? status("SUCCESS", "alive") : status("FAILURE", broken);
		} else if (call.equals("unregister")) {
			serverId = -1;
			Files.deleteIfExists(registration);
			body = status("SUCCESS", "unregistered");
		} else {
			body = status("FAILURE", "unknown call " + call);
		}
		System.out.println(exchange.getRequestMethod() + " " + call + " -> " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String register(int id) throws IOException {
		String broken = jms();
		if (broken != null) {
			return status("FAILURE", broken);
		}
		serverId = id;
		Files.writeString(registration, id + "\n");
		String jms = String.valueOf(URI.create(brokerUrl).getPort());
		return status("SUCCESS", "registered").replace("}", ",\"jmsport\":\"" + jms + "\",\"jndiport\":\"" + jms
				+ "\",\"cellname\":\"tsim" + port + "\",\"cellPort\":\"1828\",\"cellEncryptionkey\":\"mc\","
				+ "\"serverOSversion\":\"" + System.getProperty("os.name") + "\",\"tsimVersion\":\"" + version()
				+ "\",\"licenceType\":\"TSIM_WITH_MONITORING\"}");
	}

	/** Connects to the broker unless connected: null once connected, else why not. */
	private String jms() {
		try {
			if (session == null) {
				ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(brokerUrl);
				factory.setTrustAllPackages(true);
				Connection connection = factory.createConnection();
				connection.setExceptionListener(e -> session = null);
				connection.start();
				session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				producer = session.createProducer(session.createQueue("NGPTSQueue"));
				connection.createSession(false, Session.AUTO_ACKNOWLEDGE)
						.createConsumer(session.createQueue("NGPJSQueue")).setMessageListener(this::receive);
			}
		} catch (JMSException e) {
			session = null;
			return "no JMS broker at " + brokerUrl + ": " + e.getMessage();
		}
		return null;
	}

	private String status(String status, String message) {
		return "{\"regStatus\":\"" + status + "\",\"serverid\":" + serverId + ",\"statusMessage\":\"" + message + "\"}";
	}

	private static String version() {
		return "stand-in " + System.getProperty("java.version");
	}

	private void receive(Message message) {
		try {
			Object request = ((ObjectMessage) message).getObject();
			String type = (String) invoke(request, "getType");
			if (type.equals("NGPMS_HB_MSG")) {
				send(type, null);
				return;
			}
			String kind = type.equals("SYNC_REQUEST") ? (String) invoke(request, "getString", "SYNC_REQUEST_TYPE") : type;
			System.out.println("Request " + kind);
			Map<String, Serializable> values = new HashMap<>();
			if (kind.equals("RELOAD_MCELL")) {
				values.put("REQ_ACT_STATUS", "SUCCESS");
			} else if (kind.equals("SYNC_GRAPH")) {
				values.put("SYNC_DATA", graph(invoke(request, "getObject", "GRAPHDATAREQUST")));
			} else if (type.equals("SYNC_REQUEST")) {
				values.put("SYNC_DATA", syncData(kind, invoke(request, "getObject", "MOTYPEID")));
			} else {
				values.put("ERROR", type + " is not served by the stand-in");
			}
			reply(request, kind, values);
			reply(request, "COMPLETED", Map.of());
		} catch (JMSException | ReflectiveOperationException | RuntimeException e) {
			System.out.println("Cannot answer a message: " + e);
		}
	}

	private ArrayList<Object> syncData(String kind, Object moType) throws ReflectiveOperationException {
		String wanted = switch (kind) {
		case "SYNC_MOMETA" -> "meta";
		case "SYNC_MOS" -> Integer.valueOf(DEVICE_TYPE).equals(moType) ? "device" : "mo";
		case "SYNC_GROUPS" -> "group";
		case "SYNC_OTHER_CI" -> "ci";
		case "SYNC_CI_RELATIONS" -> "cirel";
		case "SYNC_PATROLVERSION" -> "version";
		default -> "";
		};
		ArrayList<Object> data = new ArrayList<>();
		for (String[] line : content) {
			if (line[0].equals(wanted) && (!wanted.equals("mo") || line[1].equals(String.valueOf(moType)))) {
				data.add(dto(line));
			}
		}
		return data;
	}

	/** Per asked MO type, instance and attribute, a series of its points within the asked times. */
	@SuppressWarnings("unchecked")
	private ArrayList<Object> graph(Object request) throws ReflectiveOperationException {
		Integer start = (Integer) invoke(request, "getStartTime");
		Integer end = (Integer) invoke(request, "getEndTime");
		List<Object> asked = (List<Object>) invoke(request, "getMokeyAttributeIdList");
		ArrayList<Object> data = new ArrayList<>();
		for (Object key : asked == null ? List.of() : asked) {
			String[] wanted = { "point", "" + invoke(key, "getMotypeId"), "" + invoke(key, "getMoInstId"),
					"" + invoke(key, "getAttributeId") };
			Object series = make(IM + "DataSeries", "attribute " + wanted[3]);
			invoke(series, "setMoTypeId", Integer.valueOf(wanted[1]));
			invoke(series, "setMoInstId", Integer.valueOf(wanted[2]));
			invoke(series, "setAtttibuteId", Integer.valueOf(wanted[3]));
			for (String[] line : content) {
				if (Arrays.equals(Arrays.copyOf(line, 4), wanted)) {
					long time = Long.parseLong(line[4]);
					if ((start == null || time >= start) && (end == null || time <= end)) {
						invoke(series, "addGraphDataPoint", time, Double.parseDouble(line[5]));
					}
				}
			}
			data.add(series);
		}
		return data;
	}

	private void reply(Object request, String type, Map<String, Serializable> values) throws ReflectiveOperationException {
		Object reply = make(MESSAGES + "NGPMapMessage", new HashMap<>(values));
		invoke(reply, "setCorrelationID", invoke(request, "getMessageID"));
		invoke(reply, "setDestination", invoke(request, "getReplyTo"));
		post(reply, type);
	}

	/** A message of this type from this component to the server. */
	private void send(String type, Map<String, Serializable> values) {
		if (serverId < 0 || session == null) {
			return;
		}
		try {
			Object message = make(MESSAGES + "NGPMapMessage", new HashMap<>(values == null ? Map.of() : values));
			invoke(message, "setDestination", make(MESSAGES + "NGPDestination", "TS:0"));
			post(message, type);
			if (values != null) {
				System.out.println("Sent " + type + " " + values.keySet());
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			System.out.println("Cannot send " + type + ": " + e);
		}
	}

	private synchronized void post(Object message, String type) throws ReflectiveOperationException {
		invoke(message, "setType", type);
		invoke(message, "setReplyTo", make(MESSAGES + "NGPDestination", "JS:" + serverId));
		try {
			ObjectMessage jms = session.createObjectMessage((Serializable) message);
			jms.setJMSType("NGPMSG");
			producer.send(jms);
		} catch (JMSException e) {
			System.out.println("Cannot send " + type + ": " + e);
		}
	}

	/** The server's DTO for a content line, as this component (its id at the server) holds it. */
	private Object dto(String[] line) throws ReflectiveOperationException {
		switch (line[0]) {
		case "meta":
			Object meta = make(IM + "MOTypeMeta", Integer.parseInt(line[1]));
			invoke(meta, "setDisplayName", line[2]);
			invoke(meta, "setUniqueName", line[2]);
			Object info = make(IM + "MOTypeInfo", meta);
			invoke(info, "setServerID", serverId);
			return info;
		case "device":
			return mo(DEVICE_TYPE, line[1], line[1], line[2], line[2], line[3], line[2]);
		case "mo":
			return mo(Integer.parseInt(line[1]), line[2], line[3], line[4]);
		case "group":
			Object group = make(CONTEXT + "Group");
			invoke(group, "setGroupid", line[1]);
			invoke(group, "setGroupName", line[2]);
			invoke(group, "setServerid", serverId);
			return group;
		case "ci":
			Object ci = make(CONTEXT + "CI");
			invoke(ci, "setCiMcUdid", line[1]);
			invoke(ci, "setCiName", line[2]);
			invoke(ci, "setCiClassName", line[3]);
			invoke(ci, "setCiServerId", serverId);
			return ci;
		case "version":
			return make(IM + "PatrolInstanceVersion", line[3], line[4], null, null, Integer.parseInt(line[2]), line[5], line[1],
					serverId, null);
		default:
			Object relation = make(CONTEXT + "CIRelationship");
			for (Object[] field : new Object[][] { { "serverId", serverId }, { "provider", line[1] }, { "consumer", line[2] } }) {
				java.lang.reflect.Field f = relation.getClass().getDeclaredField((String) field[0]);
				f.setAccessible(true);
				f.set(relation, field[1]);
			}
			invoke(relation, "setActive", true);
			return relation;
		}
	}

	@SuppressWarnings("unchecked")
	private Object mo(int type, String instance, String device, String name, String... deviceAttributes)
			throws ReflectiveOperationException {
		Object key = make(IM + "MOKey", type, Integer.parseInt(instance));
		Object mo = make(IM + "MO");
		invoke(mo, "setTsmoKey", make(IM + "TSMOKey", serverId, key));
		invoke(mo, "setMoKey", key);
		invoke(mo, "setDeviceID", Integer.parseInt(device));
		invoke(mo, "setDisplayName", name);
		invoke(mo, "setCreationTime", System.currentTimeMillis());
		invoke(mo, "setModifiedTime", System.currentTimeMillis());
		for (int i = 0; i < deviceAttributes.length; i++) {
			((Map<Object, Object>) invoke(mo, "getAttrValues")).put(make(IM + "AttributeKey", DEVICE_ATTRIBUTES[i]), deviceAttributes[i]);
		}
		return mo;
	}

	private static Object make(String type, Object... args) throws ReflectiveOperationException {
		for (Constructor<?> constructor : Class.forName(type).getConstructors()) {
			if (fits(constructor.getParameterTypes(), args)) {
				return constructor.newInstance(args);
			}
		}
		throw new NoSuchMethodException(type + " with " + args.length + " arguments");
	}

	private static Object invoke(Object target, String name, Object... args) throws ReflectiveOperationException {
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + name);
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
