package com.zaldetra.truesight.saas.meter.client.response;

/**
 * Base interface for all responses.
 */
public interface Response {
}
