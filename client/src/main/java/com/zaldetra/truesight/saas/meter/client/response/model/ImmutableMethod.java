package com.zaldetra.truesight.saas.meter.client.response.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

/**
 * Immutable Method whose three strings are never null, because the builder and the with methods
 * reject null.
 */
public final class ImmutableMethod extends Method {
  private final String method;
  private final String version;
  private final String description;

  /**
   * Reached only from the builder and the with methods, which have already rejected null.
   */
  private ImmutableMethod(
      String method,
      String version,
      String description) {
    this.method = method;
    this.version = version;
    this.description = description;
  }

  /**
   * @return The value of the {@code method} attribute
   */
  @JsonProperty("method")
  @Override
  public String method() {
    return method;
  }

  /**
   * @return The value of the {@code version} attribute
   */
  @JsonProperty("version")
  @Override
  public String version() {
    return version;
  }

  /**
   * @return The value of the {@code description} attribute
   */
  @JsonProperty("description")
  @Override
  public String description() {
    return description;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Method#method() method} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for method
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMethod withMethod(String value) {
    // A null value fails equals and then requireNonNull, so it throws NullPointerException instead
    // of returning this.
    if (this.method.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "method");
    return new ImmutableMethod(newValue, this.version, this.description);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Method#version() version} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for version
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMethod withVersion(String value) {
    if (this.version.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "version");
    return new ImmutableMethod(this.method, newValue, this.description);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Method#description() description} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for description
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMethod withDescription(String value) {
    if (this.description.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "description");
    return new ImmutableMethod(this.method, this.version, newValue);
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMethod
        && equalTo((ImmutableMethod) another);
  }

  /**
   * Plain equals on each string is enough because no field can be null.
   */
  private boolean equalTo(ImmutableMethod another) {
    return method.equals(another.method)
        && version.equals(another.version)
        && description.equals(another.description);
  }

  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + field hash and wraps on int overflow. The first step gives
    // 177573 plus the hash of method. It uses the same fields as equalTo, so equal objects always
    // hash alike.
    int h = 5381;
    h += (h << 5) + method.hashCode();
    h += (h << 5) + version.hashCode();
    h += (h << 5) + description.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper("Method")
        .omitNullValues()
        .add("method", method)
        .add("version", version)
        .add("description", description)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends Method {
    /**
     * Mutable holder that Jackson fills through the setters. It only carries values into fromJson
     * and is never used as a Method.
     */
    String method;
    String version;
    String description;
    @JsonProperty("method")
    public void setMethod(String method) {
      this.method = method;
    }
    @JsonProperty("version")
    public void setVersion(String version) {
      this.version = version;
    }
    @JsonProperty("description")
    public void setDescription(String description) {
      this.description = description;
    }
    /**
     * The accessors throw because this holder only carries values into fromJson.
     */
    @Override
    public String method() { throw new UnsupportedOperationException(); }
    @Override
    public String version() { throw new UnsupportedOperationException(); }
    @Override
    public String description() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableMethod fromJson(Json json) {
    Builder builder = ImmutableMethod.builder();
    // Fields absent from the JSON are left unset, so build() throws IllegalStateException naming
    // them instead of accepting nulls.
    if (json.method != null) {
      builder.method(json.method);
    }
    if (json.version != null) {
      builder.version(json.version);
    }
    if (json.description != null) {
      builder.description(json.description);
    }
    return builder.build();
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMethod} that have equal attribute values.
   * @return A copy of the provided instance. If instance is already immutable, it is returned as is.
   */
  public static ImmutableMethod copyOf(Method instance) {
    // An ImmutableMethod cannot change, so it is shared instead of copied.
    if (instance instanceof ImmutableMethod) {
      return (ImmutableMethod) instance;
    }
    return ImmutableMethod.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMethod ImmutableMethod}.
   * @return A new ImmutableMethod builder
   */
  public static ImmutableMethod.Builder builder() {
    return new ImmutableMethod.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMethod ImmutableMethod}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_METHOD = 0x1L;
    private static final long INIT_BIT_VERSION = 0x2L;
    private static final long INIT_BIT_DESCRIPTION = 0x4L;
    /**
     * Each of the three required attributes has one bit (0x1 | 0x2 | 0x4 = 0x7). Each setter
     * clears its bit, and build() succeeds only once all are cleared.
     */
    private long initBits = 0x7L;

    private String method;
    private String version;
    private String description;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Method} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Method instance) {
      // Every attribute goes through its setter, so a null from the instance throws
      // NullPointerException.
      Objects.requireNonNull(instance, "instance");
      method(instance.method());
      version(instance.version());
      description(instance.description());
      return this;
    }

    /**
     * Initializes the value for the {@link Method#method() method} attribute.
     * @param method The value for method 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("method")
    public final Builder method(String method) {
      // A later call overwrites an earlier value, and the bit stays cleared.
      this.method = Objects.requireNonNull(method, "method");
      initBits &= ~INIT_BIT_METHOD;
      return this;
    }

    /**
     * Initializes the value for the {@link Method#version() version} attribute.
     * @param version The value for version 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("version")
    public final Builder version(String version) {
      this.version = Objects.requireNonNull(version, "version");
      initBits &= ~INIT_BIT_VERSION;
      return this;
    }

    /**
     * Initializes the value for the {@link Method#description() description} attribute.
     * @param description The value for description 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("description")
    public final Builder description(String description) {
      this.description = Objects.requireNonNull(description, "description");
      initBits &= ~INIT_BIT_DESCRIPTION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableMethod ImmutableMethod}.
     * @return An immutable instance of Method
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableMethod build() {
      // A bit still set names an attribute that was never given, so no instance is built with a
      // null field.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableMethod(method, version, description);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Bits are checked in declaration order. If only method was set, the message ends with
      // [version, description].
      if ((initBits & INIT_BIT_METHOD) != 0) attributes.add("method");
      if ((initBits & INIT_BIT_VERSION) != 0) attributes.add("version");
      if ((initBits & INIT_BIT_DESCRIPTION) != 0) attributes.add("description");
      return "Cannot build Method, some of required attributes are not set " + attributes;
    }
  }
}
