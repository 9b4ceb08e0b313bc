// Stand-in for the cell SDK's gateway event: an event a client sent to a GatewayServer, with the way
// to answer it on the connection it came from.
package com.zaldetra.sms.cellcomm.gw;

import com.zaldetra.sas.domain.Event;
import com.zaldetra.sms.imapi.gw.ImpactConnectionException;

public class ImpactEvent {

	/**
	 * The client's message that carried the event.
	 */
	public static final class Message {

		private final GatewayServer.Connection connection;
		private final String handle;

		Message(GatewayServer.Connection connection, String handle) {
			this.connection = connection;
			this.handle = handle;
		}

		public GatewayServer.Connection getConnection() {
			return connection;
		}

		/**
		 * Writes the line "<handle> <answer>" back to the client, the handle being the one its
		 * message gave.
		 */
		public void sendAnswerNumeric(int answer) throws ImpactConnectionException {
			connection.send(handle + " " + answer);
		}
	}

	private final Event event;
	private final int ackVal;
	private final Message message;

	ImpactEvent(Event event, int ackVal, Message message) {
		this.event = event;
		this.ackVal = ackVal;
		this.message = message;
	}

	/**
	 * The event, from the client's cell, holding the slots it sent and the gateway's id.
	 */
	public Event getEvent() {
		return event;
	}

	/**
	 * The answer the client waits for: the gateway's id of the event.
	 */
	public int getAckVal() {
		return ackVal;
	}

	public Message getImpactMessageEvent() {
		return message;
	}
}
