/*
 * Keeps the queue of pending tasks for one component and runs it as a Thread. add stamps each task
 * with a start time and the 12-hour timeout, keeps at most one task per type, and makes a DELETE
 * clear the queue. run executes each queued task once, drops those that report completion, and
 * removes this queue from the shared map when nothing is left. Both methods lock the task list, so
 * adding a task waits for a run in progress.
 */
package com.zaldetra.truesight.platform.etl.component.tasks;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.platform.etl.component.tasks.ComponentManagementTask.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComponentManagementTasks extends Thread {
	/**
	 * Values are in milliseconds; 12 * HOURS is 43,200,000, which fits in an int.
	 */
	public static final int SECONDS = 1000;
	public static final int MINUTES = 60 * SECONDS;
	public static final int HOURS = 60 * MINUTES;
	public static final int TASK_TIME_OUT_IN_MS = 12 * HOURS;

	protected Component component;
	/**
	 * This list is also the lock shared by add and run.
	 */
	List<ComponentManagementTask> componentTasks = new ArrayList<>();
	/**
	 * A map shared with other queues, keyed by server ID; run removes this queue's entry from it.
	 */
	private Map<String, ComponentManagementTasks> tasks = null;
		
	public Component getComponent() {
		return component;
	}

	public void setComponent(Component component) {
		this.component = component;
	}

	public ComponentManagementTasks(Component component, Map<String, ComponentManagementTasks> tasks) {		
		this.component = component;
		this.tasks = tasks;
	}

	public int size() {
		if (componentTasks != null) {
			return componentTasks.size();
		}
		return 0;
	}

	public void add(ComponentManagementTask task) {
		synchronized (componentTasks) {
			task.setStartTime(System.currentTimeMillis());
			task.setTimeout( ComponentManagementTasks.TASK_TIME_OUT_IN_MS );
			// A queued task of the same type is replaced, so only the newest one is kept.
			ComponentManagementTask existed = containsType(task.getType());
			if (existed != null) {
				componentTasks.remove(existed);
			}
			// For example, with [ADD, UPDATE] queued, an incoming DELETE becomes FORCE_DELETE and
			// the queue ends as [FORCE_DELETE].
			if (task.getType().equals(Type.DELETE)) {
				if (containsTypeAdd()) {
					task.setType(Type.FORCE_DELETE);
				}
				componentTasks.clear();
			}
			componentTasks.add(task);
		}
	}
	
	private ComponentManagementTask containsType(Type type) {
		for (ComponentManagementTask task : componentTasks) {
			if (type.equals(task.getType())) {
				return task;
			}
		}
		return null;
	}
	
	private boolean containsTypeAdd() {
		for (ComponentManagementTask task : componentTasks) {
			if (Type.ADD.equals(task.getType())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		// Tasks run while the lock is held, so a long task blocks add for the whole pass.
		synchronized (componentTasks) {
			Iterator<ComponentManagementTask> taskIterator = componentTasks.iterator();
			while(taskIterator.hasNext()){
				ComponentManagementTask task = taskIterator.next();
				if(task != null){
					boolean done = task.run();
					if(done){
						// Removing through the iterator avoids a ConcurrentModificationException
						// while the list is being walked.
						taskIterator.remove();
					}
				}
			}
			// An empty queue removes itself from the map under its component's server ID.
			if( componentTasks.size() == 0){
				tasks.remove( this.getComponent().getServerID() );
			}
		}
	}
}
