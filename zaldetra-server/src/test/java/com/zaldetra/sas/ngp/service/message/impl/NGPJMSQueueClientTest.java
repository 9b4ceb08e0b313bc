/*
 * Starts an in-memory ActiveMQ broker on a port the OS picks, sets up an NGPJMSQueueClient as
 * server 7 on localhost using that broker's port, and sends it a persistent text message for the
 * AC destination of server 7. A plain JMS consumer then reads the message back from the queue. The
 * send is retried because the client connects in the background. The finally block closes the
 * reader, the client and the broker, in that order.
 */
package com.zaldetra.sas.ngp.service.message.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldetra.sas.ngp.service.message.NGPDestination.Type;
import com.zaldetra.sas.ngp.service.message.NGPMessage.DeliveryMode;
import com.zaldetra.sas.ngp.service.message.NGPTextMessage;

import java.util.List;

import javax.jms.Connection;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.junit.jupiter.api.Test;

class NGPJMSQueueClientTest {

	/** A guaranteed message for this server's agent controller goes to that queue on this server's broker. */
	@Test
	void guaranteedMessageGoesToTheLocalBroker() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the OS choose a free port; the tests read it back from getConnectUri().
		TransportConnector connector = broker.addConnector("tcp://localhost:0");
		broker.start();
		NGPJMSQueueClient client = new NGPJMSQueueClient();
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(connector.getConnectUri());
		// ActiveMQ only deserializes ObjectMessage bodies from trusted packages, so without this
		// line getObject() could not return the NGPTextMessage.
		factory.setTrustedPackages(List.of(NGPTextMessage.class.getPackageName()));
		Connection reader = factory.createConnection();
		try {
			// Host, id 7 and the broker's port make server 7 the local server, so the message goes
			// to this broker.
			client.setMyHostName("localhost");
			client.setMyServerId(7);
			client.setMyJmsPort(connector.getConnectUri().getPort());
			client.initialize(message -> { });
			NGPTextMessage message = new NGPTextMessage();
			message.setText("hello");
			message.setDeliveryMode(DeliveryMode.Persistent);
			// The connection and its senders come up in the background.
			for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(200)) {
				try {
					// Each failed try waits 200 ms; after 30 s the last failure is rethrown and
					// fails the test.
					client.send(message, Type.AC, 7);
					break;
				} catch (Exception notYet) {
					if (System.currentTimeMillis() > end) {
						throw notYet;
					}
				}
			}
			reader.start();
			Session session = reader.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// Waits at most 10 s and gets null on timeout.
			ObjectMessage received = (ObjectMessage) session.createConsumer(session.createQueue("NGPACGDQueue")).receive(10000);
			assertEquals("hello", ((NGPTextMessage) received.getObject()).getText());
			// The client stores the target server id as an int property.
			assertEquals(7, received.getIntProperty(NGPJMSQueueClient.DEST_SEVER_ID));
		} finally {
			reader.close();
			client.stop();
			broker.stop();
		}
	}
}
