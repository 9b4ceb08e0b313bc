/*
 * For each queued notification not flagged as an update, passes the event it holds
 * (getEventBefore) to NotificationManager as an added-event task and logs the event ID. The task
 * always reports SUCCESS, and the group key given at construction is returned for queue grouping.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.dto.event.EventNotificationDTO;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;
import com.zaldetra.truesight.api.listener.NotificationManager;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;
import java.util.Map;

public class BulkEventNotificationTask extends TSTask {
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	private List<EventNotificationDTO> eveNotficationList;
	private String groupKey;
	
	public BulkEventNotificationTask(List<EventNotificationDTO> eveList, String groupKey) {
		this.eveNotficationList = eveList;
		this.groupKey = groupKey;
	}

	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		for (EventNotificationDTO endto : this.eveNotficationList) {
			// Only insert entries produce a notification here; entries whose isUpdate is true pass
			// through the loop untouched.
			if (!endto.isUpdate()) {
				TSEvent prevEvt=endto.getEventBefore();
				NotificationManager.getInstance().addEventAddedTask(prevEvt);
				LOGGER.debug("Insert notification sent for event id " + endto.getEventID());
			}
		}
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		return groupKey;
	}

	/**
	 * Builds a condition filter requiring attributes.mc_ueid to equal the given ID and returns all
	 * matching events from the Events API.
	 */
	private List<TSEvent> getEvent(String evtID) {
	TSEventQueryCtx ctx = new TSEventQueryCtx();
	ctx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
	ctx.must("attributes.mc_ueid",evtID);
	List<TSEvent> eveL = Events.getInstance().getAllEvents(ctx);
	return eveL;	
	}
}
