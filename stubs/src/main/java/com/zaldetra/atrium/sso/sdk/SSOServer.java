// Stand-in for the sign-in SDK's server handle (the SDK is not served by any registry). No sign-in
// service is contacted: getInstance(url) gives one in-process server per URL, which signs in the
// users of a plain directory file, issues tokens (only those are valid, until signed out, 30 minutes
// idle or 120 minutes old) and answers identity searches from the same file.
// The file is named by the system property atrium.sso.directory (unset: no users). One identity a
// line, fields separated by tabs, lines starting with '#' ignored:
//   user   <realm> <id> <SHA-256 of the password, lower-case hex> [<attribute>=<value> ...]
//   group  <realm> <id> [<attribute>=<value> ...]
// An attribute may be repeated for several values; a user's "memberof" values are its groups. An
// identity without a "uid" attribute has its id as one.
// Realm "/" always exists.
package com.zaldetra.atrium.sso.sdk;

import com.zaldetra.atrium.sso.common.AtriumSSOException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class SSOServer {

	private static final String DIRECTORY_PROPERTY = "atrium.sso.directory";
	private static final Map<String, SSOServer> SERVERS = new HashMap<>();

	record Entry(Identity.Type type, String realm, String id, String passwordHash, List<Identity.Attribute> attributes) {
	}

	private final URL serverUrl;
	final List<Entry> entries;
	private final Realms realms;
	private final Map<String, IssuedToken> tokens = new ConcurrentHashMap<>();

	protected SSOServer() {
		this(null, List.of());
	}

	private SSOServer(URL serverUrl, List<Entry> entries) {
		this.serverUrl = serverUrl;
		this.entries = entries;
		TreeSet<String> realmNames = new TreeSet<>(List.of("/"));
		entries.forEach(e -> realmNames.add(e.realm()));
		this.realms = new Realms(realmNames);
	}

	public static synchronized SSOServer getInstance(String url) throws AtriumSSOException {
		SSOServer server = SERVERS.get(url);
		if (server == null) {
			try {
				server = new SSOServer(new URL(url), readDirectory());
			} catch (IOException e) {
				throw new AtriumSSOException("Cannot set up the sign-in server " + url + ": " + e.getMessage());
			}
			SERVERS.put(url, server);
		}
		return server;
	}

	private static List<Entry> readDirectory() throws IOException {
		List<Entry> entries = new ArrayList<>();
		String file = System.getProperty(DIRECTORY_PROPERTY);
		if (file == null) {
			return entries;
		}
		for (String line : Files.readAllLines(Path.of(file), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\t");
			boolean user = fields[0].equals("user");
			int first = user ? 4 : 3;
			if (fields.length < first || !user && !fields[0].equals("group")) {
				throw new IOException("Bad directory line: " + line);
			}
			List<Identity.Attribute> attributes = new ArrayList<>();
			for (int i = first; i < fields.length; i++) {
				int eq = fields[i].indexOf('=');
				if (eq < 1) {
					throw new IOException("Bad attribute in directory line: " + line);
				}
				attributes.add(new Identity.Attribute(fields[i].substring(0, eq), fields[i].substring(eq + 1)));
			}
			if (attributes.stream().noneMatch(a -> a.getName().equals("uid"))) {
				attributes.add(0, new Identity.Attribute("uid", fields[2]));
			}
			entries.add(new Entry(user ? Identity.Type.USER : Identity.Type.GROUP, fields[1], fields[2],
					user ? fields[3].toLowerCase() : null, attributes));
		}
		return entries;
	}

	public Authentication getAuthentication() throws AtriumSSOException {
		return new Authentication() {
			@Override
			public String connect(Realms.Realm realm, CallbackHandler credentials) throws AtriumSSOException {
				return signIn(realm, credentials);
			}

			@Override
			public void disconnect(String tokenId) {
				tokens.remove(tokenId);
			}

			@Override
			public SSOToken getToken(String tokenId) {
				return SSOServer.this.getToken(tokenId);
			}
		};
	}

	public Identity getIdentity(String tokenId) throws AtriumSSOException {
		return new Identity(this, tokenId);
	}

	public Realms getRealms() {
		return realms;
	}

	public URL getServerUrl() {
		return serverUrl;
	}

	public double getServerVersion() throws AtriumSSOException {
		return 1.0;
	}

	/**
	 * Nothing to do: the stand-in makes no connection.
	 */
	public void setAcceptAllServerCertificates(boolean acceptAll) {
	}

	private String signIn(Realms.Realm realm, CallbackHandler credentials) throws AtriumSSOException {
		NameCallback name = new NameCallback("user");
		PasswordCallback password = new PasswordCallback("password", false);
		try {
			credentials.handle(new Callback[] { name, password });
		} catch (IOException | UnsupportedCallbackException e) {
			throw new AtriumSSOException("Cannot read the credentials: " + e.getMessage());
		}
		Entry user = null;
		for (Entry entry : entries) {
			if (entry.type() == Identity.Type.USER && realm != null && entry.realm().equals(realm.getName())
					&& entry.id().equalsIgnoreCase(name.getName())) {
				user = entry;
			}
		}
		char[] typed = password.getPassword();
		password.clearPassword();
		if (user == null || typed == null || !MessageDigest.isEqual(hash(typed), user.passwordHash().getBytes(StandardCharsets.UTF_8))) {
			throw new AtriumSSOException("Sign-in failed for " + name.getName());
		}
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			host = InetAddress.getLoopbackAddress().getHostName();
		}
		IssuedToken token = new IssuedToken(this, UUID.randomUUID().toString(), realm, user, host);
		tokens.put(token.getTokenID(), token);
		return token.getTokenID();
	}

	private static byte[] hash(char[] password) throws AtriumSSOException {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(new String(password).getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(digest).getBytes(StandardCharsets.UTF_8);
		} catch (NoSuchAlgorithmException e) {
			throw new AtriumSSOException(e.getMessage());
		}
	}

	void drop(IssuedToken token) {
		tokens.remove(token.getTokenID(), token);
	}

	boolean isIssued(IssuedToken token) {
		return tokens.get(token.getTokenID()) == token;
	}

	/**
	 * A token this server issued counts as used now; any other id gives a token that is not valid.
	 */
	SSOToken getToken(String tokenId) {
		IssuedToken token = tokens.get(tokenId);
		if (token == null) {
			return new IssuedToken(this, tokenId, null, null, null);
		}
		token.isValid(true);
		return token;
	}
}
