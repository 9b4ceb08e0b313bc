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
 * Immutable implementation of {@link Memory}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableMemory.builder()}.
 */
@SuppressWarnings({"all"})
public final class ImmutableMemory extends Memory {
  // Both values are required ints. Since 0 is a legal value, presence is tracked by bits and
  // flags, not by a default.
  private final int installed;
  private final int usable;

  private ImmutableMemory(int installed, int usable) {
    this.installed = installed;
    this.usable = usable;
  }

  @JsonProperty("installed")
  @Override
  public int installed() {
    return installed;
  }

  @JsonProperty("usable")
  @Override
  public int usable() {
    return usable;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Memory#installed() installed} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for installed
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMemory withInstalled(int value) {
    if (this.installed == value) return this;
    return new ImmutableMemory(value, this.usable);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Memory#usable() usable} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for usable
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMemory withUsable(int value) {
    if (this.usable == value) return this;
    return new ImmutableMemory(this.installed, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMemory} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // Only another ImmutableMemory can be equal; the Json carrier never compares equal.
    return another instanceof ImmutableMemory
        && equalTo((ImmutableMemory) another);
  }

  private boolean equalTo(ImmutableMemory another) {
    return installed == another.installed
        && usable == another.usable;
  }

  /**
   * Computes a hash code from attributes: {@code installed}, {@code usable}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + value. Example with installed = 1 and usable = 2: 5381 * 33
    // + 1 = 177574, then 177574 * 33 + 2 = 5859944. Swapping the two values gives 5859976, so
    // order matters.
    int h = 5381;
    h += (h << 5) + installed;
    h += (h << 5) + usable;
    return h;
  }

  /**
   * Prints the immutable value {@code Memory} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues has no effect here because both attributes are ints.
    return MoreObjects.toStringHelper("Memory")
        .omitNullValues()
        .add("installed", installed)
        .add("usable", usable)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends Memory {
    /**
     * The IsSet flags separate a key absent from the JSON from an explicit 0.
     */
    int installed;
    boolean installedIsSet;
    int usable;
    boolean usableIsSet;
    @JsonProperty("installed")
    public void setInstalled(int installed) {
      this.installed = installed;
      this.installedIsSet = true;
    }
    @JsonProperty("usable")
    public void setUsable(int usable) {
      this.usable = usable;
      this.usableIsSet = true;
    }
    /**
     * These exist only to satisfy Memory and always throw; fromJson reads the fields directly.
     */
    @Override
    public int installed() { throw new UnsupportedOperationException(); }
    @Override
    public int usable() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableMemory fromJson(Json json) {
    ImmutableMemory.Builder builder = ImmutableMemory.builder();
    // If either key was absent, its bit stays set and build() throws IllegalStateException naming
    // it.
    if (json.installedIsSet) {
      builder.installed(json.installed);
    }
    if (json.usableIsSet) {
      builder.usable(json.usable);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link Memory} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Memory instance
   */
  public static ImmutableMemory copyOf(Memory instance) {
    // An existing ImmutableMemory is returned as the same object. Anything else is read through
    // its accessors, so the Json carrier throws UnsupportedOperationException.
    if (instance instanceof ImmutableMemory) {
      return (ImmutableMemory) instance;
    }
    return ImmutableMemory.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMemory ImmutableMemory}.
   * <pre>
   * ImmutableMemory.builder()
   *    .installed(int) // required {@link Memory#installed() installed}
   *    .usable(int) // required {@link Memory#usable() usable}
   *    .build();
   * </pre>
   * @return A new ImmutableMemory builder
   */
  public static ImmutableMemory.Builder builder() {
    return new ImmutableMemory.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMemory ImmutableMemory}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_INSTALLED = 0x1L;
    private static final long INIT_BIT_USABLE = 0x2L;
    /**
     * Bit 0x1 stands for installed and 0x2 for usable. Example: after only installed(...), 0x3 &
     * ~0x1 = 0x2, so build() reports usable.
     */
    private long initBits = 0x3L;

    private int installed;
    private int usable;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Memory} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Memory instance) {
      // Both attributes are overwritten and marked set, whatever this builder held before.
      Objects.requireNonNull(instance, "instance");
      installed(instance.installed());
      usable(instance.usable());
      return this;
    }

    /**
     * Initializes the value for the {@link Memory#installed() installed} attribute.
     * @param installed The value for installed 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("installed")
    public final Builder installed(int installed) {
      this.installed = installed;
      initBits &= ~INIT_BIT_INSTALLED;
      return this;
    }

    /**
     * Initializes the value for the {@link Memory#usable() usable} attribute.
     * @param usable The value for usable 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("usable")
    public final Builder usable(int usable) {
      this.usable = usable;
      initBits &= ~INIT_BIT_USABLE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableMemory ImmutableMemory}.
     * @return An immutable instance of Memory
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableMemory build() {
      // An attribute may be set more than once, and the last value wins. Only a bit that was never
      // cleared fails here.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableMemory(installed, usable);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_INSTALLED) != 0) attributes.add("installed");
      if ((initBits & INIT_BIT_USABLE) != 0) attributes.add("usable");
      return "Cannot build Memory, some of required attributes are not set " + attributes;
    }
  }
}
