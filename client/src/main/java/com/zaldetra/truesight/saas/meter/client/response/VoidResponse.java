/*
 * Empty response type whose immutable form is a single shared instance with no builder.
 */
package com.zaldetra.truesight.saas.meter.client.response;

import org.immutables.value.Value;

@Value.Immutable(builder = false)
public abstract class VoidResponse implements Response {
}
