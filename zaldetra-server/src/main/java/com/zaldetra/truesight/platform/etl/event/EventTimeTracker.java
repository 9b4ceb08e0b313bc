/*
 * Keeps, per component ID, the time of the last event, the time of the first event accepted from
 * GW, and a flag that marks the get-all-event flow as complete. A component's entry must be
 * created with loadTimeTrackerForComponent, which seeds the last time from a stored property,
 * before the other per-component methods are used. The instance schedules itself, with a default
 * period of 60000. Each run writes the last time of every completed component back to the
 * site-local configuration.
 */
package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.scheduler.TSSchedulerTask;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventTimeTracker extends TSSchedulerTask{

	/**
	 * The map is synchronized so callers and the scheduled run on other threads can share it.
	 * Iterating still needs the explicit lock that updateToProperty takes.
	 */
	private Map<String, EventTimeInfoObject> timeTrackerMap = Collections.synchronizedMap(new HashMap<>());
	private static final String TIME_TRACKED_PREFIX = "EVENT_TIME_TRACKED_";
	public static final String EVENT_TIMER_SCHEDULE_PERIOD = "eventTimerSchedulePeriod";
	
	private static final EventTimeTracker SINGLETON = new EventTimeTracker();
	private EventTimeTracker(){
		TSTaskScheduler t = new TSTaskScheduler(this, 0L, AppProperties.getInstance().getPropertyAsInt(EVENT_TIMER_SCHEDULE_PERIOD,60000));
		t.start();
	}
	
	//to get the trackers instance
	public static EventTimeTracker getInstance(){
		return SINGLETON;
	}
	
	private void load(String componentID){
		Long time_tracked_long = 0L;
		// A missing property leaves the time at 0. A stored "12345" is parsed to 12345, and a
		// non-numeric value makes Long.valueOf throw NumberFormatException.
		if(AppProperties.getInstance().getProperty(TIME_TRACKED_PREFIX + componentID).isPresent()){
			String time_tracked_string = String.valueOf(AppProperties.getInstance().getProperty(TIME_TRACKED_PREFIX + componentID).get());
			time_tracked_long = Long.valueOf(time_tracked_string);
		}
		timeTrackerMap.get(componentID).setLastEventTime(time_tracked_long);
	}
		
	private void updateToProperty(){
		
		/**
		 * got the keys of timeTrackerMap and 
		 * get the tracker object's instance for each keys
		 * and check the isGetAllEventFlowComplete() which returns the true for the object and write it into property file 
		 * using writeSiteLocalConfiguration
		 */
		
		synchronized(timeTrackerMap){
		// Only components whose flow is complete are written, under the prefix plus the component
		// ID, with the time as a decimal string. The whole loop holds the map lock, so a put
		// cannot change the key set mid-iteration.
		timeTrackerMap.keySet().stream().forEach(timerObjKey ->{
			EventTimeInfoObject obj = timeTrackerMap.get(timerObjKey);			
			if(obj.isGetAllEventFlowComplete()){
				AppProperties.getInstance().writeSiteLocalConfiguration(TIME_TRACKED_PREFIX + timerObjKey, obj.getLastEventTime()+"");				
			}
		});
		}
	}
	
	public void loadTimeTrackerForComponent(String componentID){
		// Replaces any existing entry, so a repeat call resets the complete flag to false and the
		// GW time to 0 before the last time is reloaded.
		timeTrackerMap.put(componentID, new EventTimeInfoObject());
		load(componentID);
	}
	
	public void makeTrackerReady(String componentID){
		timeTrackerMap.get(componentID).setAllEventFlowComplete();
	}
	
	/**
	 * This is the only accessor that tolerates a component that was never loaded. The other
	 * accessors call get directly and need the entry to exist.
	 */
	public boolean isTrackerReady(String componentID){
		return (timeTrackerMap.get(componentID) != null && timeTrackerMap.get(componentID).isGetAllEventFlowComplete());
	}
	
	public void setCurrentEventTime(String componentID, Long time){
		timeTrackerMap.get(componentID).setLastEventTime(time);
	}
	
	public Long getLastEventTime(String componentID){
		return timeTrackerMap.get(componentID).getLastEventTime();
	}
	
	public void setFirstEventTimeFromGW(String componentID, Long time){
		timeTrackerMap.get(componentID).setFirstEventAcceptedFromGW(time);
	}
	
	public Long getFirstEventTimeFromGW(String componentID){
		return timeTrackerMap.get(componentID).getFirstEventAcceptedFromGW();
	}
	
	@Override
	public void run() {
		//update tracked time to property file
		updateToProperty();
	}
	
	private static class EventTimeInfoObject{
		
		private AtomicBoolean isGetAllEventFlowComplete = new AtomicBoolean();
		private Long lastEventTime = 0l;
		private Long firstEventAcceptedFromGW = 0l;
		
		/**
		 * @return the lastEventTime
		 */
		public Long getLastEventTime() {
			return lastEventTime;
		}
		
		/**
		 * @param lastEventTime the lastEventTime to set
		 */
		public void setLastEventTime(Long lastEventTime) {
			this.lastEventTime = lastEventTime;
		}
		
		/**
		 * @return the isGetAllEventFlowComplete
		 */
		public Boolean isGetAllEventFlowComplete() {
			return isGetAllEventFlowComplete.get();
		}
		
		/**
		 *  set isGetAllEventFlowComplete to true
		 */
		public void setAllEventFlowComplete() {
			// compareAndSet switches the flag on once. Nothing in this class turns it off again;
			// only replacing the whole entry does.
			isGetAllEventFlowComplete.compareAndSet(false, true);
		}
		
		/**
		 * @return the firstEventAcceptedFromGW
		 */
		public Long getFirstEventAcceptedFromGW() {
			return firstEventAcceptedFromGW;
		}

		/**
		 * @param firstEventAcceptedFromGW the firstEventAcceptedFromGW to set
		 */
		public void setFirstEventAcceptedFromGW(Long firstEventAcceptedFromGW) {
			this.firstEventAcceptedFromGW = firstEventAcceptedFromGW;
		}
		
	}
 }
