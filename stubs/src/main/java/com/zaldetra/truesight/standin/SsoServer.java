// Stand-in for the sign-in (SSO) server's REST interface, which the server calls at
// https://<bmc.sso.servername>:<bmc.sso.port>/atriumsso (for instance for the tenants a component
// may belong to); no such server is available. A program:
//   java -Datrium.sso.directory=<file> -cp '<H>/lib/boot/*:<H>/lib/*' com.zaldetra.truesight.standin.SsoServer <port>
// It signs in with the sign-in SDK stand-in (SSOServer: users and realms of the directory file) and
// answers, over HTTPS with a self-signed key that keytool makes at start:
//   POST /atriumsso/identity/authenticate  form username, password, uri=realm=<realm>:
//        "token.id=<token>", or 401 with the reason
//   GET  /atriumsso/atsso/realms?tokenid=<token>   {"names":[<every realm>]} for a valid token, else 401
//   GET  /atriumsso/atsso/identity/search?tokenid=<token>&realm=<realm>&objecttype=USER|GROUP&userid=<id or
//        pattern with *>[&attribute=<name>]   the directory's matching identities, both as
//        {"identities":[{"name","uid","attributes":{<name>:<value or [values]>}}]} and as the flat list
//        "attributes":[{"name","value"}] of their attributes (only the named one, if given)
package com.zaldetra.truesight.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.Identity;
import com.zaldetra.atrium.sso.sdk.SSOServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves every request under /atriumsso/ with answer, which merges the query-string and body form
 * fields (a body field overrides a query field of the same name) and picks the call by path
 * suffix. Any AtriumSSOException becomes a 401 whose body is the exception's message, and an
 * unknown path becomes a 404. Each request's method, path and status are printed. The TLS key
 * comes from keytool writing a PKCS12 store to a temporary file, which is deleted once loaded. In
 * search, an attribute name that repeats within one identity gathers its values into a JSON array.
 */
public final class SsoServer {

	private SsoServer() {
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		SSOServer sso = SSOServer.getInstance("https://localhost:" + port + "/atriumsso");
		HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
		https.createContext("/atriumsso/", exchange -> answer(sso, exchange));
		https.start();
		System.out.println("Sign-in server stand-in on port " + port + ", directory " + System.getProperty("atrium.sso.directory"));
	}

	private static void answer(SSOServer sso, HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
		form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		String body;
		try {
			if (path.endsWith("/identity/authenticate")) {
				String realm = form.getOrDefault("uri", "realm=/").replaceFirst("^realm=", "");
				body = "token.id=" + sso.getAuthentication().connect(sso.getRealms().getRealm(realm), callbacks -> {
					((NameCallback) callbacks[0]).setName(form.get("username"));
					((PasswordCallback) callbacks[1]).setPassword(form.getOrDefault("password", "").toCharArray());
				});
			} else if (path.endsWith("/atsso/realms")) {
				body = sso.getRealms().getRealms(sso.getAuthentication().getToken(form.get("tokenid"))).stream()
						.map(realm -> "\"" + realm.getName() + "\"").collect(Collectors.joining(",", "{\"names\":[", "]}"));
			} else if (path.endsWith("/atsso/identity/search")) {
				body = search(sso, form).toString();
			} else {
				code = 404;
				body = "No such call";
			}
		} catch (AtriumSSOException e) {
			code = 401;
			body = e.getMessage();
		}
		System.out.println(exchange.getRequestMethod() + " " + path + " -> " + code);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject search(SSOServer sso, Map<String, String> form) throws AtriumSSOException {
		Iterator<List<Identity.Attribute>> found = sso.getIdentity(form.get("tokenid")).search(
				sso.getRealms().getRealm(form.getOrDefault("realm", "/")), Identity.Type.valueOf(form.getOrDefault("objecttype", "USER")),
				form.getOrDefault("userid", "*"), List.of());
		JSONArray identities = new JSONArray();
		JSONArray flat = new JSONArray();
		while (found.hasNext()) {
			JSONObject attributes = new JSONObject();
			for (Identity.Attribute attribute : found.next()) {
				attributes.accumulate(attribute.getName(), attribute.getValue());
				if (!form.containsKey("attribute") || form.get("attribute").equals(attribute.getName())) {
					flat.put(new JSONObject().put("name", attribute.getName()).put("value", attribute.getValue()));
				}
			}
			identities.put(new JSONObject().put("name", attributes.get("uid")).put("uid", attributes.get("uid")).put("attributes", attributes));
		}
		return new JSONObject().put("identities", identities).put("attributes", flat);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> form = new HashMap<>();
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		return form;
	}

	private static SSLContext selfSigned() throws Exception {
		File store = File.createTempFile("sso-standin", ".p12");
		store.delete();
		char[] secret = Long.toHexString(System.nanoTime()).toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
				"sso", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", new String(secret), "-validity", "365").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool could not make a key");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, secret);
		}
		Files.delete(store.toPath());
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, secret);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(managers.getKeyManagers(), null, null);
		return context;
	}
}
