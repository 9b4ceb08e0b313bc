package com.zaldetra.truesight.api.listener;

import com.zaldetra.truesight.api.listener.dto.CacheEntryAddedEvent;
import com.zaldetra.truesight.api.listener.dto.CacheEntryDeletedEvent;
import com.zaldetra.truesight.api.listener.dto.CacheEntryUpdatedEvent;
import com.zaldetra.truesight.api.listener.taskworkers.CacheEntryAddedTaskWorker;
import com.zaldetra.truesight.api.listener.taskworkers.CacheEntryDeletedTaskWorker;
import com.zaldetra.truesight.api.listener.taskworkers.CacheEntryUpdatedTaskWorker;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.infinispan.notifications.Listener;
import org.infinispan.notifications.cachelistener.annotation.CacheEntryCreated;
import org.infinispan.notifications.cachelistener.annotation.CacheEntryModified;
import org.infinispan.notifications.cachelistener.annotation.CacheEntryRemoved;
import org.infinispan.notifications.cachelistener.event.CacheEntryCreatedEvent;
import org.infinispan.notifications.cachelistener.event.CacheEntryModifiedEvent;
import org.infinispan.notifications.cachelistener.event.CacheEntryRemovedEvent;

/**
 * Infinispan listener that turns each post-phase cache notification into a task queued on
 * NotificationManager, rather than calling subscribers directly from the notification.
 */
@Listener
class ProxyCacheListener {

	/**
	 * Single shared instance with a private constructor, so every registration uses this object
	 * and shares the pre/post state fields below.
	 */
	private static final ProxyCacheListener INSTANCE = new ProxyCacheListener();
	
	private static final Log mLogger = LogManager.getInstance().getLogger(ProxyCacheListener.class);
	
	private ProxyCacheListener() {
		// Do nothing
	}
	
	public static final ProxyCacheListener getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Post update
	 */
	@CacheEntryCreated
	public void cacheEntryAdded(CacheEntryCreatedEvent<Object, Object> event) {
		// Ignore all pre-phase data events
		if(event.isPre()) {
			
		}
		else {
			// Only post-phase events reach here, after the entry has been created.
			final String cacheName = event.getCache().getName();
			
			final NotificationManager cacheEventNotificationManager = NotificationManager.getInstance();
			// If no subscribers - ignore the event completely
			if (cacheEventNotificationManager.anySubscribers(cacheName)) {
				CacheEntryAddedEvent cacheAddedEvent = new CacheEntryAddedEvent(cacheName, event.getKey(), event.getValue());
				// Notify the listeners for the add event
				cacheEventNotificationManager.addCacheEntryAddedTask(new CacheEntryAddedTaskWorker(cacheAddedEvent));
				// Debug logging
				mLogger.debug(() -> {
					return "CREATE CacheEvent:>[" + cacheName + "] Key:>[" + event.getKey() + "] Value:>[" + event.getValue() + "]";
				});
			}
		}
	}

	/**
	 * Not read by the listener. Whether the pre-phase value was null, meaning the key had no
	 * entry, is carried per thread in mCreateModeState.
	 */
	private boolean mIsCreateMode = false;
	/**
	 * Not read by the listener. The value seen in the pre phase is carried per thread in
	 * mOldValueState.
	 */
	private @Nullable Object mOldValue = null;
	/**
	 * Carried from the pre phase to the post phase of the same modification on the same thread. It
	 * is true when the pre-phase value was null, meaning the key had no entry, so the post phase
	 * reports an add instead of an update.
	 */
	private final ThreadLocal<Boolean> mCreateModeState = new ThreadLocal<>();
	/**
	 * Value seen in the pre phase on the same thread, i.e. the value before modification. It
	 * becomes the old value of the update event and is cleared after every post phase.
	 */
	private final ThreadLocal<Object> mOldValueState = new ThreadLocal<>();
	
	@CacheEntryModified
	public void cacheEntryUpdated(CacheEntryModifiedEvent<Object, Object> event) {
		if (event==null) {
			return;
		}
		
		// The pre phase only records state and dispatches nothing. The matching post phase reads
		// that state.
		if (event.isPre()) {
			// Reset old value
			mOldValueState.remove();
			// during the pre phase of modification if the value is null then it is actually create cache scenario
			if(event.getValue()==null) {
				mCreateModeState.set(Boolean.TRUE);
			}
			else {
				// Signifies that it is update
				mCreateModeState.set(Boolean.FALSE);
				// Save old value
				mOldValueState.set(event.getValue());
			}
		}
		else {
			final boolean isCreateMode = Boolean.TRUE.equals(mCreateModeState.get());
			final @Nullable Object oldValue = mOldValueState.get();
			// The actual setting of values. In case of modified this will not be NULL since the same key get modified.
			// The event.getValue() is the modified value
			// Check if this is actually create mode	
			if (isCreateMode) {
				// Events without a cache or key are dropped without notifying anyone.
				if(event.getCache()==null || event.getKey()==null) {
					// cache name and key cannot be null.
				}
				else {
					final String cacheName = event.getCache().getName();
					// A blank name such as "  " is skipped as well as null.
					if(cacheName==null || cacheName.trim().equals("")) {
						// Then we should ignore
					}
					else {
						final NotificationManager cacheEventNotificationManager = NotificationManager.getInstance();
						if (cacheEventNotificationManager.anySubscribers(cacheName)) {
							CacheEntryAddedEvent cacheAddedEvent = new CacheEntryAddedEvent(cacheName, event.getKey(), event.getValue());
							// Notify the listeners for the add event
							cacheEventNotificationManager.addCacheEntryAddedTask(new CacheEntryAddedTaskWorker(cacheAddedEvent));
							// Debug logging
							if(mLogger.isDebugEnabled()) {
								mLogger.debug("CREATE from update CacheEvent:>[" + cacheName + "] Key:>[" + event.getKey() + "] Value:>[" + event.getValue() + "]");
							}
						}
						else {
							// No subscribers - so don't bother
						}
					}
				}
			}
			else {			
				if(event.getCache()==null || event.getKey()==null) {
					// cache name and key cannot be null.
				}
				else {
					final String cacheName = event.getCache().getName().trim();
					if(cacheName==null || cacheName.trim().equals("")) {
						// Then we should ignore
					}
					else {
						final NotificationManager cacheEventNotificationManager = NotificationManager.getInstance();
						if (cacheEventNotificationManager.anySubscribers(cacheName)) {
							// oldValue is whatever the preceding pre-phase call stored on this
							// thread.
							CacheEntryUpdatedEvent cacheUpdatedEvent = new CacheEntryUpdatedEvent(cacheName, event.getKey(), oldValue, event.getValue());
							// Notify the listeners for the update event
							cacheEventNotificationManager.addCacheEntryUpdatedTask(new CacheEntryUpdatedTaskWorker(cacheUpdatedEvent));
							// Debug logging
							if(mLogger.isDebugEnabled()) {
								mLogger.debug("UPDATE CacheEvent:>[" + cacheName + "] Key:>[" + event.getKey() + "] Value:>[" + event.getValue() + "] OldValue:>" + oldValue + "]");
							}
						}
						else {
							// No subscribers - so don't bother
						}
					}
				}
			}
			// Reset old value. This is just to ensure the value is not leaked.
			mOldValueState.remove();
			
		}
		
	}	
	
	/**
	 * Only the post phase is reported, and no state from the pre phase is used.
	 */
	@CacheEntryRemoved
	public void cacheEntryDeleted(CacheEntryRemovedEvent<Object, Object> event) {		
		if (event==null) {
			return;
		}
		// Ignore all pre-phase data events
		if(event.isPre()) {
			
		}
		else {
			if(event.getCache()==null || event.getKey()==null) {
				// cache name and key cannot be null.
			}
			else {
				final String cacheName = event.getCache().getName();
				if(cacheName==null || cacheName.trim().equals("")) {
					// Then we should ignore
				}
				else {				
					final NotificationManager cacheEventNotificationManager = NotificationManager.getInstance();
					// If no subscribers - ignore the event completely
					if (cacheEventNotificationManager.anySubscribers(cacheName)) {
						// The deleted value comes from getOldValue(), which holds the value the
						// entry had before removal.
						cacheEventNotificationManager.addCacheEntryDeletedTask(new CacheEntryDeletedTaskWorker(new CacheEntryDeletedEvent(cacheName, event.getKey(), event.getOldValue())));
						// Debug logging
						if(mLogger.isDebugEnabled()) {
							mLogger.debug("DELETE CacheEvent:>[" + cacheName + "] Key:>" + event.getKey() );
						}
					}
				}
			}
			
		}
		
	}	

}
