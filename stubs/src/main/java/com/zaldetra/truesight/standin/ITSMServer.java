// Stand-in for the ITSM server that the change integration subscribes to (ITSMClient, over SOAP
// after a UDDI lookup); no such server is available. A program:
//   java -cp '<H>/lib/boot/*' com.zaldetra.truesight.standin.ITSMServer <port> <business> <service>
// Plain HTTP on <port> of the loopback address:
//   POST /uddi/inquiry   UDDI v3 inquiry: find_business lists <business> with its one service
//                        <service>; get_serviceDetail gives that service's access point, /soap here
//   POST /soap           the service: activateSubscription (status Active), inactivateSubscription
//                        (Inactive), suspendSubscription (Suspended) answer 0, or s for an instance
//                        never activated; getSubscriptionStatus answers the status, or s. The
//                        parameters are the child elements of the operation element.
// Every call to the service is printed on standard output: "<operation> {<parameter>=<value>, ...}".
package com.zaldetra.truesight.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ITSMServer {

	private static final String UDDI_NS = "urn:uddi-org:api_v3";
	private static final Map<String, String> SUBSCRIPTIONS = new ConcurrentHashMap<>();

	private ITSMServer() {
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String business = args[1];
		String service = args[2];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/uddi/inquiry", exchange -> handle(exchange, request -> {
			if (request.getLocalName().equals("find_business")) {
				String infos = text(request, "name").equals(business) ? "<serviceInfos><serviceInfo serviceKey=\"svc-1\"><name>"
						+ service + "</name></serviceInfo></serviceInfos>" : "";
				return "<businessList xmlns=\"" + UDDI_NS + "\"><businessInfos>" + (infos.isEmpty() ? "" : "<businessInfo><name>"
						+ business + "</name>" + infos + "</businessInfo>") + "</businessInfos></businessList>";
			}
			String accessPoint = text(request, "serviceKey").equals("svc-1")
					? "<bindingTemplates><bindingTemplate><accessPoint>http://localhost:" + port + "/soap</accessPoint></bindingTemplate></bindingTemplates>"
					: "";
			return "<serviceDetail xmlns=\"" + UDDI_NS + "\"><businessService serviceKey=\"svc-1\">" + accessPoint
					+ "</businessService></serviceDetail>";
		}));
		server.createContext("/soap", exchange -> handle(exchange, request -> {
			String operation = request.getLocalName();
			Map<String, String> params = new LinkedHashMap<>();
			for (Node child = request.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					params.put(child.getLocalName(), child.getTextContent());
				}
			}
			System.out.println(operation + " " + params);
			String instance = params.get("instanceName");
			String answer = "s";
			if (operation.equals("activateSubscription")) {
				SUBSCRIPTIONS.put(instance, "Active");
				answer = "0";
			} else if (operation.equals("getSubscriptionStatus")) {
				answer = SUBSCRIPTIONS.getOrDefault(instance, "s");
			} else if (SUBSCRIPTIONS.containsKey(instance)) {
				SUBSCRIPTIONS.put(instance, operation.startsWith("suspend") ? "Suspended" : "Inactive");
				answer = "0";
			}
			return "<ns:" + operation + "Response xmlns:ns=\"" + request.getNamespaceURI() + "\"><ns:return>" + answer
					+ "</ns:return></ns:" + operation + "Response>";
		}));
		server.start();
		System.out.println("ITSM server listening on port " + port);
	}

	private interface Operation {
		String answer(Element request);
	}

	/** Answers the first element of the SOAP body with the operation's answer, or a fault. */
	private static void handle(HttpExchange exchange, Operation operation) throws IOException {
		String envelope;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			Node request = body.getFirstChild();
			while (!(request instanceof Element)) {
				request = request.getNextSibling();
			}
			envelope = operation.answer((Element) request);
		} catch (Exception ex) {
			envelope = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + ex + "</faultstring></soapenv:Fault>";
		}
		byte[] answer = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + envelope
				+ "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static String text(Element parent, String localName) {
		Node node = parent.getElementsByTagNameNS(UDDI_NS, localName).item(0);
		return node == null ? "" : node.getTextContent().trim();
	}
}
