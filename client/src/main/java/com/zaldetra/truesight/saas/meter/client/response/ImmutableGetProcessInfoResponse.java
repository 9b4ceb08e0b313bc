package com.zaldetra.truesight.saas.meter.client.response;

import com.zaldetra.truesight.saas.meter.client.response.model.ProcessEntry;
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
 * Holds a non-null status and a non-null, possibly empty list of process entries, both fixed at
 * construction.
 */
public final class ImmutableGetProcessInfoResponse
    extends GetProcessInfoResponse {
  private final String status;
  /**
   * Guava's ImmutableList holds no null elements and cannot be changed, so processes() returns it
   * directly.
   */
  private final ImmutableList<ProcessEntry> processes;

  private ImmutableGetProcessInfoResponse(String status, ImmutableList<ProcessEntry> processes) {
    this.status = status;
    this.processes = processes;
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
   * @return The value of the {@code processes} attribute
   */
  @JsonProperty("processes")
  @Override
  public ImmutableList<ProcessEntry> processes() {
    return processes;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GetProcessInfoResponse#status() status} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGetProcessInfoResponse withStatus(String value) {
    // A null value fails equals and is then rejected by requireNonNull with a NullPointerException
    // naming "status".
    if (this.status.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "status");
    return new ImmutableGetProcessInfoResponse(newValue, this.processes);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GetProcessInfoResponse#processes() processes}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableGetProcessInfoResponse withProcesses(ProcessEntry... elements) {
    // ImmutableList.copyOf throws NullPointerException on a null array or element. A new instance
    // is always returned, even for equal contents.
    ImmutableList<ProcessEntry> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetProcessInfoResponse(this.status, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GetProcessInfoResponse#processes() processes}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of processes elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableGetProcessInfoResponse withProcesses(Iterable<? extends ProcessEntry> elements) {
    // Only the same list instance short-circuits. Equal contents in a different list still produce
    // a new object.
    if (this.processes == elements) return this;
    ImmutableList<ProcessEntry> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetProcessInfoResponse(this.status, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGetProcessInfoResponse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGetProcessInfoResponse
        && equalTo((ImmutableGetProcessInfoResponse) another);
  }

  private boolean equalTo(ImmutableGetProcessInfoResponse another) {
    // List equality respects order, so the same processes listed in another order compare unequal.
    return status.equals(another.status)
        && processes.equals(another.processes);
  }

  /**
   * Computes a hash code from attributes: {@code status}, {@code processes}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // h = 33 * (33 * 5381 + status.hashCode()) + processes.hashCode(). An empty process list
    // contributes 1, per the List hash contract.
    int h = 5381;
    h += (h << 5) + status.hashCode();
    h += (h << 5) + processes.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GetProcessInfoResponse} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("GetProcessInfoResponse")
        .omitNullValues()
        .add("status", status)
        .add("processes", processes)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends GetProcessInfoResponse {
    String status;
    /**
     * Defaults to an empty list, so a reply without "processes" still builds with no entries.
     */
    List<ProcessEntry> processes = ImmutableList.of();
    @JsonProperty("status")
    public void setStatus(String status) {
      this.status = status;
    }
    @JsonProperty("processes")
    public void setProcesses(List<ProcessEntry> processes) {
      // An explicit JSON null is stored as null here and skipped in fromJson, again giving an
      // empty list.
      this.processes = processes;
    }
    @Override
    public String status() { throw new UnsupportedOperationException(); } // Will not be called during json serialization
    @Override
    public List<ProcessEntry> processes() { throw new UnsupportedOperationException(); } // Will not be called during json serialization
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableGetProcessInfoResponse fromJson(Json json) {
    ImmutableGetProcessInfoResponse.Builder builder = ImmutableGetProcessInfoResponse.builder();
    if (json.status != null) {
      // A reply without status leaves the required bit set, so build() throws
      // IllegalStateException.
      builder.status(json.status);
    }
    if (json.processes != null) {
      // A null entry inside the JSON array makes the builder throw NullPointerException.
      builder.addAllProcesses(json.processes);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link GetProcessInfoResponse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GetProcessInfoResponse instance
   */
  public static ImmutableGetProcessInfoResponse copyOf(GetProcessInfoResponse instance) {
    if (instance instanceof ImmutableGetProcessInfoResponse) {
      return (ImmutableGetProcessInfoResponse) instance;
    }
    return ImmutableGetProcessInfoResponse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGetProcessInfoResponse ImmutableGetProcessInfoResponse}.
   * <pre>
   * ImmutableGetProcessInfoResponse.builder()
   *    .status(String) // required {@link GetProcessInfoResponse#status() status}
   *    .addProcesses|addAllProcesses(com.zaldetra.truesight.saas.meter.client.response.model.ProcessEntry) // {@link GetProcessInfoResponse#processes() processes} elements
   *    .build();
   * </pre>
   * @return A new ImmutableGetProcessInfoResponse builder
   */
  public static ImmutableGetProcessInfoResponse.Builder builder() {
    return new ImmutableGetProcessInfoResponse.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGetProcessInfoResponse ImmutableGetProcessInfoResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_STATUS = 0x1L;
    /**
     * The status bit starts set and only status() clears it. The processes list needs no bit
     * because it may stay empty.
     */
    private long initBits = 0x1L;

    private String status;
    /**
     * Entries accumulate across addProcesses and addAllProcesses calls until processes(...)
     * replaces the builder.
     */
    private ImmutableList.Builder<ProcessEntry> processes = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GetProcessInfoResponse} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GetProcessInfoResponse instance) {
      Objects.requireNonNull(instance, "instance");
      status(instance.status());
      // Adds to entries already present, so using from() on a builder that already holds processes
      // yields both sets.
      addAllProcesses(instance.processes());
      return this;
    }

    /**
     * Initializes the value for the {@link GetProcessInfoResponse#status() status} attribute.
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
     * Adds one element to {@link GetProcessInfoResponse#processes() processes} list.
     * @param element A processes element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addProcesses(ProcessEntry element) {
      // The Guava builder rejects a null element with NullPointerException.
      this.processes.add(element);
      return this;
    }

    /**
     * Adds elements to {@link GetProcessInfoResponse#processes() processes} list.
     * @param elements An array of processes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addProcesses(ProcessEntry... elements) {
      this.processes.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link GetProcessInfoResponse#processes() processes} list.
     * @param elements An iterable of processes elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("processes")
    public final Builder processes(Iterable<? extends ProcessEntry> elements) {
      // A new builder discards everything added before, including entries copied in by from().
      this.processes = ImmutableList.builder();
      return addAllProcesses(elements);
    }

    /**
     * Adds elements to {@link GetProcessInfoResponse#processes() processes} list.
     * @param elements An iterable of processes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllProcesses(Iterable<? extends ProcessEntry> elements) {
      this.processes.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableGetProcessInfoResponse ImmutableGetProcessInfoResponse}.
     * @return An immutable instance of GetProcessInfoResponse
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableGetProcessInfoResponse build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Builds an empty list when nothing was added. Only status is checked as required.
      return new ImmutableGetProcessInfoResponse(status, processes.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_STATUS) != 0) attributes.add("status");
      return "Cannot build GetProcessInfoResponse, some of required attributes are not set " + attributes;
    }
  }
}
