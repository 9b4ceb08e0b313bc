/*
 * Declares the two calls a Patrol message transport supplies: sendISToPA, which may throw, and
 * onMessage, which receives a message.
 */
package com.zaldetra.sas.ngp.service.message.impl;

import com.zaldetra.sas.ngp.service.message.NGPMessage;

public interface PatrolMessageTransport
{
  public abstract void sendISToPA(NGPMessage message)
    throws Exception;

  public abstract void onMessage(NGPMessage message);
}
