/*
 * Builds named TSQueueManager instances with a fixed thread count and priority for each
 * manager-type constant. getInstance returns one lazily created factory, and
 * getTSQueueManager(int) builds a new manager on every call, with no caching, recording a weak
 * reference to it. An unknown type yields null and nothing is recorded.
 */
package com.zaldetra.truesight.api.qmgr;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class TSQueueManagerFactory {
    /**
     * These constants are the switch labels below; their values must stay distinct, since
     * duplicate case labels do not compile.
     */
    public static final byte QMGR_EVENTS = 0;
    public static final byte QMGR_MO = 1;
    public static final byte QMGR_META = 2;
    public static final byte QMGR_DEVICE = 3;
    public static final byte QMGR_GROUP = 4;
    public static final byte QMGR_DATAPROVIDER = 5;

    /**
     * The byte and int constants both widen to int when matched in the switch.
     */
    public static final int QMGR_EVENTS_ASSOCIATION = 6;
    public static final int QMGR_COMPONENT_PING = 7;
    public static final int QMGR_COMPONENT_MGMT = 8;
    public static final int QMGR_CI = 9;
    public static final int QMGR_APP_EVENTS = 10;
    public static final int QMGR_DELETE_EVENT_TASK = 11;
    public static final byte QMGR_EVENTS_NOTIFY = 12;
    public static final byte QMGR_SERVICE_CI_PROCESSING = 13;

    public static final int QMGR_CELL_RELOAD = 14;
    public static final int QMGR_CELL_ACK = 15;
    public static final int QMGR_EVENT_FETCH = 16;

    public static final int GW_QMGR_EVENT = 17;

    public static final int QMGR_CI_RELATION = 18;

    /****************************
     * Br Singleton - BEGIN
     ****************************/

    private HashSet<WeakReference<TSQueueManager>> mAllocatedQMgrSet = new HashSet<WeakReference<TSQueueManager>>();

    /**
     * The holder class is initialised on the first getInstance call, so the factory is created
     * lazily, and JVM class initialisation yields a single instance across threads.
     */
    private static class TSQueueManagerFactoryBuilder {
        private static TSQueueManagerFactory INSTANCE = new TSQueueManagerFactory();
    }

    public static TSQueueManagerFactory getInstance() {
        return TSQueueManagerFactoryBuilder.INSTANCE;
    }

    private TSQueueManagerFactory() {
    }


    /****************************
     * Br Singleton - END
     ****************************/

    public TSQueueManager getTSQueueManager(int qMgrType){

        TSQueueManager retQueueMgr = null;

        // Each case passes a queue name, a worker-thread count and priority 6; for example
        // QMGR_EVENTS gets 55 threads and QMGR_CELL_ACK 50.
        switch (qMgrType) {
            case QMGR_APP_EVENTS: {
                retQueueMgr = new TSQueueManager("AppIncidentEventQueue", 5, 6);
                break;
            }
            case QMGR_COMPONENT_PING: {
                retQueueMgr = new TSQueueManager("ComponentPing", 25, 6);
                break;
            }
            case QMGR_COMPONENT_MGMT: {
                retQueueMgr = new TSQueueManager("ComponentMgmt", 25, 6);
                break;
            }
            case QMGR_DATAPROVIDER: {
                retQueueMgr = new TSQueueManager("DataProviderMsg", 3, 6);
                break;
            }
            case QMGR_DELETE_EVENT_TASK: {
                retQueueMgr = new TSQueueManager("DeleteEventQueue", 5, 6);
                break;
            }
            case QMGR_DEVICE: {
                retQueueMgr = new TSQueueManager("DevMOMsg", 5, 6);
                break;
            }
            case QMGR_EVENTS: {
                retQueueMgr = new TSQueueManager("EventMsg", 55, 6);
                break;
            }
            case QMGR_EVENTS_ASSOCIATION: {
                retQueueMgr = new TSQueueManager("EventToApplication", 3, 6);
                break;
            }
            case QMGR_GROUP: {
                retQueueMgr = new TSQueueManager("GroupMOMsg", 5, 6);
                break;
            }
            case QMGR_META: {
                retQueueMgr = new TSQueueManager("MetaMsg", 5, 6);
                break;
            }
            case QMGR_MO: {
                retQueueMgr = new TSQueueManager("MOMsg", 5, 6);
                break;
            }
            case QMGR_CI: {
                retQueueMgr = new TSQueueManager("OtherCISyncMsg", 5, 6);
                break;
            }
            case QMGR_EVENTS_NOTIFY: {
                retQueueMgr = new TSQueueManager("EventNotifyMsg", 10, 6);
                break;
            }
            case QMGR_SERVICE_CI_PROCESSING: {
                retQueueMgr = new TSQueueManager("ServiceCIReconcileMsg", 5, 6);
                break;
            }
            case QMGR_CELL_RELOAD: {
                retQueueMgr = new TSQueueManager("CellReload", 5, 6);
                break;
            }
            case QMGR_CELL_ACK: {
                retQueueMgr = new TSQueueManager("CellAck", 50, 6);
                break;
            }
            case QMGR_EVENT_FETCH: {
                retQueueMgr = new TSQueueManager("EventFetch", 5, 6);
                break;
            }
            case GW_QMGR_EVENT: {
                retQueueMgr = new TSQueueManager("GW Event", 5, 6);
                break;
            }
            case QMGR_CI_RELATION: {
                retQueueMgr = new TSQueueManager("CIRelationsMsg", 5, 6);
                break;
            }
        }
        if(retQueueMgr != null){
            // WeakReference uses identity equality, so each call adds a new entry; nothing in this
            // class removes entries, including cleared ones.
            mAllocatedQMgrSet.add(new WeakReference<>(retQueueMgr));
        }
        return retQueueMgr;
    }

    /**
     * Returns the live set; get() on an entry can return null once its manager has been collected.
     */
    public HashSet<WeakReference<TSQueueManager>> getTSQueueManager(){
        return mAllocatedQMgrSet;
    }
}
