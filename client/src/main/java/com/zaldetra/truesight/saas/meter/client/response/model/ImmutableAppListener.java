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
 * Value type for one listener entry. port, proto and process are always set and the strings are
 * never null, because the private constructor is reached only through the builder or the with
 * methods, and both reject null.
 */
public final class ImmutableAppListener extends AppListener {
  private final int port;
  private final String proto;
  private final String process;

  private ImmutableAppListener(
      int port,
      String proto,
      String process) {
    this.port = port;
    this.proto = proto;
    this.process = process;
  }

  /**
   * @return The value of the {@code port} attribute
   */
  @JsonProperty("port")
  @Override
  public int port() {
    return port;
  }

  /**
   * @return The value of the {@code proto} attribute
   */
  @JsonProperty("proto")
  @Override
  public String proto() {
    return proto;
  }

  /**
   * @return The value of the {@code process} attribute
   */
  @JsonProperty("process")
  @Override
  public String process() {
    return process;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AppListener#port() port} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for port
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAppListener withPort(int value) {
    if (this.port == value) return this;
    return new ImmutableAppListener(value, this.proto, this.process);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AppListener#proto() proto} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for proto
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAppListener withProto(String value) {
    // A null value makes this equals return false, so the call falls through to requireNonNull and
    // throws NullPointerException instead of returning this.
    if (this.proto.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "proto");
    return new ImmutableAppListener(this.port, newValue, this.process);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AppListener#process() process} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for process
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAppListener withProcess(String value) {
    if (this.process.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "process");
    return new ImmutableAppListener(this.port, this.proto, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAppListener} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // Only another ImmutableAppListener can be equal. A different AppListener subclass holding the
    // same values is not.
    return another instanceof ImmutableAppListener
        && equalTo((ImmutableAppListener) another);
  }

  private boolean equalTo(ImmutableAppListener another) {
    return port == another.port
        && proto.equals(another.proto)
        && process.equals(another.process);
  }

  /**
   * Computes a hash code from attributes: {@code port}, {@code proto}, {@code process}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h * 33 + the next attribute, in declaration order. For port 80 the first
    // step gives 5381 * 33 + 80 = 177653. Overflow wraps silently, and equal attribute values
    // always give the same result.
    int h = 5381;
    h += (h << 5) + port;
    h += (h << 5) + proto.hashCode();
    h += (h << 5) + process.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code AppListener} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("AppListener")
        .omitNullValues()
        .add("port", port)
        .add("proto", proto)
        .add("process", process)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends AppListener {
    /**
     * Mutable holder that Jackson fills only through the annotated setters, since field detection
     * is turned off. An int cannot show absence, so portIsSet records whether the JSON carried a
     * port at all.
     */
    int port;
    boolean portIsSet;
    String proto;
    String process;
    @JsonProperty("port")
    public void setPort(int port) {
      this.port = port;
      this.portIsSet = true;
    }
    @JsonProperty("proto")
    public void setProto(String proto) {
      this.proto = proto;
    }
    @JsonProperty("process")
    public void setProcess(String process) {
      this.process = process;
    }
    /**
     * The holder is read only through its fields in fromJson. Its accessors throw so it cannot
     * pass for a real value.
     */
    @Override
    public int port() { throw new UnsupportedOperationException(); }
    @Override
    public String proto() { throw new UnsupportedOperationException(); }
    @Override
    public String process() { throw new UnsupportedOperationException(); }
  }

  /**
   * Jackson binds the holder first and then calls this method. A missing or null field leaves its
   * builder bit set, so build throws IllegalStateException naming it. A port of 0 that is present
   * in the JSON still counts as set.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableAppListener fromJson(Json json) {
    Builder builder = builder();
    if (json.portIsSet) {
      builder.port(json.port);
    }
    if (json.proto != null) {
      builder.proto(json.proto);
    }
    if (json.process != null) {
      builder.process(json.process);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link AppListener} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable AppListener instance
   */
  public static ImmutableAppListener copyOf(AppListener instance) {
    // A null instance skips this branch and fails in Builder.from with NullPointerException.
    if (instance instanceof ImmutableAppListener) {
      return (ImmutableAppListener) instance;
    }
    return ImmutableAppListener.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableAppListener ImmutableAppListener}.
   * <pre>
   * ImmutableAppListener.builder()
   *    .port(int) // required {@link AppListener#port() port}
   *    .proto(String) // required {@link AppListener#proto() proto}
   *    .process(String) // required {@link AppListener#process() process}
   *    .build();
   * </pre>
   * @return A new ImmutableAppListener builder
   */
  public static ImmutableAppListener.Builder builder() {
    return new ImmutableAppListener.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAppListener ImmutableAppListener}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * There is one bit per required attribute. initBits starts with all three set (0x7) and each
     * setter clears its own bit, so build succeeds only once every attribute has been set at least
     * once. Setting an attribute again just overwrites its value. A new attribute needs its own
     * bit and a wider starting mask.
     */
    private static final long INIT_BIT_PORT = 0x1L;
    private static final long INIT_BIT_PROTO = 0x2L;
    private static final long INIT_BIT_PROCESS = 0x4L;
    private long initBits = 0x7L;

    private int port;
    private String proto;
    private String process;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code AppListener} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(AppListener instance) {
      // Reads every accessor of the source. A null string from it throws NullPointerException, and
      // passing a Json holder throws UnsupportedOperationException.
      Objects.requireNonNull(instance, "instance");
      port(instance.port());
      proto(instance.proto());
      process(instance.process());
      return this;
    }

    /**
     * Initializes the value for the {@link AppListener#port() port} attribute.
     * @param port The value for port 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("port")
    public final Builder port(int port) {
      this.port = port;
      initBits &= ~INIT_BIT_PORT;
      return this;
    }

    /**
     * Initializes the value for the {@link AppListener#proto() proto} attribute.
     * @param proto The value for proto 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("proto")
    public final Builder proto(String proto) {
      this.proto = Objects.requireNonNull(proto, "proto");
      initBits &= ~INIT_BIT_PROTO;
      return this;
    }

    /**
     * Initializes the value for the {@link AppListener#process() process} attribute.
     * @param process The value for process 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("process")
    public final Builder process(String process) {
      this.process = Objects.requireNonNull(process, "process");
      initBits &= ~INIT_BIT_PROCESS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableAppListener ImmutableAppListener}.
     * @return An immutable instance of AppListener
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableAppListener build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableAppListener(port, proto, process);
    }

    /**
     * Lists the unset attributes in declaration order. For example, with only port set, initBits
     * is 0x6 and the message ends with [proto, process].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_PORT) != 0) attributes.add("port");
      if ((initBits & INIT_BIT_PROTO) != 0) attributes.add("proto");
      if ((initBits & INIT_BIT_PROCESS) != 0) attributes.add("process");
      return "Cannot build AppListener, some of required attributes are not set " + attributes;
    }
  }
}
