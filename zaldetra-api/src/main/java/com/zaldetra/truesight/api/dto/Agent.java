/*
 * Declares an empty class with no fields or methods.
 */
package com.zaldetra.truesight.api.dto;

public class Agent {

}
