// Stand-in for the cell client SDK's cell directory entry (the SDK is not served by any registry):
// one line of mcell.dir (see ServerDir).
package com.zaldetra.sms.imapi;

public class ServerInfo {

	private final String type;
	private final String encryptionKey;
	private final String host;
	private final int port;

	public ServerInfo(String type, String encryptionKey, String host, int port) {
		this.type = type;
		this.encryptionKey = encryptionKey;
		this.host = host;
		this.port = port;
	}

	/** "cell", or "gateway.<kind>" for a gateway. */
	public String getType() {
		return type;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
