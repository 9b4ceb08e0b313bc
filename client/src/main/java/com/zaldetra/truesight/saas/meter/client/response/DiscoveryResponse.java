/*
 * A meter reply holding the meter's version string and a list of methods; Jackson reads it as the
 * generated immutable class, whose builder needs meterVersion and leaves methods empty when unset.
 */
package com.zaldetra.truesight.saas.meter.client.response;

import com.zaldetra.truesight.saas.meter.client.response.model.Method;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableDiscoveryResponse.class)
public abstract class DiscoveryResponse implements Response {

    public abstract String meterVersion();

    public abstract List<Method> methods();

}
