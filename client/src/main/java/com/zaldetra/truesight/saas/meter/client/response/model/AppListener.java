/*
 * One listening socket: port number, protocol string and process name, all three required by the
 * generated builder.
 */
package com.zaldetra.truesight.saas.meter.client.response.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableAppListener.class)
public abstract class AppListener {

    public abstract int port();

    public abstract String proto();

    public abstract String process();

}
