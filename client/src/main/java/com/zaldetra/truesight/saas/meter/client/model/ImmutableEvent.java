package com.zaldetra.truesight.saas.meter.client.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Immutable implementation of {@link Event}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableEvent.builder()}.
 */
public final class ImmutableEvent extends Event {
  /**
   * title, severity, timestamp, tags and properties are never null once construction finishes.
   * message, source, appDataType, appData and sender hold null when absent and are exposed as
   * Optional.
   */
  private final String title;
  private final Severity severity;
  private final Instant timestamp;
  private final String message;
  private final String source;
  private final ImmutableSet<String> tags;
  private final String appDataType;
  private final String appData;
  private final String sender;
  private final ImmutableMap<String, String> properties;

  /**
   * Used by the with* copy methods, which pass values already checked or taken from this instance,
   * so no null checks happen here. Clearing initShim at once makes the accessors read the fields
   * directly.
   */
  private ImmutableEvent(
      String title,
      Severity severity,
      Instant timestamp,
      String message,
      String source,
      ImmutableSet<String> tags,
      String appDataType,
      String appData,
      String sender,
      ImmutableMap<String, String> properties) {
    this.title = title;
    this.severity = severity;
    this.timestamp = timestamp;
    this.message = message;
    this.source = source;
    this.tags = tags;
    this.appDataType = appDataType;
    this.appData = appData;
    this.sender = sender;
    this.properties = properties;
    this.initShim = null;
  }

  /**
   * Plain attributes are assigned before severity and timestamp are resolved. A default
   * initializer in Event that reads them through the accessors therefore sees their final values.
   */
  private ImmutableEvent(Builder builder) {
    this.title = builder.title;
    this.message = builder.message;
    this.source = builder.source;
    // The Guava builders are turned into immutable collections here; duplicate tags have already
    // collapsed to one element.
    this.tags = builder.tags.build();
    this.appDataType = builder.appDataType;
    this.appData = builder.appData;
    this.sender = builder.sender;
    // Building the properties map throws IllegalArgumentException if the same key was put twice.
    this.properties = builder.properties.build();
    // Values given to the builder are pushed into the shim first, so the defaults in Event run
    // only for attributes left unset.
    if (builder.severity != null) {
      initShim.severity(builder.severity);
    }
    if (builder.timestamp != null) {
      initShim.timestamp(builder.timestamp);
    }
    // Reading through the shim runs the default initializer for any attribute still unset.
    // requireNonNull inside it rejects a null default with NullPointerException.
    this.severity = initShim.severity();
    this.timestamp = initShim.timestamp();
    // Once this is null, severity() and timestamp() return the final fields; until then they go
    // through the shim.
    this.initShim = null;
  }

  /**
   * Per-attribute stages for the shim. INITIALIZING marks an initializer that is still running, so
   * reaching it again means two defaults depend on each other.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  /**
   * Set by the field initializer before either constructor body runs, and cleared at the end of
   * construction. Transient, so it is never part of the serialized form.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Resolves severity and timestamp at most once each during construction, and detects defaults
   * that call each other in a loop.
   */
  private final class InitShim {
    private int severityBuildStage = STAGE_UNINITIALIZED;
    private Severity severity;
    private int timestampBuildStage = STAGE_UNINITIALIZED;
    private Instant timestamp;

    /**
     * Example: if Event's severity default calls timestamp() and the timestamp default calls
     * severity(), the inner call finds STAGE_INITIALIZING. It throws IllegalStateException ending
     * in [severity, timestamp].
     */
    Severity severity() {
      if (severityBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (severityBuildStage == STAGE_UNINITIALIZED) {
        severityBuildStage = STAGE_INITIALIZING;
        // ImmutableEvent.super reaches the default in Event rather than the override in this
        // class, which would route back into the shim.
        this.severity = Objects.requireNonNull(ImmutableEvent.super.severity(), "severity");
        severityBuildStage = STAGE_INITIALIZED;
      }
      return this.severity;
    }

    /**
     * An explicit builder value marks the stage INITIALIZED, so the default initializer is skipped
     * entirely.
     */
    void severity(Severity severity) {
      this.severity = severity;
      severityBuildStage = STAGE_INITIALIZED;
    }

    Instant timestamp() {
      if (timestampBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (timestampBuildStage == STAGE_UNINITIALIZED) {
        timestampBuildStage = STAGE_INITIALIZING;
        this.timestamp = Objects.requireNonNull(ImmutableEvent.super.timestamp(), "timestamp");
        timestampBuildStage = STAGE_INITIALIZED;
      }
      return this.timestamp;
    }

    void timestamp(Instant timestamp) {
      this.timestamp = timestamp;
      timestampBuildStage = STAGE_INITIALIZED;
    }

    /**
     * Lists every attribute that is mid-initialization, so the message shows the whole cycle.
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = Lists.newArrayList();
      if (severityBuildStage == STAGE_INITIALIZING) attributes.add("severity");
      if (timestampBuildStage == STAGE_INITIALIZING) attributes.add("timestamp");
      return "Cannot build Event, attribute initializers form cycle" + attributes;
    }
  }
  
  /**
   * This event's title
   * @return the String
   */
  @Override
  public String title() {
    return title;
  }

  /**
   * This event's severity
   * @return the Severity
   */
  @Override
  public Severity severity() {
    // Read once into a local so the null test and the call use the same reference.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.severity()
        : this.severity;
  }

  /**
   * This event's timestamp
   * @return the Instant
   */
  @Override
  public Instant timestamp() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.timestamp()
        : this.timestamp;
  }

  /**
   * This event's message
   * @return the String
   */
  @Override
  public Optional<String> message() {
    return Optional.ofNullable(message);
  }

  /**
   * This event's source
   * @return the String
   */
  @Override
  public Optional<String> source() {
    return Optional.ofNullable(source);
  }

  /**
   * This event's tags
   * @return the Set
   */
  @Override
  public ImmutableSet<String> tags() {
    return tags;
  }

  /**
   * This event's appDataType
   * @return the String
   */
  @Override
  public Optional<String> appDataType() {
    return Optional.ofNullable(appDataType);
  }

  /**
   * This event's appData
   * @return the String
   */
  @Override
  public Optional<String> appData() {
    return Optional.ofNullable(appData);
  }

  /**
   * This event's sender
   * @return the String
   */
  @Override
  public Optional<String> sender() {
    return Optional.ofNullable(sender);
  }

  /**
   * This event's properties
   * @return the Map
   */
  @Override
  public ImmutableMap<String, String> properties() {
    return properties;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Event#title() title} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for title
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEvent withTitle(String value) {
    // A null value fails equals and then hits requireNonNull, so null always throws
    // NullPointerException.
    if (this.title.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "title");
    return validate(new ImmutableEvent(newValue, this.severity, this.timestamp, this.message, this.source, this.tags, this.appDataType, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Event#severity() severity} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for severity
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEvent withSeverity(Severity value) {
    // Reference comparison. A null value passes this test and is rejected on the next line.
    if (this.severity == value) return this;
    Severity newValue = Objects.requireNonNull(value, "severity");
    return validate(new ImmutableEvent(this.title, newValue, this.timestamp, this.message, this.source, this.tags, this.appDataType, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Event#timestamp() timestamp} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for timestamp
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEvent withTimestamp(Instant value) {
    // Reference comparison: an equal Instant held in a different object still produces a new copy.
    if (this.timestamp == value) return this;
    Instant newValue = Objects.requireNonNull(value, "timestamp");
    return validate(new ImmutableEvent(this.title, this.severity, newValue, this.message, this.source, this.tags, this.appDataType, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Event#message() message} attribute.
   * @param value The value for message
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withMessage(String value) {
    // Null is rejected here; pass Optional.empty() to the overload below to clear the message.
    String newValue = Objects.requireNonNull(value, "message");
    if (Objects.equals(this.message, newValue)) return this;
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, newValue, this.source, this.tags, this.appDataType, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Event#message() message} attribute.
   * @param optional A value for message
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withMessage(Optional<String> optional) {
    // An empty Optional clears the message, which then disappears from toString and makes
    // message() return empty.
    String value = optional.orElse(null);
    if (Objects.equals(this.message, value)) return this;
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, value, this.source, this.tags, this.appDataType, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Event#source() source} attribute.
   * @param value The value for source
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withSource(String value) {
    String newValue = Objects.requireNonNull(value, "source");
    if (Objects.equals(this.source, newValue)) return this;
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, newValue, this.tags, this.appDataType, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Event#source() source} attribute.
   * @param optional A value for source
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withSource(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.source, value)) return this;
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, value, this.tags, this.appDataType, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Event#tags() tags}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withTags(String... elements) {
    // No identity shortcut, so every call makes a new instance. ImmutableSet.copyOf keeps
    // first-occurrence order, drops duplicates and throws NullPointerException on a null element.
    ImmutableSet<String> newValue = ImmutableSet.copyOf(elements);
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, this.source, newValue, this.appDataType, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Event#tags() tags}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withTags(Iterable<String> elements) {
    // Only the very same set instance returns this; an equal but distinct collection still makes a
    // copy.
    if (this.tags == elements) return this;
    ImmutableSet<String> newValue = ImmutableSet.copyOf(elements);
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, this.source, newValue, this.appDataType, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Event#appDataType() appDataType} attribute.
   * @param value The value for appDataType
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withAppDataType(String value) {
    String newValue = Objects.requireNonNull(value, "appDataType");
    if (Objects.equals(this.appDataType, newValue)) return this;
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, this.source, this.tags, newValue, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Event#appDataType() appDataType} attribute.
   * @param optional A value for appDataType
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withAppDataType(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.appDataType, value)) return this;
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, this.source, this.tags, value, this.appData, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Event#appData() appData} attribute.
   * @param value The value for appData
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withAppData(String value) {
    String newValue = Objects.requireNonNull(value, "appData");
    if (Objects.equals(this.appData, newValue)) return this;
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, this.source, this.tags, this.appDataType, newValue, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Event#appData() appData} attribute.
   * @param optional A value for appData
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withAppData(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.appData, value)) return this;
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, this.source, this.tags, this.appDataType, value, this.sender, this.properties));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Event#sender() sender} attribute.
   * @param value The value for sender
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withSender(String value) {
    String newValue = Objects.requireNonNull(value, "sender");
    if (Objects.equals(this.sender, newValue)) return this;
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, this.source, this.tags, this.appDataType, this.appData, newValue, this.properties));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Event#sender() sender} attribute.
   * @param optional A value for sender
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withSender(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.sender, value)) return this;
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, this.source, this.tags, this.appDataType, this.appData, value, this.properties));
  }

  /**
   * Copy the current immutable object with entries that replace the content of {@link Event#properties() properties}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEvent withProperties(Map<String, ? extends String> entries) {
    // The new map replaces the old one entirely; entries are not merged. ImmutableMap.copyOf
    // throws NullPointerException on a null key or value.
    if (this.properties == entries) return this;
    ImmutableMap<String, String> newValue = ImmutableMap.copyOf(entries);
    return validate(new ImmutableEvent(this.title, this.severity, this.timestamp, this.message, this.source, this.tags, this.appDataType, this.appData, this.sender, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEvent} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // Only ImmutableEvent instances compare equal; another Event implementation holding the same
    // values does not.
    return another instanceof ImmutableEvent
        && equalTo((ImmutableEvent) another);
  }

  private boolean equalTo(ImmutableEvent another) {
    // Fields are read directly. title, severity, timestamp, tags and properties are non-null after
    // construction, while the optional strings may be null.
    return title.equals(another.title)
        && severity.equals(another.severity)
        && timestamp.equals(another.timestamp)
        && Objects.equals(message, another.message)
        && Objects.equals(source, another.source)
        && tags.equals(another.tags)
        && Objects.equals(appDataType, another.appDataType)
        && Objects.equals(appData, another.appData)
        && Objects.equals(sender, another.sender)
        && properties.equals(another.properties);
  }

  /**
   * Computes a hash code from attributes: {@code title}, {@code severity}, {@code timestamp}, {@code message}, {@code source}, {@code tags}, {@code appDataType}, {@code appData}, {@code sender}, {@code properties}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // h += (h << 5) + x is h = h * 33 + x, with int overflow wrapping. Example: the first step
    // gives 5381 * 33 = 177573, and a title of "a" (hash 97) makes h 177670.
    int h = 5381;
    h += (h << 5) + title.hashCode();
    h += (h << 5) + severity.hashCode();
    h += (h << 5) + timestamp.hashCode();
    h += (h << 5) + Objects.hashCode(message);
    h += (h << 5) + Objects.hashCode(source);
    h += (h << 5) + tags.hashCode();
    h += (h << 5) + Objects.hashCode(appDataType);
    h += (h << 5) + Objects.hashCode(appData);
    h += (h << 5) + Objects.hashCode(sender);
    h += (h << 5) + properties.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Event} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Absent optional attributes are left out rather than printed as null. The label is Event, not
    // the class name.
    return MoreObjects.toStringHelper("Event")
        .omitNullValues()
        .add("title", title)
        .add("severity", severity)
        .add("timestamp", timestamp)
        .add("message", message)
        .add("source", source)
        .add("tags", tags)
        .add("appDataType", appDataType)
        .add("appData", appData)
        .add("sender", sender)
        .add("properties", properties)
        .toString();
  }

  /**
   * Every instance, whether built or copied, passes through Event's check() before it is returned.
   */
  private static ImmutableEvent validate(ImmutableEvent instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link Event} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Event instance
   */
  public static ImmutableEvent copyOf(Event instance) {
    // Returns the same object rather than a copy, since instances never change.
    if (instance instanceof ImmutableEvent) {
      return (ImmutableEvent) instance;
    }
    // Values are read through the accessors. An Event returning a null title, severity or
    // timestamp therefore fails in the builder with NullPointerException.
    return ImmutableEvent.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableEvent ImmutableEvent}.
   * <pre>
   * ImmutableEvent.builder()
   *    .title(String) // required {@link Event#title() title}
   *    .severity(com.zaldetra.truesight.saas.meter.client.model.Event.Severity) // optional {@link Event#severity() severity}
   *    .timestamp(java.time.Instant) // optional {@link Event#timestamp() timestamp}
   *    .message(String) // optional {@link Event#message() message}
   *    .source(String) // optional {@link Event#source() source}
   *    .addTags|addAllTags(String) // {@link Event#tags() tags} elements
   *    .appDataType(String) // optional {@link Event#appDataType() appDataType}
   *    .appData(String) // optional {@link Event#appData() appData}
   *    .sender(String) // optional {@link Event#sender() sender}
   *    .putProperties|putAllProperties(String =&gt; String) // {@link Event#properties() properties} mappings
   *    .build();
   * </pre>
   * @return A new ImmutableEvent builder
   */
  public static ImmutableEvent.Builder builder() {
    return new ImmutableEvent.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableEvent ImmutableEvent}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with every bit set and a setter clears
     * its own, so 0x1 means title has not been given yet.
     */
    private static final long INIT_BIT_TITLE = 0x1L;
    private long initBits = 0x1L;

    private String title;
    private Severity severity;
    private Instant timestamp;
    private String message;
    private String source;
    /**
     * Tags and properties accumulate in Guava builders; the immutable collections are made in the
     * ImmutableEvent constructor.
     */
    private ImmutableSet.Builder<String> tags = ImmutableSet.builder();
    private String appDataType;
    private String appData;
    private String sender;
    private ImmutableMap.Builder<String, String> properties = ImmutableMap.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.zaldetra.truesight.saas.meter.client.model.Event} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Event instance) {
      Objects.requireNonNull(instance, "instance");
      title(instance.title());
      // Severity and timestamp are copied as explicit values, so the defaults in Event do not run
      // again for the copy.
      severity(instance.severity());
      timestamp(instance.timestamp());
      // Empty optionals are skipped, so a value already set on this builder survives a from()
      // call.
      Optional<String> messageOptional = instance.message();
      if (messageOptional.isPresent()) {
        message(messageOptional);
      }
      Optional<String> sourceOptional = instance.source();
      if (sourceOptional.isPresent()) {
        source(sourceOptional);
      }
      // Tags and properties are added to what the builder already holds, not replaced. A property
      // key repeated across calls makes build() throw IllegalArgumentException.
      addAllTags(instance.tags());
      Optional<String> appDataTypeOptional = instance.appDataType();
      if (appDataTypeOptional.isPresent()) {
        appDataType(appDataTypeOptional);
      }
      Optional<String> appDataOptional = instance.appData();
      if (appDataOptional.isPresent()) {
        appData(appDataOptional);
      }
      Optional<String> senderOptional = instance.sender();
      if (senderOptional.isPresent()) {
        sender(senderOptional);
      }
      putAllProperties(instance.properties());
      return this;
    }

    /**
     * Initializes the value for the {@link Event#title() title} attribute.
     * @param title The value for title 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder title(String title) {
      this.title = Objects.requireNonNull(title, "title");
      initBits &= ~INIT_BIT_TITLE;
      return this;
    }

    /**
     * Initializes the value for the {@link Event#severity() severity} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link Event#severity() severity}.</em>
     * @param severity The value for severity 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder severity(Severity severity) {
      // Leaving this unset lets the constructor fall back to Event's default initializer; the same
      // holds for timestamp.
      this.severity = Objects.requireNonNull(severity, "severity");
      return this;
    }

    /**
     * Initializes the value for the {@link Event#timestamp() timestamp} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link Event#timestamp() timestamp}.</em>
     * @param timestamp The value for timestamp 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timestamp(Instant timestamp) {
      this.timestamp = Objects.requireNonNull(timestamp, "timestamp");
      return this;
    }

    /**
     * Initializes the optional value {@link Event#message() message} to message.
     * @param message The value for message
     * @return {@code this} builder for chained invocation
     */
    public final Builder message(String message) {
      this.message = Objects.requireNonNull(message, "message");
      return this;
    }

    /**
     * Initializes the optional value {@link Event#message() message} to message.
     * @param message The value for message
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder message(Optional<String> message) {
      // An empty Optional resets the message to absent, undoing an earlier setter call.
      this.message = message.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link Event#source() source} to source.
     * @param source The value for source
     * @return {@code this} builder for chained invocation
     */
    public final Builder source(String source) {
      this.source = Objects.requireNonNull(source, "source");
      return this;
    }

    /**
     * Initializes the optional value {@link Event#source() source} to source.
     * @param source The value for source
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder source(Optional<String> source) {
      this.source = source.orElse(null);
      return this;
    }

    /**
     * Adds one element to {@link Event#tags() tags} set.
     * @param element A tags element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addTags(String element) {
      // Guava's builder throws NullPointerException on a null element, and duplicates collapse to
      // one when built.
      this.tags.add(element);
      return this;
    }

    /**
     * Adds elements to {@link Event#tags() tags} set.
     * @param elements An array of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addTags(String... elements) {
      this.tags.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link Event#tags() tags} set.
     * @param elements An iterable of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder tags(Iterable<String> elements) {
      // A fresh builder discards every tag added so far.
      this.tags = ImmutableSet.builder();
      return addAllTags(elements);
    }

    /**
     * Adds elements to {@link Event#tags() tags} set.
     * @param elements An iterable of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllTags(Iterable<String> elements) {
      this.tags.addAll(elements);
      return this;
    }

    /**
     * Initializes the optional value {@link Event#appDataType() appDataType} to appDataType.
     * @param appDataType The value for appDataType
     * @return {@code this} builder for chained invocation
     */
    public final Builder appDataType(String appDataType) {
      this.appDataType = Objects.requireNonNull(appDataType, "appDataType");
      return this;
    }

    /**
     * Initializes the optional value {@link Event#appDataType() appDataType} to appDataType.
     * @param appDataType The value for appDataType
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder appDataType(Optional<String> appDataType) {
      this.appDataType = appDataType.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link Event#appData() appData} to appData.
     * @param appData The value for appData
     * @return {@code this} builder for chained invocation
     */
    public final Builder appData(String appData) {
      this.appData = Objects.requireNonNull(appData, "appData");
      return this;
    }

    /**
     * Initializes the optional value {@link Event#appData() appData} to appData.
     * @param appData The value for appData
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder appData(Optional<String> appData) {
      this.appData = appData.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link Event#sender() sender} to sender.
     * @param sender The value for sender
     * @return {@code this} builder for chained invocation
     */
    public final Builder sender(String sender) {
      this.sender = Objects.requireNonNull(sender, "sender");
      return this;
    }

    /**
     * Initializes the optional value {@link Event#sender() sender} to sender.
     * @param sender The value for sender
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder sender(Optional<String> sender) {
      this.sender = sender.orElse(null);
      return this;
    }

    /**
     * Put one entry to the {@link Event#properties() properties} map.
     * @param key The key in the properties map
     * @param value The associated value in the properties map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putProperties(String key, String value) {
      // A null key or value throws NullPointerException at once. A duplicate key is only detected
      // by build(), which then throws IllegalArgumentException.
      this.properties.put(key, value);
      return this;
    }

    /**
     * Put one entry to the {@link Event#properties() properties} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putProperties(Map.Entry<String, ? extends String> entry) {
      this.properties.put(entry);
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link Event#properties() properties} map.
     * @param properties The entries that will be used to for the map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder properties(Map<String, ? extends String> properties) {
      // A fresh builder discards every property put so far.
      this.properties = ImmutableMap.builder();
      return putAllProperties(properties);
    }

    /**
     * Put all mappings from the specified map as entries to {@link Event#properties() properties} map.
     * @param entries The entries that will be added to the properties map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putAllProperties(Map<String, ? extends String> entries) {
      this.properties.putAll(entries);
      return this;
    }

    /**
     * Builds a new {@link ImmutableEvent ImmutableEvent}.
     * @return An immutable instance of Event
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableEvent build() {
      // Any bit still set names a required attribute that was never given.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // The constructor resolves defaults first; validate then runs check() on the finished
      // instance.
      return ImmutableEvent.validate(new ImmutableEvent(this));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Example: with title unset initBits is 0x1, so the message ends with [title].
      if ((initBits & INIT_BIT_TITLE) != 0) attributes.add("title");
      return "Cannot build Event, some of required attributes are not set " + attributes;
    }
  }
}
