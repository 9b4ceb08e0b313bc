// Stand-in for the JBoss naming (JNP) client, which no registry serves together with the naming
// server it talks to. A component server's naming service holds its JMS queues as queue/<name>;
// here each such name is the broker queue <name>, so a JMS client that looks its queues up finds
// the component server's queues on the broker it connects to. Any other name is what was bound
// under it in the same context (the JMS client binds its connection factory there).
package org.jnp.interfaces;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.jndi.ReadOnlyContext;

public class NamingContextFactory implements InitialContextFactory {

	private static final String QUEUES = "queue/";

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new ReadOnlyContext(environment, new HashMap<>()) {

			private static final long serialVersionUID = 1L;

			@Override
			public Object lookup(String name) throws NamingException {
				if (name.startsWith(QUEUES) && !bindings.containsKey(name)) {
					return new ActiveMQQueue(name.substring(QUEUES.length()));
				}
				return super.lookup(name);
			}

			@Override
			public void rebind(String name, Object object) {
				bindings.put(name, object);
			}
		};
	}
}
