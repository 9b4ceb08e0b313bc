package com.zaldetra.truesight.saas.meter.client.response;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

/**
 * Every instance holds a non-null status. The only constructor is private and each caller passes a
 * checked value, so equals, hashCode and toString never test for null.
 */
public final class ImmutableDebugResponse
    extends DebugResponse {
  private final String status;

  private ImmutableDebugResponse(String status) {
    this.status = status;
  }

  /**
   * @return The value of the {@code status} attribute
   */
  @JsonProperty("status")
  @Override
  public String status() {
    return status;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DebugResponse#status() status} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDebugResponse withStatus(String value) {
    // A null value fails this equals check and is then rejected by requireNonNull with a
    // NullPointerException naming "status". An equal value returns this without allocating.
    if (this.status.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "status");
    return new ImmutableDebugResponse(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDebugResponse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDebugResponse
        && equalTo((ImmutableDebugResponse) another);
  }

  private boolean equalTo(ImmutableDebugResponse another) {
    // Comparison is by String content, so two replies with the same status text are equal even as
    // different instances.
    return status.equals(another.status);
  }

  /**
   * Computes a hash code from attributes: {@code status}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // This equals h = 33 * 5381 + status.hashCode(). For status "ok" (hash 3548) that is 177573 +
    // 3548 = 181121. Overflow wraps silently, which is harmless for a hash.
    int h = 5381;
    h += (h << 5) + status.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code DebugResponse} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Prints, for example, DebugResponse{status=ok}. omitNullValues never drops anything here
    // because status is never null.
    return MoreObjects.toStringHelper("DebugResponse")
        .omitNullValues()
        .add("status", status)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends DebugResponse {
    /**
     * Stays null when the JSON has no "status" key or sets it to null.
     */
    String status;
    @JsonProperty("status")
    public void setStatus(String status) {
      this.status = status;
    }
    @Override
    public String status() { throw new UnsupportedOperationException(); } // Will not be called during json serialization
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDebugResponse fromJson(Json json) {
    ImmutableDebugResponse.Builder builder = ImmutableDebugResponse.builder();
    // A missing status is skipped here, so build() below throws IllegalStateException and the
    // whole deserialization fails.
    if (json.status != null) {
      builder.status(json.status);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link DebugResponse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DebugResponse instance
   */
  public static ImmutableDebugResponse copyOf(DebugResponse instance) {
    // An already-immutable input is shared rather than copied, which is sound because none of its
    // fields can change.
    if (instance instanceof ImmutableDebugResponse) {
      return (ImmutableDebugResponse) instance;
    }
    return ImmutableDebugResponse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDebugResponse ImmutableDebugResponse}.
   * <pre>
   * ImmutableDebugResponse.builder()
   *    .status(String) // required {@link DebugResponse#status() status}
   *    .build();
   * </pre>
   * @return A new ImmutableDebugResponse builder
   */
  public static ImmutableDebugResponse.Builder builder() {
    return new ImmutableDebugResponse.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDebugResponse ImmutableDebugResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_STATUS = 0x1L;
    /**
     * There is one bit per required attribute. It starts set and status() clears it, so build()
     * can tell whether status was ever given, even if it was given twice.
     */
    private long initBits = 0x1L;

    private String status;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code DebugResponse} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(DebugResponse instance) {
      Objects.requireNonNull(instance, "instance");
      status(instance.status());
      return this;
    }

    /**
     * Initializes the value for the {@link DebugResponse#status() status} attribute.
     * @param status The value for status 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("status")
    public final Builder status(String status) {
      // Rejecting null here keeps the non-null invariant. A second call simply overwrites the
      // earlier value.
      this.status = Objects.requireNonNull(status, "status");
      initBits &= ~INIT_BIT_STATUS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableDebugResponse ImmutableDebugResponse}.
     * @return An immutable instance of DebugResponse
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableDebugResponse build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDebugResponse(status);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // With status unset the message ends in "[status]".
      if ((initBits & INIT_BIT_STATUS) != 0) attributes.add("status");
      return "Cannot build DebugResponse, some of required attributes are not set " + attributes;
    }
  }
}
