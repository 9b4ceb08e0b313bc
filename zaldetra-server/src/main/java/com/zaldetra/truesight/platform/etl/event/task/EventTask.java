/*
 * Stores one TSEvent in Elasticsearch for the data provider found by the task's key. process looks
 * up the provider ID and stamps it on the event as its server ID. It then serializes the event to
 * JSON with Jackson, bulk-inserts it with the event's CLASS attribute, the type ts_event_type and
 * the event ID, and queues an event-added notification. A missing provider or any exception gives
 * ERROR, and a failed insert gives RESCHEDULE with no notification.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.listener.NotificationManager;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESCRUDHelper;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class EventTask extends TSTask {

	private TSEvent event = null;
	private boolean update = false;
	private String key = null;
	private final static Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

	public EventTask(final TSEvent event, final String key, final boolean update) {
		super();
		this.event = event;
		this.update = update;
		this.key = key;

	}

	@Override
	public RESULT process(final Map<String, Object> queueDataMap) {
		try {
			final ObjectMapper mapper = new ObjectMapper();
			final int dataProviderID = Events.getInstance().getIdforComponentByCellName(key);
			// if the data provider cannot be found drop the event
			if (dataProviderID < 1) {
				LOGGER.debug(() -> "Dropping event with event id : " + event.getEventID() + ", unable to find the associated data provider.");
				return RESULT.ERROR;
			}
			// The server ID is set before serializing, so the stored JSON carries it.
			event.setServerID(dataProviderID);
			LOGGER.debug(() -> "Added ServerID for event " + event.getEventID() + " key " + key + " ID " + event.getServerID());
			final String obj = mapper.writeValueAsString(event);
			if (!ESCRUDHelper.insertBulk(ESClientConnection.getInstance().getClientConnection(), event.getAttributeStringValue("CLASS"), "ts_event_type", event.getEventID(), obj))
				return RESULT.RESCHEDULE;

			// The notification is queued only after the insert call reports success.
			NotificationManager.getInstance().addEventAddedTask(event);

		} catch (final Exception e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Failed to insert event to ES ", e);
			}
			return RESULT.ERROR;
		}
		LOGGER.debug(() -> "Successfully inserted Event " + event.getEventID());
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		return key;
	}

}
