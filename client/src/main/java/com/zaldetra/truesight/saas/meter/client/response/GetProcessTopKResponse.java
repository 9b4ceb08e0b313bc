/*
 * A meter reply with a status and process entries grouped in a map, each string key holding its
 * own list; Jackson reads it as the generated immutable class, and the map is empty when unset.
 */
package com.zaldetra.truesight.saas.meter.client.response;

import com.zaldetra.truesight.saas.meter.client.response.model.ProcessEntry;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;
import java.util.Map;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableGetProcessTopKResponse.class)
public abstract class GetProcessTopKResponse implements Response {

    public abstract String status();

    public abstract Map<String, List<ProcessEntry>> processes();

}
