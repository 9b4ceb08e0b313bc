/*
 * Writes configuration files into a temporary home, runs the writers over them, and reads the
 * files back. One test saves the HTTP port in Tomcat's server.xml and reads both web ports back
 * through PortsManager. The other adds a standby's replication entry to pg_hba.conf and compares
 * the exact lines left behind.
 */
package com.zaldetra.truesight.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.truesight.api.install.ConfigurationStepResult;
import com.zaldetra.truesight.api.install.DataBaseFilesUpdater;
import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.install.ports.PortsManager.PortComponent;
import com.zaldetra.truesight.api.properties.AppProperties;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerUtilTest {

	/** The web server ports live in Tomcat's server.xml; saving the HTTP port must keep the HTTPS one. */
	@Test
	void savedHttpPortIsReadBackAndHttpsPortIsKept(@TempDir Path home) throws Exception {
		Path conf = Files.createDirectories(home.resolve("modules/tomcat/conf"));
		// Both HTTP connectors have protocol HTTP/1.1 and differ only by SSLEnabled, so saving
		// 9090 must change the plain one and leave the 8443 one as it was.
		Files.write(conf.resolve("server.xml"), Arrays.asList("<Server><Service>",
				"<Connector port=\"8009\" protocol=\"AJP/1.3\"/>",
				"<Connector port=\"8080\" protocol=\"HTTP/1.1\"/>",
				"<Connector port=\"8443\" protocol=\"HTTP/1.1\" SSLEnabled=\"true\"/>",
				"</Service></Server>"));
		String tsHome = home.toString();

		assertEquals(ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS, PortsManager.saveConfiguredPort(tsHome, PortComponent.WEBSRV_HTTP, 9090).getResultState());
		assertEquals(9090, PortsManager.getConfiguredPortOrDefault(tsHome, PortComponent.WEBSRV_HTTP));
		assertEquals(8443, PortsManager.getConfiguredPortOrDefault(tsHome, PortComponent.WEBSRV_HTTPS));
	}

	/** The replication entry of the HA standby replaces this user's entry alone, not another user's. */
	@Test
	void replicationEntryOfAnotherUserIsKept(@TempDir Path home) throws Exception {
		String tsHome = home.toString();
		Path hba = Files.createDirectories(Paths.get(AppProperties.getDBDataFolder(tsHome))).resolve("pg_hba.conf");
		// The server temp folder is created along with the data folder, so the writer runs in a
		// home where both exist.
		Files.createDirectories(Paths.get(AppProperties.getServerTempFolder(tsHome)));
		Files.write(hba, Arrays.asList("host replication tsuser 10.0.0.1/32 md5", "host replication ts 10.0.0.2/32 md5"));

		assertTrue(DataBaseFilesUpdater.writePostgresHostBasedAuthenticationPropertyToFile(tsHome, "standby.example.com", "ts"));
		// The tsuser line stays even though its user name starts with "ts". The exact ts line is
		// commented out with '#'. The new hostnossl trust entry for the standby host is appended
		// last.
		assertEquals(Arrays.asList("host replication tsuser 10.0.0.1/32 md5", "#host replication ts 10.0.0.2/32 md5",
				"hostnossl replication ts standby.example.com trust"), Files.readAllLines(hba));
	}
}
