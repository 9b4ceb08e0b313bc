package com.zaldetra.truesight.platform.shell;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One server home for the integration tests, laid out by bin/make-home.sh from the packaged jars,
 * and the launcher run on it (as the service user when the tests run as root).
 */
final class ServerHome {

	private static Path home;

	private ServerHome() {
	}

	static synchronized Path get() throws Exception {
		if (home == null) {
			Path dir = Files.createTempDirectory("ts-it-");
			dir.toFile().setExecutable(true, false);
			dir.toFile().setReadable(true, false);
			Path candidate = dir.resolve("home");
			Path script = Paths.get(System.getProperty("user.dir")).getParent().resolve("bin/make-home.sh");
			Result made = run(600, script.toString(), candidate.toString());
			if (made.code != 0) {
				throw new IllegalStateException("make-home failed: " + made.output);
			}
			home = candidate;
		}
		return home;
	}

	/** Runs tssh.sh with these arguments on the home, and returns its exit code and output. */
	static Result tssh(String... args) throws Exception {
		return run(300, tsshCommand(args));
	}

	/** Starts tssh.sh with these arguments on the home without waiting for it. */
	static Process startTssh(String... args) throws Exception {
		return new ProcessBuilder(tsshCommand(args)).redirectErrorStream(true)
				.redirectOutput(get().resolve("logs/it-tssh.out").toFile())
				.redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null"))).start();
	}

	private static String[] tsshCommand(String... args) throws Exception {
		List<String> command = new ArrayList<>();
		if ("root".equals(System.getProperty("user.name"))) {
			command.addAll(Arrays.asList("runuser", "-u", "truesight", "--"));
		}
		command.add(get().resolve("bin/tssh.sh").toString());
		command.addAll(Arrays.asList(args));
		return command.toArray(new String[0]);
	}

	static Result run(long seconds, String... command) throws IOException, InterruptedException {
		Path out = Files.createTempFile("ts-it-", ".out");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out.toFile())
				.redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null"))).start();
		if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		String output = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
		Files.delete(out);
		return new Result(process.isAlive() ? -1 : process.exitValue(), output);
	}

	static final class Result {
		final int code;
		final String output;

		Result(int code, String output) {
			this.code = code;
			this.output = output;
		}

		@Override
		public String toString() {
			return "exit " + code + ":\n" + output;
		}
	}
}
