// Stand-in for the cell client SDK's cell directory (the SDK is not served by any registry): the
// cells and gateways listed in the directory file mcell.dir, one a line,
//   <type> <name> <encryption key> <host>:<port>
// fields separated by tabs or blanks, e.g. "cell	cellA	mc	host1:1828"; <type> is "cell" or
// "gateway.<kind>". Blank lines and lines starting with '#' are skipped, other unreadable lines are
// skipped with a warning. The file is read again whenever its time or length changes.
package com.zaldetra.sms.imapi;

import java.io.File;
import java.io.IOException;
import java.lang.System.Logger.Level;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerDir {

	private static final System.Logger LOGGER = System.getLogger(ServerDir.class.getName());

	private final File file;
	private long readVersion = -1;
	private Map<String, ServerInfo> servers = Map.of();

	public ServerDir(File file) {
		this.file = file;
	}

	/** The entry of that name, null when the directory has none. */
	public synchronized ServerInfo getServerInfo(String name) {
		long version = file.lastModified() * 31 + file.length();
		if (version != readVersion) {
			try {
				Map<String, ServerInfo> read = new HashMap<>();
				for (String line : file.isFile() ? Files.readAllLines(file.toPath()) : List.<String>of()) {
					String[] f = line.trim().split("\\s+");
					int colon = f.length == 4 ? f[3].lastIndexOf(':') : -1;
					if (colon > 0 && f[3].substring(colon + 1).matches("\\d{1,5}")) {
						read.put(f[1], new ServerInfo(f[0], f[2], f[3].substring(0, colon),
								Integer.parseInt(f[3].substring(colon + 1))));
					} else if (!line.isBlank() && !line.trim().startsWith("#")) {
						LOGGER.log(Level.WARNING, "Skipping unreadable line of " + file + ": " + line);
					}
				}
				servers = read;
				readVersion = version;
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Cannot read " + file + ", keeping the entries read before", e);
			}
		}
		return servers.get(name);
	}
}
