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
 * Value type for CPU details. vendor and model are never null, because the private constructor is
 * reached only through the builder or the with methods, and both reject null. The int attributes
 * accept any value, including zero or negative numbers. Nothing ties totalCores to totalSockets
 * times coresPerSocket.
 */
public final class ImmutableCpu extends Cpu {
  private final String vendor;
  private final String model;
  private final int mhz;
  private final int cacheSize;
  private final int totalSockets;
  private final int totalCores;
  private final int coresPerSocket;

  private ImmutableCpu(
      String vendor,
      String model,
      int mhz,
      int cacheSize,
      int totalSockets,
      int totalCores,
      int coresPerSocket) {
    this.vendor = vendor;
    this.model = model;
    this.mhz = mhz;
    this.cacheSize = cacheSize;
    this.totalSockets = totalSockets;
    this.totalCores = totalCores;
    this.coresPerSocket = coresPerSocket;
  }

  /**
   * @return The value of the {@code vendor} attribute
   */
  @JsonProperty("vendor")
  @Override
  public String vendor() {
    return vendor;
  }

  /**
   * @return The value of the {@code model} attribute
   */
  @JsonProperty("model")
  @Override
  public String model() {
    return model;
  }

  /**
   * @return The value of the {@code mhz} attribute
   */
  @JsonProperty("mhz")
  @Override
  public int mhz() {
    return mhz;
  }

  /**
   * @return The value of the {@code cacheSize} attribute
   */
  @JsonProperty("cacheSize")
  @Override
  public int cacheSize() {
    return cacheSize;
  }

  /**
   * @return The value of the {@code totalSockets} attribute
   */
  @JsonProperty("totalSockets")
  @Override
  public int totalSockets() {
    return totalSockets;
  }

  /**
   * @return The value of the {@code totalCores} attribute
   */
  @JsonProperty("totalCores")
  @Override
  public int totalCores() {
    return totalCores;
  }

  /**
   * @return The value of the {@code coresPerSocket} attribute
   */
  @JsonProperty("coresPerSocket")
  @Override
  public int coresPerSocket() {
    return coresPerSocket;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Cpu#vendor() vendor} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for vendor
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCpu withVendor(String value) {
    // A null value makes this equals return false, so the call falls through to requireNonNull and
    // throws NullPointerException instead of returning this.
    if (this.vendor.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "vendor");
    return new ImmutableCpu(newValue, this.model, this.mhz, this.cacheSize, this.totalSockets, this.totalCores, this.coresPerSocket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Cpu#model() model} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for model
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCpu withModel(String value) {
    if (this.model.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "model");
    return new ImmutableCpu(this.vendor, newValue, this.mhz, this.cacheSize, this.totalSockets, this.totalCores, this.coresPerSocket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Cpu#mhz() mhz} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for mhz
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCpu withMhz(int value) {
    // ints need no null check, so only an identical value returns this.
    if (this.mhz == value) return this;
    return new ImmutableCpu(this.vendor, this.model, value, this.cacheSize, this.totalSockets, this.totalCores, this.coresPerSocket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Cpu#cacheSize() cacheSize} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cacheSize
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCpu withCacheSize(int value) {
    if (this.cacheSize == value) return this;
    return new ImmutableCpu(this.vendor, this.model, this.mhz, value, this.totalSockets, this.totalCores, this.coresPerSocket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Cpu#totalSockets() totalSockets} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for totalSockets
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCpu withTotalSockets(int value) {
    if (this.totalSockets == value) return this;
    return new ImmutableCpu(this.vendor, this.model, this.mhz, this.cacheSize, value, this.totalCores, this.coresPerSocket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Cpu#totalCores() totalCores} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for totalCores
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCpu withTotalCores(int value) {
    if (this.totalCores == value) return this;
    return new ImmutableCpu(this.vendor, this.model, this.mhz, this.cacheSize, this.totalSockets, value, this.coresPerSocket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Cpu#coresPerSocket() coresPerSocket} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for coresPerSocket
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCpu withCoresPerSocket(int value) {
    if (this.coresPerSocket == value) return this;
    return new ImmutableCpu(this.vendor, this.model, this.mhz, this.cacheSize, this.totalSockets, this.totalCores, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableCpu} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // Only another ImmutableCpu can be equal. A different Cpu subclass with the same values is
    // not.
    return another instanceof ImmutableCpu
        && equalTo((ImmutableCpu) another);
  }

  private boolean equalTo(ImmutableCpu another) {
    // All seven attributes take part. Keep this list, hashCode and the builder in step when adding
    // one.
    return vendor.equals(another.vendor)
        && model.equals(another.model)
        && mhz == another.mhz
        && cacheSize == another.cacheSize
        && totalSockets == another.totalSockets
        && totalCores == another.totalCores
        && coresPerSocket == another.coresPerSocket;
  }

  /**
   * Computes a hash code from attributes: {@code vendor}, {@code model}, {@code mhz}, {@code cacheSize}, {@code totalSockets}, {@code totalCores}, {@code coresPerSocket}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h * 33 + the next attribute, in declaration order, so swapping the values
    // of two int attributes usually changes the result. For example, if h were 10 before the mhz
    // step and mhz were 2400, h would become 330 + 2400 = 2730. Overflow wraps silently.
    int h = 5381;
    h += (h << 5) + vendor.hashCode();
    h += (h << 5) + model.hashCode();
    h += (h << 5) + mhz;
    h += (h << 5) + cacheSize;
    h += (h << 5) + totalSockets;
    h += (h << 5) + totalCores;
    h += (h << 5) + coresPerSocket;
    return h;
  }

  /**
   * Prints the immutable value {@code Cpu} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("Cpu")
        .omitNullValues()
        .add("vendor", vendor)
        .add("model", model)
        .add("mhz", mhz)
        .add("cacheSize", cacheSize)
        .add("totalSockets", totalSockets)
        .add("totalCores", totalCores)
        .add("coresPerSocket", coresPerSocket)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends Cpu {
    /**
     * Mutable holder that Jackson fills only through the annotated setters, since field detection
     * is turned off. Each int has an IsSet flag because a default 0 cannot be told apart from a 0
     * sent in the JSON.
     */
    String vendor;
    String model;
    int mhz;
    boolean mhzIsSet;
    int cacheSize;
    boolean cacheSizeIsSet;
    int totalSockets;
    boolean totalSocketsIsSet;
    int totalCores;
    boolean totalCoresIsSet;
    int coresPerSocket;
    boolean coresPerSocketIsSet;
    @JsonProperty("vendor")
    public void setVendor(String vendor) {
      this.vendor = vendor;
    }
    @JsonProperty("model")
    public void setModel(String model) {
      this.model = model;
    }
    @JsonProperty("mhz")
    public void setMhz(int mhz) {
      this.mhz = mhz;
      this.mhzIsSet = true;
    }
    @JsonProperty("cacheSize")
    public void setCacheSize(int cacheSize) {
      this.cacheSize = cacheSize;
      this.cacheSizeIsSet = true;
    }
    @JsonProperty("totalSockets")
    public void setTotalSockets(int totalSockets) {
      this.totalSockets = totalSockets;
      this.totalSocketsIsSet = true;
    }
    @JsonProperty("totalCores")
    public void setTotalCores(int totalCores) {
      this.totalCores = totalCores;
      this.totalCoresIsSet = true;
    }
    @JsonProperty("coresPerSocket")
    public void setCoresPerSocket(int coresPerSocket) {
      this.coresPerSocket = coresPerSocket;
      this.coresPerSocketIsSet = true;
    }
    /**
     * The holder is read only through its fields in fromJson. Its accessors throw so it cannot
     * pass for a real value.
     */
    @Override
    public String vendor() { throw new UnsupportedOperationException(); }
    @Override
    public String model() { throw new UnsupportedOperationException(); }
    @Override
    public int mhz() { throw new UnsupportedOperationException(); }
    @Override
    public int cacheSize() { throw new UnsupportedOperationException(); }
    @Override
    public int totalSockets() { throw new UnsupportedOperationException(); }
    @Override
    public int totalCores() { throw new UnsupportedOperationException(); }
    @Override
    public int coresPerSocket() { throw new UnsupportedOperationException(); }
  }

  /**
   * Jackson binds the holder first and then calls this method. Strings are forwarded only when
   * non-null and ints only when their flag is set. Anything missing leaves its builder bit set, so
   * build throws IllegalStateException listing it.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableCpu fromJson(Json json) {
    Builder builder = builder();
    if (json.vendor != null) {
      builder.vendor(json.vendor);
    }
    if (json.model != null) {
      builder.model(json.model);
    }
    if (json.mhzIsSet) {
      builder.mhz(json.mhz);
    }
    if (json.cacheSizeIsSet) {
      builder.cacheSize(json.cacheSize);
    }
    if (json.totalSocketsIsSet) {
      builder.totalSockets(json.totalSockets);
    }
    if (json.totalCoresIsSet) {
      builder.totalCores(json.totalCores);
    }
    if (json.coresPerSocketIsSet) {
      builder.coresPerSocket(json.coresPerSocket);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link Cpu} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Cpu instance
   */
  public static ImmutableCpu copyOf(Cpu instance) {
    // A null instance skips this branch and fails in Builder.from with NullPointerException.
    if (instance instanceof ImmutableCpu) {
      return (ImmutableCpu) instance;
    }
    return ImmutableCpu.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableCpu ImmutableCpu}.
   * <pre>
   * ImmutableCpu.builder()
   *    .vendor(String) // required {@link Cpu#vendor() vendor}
   *    .model(String) // required {@link Cpu#model() model}
   *    .mhz(int) // required {@link Cpu#mhz() mhz}
   *    .cacheSize(int) // required {@link Cpu#cacheSize() cacheSize}
   *    .totalSockets(int) // required {@link Cpu#totalSockets() totalSockets}
   *    .totalCores(int) // required {@link Cpu#totalCores() totalCores}
   *    .coresPerSocket(int) // required {@link Cpu#coresPerSocket() coresPerSocket}
   *    .build();
   * </pre>
   * @return A new ImmutableCpu builder
   */
  public static ImmutableCpu.Builder builder() {
    return new ImmutableCpu.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableCpu ImmutableCpu}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * There is one bit per required attribute, seven in all. A long leaves room for up to 64.
     */
    private static final long INIT_BIT_VENDOR = 0x1L;
    private static final long INIT_BIT_MODEL = 0x2L;
    private static final long INIT_BIT_MHZ = 0x4L;
    private static final long INIT_BIT_CACHE_SIZE = 0x8L;
    private static final long INIT_BIT_TOTAL_SOCKETS = 0x10L;
    private static final long INIT_BIT_TOTAL_CORES = 0x20L;
    private static final long INIT_BIT_CORES_PER_SOCKET = 0x40L;
    /**
     * All seven bits start set (0x7f), and each setter clears its own. For example, after only
     * vendor and mhz, initBits is 0x7f & ~0x1 & ~0x4 = 0x7a, so build fails. Setting an attribute
     * twice just overwrites it.
     */
    private long initBits = 0x7fL;

    private String vendor;
    private String model;
    private int mhz;
    private int cacheSize;
    private int totalSockets;
    private int totalCores;
    private int coresPerSocket;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Cpu} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Cpu instance) {
      // Reads every accessor of the source. A null vendor or model throws NullPointerException,
      // and passing a Json holder throws UnsupportedOperationException.
      Objects.requireNonNull(instance, "instance");
      vendor(instance.vendor());
      model(instance.model());
      mhz(instance.mhz());
      cacheSize(instance.cacheSize());
      totalSockets(instance.totalSockets());
      totalCores(instance.totalCores());
      coresPerSocket(instance.coresPerSocket());
      return this;
    }

    /**
     * Initializes the value for the {@link Cpu#vendor() vendor} attribute.
     * @param vendor The value for vendor 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("vendor")
    public final Builder vendor(String vendor) {
      this.vendor = Objects.requireNonNull(vendor, "vendor");
      initBits &= ~INIT_BIT_VENDOR;
      return this;
    }

    /**
     * Initializes the value for the {@link Cpu#model() model} attribute.
     * @param model The value for model 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("model")
    public final Builder model(String model) {
      this.model = Objects.requireNonNull(model, "model");
      initBits &= ~INIT_BIT_MODEL;
      return this;
    }

    /**
     * Initializes the value for the {@link Cpu#mhz() mhz} attribute.
     * @param mhz The value for mhz 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("mhz")
    public final Builder mhz(int mhz) {
      this.mhz = mhz;
      initBits &= ~INIT_BIT_MHZ;
      return this;
    }

    /**
     * Initializes the value for the {@link Cpu#cacheSize() cacheSize} attribute.
     * @param cacheSize The value for cacheSize 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("cacheSize")
    public final Builder cacheSize(int cacheSize) {
      this.cacheSize = cacheSize;
      initBits &= ~INIT_BIT_CACHE_SIZE;
      return this;
    }

    /**
     * Initializes the value for the {@link Cpu#totalSockets() totalSockets} attribute.
     * @param totalSockets The value for totalSockets 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("totalSockets")
    public final Builder totalSockets(int totalSockets) {
      this.totalSockets = totalSockets;
      initBits &= ~INIT_BIT_TOTAL_SOCKETS;
      return this;
    }

    /**
     * Initializes the value for the {@link Cpu#totalCores() totalCores} attribute.
     * @param totalCores The value for totalCores 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("totalCores")
    public final Builder totalCores(int totalCores) {
      this.totalCores = totalCores;
      initBits &= ~INIT_BIT_TOTAL_CORES;
      return this;
    }

    /**
     * Initializes the value for the {@link Cpu#coresPerSocket() coresPerSocket} attribute.
     * @param coresPerSocket The value for coresPerSocket 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("coresPerSocket")
    public final Builder coresPerSocket(int coresPerSocket) {
      this.coresPerSocket = coresPerSocket;
      initBits &= ~INIT_BIT_CORES_PER_SOCKET;
      return this;
    }

    /**
     * Builds a new {@link ImmutableCpu ImmutableCpu}.
     * @return An immutable instance of Cpu
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableCpu build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableCpu(vendor, model, mhz, cacheSize, totalSockets, totalCores, coresPerSocket);
    }

    /**
     * Names the attributes whose bits are still set, in declaration order. With initBits 0x7a the
     * list is [model, cacheSize, totalSockets, totalCores, coresPerSocket].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_VENDOR) != 0) attributes.add("vendor");
      if ((initBits & INIT_BIT_MODEL) != 0) attributes.add("model");
      if ((initBits & INIT_BIT_MHZ) != 0) attributes.add("mhz");
      if ((initBits & INIT_BIT_CACHE_SIZE) != 0) attributes.add("cacheSize");
      if ((initBits & INIT_BIT_TOTAL_SOCKETS) != 0) attributes.add("totalSockets");
      if ((initBits & INIT_BIT_TOTAL_CORES) != 0) attributes.add("totalCores");
      if ((initBits & INIT_BIT_CORES_PER_SOCKET) != 0) attributes.add("coresPerSocket");
      return "Cannot build Cpu, some of required attributes are not set " + attributes;
    }
  }
}
