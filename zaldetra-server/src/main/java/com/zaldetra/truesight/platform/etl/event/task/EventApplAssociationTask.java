/*
 * Writes one document that associates an event with its applications, using the event id as both
 * the document id and the task group key.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.truesight.api.dto.event.EventToApplAssociation;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESCRUDHelper;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 
 * This task class stores the association of an event to its applications.
 *
 */

public class EventApplAssociationTask extends TSTask{

	private String key = null;
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	EventToApplAssociation evtApplAssoc = null;

	public EventApplAssociationTask(EventToApplAssociation evtApplnAssoc) {
		this.evtApplAssoc = evtApplnAssoc;		
		// Turns the event id into a string so it can serve as the task group key.
		this.key =""+ evtApplnAssoc.getEventId();
	}

	@Override
	public RESULT process(Map<String, Object> queueDataMap) {
		try {
			// A server id below 1 means no data provider, so the task ends as ERROR without
			// writing.
			if(evtApplAssoc.getServerId()<1){
				LOGGER.debug("Data provider not present for event id="+evtApplAssoc.getEventId());
				return RESULT.ERROR;
			}
				// updateApplsToEvent catches its own failures and returns false. A failed
				// write is reported as ERROR.
				if(!updateApplsToEvent()){
					return RESULT.ERROR;
				}
		} catch (Exception e) {
			if(LOGGER.isDebugEnabled()) LOGGER.debug("",e);
			return RESULT.ERROR;
		}
		return RESULT.SUCCESS;
	}

	
	/**
	 * Serializes the whole association with Jackson and inserts it into "ts_event_appl_index" with
	 * type "ts_event_appl_type" and the event id as document id, returning false instead of
	 * throwing on any failure.
	 */
	public boolean updateApplsToEvent() {
		try {
			ObjectMapper mapper= new ObjectMapper();
			if(LOGGER.isDebugEnabled() ){
				LOGGER.debug("Adding Applications association for event "+evtApplAssoc.getEventId()+" "+evtApplAssoc.getApplIdSet());
			}
			
			String obj = mapper.writeValueAsString(evtApplAssoc);
			ESCRUDHelper.insertBulk(ESClientConnection.getInstance().getClientConnection()
					, "ts_event_appl_index", "ts_event_appl_type", evtApplAssoc.getEventId(), obj);
		} catch (Exception e) {
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("Failed to update applications mapping "+evtApplAssoc.getApplIdSet()+" for Event "+evtApplAssoc.getEventId(), e); 
			return false;
		}   
		if(LOGGER.isDebugEnabled() ){
            LOGGER.debug("Successfully updated applications mapping "+evtApplAssoc.getApplIdSet()+" for Event "+evtApplAssoc.getEventId());
    	}
		
		return true;

	}

	@Override
	public String getTaskGroupKey() {
		return key;
	}

}
