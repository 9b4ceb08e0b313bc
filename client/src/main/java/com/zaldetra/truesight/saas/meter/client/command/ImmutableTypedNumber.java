package com.zaldetra.truesight.saas.meter.client.command;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings("all")
public final class ImmutableTypedNumber extends GetProcessTopK.TypedNumber {
  private final GetProcessTopK.TypedNumber.Type type;
  private final int number;

  /**
   * Explicit builder values go into the shim first, so superclass defaults are consulted only for
   * attributes left unset. Reading through the shim lets a default that calls another accessor see
   * the value already resolved.
   */
  private ImmutableTypedNumber(ImmutableTypedNumber.Builder builder) {
    if (builder.type != null) {
      initShim.type(builder.type);
    }
    if (builder.numberIsSet()) {
      initShim.number(builder.number);
    }
    this.type = initShim.type();
    this.number = initShim.number();
    // Once the fields hold their final values the shim is dropped, and the accessors read the
    // fields from then on.
    this.initShim = null;
  }

  private ImmutableTypedNumber(
      GetProcessTopK.TypedNumber.Type type,
      int number) {
    this.type = type;
    this.number = number;
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  /**
   * Lives only during construction. It is volatile so other threads see the null once it is
   * cleared, and transient so it is never serialized.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Moves each attribute through uninitialized, initializing and initialized. A superclass default
   * is computed at most once, and a default that depends on itself is reported.
   */
  private final class InitShim {
    private int typeBuildStage = STAGE_UNINITIALIZED;
    private GetProcessTopK.TypedNumber.Type type;

    GetProcessTopK.TypedNumber.Type type() {
      // Re-entry while this attribute's default is still being computed means the defaults call
      // each other in a loop.
      if (typeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (typeBuildStage == STAGE_UNINITIALIZED) {
        typeBuildStage = STAGE_INITIALIZING;
        // The default type comes from the superclass and must not be null.
        this.type = Objects.requireNonNull(ImmutableTypedNumber.super.type(), "type");
        typeBuildStage = STAGE_INITIALIZED;
      }
      return this.type;
    }

    void type(GetProcessTopK.TypedNumber.Type type) {
      this.type = type;
      typeBuildStage = STAGE_INITIALIZED;
    }

    private int numberBuildStage = STAGE_UNINITIALIZED;
    private int number;

    int number() {
      if (numberBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (numberBuildStage == STAGE_UNINITIALIZED) {
        numberBuildStage = STAGE_INITIALIZING;
        // No null check, since number is a primitive int.
        this.number = ImmutableTypedNumber.super.number();
        numberBuildStage = STAGE_INITIALIZED;
      }
      return this.number;
    }

    void number(int number) {
      this.number = number;
      numberBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      ArrayList<String> attributes = Lists.newArrayList();
      if (typeBuildStage == STAGE_INITIALIZING) attributes.add("type");
      if (numberBuildStage == STAGE_INITIALIZING) attributes.add("number");
      // Lists every attribute caught mid-initialization, e.g. "...form cycle[type, number]" when
      // the two defaults depend on each other.
      return "Cannot build TypedNumber, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * @return Type of number
   */
  @Override
  public GetProcessTopK.TypedNumber.Type type() {
    // Reads the volatile field once, so the null test and the call use the same shim.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.type()
        : this.type;
  }

  /**
   * @return The value of the {@code number} attribute
   */
  @Override
  public int number() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.number()
        : this.number;
  }

  /**
   * Copy the current immutable object with a value for {@link GetProcessTopK.TypedNumber#type() type}.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTypedNumber withType(GetProcessTopK.TypedNumber.Type value) {
    // Reference comparison of Type values; null fails it and then throws from requireNonNull.
    if (this.type == value) return this;
    GetProcessTopK.TypedNumber.Type newValue = Objects.requireNonNull(value, "type");
    return new ImmutableTypedNumber(newValue, this.number);
  }

  /**
   * Copy the current immutable object with a value for {@link GetProcessTopK.TypedNumber#number() number}.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for number
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTypedNumber withNumber(int value) {
    if (this.number == value) return this;
    return new ImmutableTypedNumber(this.type, value);
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTypedNumber
        && equalTo((ImmutableTypedNumber) another);
  }

  private boolean equalTo(ImmutableTypedNumber another) {
    return type.equals(another.type)
        && number == another.number;
  }

  /**
   * Computes a hash code from attributes: {@code type}, {@code number}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + type.hashCode();
    // The int is added directly. For example, a type hash of 0 and number 7 give 5381 * 33 * 33 +
    // 7 = 5859916.
    h += (h << 5) + number;
    return h;
  }

  /**
   * Prints the immutable value {@code TypedNumber} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("TypedNumber")
        .omitNullValues()
        .add("type", type)
        .add("number", number)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link GetProcessTopK.TypedNumber} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable TypedNumber instance
   */
  public static ImmutableTypedNumber copyOf(GetProcessTopK.TypedNumber instance) {
    if (instance instanceof ImmutableTypedNumber) {
      return (ImmutableTypedNumber) instance;
    }
    return ImmutableTypedNumber.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableTypedNumber ImmutableTypedNumber}.
   * <pre>
   * ImmutableTypedNumber.builder()
   *    .type(com.zaldetra.truesight.saas.meter.client.command.GetProcessTopK.TypedNumber.Type) // optional {@link GetProcessTopK.TypedNumber#type() type}
   *    .number(int) // optional {@link GetProcessTopK.TypedNumber#number() number}
   *    .build();
   * </pre>
   * @return A new ImmutableTypedNumber builder
   */
  public static ImmutableTypedNumber.Builder builder() {
    return new ImmutableTypedNumber.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableTypedNumber ImmutableTypedNumber}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long OPT_BIT_NUMBER = 0x1L;
    /**
     * An int has no unset value, so this bit records whether number was given. That lets an
     * explicit 0 differ from an absent value.
     */
    private long optBits;

    private GetProcessTopK.TypedNumber.Type type;
    private int number;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code TypedNumber} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableTypedNumber.Builder from(GetProcessTopK.TypedNumber instance) {
      Objects.requireNonNull(instance, "instance");
      // Both values are copied, so the superclass defaults are not consulted for the new instance.
      // A null type throws.
      type(instance.type());
      number(instance.number());
      return this;
    }

    /**
     * Initializes the value for the {@link GetProcessTopK.TypedNumber#type() type} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link GetProcessTopK.TypedNumber#type() type}.</em>
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableTypedNumber.Builder type(GetProcessTopK.TypedNumber.Type type) {
      this.type = Objects.requireNonNull(type, "type");
      return this;
    }

    /**
     * Initializes the value for the {@link GetProcessTopK.TypedNumber#number() number} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link GetProcessTopK.TypedNumber#number() number}.</em>
     * @param number The value for number 
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableTypedNumber.Builder number(int number) {
      this.number = number;
      optBits |= OPT_BIT_NUMBER;
      return this;
    }

    /**
     * Builds a new {@link ImmutableTypedNumber ImmutableTypedNumber}.
     * @return An immutable instance of TypedNumber
     */
    public ImmutableTypedNumber build() {
      // There is no missing-attribute check here; defaults for unset attributes are resolved in
      // the constructor.
      return new ImmutableTypedNumber(this);
    }

    private boolean numberIsSet() {
      return (optBits & OPT_BIT_NUMBER) != 0;
    }
  }
}
