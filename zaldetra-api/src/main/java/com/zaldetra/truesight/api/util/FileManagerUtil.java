package com.zaldetra.truesight.api.util;

import com.zaldetra.truesight.api.install.ConfigurationStepResult;
import com.zaldetra.truesight.api.install.DataBaseFilesUpdater;
import com.zaldetra.truesight.api.install.highavailability.HAConfiguration;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the configuration files of a server home: the database's postgresql.conf,
 * pg_hba.conf, postgresql.auto.conf and standby.signal, the index server's config/elasticsearch.yml,
 * the web server's conf/server.xml, the event gateway entry of conf/mcell.dir,
 * conf/release.properties, the HA files under conf/ha and the process file conf/services/csr.conf.
 * Edited files are rewritten through a temporary file; the postgres files keep the previous content
 * as "&lt;file&gt;.backup", which the revert methods put back.
 */
public class FileManagerUtil {
	private static final Log LOGGER = LogManager.getInstance().getLogger(FileManagerUtil.class);

	/** conf/services of the server home (ts.home.dir, else the application's), ending in a separator. */
	public static final String serverServicesConfFolder = AppProperties.getServerServicesConfFolder(System.getProperty(
			AppProperties.SERVER_HOME_DIR_KEY, AppProperties.getInstance().getServerHome())) + File.separator;

	private static final String EVENT_GATEWAY_NAME = "ts_event_gateway";
	private static final String SYSTEM_ARG_PREFIX = "vm.args.system.";
	private static final String IPV4_STACK_ARG = "-Djava.net.preferIPv4Stack=true";
	private static final String IPV6_STACK_ARG = "-Djava.net.preferIPv6Addresses=true";

	// ---------------------------------------------------------------- plain files

	/** Appends the text as one line; true when written. */
	public static boolean writeToFile(@NonNull File file, @NonNull String text) {
		return writeToFile(file, new String[] {text});
	}

	/** Appends each entry as a line, creating the file and its folder if needed; true when written. */
	public static boolean writeToFile(@NonNull File file, @NonNull String[] lines) {
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			Files.write(file.toPath(), Arrays.asList(lines), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return true;
		} catch (IOException ioEx) {
			LOGGER.error("Unable to write to file " + file, ioEx);
			return false;
		}
	}

	/** Stores the properties at the path (folders are created); true when written. */
	public static boolean generateConfigurationFile(@NonNull String filePath, @NonNull Properties props) {
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileWriter writer = new FileWriter(file)) {
			props.store(writer, null);
			return true;
		} catch (Exception ex) {
			LOGGER.error("Unable to write the configuration file " + filePath, ex);
			return false;
		}
	}

	/**
	 * [release, build] from the keys server.release.number and server.build.number of
	 * conf/release.properties; empty when the file or a key is missing.
	 */
	public static @NonNull Optional<List<String>> getReleaseInformation(@NonNull String serverHome) {
		Properties props = new Properties();
		try (FileReader reader = new FileReader(new File(AppProperties.getServerConfFolder(serverHome), "release.properties"))) {
			props.load(reader);
		} catch (IOException ioEx) {
			LOGGER.warn("Unable to read the release information", ioEx);
			return Optional.empty();
		}
		String release = props.getProperty(AppProperties.SERVER_RELEASE_INFO);
		String build = props.getProperty(AppProperties.SERVER_BUILD_INFO);
		return (release == null || build == null) ? Optional.empty() : Optional.of(Arrays.asList(release, build));
	}

	// ---------------------------------------------------------------- database (postgres)

	/** Value of the last active "key = value" line of postgresql.conf, or null. */
	public static @Nullable String readPostgresPropertyFromFile(@NonNull String serverHome, @NonNull String key) {
		Pattern pattern = Pattern.compile("^\\s*" + Pattern.quote(key) + "\\s*=\\s*('[^']*'|[^\\s#]*)");
		String value = null;
		for (String line : readLines(postgresFile(serverHome, "postgresql.conf")).orElse(new ArrayList<>())) {
			Matcher matcher = pattern.matcher(line);
			if (matcher.find()) {
				value = matcher.group(1);
			}
		}
		return value;
	}

	/** Sets "key = value" in postgresql.conf, keeping the previous file as postgresql.conf.backup. */
	public static boolean writePostgresPropertyToFile(@NonNull String serverHome, @NonNull String key, @NonNull String value) {
		return setLine(postgresFile(serverHome, "postgresql.conf"), "^\\s*" + Pattern.quote(key) + "\\s*=.*",
				key + " = " + value, true);
	}

	public static void revertPostgresPropertyFile(@NonNull String serverHome) {
		revert(postgresFile(serverHome, "postgresql.conf"), false);
	}

	/** Lets the standby replicate from this node with the master's database user. */
	public static boolean writePostgresHostBasedAuthenticationPropertyToFile(@NonNull String serverHome,
			@NonNull HAConfiguration haConfiguration) {
		try {
			return DataBaseFilesUpdater.writePostgresHostBasedAuthenticationPropertyToFile(serverHome,
					haConfiguration.getStandbyServerFQDN(), haConfiguration.getMasterServerDatabaseUserName());
		} catch (IOException ioEx) {
			LOGGER.error("Unable to update pg_hba.conf", ioEx);
			return false;
		}
	}

	public static void revertPostgresHostBasedAuthenticationFile(@NonNull String serverHome) {
		revert(postgresFile(serverHome, "pg_hba.conf"), false);
	}

	/**
	 * Makes the database a standby of the other node: the master node when this is the standby, else
	 * the standby. As PostgreSQL 12+ wants it: standby.signal, and the former recovery.conf settings in
	 * postgresql.auto.conf. Promotion is triggered by failover_trigger.file.
	 */
	public static boolean writePostgresRecoveryFile(@NonNull String serverHome, @NonNull HAConfiguration haConfiguration,
			boolean isStandbyNode) {
		String host = isStandbyNode ? haConfiguration.getMasterServerFQDN() : haConfiguration.getStandbyServerFQDN();
		int port = isStandbyNode ? haConfiguration.getMasterServerDatabaseListenPort()
				: haConfiguration.getStandbyServerDBListenPort();
		String trigger = postgresFile(serverHome, "failover_trigger.file").getAbsolutePath().replace('\\', '/');
		List<String> lines = readLines(postgresFile(serverHome, "postgresql.auto.conf")).orElse(new ArrayList<>());
		lines.removeIf(line -> line.matches("\\s*(primary_conninfo|promote_trigger_file|recovery_target_timeline)\\s*=.*"));
		lines.addAll(Arrays.asList("primary_conninfo = 'host=" + host + " port=" + port + " user="
						+ haConfiguration.getMasterServerDatabaseUserName() + "'",
				"promote_trigger_file = '" + trigger + "'", "recovery_target_timeline = 'latest'"));
		return replaceFile(postgresFile(serverHome, "postgresql.auto.conf"), lines, true)
				&& replaceFile(postgresFile(serverHome, "standby.signal"), new ArrayList<>(), true);
	}

	/** Puts back the postgresql.auto.conf and standby.signal of before the last write, or removes new ones. */
	public static void revertPostgresRecoveryFile(@NonNull String serverHome) {
		revert(postgresFile(serverHome, "postgresql.auto.conf"), true);
		revert(postgresFile(serverHome, "standby.signal"), true);
	}

	/** The standby's dbvault.ks: its own database at the standby port, with the master's (encrypted) credentials. */
	public static boolean writeDBVaultFile(@NonNull String serverHome, @NonNull HAConfiguration haConfiguration) {
		String vaultFile = AppProperties.getDBVaultFile(serverHome);
		Properties props = new Properties();
		try (FileReader reader = new FileReader(vaultFile)) {
			props.load(reader);
		} catch (IOException ioEx) {
			// no vault yet
		}
		if (haConfiguration.getMasterServerDatabaseUserName() == null || haConfiguration.getMasterServerDatabaseUserPasswd() == null) {
			return false;
		}
		props.setProperty(DatabaseUtil.DB_PROPS_HOST_KEY, "localhost");
		props.setProperty(DatabaseUtil.DB_PROPS_PORT_KEY, haConfiguration.getStandbyServerDBListenPort() + "");
		props.setProperty(DatabaseUtil.DB_PROPS_IDENTITY_KEY, haConfiguration.getMasterServerDatabaseUserName());
		props.setProperty(DatabaseUtil.DB_PROPS_SECRET_KEY, haConfiguration.getMasterServerDatabaseUserPasswd());
		return generateConfigurationFile(vaultFile, props);
	}

	// ---------------------------------------------------------------- index server

	/** Value of a top-level "key: value" line of the index server's config/elasticsearch.yml, or null. */
	public static @Nullable String readIndexServerPropertyFromFile(@NonNull String serverHome, @NonNull String key) {
		Pattern pattern = Pattern.compile("^" + Pattern.quote(key) + "\\s*:(.*)$");
		for (String line : readLines(indexServerFile(serverHome)).orElse(new ArrayList<>())) {
			Matcher matcher = pattern.matcher(line);
			if (matcher.matches()) {
				String value = matcher.group(1).replaceFirst("\\s+#.*$", "").trim();
				boolean quoted = value.length() > 1 && (value.charAt(0) == '"' || value.charAt(0) == '\'')
						&& value.charAt(value.length() - 1) == value.charAt(0);
				return quoted ? value.substring(1, value.length() - 1) : value;
			}
		}
		return null;
	}

	public static boolean writeIndexServerPropertyToFile(@NonNull String serverHome, @NonNull String key, @NonNull String value) {
		return setLine(indexServerFile(serverHome), "^" + Pattern.quote(key) + "\\s*:.*", key + ": " + value, false);
	}

	// ---------------------------------------------------------------- web server (Tomcat server.xml)

	/**
	 * [http, https] ports of the first plain and first secure HTTP connector of server.xml; a port
	 * not found is 0, which callers replace with their default.
	 */
	public static @NonNull Optional<List<Integer>> readHttpPortsFromFile(@NonNull String serverHome) {
		List<Integer> ports = new ArrayList<>(Arrays.asList(0, 0));
		Document doc = readXml(webServerFile(serverHome));
		if (doc != null) {
			for (int slot = 0; slot < 2; slot++) {
				Element connector = findConnector(doc, slot == 1);
				if (connector != null) {
					ports.set(slot, AppProperties.getStringAsIntOrDefault(connector.getAttribute("port"), 0));
				}
			}
		}
		return Optional.of(ports);
	}

	/** Sets the [http, https] connector ports of server.xml; a slot of 0 or less is left as it is. */
	public static boolean writeHttpPortsToFile(@NonNull String serverHome, @NonNull List<Integer> ports) {
		File file = webServerFile(serverHome);
		Document doc = readXml(file);
		if (doc == null) {
			return false;
		}
		for (int slot = 0; slot < 2 && slot < ports.size(); slot++) {
			if (ports.get(slot) != null && ports.get(slot) > 0) {
				Element connector = findConnector(doc, slot == 1);
				if (connector == null) {
					return false;
				}
				connector.setAttribute("port", ports.get(slot).toString());
			}
		}
		return writeXml(file, doc);
	}

	/** Points the keystoreFile of each secure connector of server.xml at the same file name under conf/secure. */
	public static boolean writeKeystorePath(@NonNull String serverHome) {
		File file = webServerFile(serverHome);
		Document doc = readXml(file);
		if (doc == null) {
			return false;
		}
		NodeList connectors = doc.getElementsByTagName("Connector");
		for (int i = 0; i < connectors.getLength(); i++) {
			Element connector = (Element) connectors.item(i);
			String keystore = connector.getAttribute("keystoreFile");
			if (isSecure(connector) && !keystore.isEmpty()) {
				connector.setAttribute("keystoreFile",
						AppProperties.getSecureDirectoryPath(serverHome) + File.separator + new File(keystore).getName());
			}
		}
		return writeXml(file, doc);
	}

	// ---------------------------------------------------------------- event gateway (mcell.dir)

	/** Port of the ts_event_gateway entry of conf/mcell.dir, or null. */
	public static @Nullable String readEventGatewayPortFromFile(@NonNull String serverHome) {
		String[] fields = findEventGatewayEntry(serverHome);
		return fields == null ? null : fields[3].substring(fields[3].lastIndexOf(':') + 1);
	}

	/** Encryption key of the ts_event_gateway entry of conf/mcell.dir, or null. */
	public static @Nullable String readEventGatewayEncryptionKeyFromFile(@NonNull String serverHome) {
		String[] fields = findEventGatewayEntry(serverHome);
		return fields == null ? null : fields[2];
	}

	/** Sets the port of the ts_event_gateway entry; false when there is no such entry. */
	public static boolean writeEventGatewayPropertyToFile(@NonNull String serverHome, @NonNull String port) {
		String[] fields = findEventGatewayEntry(serverHome);
		if (fields == null) {
			return false;
		}
		fields[3] = fields[3].substring(0, fields[3].lastIndexOf(':') + 1) + port;
		return editLines(cellDirFile(serverHome), lines -> {
			lines.replaceAll(line -> isEventGatewayEntry(line) ? String.join("\t", fields) : line);
			return lines;
		}, false);
	}

	// ---------------------------------------------------------------- high availability

	/** Creates conf/ha/ha.master.node or ha.standby.node and removes the other one. */
	public static boolean createMasterOrStandbyDenoteFile(@NonNull String serverHome, boolean isMasterNode) {
		File haFolder = haFile(serverHome, "");
		haFolder.mkdirs();
		new File(haFolder, isMasterNode ? "ha.standby.node" : "ha.master.node").delete();
		try {
			File denoteFile = new File(haFolder, isMasterNode ? "ha.master.node" : "ha.standby.node");
			return denoteFile.exists() || denoteFile.createNewFile();
		} catch (IOException ioEx) {
			LOGGER.error("Unable to create the HA node file", ioEx);
			return false;
		}
	}

	/**
	 * Writes conf/ha/cache.conf, the cache manager's configuration: caches replicated to the other
	 * node over the JGroups stack of conf/ha/cache-jgroups.xml, on the cache replication ports.
	 */
	public static boolean writeCacheConfiguration(@NonNull String serverHome, boolean isMasterNode,
			@NonNull HAConfiguration haConfiguration) {
		File stackFile = haFile(serverHome, "cache-jgroups.xml");
		boolean written = replaceFile(stackFile, jgroupsStack(haConfiguration, isMasterNode,
				haConfiguration.getMasterServerCacheReplicationPort(), haConfiguration.getStandbyServerCacheReplicationPort(), ""),
				false);
		return written && replaceFile(haFile(serverHome, "cache.conf"), Arrays.asList(
				"<infinispan xmlns=\"urn:infinispan:config:8.2\">",
				"  <jgroups><stack-file name=\"ha\" path=\"" + stackFile.getAbsolutePath() + "\"/></jgroups>",
				"  <cache-container default-cache=\"default\">",
				"    <transport stack=\"ha\" cluster=\"" + haConfiguration.getUniqueServerPairName() + "-cache\"/>",
				"    <replicated-cache name=\"default\" mode=\"SYNC\"/>",
				"  </cache-container>",
				"</infinispan>"), false);
	}

	/** Writes conf/ha/leaderselect.conf, the JGroups stack (with locking) of the leader election on the control ports. */
	public static boolean writeLeaderSelectConfiguration(@NonNull String serverHome, boolean isMasterNode,
			@NonNull HAConfiguration haConfiguration) {
		return replaceFile(haFile(serverHome, "leaderselect.conf"), jgroupsStack(haConfiguration, isMasterNode,
				haConfiguration.getMasterServerControlPort(), haConfiguration.getStandbyServerControlPort(),
				"  <CENTRAL_LOCK/>"), false);
	}

	public static @NonNull ConfigurationStepResult updateCSRConfFiletoSetIPv4Stack() {
		return setStackPreference("updateCSRConfFiletoSetIPv4Stack", IPV4_STACK_ARG);
	}

	public static @NonNull ConfigurationStepResult updateCSRConfFiletoSetIPv6Stack() {
		return setStackPreference("updateCSRConfFiletoSetIPv6Stack", IPV6_STACK_ARG);
	}

	// ---------------------------------------------------------------- helpers

	/** Replaces any IP stack preference among the system args of csr.conf with the given one. */
	private static ConfigurationStepResult setStackPreference(String stepName, String systemArg) {
		boolean written = editLines(new File(serverServicesConfFolder + "csr.conf"), lines -> {
			lines.removeIf(line -> line.trim().startsWith(SYSTEM_ARG_PREFIX)
					&& (line.contains(IPV4_STACK_ARG) || line.contains(IPV6_STACK_ARG)));
			int lastNum = 0;
			for (String line : lines) {
				Matcher matcher = Pattern.compile("^\\s*" + Pattern.quote(SYSTEM_ARG_PREFIX) + "(\\d+)\\s*=").matcher(line);
				if (matcher.find()) {
					lastNum = Math.max(lastNum, Integer.parseInt(matcher.group(1)));
				}
			}
			lines.add(SYSTEM_ARG_PREFIX + (lastNum + 1) + "=" + systemArg);
			return lines;
		}, false);
		return written ? new ConfigurationStepResult(stepName, ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS)
				: new ConfigurationStepResult(stepName, ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Unable to update csr.conf");
	}

	private static List<String> jgroupsStack(HAConfiguration haConfiguration, boolean isMasterNode, int masterPort,
			int standbyPort, String extraProtocol) {
		String master = haConfiguration.getMasterServerFQDN();
		String standby = haConfiguration.getStandbyServerFQDN();
		return Arrays.asList("<config xmlns=\"urn:org:jgroups\">",
				"  <TCP bind_addr=\"" + (isMasterNode ? master : standby) + "\" bind_port=\""
						+ (isMasterNode ? masterPort : standbyPort) + "\" port_range=\"0\"/>",
				"  <TCPPING initial_hosts=\"" + master + "[" + masterPort + "]," + standby + "[" + standbyPort
						+ "]\" port_range=\"0\"/>",
				"  <MERGE3/>", "  <FD_SOCK/>", "  <FD_ALL/>", "  <VERIFY_SUSPECT/>",
				"  <pbcast.NAKACK2 use_mcast_xmit=\"false\"/>", "  <UNICAST3/>", "  <pbcast.STABLE/>", "  <pbcast.GMS/>",
				"  <MFC/>", "  <FRAG2/>", extraProtocol, "</config>");
	}

	private static File postgresFile(String serverHome, String name) {
		return new File(AppProperties.getDBDataFolder(serverHome), name);
	}

	private static File indexServerFile(String serverHome) {
		return new File(AppProperties.getServerModuleElasticSearchHomeFolder(serverHome),
				"config" + File.separator + "elasticsearch.yml");
	}

	private static File webServerFile(String serverHome) {
		return new File(AppProperties.getServerModuleTomcatFolder(serverHome), "conf" + File.separator + "server.xml");
	}

	private static File cellDirFile(String serverHome) {
		return new File(AppProperties.getServerConfFolder(serverHome), "mcell.dir");
	}

	private static File haFile(String serverHome, String name) {
		return new File(AppProperties.getServerConfFolder(serverHome) + File.separator + "ha", name);
	}

	private static boolean isEventGatewayEntry(String line) {
		String[] fields = line.trim().split("\\s+");
		return fields.length >= 4 && !fields[0].startsWith("#") && fields[1].equals(EVENT_GATEWAY_NAME)
				&& fields[3].indexOf(':') > 0;
	}

	/** The fields [type, name, key, host:port] of the event gateway entry, or null. */
	private static String[] findEventGatewayEntry(String serverHome) {
		for (String line : readLines(cellDirFile(serverHome)).orElse(new ArrayList<>())) {
			if (isEventGatewayEntry(line)) {
				return line.trim().split("\\s+");
			}
		}
		return null;
	}

	private static boolean isSecure(Element connector) {
		return "true".equalsIgnoreCase(connector.getAttribute("SSLEnabled"))
				|| "https".equalsIgnoreCase(connector.getAttribute("scheme"))
				|| "true".equalsIgnoreCase(connector.getAttribute("secure"));
	}

	/** First HTTP (not AJP) connector that is secure or plain as asked. */
	private static Element findConnector(Document doc, boolean secure) {
		NodeList connectors = doc.getElementsByTagName("Connector");
		for (int i = 0; i < connectors.getLength(); i++) {
			Element connector = (Element) connectors.item(i);
			if (!connector.getAttribute("protocol").toUpperCase().contains("AJP") && isSecure(connector) == secure) {
				return connector;
			}
		}
		return null;
	}

	private static Document readXml(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(file);
		} catch (Exception ex) {
			LOGGER.warn("Unable to read " + file, ex);
			return null;
		}
	}

	private static boolean writeXml(File file, Document doc) {
		try {
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
			return replaceFile(file, Arrays.asList(xml.toString()), false);
		} catch (Exception ex) {
			LOGGER.error("Unable to write " + file, ex);
			return false;
		}
	}

	private static Optional<List<String>> readLines(File file) {
		try {
			return Optional.of(new ArrayList<>(Files.readAllLines(file.toPath())));
		} catch (IOException ioEx) {
			return Optional.empty();
		}
	}

	/** Replaces every line matching the regex with newLine, or appends newLine when none does. */
	private static boolean setLine(File file, String lineRegex, String newLine, boolean keepBackup) {
		return editLines(file, lines -> {
			boolean found = false;
			for (int i = 0; i < lines.size(); i++) {
				if (lines.get(i).matches(lineRegex)) {
					lines.set(i, newLine);
					found = true;
				}
			}
			if (!found) {
				lines.add(newLine);
			}
			return lines;
		}, keepBackup);
	}

	/** Rewrites an existing readable file with the edited lines; false if it can't be read or written. */
	private static boolean editLines(File file, Function<List<String>, List<String>> edit, boolean keepBackup) {
		Optional<List<String>> lines = readLines(file);
		if (!lines.isPresent()) {
			LOGGER.error("Unable to read " + file);
			return false;
		}
		return replaceFile(file, edit.apply(lines.get()), keepBackup);
	}

	/**
	 * Writes the lines to a temporary file next to the target and moves it in place. With keepBackup
	 * the current file, if any, becomes "&lt;file&gt;.backup" and an older backup is dropped.
	 */
	private static boolean replaceFile(File file, List<String> lines, boolean keepBackup) {
		Path tempFile = null;
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			tempFile = Files.createTempFile(file.getAbsoluteFile().getParentFile().toPath(), file.getName(), ".tmp");
			if (file.exists()) { // the edited file keeps its owner and mode (e.g. a database file edited by root)
				Files.copy(file.toPath(), tempFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
			Files.write(tempFile, lines);
			if (keepBackup) {
				File backupFile = new File(file.getPath() + ".backup");
				Files.deleteIfExists(backupFile.toPath());
				if (file.exists()) {
					Files.move(file.toPath(), backupFile.toPath());
				}
			}
			Files.move(tempFile, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException ioEx) {
			LOGGER.error("Unable to write " + file, ioEx);
			try {
				if (tempFile != null) {
					Files.deleteIfExists(tempFile);
				}
			} catch (IOException ignoredEx) {}
			return false;
		}
	}

	/** Moves "&lt;file&gt;.backup" back over the file; without a backup the file is deleted only if asked. */
	private static void revert(File file, boolean deleteWithoutBackup) {
		File backupFile = new File(file.getPath() + ".backup");
		try {
			if (backupFile.exists()) {
				Files.move(backupFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else if (deleteWithoutBackup) {
				Files.deleteIfExists(file.toPath());
			}
		} catch (IOException ioEx) {
			LOGGER.error("Unable to revert " + file, ioEx);
		}
	}
}
