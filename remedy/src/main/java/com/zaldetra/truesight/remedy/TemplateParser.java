/*
 * Builds a Template from JSON, given either as text or as a file path.
 */
package com.zaldetra.truesight.remedy;

import com.zaldetra.truesight.remedy.beans.Template;
import com.zaldetra.truesight.remedy.exception.ParsingException;

public interface TemplateParser {

	Template readParseConfigJson(String jsonString) throws ParsingException;
	/**
	 * Both methods report failure through the same checked ParsingException.
	 */
	Template readParseConfigFile(String jsonFilePath) throws ParsingException;
}
