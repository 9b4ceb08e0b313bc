package com.zaldetra.truesight.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.install.ports.PortsManager.PortComponent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerUtilTest {

	/** The web server ports live in Tomcat's server.xml; saving the HTTP port must keep the HTTPS one. */
	@Test
	void savedHttpPortIsReadBackAndHttpsPortIsKept(@TempDir Path home) throws Exception {
		Path conf = Files.createDirectories(home.resolve("modules/tomcat/conf"));
		Files.write(conf.resolve("server.xml"), Arrays.asList("<Server><Service>",
				"<Connector port=\"8009\" protocol=\"AJP/1.3\"/>",
				"<Connector port=\"8080\" protocol=\"HTTP/1.1\"/>",
				"<Connector port=\"8443\" protocol=\"HTTP/1.1\" SSLEnabled=\"true\"/>",
				"</Service></Server>"));
		String tsHome = home.toString();

		assertEquals(1, PortsManager.saveConfiguredPort(tsHome, PortComponent.WEBSRV_HTTP, 9090).getResultState());
		assertEquals(9090, PortsManager.getConfiguredPortOrDefault(tsHome, PortComponent.WEBSRV_HTTP));
		assertEquals(8443, PortsManager.getConfiguredPortOrDefault(tsHome, PortComponent.WEBSRV_HTTPS));
	}
}
