package com.zaldetra.truesight.api.apmapplication.json.pojo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A relationship in the "addedRelationships" list of an AppVis application delta. No field of it is read
 * yet, so every JSON field is skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationNodeRelationship {
}
