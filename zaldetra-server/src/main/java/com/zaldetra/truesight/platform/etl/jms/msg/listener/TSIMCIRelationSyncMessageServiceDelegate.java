/*
 * Listens for messages of type CI_RELATIONS_DELTA and turns each one into a
 * TSIMSyncCIRelationCRUDTask on the CI relation queue manager, so the listener thread only decodes
 * and enqueues. The constructor adds the type to the inherited set. Through the base class, init
 * then subscribes this single instance to the message service for that type. Errors are logged to
 * the TsimAudit logger and never rethrown.
 */
package com.zaldetra.truesight.platform.etl.jms.msg.listener;

import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.truesight.api.dto.appcontext.CIRelationship;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.platform.etl.CI.TSIMSyncCIRelationCRUDTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSIMCIRelationSyncMessageServiceDelegate extends TSServerMessageServiceListener{

    private final static Logger LOGGER = LoggerFactory.getLogger("TsimAudit");

    private static final TSIMCIRelationSyncMessageServiceDelegate _ciRelationSyncListener = new TSIMCIRelationSyncMessageServiceDelegate();
    /**
     * Resolved once when the class loads, so every task from every message goes to this same
     * queue.
     */
    private static TSQueueManager _ciRelationQueueMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_CI_RELATION);

    private static final String SYNC_ERROR = "BMC_TS-PL500533E";

    private TSIMCIRelationSyncMessageServiceDelegate() {
        // This must happen before init, because the base init subscribes only the types already in
        // the set. The eager static instance guarantees that order.
        addMessageType("CI_RELATIONS_DELTA");
    }


    @Override
    public void init(){
        super.init();
    }

    /**
     * Get the singleton instance of TSIMCIRelationSyncMessageServiceDelegate
     */
    public static TSIMCIRelationSyncMessageServiceDelegate getInstance(){
        return _ciRelationSyncListener;
    }



    /*
     * (non-Javadoc)
     * @see com.zaldetra.sas.ngp.service.message.NGPMessageListener#onMessage(com.zaldetra .sas.ngp.service.message.NGPMessage)
     */
    @Override
    public void onMessage(NGPMessage message){
        LOGGER.debug("Received CI Relation sync request from child");
        try{
            if(message instanceof NGPMapMessage){                
                NGPMapMessage mapMsg = (NGPMapMessage) message;
                if("CI_RELATIONS_DELTA".equals(mapMsg.getType())){
                    CIRelationship cirelationship = (CIRelationship) mapMsg.getObject("CI_REL_OBJ");
                    // A missing action entry makes toString throw. The catch below logs it, and no
                    // task is queued for that message.
                    String action = mapMsg.getObject("CI_REL_SYNC_ACTION").toString();
                    _ciRelationQueueMgr.addTask(new TSIMSyncCIRelationCRUDTask(cirelationship,action));
                }
            }
        }catch(Exception msgEx){
            LOGGER.error(SYNC_ERROR + "Error while processing the CI Relation sync request", msgEx);
        }
        LOGGER.debug("Done with processing the CI Relation sync request");
    }

}
