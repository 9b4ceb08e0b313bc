package com.zaldetra.truesight.api.apmapplication.json.pojo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An entry of the "groupsInfo" list of the AppVis application payload. No field of it is read
 * yet, so every JSON field is skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupInfo {
}
