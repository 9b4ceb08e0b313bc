package com.zaldetra.truesight.event;

/**
 * 
 * Interface which defines custom logic required for processing
 * different Event types(NEW,UPDATE & DELETE for the one of the
 * CMDB resources(Domain Object or Configuration Item or Relationship)
 * 
 */
public interface IEventProcessor {
	
	/**
	 * Event types that can be processed.
	 *
	 */
	static enum EventType {
		NEW_EVENT,
		MODIFY_EVENT,
		/**
		 * Both application processors treat only DELETE_EVENT differently, adding status CLOSED to
		 * the event they send.
		 */
		DELETE_EVENT;
	}
	
	/**
	 * Processes the Event & sends the details to the ngp event bus.
	 * @param cellName
	 * @param objNotification
	 * @param eventType
	 * @return boolean
	 */
	public boolean processEvent(String cellName, INotificationObject objNotification,EventType eventType);
	
}
