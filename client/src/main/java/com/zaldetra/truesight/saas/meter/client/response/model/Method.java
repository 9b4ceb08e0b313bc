/*
 * Abstract three-string value type; JSON is read as ImmutableMethod, whose builder throws
 * IllegalStateException unless method, version and description are all present.
 */
package com.zaldetra.truesight.saas.meter.client.response.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableMethod.class)
public abstract class Method {

    public abstract String method();

    public abstract String version();

    public abstract String description();

}
