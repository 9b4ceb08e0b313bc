/*
 * Startup task that first wires the event task platform into Events, then opens the Elasticsearch
 * connection and prepares the index. getClientConnection returns the connection only after both
 * steps succeed; otherwise it returns null. reEstablishESConnection repeats the
 * connect-and-prepare steps only while no connection is held.
 */
package com.zaldetra.truesight.platform.components.persistence.es;

import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.event.task.EventTaskPlatformImpl;

public class CPElasticSearchManager implements StartupTask {
	private static final Log LOGGER = LogManager.getInstance().getLogger(CPElasticSearchManager.class);
	private ESClientConnection esClientConnection = null;
	private EventTaskPlatformImpl eventTaskPlatform = null;
	
	private static CPElasticSearchManager INSTANCE = new CPElasticSearchManager();
	
	private CPElasticSearchManager(){
		
	}
	
	public static CPElasticSearchManager getInstance(){
		return INSTANCE;
	}
	
	@Override
	public boolean initialize() {
		eventTaskPlatform =  EventTaskPlatformImpl.getInstance();
		// The platform is registered before the connection attempt, so Events has it even when the
		// connection fails.
		Events.getInstance().setEventTaskPlatform(this.eventTaskPlatform);
		
		ESClientConnection connection = ESClientConnection.getInstance();
		boolean ret = connection.establishConnection();
		// On a failed connection the field stays null, and getClientConnection keeps returning
		// null.
		if(!ret)
		{
			return false;
		}
		LOGGER.info("Successfully initialized ElasticSearch Connection Manager ");
		ret = connection.prepareIndex();
		// Handed out only once the index is ready: the self-monitoring writers wait for it.
		esClientConnection = ret ? connection : null;
		return ret;
	}

	/**
	 * Reconnects only when no prepared connection is held. Exceptions are logged and leave the
	 * field null, so the result is false.
	 */
	private boolean reEstablishESConnection() {
		if (esClientConnection == null) {
			try {
				LOGGER.warn("Failed ES Connection : Retrying");
				ESClientConnection connection = ESClientConnection.getInstance();
				connection.reEstablishConnection();
				esClientConnection = connection.prepareIndex() ? connection : null;
			} catch (Exception e) {
				LOGGER.error("BMC_TS-PL0000010F" , e );
			}
		}
		// Also returns true when a connection was already held before the call.
		if (esClientConnection != null) {
			return true;
		} else {
			return false;
		}
	}

	public ESClientConnection getClientConnection() {
		return esClientConnection;
	}
}
