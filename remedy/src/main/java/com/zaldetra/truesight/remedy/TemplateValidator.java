/*
 * Checks a Template and returns a boolean; it may also throw ValidationException.
 */
package com.zaldetra.truesight.remedy;

import com.zaldetra.truesight.remedy.beans.Template;
import com.zaldetra.truesight.remedy.exception.ValidationException;

public interface TemplateValidator {

	public boolean validate(Template template) throws ValidationException;
}
