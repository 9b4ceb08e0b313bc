/*
 * Owns the notification queues and passes changes on to listeners. Cache-entry, event and group
 * changes go through TSQueueManager queues: one per cache name, one for events and one for groups.
 * ListenersManager creates and deletes these queues as listeners come and go. The add*Task methods
 * put a worker on the matching queue and drop the worker when no queue exists. Application, device
 * and service-status changes skip the queues and call each listener registered in ListenersManager
 * directly on the calling thread. Creating and deleting queues is synchronized; enqueueing is not.
 */
package com.zaldetra.truesight.api.listener;

import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.appcontext.Service;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.listener.taskworkers.CacheEntryAddedTaskWorker;
import com.zaldetra.truesight.api.listener.taskworkers.CacheEntryDeletedTaskWorker;
import com.zaldetra.truesight.api.listener.taskworkers.CacheEntryUpdatedTaskWorker;
import com.zaldetra.truesight.api.listener.taskworkers.TSEventAddedEventTaskWorker;
import com.zaldetra.truesight.api.listener.taskworkers.TSEventDeletedEventTaskWorker;
import com.zaldetra.truesight.api.listener.taskworkers.TSEventUpdatedEventTaskWorker;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Singleton object that performs notification of registered callbacks in listener
 * objects for changes in cache objects.
 */
public class NotificationManager {

    private static final NotificationManager INSTANCE = new NotificationManager();

    public static final String EVENT_Q_TASK_NAME = "EVENT_Q_TASK_NAME";
    private static final String EVENT_Q_MGR_NAME = "EVENT_Q_MGR_NAME";

    public static final String GROUP_Q_TASK_NAME = "GROUP_Q_TASK_NAME";
    private static final String GROUP_Q_MGR_NAME = "GROUP_Q_MGR_NAME";
    
    private static final String MAX_NOTIF_TASK_WORKER = "MAX_NOTIF_TASK_WORKER";

    private static final Log mLogger = LogManager.getInstance().getLogger(NotificationManager.class);

    /**
     * Holds a queue only for cache names that currently have registered listeners, which is what
     * anySubscribers reports.
     */
    private @NonNull ConcurrentHashMap<String, TSQueueManager> mCacheQueueMgrMap = new ConcurrentHashMap<String, TSQueueManager>();
    /**
     * Null while no event listener is registered; a new manager is built when the first listener
     * registers after a deletion.
     */
    private @Nullable TSQueueManager mEventQueueManager = null;
    private @Nullable TSQueueManager mGroupQueueManager = null;
    
    /**
     * Read once at class load with a default of 10, so later property changes are not seen. It
     * must be positive, because the event worker names use it as a modulo divisor and zero throws
     * ArithmeticException.
     */
    private static int maxNotifTaskWorker = AppProperties.getInstance().getPropertyAsInt(MAX_NOTIF_TASK_WORKER, 10);

    private NotificationManager() {
    }

    public static final NotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called by ListenersManager on every cache registration; an existing queue manager is kept as
     * is, and a null or blank name is ignored.
     */
    public synchronized void createCacheQueueIfNotExists(@NonNull String cacheName) {
        if (cacheName == null || cacheName.trim().equals("")) return;

        TSQueueManager queueMgr = mCacheQueueMgrMap.get(cacheName);

        if (queueMgr == null) {
            //Create queue for Cache Listener
            queueMgr = new TSQueueManager(cacheName, 1);
            mCacheQueueMgrMap.put(cacheName, queueMgr);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Creating the Cache listener queue." +
                    " Name:>[" + cacheName + "]");
    }
        }
    }

    /**
     * Only drops the map entry, so later add*Task calls for this name find no queue and discard
     * their workers.
     */
    public synchronized void deleteCacheQueue(@NonNull String cacheName) {
        if (cacheName == null || cacheName.trim().equals("")) return;
        
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Deleting the Cache listener queue." +
                    " Name:>[" + cacheName + "]");
        }

        mCacheQueueMgrMap.remove(cacheName);
    }

    public synchronized void createEventQueueIfNotExists() {

        if (mEventQueueManager == null) {
            //Create queue for Event Listener
            mEventQueueManager = new TSQueueManager(EVENT_Q_MGR_NAME, 21);
        }
    }

    /**
     * Setting the field to null is what makes the event add, update and delete task methods return
     * early.
     */
    public synchronized void deleteEventQueue() {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Deleting the Event listener queue.");
        }
        mEventQueueManager = null;
    }

    public synchronized void createGroupQueueIfNotExists() {

        if (mGroupQueueManager == null) {
            //Create queue for Group Listener
            mGroupQueueManager = new TSQueueManager(GROUP_Q_MGR_NAME, 1);
        }
    }

    public synchronized void deleteGroupQueue() {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Deleting the Group listener queue.");
        }
        mGroupQueueManager = null;
    }

    /**
     * The field is copied to a local once, so a concurrent deleteEventQueue cannot null it between
     * the check and addTask. Example name: Math.random() of 0.37 times 10 casts to 3, and 3 % 10
     * with the default limit gives "event_add_notif3"; the cast limits the value to 0..9 before
     * the modulo.
     */
    public void addEventAddedTask(@NonNull TSEvent addedTSEvent) {
        TSQueueManager eventQueueManager = mEventQueueManager;
        if (eventQueueManager == null || addedTSEvent == null) return;

        eventQueueManager.addTask(new TSEventAddedEventTaskWorker(addedTSEvent, "event_add_notif" + (int)(Math.random() * 10) % maxNotifTaskWorker));

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("ADD event ID:>[" + addedTSEvent.getEventID() + "]");
        }
    }

    /**
     * Only the updated event is checked for null; earlierEvent reaches the worker as given, and
     * this worker takes no name.
     */
    public void addEventUpdatedTask(@NonNull TSEvent earlierEvent, @NonNull TSEvent updatedTSEvent) {
        TSQueueManager eventQueueManager = mEventQueueManager;
        if (eventQueueManager == null || updatedTSEvent == null) return;

        eventQueueManager.addTask(new TSEventUpdatedEventTaskWorker(earlierEvent, updatedTSEvent));

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("UPDATE event ID:>[" + updatedTSEvent.getEventID() + "]");
        }
    }

    /**
     * Same name derivation as addEventAddedTask; for example, 0.81 gives "event_delete_notif8"
     * with the default limit.
     */
    public void addEventDeletedTask(@NonNull TSEvent deletedTSEvent) {
        TSQueueManager eventQueueManager = mEventQueueManager;
        if (eventQueueManager == null || deletedTSEvent == null) return;

        eventQueueManager.addTask(new TSEventDeletedEventTaskWorker(deletedTSEvent, "event_delete_notif" + (int)(Math.random() * 10) % maxNotifTaskWorker));

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("DELETE event ID:>[" + deletedTSEvent.getEventID() + "]");
        }
    }

    /**
     * The queue is looked up by the worker's own cache name, which must match the trimmed name
     * used at registration. With no queue, meaning no listeners, the worker is discarded without
     * error.
     */
    public void addCacheEntryAddedTask(@NonNull CacheEntryAddedTaskWorker worker) {
        if (worker == null || worker.getCacheName() == null) return;
        TSQueueManager queueMgr = mCacheQueueMgrMap.get(worker.getCacheName());
        if (queueMgr != null) {
            queueMgr.addTask(worker);
        }
    }

    /**
     * Same lookup-and-drop rule as addCacheEntryAddedTask.
     */
    public void addCacheEntryUpdatedTask(@NonNull CacheEntryUpdatedTaskWorker worker) {
        if (worker == null || worker.getCacheName() == null) return;
        TSQueueManager queueMgr = mCacheQueueMgrMap.get(worker.getCacheName());
        if (queueMgr != null) {
            queueMgr.addTask(worker);
        }
    }

    /**
     * Same lookup-and-drop rule as addCacheEntryAddedTask.
     */
    public void addCacheEntryDeletedTask(@NonNull CacheEntryDeletedTaskWorker worker) {
        if (worker == null || worker.getCacheName() == null) return;
        TSQueueManager queueMgr = mCacheQueueMgrMap.get(worker.getCacheName());
        if (queueMgr != null) {
            queueMgr.addTask(worker);
        }
    }

    /**
     * Reports whether a queue exists for the name; ListenersManager creates one on the first cache
     * listener registration and deletes it when that name's list empties. A null, blank or
     * untrimmed name gives false, so a caller can check this before building a worker.
     */
    public boolean anySubscribers(@NonNull String cacheName) {
        boolean retStatus = false;

        if (cacheName != null && !cacheName.trim().equals("")) {
            retStatus = mCacheQueueMgrMap.containsKey(cacheName);
        }

        return retStatus;
    }

	/**
	 * Calls each application listener in turn on the caller's thread over the live registry list;
	 * an exception from one listener propagates, and the listeners after it are not called.
	 */
	public void applicationAdded(@NonNull Application app) {
		List<ApplicationListener> listeners = ListenersManager.getInstance().getApplicationListeners();
		if (listeners !=null && !listeners.isEmpty()) {
			for (ApplicationListener listener : listeners) {
				listener.applicationAdded(app);
			}
		}
		
	}

	/**
	 * Same synchronous loop, passing the new app, old app and changed attribute names through
	 * unchanged.
	 */
	public void applciationUpdated(@NonNull Application newApp, @NonNull Application oldApp, @NonNull Set<String> attributesChanged) {
		List<ApplicationListener> listeners = ListenersManager.getInstance().getApplicationListeners();
		if (listeners !=null && !listeners.isEmpty()) {
			for (ApplicationListener listener : listeners) {
				listener.applciationUpdated(newApp, oldApp, attributesChanged);
			}
		}
		
	}

	public void applicationDeleted(@NonNull Application app) {
		List<ApplicationListener> listeners = ListenersManager.getInstance().getApplicationListeners();
		if (listeners !=null && !listeners.isEmpty()) {
			for (ApplicationListener listener : listeners) {
				listener.applicationDeleted(app);
			}
		}
		
	}

	/**
	 * The debug message reads app.getName(), so app must be non-null when debug logging is
	 * enabled.
	 */
	public void applicationStatusChanged(@NonNull Application app,
			AppContextEnums.@NonNull Severity newSeverity, AppContextEnums.@NonNull Severity oldSeverity) {
		List<ApplicationListener> listeners = ListenersManager.getInstance().getApplicationListeners();
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("Application status change occurred. App Name: " + app.getName() +
					", Old Severity: " + oldSeverity + ", New Severity: " + newSeverity);
		}
		if (listeners !=null && !listeners.isEmpty()) {
			for (ApplicationListener listener : listeners) {
				listener.applicationStatusChanged(app, newSeverity, oldSeverity);
			}
		}
		
	}
	
	/**
	 * Delivered synchronously like application changes; tsMoKey is not null-checked and is passed
	 * through as is.
	 */
	public void deviceAdded(@NonNull Device dev, TSMOKey tsMoKey) {
		List<DeviceListener> listeners = ListenersManager.getInstance().getDeviceListeners();
		if (listeners !=null && !listeners.isEmpty()) {
			for (DeviceListener listener : listeners) {
				listener.deviceAdded(dev, tsMoKey);
			}
		}
		
	}
	
	public void deviceDeleted(@NonNull Device dev, TSMOKey tsMoKey) {
		List<DeviceListener> listeners = ListenersManager.getInstance().getDeviceListeners();
		if (listeners !=null && !listeners.isEmpty()) {
			for (DeviceListener listener : listeners) {
				listener.deviceDeleted(dev, tsMoKey);
			}
		}
		
	}

        /**
         * Same synchronous pattern for service status: the statuses are plain strings passed
         * through unchanged, and the debug message reads the service's display name.
         */
        public void syncedServiceStatusChanged(@NonNull Service syncedService, @NonNull String newStatus, @NonNull String oldStatus){
		List<ServiceStatusChangeListener> listeners = ListenersManager.getInstance().getServiceStatusChangeListeners();
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("Synced service status change occurred. Service Name: " + syncedService.getDisplayName() +
					", Old Status: " + oldStatus + ", New Status: " + newStatus);
		}
		if (listeners !=null && !listeners.isEmpty()) {
			for (ServiceStatusChangeListener listener : listeners) {
				listener.syncedServiceStatusChanged(syncedService, newStatus, oldStatus);
			}
		}   
    }
}
