/*
 * Sets up the shared static settings, then runs each public operation through the same path. The
 * operation's (name, value) pairs become a body element in invoke. resolveServiceUrl asks the UDDI
 * registry for the endpoint, call posts the SOAP envelope with retries, and bodyElement pulls the
 * result element out of the answer. setConnectionDetails must be called first; until then every
 * operation throws RemoteException. The settings are static, so they are shared by every caller in
 * the JVM.
 */
package com.zaldetra.truesight.soap.itsmClient;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SOAP client of the ITSM server's change subscription service. The service's address is looked
 * up in the UDDI registry the connection details name (UDDI v3 inquiry: the business, then its
 * service, then the service's access point); the default SOAP URL is used when the lookup finds
 * none. Calls authenticate with the CMDB account (HTTP basic) and are retried on connection
 * errors. Each operation returns the text of the service's answer ("0" for success).
 */
public class ITSMClient {
	private static final Log LOGGER = LogManager.getInstance().getLogger(ITSMClient.class);

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String UDDI_NS = "urn:uddi-org:api_v3";
	private static final String UDDI_INQUIRY_PATH = "/uddi/inquiry";

	/**
	 * Null until setConnectionDetails; every operation reads it through serverInfo(), which turns
	 * a missing value into a RemoteException.
	 */
	private static IntrServerInfo serverInfo = null;
	/**
	 * Default is 300000 ms, five minutes.
	 */
	private static long connectionTimeOut = 5L * 60L * 1000L;
	/**
	 * Retries come on top of the first try, so the default of 3 allows up to 4 attempts in call.
	 */
	private static int connectionRetryAttempts = 3;

	public static void setConnectionDetails(@NonNull IntrServerInfo connectionDetails) {
		serverInfo = connectionDetails;
	}

	/** Connect and read timeout of each call, in milliseconds. */
	public static void setConnectionTimeOut(long timeOutMillis) {
		connectionTimeOut = timeOutMillis;
	}

	/** Further attempts after a call fails to connect or read. */
	public static void setConnectionRetryAttempts(int retryAttempts) {
		connectionRetryAttempts = retryAttempts;
	}

	public static String activateSubscription(String instanceName, String authURI, String eventURI, String emailAddresses,
			String statusReason, @Nullable String query, String company) throws RemoteException {
		// Pairs are written as child elements in this order; a null query is simply left out of
		// the request.
		return invoke("activateSubscription", "instanceName", instanceName, "authURI", authURI, "eventURI", eventURI,
				"emailAddresses", emailAddresses, "statusReason", statusReason, "query", query, "company", company);
	}

	public static String inactivateSubscription(String instanceName, String statusReason) throws RemoteException {
		return invoke("inactivateSubscription", "instanceName", instanceName, "statusReason", statusReason);
	}

	public static String suspendSubscription(String instanceName, String statusReason) throws RemoteException {
		return invoke("suspendSubscription", "instanceName", instanceName, "statusReason", statusReason);
	}

	public static String getSubscriptionStatus(String instanceName) throws RemoteException {
		return invoke("getSubscriptionStatus", "instanceName", instanceName);
	}

	/** Calls the operation with the (name, value) pairs as child elements; null values are left out. */
	private static String invoke(String operation, String... params) throws RemoteException {
		// The operation's namespace comes from the UDDI service name: a service name "S" gives
		// "urn:S".
		String namespace = "urn:" + serverInfo().getUddiServiceName();
		StringBuilder body = new StringBuilder("<ns:").append(operation).append(" xmlns:ns=\"").append(escape(namespace)).append("\">");
		// Walks the pairs two at a time; a trailing name with no value is ignored.
		// ("a","1","b",null) yields only <ns:a>1</ns:a>.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				body.append("<ns:").append(params[i]).append('>').append(escape(params[i + 1])).append("</ns:").append(params[i]).append('>');
			}
		}
		body.append("</ns:").append(operation).append('>');
		// The service URL is looked up again on every operation, so each one costs the UDDI
		// inquiries before the real call. The result is the trimmed text of the answer's first
		// body element, such as "0".
		return call(resolveServiceUrl(), operation, body.toString(), true).getTextContent().trim();
	}

	private static IntrServerInfo serverInfo() throws RemoteException {
		if (serverInfo == null) {
			throw new RemoteException("The ITSM server connection details are not set");
		}
		return serverInfo;
	}

	/** The access point registered in UDDI for the configured business and service, else the default SOAP URL. */
	private static String resolveServiceUrl() throws RemoteException {
		IntrServerInfo info = serverInfo();
		String inquiryUrl = (info.isUddiSecureProtocol() ? "https" : "http") + "://" + info.getUddiHostName() + ":"
				+ info.getUddiPort().trim() + UDDI_INQUIRY_PATH;
		try {
			// UDDI inquiries are sent without credentials; only the service call itself
			// authenticates.
			Element businessList = call(inquiryUrl, "find_business", "<find_business xmlns=\"" + UDDI_NS + "\"><name>"
					+ escape(info.getUddiBusinessName()) + "</name></find_business>", false);
			NodeList services = businessList.getElementsByTagNameNS(UDDI_NS, "serviceInfo");
			for (int i = 0; i < services.getLength(); i++) {
				Element service = (Element) services.item(i);
				Node name = service.getElementsByTagNameNS(UDDI_NS, "name").item(0);
				// The first service with this exact name and a non-empty access point wins; a
				// matching service without one lets the loop go on to the next.
				if (name != null && name.getTextContent().trim().equals(info.getUddiServiceName())) {
					Element detail = call(inquiryUrl, "get_serviceDetail", "<get_serviceDetail xmlns=\"" + UDDI_NS
							+ "\"><serviceKey>" + escape(service.getAttribute("serviceKey")) + "</serviceKey></get_serviceDetail>", false);
					Node accessPoint = detail.getElementsByTagNameNS(UDDI_NS, "accessPoint").item(0);
					if (accessPoint != null && !accessPoint.getTextContent().trim().isEmpty()) {
						return accessPoint.getTextContent().trim();
					}
				}
			}
		} catch (RemoteException ex) {
			LOGGER.warn("UDDI lookup of the ITSM service failed at " + inquiryUrl, ex);
		}
		String defaultUrl = info.getDefaultItsmSoapUrl();
		// With neither a UDDI hit nor a default URL the operation fails, and the message names the
		// inquiry URL.
		if (defaultUrl == null || defaultUrl.trim().isEmpty()) {
			throw new RemoteException("The ITSM service " + info.getUddiServiceName() + " was not found in UDDI at " + inquiryUrl);
		}
		return defaultUrl.trim();
	}

	/** Posts the SOAP body and returns the first element of the answer's body; a fault becomes a RemoteException. */
	private static Element call(String url, String action, String bodyXml, boolean authenticate) throws RemoteException {
		// Clamps the long setting into int range. A negative value becomes 0, which Apache
		// HttpClient treats as no timeout.
		int timeOut = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, connectionTimeOut));
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeOut).setSocketTimeout(timeOut).build();
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\"><soapenv:Body>" + bodyXml
				+ "</soapenv:Body></soapenv:Envelope>";
		IOException lastError = null;
		// A negative retry count still gives exactly one attempt.
		for (int attempt = 0; attempt <= Math.max(0, connectionRetryAttempts); attempt++) {
			// Each attempt builds a fresh request and a fresh client, and try-with-resources
			// closes both.
			HttpPost post = new HttpPost(url);
			post.setConfig(config);
			post.setHeader("SOAPAction", "\"" + action + "\"");
			// Uses the field directly: callers reach call only after serverInfo() has confirmed it
			// is set. A null password is sent as an empty one, i.e. "user:" before Base64
			// encoding.
			if (authenticate && serverInfo.getCmdbUserName() != null) {
				String credentials = serverInfo.getCmdbUserName() + ":" + (serverInfo.getCmdbPassword() == null ? "" : serverInfo.getCmdbPassword());
				post.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			post.setEntity(new StringEntity(envelope, ContentType.create("text/xml", StandardCharsets.UTF_8)));
			byte[] answer;
			try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
				// The HTTP status is not examined; whatever body comes back decides the outcome in
				// bodyElement.
				answer = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			} catch (IOException ioEx) {
				lastError = ioEx;
				LOGGER.warn("SOAP call " + action + " to " + url + " failed, attempt " + (attempt + 1), ioEx);
				continue;
			}
			// Parse errors and SOAP faults are thrown from outside the try, so they are never
			// retried.
			return bodyElement(answer, action);
		}
		// Reached only when every attempt failed with an IOException; the last one is kept as the
		// cause.
		throw new RemoteException("SOAP call " + action + " to " + url + " failed", lastError);
	}

	private static Element bodyElement(byte[] answer, String action) throws RemoteException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Any answer containing a DOCTYPE declaration fails to parse and is reported as
			// unreadable.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer));
		} catch (Exception ex) {
			throw new RemoteException("Unreadable answer to " + action, ex);
		}
		NodeList faults = doc.getElementsByTagNameNS(SOAP_NS, "Fault");
		if (faults.getLength() > 0) {
			// faultstring is found by its plain tag name, since SOAP 1.1 leaves it unqualified.
			// Without it, the whole Fault text is used.
			Node faultString = ((Element) faults.item(0)).getElementsByTagName("faultstring").item(0);
			throw new RemoteException("SOAP fault from " + action + ": "
					+ (faultString != null ? faultString : faults.item(0)).getTextContent().trim());
		}
		Node body = doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
		// Skips whitespace and other non-element nodes so that the first real child element is
		// returned.
		for (Node child = body == null ? null : body.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return (Element) child;
			}
		}
		throw new RemoteException("Empty answer to " + action);
	}

	private static String escape(String text) {
		// & is replaced first so the entities added afterwards are not escaped again. Null becomes
		// an empty string, so a null business name sends an empty <name>.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
