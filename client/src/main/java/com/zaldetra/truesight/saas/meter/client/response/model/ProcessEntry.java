/*
 * One process in a process reply: required pid, name, arg0 and usage figures, with ppid optional
 * as a boxed Integer. The percentages are doubles, while memory sizes and disk counters are longs.
 */
package com.zaldetra.truesight.saas.meter.client.response.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableProcessEntry.class)
public abstract class ProcessEntry {

    public abstract int pid();

    public abstract Optional<Integer> ppid();

    public abstract String name();

    public abstract String arg0();

    public abstract double cpuPct();

    public abstract double memPct();

    public abstract long memSize();

    public abstract long memRss();

    public abstract long diskR();

    public abstract long diskW();

}
