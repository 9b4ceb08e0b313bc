/*
 * Empty marker interface that EventService and SSOService extend.
 */
package com.zaldetra.truesight.common.services;

public interface ITSPSService {

}
