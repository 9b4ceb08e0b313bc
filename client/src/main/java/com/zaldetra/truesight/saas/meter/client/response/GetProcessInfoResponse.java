/*
 * A meter reply with a status string and a list of process entries; Jackson reads it as the
 * generated immutable class, which requires status and leaves processes empty when unset.
 */
package com.zaldetra.truesight.saas.meter.client.response;

import com.zaldetra.truesight.saas.meter.client.response.model.ProcessEntry;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableGetProcessInfoResponse.class)
public abstract class GetProcessInfoResponse implements Response {

    public abstract String status();

    public abstract List<ProcessEntry> processes();

}
