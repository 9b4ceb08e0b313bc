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
 * Value type for one file system entry. All four names are required and never null, because the
 * private constructor is reached only through the builder or the with methods, and both reject
 * null. Empty strings are accepted.
 */
public final class ImmutableFileSystem extends FileSystem {
  private final String dirName;
  private final String devName;
  private final String typeName;
  private final String sysTypeName;

  private ImmutableFileSystem(
      String dirName,
      String devName,
      String typeName,
      String sysTypeName) {
    this.dirName = dirName;
    this.devName = devName;
    this.typeName = typeName;
    this.sysTypeName = sysTypeName;
  }

  /**
   * @return The value of the {@code dirName} attribute
   */
  @JsonProperty("dirName")
  @Override
  public String dirName() {
    return dirName;
  }

  /**
   * @return The value of the {@code devName} attribute
   */
  @JsonProperty("devName")
  @Override
  public String devName() {
    return devName;
  }

  /**
   * @return The value of the {@code typeName} attribute
   */
  @JsonProperty("typeName")
  @Override
  public String typeName() {
    return typeName;
  }

  /**
   * @return The value of the {@code sysTypeName} attribute
   */
  @JsonProperty("sysTypeName")
  @Override
  public String sysTypeName() {
    return sysTypeName;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FileSystem#dirName() dirName} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for dirName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFileSystem withDirName(String value) {
    // A null value makes this equals return false, so the call falls through to requireNonNull and
    // throws NullPointerException instead of returning this.
    if (this.dirName.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "dirName");
    return new ImmutableFileSystem(newValue, this.devName, this.typeName, this.sysTypeName);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FileSystem#devName() devName} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for devName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFileSystem withDevName(String value) {
    if (this.devName.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "devName");
    return new ImmutableFileSystem(this.dirName, newValue, this.typeName, this.sysTypeName);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FileSystem#typeName() typeName} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for typeName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFileSystem withTypeName(String value) {
    if (this.typeName.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "typeName");
    return new ImmutableFileSystem(this.dirName, this.devName, newValue, this.sysTypeName);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FileSystem#sysTypeName() sysTypeName} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sysTypeName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFileSystem withSysTypeName(String value) {
    if (this.sysTypeName.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "sysTypeName");
    return new ImmutableFileSystem(this.dirName, this.devName, this.typeName, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFileSystem} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // Only another ImmutableFileSystem can be equal. A different FileSystem subclass with the same
    // names is not.
    return another instanceof ImmutableFileSystem
        && equalTo((ImmutableFileSystem) another);
  }

  private boolean equalTo(ImmutableFileSystem another) {
    // Comparison is exact and case-sensitive for every name.
    return dirName.equals(another.dirName)
        && devName.equals(another.devName)
        && typeName.equals(another.typeName)
        && sysTypeName.equals(another.sysTypeName);
  }

  /**
   * Computes a hash code from attributes: {@code dirName}, {@code devName}, {@code typeName}, {@code sysTypeName}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h * 33 + the next name's hash, in declaration order, so the same strings
    // in different attributes usually hash differently. The first step is 5381 * 33 = 177573 plus
    // dirName's hash. Overflow wraps silently.
    int h = 5381;
    h += (h << 5) + dirName.hashCode();
    h += (h << 5) + devName.hashCode();
    h += (h << 5) + typeName.hashCode();
    h += (h << 5) + sysTypeName.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code FileSystem} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("FileSystem")
        .omitNullValues()
        .add("dirName", dirName)
        .add("devName", devName)
        .add("typeName", typeName)
        .add("sysTypeName", sysTypeName)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends FileSystem {
    /**
     * Mutable holder that Jackson fills only through the annotated setters, since field detection
     * is turned off. All attributes are strings, so null alone marks a name as absent and no IsSet
     * flags are needed.
     */
    String dirName;
    String devName;
    String typeName;
    String sysTypeName;
    @JsonProperty("dirName")
    public void setDirName(String dirName) {
      this.dirName = dirName;
    }
    @JsonProperty("devName")
    public void setDevName(String devName) {
      this.devName = devName;
    }
    @JsonProperty("typeName")
    public void setTypeName(String typeName) {
      this.typeName = typeName;
    }
    @JsonProperty("sysTypeName")
    public void setSysTypeName(String sysTypeName) {
      this.sysTypeName = sysTypeName;
    }
    /**
     * The holder is read only through its fields in fromJson. Its accessors throw so it cannot
     * pass for a real value.
     */
    @Override
    public String dirName() { throw new UnsupportedOperationException(); }
    @Override
    public String devName() { throw new UnsupportedOperationException(); }
    @Override
    public String typeName() { throw new UnsupportedOperationException(); }
    @Override
    public String sysTypeName() { throw new UnsupportedOperationException(); }
  }

  /**
   * Jackson binds the holder first and then calls this method. A name that is missing or
   * explicitly null in the JSON is skipped, which leaves its builder bit set, so build throws
   * IllegalStateException naming it.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableFileSystem fromJson(Json json) {
    Builder builder = builder();
    if (json.dirName != null) {
      builder.dirName(json.dirName);
    }
    if (json.devName != null) {
      builder.devName(json.devName);
    }
    if (json.typeName != null) {
      builder.typeName(json.typeName);
    }
    if (json.sysTypeName != null) {
      builder.sysTypeName(json.sysTypeName);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link FileSystem} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable FileSystem instance
   */
  public static ImmutableFileSystem copyOf(FileSystem instance) {
    // A null instance skips this branch and fails in Builder.from with NullPointerException.
    if (instance instanceof ImmutableFileSystem) {
      return (ImmutableFileSystem) instance;
    }
    return ImmutableFileSystem.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableFileSystem ImmutableFileSystem}.
   * <pre>
   * ImmutableFileSystem.builder()
   *    .dirName(String) // required {@link FileSystem#dirName() dirName}
   *    .devName(String) // required {@link FileSystem#devName() devName}
   *    .typeName(String) // required {@link FileSystem#typeName() typeName}
   *    .sysTypeName(String) // required {@link FileSystem#sysTypeName() sysTypeName}
   *    .build();
   * </pre>
   * @return A new ImmutableFileSystem builder
   */
  public static ImmutableFileSystem.Builder builder() {
    return new ImmutableFileSystem.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableFileSystem ImmutableFileSystem}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_DIR_NAME = 0x1L;
    private static final long INIT_BIT_DEV_NAME = 0x2L;
    private static final long INIT_BIT_TYPE_NAME = 0x4L;
    private static final long INIT_BIT_SYS_TYPE_NAME = 0x8L;
    /**
     * There is one bit per required name, and all four start set (0xf). Each setter clears its own
     * bit, so build succeeds only once all four have been set. Setting a name again just
     * overwrites it. A new attribute needs its own bit and a wider starting mask.
     */
    private long initBits = 0xfL;

    private String dirName;
    private String devName;
    private String typeName;
    private String sysTypeName;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code FileSystem} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(FileSystem instance) {
      // Reads every accessor of the source. A null name throws NullPointerException and leaves the
      // builder partly filled. Passing a Json holder throws UnsupportedOperationException.
      Objects.requireNonNull(instance, "instance");
      dirName(instance.dirName());
      devName(instance.devName());
      typeName(instance.typeName());
      sysTypeName(instance.sysTypeName());
      return this;
    }

    /**
     * Initializes the value for the {@link FileSystem#dirName() dirName} attribute.
     * @param dirName The value for dirName 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("dirName")
    public final Builder dirName(String dirName) {
      this.dirName = Objects.requireNonNull(dirName, "dirName");
      initBits &= ~INIT_BIT_DIR_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link FileSystem#devName() devName} attribute.
     * @param devName The value for devName 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("devName")
    public final Builder devName(String devName) {
      this.devName = Objects.requireNonNull(devName, "devName");
      initBits &= ~INIT_BIT_DEV_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link FileSystem#typeName() typeName} attribute.
     * @param typeName The value for typeName 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("typeName")
    public final Builder typeName(String typeName) {
      this.typeName = Objects.requireNonNull(typeName, "typeName");
      initBits &= ~INIT_BIT_TYPE_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link FileSystem#sysTypeName() sysTypeName} attribute.
     * @param sysTypeName The value for sysTypeName 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("sysTypeName")
    public final Builder sysTypeName(String sysTypeName) {
      this.sysTypeName = Objects.requireNonNull(sysTypeName, "sysTypeName");
      initBits &= ~INIT_BIT_SYS_TYPE_NAME;
      return this;
    }

    /**
     * Builds a new {@link ImmutableFileSystem ImmutableFileSystem}.
     * @return An immutable instance of FileSystem
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableFileSystem build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableFileSystem(dirName, devName, typeName, sysTypeName);
    }

    /**
     * Lists the names whose bits are still set, in declaration order. For example, with only
     * dirName set, initBits is 0xe and the message ends with [devName, typeName, sysTypeName].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_DIR_NAME) != 0) attributes.add("dirName");
      if ((initBits & INIT_BIT_DEV_NAME) != 0) attributes.add("devName");
      if ((initBits & INIT_BIT_TYPE_NAME) != 0) attributes.add("typeName");
      if ((initBits & INIT_BIT_SYS_TYPE_NAME) != 0) attributes.add("sysTypeName");
      return "Cannot build FileSystem, some of required attributes are not set " + attributes;
    }
  }
}
