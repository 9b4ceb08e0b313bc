package com.zaldetra.truesight.usermgmt.notification;

/**
 * This interface should be implemented by any of the interested
 * component which wants to be 
 * informed about events pertaining to the create/update/delete (CRUD) 
 * of User mgmt domain objects. 
 * 
 *
 * @param <T>
 */
public interface IAuthorizationObjectCRUDListener<T>
{
	/**
	 * Callback will be invoked with the old object, the new object and the trigger present. 
	 * In certain cases (notify before delete), new object will be null and old object present.
	 * @param oldObject
	 * @param newObject
	 * @param trigger
	 */
	public void notifyAction(T oldObject, T newObject, IAuthorizationObjectCRUDLsnrRegistry.OperationTrigger trigger);
	
}
