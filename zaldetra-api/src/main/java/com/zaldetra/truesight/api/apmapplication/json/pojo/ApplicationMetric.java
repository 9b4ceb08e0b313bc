package com.zaldetra.truesight.api.apmapplication.json.pojo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The "applicationMetrics" object of an AppVis application: the TOTAL_USERS and IMPACTED_USERS
 * counts of Metric.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationMetric extends Metric {
}
