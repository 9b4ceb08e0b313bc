package com.zaldetra.truesight.saas.meter.client.response.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Longs;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Immutable ProcessEntry. ppid is the only optional attribute, and name and arg0 are never null
 * because the builder and the with methods reject null.
 */
public final class ImmutableProcessEntry extends ProcessEntry {
  private final int pid;
  /**
   * Null means ppid is absent. ppid() wraps it with Optional.ofNullable, so callers see an empty
   * Optional instead of null.
   */
  private final Integer ppid;
  private final String name;
  private final String arg0;
  private final double cpuPct;
  private final double memPct;
  private final long memSize;
  private final long memRss;
  private final long diskR;
  private final long diskW;

  private ImmutableProcessEntry(
      int pid,
      Integer ppid,
      String name,
      String arg0,
      double cpuPct,
      double memPct,
      long memSize,
      long memRss,
      long diskR,
      long diskW) {
    this.pid = pid;
    this.ppid = ppid;
    this.name = name;
    this.arg0 = arg0;
    this.cpuPct = cpuPct;
    this.memPct = memPct;
    this.memSize = memSize;
    this.memRss = memRss;
    this.diskR = diskR;
    this.diskW = diskW;
  }

  /**
   * @return The value of the {@code pid} attribute
   */
  @JsonProperty("pid")
  @Override
  public int pid() {
    return pid;
  }

  /**
   * @return The value of the {@code ppid} attribute
   */
  @JsonProperty("ppid")
  @Override
  public Optional<Integer> ppid() {
    return Optional.ofNullable(ppid);
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  /**
   * @return The value of the {@code arg0} attribute
   */
  @JsonProperty("arg0")
  @Override
  public String arg0() {
    return arg0;
  }

  /**
   * @return The value of the {@code cpuPct} attribute
   */
  @JsonProperty("cpuPct")
  @Override
  public double cpuPct() {
    return cpuPct;
  }

  /**
   * @return The value of the {@code memPct} attribute
   */
  @JsonProperty("memPct")
  @Override
  public double memPct() {
    return memPct;
  }

  /**
   * @return The value of the {@code memSize} attribute
   */
  @JsonProperty("memSize")
  @Override
  public long memSize() {
    return memSize;
  }

  /**
   * @return The value of the {@code memRss} attribute
   */
  @JsonProperty("memRss")
  @Override
  public long memRss() {
    return memRss;
  }

  /**
   * @return The value of the {@code diskR} attribute
   */
  @JsonProperty("diskR")
  @Override
  public long diskR() {
    return diskR;
  }

  /**
   * @return The value of the {@code diskW} attribute
   */
  @JsonProperty("diskW")
  @Override
  public long diskW() {
    return diskW;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessEntry#pid() pid} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for pid
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProcessEntry withPid(int value) {
    // Primitive comparison, so the same pid returns this without a copy.
    if (this.pid == value) return this;
    return new ImmutableProcessEntry(value, this.ppid, this.name, this.arg0, this.cpuPct, this.memPct, this.memSize, this.memRss, this.diskR, this.diskW);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link ProcessEntry#ppid() ppid} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for ppid
   * @return A modified copy of {@code this} object
   */
  public final ImmutableProcessEntry withPpid(int value) {
    // Boxing lets Objects.equals compare against a ppid that may be null. An absent ppid never
    // equals a present one, so a copy is made.
    Integer newValue = Integer.valueOf(value);
    if (Objects.equals(this.ppid, newValue)) return this;
    return new ImmutableProcessEntry(this.pid, newValue, this.name, this.arg0, this.cpuPct, this.memPct, this.memSize, this.memRss, this.diskR, this.diskW);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link ProcessEntry#ppid() ppid} attribute.
   * An equals check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for ppid
   * @return A modified copy of {@code this} object
   */
  public final ImmutableProcessEntry withPpid(Optional<Integer> optional) {
    // An empty Optional clears ppid to null. If ppid is already absent, this is returned.
    Integer value = optional.orElse(null);
    if (Objects.equals(this.ppid, value)) return this;
    return new ImmutableProcessEntry(this.pid, value, this.name, this.arg0, this.cpuPct, this.memPct, this.memSize, this.memRss, this.diskR, this.diskW);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessEntry#name() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProcessEntry withName(String value) {
    // A null value fails equals and then requireNonNull, so it throws NullPointerException.
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableProcessEntry(this.pid, this.ppid, newValue, this.arg0, this.cpuPct, this.memPct, this.memSize, this.memRss, this.diskR, this.diskW);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessEntry#arg0() arg0} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for arg0
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProcessEntry withArg0(String value) {
    if (this.arg0.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "arg0");
    return new ImmutableProcessEntry(this.pid, this.ppid, this.name, newValue, this.cpuPct, this.memPct, this.memSize, this.memRss, this.diskR, this.diskW);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessEntry#cpuPct() cpuPct} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cpuPct
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProcessEntry withCpuPct(double value) {
    // The bit comparison matches equalTo, so a NaN value replaced by NaN returns this, while
    // replacing 0.0 with -0.0 makes a copy.
    if (Double.doubleToLongBits(this.cpuPct) == Double.doubleToLongBits(value)) return this;
    return new ImmutableProcessEntry(this.pid, this.ppid, this.name, this.arg0, value, this.memPct, this.memSize, this.memRss, this.diskR, this.diskW);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessEntry#memPct() memPct} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for memPct
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProcessEntry withMemPct(double value) {
    if (Double.doubleToLongBits(this.memPct) == Double.doubleToLongBits(value)) return this;
    return new ImmutableProcessEntry(this.pid, this.ppid, this.name, this.arg0, this.cpuPct, value, this.memSize, this.memRss, this.diskR, this.diskW);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessEntry#memSize() memSize} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for memSize
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProcessEntry withMemSize(long value) {
    if (this.memSize == value) return this;
    return new ImmutableProcessEntry(this.pid, this.ppid, this.name, this.arg0, this.cpuPct, this.memPct, value, this.memRss, this.diskR, this.diskW);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessEntry#memRss() memRss} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for memRss
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProcessEntry withMemRss(long value) {
    if (this.memRss == value) return this;
    return new ImmutableProcessEntry(this.pid, this.ppid, this.name, this.arg0, this.cpuPct, this.memPct, this.memSize, value, this.diskR, this.diskW);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessEntry#diskR() diskR} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for diskR
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProcessEntry withDiskR(long value) {
    if (this.diskR == value) return this;
    return new ImmutableProcessEntry(this.pid, this.ppid, this.name, this.arg0, this.cpuPct, this.memPct, this.memSize, this.memRss, value, this.diskW);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessEntry#diskW() diskW} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for diskW
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProcessEntry withDiskW(long value) {
    if (this.diskW == value) return this;
    return new ImmutableProcessEntry(this.pid, this.ppid, this.name, this.arg0, this.cpuPct, this.memPct, this.memSize, this.memRss, this.diskR, value);
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableProcessEntry
        && equalTo((ImmutableProcessEntry) another);
  }

  private boolean equalTo(ImmutableProcessEntry another) {
    // The doubles are compared by bits, not with ==, so an entry holding NaN still equals itself,
    // while 0.0 and -0.0 differ. ppid uses Objects.equals because it may be null.
    return pid == another.pid
        && Objects.equals(ppid, another.ppid)
        && name.equals(another.name)
        && arg0.equals(another.arg0)
        && Double.doubleToLongBits(cpuPct) == Double.doubleToLongBits(another.cpuPct)
        && Double.doubleToLongBits(memPct) == Double.doubleToLongBits(another.memPct)
        && memSize == another.memSize
        && memRss == another.memRss
        && diskR == another.diskR
        && diskW == another.diskW;
  }

  @Override
  public int hashCode() {
    // Each of the ten fields is added as h = h * 33 + field hash, wrapping on overflow. With pid
    // 100 the first step gives 177673. An absent ppid contributes 0, and the doubles hash by bits
    // to match equalTo.
    int h = 5381;
    h += (h << 5) + pid;
    h += (h << 5) + Objects.hashCode(ppid);
    h += (h << 5) + name.hashCode();
    h += (h << 5) + arg0.hashCode();
    h += (h << 5) + Doubles.hashCode(cpuPct);
    h += (h << 5) + Doubles.hashCode(memPct);
    h += (h << 5) + Longs.hashCode(memSize);
    h += (h << 5) + Longs.hashCode(memRss);
    h += (h << 5) + Longs.hashCode(diskR);
    h += (h << 5) + Longs.hashCode(diskW);
    return h;
  }

  @Override
  public String toString() {
    // omitNullValues leaves ppid out of the text when it is absent; every other field is always
    // shown.
    return MoreObjects.toStringHelper("ProcessEntry")
        .omitNullValues()
        .add("pid", pid)
        .add("ppid", ppid)
        .add("name", name)
        .add("arg0", arg0)
        .add("cpuPct", cpuPct)
        .add("memPct", memPct)
        .add("memSize", memSize)
        .add("memRss", memRss)
        .add("diskR", diskR)
        .add("diskW", diskW)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends ProcessEntry {
    /**
     * Primitives cannot be null, so each has an IsSet flag recording whether the JSON supplied it.
     * Without the flag a missing value would be indistinguishable from an explicit 0.
     */
    int pid;
    boolean pidIsSet;
    /**
     * Starts empty so a document without ppid yields an absent ppid rather than a null Optional.
     */
    Optional<Integer> ppid = Optional.empty();
    String name;
    String arg0;
    double cpuPct;
    boolean cpuPctIsSet;
    double memPct;
    boolean memPctIsSet;
    long memSize;
    boolean memSizeIsSet;
    long memRss;
    boolean memRssIsSet;
    long diskR;
    boolean diskRIsSet;
    long diskW;
    boolean diskWIsSet;
    @JsonProperty("pid")
    public void setPid(int pid) {
      this.pid = pid;
      this.pidIsSet = true;
    }
    @JsonProperty("ppid")
    public void setPpid(Optional<Integer> ppid) {
      this.ppid = ppid;
    }
    @JsonProperty("name")
    public void setName(String name) {
      this.name = name;
    }
    @JsonProperty("arg0")
    public void setArg0(String arg0) {
      this.arg0 = arg0;
    }
    @JsonProperty("cpuPct")
    public void setCpuPct(double cpuPct) {
      this.cpuPct = cpuPct;
      this.cpuPctIsSet = true;
    }
    @JsonProperty("memPct")
    public void setMemPct(double memPct) {
      this.memPct = memPct;
      this.memPctIsSet = true;
    }
    @JsonProperty("memSize")
    public void setMemSize(long memSize) {
      this.memSize = memSize;
      this.memSizeIsSet = true;
    }
    @JsonProperty("memRss")
    public void setMemRss(long memRss) {
      this.memRss = memRss;
      this.memRssIsSet = true;
    }
    @JsonProperty("diskR")
    public void setDiskR(long diskR) {
      this.diskR = diskR;
      this.diskRIsSet = true;
    }
    @JsonProperty("diskW")
    public void setDiskW(long diskW) {
      this.diskW = diskW;
      this.diskWIsSet = true;
    }
    /**
     * The accessors throw because this holder only carries values into fromJson and is never used
     * as a ProcessEntry.
     */
    @Override
    public int pid() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Integer> ppid() { throw new UnsupportedOperationException(); }
    @Override
    public String name() { throw new UnsupportedOperationException(); }
    @Override
    public String arg0() { throw new UnsupportedOperationException(); }
    @Override
    public double cpuPct() { throw new UnsupportedOperationException(); }
    @Override
    public double memPct() { throw new UnsupportedOperationException(); }
    @Override
    public long memSize() { throw new UnsupportedOperationException(); }
    @Override
    public long memRss() { throw new UnsupportedOperationException(); }
    @Override
    public long diskR() { throw new UnsupportedOperationException(); }
    @Override
    public long diskW() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableProcessEntry fromJson(Json json) {
    Builder builder = ImmutableProcessEntry.builder();
    // Only values the JSON supplied reach the builder. A missing required value leaves its bit
    // set, and build() throws IllegalStateException naming it. An explicit 0 counts as supplied.
    if (json.pidIsSet) {
      builder.pid(json.pid);
    }
    // Guards against a null handed to setPpid, since builder.ppid(Optional) calls orElse on its
    // argument.
    if (json.ppid != null) {
      builder.ppid(json.ppid);
    }
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.arg0 != null) {
      builder.arg0(json.arg0);
    }
    if (json.cpuPctIsSet) {
      builder.cpuPct(json.cpuPct);
    }
    if (json.memPctIsSet) {
      builder.memPct(json.memPct);
    }
    if (json.memSizeIsSet) {
      builder.memSize(json.memSize);
    }
    if (json.memRssIsSet) {
      builder.memRss(json.memRss);
    }
    if (json.diskRIsSet) {
      builder.diskR(json.diskR);
    }
    if (json.diskWIsSet) {
      builder.diskW(json.diskW);
    }
    return builder.build();
  }

  /**
   * This instance is equal to all instances of {@code ImmutableProcessEntry} that have equal attribute values.
   * @return A copy of the provided instance. If instance is already immutable, it is returned as is.
   */
  public static ImmutableProcessEntry copyOf(ProcessEntry instance) {
    // An ImmutableProcessEntry cannot change, so it is shared instead of copied.
    if (instance instanceof ImmutableProcessEntry) {
      return (ImmutableProcessEntry) instance;
    }
    return ImmutableProcessEntry.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableProcessEntry ImmutableProcessEntry}.
   * @return A new ImmutableProcessEntry builder
   */
  public static ImmutableProcessEntry.Builder builder() {
    return new ImmutableProcessEntry.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableProcessEntry ImmutableProcessEntry}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_PID = 0x1L;
    private static final long INIT_BIT_NAME = 0x2L;
    private static final long INIT_BIT_ARG0 = 0x4L;
    private static final long INIT_BIT_CPU_PCT = 0x8L;
    private static final long INIT_BIT_MEM_PCT = 0x10L;
    private static final long INIT_BIT_MEM_SIZE = 0x20L;
    private static final long INIT_BIT_MEM_RSS = 0x40L;
    private static final long INIT_BIT_DISK_R = 0x80L;
    private static final long INIT_BIT_DISK_W = 0x100L;
    /**
     * Nine required attributes use bits 0x1 through 0x100, which together give 0x1ff. ppid has no
     * bit because it is optional and may stay null.
     */
    private long initBits = 0x1ffL;

    private int pid;
    private Integer ppid;
    private String name;
    private String arg0;
    private double cpuPct;
    private double memPct;
    private long memSize;
    private long memRss;
    private long diskR;
    private long diskW;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ProcessEntry} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(ProcessEntry instance) {
      // Every required attribute goes through its setter, so a null name or arg0 from the instance
      // throws NullPointerException.
      Objects.requireNonNull(instance, "instance");
      pid(instance.pid());
      // An absent ppid is not copied, so a ppid already set on this builder is kept.
      Optional<Integer> ppidOptional = instance.ppid();
      if (ppidOptional.isPresent()) {
        ppid(ppidOptional);
      }
      name(instance.name());
      arg0(instance.arg0());
      cpuPct(instance.cpuPct());
      memPct(instance.memPct());
      memSize(instance.memSize());
      memRss(instance.memRss());
      diskR(instance.diskR());
      diskW(instance.diskW());
      return this;
    }

    /**
     * Initializes the value for the {@link ProcessEntry#pid() pid} attribute.
     * @param pid The value for pid 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("pid")
    public final Builder pid(int pid) {
      // Setting 0 explicitly still clears the bit and counts as given.
      this.pid = pid;
      initBits &= ~INIT_BIT_PID;
      return this;
    }

    /**
     * Initializes the optional value {@link ProcessEntry#ppid() ppid} to ppid.
     * @param ppid The value for ppid
     * @return {@code this} builder for chained invocation
     */
    public final Builder ppid(int ppid) {
      // The int is autoboxed and makes ppid present. initBits is not touched because ppid is
      // optional.
      this.ppid = ppid;
      return this;
    }

    /**
     * Initializes the optional value {@link ProcessEntry#ppid() ppid} to ppid.
     * @param ppid The value for ppid
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("ppid")
    public final Builder ppid(Optional<Integer> ppid) {
      // An empty Optional clears any ppid set earlier. A null Optional throws
      // NullPointerException.
      this.ppid = ppid.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link ProcessEntry#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    public final Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link ProcessEntry#arg0() arg0} attribute.
     * @param arg0 The value for arg0 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("arg0")
    public final Builder arg0(String arg0) {
      this.arg0 = Objects.requireNonNull(arg0, "arg0");
      initBits &= ~INIT_BIT_ARG0;
      return this;
    }

    /**
     * Initializes the value for the {@link ProcessEntry#cpuPct() cpuPct} attribute.
     * @param cpuPct The value for cpuPct 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("cpuPct")
    public final Builder cpuPct(double cpuPct) {
      this.cpuPct = cpuPct;
      initBits &= ~INIT_BIT_CPU_PCT;
      return this;
    }

    /**
     * Initializes the value for the {@link ProcessEntry#memPct() memPct} attribute.
     * @param memPct The value for memPct 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("memPct")
    public final Builder memPct(double memPct) {
      this.memPct = memPct;
      initBits &= ~INIT_BIT_MEM_PCT;
      return this;
    }

    /**
     * Initializes the value for the {@link ProcessEntry#memSize() memSize} attribute.
     * @param memSize The value for memSize 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("memSize")
    public final Builder memSize(long memSize) {
      this.memSize = memSize;
      initBits &= ~INIT_BIT_MEM_SIZE;
      return this;
    }

    /**
     * Initializes the value for the {@link ProcessEntry#memRss() memRss} attribute.
     * @param memRss The value for memRss 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("memRss")
    public final Builder memRss(long memRss) {
      this.memRss = memRss;
      initBits &= ~INIT_BIT_MEM_RSS;
      return this;
    }

    /**
     * Initializes the value for the {@link ProcessEntry#diskR() diskR} attribute.
     * @param diskR The value for diskR 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("diskR")
    public final Builder diskR(long diskR) {
      this.diskR = diskR;
      initBits &= ~INIT_BIT_DISK_R;
      return this;
    }

    /**
     * Initializes the value for the {@link ProcessEntry#diskW() diskW} attribute.
     * @param diskW The value for diskW 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("diskW")
    public final Builder diskW(long diskW) {
      this.diskW = diskW;
      initBits &= ~INIT_BIT_DISK_W;
      return this;
    }

    /**
     * Builds a new {@link ImmutableProcessEntry ImmutableProcessEntry}.
     * @return An immutable instance of ProcessEntry
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableProcessEntry build() {
      // A remaining bit means a required attribute was never set. Without this check a missing
      // numeric field would silently build as 0 and a missing string as null.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableProcessEntry(pid, ppid, name, arg0, cpuPct, memPct, memSize, memRss, diskR, diskW);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Names are listed in bit order. If every attribute except cpuPct and diskW was set, the
      // message ends with [cpuPct, diskW].
      if ((initBits & INIT_BIT_PID) != 0) attributes.add("pid");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_ARG0) != 0) attributes.add("arg0");
      if ((initBits & INIT_BIT_CPU_PCT) != 0) attributes.add("cpuPct");
      if ((initBits & INIT_BIT_MEM_PCT) != 0) attributes.add("memPct");
      if ((initBits & INIT_BIT_MEM_SIZE) != 0) attributes.add("memSize");
      if ((initBits & INIT_BIT_MEM_RSS) != 0) attributes.add("memRss");
      if ((initBits & INIT_BIT_DISK_R) != 0) attributes.add("diskR");
      if ((initBits & INIT_BIT_DISK_W) != 0) attributes.add("diskW");
      return "Cannot build ProcessEntry, some of required attributes are not set " + attributes;
    }
  }
}
