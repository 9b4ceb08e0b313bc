package com.zaldetra.truesight.saas.meter.client.command;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

@SuppressWarnings("all")
public final class ImmutableTypedExpression extends GetProcessInfo.TypedExpression {
  private final GetProcessInfo.TypedExpression.Type type;
  private final String expression;

  /**
   * Used by build(). An unset type falls back to the superclass's type() default, which must not
   * be null, or construction throws NullPointerException.
   */
  private ImmutableTypedExpression(ImmutableTypedExpression.Builder builder) {
    this.expression = builder.expression;
    this.type = builder.type != null
        ? builder.type
        : Objects.requireNonNull(super.type(), "type");
  }

  /**
   * Used by the with* copies, which have already checked their argument, so no defaults or null
   * checks run here.
   */
  private ImmutableTypedExpression(
      GetProcessInfo.TypedExpression.Type type,
      String expression) {
    this.type = type;
    this.expression = expression;
  }

  /**
   * @return Type of expression
   */
  @Override
  public GetProcessInfo.TypedExpression.Type type() {
    return type;
  }

  /**
   * @return The value of the {@code expression} attribute
   */
  @Override
  public String expression() {
    return expression;
  }

  /**
   * Copy the current immutable object with a value for {@link GetProcessInfo.TypedExpression#type() type}.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTypedExpression withType(GetProcessInfo.TypedExpression.Type value) {
    // Identity check: passing the same Type reference returns this unchanged. A null value fails
    // the check and then throws from requireNonNull.
    if (this.type == value) return this;
    GetProcessInfo.TypedExpression.Type newValue = Objects.requireNonNull(value, "type");
    return new ImmutableTypedExpression(newValue, this.expression);
  }

  /**
   * Copy the current immutable object with a value for {@link GetProcessInfo.TypedExpression#expression() expression}.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for expression
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTypedExpression withExpression(String value) {
    // A null value is not equal, so it reaches requireNonNull and throws NullPointerException
    // instead of returning this.
    if (this.expression.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "expression");
    return new ImmutableTypedExpression(this.type, newValue);
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTypedExpression
        && equalTo((ImmutableTypedExpression) another);
  }

  private boolean equalTo(ImmutableTypedExpression another) {
    // Compares fields directly; both are non-null after every construction path, so no null guards
    // are needed.
    return type.equals(another.type)
        && expression.equals(another.expression);
  }

  /**
   * Computes a hash code from attributes: {@code type}, {@code expression}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + value, since h + (h << 5) is 33h. Starting at 5381, the
    // first step gives 177573 plus the type's hash; int overflow wraps.
    int h = 5381;
    h += (h << 5) + type.hashCode();
    h += (h << 5) + expression.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code TypedExpression} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("TypedExpression")
        .omitNullValues()
        .add("type", type)
        .add("expression", expression)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link GetProcessInfo.TypedExpression} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable TypedExpression instance
   */
  public static ImmutableTypedExpression copyOf(GetProcessInfo.TypedExpression instance) {
    // An existing immutable instance is shared as is; no copy is made.
    if (instance instanceof ImmutableTypedExpression) {
      return (ImmutableTypedExpression) instance;
    }
    return ImmutableTypedExpression.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableTypedExpression ImmutableTypedExpression}.
   * <pre>
   * ImmutableTypedExpression.builder()
   *    .type(com.zaldetra.truesight.saas.meter.client.command.GetProcessInfo.TypedExpression.Type) // optional {@link GetProcessInfo.TypedExpression#type() type}
   *    .expression(String) // required {@link GetProcessInfo.TypedExpression#expression() expression}
   *    .build();
   * </pre>
   * @return A new ImmutableTypedExpression builder
   */
  public static ImmutableTypedExpression.Builder builder() {
    return new ImmutableTypedExpression.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableTypedExpression ImmutableTypedExpression}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_EXPRESSION = 0x1L;
    /**
     * Starts with the expression bit set. build() refuses while any bit remains, so expression is
     * mandatory.
     */
    private long initBits = 0x1L;

    private GetProcessInfo.TypedExpression.Type type;
    private String expression;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code TypedExpression} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableTypedExpression.Builder from(GetProcessInfo.TypedExpression instance) {
      Objects.requireNonNull(instance, "instance");
      // The builder's type() rejects null, so a source whose type() returns null throws here.
      type(instance.type());
      expression(instance.expression());
      return this;
    }

    /**
     * Initializes the value for the {@link GetProcessInfo.TypedExpression#type() type} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link GetProcessInfo.TypedExpression#type() type}.</em>
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableTypedExpression.Builder type(GetProcessInfo.TypedExpression.Type type) {
      this.type = Objects.requireNonNull(type, "type");
      return this;
    }

    /**
     * Initializes the value for the {@link GetProcessInfo.TypedExpression#expression() expression} attribute.
     * @param expression The value for expression 
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableTypedExpression.Builder expression(String expression) {
      this.expression = Objects.requireNonNull(expression, "expression");
      // Clearing the bit marks expression as supplied. Calling this again keeps the bit clear and
      // only replaces the value.
      initBits &= ~INIT_BIT_EXPRESSION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableTypedExpression ImmutableTypedExpression}.
     * @return An immutable instance of TypedExpression
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableTypedExpression build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableTypedExpression(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // When expression is missing, the message ends with "[expression]".
      if ((initBits & INIT_BIT_EXPRESSION) != 0) attributes.add("expression");
      return "Cannot build TypedExpression, some of required attributes are not set " + attributes;
    }
  }
}
