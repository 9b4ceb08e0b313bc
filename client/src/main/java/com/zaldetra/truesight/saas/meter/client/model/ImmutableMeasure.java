package com.zaldetra.truesight.saas.meter.client.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Immutable implementation of {@link Measure}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableMeasure.builder()}.
 */
public final class ImmutableMeasure extends Measure {
  private final String name;
  private final double value;
  private final Instant timestamp;
  private final String source;

  private ImmutableMeasure(
      String name,
      double value,
      Instant timestamp,
      String source) {
    this.name = name;
    this.value = value;
    this.timestamp = timestamp;
    this.source = source;
  }

  /**
   * name, value and source are assigned before the timestamp default runs, so that default can
   * read them through the accessors. The default runs only when the builder got no timestamp.
   */
  private ImmutableMeasure(Builder builder) {
    this.name = builder.name;
    this.value = builder.value;
    this.source = builder.source;
    if (builder.timestamp != null) {
      this.timestamp = builder.timestamp;
    } else {
      // super.timestamp() reaches the default in Measure, not the override here, which would
      // return the still unassigned field. A null default throws NullPointerException.
      this.timestamp = Objects.requireNonNull(super.timestamp(), "timestamp");
    }
  }

  /**
   * The metric name
   * @return the String
   */
  @Override
  public String name() {
    return name;
  }

  /**
   * The metric value
   * @return the double
   */
  @Override
  public double value() {
    return value;
  }

  /**
   * The metric timestamp
   * @return the Instant
   */
  @Override
  public Instant timestamp() {
    return timestamp;
  }

  /**
   * The metric source
   * @return the String
   */
  @Override
  public Optional<String> source() {
    return Optional.ofNullable(source);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Measure#name() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasure withName(String value) {
    // A null value fails equals and then hits requireNonNull, so null always throws
    // NullPointerException.
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return validate(new ImmutableMeasure(newValue, this.value, this.timestamp, this.source));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Measure#value() value} attribute.
   * A bit-wise equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for value
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasure withValue(double value) {
    // Compares bit patterns, not ==. NaN matches NaN and returns this, while 0.0 and -0.0 (long
    // bits 0 and 0x8000000000000000) differ and yield a copy.
    if (Double.doubleToLongBits(this.value) == Double.doubleToLongBits(value)) return this;
    return validate(new ImmutableMeasure(this.name, value, this.timestamp, this.source));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Measure#timestamp() timestamp} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for timestamp
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasure withTimestamp(Instant value) {
    // Reference comparison: an equal Instant held in a different object still produces a new copy.
    if (this.timestamp == value) return this;
    Instant newValue = Objects.requireNonNull(value, "timestamp");
    return validate(new ImmutableMeasure(this.name, this.value, newValue, this.source));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Measure#source() source} attribute.
   * @param value The value for source
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMeasure withSource(String value) {
    // Null is rejected here; pass Optional.empty() to the overload below to clear the source.
    String newValue = Objects.requireNonNull(value, "source");
    if (Objects.equals(this.source, newValue)) return this;
    return validate(new ImmutableMeasure(this.name, this.value, this.timestamp, newValue));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Measure#source() source} attribute.
   * @param optional A value for source
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMeasure withSource(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.source, value)) return this;
    return validate(new ImmutableMeasure(this.name, this.value, this.timestamp, value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMeasure} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMeasure
        && equalTo((ImmutableMeasure) another);
  }

  private boolean equalTo(ImmutableMeasure another) {
    // Bit-wise comparison keeps equals consistent with Doubles.hashCode: two NaN values are equal,
    // while 0.0 and -0.0 are not.
    return name.equals(another.name)
        && Double.doubleToLongBits(value) == Double.doubleToLongBits(another.value)
        && timestamp.equals(another.timestamp)
        && Objects.equals(source, another.source);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code value}, {@code timestamp}, {@code source}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Same h * 33 + x scheme as ImmutableEvent, starting at 5381 with int overflow wrapping.
    // Example: a name of "a" (hash 97) gives 177670 after the first step.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + Doubles.hashCode(value);
    h += (h << 5) + timestamp.hashCode();
    h += (h << 5) + Objects.hashCode(source);
    return h;
  }

  /**
   * Prints the immutable value {@code Measure} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // value is a primitive, so it is always printed; only an absent source is omitted.
    return MoreObjects.toStringHelper("Measure")
        .omitNullValues()
        .add("name", name)
        .add("value", value)
        .add("timestamp", timestamp)
        .add("source", source)
        .toString();
  }

  private static ImmutableMeasure validate(ImmutableMeasure instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link Measure} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Measure instance
   */
  public static ImmutableMeasure copyOf(Measure instance) {
    // Returns the same object rather than a copy, since instances never change.
    if (instance instanceof ImmutableMeasure) {
      return (ImmutableMeasure) instance;
    }
    return ImmutableMeasure.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMeasure ImmutableMeasure}.
   * <pre>
   * ImmutableMeasure.builder()
   *    .name(String) // required {@link Measure#name() name}
   *    .value(double) // required {@link Measure#value() value}
   *    .timestamp(java.time.Instant) // optional {@link Measure#timestamp() timestamp}
   *    .source(String) // optional {@link Measure#source() source}
   *    .build();
   * </pre>
   * @return A new ImmutableMeasure builder
   */
  public static ImmutableMeasure.Builder builder() {
    return new ImmutableMeasure.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMeasure ImmutableMeasure}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * name owns bit 0x1 and value owns bit 0x2, so initBits starts at 0x3. value is a primitive
     * double, so this bit is the only record that it was given; otherwise an unset value would
     * read as 0.0.
     */
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_VALUE = 0x2L;
    private long initBits = 0x3L;

    private String name;
    private double value;
    private Instant timestamp;
    private String source;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.zaldetra.truesight.saas.meter.client.model.Measure} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Measure instance) {
      Objects.requireNonNull(instance, "instance");
      name(instance.name());
      value(instance.value());
      // The timestamp is copied explicitly, so Measure's default does not run for the copy.
      timestamp(instance.timestamp());
      // An empty source is skipped, so a source already set on this builder survives.
      Optional<String> sourceOptional = instance.source();
      if (sourceOptional.isPresent()) {
        source(sourceOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Measure#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link Measure#value() value} attribute.
     * @param value The value for value 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder value(double value) {
      this.value = value;
      // Clearing the bit makes 0.0 an accepted explicit value rather than a missing one.
      initBits &= ~INIT_BIT_VALUE;
      return this;
    }

    /**
     * Initializes the value for the {@link Measure#timestamp() timestamp} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link Measure#timestamp() timestamp}.</em>
     * @param timestamp The value for timestamp 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timestamp(Instant timestamp) {
      this.timestamp = Objects.requireNonNull(timestamp, "timestamp");
      return this;
    }

    /**
     * Initializes the optional value {@link Measure#source() source} to source.
     * @param source The value for source
     * @return {@code this} builder for chained invocation
     */
    public final Builder source(String source) {
      this.source = Objects.requireNonNull(source, "source");
      return this;
    }

    /**
     * Initializes the optional value {@link Measure#source() source} to source.
     * @param source The value for source
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder source(Optional<String> source) {
      this.source = source.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableMeasure ImmutableMeasure}.
     * @return An immutable instance of Measure
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableMeasure build() {
      // Any bit still set names a required attribute that was never given.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableMeasure.validate(new ImmutableMeasure(this));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Example: with only name set initBits is 0x2, so the message ends with [value].
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_VALUE) != 0) attributes.add("value");
      return "Cannot build Measure, some of required attributes are not set " + attributes;
    }
  }
}
