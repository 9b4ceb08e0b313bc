/*
 * Base class for one operation on a Component, where run picks one of seven abstract hooks from
 * the task's type and returns whether the task is finished. A task is built with only its
 * component and type; uri, client, startTime and timeout are filled in later through setters, and
 * ComponentManagementTasks sets startTime and timeout when it queues the task. A true result tells
 * the owning queue to drop the task; false keeps it for another pass.
 */
package com.zaldetra.truesight.platform.etl.component.tasks;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import javax.ws.rs.client.Client;

public abstract class ComponentManagementTask {
	private final static Log logger = LogManager.getInstance().getLogger(ComponentManagementTask.class);
	
	/**
	 * ComponentManagementTasks changes a DELETE into FORCE_DELETE when an ADD is still queued.
	 */
	public enum Type { 
			ADD, 
			UPDATE, 
			INIT,
			DELETE,
			FORCE_DELETE,
			GET,
			PING }
	
	/**
	 * Not set by the constructor, so these stay null until a setter is called.
	 */
	protected String uri;
	protected Client client;
	protected Component component;
	protected Type type;
	// a task expires after 12 hours
	protected long timeout ;
	/**
	 * Epoch milliseconds, recorded when the task is queued.
	 */
	protected long startTime;
	
	public ComponentManagementTask(Component component, Type type){
		this.component = component;
		this.type = type;
	}
	
	

	public Type getType() {
		return type;
	}



	public void setType(Type type) {
		this.type = type;
	}



	public String getUri() {
		return uri;
	}



	public void setUri(String uri) {
		this.uri = uri;
	}



	public Client getClient() {
		return client;
	}



	public void setClient(Client client) {
		this.client = client;
	}



	public Component getComponent() {
		return component;
	}



	public void setComponent(Component component) {
		this.component = component;
	}



	public long getTimeout() {
		return timeout;
	}



	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}



	public long getStartTime() {
		return startTime;
	}



	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}



	/**
	 * The hooks are package-private, so subclasses that implement them must live in this package.
	 */
	abstract boolean runUpdate();
	
	abstract boolean runGet();
	
	abstract boolean runDelete();

	abstract boolean runHeartbeat();

	abstract boolean runAdd();
	
	abstract boolean forceDelete();

	abstract boolean runInit();
	
	/**
	 * 
	 * @return  true for a completed task, and false for an uncompleted task. when return true the task should be removed from task queue
	 */
	public boolean run(){
		// Each of the seven types has a branch below, so this default is never returned for a
		// non-null type; a null type throws at the first equals call.
		boolean isTaskDone = true;
		// The checks are separate ifs rather than else-ifs, but type holds one value, so exactly
		// one hook runs.
		if ( type.equals(Type.UPDATE)){
			logger.debug("run Update task for " + component.getType() + " component " + component.getServerDNSName());
			isTaskDone = this.runUpdate();
		}
		if (type.equals(Type.DELETE)){
			logger.debug("run Delete task  for " + component.getType() + " component " + component.getServerDNSName());
			isTaskDone = this.runDelete();
		}
		if (type.equals(Type.FORCE_DELETE)){
			logger.debug("run Force Delete task  for " + component.getType() + " component " + component.getServerDNSName());
			isTaskDone = this.forceDelete();
		}
		if (type.equals(Type.PING)){
			logger.debug("run haretbeat task  for " + component.getType() + " component " + component.getServerDNSName());
			isTaskDone = this.runHeartbeat();
		}
		if (type.equals(Type.ADD)){
			logger.debug("run Add task  for " + component.getType() + " component " + component.getServerDNSName());
			isTaskDone = this.runAdd();
		}
		if (type.equals(Type.GET)){
			logger.debug("run Get task  for " + component.getType() + " component " + component.getServerDNSName());
			isTaskDone = this.runGet();
		}
		if (type.equals(Type.INIT)){
			logger.debug("run Init task  for " + component.getType() + " component " + component.getServerDNSName());
			isTaskDone = this.runInit();
		}
		return isTaskDone;
	}
	
}
