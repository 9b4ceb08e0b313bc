/*
 * Builds a data/pgsql folder under a temporary home, with a postgresql.auto.conf that holds an old
 * primary_conninfo. It then runs the standby initialization against a configured master host, port
 * and user. It checks the success state, the standby.signal marker and the rewritten settings.
 */
package com.zaldetra.truesight.api.install.highavailability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.truesight.api.install.ConfigurationStepResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HAConfigurationManagerTest {

	/** "ha sbreconfigure" must leave this database a standby of the master, as PostgreSQL 15 reads it. */
	@Test
	void standbyReconfigureKeepsTheStandbySettings(@TempDir Path home) throws Exception {
		Path pgsql = Files.createDirectories(home.resolve("data/pgsql"));
		// The old primary_conninfo must be replaced in place, because the assertion below expects
		// the new line second, right after the header comment.
		Files.write(pgsql.resolve("postgresql.auto.conf"), Arrays.asList("# ALTER SYSTEM", "primary_conninfo = 'host=old'"));
		HAConfiguration haConfiguration = new HAConfiguration();
		haConfiguration.setMasterServerFQDN("master.example");
		haConfiguration.setMasterServerDatabaseListenPort(15432);
		haConfiguration.setMasterServerDatabaseUserName("truesight");

		ConfigurationStepResult result = HAConfigurationManager.standbyNodeInitializeDBForReplication(home.toString(), haConfiguration);

		assertEquals(ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS, result.getResultState());
		assertTrue(Files.exists(pgsql.resolve("standby.signal")));
		List<String> autoConf = Files.readAllLines(pgsql.resolve("postgresql.auto.conf"));
		assertEquals(Arrays.asList("# ALTER SYSTEM", "primary_conninfo = 'host=master.example port=15432 user=truesight'"),
				autoConf.subList(0, 2));
		// The timeline setting is checked only by membership, so the test accepts it anywhere in
		// the file.
		assertTrue(autoConf.contains("recovery_target_timeline = 'latest'"), autoConf.toString());
	}
}
