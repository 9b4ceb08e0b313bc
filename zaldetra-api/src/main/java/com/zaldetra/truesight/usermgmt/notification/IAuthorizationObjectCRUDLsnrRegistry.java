package com.zaldetra.truesight.usermgmt.notification;

/**
 * This registry publishes the events of user management objects. Created for notifying 
 * events like profile update/profile delete/acl update/acl delete.
 * 
 *
 */
public interface IAuthorizationObjectCRUDLsnrRegistry
{
	/**
	 * Kinds of user management objects a listener can watch; combined with ObjectOperation and
	 * OperationTrigger to select which events it receives.
	 */
	public enum UsrMgmtObjects
	{
		AUTHPROFILE, ACL
	}
	
	public enum ObjectOperation
	{
		CREATE,UPDATE,DELETE
	}
	
	public enum OperationTrigger
	{
		BEFORE, AFTER
	}
	/**
	 * Registers a listener for the given object type, operation and trigger.
	 * @param uMgmtObj
	 * @param obj
	 * @param trigger
	 * @param l
	 */
	public void register(UsrMgmtObjects uMgmtObj, ObjectOperation obj, OperationTrigger trigger, IAuthorizationObjectCRUDListener l);
}
