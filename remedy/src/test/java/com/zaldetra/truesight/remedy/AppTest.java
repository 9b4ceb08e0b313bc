/*
 * Runs App.main with no arguments and expects standard output to be exactly hi plus one line
 * separator.
 */
package com.zaldetra.truesight.remedy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class AppTest {

	@Test
	void printsGreeting() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		// Restoring in finally stops a throw from main leaving System.out redirected.
		try {
			App.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("hi" + System.lineSeparator(), buf.toString());
	}
}
