/*
 * Sends a numeric acknowledgement value back over the connection that an incoming impact event
 * arrived on, as one queued task.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.sms.cellcomm.gw.ImpactEvent;
import com.zaldetra.sms.imapi.gw.ImpactConnectionException;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.Map;

public class CellAckTask extends TSTask {
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(
			"TsimAudit");
	private  ImpactEvent impactEvent;
	private String key;
	public CellAckTask(ImpactEvent impEve, int counter ) {
		impactEvent = impEve;
		// The group key joins the client name and the counter, for example client "cellA" and
		// counter 7 give "cellA7".
		this.key = impactEvent.getImpactMessageEvent().getConnection().getClientName() +""+ counter;
	}
	
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
			try {
				impactEvent.getImpactMessageEvent().sendAnswerNumeric(impactEvent.getAckVal());
				LOGGER.debug("Gateway Sent back the ack for the NEW notification of eventId=" + impactEvent.getEvent().getEventID());
			} catch (ImpactConnectionException e) {
				LOGGER.debug("BMC_TS-PL000016E", e);
			}
		return RESULT.SUCCESS;
	}
	
	@Override
	public String getTaskGroupKey() {
		return key;
	}

}
