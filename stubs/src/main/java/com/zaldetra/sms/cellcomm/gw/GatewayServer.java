// Stand-in for the cell SDK's event gateway server (the SDK is not served by any registry). It
// listens on its TCP port on the loopback address; each client sends events as UTF-8 text lines, and
// each event goes to the registered listeners as an ImpactEvent. The type given is not used: there
// is one line format.
//
// Client to gateway:
//   HELLO <client name> <key>      first line; the key must be the gateway's, else "ERR ..." and the
//                                  connection is closed. The client name is the events' cell name.
//   NEW <handle> <slots>           a new event; the registered EventIdGenerator gives its id
//   MOD <handle> <id> <slots>      a change to the event the gateway gave that id
// <handle> is any word of the client's own; <slots> are name=value pairs joined by '&', each name and
// value URL-encoded (UTF-8), and must hold CLASS, the event's class name.
// Gateway to client:
//   OK <gateway name>              the HELLO was accepted
//   <handle> <answer>              the answer to that event (the event's id), once a listener sends it
//   ERR <reason>                   a line that could not be read; the connection stays open
package com.zaldetra.sms.cellcomm.gw;

import com.zaldetra.sas.domain.NGPEvent;
import com.zaldetra.sms.imapi.gw.ImpactConnectionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayServer {

	/**
	 * One connected client.
	 */
	public static final class Connection {

		private final String clientName;
		private final Writer out;

		Connection(String clientName, Writer out) {
			this.clientName = clientName;
			this.out = out;
		}

		public String getClientName() {
			return clientName;
		}

		synchronized void send(String line) throws ImpactConnectionException {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				throw new ImpactConnectionException("Cannot write to gateway client " + clientName, e);
			}
		}
	}

	private final String name;
	private final int port;
	private final String key;
	private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
	private volatile EventIdGenerator idGenerator;

	public GatewayServer(String name, String type, int port, String key) {
		this.name = name;
		this.port = port;
		this.key = key;
	}

	public void addEventListener(EventListener listener) {
		listeners.add(listener);
	}

	public void setEventIdGenerator(EventIdGenerator generator) {
		idGenerator = generator;
	}

	/**
	 * Opens the port and returns; clients are served on daemon threads.
	 */
	public void start() throws IOException {
		if (idGenerator == null) {
			throw new IllegalStateException("Gateway " + name + " has no event id generator");
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon("gateway " + name, () -> {
			while (true) {
				try {
					Socket socket = server.accept();
					daemon("gateway " + name + " client " + socket.getPort(), () -> serve(socket));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(String threadName, Runnable work) {
		Thread thread = new Thread(work, threadName);
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(Socket socket) {
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			String hello = in.readLine();
			String[] words = hello == null ? new String[0] : hello.split(" ");
			if (words.length != 3 || !words[0].equals("HELLO") || !words[2].equals(key)) {
				new Connection(null, out).send("ERR expected HELLO <client name> <key of this gateway>");
				return;
			}
			Connection connection = new Connection(words[1], out);
			connection.send("OK " + name);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				try {
					receive(connection, line);
				} catch (IllegalArgumentException e) {
					connection.send("ERR " + e.getMessage());
				}
			}
		} catch (IOException | ImpactConnectionException e) {
			// The client has gone: nothing more to read or answer.
		}
	}

	private void receive(Connection connection, String line) {
		String[] words = line.split(" ");
		boolean isNew = words[0].equals("NEW");
		int slotsAt = isNew ? 2 : 3;
		if (!isNew && !words[0].equals("MOD") || words.length != slotsAt + 1) {
			throw new IllegalArgumentException("expected NEW <handle> <slots> or MOD <handle> <id> <slots>");
		}
		Map<String, Object> slots = new HashMap<>();
		for (String pair : words[slotsAt].split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 1) {
				throw new IllegalArgumentException("expected name=value: " + pair);
			}
			slots.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		Object className = slots.get("CLASS");
		if (className == null) {
			throw new IllegalArgumentException("no CLASS slot");
		}
		String cell = connection.getClientName();
		int id = isNew ? idGenerator.getNewEventId(new NGPEvent(cell, -1, className.toString(), slots, null, null))
				: Integer.parseInt(words[2]);
		ImpactEvent event = new ImpactEvent(new NGPEvent(cell, id, className.toString(), slots, null, null), id,
				new ImpactEvent.Message(connection, words[1]));
		for (EventListener listener : listeners) {
			if (isNew) {
				listener.processNewEvent(event);
			} else {
				listener.processModEvent(event);
			}
		}
	}
}
