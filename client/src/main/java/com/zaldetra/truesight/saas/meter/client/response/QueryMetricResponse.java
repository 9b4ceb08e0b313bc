/*
 * Abstract response with a status string and a query_metric JSON tree; Jackson deserializes it as
 * the immutable subclass.
 */
package com.zaldetra.truesight.saas.meter.client.response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableQueryMetricResponse.class)
public abstract class QueryMetricResponse implements Response {
  public abstract String status();
  /**
   * Kept as an untyped JsonNode tree; the builder rejects null.
   */
  public abstract JsonNode query_metric();
}
