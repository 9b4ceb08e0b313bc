/*
 * One CPU description read from JSON into the generated immutable class; vendor, model and the
 * five int counts are all required, with no defaults.
 */
package com.zaldetra.truesight.saas.meter.client.response.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableCpu.class)
public abstract class Cpu {

    public abstract String vendor();

    public abstract String model();

    public abstract int mhz();

    public abstract int cacheSize();

    public abstract int totalSockets();

    public abstract int totalCores();

    public abstract int coresPerSocket();

}
