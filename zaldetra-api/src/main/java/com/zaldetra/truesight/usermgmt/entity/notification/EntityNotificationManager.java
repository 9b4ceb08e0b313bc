/*
 * Process-wide registry that passes entity add and delete events to listeners registered per
 * entity type. Notify methods look up the event's own type and call every listener in that type's
 * set, so a listener registered under another type never sees the event. The map and each per-type
 * set are concurrent, so registration, removal and dispatch can run on different threads without
 * outside locking.
 */
package com.zaldetra.truesight.usermgmt.entity.notification;

import com.zaldetra.truesight.usermgmt.entity.EntityType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A singleton class implemented to manage the notification of entities events to the subscribed listeners.
 * It supports addition and deletion events, with listeners registered per entity type.
 *
 */

public class EntityNotificationManager<T extends EntityActionEvent>
{
	public static EntityNotificationManager<EntityActionEvent> getInstance()
	{
		return singleton;
	}

	/**
	 * Created eagerly when the class loads and fixed to EntityActionEvent, so all callers share
	 * one listener map.
	 */
	private static EntityNotificationManager<EntityActionEvent> singleton = new EntityNotificationManager<EntityActionEvent>();
    private Map<EntityType, Set<EntityNotificationListener<T>>> entityListenersMap = new ConcurrentHashMap<EntityType, Set<EntityNotificationListener<T>>>();

	private EntityNotificationManager()
	{
	}

	public void registerEntityNotificationListener(EntityType type, EntityNotificationListener<T> listener) 
	{
	    Set<EntityNotificationListener<T>> listeners = entityListenersMap.get(type);
	    if (listeners == null)
	    {
	        // Two threads may both reach here; putIfAbsent keeps the first stored set and the
	        // other thread adopts it, so no registration is lost.
	        Set<EntityNotificationListener<T>> created = Collections.newSetFromMap(new ConcurrentHashMap<EntityNotificationListener<T>, Boolean>());
	        listeners = entityListenersMap.putIfAbsent(type, created);
	        if (listeners == null)
	        {
	            listeners = created;
	        }
	    }

	    listeners.add(listener);
	}

	/**
	 * Returns the live set, or null when nothing was ever registered for the type.
	 */
	public Set<EntityNotificationListener<T>> getEntityNotificationListenerList(EntityType type)
	{
	    return entityListenersMap.get(type);
	}

	public void notifyListenersAddEvent(T event)
	{
	    // The type comes from the event itself; a null type makes the ConcurrentHashMap lookup
	    // throw NullPointerException.
	    EntityType type = event.getType();
	    Set<EntityNotificationListener<T>> listeners = entityListenersMap.get(type);

	    if (listeners != null)
	    {
	        // Iterates a snapshot, so a listener that registers or unregisters during its callback
	        // does not change this round; an exception from one listener stops the rest.
	        Set<EntityNotificationListener<T>> listenersCopy = new HashSet<EntityNotificationListener<T>>(listeners);
	        for (EntityNotificationListener<T> entityNotificationListener : listenersCopy)
	        {
	            entityNotificationListener.entityAdded(event);
	        }
	    }
	}

	public void notifyListenersDeleteEvent(T event)
	{
	    EntityType type = event.getType();
	    Set<EntityNotificationListener<T>> listeners = entityListenersMap.get(type);
	        
	    if (listeners != null)
	    {
	        Set<EntityNotificationListener<T>> listenersCopy = new HashSet<EntityNotificationListener<T>>(listeners);
	        for (EntityNotificationListener<T> entityNotificationListener : listenersCopy)
	        {
	            entityNotificationListener.entityDeleted(event);
	        }
	    }
	}

	public void unregisterEntityNotificationListener(EntityType type, EntityNotificationListener<T> listener) 
	{
	    Set<EntityNotificationListener<T>> listeners = entityListenersMap.get(type);
	    if (listeners != null)
	    {
	        listeners.remove(listener);
	    }
	}
}
