package com.zaldetra.truesight.api.processmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.truesight.api.processmgr.InitProcess.ProcessType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessProxyTest {

	/**
	 * "process status csr" must find a CSR this JVM did not launch, by its own command-line marker
	 * even after the other proxies were made.
	 */
	@Test
	void csrLaunchedElsewhereIsRunning(@TempDir Path home) throws Exception {
		Process csr = new ProcessBuilder("bash", "-c", "exec -a 'java -Dapp.name=CSR' sleep 60").start();
		try {
			InitProcess initProcess = new InitProcess(home.toString(), false);
			initProcess.getPID(ProcessType.COMMON_SERVICES_RUNTIME);
			initProcess.getPID(ProcessType.INDEX_SERVER);
			initProcess.getPID(ProcessType.TRAY_APP);
			assertTrue(initProcess.isProcessAlive(ProcessType.COMMON_SERVICES_RUNTIME));
			assertNotEquals(-1, initProcess.getPID(ProcessType.COMMON_SERVICES_RUNTIME));
		} finally {
			csr.destroyForcibly();
		}
	}

	/** A service conf file's keys are matched in any case, and each value is read under its own key. */
	@Test
	void confKeysInAnyCaseKeepTheirValues(@TempDir Path home) throws Exception {
		Path conf = Files.writeString(home.resolve("csr.conf"), "VM.Args.System.1=-Dapp.name=CSR\n");
		ProcessConfigurationFile pcf = ProcessConfigurationFile.loadFile(home.toString(), conf.toString()).get();
		assertEquals(List.of("-Dapp.name=CSR"), pcf.getSystemArgsList().get());
	}
}
