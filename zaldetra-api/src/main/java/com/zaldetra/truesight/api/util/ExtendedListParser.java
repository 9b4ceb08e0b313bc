/*
 * Adds setters for the separator and input string to ListParser's iteration.
 */
package com.zaldetra.truesight.api.util;

public interface ExtendedListParser extends ListParser {
	public void setSeparator(char separator);

	public void setValueTobeParsed(String value);

}
