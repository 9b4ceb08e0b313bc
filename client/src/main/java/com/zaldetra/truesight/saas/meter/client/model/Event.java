package com.zaldetra.truesight.saas.meter.client.model;

import com.google.common.base.Preconditions;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.immutables.value.Value;

/**
 * An event sent to the meter: a title, its severity (INFO unless given) and its time (the build
 * time unless given).
 */
@Value.Immutable
public abstract class Event {

    public enum Severity {
        INFO,
        WARN,
        ERROR,
        CRITICAL
    }

    /**
     * This event's title
     */
    public abstract String title();

    /**
     * This event's severity
     */
    @Value.Default
    public Severity severity() {
        return Severity.INFO;
    }

    /**
     * This event's timestamp
     */
    @Value.Default
    public Instant timestamp() {
        return Instant.now();
    }

    /**
     * This event's message
     */
    public abstract Optional<String> message();

    /**
     * This event's source
     */
    public abstract Optional<String> source();

    /**
     * This event's tags
     */
    public abstract Set<String> tags();

    /**
     * This event's appDataType
     */
    public abstract Optional<String> appDataType();

    /**
     * This event's appData
     */
    public abstract Optional<String> appData();

    /**
     * This event's sender
     */
    public abstract Optional<String> sender();

    /**
     * This event's properties
     */
    public abstract Map<String, String> properties();

    @Value.Check
    protected void check() {
        Preconditions.checkState(!title().isEmpty(), "Event title must not be empty");
    }
}
