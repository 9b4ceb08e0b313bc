package com.zaldetra.truesight.saas.meter.client.command;

import com.zaldetra.truesight.saas.meter.client.response.Response;

/**
 * A command to the meter; R is the type its reply is read as.
 */
public interface Command<R extends Response> {

    Class<R> getResponseType();

}
