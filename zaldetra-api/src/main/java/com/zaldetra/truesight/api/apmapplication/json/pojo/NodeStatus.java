package com.zaldetra.truesight.api.apmapplication.json.pojo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The status of one node in an AppVis status update message. No field of it is read
 * yet, so every JSON field is skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeStatus {
}
