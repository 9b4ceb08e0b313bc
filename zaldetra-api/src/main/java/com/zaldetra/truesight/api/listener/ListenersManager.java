/*
 * Keeps the process-wide registries of listener objects: one list per cache name for cache-entry
 * listeners, and one list each for event, group, application, device and service-status listeners.
 * Adding or removing cache, event and group listeners also drives NotificationManager. It creates
 * the matching notification queue when a listener is added and deletes the queue when that list
 * becomes empty. Cache registration also attaches the shared ProxyCacheListener to the Infinispan
 * cache. The application, device and service-status lists are only stored here;
 * NotificationManager reads them through the getters and calls those listeners directly.
 */
package com.zaldetra.truesight.api.listener;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.infinispan.Cache;

/**
 * Singleton Object that represents the various listener objects that have been
 * registered for cache entries.
 */
public class ListenersManager {

    /**
     * Created eagerly when the class loads, and the constructor is private, so every caller shares
     * the same registries.
     */
    private static final ListenersManager INSTANCE = new ListenersManager();

    private static final Log mLogger = LogManager.getInstance().getLogger(ListenersManager.class);

    /**
     * Keyed by the trimmed cache name given at registration; each value is a synchronized list, so
     * listeners can be added while others read it.
     */
    private @NonNull ConcurrentHashMap<String, List<CacheListener>> mCacheNameListenerMap = new ConcurrentHashMap<String, List<CacheListener>>();

    /**
     * Each list is synchronized for single calls such as add, remove and contains; a contains
     * check, which compares with equals, keeps duplicates out before each add.
     */
    private @NonNull List<EventListener> mEventListenerList = Collections.synchronizedList(new ArrayList<EventListener>());
    private @NonNull List<GroupListener> mGroupListenerList = Collections.synchronizedList(new ArrayList<GroupListener>());
    private @NonNull List<ApplicationListener> mAppListenerList = Collections.synchronizedList(new ArrayList<ApplicationListener>());
    private @NonNull List<DeviceListener> mDevListenerList = Collections.synchronizedList(new ArrayList<DeviceListener>());
    private @NonNull List<ServiceStatusChangeListener> mSerStatusChangeListenerList = Collections.synchronizedList(new ArrayList<ServiceStatusChangeListener>());


    private ListenersManager() {
    }

    public static final ListenersManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keys are stored trimmed, so a name with surrounding spaces finds no entry. A null or blank
     * name, or a cache with no registrations, yields an empty Optional; otherwise the Optional
     * holds the live registry list, not a copy.
     */
    public @Nullable Optional<List<CacheListener>> getCacheListeners(@NonNull String cacheName) {
        if (cacheName == null || cacheName.trim().equals("")) return Optional.empty();

        Optional<List<CacheListener>> optList = Optional.ofNullable(mCacheNameListenerMap.get(cacheName));

        return optList;

    }

    /**
     * The Optional always wraps the live list, so it is present even when no listener is
     * registered; callers must check the list's size.
     */
    public @NonNull Optional<List<EventListener>> getEventListeners() {
        Optional<List<EventListener>> optList = Optional.of(mEventListenerList);

        return optList;
    }

    public @NonNull Optional<List<GroupListener>> getGroupListeners() {
        Optional<List<GroupListener>> optList = Optional.of(mGroupListenerList);

        return optList;
    }

    /**
     * Example: registering A and then B on cache "orders" first builds the list [A], creates the
     * "orders" queue and attaches the proxy. The second call appends B and finds the queue and the
     * proxy already in place. A null cache or listener, or a blank cache name, is ignored.
     */
    public synchronized void registerCacheListener(@NonNull Cache<?, ?> cache, @NonNull CacheListener cacheListener) {

        if (cache == null || cacheListener == null || cache.getName().trim().length() <= 0) {
            return;
        }

        String cacheName = cache.getName().trim();

        List<CacheListener> cacheListenerList = mCacheNameListenerMap.get(cacheName);
        // An emptied list can stay in the map after its last listener was deregistered; here it is
        // replaced by a fresh list rather than reused.
        if (cacheListenerList == null || cacheListenerList.size() == 0) {
            cacheListenerList = Collections.synchronizedList(new ArrayList<>());
            cacheListenerList.add(cacheListener);
            mCacheNameListenerMap.put(cacheName, cacheListenerList);

            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Registering CacheListener. Name:>[" + cacheName + "]" +
                        " Listener:>[" + cacheListener.getClass().getName() + "]");
            }
        } else {
            // Registering the same listener twice leaves the list unchanged, so it is called once
            // per change.
            if (!cacheListenerList.contains(cacheListener)) {
                NotificationManager.getInstance().createCacheQueueIfNotExists(cacheName);
                cacheListenerList.add(cacheListener);
            }
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Updating CacheListener registry. Name:>[" + cacheName + "]" +
                        " Listener:>[" + cacheListener.getClass().getName() + "]");
            }
        }

        // Runs on both branches; it does nothing when the queue already exists, so repeated
        // registrations are harmless.
        NotificationManager.getInstance().createCacheQueueIfNotExists(cacheName);
        // The contains check keeps the single proxy from being attached to the same cache twice.
        if (!cache.getListeners().contains(ProxyCacheListener.getInstance())) cache.addListener(ProxyCacheListener.getInstance());
    }

    /**
     * Removing the last listener for a name detaches the proxy and deletes that name's queue,
     * after which NotificationManager discards cache tasks for the name. An unknown listener or a
     * name that was never registered changes nothing.
     */
    public synchronized void deRegisterCacheListener(@NonNull Cache<?, ?> cache, @NonNull CacheListener cacheListener) {

        if (cache == null || cacheListener == null || cache.getName().trim().length() <= 0) {
            return;
        }

        String cacheName = cache.getName().trim();

        List<CacheListener> cacheListenerList = mCacheNameListenerMap.get(cacheName);
        if (cacheListenerList != null) {
            cacheListenerList.remove(cacheListener);

            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Removing CacheListener Name:>[" + cacheName + "]" +
                        " Listener:>[" + cacheListener.getClass().getName() + "]");
            }


            // The emptied list stays in the map, and getCacheListeners returns it as empty until a
            // new registration replaces it.
            if (cacheListenerList.size() <= 0) {
                cache.removeListener(ProxyCacheListener.getInstance());
                //Remove cache queue to be listened for modification in cache stack
                NotificationManager.getInstance().deleteCacheQueue(cacheName);
                
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("No subscribers, removing CacheQueues." +
                        " Name:>[" + cacheName + "]");
    }
            }
        }
    }

    /**
     * The first registration creates the shared event queue; later ones reuse it.
     */
    public synchronized void registerEventListener(@NonNull EventListener eventListener) {
        if (eventListener == null || mEventListenerList.contains(eventListener)) return;

        mEventListenerList.add(eventListener);

        //Add event listner
        NotificationManager.getInstance().createEventQueueIfNotExists();

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Registering EventListener." +
                " Listener:>[" + eventListener.getClass().getName() + "]");
    }

    }

    public synchronized void deRegisterEventListener(@NonNull EventListener eventListener) {
        if (eventListener == null) return;

        mEventListenerList.remove(eventListener);
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Removing EventListener." +
                " Listener:>[" + eventListener.getClass().getName() + "]");
        }
        
        // Once the list is empty, NotificationManager's event task methods return early and drop
        // events until a listener registers again.
        if (mEventListenerList.size() == 0) {
            // No subscribers, remove Event Queue
            NotificationManager.getInstance().deleteEventQueue();
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("No subscribers, removing EventQueue.");
    }
    }
    }

    public void registerGroupListener(@NonNull GroupListener groupListener) {
        if (groupListener == null || mGroupListenerList.contains(groupListener)) return;

        mGroupListenerList.add(groupListener);

        //Add group listener
        NotificationManager.getInstance().createGroupQueueIfNotExists();

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Registering GroupListener." +
                " Listener:>[" + groupListener.getClass().getName() + "]");
    }
    }

    public void deRegisterGroupListener(@NonNull GroupListener groupListener) {
       if (groupListener == null) return;

       mGroupListenerList.remove(groupListener);

       if (mLogger.isDebugEnabled()) {
        mLogger.debug("Removing GroupListener." +
            " Listener:>[" + groupListener.getClass().getName() + "]");
    }

       if (mGroupListenerList.size() == 0) {
           // No subscribers, remove Group Queue
           NotificationManager.getInstance().deleteGroupQueue();
           if (mLogger.isDebugEnabled()) {
            mLogger.debug("No subscribers, removing EventQueue.");
    }
    }
    }
    
    /**
     * Returns the live list that NotificationManager loops over on each application change, so a
     * later registration is seen by the next notification.
     */
    public List<ApplicationListener> getApplicationListeners() {
        return mAppListenerList;
    }

    /**
     * No queue is created: application changes are delivered synchronously by NotificationManager.
     */
    public void registerApplicationListener(@NonNull ApplicationListener appListener) {
        if (appListener == null || mAppListenerList.contains(appListener)) return;

        mAppListenerList.add(appListener);

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Registering ApplicationListener." +
                " Listener:>[" + appListener.getClass().getName() + "]");
        }
    }
    
    public List<DeviceListener> getDeviceListeners() {
        return mDevListenerList;
    }

    /**
     * Like application listeners, device listeners get no queue; NotificationManager calls them
     * directly.
     */
    public void registerDeviceListener(@NonNull DeviceListener devListener) {
        if (devListener == null || mDevListenerList.contains(devListener)) return;

        mDevListenerList.add(devListener);

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Registering DeviceListener." +
                " Listener:>[" + devListener.getClass().getName() + "]");
        }
    }
    
    /**
     * Only removes the listener; applications have no queue, so an empty list just means later
     * notifications reach no one.
     */
    public void deRegisterApplicationListener(@NonNull ApplicationListener appListener) {
        if (appListener == null) return;

        mAppListenerList.remove(appListener);
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Removing ApplicationListener." +
                " Listener:>[" + appListener.getClass().getName() + "]");
        }
        
        if (mAppListenerList.size() == 0) {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("No subscribers, removing EventQueue.");
            }
        }
    }
    
    public List<ServiceStatusChangeListener> getServiceStatusChangeListeners(){
        return mSerStatusChangeListenerList;
    }

    public void registerServiceStatusChangeListener(@NonNull ServiceStatusChangeListener syncedServStatusChangeListener) {
        if (syncedServStatusChangeListener == null || mSerStatusChangeListenerList.contains(syncedServStatusChangeListener)) return;

        mSerStatusChangeListenerList.add(syncedServStatusChangeListener);

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Registering ServiceStatusChangeListener." +
                " Listener:>[" + syncedServStatusChangeListener.getClass().getName() + "]");
        }
    }
}
