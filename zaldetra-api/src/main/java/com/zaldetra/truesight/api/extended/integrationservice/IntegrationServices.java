/*
 * Declares a public class with no fields or methods of its own.
 */
package com.zaldetra.truesight.api.extended.integrationservice;

public class IntegrationServices {
}
