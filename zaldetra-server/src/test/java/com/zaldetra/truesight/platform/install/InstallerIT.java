package com.zaldetra.truesight.platform.install;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The installer and the service wrapper, each on a home of its own laid out by bin/make-home.sh, run
 * as root in new mount, network and process namespaces: /etc (where the service is registered) and
 * PostgreSQL's socket folder are private there, every port is free, and the wrapper's process
 * lookups (pgrep -f, kill -9) see only the processes of the test.
 */
class InstallerIT {

	@Test
	void installsOnAFreshHomeThenUninstalls() throws Exception {
		String out = inNamespaces("\"$R/bin/make-home.sh\" --no-database \"$H\" >/dev/null || exit 1\n"
				+ "cfg() { \"$H/modules/jre/bin/java\" -cp \"$H/lib/boot/*:$H/lib/*\" "
				+ "com.zaldetra.truesight.api.install.ServerConfigurator --home \"$H\" \"$@\" | grep '^\\['; }\n"
				+ "printf 'postgres\\nsecret\\n\\n' | cfg impersonate=truesight\n"
				+ "grep -qxF \"   start_daemon -u 'truesight' '$H/bin/.svcwrapper.sh' \\$1 '$H' &\" /etc/init.d/BMCTSPSSvc"
				+ " && [ -L /etc/rc3.d/S80BMCTSPSSvc ] && echo registered\n"
				+ "cfg uninstall; [ -e /etc/init.d/BMCTSPSSvc ] || echo unregistered\n");
		assertTrue(out.endsWith("[CreateDatabase]:> Success\n[StartDBServer]:> Success\n[Configure-Database]:> Success\n"
				+ "[Service Registration]:> Success\nregistered\n[Service De-Registration]:> Success\nunregistered\n"), out);
	}

	@Test
	void wrapperStartsAndStopsTheServer() throws Exception {
		String out = inNamespaces("\"$R/bin/make-home.sh\" \"$H\" >/dev/null || exit 1\n"
				+ "up() { runuser -u truesight -- \"$H/modules/pgsql/bin/pg_ctl\" -D \"$H/data/pgsql\" status >/dev/null; }\n"
				+ "runuser -u truesight -- \"$H/bin/.svcwrapper.sh\" start \"$H\" >/dev/null 2>&1 & W=$!\n"
				+ "for i in $(seq 60); do up && pgrep -f app.name=CSR >/dev/null && break; sleep 1; done\n"
				+ "up && echo database up; pgrep -f bootstrap.Elasticsearch >/dev/null && echo index server up\n"
				+ "runuser -u truesight -- \"$H/bin/.svcwrapper.sh\" stop \"$H\" >/dev/null 2>&1; wait $W\n"
				+ "up || echo database down; pgrep java >/dev/null || echo no java left\n");
		assertTrue(out.endsWith("database up\nindex server up\ndatabase down\nno java left\n"), out);
	}

	/** Runs the script (sh) in new namespaces as root, with R the repository and H a new home's path. */
	private static String inNamespaces(String script) throws Exception {
		assumeTrue("root".equals(System.getProperty("user.name")), "registers a service and makes namespaces: root only");
		Path dir = Files.createTempDirectory("ts-install-");
		dir.toFile().setExecutable(true, false);
		String prelude = "R='" + Paths.get(System.getProperty("user.dir")).getParent() + "'; H=\"$1/home\"\n"
				+ "ip link set lo up && mkdir \"$1/etc\" && mount -t tmpfs none \"$1/etc\" && mkdir \"$1/etc/u\" \"$1/etc/w\""
				+ " && mount -t overlay overlay -o \"lowerdir=/etc,upperdir=$1/etc/u,workdir=$1/etc/w\" /etc"
				+ " && mkdir -p /run/postgresql && mount -t tmpfs -o mode=1777 none /run/postgresql || exit 1\n";
		// a script file, not sh -c: the wrapper's pgrep -f would find its own markers in the script's command line
		Path scriptFile = Files.write(dir.resolve("it.sh"), (prelude + script).getBytes(StandardCharsets.UTF_8));
		File out = dir.resolve("out.txt").toFile();
		Process process = new ProcessBuilder("unshare", "--kill-child", "-mnpf", "--mount-proc", "sh", scriptFile.toString(),
				dir.toString()).redirectErrorStream(true).redirectOutput(out)
				.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
		if (!process.waitFor(600, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}
}
