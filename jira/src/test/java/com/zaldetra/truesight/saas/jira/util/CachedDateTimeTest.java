/*
 * Checks that CachedDateTime keeps one instant, shown both as a DateTime and as a Date, and
 * refuses null.
 */
package com.zaldetra.truesight.saas.jira.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

class CachedDateTimeTest {

	@Test
	void givesOneInstantAsDateTimeAndDate() {
		DateTime when = new DateTime(2021, 3, 4, 5, 6, 7, 8);
		CachedDateTime cached = new CachedDateTime(when);
		assertSame(when, cached.get());
		assertEquals(when.getMillis(), cached.toDate().getTime());
		CachedDateTime now = new CachedDateTime();
		// Both views must agree here, which holds only if the instant is taken once and kept
		// rather than read anew at each call.
		assertEquals(now.get().getMillis(), now.toDate().getTime());
		assertThrows(NullPointerException.class, () -> new CachedDateTime(null));
	}
}
