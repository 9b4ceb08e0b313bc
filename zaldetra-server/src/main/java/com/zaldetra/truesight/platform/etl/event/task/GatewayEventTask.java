/*
 * Stores one gateway event in Elasticsearch, as a new document or as an update, and only then
 * acknowledges it to the gateway connection. process resolves the data provider from the
 * connection's client name, wraps the event in a TSEvent stamped with that server ID, calls
 * addEvent or updateEvent, and sends the numeric ack. A false return from either store method
 * gives RESCHEDULE with no ack, while exceptions or a failed ack give ERROR. Each successful store
 * queues a notification: the new event for an add, and the stored versions before and after for an
 * update.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.sas.domain.Event;
import com.zaldetra.sms.cellcomm.gw.ImpactEvent;
import com.zaldetra.sms.imapi.gw.ImpactConnectionException;
import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;
import com.zaldetra.truesight.api.listener.NotificationManager;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.persistence.es.CPElasticSearchManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESCRUDHelper;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class GatewayEventTask extends TSTask {

	private final static Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	private ImpactEvent impactEvent = null;
	private String key = null;
	private boolean isUpdate = false;
	ESClientConnection clientConnection = null;

	public GatewayEventTask(final ImpactEvent impEve, final boolean update) {
		this.impactEvent = impEve;
		this.key = impactEvent.getImpactMessageEvent().getConnection().getClientName();
		// The connection holder is captured once, when the task is created, and reused by addEvent
		// and updateEvent.
		this.clientConnection = CPElasticSearchManager.getInstance().getClientConnection();
		this.isUpdate = update;
	}

	@Override
	public RESULT process(final Map<String, Object> queueDataMap) {
		final Event evt = impactEvent.getEvent();
		final TSEvent tsevent = new TSEvent(evt);
		try {
			final int dataProviderID = Events.getInstance().getIdforComponentByCellName(key);
			// if the data provider cannot be found drop the event
			if (dataProviderID < 1) {
				LOGGER.debug(() -> "Dropping event with event id : " + evt.getEventID() + ", unable to find the associated data provider.");
				return RESULT.ERROR;
			}
			tsevent.setServerID(dataProviderID);
			LOGGER.debug(() -> "Added ServerID for event " + tsevent.getEventID() + " key " + key + " ID " + tsevent.getServerID());

			// Both store methods return false for a retryable failure; addEvent instead throws
			// when no client is available, which ends here as ERROR.
			if (!isUpdate) {
				if (!addEvent(tsevent)) {
					return RESULT.RESCHEDULE;
				}
			} else if (!updateEvent(tsevent)) {
				return RESULT.RESCHEDULE;
			}
			try {
				// The ack is sent only after the store succeeded, or after an update was dropped
				// because the event was absent.
				impactEvent.getImpactMessageEvent().sendAnswerNumeric(impactEvent.getAckVal());
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Gateway Sent back the ack for the NEW notification of eventId=" + evt.getEventID());
				}
			} catch (final ImpactConnectionException e) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("BMC_TS-PL000016E", e);
				}
				return RESULT.ERROR;
			}
		} catch (final Exception e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("BMC_TS-PL000017E", e);
			}
			return RESULT.ERROR;
		}
		if (!isUpdate)
			LOGGER.debug(() -> "Successfully inserted Event " + tsevent.getEventID());
		else
			LOGGER.debug(() -> "Successfully updated Event " + tsevent.getEventID());
		return RESULT.SUCCESS;
	}

	/**
	 * Serializes the event to JSON and bulk-inserts it with its CLASS attribute and event ID.
	 * Returns false when the insert reports failure, and throws when the client is null.
	 */
	public boolean addEvent(final TSEvent evt) throws Exception {
		try {
			if (clientConnection.getClientConnection() != null) {
				final ObjectMapper mapper = new ObjectMapper();
				final String obj = mapper.writeValueAsString(evt);
				if (!ESCRUDHelper.insertBulk(clientConnection.getClientConnection(), evt.getAttributeStringValue("CLASS"), "ts_event_type", evt.getEventID(), obj))
					return false;

				NotificationManager.getInstance().addEventAddedTask(evt);
				return true;
			}
			LOGGER.debug("Failed to insert Event to ES - Connection not available");
			throw new Exception("Failed to insert Event to ES - Connection not available");
		} catch (final Exception e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Failed to insert event to ES ", e);
			}
			throw e;
		}
	}

	/**
	 * Looks up the stored event by mc_ueid before and after applying the attribute map, so the
	 * notification gets both versions. A missing event returns true so the caller still acks it; a
	 * null client, a failed update or an exception returns false.
	 */
	public boolean updateEvent(final TSEvent evt) {
		try {
			if (clientConnection.getClientConnection() != null) {
				final Map<String, Object> attributeM = evt.getAttributes();
				final List<TSEvent> prevEveL = getEvent(evt);
				if (prevEveL.size() > 0) {
					if (ESCRUDHelper.update(clientConnection.getClientConnection(), evt.getAttributeStringValue("CLASS"), "ts_event_type", evt.getEventID(), attributeM)) {
						final List<TSEvent> currEveL = getEvent(evt);
						// Only the first match of each lookup is used.
						NotificationManager.getInstance().addEventUpdatedTask(prevEveL.get(0), currEveL.get(0));
						return true;
					}
				} else {
					LOGGER.debug("Dropping event update for eventID " + evt.getEventID() + " as event is not present in ES.");
					return true;

				}
			} else {
				LOGGER.debug("Failed to update Event to ES - Connection not available");

			}
		} catch (final Exception e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Failed to update event to ES ", e);
			}
		}
		return false;
	}

	/**
	 * Uses a condition query on attributes.mc_ueid, so the result may hold several events or none.
	 */
	private List<TSEvent> getEvent(final TSEvent evt) {
		final TSEventQueryCtx ctx = new TSEventQueryCtx();
		ctx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
		ctx.must("attributes.mc_ueid", evt.getAttributeStringValue("mc_ueid"));
		final List<TSEvent> eveL = Events.getInstance().getAllEvents(ctx);
		return eveL;
	}

	@Override
	public String getTaskGroupKey() {
		return key;
	}

}
