package com.zaldetra.truesight.saas.meter.client.response;

import com.zaldetra.truesight.saas.meter.client.response.model.ProcessEntry;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds a non-null status and a non-null, possibly empty map from String keys to lists of process
 * entries.
 */
public final class ImmutableGetProcessTopKResponse
    extends GetProcessTopKResponse {
  private final String status;
  /**
   * The map itself cannot change, but its List values are the lists that were put in. ImmutableMap
   * does not copy them, so a caller keeping a mutable list can still alter what this object
   * reports.
   */
  private final ImmutableMap<String, List<ProcessEntry>> processes;

  private ImmutableGetProcessTopKResponse(
      String status,
      ImmutableMap<String, List<ProcessEntry>> processes) {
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
  public ImmutableMap<String, List<ProcessEntry>> processes() {
    return processes;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GetProcessTopKResponse#status() status} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGetProcessTopKResponse withStatus(String value) {
    // A null value fails equals and is then rejected by requireNonNull. An equal status returns
    // this unchanged.
    if (this.status.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "status");
    return new ImmutableGetProcessTopKResponse(newValue, this.processes);
  }

  /**
   * Copy the current immutable object by replacing the {@link GetProcessTopKResponse#processes() processes} map with the specified map.
   * Nulls are not permitted as keys or values.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the processes map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableGetProcessTopKResponse withProcesses(Map<String, ? extends List<ProcessEntry>> entries) {
    if (this.processes == entries) return this;
    // copyOf copies the entries only and throws NullPointerException on a null key or value.
    // Duplicate keys cannot arise because the source is already a Map.
    ImmutableMap<String, List<ProcessEntry>> newValue = ImmutableMap.copyOf(entries);
    return new ImmutableGetProcessTopKResponse(this.status, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGetProcessTopKResponse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGetProcessTopKResponse
        && equalTo((ImmutableGetProcessTopKResponse) another);
  }

  private boolean equalTo(ImmutableGetProcessTopKResponse another) {
    // Map equality ignores entry order but compares each List value with equals, so lists must
    // match element by element in order.
    return status.equals(another.status)
        && processes.equals(another.processes);
  }

  /**
   * Computes a hash code from attributes: {@code status}, {@code processes}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // h = 33 * (33 * 5381 + status.hashCode()) + processes.hashCode(). An empty map contributes 0,
    // per the Map hash contract.
    int h = 5381;
    h += (h << 5) + status.hashCode();
    h += (h << 5) + processes.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GetProcessTopKResponse} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("GetProcessTopKResponse")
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
  static final class Json extends GetProcessTopKResponse {
    String status;
    /**
     * Defaults to an empty map, so a reply without "processes" builds with no keys.
     */
    Map<String, List<ProcessEntry>> processes = ImmutableMap.of();
    @JsonProperty("status")
    public void setStatus(String status) {
      this.status = status;
    }
    @JsonProperty("processes")
    public void setProcesses(Map<String, List<ProcessEntry>> processes) {
      // An explicit JSON null is kept as null here and skipped in fromJson, giving an empty map.
      this.processes = processes;
    }
    @Override
    public String status() { throw new UnsupportedOperationException(); } // Will not be called during json serialization
    @Override
    public Map<String, List<ProcessEntry>> processes() { throw new UnsupportedOperationException(); } // Will not be called during json serialization
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableGetProcessTopKResponse fromJson(Json json) {
    ImmutableGetProcessTopKResponse.Builder builder = ImmutableGetProcessTopKResponse.builder();
    if (json.status != null) {
      // Without status, build() throws IllegalStateException and the reply cannot be read.
      builder.status(json.status);
    }
    if (json.processes != null) {
      // A null key or a null list value in the JSON object makes the Guava builder throw
      // NullPointerException.
      builder.putAllProcesses(json.processes);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link GetProcessTopKResponse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GetProcessTopKResponse instance
   */
  public static ImmutableGetProcessTopKResponse copyOf(GetProcessTopKResponse instance) {
    if (instance instanceof ImmutableGetProcessTopKResponse) {
      return (ImmutableGetProcessTopKResponse) instance;
    }
    return ImmutableGetProcessTopKResponse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGetProcessTopKResponse ImmutableGetProcessTopKResponse}.
   * <pre>
   * ImmutableGetProcessTopKResponse.builder()
   *    .status(String) // required {@link GetProcessTopKResponse#status() status}
   *    .putProcesses|putAllProcesses(String =&gt; List&lt;com.zaldetra.truesight.saas.meter.client.response.model.ProcessEntry&gt;) // {@link GetProcessTopKResponse#processes() processes} mappings
   *    .build();
   * </pre>
   * @return A new ImmutableGetProcessTopKResponse builder
   */
  public static ImmutableGetProcessTopKResponse.Builder builder() {
    return new ImmutableGetProcessTopKResponse.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGetProcessTopKResponse ImmutableGetProcessTopKResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_STATUS = 0x1L;
    /**
     * The status bit starts set and only status() clears it. An empty processes map is accepted.
     */
    private long initBits = 0x1L;

    private String status;
    /**
     * Entries accumulate across put calls. Putting a key that is already present makes build()
     * throw IllegalArgumentException for the duplicate key.
     */
    private ImmutableMap.Builder<String, List<ProcessEntry>> processes = ImmutableMap.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GetProcessTopKResponse} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GetProcessTopKResponse instance) {
      Objects.requireNonNull(instance, "instance");
      status(instance.status());
      // If the builder already holds any of these keys, build() fails on the duplicate instead of
      // overwriting.
      putAllProcesses(instance.processes());
      return this;
    }

    /**
     * Initializes the value for the {@link GetProcessTopKResponse#status() status} attribute.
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
     * Put one entry to the {@link GetProcessTopKResponse#processes() processes} map.
     * @param key The key in the processes map
     * @param value The associated value in the processes map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putProcesses(String key, List<ProcessEntry> value) {
      // Neither key nor value may be null. The Guava builder throws NullPointerException on
      // either.
      this.processes.put(key, value);
      return this;
    }

    /**
     * Put one entry to the {@link GetProcessTopKResponse#processes() processes} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putProcesses(Map.Entry<String, ? extends List<ProcessEntry>> entry) {
      // A null entry, or one with a null key or value, is rejected with NullPointerException.
      this.processes.put(entry);
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link GetProcessTopKResponse#processes() processes} map. Nulls are not permitted
     * @param processes The entries that will be used to populate the processes map
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("processes")
    public final Builder processes(Map<String, ? extends List<ProcessEntry>> processes) {
      // A fresh builder discards earlier entries, which also removes any keys that would otherwise
      // clash at build().
      this.processes = ImmutableMap.builder();
      return putAllProcesses(processes);
    }

    /**
     * Put all mappings from the specified map as entries to {@link GetProcessTopKResponse#processes() processes} map. Nulls are not permitted
     * @param processes The entries that will be added to the processes map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putAllProcesses(Map<String, ? extends List<ProcessEntry>> processes) {
      this.processes.putAll(processes);
      return this;
    }

    /**
     * Builds a new {@link ImmutableGetProcessTopKResponse ImmutableGetProcessTopKResponse}.
     * @return An immutable instance of GetProcessTopKResponse
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableGetProcessTopKResponse build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Duplicate keys surface here as IllegalArgumentException, after the required-status check
      // has passed.
      return new ImmutableGetProcessTopKResponse(status, processes.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_STATUS) != 0) attributes.add("status");
      return "Cannot build GetProcessTopKResponse, some of required attributes are not set " + attributes;
    }
  }
}
