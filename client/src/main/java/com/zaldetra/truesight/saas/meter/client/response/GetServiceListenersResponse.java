/*
 * A meter reply with a status and the listening sockets as AppListener entries; Jackson builds the
 * generated immutable class, which requires status and leaves the list empty when unset.
 */
package com.zaldetra.truesight.saas.meter.client.response;

import com.zaldetra.truesight.saas.meter.client.response.model.AppListener;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableGetServiceListenersResponse.class)
public abstract class GetServiceListenersResponse implements Response {

    public abstract String status();

    public abstract List<AppListener> appListeners();

}
