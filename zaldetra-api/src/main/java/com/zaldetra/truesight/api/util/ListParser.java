/*
 * Iterator-style string parser; US is character 31, the ASCII unit separator.
 */
package com.zaldetra.truesight.api.util;

public interface ListParser {
	public static final char US = (char) 31;

	public boolean hasNext();

	public String next();

}
