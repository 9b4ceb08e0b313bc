/*
 * Receives OTHER_CI_DELTA messages and fans their payload out as one TSIMSyncCICRUDTask per CI on
 * the CI queue manager. The SYNC_DATA entry holds a Map of CI pairs when the action is
 * CI_OVERWRITE and a List of CIs otherwise, so the action string decides how the payload is cast.
 * Registration follows the base class: the constructor adds the type and init subscribes it.
 */
package com.zaldetra.truesight.platform.etl.jms.msg.listener;

import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.truesight.api.dto.appcontext.CI;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.platform.etl.CI.TSIMSyncCICRUDTask;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSIMCISyncMessageServiceDelegate extends TSServerMessageServiceListener{	

	private static final Logger LOGGER = LoggerFactory.getLogger(TSIMCISyncMessageServiceDelegate.class);

	private static final TSIMCISyncMessageServiceDelegate _ciSyncListener = new TSIMCISyncMessageServiceDelegate();
	private static TSQueueManager _ciQueueMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_CI);

	private static final String SYNC_ERROR = "BMC_TS-PL500533E";

	
	private TSIMCISyncMessageServiceDelegate() {
		addMessageType("OTHER_CI_DELTA");
	}


    @Override
    public void init(){
        super.init();
    }
    
    /**
     * Get the singleton instance of TSIMCISyncMessageServiceDelegate
     */
    public static TSIMCISyncMessageServiceDelegate getInstance(){
        return _ciSyncListener;
    }



	/* (non-Javadoc)
	 * @see com.zaldetra.sas.ngp.service.message.NGPMessageListener#onMessage(com.zaldetra .sas.ngp.service.message.NGPMessage)
	 */
	@Override
	public void onMessage(NGPMessage message) {
		LOGGER.debug("Received CI sync request from child");
		try {
			if(message instanceof NGPMapMessage){			
				NGPMapMessage mapMsg = (NGPMapMessage)message;
				if("OTHER_CI_DELTA".equals(mapMsg.getType())){				
					// A null action throws on the next line and lands in the catch, so nothing is
					// queued.
					String ciSyncAction = (String )mapMsg.getObject("CI_SYNC_ACTION");
					// The comparison ignores case, so "ci_overwrite" also takes the map branch.
					if(ciSyncAction.equalsIgnoreCase("CI_OVERWRITE")){	
						Map<CI,CI> overWriteCompMap = (Map<CI,CI>)mapMsg.getObject("SYNC_DATA");
						Set<Map.Entry<CI,CI>> ciEntrySet = overWriteCompMap.entrySet();
						for(Map.Entry<CI,CI> entry : ciEntrySet){
							// Passes the entry value first and the key second. Each pair becomes
							// its own task, so a map of three entries queues three tasks.
							_ciQueueMgr.addTask(new TSIMSyncCICRUDTask(entry.getValue(),entry.getKey(), ciSyncAction));		
						}
					} else {					
						List<CI> ciList = (List<CI>)mapMsg.getObject("SYNC_DATA");
						for(CI comp: ciList){
							_ciQueueMgr.addTask(new TSIMSyncCICRUDTask(comp, ciSyncAction));					
						}
					}
				}
			}
		}catch(Exception msgEx){
			// If an exception occurs part-way through a loop, the tasks already added stay on the
			// queue.
			LOGGER.error(SYNC_ERROR + "Error while processing the CI sync request", msgEx);
		}
		LOGGER.debug("Done with processing the CI sync request");
	}

}
