// Stand-in for the cell SDK's gateway listener: told of each new or modified event a client sends
// to a GatewayServer.
package com.zaldetra.sms.cellcomm.gw;

public interface EventListener {

	void processNewEvent(ImpactEvent newEvent);

	void processModEvent(ImpactEvent modEvent);
}
