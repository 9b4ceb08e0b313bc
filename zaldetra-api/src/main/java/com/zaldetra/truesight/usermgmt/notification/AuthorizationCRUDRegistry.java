package com.zaldetra.truesight.usermgmt.notification;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners registered per object, operation and trigger, loaded by name by
 * AuthorizationManagerFactory. The authorization manager calls them around the profile and ACL
 * changes it makes.
 */
public class AuthorizationCRUDRegistry implements IAuthorizationObjectCRUDLsnrRegistry
{
	private static final Log LOGGER = LogManager.getInstance().getLogger(AuthorizationCRUDRegistry.class);

	private final Map<String, List<IAuthorizationObjectCRUDListener>> listeners = new ConcurrentHashMap<>();

	@Override
	public void register(UsrMgmtObjects uMgmtObj, ObjectOperation obj, OperationTrigger trigger, IAuthorizationObjectCRUDListener l)
	{
		listeners.computeIfAbsent(uMgmtObj + "." + obj + "." + trigger, key -> new CopyOnWriteArrayList<>()).add(l);
	}

	/**
	 * Tells every listener registered for this object, operation and trigger; a failing listener is
	 * logged and the others are still told.
	 */
	@SuppressWarnings("unchecked")
	public void notifyListeners(UsrMgmtObjects uMgmtObj, ObjectOperation obj, OperationTrigger trigger, Object oldObject, Object newObject)
	{
		for (IAuthorizationObjectCRUDListener listener : listeners.getOrDefault(uMgmtObj + "." + obj + "." + trigger, List.of()))
		{
			try
			{
				listener.notifyAction(oldObject, newObject, trigger);
			}
			catch (RuntimeException e)
			{
				LOGGER.error("Listener " + listener + " failed on " + uMgmtObj + " " + obj + " " + trigger, e);
			}
		}
	}
}
