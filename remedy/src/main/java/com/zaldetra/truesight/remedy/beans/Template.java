package com.zaldetra.truesight.remedy.beans;

/**
 * A reader template, as parsed by TemplateParser and checked by TemplateValidator.
 */
public class Template {
}
