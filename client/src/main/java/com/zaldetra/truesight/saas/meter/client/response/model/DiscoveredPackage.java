package com.zaldetra.truesight.saas.meter.client.response.model;

/**
 * A package the meter found on its host, listed in GetSystemInfoResponse.
 */
public class DiscoveredPackage {
}
