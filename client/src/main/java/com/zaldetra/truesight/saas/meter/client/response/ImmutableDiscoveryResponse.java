package com.zaldetra.truesight.saas.meter.client.response;

import com.zaldetra.truesight.saas.meter.client.response.model.Method;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

/**
 * Holds a non-null meterVersion and a non-null, possibly empty list of methods, both fixed at
 * construction.
 */
public final class ImmutableDiscoveryResponse
    extends DiscoveryResponse {
  private final String meterVersion;
  /**
   * Guava's ImmutableList holds no null elements and cannot be changed, so methods() hands it out
   * without a defensive copy.
   */
  private final ImmutableList<Method> methods;

  private ImmutableDiscoveryResponse(String meterVersion, ImmutableList<Method> methods) {
    this.meterVersion = meterVersion;
    this.methods = methods;
  }

  /**
   * @return The value of the {@code meterVersion} attribute
   */
  @JsonProperty("meterVersion")
  @Override
  public String meterVersion() {
    return meterVersion;
  }

  /**
   * @return The value of the {@code methods} attribute
   */
  @JsonProperty("methods")
  @Override
  public ImmutableList<Method> methods() {
    return methods;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DiscoveryResponse#meterVersion() meterVersion} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for meterVersion
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiscoveryResponse withMeterVersion(String value) {
    // A null value fails equals and is then rejected by requireNonNull. An equal version returns
    // this unchanged.
    if (this.meterVersion.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "meterVersion");
    return new ImmutableDiscoveryResponse(newValue, this.methods);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link DiscoveryResponse#methods() methods}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDiscoveryResponse withMethods(Method... elements) {
    // ImmutableList.copyOf throws NullPointerException if the array or any element is null. There
    // is no identity shortcut here, so a new instance is always returned.
    ImmutableList<Method> newValue = ImmutableList.copyOf(elements);
    return new ImmutableDiscoveryResponse(this.meterVersion, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link DiscoveryResponse#methods() methods}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of methods elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDiscoveryResponse withMethods(Iterable<? extends Method> elements) {
    // Only the very same list instance short-circuits. An equal list held in another instance is
    // still copied into a new object.
    if (this.methods == elements) return this;
    ImmutableList<Method> newValue = ImmutableList.copyOf(elements);
    return new ImmutableDiscoveryResponse(this.meterVersion, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDiscoveryResponse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDiscoveryResponse
        && equalTo((ImmutableDiscoveryResponse) another);
  }

  private boolean equalTo(ImmutableDiscoveryResponse another) {
    // List equality is element by element in order, so the same methods in another order make two
    // responses unequal.
    return meterVersion.equals(another.meterVersion)
        && methods.equals(another.methods);
  }

  /**
   * Computes a hash code from attributes: {@code meterVersion}, {@code methods}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // h = 33 * (33 * 5381 + meterVersion.hashCode()) + methods.hashCode(). An empty methods list
    // adds 1, per the List hash contract.
    int h = 5381;
    h += (h << 5) + meterVersion.hashCode();
    h += (h << 5) + methods.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code DiscoveryResponse} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("DiscoveryResponse")
        .omitNullValues()
        .add("meterVersion", meterVersion)
        .add("methods", methods)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends DiscoveryResponse {
    String meterVersion;
    /**
     * Defaults to an empty list, so a reply without "methods" yields an empty list rather than
     * null.
     */
    List<Method> methods = ImmutableList.of();
    @JsonProperty("meterVersion")
    public void setMeterVersion(String meterVersion) {
      this.meterVersion = meterVersion;
    }
    @JsonProperty("methods")
    public void setMethods(List<Method> methods) {
      // An explicit JSON null lands here as null. fromJson then skips it, which also gives an
      // empty list.
      this.methods = methods;
    }
    @Override
    public String meterVersion() { throw new UnsupportedOperationException(); } // Will not be called during json serialization
    @Override
    public List<Method> methods() { throw new UnsupportedOperationException(); } // Will not be called during json serialization
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDiscoveryResponse fromJson(Json json) {
    ImmutableDiscoveryResponse.Builder builder = ImmutableDiscoveryResponse.builder();
    // Without meterVersion, build() throws IllegalStateException, so a reply missing it cannot be
    // read.
    if (json.meterVersion != null) {
      builder.meterVersion(json.meterVersion);
    }
    if (json.methods != null) {
      // A null element inside the JSON array makes the builder throw NullPointerException.
      builder.addAllMethods(json.methods);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link DiscoveryResponse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DiscoveryResponse instance
   */
  public static ImmutableDiscoveryResponse copyOf(DiscoveryResponse instance) {
    if (instance instanceof ImmutableDiscoveryResponse) {
      return (ImmutableDiscoveryResponse) instance;
    }
    return ImmutableDiscoveryResponse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDiscoveryResponse ImmutableDiscoveryResponse}.
   * <pre>
   * ImmutableDiscoveryResponse.builder()
   *    .meterVersion(String) // required {@link DiscoveryResponse#meterVersion() meterVersion}
   *    .addMethods|addAllMethods(com.zaldetra.truesight.saas.meter.client.response.model.Method) // {@link DiscoveryResponse#methods() methods} elements
   *    .build();
   * </pre>
   * @return A new ImmutableDiscoveryResponse builder
   */
  public static ImmutableDiscoveryResponse.Builder builder() {
    return new ImmutableDiscoveryResponse.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDiscoveryResponse ImmutableDiscoveryResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_METER_VERSION = 0x1L;
    /**
     * The bit for meterVersion starts set and only meterVersion() clears it. The methods list
     * needs no bit because empty is allowed.
     */
    private long initBits = 0x1L;

    private String meterVersion;
    /**
     * Elements accumulate across calls. Only methods(...) starts over with a fresh builder.
     */
    private ImmutableList.Builder<Method> methods = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code DiscoveryResponse} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(DiscoveryResponse instance) {
      Objects.requireNonNull(instance, "instance");
      meterVersion(instance.meterVersion());
      // Appends to whatever the builder already holds, so calling from() twice duplicates every
      // method.
      addAllMethods(instance.methods());
      return this;
    }

    /**
     * Initializes the value for the {@link DiscoveryResponse#meterVersion() meterVersion} attribute.
     * @param meterVersion The value for meterVersion 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("meterVersion")
    public final Builder meterVersion(String meterVersion) {
      this.meterVersion = Objects.requireNonNull(meterVersion, "meterVersion");
      initBits &= ~INIT_BIT_METER_VERSION;
      return this;
    }

    /**
     * Adds one element to {@link DiscoveryResponse#methods() methods} list.
     * @param element A methods element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addMethods(Method element) {
      // The Guava builder rejects a null element with NullPointerException.
      this.methods.add(element);
      return this;
    }

    /**
     * Adds elements to {@link DiscoveryResponse#methods() methods} list.
     * @param elements An array of methods elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addMethods(Method... elements) {
      this.methods.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link DiscoveryResponse#methods() methods} list.
     * @param elements An iterable of methods elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("methods")
    public final Builder methods(Iterable<? extends Method> elements) {
      // Swapping in a new builder drops every element added earlier, including those from from().
      this.methods = ImmutableList.builder();
      return addAllMethods(elements);
    }

    /**
     * Adds elements to {@link DiscoveryResponse#methods() methods} list.
     * @param elements An iterable of methods elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllMethods(Iterable<? extends Method> elements) {
      this.methods.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableDiscoveryResponse ImmutableDiscoveryResponse}.
     * @return An immutable instance of DiscoveryResponse
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableDiscoveryResponse build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // methods.build() gives an empty list when nothing was added. The list is never required to
      // be non-empty.
      return new ImmutableDiscoveryResponse(meterVersion, methods.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_METER_VERSION) != 0) attributes.add("meterVersion");
      return "Cannot build DiscoveryResponse, some of required attributes are not set " + attributes;
    }
  }
}
