package com.zaldetra.truesight.saas.meter.client.response;

import com.zaldetra.truesight.saas.meter.client.response.model.AppListener;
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
 * Immutable value of a service-listeners response. Neither field is ever null: the only
 * constructor is private and every path to it checks status and builds or copies the list.
 */
@SuppressWarnings({"all"})
public final class ImmutableGetServiceListenersResponse extends GetServiceListenersResponse {
  private final String status;
  // Held as an ImmutableList, so the accessor can hand it out directly without a defensive copy.
  private final ImmutableList<AppListener> appListeners;

  private ImmutableGetServiceListenersResponse(String status, ImmutableList<AppListener> appListeners) {
    this.status = status;
    this.appListeners = appListeners;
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
   * @return The value of the {@code appListeners} attribute
   */
  @Override
  @JsonProperty("appListeners")
  public ImmutableList<AppListener> appListeners() {
    return appListeners;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GetServiceListenersResponse#status() status} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGetServiceListenersResponse withStatus(String value) {
    // A null value makes equals return false, so the next line still rejects it with a
    // NullPointerException naming "status".
    if (this.status.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "status");
    return new ImmutableGetServiceListenersResponse(newValue, this.appListeners);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GetServiceListenersResponse#appListeners() appListeners}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableGetServiceListenersResponse withAppListeners(AppListener... elements) {
    // ImmutableList.copyOf rejects null elements, so a null entry here throws instead of producing
    // a partly filled list.
    ImmutableList<AppListener> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetServiceListenersResponse(this.status, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GetServiceListenersResponse#appListeners() appListeners}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of appListeners elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableGetServiceListenersResponse withAppListeners(Iterable<? extends AppListener> elements) {
    // Only a reference check: a different list with equal content still produces a new copy.
    if (this.appListeners == elements) return this;
    ImmutableList<AppListener> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetServiceListenersResponse(this.status, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGetServiceListenersResponse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGetServiceListenersResponse
        && equalTo((ImmutableGetServiceListenersResponse) another);
  }

  // No null checks are needed because both fields are non-null by construction.
  private boolean equalTo(ImmutableGetServiceListenersResponse another) {
    return status.equals(another.status)
        && appListeners.equals(another.appListeners);
  }

  /**
   * Computes a hash code from attributes: {@code status}, {@code appListeners}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + x in int arithmetic that wraps on overflow. For example, a
    // status hash of 7 gives 5381 * 33 + 7 = 177580, and the list hash is then folded in the same
    // way.
    int h = 5381;
    h += (h << 5) + status.hashCode();
    h += (h << 5) + appListeners.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GetServiceListenersResponse} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("GetServiceListenersResponse")
        .omitNullValues()
        .add("status", status)
        .add("appListeners", appListeners)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends GetServiceListenersResponse {
    /**
     * Plain mutable holder that Jackson fills through the setters before fromJson turns it into
     * the immutable value.
     */
    String status;
    /**
     * Defaults to an empty list so that a document without "appListeners" reads as no listeners.
     * An explicit JSON null is also skipped by fromJson.
     */
    List<AppListener> appListeners = ImmutableList.of();

    @JsonProperty("status")
    public void setStatus(String status) {
      this.status = status;
    }

    @JsonProperty("appListeners")
    public void setAppListeners(List<AppListener> appListeners) {
      this.appListeners = appListeners;
    }

    /**
     * The accessors are never used for reading; fromJson reads the fields directly, so any call to
     * them is an error.
     */
    @Override
    public String status() { throw new UnsupportedOperationException(); }

    @Override
    public List<AppListener> appListeners() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableGetServiceListenersResponse fromJson(Json json) {
    // A missing or null "status" leaves its bit set in the builder, so build throws
    // IllegalStateException rather than returning a value with a null status.
    Builder builder = builder();
    if (json.status != null) {
      builder.status(json.status);
    }
    if (json.appListeners != null) {
      builder.addAllAppListeners(json.appListeners);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link GetServiceListenersResponse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GetServiceListenersResponse instance
   */
  public static ImmutableGetServiceListenersResponse copyOf(GetServiceListenersResponse instance) {
    // Instances of this class are already immutable, so they are returned unchanged instead of
    // being copied.
    if (instance instanceof ImmutableGetServiceListenersResponse) {
      return (ImmutableGetServiceListenersResponse) instance;
    }
    return ImmutableGetServiceListenersResponse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGetServiceListenersResponse ImmutableGetServiceListenersResponse}.
   * <pre>
   * ImmutableGetServiceListenersResponse.builder()
   *    .status(String) // required {@link GetServiceListenersResponse#status() status}
   *    .addAppListeners|addAllAppListeners(com.zaldetra.truesight.saas.meter.client.response.model.AppListener) // {@link GetServiceListenersResponse#appListeners() appListeners} elements
   *    .build();
   * </pre>
   * @return A new ImmutableGetServiceListenersResponse builder
   */
  public static ImmutableGetServiceListenersResponse.Builder builder() {
    return new ImmutableGetServiceListenersResponse.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGetServiceListenersResponse ImmutableGetServiceListenersResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit, and initBits starts with all of them set. Setters
     * clear their bit, and build accepts only zero.
     */
    private static final long INIT_BIT_STATUS = 0x1L;
    private long initBits = 0x1L;

    private String status;
    private ImmutableList.Builder<AppListener> appListeners = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GetServiceListenersResponse} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GetServiceListenersResponse instance) {
      // If the source returns a null status, status() throws a NullPointerException; listeners are
      // appended to any already added.
      Objects.requireNonNull(instance, "instance");
      status(instance.status());
      addAllAppListeners(instance.appListeners());
      return this;
    }

    /**
     * Initializes the value for the {@link GetServiceListenersResponse#status() status} attribute.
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
     * Adds one element to {@link GetServiceListenersResponse#appListeners() appListeners} list.
     * @param element A appListeners element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAppListeners(AppListener element) {
      // The list builder rejects null elements with a NullPointerException.
      this.appListeners.add(element);
      return this;
    }

    /**
     * Adds elements to {@link GetServiceListenersResponse#appListeners() appListeners} list.
     * @param elements An array of appListeners elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAppListeners(AppListener... elements) {
      this.appListeners.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link GetServiceListenersResponse#appListeners() appListeners} list.
     * @param elements An iterable of appListeners elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("appListeners")
    public final Builder appListeners(Iterable<? extends AppListener> elements) {
      // Starting a fresh list builder discards earlier additions, which is what makes this a
      // replace rather than an append.
      this.appListeners = ImmutableList.builder();
      return addAllAppListeners(elements);
    }

    /**
     * Adds elements to {@link GetServiceListenersResponse#appListeners() appListeners} list.
     * @param elements An iterable of appListeners elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllAppListeners(Iterable<? extends AppListener> elements) {
      this.appListeners.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableGetServiceListenersResponse ImmutableGetServiceListenersResponse}.
     * @return An immutable instance of GetServiceListenersResponse
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableGetServiceListenersResponse build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableGetServiceListenersResponse(status, appListeners.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Lists only the attributes whose bits are still set, for example "[status]".
      if ((initBits & INIT_BIT_STATUS) != 0) attributes.add("status");
      return "Cannot build GetServiceListenersResponse, some of required attributes are not set " + attributes;
    }
  }
}
