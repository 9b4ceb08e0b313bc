package com.zaldetra.truesight.saas.meter.client.model;

import com.google.common.base.Preconditions;

import java.time.Instant;
import java.util.Optional;

import org.immutables.value.Value;

/**
 * One metric value; its timestamp is the build time unless given.
 */
@Value.Immutable
public abstract class Measure {

    /**
     * The metric name
     */
    public abstract String name();

    /**
     * The metric value
     */
    public abstract double value();

    /**
     * The metric timestamp
     */
    @Value.Default
    public Instant timestamp() {
        return Instant.now();
    }

    /**
     * The metric source
     */
    public abstract Optional<String> source();

    @Value.Check
    protected void check() {
        Preconditions.checkState(!name().isEmpty(), "Measure name must not be empty");
    }
}
