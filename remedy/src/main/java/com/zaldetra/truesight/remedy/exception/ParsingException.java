package com.zaldetra.truesight.remedy.exception;

/**
 * Checked exception thrown by TemplateParser when a template cannot be parsed.
 */
public class ParsingException extends Exception {
}
