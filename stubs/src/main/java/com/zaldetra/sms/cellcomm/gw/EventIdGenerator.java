// Stand-in for the cell SDK's gateway id source: numbers each new event a GatewayServer receives.
package com.zaldetra.sms.cellcomm.gw;

import com.zaldetra.sas.domain.Event;

public interface EventIdGenerator {

	int getNewEventId(Event newEvent);
}
