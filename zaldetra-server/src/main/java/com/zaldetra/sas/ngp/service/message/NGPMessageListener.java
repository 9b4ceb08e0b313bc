/*
 * Callback through which delivered messages are passed to handling code.
 */
package com.zaldetra.sas.ngp.service.message;

public interface NGPMessageListener
{
    public void onMessage(NGPMessage aMessage);
}
