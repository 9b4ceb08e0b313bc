/*
 * Builds string message IDs from this node's type, server ID and agent ID, plus the current time
 * in milliseconds and a process-wide atomic counter. For example, server 2, agent 0 and counter 7
 * give <type>-2-0-<millis>-7. Until init() runs, the unknown type and unknown server ID are used.
 */
package com.zaldetra.sas.ngp.service.message.impl;

import com.zaldetra.sas.ngp.service.message.NGPDestination;

import java.util.concurrent.atomic.AtomicLong;

public class NGPUUIDGenerator
{
  static String NODE_TYPE;
  static int SERVER_ID;
  static int AGENT_ID;
  static AtomicLong COUNTER;

  static
  {
    NODE_TYPE = NGPDestination.Type.UNKNOWN.toString();
    SERVER_ID = NGPDestination.SERVER_ID_UNKNOWN;
    AGENT_ID = 0;
    COUNTER = new AtomicLong();
  }

  private NGPUUIDGenerator()
  {
  }

  public static void init(NGPDestination myLocation)
  {
    // A null location keeps whatever identity was set before.
    if (myLocation == null) {
      return;
    }
    NODE_TYPE = myLocation.getType().toString();
    SERVER_ID = myLocation.getServerID();
    AGENT_ID = myLocation.getAgentID();
  }

  public static String getUUID()
  {
    StringBuilder uuid = new StringBuilder();
    uuid
    .append(NODE_TYPE).append('-')
    .append(SERVER_ID).append('-')
    .append(AGENT_ID).append('-')
    .append(System.currentTimeMillis()).append('-')
    .append(COUNTER.getAndIncrement());

    return uuid.toString();
  }
}
