package com.zaldetra.truesight.event;

import java.util.Set;

/**
 * This is the Interface class which provides the basic methods
 * that are common for holding the details of resource which
 * can been seen in the CMDB(like Domain Object or Configuration
 * Item or Relationship)
 * @param <T>
 */
public interface INotificationObject<T> {
	
	/**
	 * Looks up the containerList & gets the Instance on the
	 * old object( before attribute modification)
	 * @return T object
	 */
	public T getOldObject();
	
	/**
	 * Looks up the containerList & gets the Instance on the
	 * object(after attribute modification)
	 * @return T object
	 */
	public T getObject();
	
	/**
	 * Gives the URL for viewing it on the TSO console.
	 * 
	 * @param obj
	 * @return String object
	 */
	public String getObjectURL(T  obj);
	
	/**
	 * Provides the list of attributes changed for this resource
	 * @return Set<String>
	 */
	public Set<String> getChangedAttributeList();

}
