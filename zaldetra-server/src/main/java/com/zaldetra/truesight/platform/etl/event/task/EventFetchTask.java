/*
 * Runs an event sync for one cell as a queued task, grouped by the cell name.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.platform.etl.event.TSIMCellConnectionMgr;

import java.util.Map;

public class EventFetchTask extends TSTask {

	private String cellName;
	private Component.ConnectionStatus connStatus;

	public EventFetchTask(String cellName, Component.ConnectionStatus connStatus) {
		this.cellName = cellName;
		this.connStatus = connStatus;
	}

	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		// The result of the sync is not checked, so the task reports SUCCESS whenever the call
		// returns without an exception.
		TSIMCellConnectionMgr.getInstance().syncEventsFromCell(cellName, connStatus);
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() { return cellName; }

}
