package com.zaldetra.truesight.api.extended.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TSEventQueryCtxTest {

	/** A regular expression query hands its pattern to the index as it is, operators included. */
	@Test
	void regexQueryKeepsItsPattern() {
		TSEventQueryCtx ctx = new TSEventQueryCtx();
		ctx.regexStrQuery("msg", "disk.*full");
		String query = ctx.getQBList().get(0).getQb().toString();
		assertTrue(query.contains("\"value\" : \"disk.*full\""), query);
	}
}
