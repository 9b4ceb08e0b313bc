package com.zaldetra.truesight.saas.meter.client.response.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Immutable implementation of {@link Interface}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableInterface.builder()}.
 */
@SuppressWarnings({"all"})
public final class ImmutableInterface extends Interface {
  // Instances come only from the builder, the with-methods and JSON reading. Name and type are
  // never null. The four optional strings may be null and are wrapped in Optional when read. Both
  // lists hold no null elements.
  private final String name;
  private final String type;
  private final int mtu;
  private final String ether;
  private final String driverName;
  private final String driverVersion;
  private final String firmwareVersion;
  private final ImmutableList<String> addrs;
  private final int flagBits;
  private final ImmutableList<String> flags;

  // Does no checks or copies, so every caller must pass a non-null name, type and lists it has
  // already validated.
  private ImmutableInterface(
      String name,
      String type,
      int mtu,
      String ether,
      String driverName,
      String driverVersion,
      String firmwareVersion,
      ImmutableList<String> addrs,
      int flagBits,
      ImmutableList<String> flags) {
    this.name = name;
    this.type = type;
    this.mtu = mtu;
    this.ether = ether;
    this.driverName = driverName;
    this.driverVersion = driverVersion;
    this.firmwareVersion = firmwareVersion;
    this.addrs = addrs;
    this.flagBits = flagBits;
    this.flags = flags;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("mtu")
  @Override
  public int mtu() {
    return mtu;
  }

  @JsonProperty("ether")
  @Override
  public Optional<String> ether() {
    // An absent value is stored as null and only becomes Optional.empty() here.
    return Optional.ofNullable(ether);
  }

  @JsonProperty("driverName")
  @Override
  public Optional<String> driverName() {
    return Optional.ofNullable(driverName);
  }

  @JsonProperty("driverVersion")
  @Override
  public Optional<String> driverVersion() {
    return Optional.ofNullable(driverVersion);
  }

  @JsonProperty("firmwareVersion")
  @Override
  public Optional<String> firmwareVersion() {
    return Optional.ofNullable(firmwareVersion);
  }

  @JsonProperty("addrs")
  @Override
  public ImmutableList<String> addrs() {
    // Returned directly; the list is immutable, so callers cannot alter this instance through it.
    return addrs;
  }

  @JsonProperty("flagBits")
  @Override
  public int flagBits() {
    return flagBits;
  }

  @JsonProperty("flags")
  @Override
  public ImmutableList<String> flags() {
    return flags;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Interface#name() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInterface withName(String value) {
    // The name is never null, so a null argument fails this check. The next line then throws
    // NullPointerException instead of returning this.
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableInterface(newValue, this.type, this.mtu, this.ether, this.driverName, this.driverVersion, this.firmwareVersion, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Interface#type() type} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInterface withType(String value) {
    if (this.type.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "type");
    return new ImmutableInterface(this.name, newValue, this.mtu, this.ether, this.driverName, this.driverVersion, this.firmwareVersion, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Interface#mtu() mtu} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for mtu
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInterface withMtu(int value) {
    if (this.mtu == value) return this;
    return new ImmutableInterface(this.name, this.type, value, this.ether, this.driverName, this.driverVersion, this.firmwareVersion, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link Interface#ether() ether} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for ether
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withEther(String value) {
    // The null check runs before the equality check, so null always throws. To clear ether, pass
    // Optional.empty() to the other overload.
    String newValue = Objects.requireNonNull(value, "ether");
    if (Objects.equals(this.ether, newValue)) return this;
    return new ImmutableInterface(this.name, this.type, this.mtu, newValue, this.driverName, this.driverVersion, this.firmwareVersion, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Interface#ether() ether} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for ether
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withEther(Optional<String> optional) {
    // An empty Optional clears the value. A null Optional throws NullPointerException on this
    // call.
    String value = optional.orElse(null);
    if (Objects.equals(this.ether, value)) return this;
    return new ImmutableInterface(this.name, this.type, this.mtu, value, this.driverName, this.driverVersion, this.firmwareVersion, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link Interface#driverName() driverName} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for driverName
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withDriverName(String value) {
    // As with ether, null throws here; clearing needs withDriverName(Optional.empty()).
    String newValue = Objects.requireNonNull(value, "driverName");
    if (Objects.equals(this.driverName, newValue)) return this;
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, newValue, this.driverVersion, this.firmwareVersion, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Interface#driverName() driverName} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for driverName
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withDriverName(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.driverName, value)) return this;
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, value, this.driverVersion, this.firmwareVersion, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link Interface#driverVersion() driverVersion} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for driverVersion
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withDriverVersion(String value) {
    String newValue = Objects.requireNonNull(value, "driverVersion");
    if (Objects.equals(this.driverVersion, newValue)) return this;
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, this.driverName, newValue, this.firmwareVersion, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Interface#driverVersion() driverVersion} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for driverVersion
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withDriverVersion(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.driverVersion, value)) return this;
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, this.driverName, value, this.firmwareVersion, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link Interface#firmwareVersion() firmwareVersion} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for firmwareVersion
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withFirmwareVersion(String value) {
    String newValue = Objects.requireNonNull(value, "firmwareVersion");
    if (Objects.equals(this.firmwareVersion, newValue)) return this;
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, this.driverName, this.driverVersion, newValue, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Interface#firmwareVersion() firmwareVersion} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for firmwareVersion
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withFirmwareVersion(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.firmwareVersion, value)) return this;
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, this.driverName, this.driverVersion, value, this.addrs, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Interface#addrs() addrs}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withAddrs(String... elements) {
    // Always returns a new instance, even when the elements are unchanged. A null element makes
    // copyOf throw NullPointerException.
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, this.driverName, this.driverVersion, this.firmwareVersion, newValue, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Interface#addrs() addrs}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of addrs elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withAddrs(Iterable<String> elements) {
    // Only the same list object short-circuits. Passing back addrs() returns this, while an equal
    // but distinct iterable still produces a copy.
    if (this.addrs == elements) return this;
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, this.driverName, this.driverVersion, this.firmwareVersion, newValue, this.flagBits, this.flags);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Interface#flagBits() flagBits} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for flagBits
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInterface withFlagBits(int value) {
    if (this.flagBits == value) return this;
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, this.driverName, this.driverVersion, this.firmwareVersion, this.addrs, value, this.flags);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Interface#flags() flags}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withFlags(String... elements) {
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, this.driverName, this.driverVersion, this.firmwareVersion, this.addrs, this.flagBits, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Interface#flags() flags}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of flags elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableInterface withFlags(Iterable<String> elements) {
    // The same reference-only shortcut as withAddrs(Iterable) applies here.
    if (this.flags == elements) return this;
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return new ImmutableInterface(this.name, this.type, this.mtu, this.ether, this.driverName, this.driverVersion, this.firmwareVersion, this.addrs, this.flagBits, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableInterface} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // Only another ImmutableInterface can be equal. The Json carrier or any other Interface
    // subclass never compares equal, even with the same values.
    return another instanceof ImmutableInterface
        && equalTo((ImmutableInterface) another);
  }

  private boolean equalTo(ImmutableInterface another) {
    // Name and type use equals directly because they are never null. The optional strings go
    // through Objects.equals since null means absent.
    return name.equals(another.name)
        && type.equals(another.type)
        && mtu == another.mtu
        && Objects.equals(ether, another.ether)
        && Objects.equals(driverName, another.driverName)
        && Objects.equals(driverVersion, another.driverVersion)
        && Objects.equals(firmwareVersion, another.firmwareVersion)
        && addrs.equals(another.addrs)
        && flagBits == another.flagBits
        && flags.equals(another.flags);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code type}, {@code mtu}, {@code ether}, {@code driverName}, {@code driverVersion}, {@code firmwareVersion}, {@code addrs}, {@code flagBits}, {@code flags}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + value, and int overflow wraps silently. Example with just
    // two values 1 and 2: 5381 * 33 + 1 = 177574, then 177574 * 33 + 2 = 5859944. The hash must
    // read no field that equalTo ignores, or equal objects could hash differently.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + type.hashCode();
    h += (h << 5) + mtu;
    h += (h << 5) + Objects.hashCode(ether);
    h += (h << 5) + Objects.hashCode(driverName);
    h += (h << 5) + Objects.hashCode(driverVersion);
    h += (h << 5) + Objects.hashCode(firmwareVersion);
    h += (h << 5) + addrs.hashCode();
    h += (h << 5) + flagBits;
    h += (h << 5) + flags.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Interface} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues drops absent optional strings from the output. Ints and lists, even empty
    // ones, always appear.
    return MoreObjects.toStringHelper("Interface")
        .omitNullValues()
        .add("name", name)
        .add("type", type)
        .add("mtu", mtu)
        .add("ether", ether)
        .add("driverName", driverName)
        .add("driverVersion", driverVersion)
        .add("firmwareVersion", firmwareVersion)
        .add("addrs", addrs)
        .add("flagBits", flagBits)
        .add("flags", flags)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends Interface {
    /**
     * Jackson fills these only through the annotated setters, since field auto-detection is off.
     * The IsSet flags tell a missing mtu or flagBits apart from an explicit 0. The lists default
     * to empty, so a missing array reads as no elements.
     */
    String name;
    String type;
    int mtu;
    boolean mtuIsSet;
    Optional<String> ether = Optional.empty();
    Optional<String> driverName = Optional.empty();
    Optional<String> driverVersion = Optional.empty();
    Optional<String> firmwareVersion = Optional.empty();
    List<String> addrs = ImmutableList.of();
    int flagBits;
    boolean flagBitsIsSet;
    List<String> flags = ImmutableList.of();
    @JsonProperty("name")
    public void setName(String name) {
      this.name = name;
    }
    @JsonProperty("type")
    public void setType(String type) {
      this.type = type;
    }
    @JsonProperty("mtu")
    public void setMtu(int mtu) {
      this.mtu = mtu;
      this.mtuIsSet = true;
    }
    @JsonProperty("ether")
    public void setEther(Optional<String> ether) {
      this.ether = ether;
    }
    @JsonProperty("driverName")
    public void setDriverName(Optional<String> driverName) {
      this.driverName = driverName;
    }
    @JsonProperty("driverVersion")
    public void setDriverVersion(Optional<String> driverVersion) {
      this.driverVersion = driverVersion;
    }
    @JsonProperty("firmwareVersion")
    public void setFirmwareVersion(Optional<String> firmwareVersion) {
      this.firmwareVersion = firmwareVersion;
    }
    @JsonProperty("addrs")
    public void setAddrs(List<String> addrs) {
      this.addrs = addrs;
    }
    @JsonProperty("flagBits")
    public void setFlagBits(int flagBits) {
      this.flagBits = flagBits;
      this.flagBitsIsSet = true;
    }
    @JsonProperty("flags")
    public void setFlags(List<String> flags) {
      this.flags = flags;
    }
    /**
     * These accessors exist only to satisfy Interface and always throw; fromJson reads the fields
     * directly.
     */
    @Override
    public String name() { throw new UnsupportedOperationException(); }
    @Override
    public String type() { throw new UnsupportedOperationException(); }
    @Override
    public int mtu() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> ether() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> driverName() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> driverVersion() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> firmwareVersion() { throw new UnsupportedOperationException(); }
    @Override
    public List<String> addrs() { throw new UnsupportedOperationException(); }
    @Override
    public int flagBits() { throw new UnsupportedOperationException(); }
    @Override
    public List<String> flags() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableInterface fromJson(Json json) {
    // A missing name, type, mtu or flagBits is left unset here, so build() throws
    // IllegalStateException naming it rather than supplying a default.
    ImmutableInterface.Builder builder = ImmutableInterface.builder();
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.type != null) {
      builder.type(json.type);
    }
    if (json.mtuIsSet) {
      builder.mtu(json.mtu);
    }
    // The builder would call orElse on a null Optional and throw, so null is skipped and ether
    // stays absent.
    if (json.ether != null) {
      builder.ether(json.ether);
    }
    if (json.driverName != null) {
      builder.driverName(json.driverName);
    }
    if (json.driverVersion != null) {
      builder.driverVersion(json.driverVersion);
    }
    if (json.firmwareVersion != null) {
      builder.firmwareVersion(json.firmwareVersion);
    }
    // A null list is skipped, which leaves addrs empty.
    if (json.addrs != null) {
      builder.addAllAddrs(json.addrs);
    }
    if (json.flagBitsIsSet) {
      builder.flagBits(json.flagBits);
    }
    if (json.flags != null) {
      builder.addAllFlags(json.flags);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link Interface} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Interface instance
   */
  public static ImmutableInterface copyOf(Interface instance) {
    // An existing ImmutableInterface is returned as the same object. Any other instance is rebuilt
    // through its accessors, so passing the Json carrier throws UnsupportedOperationException.
    if (instance instanceof ImmutableInterface) {
      return (ImmutableInterface) instance;
    }
    return ImmutableInterface.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableInterface ImmutableInterface}.
   * <pre>
   * ImmutableInterface.builder()
   *    .name(String) // required {@link Interface#name() name}
   *    .type(String) // required {@link Interface#type() type}
   *    .mtu(int) // required {@link Interface#mtu() mtu}
   *    .ether(String) // optional {@link Interface#ether() ether}
   *    .driverName(String) // optional {@link Interface#driverName() driverName}
   *    .driverVersion(String) // optional {@link Interface#driverVersion() driverVersion}
   *    .firmwareVersion(String) // optional {@link Interface#firmwareVersion() firmwareVersion}
   *    .addAddrs|addAllAddrs(String) // {@link Interface#addrs() addrs} elements
   *    .flagBits(int) // required {@link Interface#flagBits() flagBits}
   *    .addFlags|addAllFlags(String) // {@link Interface#flags() flags} elements
   *    .build();
   * </pre>
   * @return A new ImmutableInterface builder
   */
  public static ImmutableInterface.Builder builder() {
    return new ImmutableInterface.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableInterface ImmutableInterface}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with all four set (0xf), and each
     * setter clears its own bit. Example: after only name and mtu, 0xf & ~0x1 & ~0x4 = 0xa, so
     * build() reports type and flagBits.
     */
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_TYPE = 0x2L;
    private static final long INIT_BIT_MTU = 0x4L;
    private static final long INIT_BIT_FLAG_BITS = 0x8L;
    private long initBits = 0xfL;

    /**
     * Optional attributes stay null until set, and list elements accumulate in Guava builders
     * until build().
     */
    private String name;
    private String type;
    private int mtu;
    private String ether;
    private String driverName;
    private String driverVersion;
    private String firmwareVersion;
    private ImmutableList.Builder<String> addrs = ImmutableList.builder();
    private int flagBits;
    private ImmutableList.Builder<String> flags = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Interface} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Interface instance) {
      // Lists are appended to, not replaced, so calling from on a builder that already holds addrs
      // or flags keeps the old elements too. Absent optionals leave any earlier value in place.
      Objects.requireNonNull(instance, "instance");
      name(instance.name());
      type(instance.type());
      mtu(instance.mtu());
      Optional<String> etherOptional = instance.ether();
      if (etherOptional.isPresent()) {
        ether(etherOptional);
      }
      Optional<String> driverNameOptional = instance.driverName();
      if (driverNameOptional.isPresent()) {
        driverName(driverNameOptional);
      }
      Optional<String> driverVersionOptional = instance.driverVersion();
      if (driverVersionOptional.isPresent()) {
        driverVersion(driverVersionOptional);
      }
      Optional<String> firmwareVersionOptional = instance.firmwareVersion();
      if (firmwareVersionOptional.isPresent()) {
        firmwareVersion(firmwareVersionOptional);
      }
      addAllAddrs(instance.addrs());
      flagBits(instance.flagBits());
      addAllFlags(instance.flags());
      return this;
    }

    /**
     * Initializes the value for the {@link Interface#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    public final Builder name(String name) {
      // A null name throws before the bit is cleared, so the attribute still counts as missing.
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link Interface#type() type} attribute.
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("type")
    public final Builder type(String type) {
      this.type = Objects.requireNonNull(type, "type");
      initBits &= ~INIT_BIT_TYPE;
      return this;
    }

    /**
     * Initializes the value for the {@link Interface#mtu() mtu} attribute.
     * @param mtu The value for mtu 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("mtu")
    public final Builder mtu(int mtu) {
      this.mtu = mtu;
      initBits &= ~INIT_BIT_MTU;
      return this;
    }

    /**
     * Initializes the optional value {@link Interface#ether() ether} to ether.
     * @param ether The value for ether
     * @return {@code this} builder for chained invocation
     */
    public final Builder ether(String ether) {
      this.ether = Objects.requireNonNull(ether, "ether");
      return this;
    }

    /**
     * Initializes the optional value {@link Interface#ether() ether} to ether.
     * @param ether The value for ether
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("ether")
    public final Builder ether(Optional<String> ether) {
      // An empty Optional clears any value set earlier. A null Optional throws
      // NullPointerException.
      this.ether = ether.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link Interface#driverName() driverName} to driverName.
     * @param driverName The value for driverName
     * @return {@code this} builder for chained invocation
     */
    public final Builder driverName(String driverName) {
      this.driverName = Objects.requireNonNull(driverName, "driverName");
      return this;
    }

    /**
     * Initializes the optional value {@link Interface#driverName() driverName} to driverName.
     * @param driverName The value for driverName
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("driverName")
    public final Builder driverName(Optional<String> driverName) {
      this.driverName = driverName.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link Interface#driverVersion() driverVersion} to driverVersion.
     * @param driverVersion The value for driverVersion
     * @return {@code this} builder for chained invocation
     */
    public final Builder driverVersion(String driverVersion) {
      this.driverVersion = Objects.requireNonNull(driverVersion, "driverVersion");
      return this;
    }

    /**
     * Initializes the optional value {@link Interface#driverVersion() driverVersion} to driverVersion.
     * @param driverVersion The value for driverVersion
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("driverVersion")
    public final Builder driverVersion(Optional<String> driverVersion) {
      this.driverVersion = driverVersion.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link Interface#firmwareVersion() firmwareVersion} to firmwareVersion.
     * @param firmwareVersion The value for firmwareVersion
     * @return {@code this} builder for chained invocation
     */
    public final Builder firmwareVersion(String firmwareVersion) {
      this.firmwareVersion = Objects.requireNonNull(firmwareVersion, "firmwareVersion");
      return this;
    }

    /**
     * Initializes the optional value {@link Interface#firmwareVersion() firmwareVersion} to firmwareVersion.
     * @param firmwareVersion The value for firmwareVersion
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("firmwareVersion")
    public final Builder firmwareVersion(Optional<String> firmwareVersion) {
      this.firmwareVersion = firmwareVersion.orElse(null);
      return this;
    }

    /**
     * Adds one element to {@link Interface#addrs() addrs} list.
     * @param element A addrs element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAddrs(String element) {
      // Guava's list builder rejects a null element with NullPointerException.
      this.addrs.add(element);
      return this;
    }

    /**
     * Adds elements to {@link Interface#addrs() addrs} list.
     * @param elements An array of addrs elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAddrs(String... elements) {
      addrs.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link Interface#addrs() addrs} list.
     * @param elements An iterable of addrs elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("addrs")
    public final Builder addrs(Iterable<String> elements) {
      // A fresh list builder discards earlier elements, including ones copied in by from().
      this.addrs = ImmutableList.builder();
      return addAllAddrs(elements);
    }

    /**
     * Adds elements to {@link Interface#addrs() addrs} list.
     * @param elements An iterable of addrs elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllAddrs(Iterable<String> elements) {
      this.addrs.addAll(elements);
      return this;
    }

    /**
     * Initializes the value for the {@link Interface#flagBits() flagBits} attribute.
     * @param flagBits The value for flagBits 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("flagBits")
    public final Builder flagBits(int flagBits) {
      this.flagBits = flagBits;
      initBits &= ~INIT_BIT_FLAG_BITS;
      return this;
    }

    /**
     * Adds one element to {@link Interface#flags() flags} list.
     * @param element A flags element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addFlags(String element) {
      this.flags.add(element);
      return this;
    }

    /**
     * Adds elements to {@link Interface#flags() flags} list.
     * @param elements An array of flags elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addFlags(String... elements) {
      flags.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link Interface#flags() flags} list.
     * @param elements An iterable of flags elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("flags")
    public final Builder flags(Iterable<String> elements) {
      // This replaces the flags elements the same way addrs(Iterable) does.
      this.flags = ImmutableList.builder();
      return addAllFlags(elements);
    }

    /**
     * Adds elements to {@link Interface#flags() flags} list.
     * @param elements An iterable of flags elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllFlags(Iterable<String> elements) {
      this.flags.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableInterface ImmutableInterface}.
     * @return An immutable instance of Interface
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableInterface build() {
      // Setting a required attribute twice is allowed, and the last value wins. Only a bit that
      // was never cleared fails here.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // The lists are snapshotted here, so adding to this builder afterwards does not change the
      // built instance.
      return new ImmutableInterface(name, type, mtu, ether, driverName, driverVersion, firmwareVersion, addrs.build(), flagBits, flags.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Missing names are listed in this fixed order, whatever order the setters were called in.
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_TYPE) != 0) attributes.add("type");
      if ((initBits & INIT_BIT_MTU) != 0) attributes.add("mtu");
      if ((initBits & INIT_BIT_FLAG_BITS) != 0) attributes.add("flagBits");
      return "Cannot build Interface, some of required attributes are not set " + attributes;
    }
  }
}
