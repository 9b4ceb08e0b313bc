package com.zaldetra.truesight.api.apmapplication.json.pojo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A node in the "addedNodes" list of an AppVis application delta. No field of it is read
 * yet, so every JSON field is skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APMNode {
}
