package com.zaldetra.truesight.remedy.exception;

/**
 * Checked exception thrown by TemplateValidator for an invalid template.
 */
public class ValidationException extends Exception {
}
