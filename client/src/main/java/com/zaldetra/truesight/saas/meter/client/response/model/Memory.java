/*
 * Two required int sizes, installed and usable, read from JSON into the generated immutable class.
 */
package com.zaldetra.truesight.saas.meter.client.response.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableMemory.class)
public abstract class Memory {

    public abstract int installed();

    public abstract int usable();

}
