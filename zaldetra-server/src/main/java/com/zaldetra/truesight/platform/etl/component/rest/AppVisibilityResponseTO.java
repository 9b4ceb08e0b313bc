package com.zaldetra.truesight.platform.etl.component.rest;

/**
 * Connection details of the internal user, sent to an App Visibility portal as JSON. No caller
 * fills in any detail yet, so it is sent as an empty object.
 */
public class AppVisibilityResponseTO {
}
