package com.zaldetra.truesight.platform.etl.component.management.utils;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldetra.truesight.standin.SsoServer;

import java.net.ServerSocket;

import javax.net.ssl.SSLException;

import org.junit.jupiter.api.Test;

class HttpClientTest {

	/** A server whose self-signed certificate the JRE does not trust (the sign-in server stand-in's) is not called. */
	@Test
	void untrustedSelfSignedCertificateIsRefused() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		SsoServer.main(new String[] { String.valueOf(port) });
		assertThrows(SSLException.class, () -> HttpClient.getWebServiceCall("https://localhost:" + port + "/atriumsso/"));
	}
}
