package com.zaldetra.truesight.rest.util;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public final class Util {

	private Util() {
	}

	/**
	 * The current time in GMT, in the HTTP date form, e.g. "Tue, 3 Jun 2008 11:05:30 GMT".
	 */
	public static String getCurrentTimeInGMT() {
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
	}
}
