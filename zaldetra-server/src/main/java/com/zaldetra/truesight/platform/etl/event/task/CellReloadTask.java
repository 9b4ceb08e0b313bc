/*
 * Syncs event classes from a cell when a triggering impact event arrives. It tries a direct sync
 * first. If that fails, it waits, then tries again through the IM data cache, and asks to be
 * rescheduled only if both attempts fail.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.sas.domain.Event;
import com.zaldetra.sms.cellcomm.gw.ImpactEvent;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.event.TSIMCellConnectionMgr;

import java.util.Map;

public class CellReloadTask extends TSTask {
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(
			"TsimAudit");
	
	private ImpactEvent impactEvent;
	private String key;
	
	private static final String TASK_RETRY_DELAY = "cellReload_retry_delay";
	
	
	public CellReloadTask(ImpactEvent impEve ) {
		impactEvent = impEve;
		// The connection's client name serves both as the task group key and as the cell name used
		// to look up the data provider id.
		this.key = impactEvent.getImpactMessageEvent().getConnection().getClientName();
	}
	
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		try{
			Event evt = impactEvent.getEvent();
			LOGGER.info("New Evt Class "+evt.getClassName()+" Id "+evt.getEventID());
			//Check whether the component from which classes are reloaded needs to be monitored or not
			int dataProviderID = Events.getInstance().getIdforComponentByCellName(key);
			// An unknown provider gives ERROR, not RESCHEDULE, so the sync is not retried.
			if(dataProviderID < 1) {
				LOGGER.debug(()-> "Dropping event with event id : " + evt.getEventID() +", unable to find the associated data provider.");
				return RESULT.ERROR;
			}
			
			// The event's date_reception attribute is passed on as the cell start time for the
			// direct sync only.
			String cellStartEventTime =impactEvent.getEvent().getAttributeStringValue("date_reception"); 
			String cellName = evt.getCellName();
			Boolean retvalue = TSIMCellConnectionMgr.getInstance().synClassesFromCell(cellName,
					ComponentsDAO.getComponentById(dataProviderID).get().getConnectionStatus(),cellStartEventTime);
			if(!retvalue){
				// Read on each failed attempt, default 5000 ms; the sleep blocks the task thread
				// before the second attempt.
				int taskRetryDelay = AppProperties.getInstance().getPropertyAsInt(TASK_RETRY_DELAY, 5000);
				LOGGER.info("Rescheduling the task after delay of "+taskRetryDelay+"ms");
				Thread.sleep(taskRetryDelay);
				retvalue = TSIMCellConnectionMgr.getInstance().synClassesFromCellViaImDataCache(cellName,
						ComponentsDAO.getComponentById(dataProviderID).get().getConnectionStatus());
				if(!retvalue){
					return RESULT.RESCHEDULE;
				}
			}
		}catch(Exception e){
			// Any exception, including an interrupted sleep, ends as ERROR and is logged only when
			// debug is enabled.
			if(LOGGER.isDebugEnabled())
			LOGGER.debug("BMC_TS-PL000017E", e);
			return RESULT.ERROR;
		}
		return RESULT.SUCCESS;
	}
	
	@Override
	public String getTaskGroupKey() {
		return key;
	}

}
