/*
 * Startup task that brings up messaging in a fixed order. It initializes the message service,
 * subscribes a heartbeat listener for destination status, then adds a message type to each of
 * three delegates and initializes them, and finally initializes two sync delegates. A single
 * eagerly created instance is shared through getInstance. initialize reports success as a boolean
 * instead of throwing.
 */
package com.zaldetra.sas.ngp.service.message;

import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.sas.ngp.service.message.impl.TSHeartbeatListener;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.jms.msg.listener.TSIMCIRelationSyncMessageServiceDelegate;
import com.zaldetra.truesight.platform.etl.jms.msg.listener.TSIMCISyncMessageServiceDelegate;
import com.zaldetra.truesight.platform.etl.jms.msg.listener.TSIMMessageServiceGroupDelegate;
import com.zaldetra.truesight.platform.etl.jms.msg.listener.TSIMMessageServiceMODeltaDelegate;
import com.zaldetra.truesight.platform.etl.jms.msg.listener.TSIMMessageServiceMetaDelegate;

public class TSMessageServiceStartup implements StartupTask{

    private static final Log LOGGER = LogManager.getInstance().getLogger(TSMessageServiceStartup.class);
    private TSMessageServiceStartup() {}
    private static TSMessageServiceStartup INSTANCE = new TSMessageServiceStartup();
    
    public static TSMessageServiceStartup getInstance() {
        return INSTANCE;
    }
    
    /**
     * Startup method to initialize Message Service.
     */
    @Override
    public boolean initialize() {
        
        // Any exception stops the sequence at that step, so every later delegate stays
        // uninitialized. The failure is logged and returned as false.
        try {
            LOGGER.info("Starting Messaging Service ....");
            // Service setup comes before the listener subscription and before every delegate.
            NGPMessageServiceImpl.init();
            
            NGPMessageServiceImpl.getInstance().subscribeDestinationStatusListener(new TSHeartbeatListener());
            
            // Each of these three delegates gets its message type added before init is called.
            TSIMMessageServiceMODeltaDelegate mMOMsgListener = TSIMMessageServiceMODeltaDelegate.getInstance();
            mMOMsgListener.addMessageType("MO_DELTA");
            mMOMsgListener.init();
            
            TSIMMessageServiceGroupDelegate mGrpMsgListener = TSIMMessageServiceGroupDelegate.getInstance();
            mGrpMsgListener.addMessageType("GROUP_DELTA");
            mGrpMsgListener.init();
            
            TSIMMessageServiceMetaDelegate mMetaMsgListener = TSIMMessageServiceMetaDelegate.getInstance();
            mMetaMsgListener.addMessageType("META_DELTA");
            mMetaMsgListener.init();
            
            // These two delegates are initialized without any message type being added here.
            TSIMCISyncMessageServiceDelegate ciMsgListener = TSIMCISyncMessageServiceDelegate.getInstance();
            ciMsgListener.init();
            
            TSIMCIRelationSyncMessageServiceDelegate ciRelationMsgListener = TSIMCIRelationSyncMessageServiceDelegate.getInstance();
            ciRelationMsgListener.init();
            
            LOGGER.info("Successfully initialized Messaging Service ....");
            return true;
        } catch (Exception e) {
            // The logged text is an error code string, with the exception attached.
            LOGGER.error("BMC_TS-PL000018E", e);
            return false;
        }
        
        
        
    }

}
