/*
 * Declares a status-only response value that Jackson reads through ImmutableDebugResponse.
 */
package com.zaldetra.truesight.saas.meter.client.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableDebugResponse.class)
public abstract class DebugResponse implements Response {

    /**
     * Required and non-null, so building fails when JSON omits status.
     */
    public abstract String status();

}
