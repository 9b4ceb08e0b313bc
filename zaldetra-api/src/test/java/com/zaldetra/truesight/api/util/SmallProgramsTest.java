/*
 * Runs some main methods with System.out sent to a buffer and compares what each prints with a
 * fixed text. printed() swaps the stream in, runs the lambda, and puts the old stream back in
 * finally, so a main that throws cannot leave the buffer in place.
 */
package com.zaldetra.truesight.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldetra.truesight.api.dto.usermgmt.domain.RbacObjectDetailsForUI;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The mains run as the README gives them: what each prints. */
class SmallProgramsTest {

	/**
	 * Like Runnable, but allowed to throw checked exceptions, so a lambda that calls a main
	 * declaring them still compiles.
	 */
	private interface Main {
		void run() throws Exception;
	}

	private static String printed(Main main) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		// Trimmed so that trailing whitespace, such as a final line break, does not take part in
		// the comparison.
		return out.toString("UTF-8").trim();
	}

	@Test
	void credentialsHashPrintsMd5OfPronet() throws Exception {
		assertEquals("Encrypyted String:>1CD7370892871AC2BF5FABB44C6C282F", printed(() -> CredentialsManagerUtil.main()));
	}

	@Test
	void barocNotesListPrintsTheNotesInOrder() throws Exception {
		assertEquals("[" + note(0x549ce9f0L, "note 3 added") + ", " + note(0x549ce9e9L, "note 2 added") + ", "
				+ note(0x549b9e86L, "note 1 added") + "]", printed(() -> BarocListParser.main(new String[0])));
	}

	private static String note(long seconds, String content) {
		// Seconds times 1000 gives Date's milliseconds, and the expected text uses Date's own
		// toString, so it depends on the JVM's default time zone.
		return "LogsNotesVO [date=" + new Date(seconds * 1000) + ", source=admin, content=" + content + "]";
	}

	@Test
	void rbacDetailsPrintsJson() throws Exception {
		assertEquals("{\"unrestrictedAccess\":false,\"rbacObjectsperSource\":{\"BPPM1\":[{\"id\":\"1\",\"rowId\":null,"
				+ "\"name\":\"object-1\",\"componentId\":null,\"componentType\":null}]}}",
				printed(() -> RbacObjectDetailsForUI.main(new String[0])));
	}
}
