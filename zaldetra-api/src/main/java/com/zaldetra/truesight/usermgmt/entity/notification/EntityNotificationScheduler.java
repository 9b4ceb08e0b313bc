/*
 * Runs the periodic user and user group entity synchronization tasks on one daemon timer thread.
 * Both task classes are loaded by name through reflection and created with their no-argument
 * constructors. A failure to load or create one is printed and does not stop the other from being
 * scheduled.
 */
package com.zaldetra.truesight.usermgmt.entity.notification;

import com.zaldetra.truesight.api.properties.AppProperties;

import java.util.Timer;
import java.util.TimerTask;

public class EntityNotificationScheduler
{
	private Timer scheduler = null;
	private static EntityNotificationScheduler singleton = new EntityNotificationScheduler();
	/**
	 * Period in minutes, read once at class load; the default 10 gives 10*60*1000 = 600000 ms
	 * between runs.
	 */
	private static final int ENTITY_SYNCH_SCHEDULE_PERIOD_IN_MINUTES = AppProperties.getInstance().getPropertyAsInt("entitySynchSchedulePeriod", 10);

    
	private EntityNotificationScheduler()
	{
	    // A daemon thread, so pending timer work does not keep the JVM from exiting.
	    scheduler  = new Timer("EntityNotificationScheduler", true);
	}

	public static EntityNotificationScheduler getInstance()
	{	    
		return singleton;
	}

	  /**
	   * Each call creates new task instances and adds them to the same timer, so calling it twice
	   * runs each task twice per period.
	   */
	  public void scheduleNotificationTasks() 
	  {
	      try
          {
              @SuppressWarnings("unchecked")
              Class <TimerTask> userTaskClass = (Class<TimerTask>) Class.forName("com.zaldetra.truesight.usermgmt.entity.scheduler.UserEntityNotificationTask");
              // Needs an accessible no-argument constructor; otherwise the InstantiationException
              // or IllegalAccessException is printed below and this task is not scheduled.
              TimerTask userTask = userTaskClass.newInstance();
              // user task starts after 30 minutes, the user group task after 10 minutes
              scheduler.schedule(userTask,  10*60*1000*3, ENTITY_SYNCH_SCHEDULE_PERIOD_IN_MINUTES*60*1000);
          }
          catch (InstantiationException e)
          {
              e.printStackTrace();
          }
          catch (IllegalAccessException e)
          {
              e.printStackTrace();
          }
          catch (ClassNotFoundException e)
          {
              e.printStackTrace();
          }
    	 
    	  try
          {
              @SuppressWarnings("unchecked")
              Class <TimerTask> userGroupTaskClass = (Class<TimerTask>) Class.forName("com.zaldetra.truesight.usermgmt.entity.scheduler.UserGroupEntityNotificationTask");
              TimerTask userGroupTask = userGroupTaskClass.newInstance();
              scheduler.schedule(userGroupTask,  10*60*1000, ENTITY_SYNCH_SCHEDULE_PERIOD_IN_MINUTES*60*1000);
          }
          catch (InstantiationException e)
          {
              e.printStackTrace();
          }
          catch (IllegalAccessException e)
          {
              e.printStackTrace();
          }
          catch (ClassNotFoundException e)
          {
              e.printStackTrace();
          }
	  }

	@Override
	public String toString()
	{
	    return "EntityNotificationScheduler-Runs Every " + ENTITY_SYNCH_SCHEDULE_PERIOD_IN_MINUTES + " mins.";
	}
}
