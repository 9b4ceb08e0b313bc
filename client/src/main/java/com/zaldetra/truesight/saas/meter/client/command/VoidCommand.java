/*
 * Abstract base that fixes a Command's response type to VoidResponse, so subclasses need not
 * override getResponseType.
 */
package com.zaldetra.truesight.saas.meter.client.command;

import com.zaldetra.truesight.saas.meter.client.response.VoidResponse;

public abstract class VoidCommand implements Command<VoidResponse> {
    @Override
    public Class<VoidResponse> getResponseType() {
        return VoidResponse.class;
    }
}
