package com.zaldetra.truesight.saas.meter.client.response;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

/**
 * Immutable value of a metric query response. Both fields are required and never null after
 * construction.
 */
@SuppressWarnings({"all"})
public final class ImmutableQueryMetricResponse extends QueryMetricResponse {
  private final String status;
  // The JSON node is stored as given, without a copy, so equality and hashing follow the node's
  // own equals and hashCode.
  private final JsonNode query_metric;

  private ImmutableQueryMetricResponse(String status, JsonNode query_metric) {
    this.status = status;
    this.query_metric = query_metric;
  }

  /**
   * @return The value of the {@code status} attribute
   */
  @Override
  @JsonProperty("status")
  public String status() {
    return status;
  }

  /**
   * @return The value of the {@code query_metric} attribute
   */
  @Override
  @JsonProperty("query_metric")
  public JsonNode query_metric() {
    return query_metric;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link QueryMetricResponse#status() status} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableQueryMetricResponse withStatus(String value) {
    // A null value makes equals return false, so the next line rejects it with a
    // NullPointerException naming "status".
    if (this.status.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "status");
    return new ImmutableQueryMetricResponse(newValue, this.query_metric);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link QueryMetricResponse#query_metric() query_metric} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for query_metric
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableQueryMetricResponse withQuery_metric(JsonNode value) {
    // Only a reference check: a different node with equal content still yields a new instance.
    if (this.query_metric == value) return this;
    JsonNode newValue = Objects.requireNonNull(value, "query_metric");
    return new ImmutableQueryMetricResponse(this.status, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableQueryMetricResponse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableQueryMetricResponse
        && equalTo((ImmutableQueryMetricResponse) another);
  }

  // Both fields are non-null by construction, so they are compared without null checks.
  private boolean equalTo(ImmutableQueryMetricResponse another) {
    return status.equals(another.status)
        && query_metric.equals(another.query_metric);
  }

  /**
   * Computes a hash code from attributes: {@code status}, {@code query_metric}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Same scheme as h = 33 * h + x with int overflow wrapping, for example 5381 * 33 + 7 = 177580
    // for a status hash of 7.
    int h = 5381;
    h += (h << 5) + status.hashCode();
    h += (h << 5) + query_metric.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code QueryMetricResponse} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("QueryMetricResponse")
        .omitNullValues()
        .add("status", status)
        .add("query_metric", query_metric)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends QueryMetricResponse {
    /**
     * Filled by Jackson through the setters. A missing key leaves its field null, which fromJson
     * then skips.
     */
    String status;
    JsonNode query_metric;

    @JsonProperty("status")
    public void setStatus(String status) {
      this.status = status;
    }

    @JsonProperty("query_metric")
    public void setQuery_metric(JsonNode query_metric) {
      this.query_metric = query_metric;
    }

    @Override
    public String status() { throw new UnsupportedOperationException(); }

    @Override
    public JsonNode query_metric() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableQueryMetricResponse fromJson(Json json) {
    Builder builder = builder();
    if (json.status != null) {
      builder.status(json.status);
    }
    // Skipping a null node here leaves the query_metric bit set, so build reports it as missing.
    if (json.query_metric != null) {
      builder.query_metric(json.query_metric);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link QueryMetricResponse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable QueryMetricResponse instance
   */
  public static ImmutableQueryMetricResponse copyOf(QueryMetricResponse instance) {
    // Returned as is because an existing instance is already immutable.
    if (instance instanceof ImmutableQueryMetricResponse) {
      return (ImmutableQueryMetricResponse) instance;
    }
    return ImmutableQueryMetricResponse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableQueryMetricResponse ImmutableQueryMetricResponse}.
   * <pre>
   * ImmutableQueryMetricResponse.builder()
   *    .status(String) // required {@link QueryMetricResponse#status() status}
   *    .query_metric(com.fasterxml.jackson.databind.JsonNode) // required {@link QueryMetricResponse#query_metric() query_metric}
   *    .build();
   * </pre>
   * @return A new ImmutableQueryMetricResponse builder
   */
  public static ImmutableQueryMetricResponse.Builder builder() {
    return new ImmutableQueryMetricResponse.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableQueryMetricResponse ImmutableQueryMetricResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * One bit per required attribute; 0x3 is both bits set. With only status set, initBits is 0x2,
     * and build lists [query_metric].
     */
    private static final long INIT_BIT_STATUS = 0x1L;
    private static final long INIT_BIT_QUERY_METRIC = 0x2L;
    private long initBits = 0x3L;

    private String status;
    private JsonNode query_metric;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code QueryMetricResponse} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(QueryMetricResponse instance) {
      // Both accessors must return non-null values, or the setters below throw a
      // NullPointerException.
      Objects.requireNonNull(instance, "instance");
      status(instance.status());
      query_metric(instance.query_metric());
      return this;
    }

    /**
     * Initializes the value for the {@link QueryMetricResponse#status() status} attribute.
     * @param status The value for status 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("status")
    public final Builder status(String status) {
      this.status = Objects.requireNonNull(status, "status");
      initBits &= ~INIT_BIT_STATUS;
      return this;
    }

    /**
     * Initializes the value for the {@link QueryMetricResponse#query_metric() query_metric} attribute.
     * @param query_metric The value for query_metric 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("query_metric")
    public final Builder query_metric(JsonNode query_metric) {
      this.query_metric = Objects.requireNonNull(query_metric, "query_metric");
      initBits &= ~INIT_BIT_QUERY_METRIC;
      return this;
    }

    /**
     * Builds a new {@link ImmutableQueryMetricResponse ImmutableQueryMetricResponse}.
     * @return An immutable instance of QueryMetricResponse
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableQueryMetricResponse build() {
      // Any remaining bit means a required attribute was never set, so the builder refuses to
      // create a partial value.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableQueryMetricResponse(status, query_metric);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_STATUS) != 0) attributes.add("status");
      if ((initBits & INIT_BIT_QUERY_METRIC) != 0) attributes.add("query_metric");
      return "Cannot build QueryMetricResponse, some of required attributes are not set " + attributes;
    }
  }
}
