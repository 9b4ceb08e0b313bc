package com.zaldetra.sas.ngp.service.message.impl;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPDestinationStatusListener;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageListener;
import com.zaldetra.sas.ngp.service.message.NGPTextMessage;
import com.zaldetra.sas.ngp.service.message.UnknownNGPDestinationException;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class monitors all the destinations this server talks to, provides
 * ability to register interest in being notified on the status of any
 * destinations.  and also provides statuf of any destinations. The following
 * are the logic followed to determine the status of the destinations,
 * - Every destination registers for NGPMS_HB_MSG and sends out keep alive messages
 *   periodically,
 * - When destinations receives a keep alive message it saves the reply-to field
 *   as the source of the message and the current time stamp
 * - If there are no more keep alive messages coming from a destination then the
 *   interval specified it will be considered as dead/not available
 */

public class NGPJMSDestinationWatcher {
	//  class name for logging
	private static String mClassName = "NGPJMSDestinationWatcher";
	//  NGPMessage type of keep alive message.
	private static final String NGPMS_HB_MSG = "NGPMS_HB_MSG";
	//  default keep alive interval minutes.
	private static final int DEFAULT_HB_INTERVAL = 1;
	//  default minutes to declare a destination as down, if there was no
	//  messages from the destination
	private static final int DECLARE_INACTIVE_AFTER = 3;

	//  time in milliseconds to try to send the keep alive message all the leaf nodes/
	private int mHeartBeatInterval;
	//  time interval to declare a destination as down
	private int mDeclareInactiveAfter;
	//  the message process thread
	private HBMsgProcessThread mMsgProcessThread;
	//  the message send thread
	private HBMsgSendThread mMsgSendThread;
	//  to process the keep alive message
	private BlockingQueue<NGPMessage> mHBMessages;
	//  listener receiving the keep alive messages from the message service.
	private NGPMessageListener mHBMsgListener;

	//  listeners subscribed to destinations.
	private List <NGPDestinationStatusListener> mListeners = new CopyOnWriteArrayList<NGPDestinationStatusListener>();
	//  map of the status information of the destinations.
	//  key = server ID and value = status information per endpoint type on that server.
	private Map<Integer,Map<NGPDestination.Type, NodeStatusInfo>> mNodeInfoMap;
	//  list of the status information of the destinations.
	private List <NodeStatusInfo> mNodeInfoList;

	//  current destination identify.
	private NGPDestination mMyLocation;

	boolean mStopped = false;

	// single instance of the watcher.
	private static NGPJMSDestinationWatcher mInstance = null;

	// the local logger instance.
	private static final Log LOGGER = LogManager.getInstance().getLogger(NGPJMSDestinationWatcher.class);

	/**
	 * constructor.
	 *
	 * @param myLocation current destination.
	 */
	private NGPJMSDestinationWatcher(NGPDestination myLocation) {
		mMyLocation = myLocation;
		// Both properties are in minutes and are turned into milliseconds here. The default of 1
		// gives 60,000 ms and the default of 3 gives 180,000 ms.
		mHeartBeatInterval = AppProperties.getInstance().getPropertyAsInt("message_service.hb.interval",DEFAULT_HB_INTERVAL) *60 *1000;
		mDeclareInactiveAfter = AppProperties.getInstance().getPropertyAsInt("message_service.hb.maxwait.time", DECLARE_INACTIVE_AFTER) * 60 *1000;
	}

	/**
	 * initialize the watcher.
	 *
	 * @param myLocation param to init.
	 */
	static synchronized void init (NGPDestination myLocation) {
		// Only one watcher ever exists. Later calls only replace the location, so the intervals
		// read in the constructor keep their first values.
		if (mInstance == null){
			mInstance = new NGPJMSDestinationWatcher(myLocation);
		} else {
			mInstance.mMyLocation = myLocation;
		}
	}

	/**
	 * get the instance of the watcher.
	 *
	 * @return current instance.
	 */
	static NGPJMSDestinationWatcher getInstance () {
		return mInstance;
	}

	/**
	 * start the keep alive process.
	 */
	void start () {

		// Each start builds a new queue, map and list, so status from an earlier run is dropped.
		// Destinations are added before the threads start, so the first send pass already sees
		// them.
		mStopped = false;
		//  initialize the queue.
		mHBMessages = new ArrayBlockingQueue<NGPMessage>(50);
		//  node info map initialization.
		mNodeInfoMap = new HashMap <Integer,Map<NGPDestination.Type,
				NodeStatusInfo>>();

		mNodeInfoList = new CopyOnWriteArrayList <NodeStatusInfo>();

		// add all known destinations to be processed.
		addDestinations();

		// initialize the message process thread and send thread.
		mMsgProcessThread = new HBMsgProcessThread ("Message Service Heartbeat listener");
		// Both threads first wait in waitForMessagingServiceInitialization, so neither sends nor
		// reads before the message service answers.
		mMsgProcessThread.start();
		mMsgSendThread = new HBMsgSendThread ("Message Service Heartbeat send");
		mMsgSendThread.start();
	}

	/**
	 * stop the keep alive process.
	 */
	void stop () {
		mStopped = true;

		// The thread flags must be set before the wake-up message is queued. Otherwise the process
		// thread could take that empty message as a heartbeat.
		mMsgProcessThread.setStopped (true);
		mMsgSendThread.setStopped (true);
		try {
			//  wake up the process thread so that it can see the stop flag.
			mHBMessages.put(new NGPTextMessage());
		} catch (InterruptedException e) {
		}
	}

	/**
	 * get current location
	 *
	 * @return desinations.
	 */
	NGPDestination getMyLocation() {
		return mMyLocation;
	}

	/**
	 * check if this server/agent is conncted to the destination specified
	 *
	 * @param destination param
	 * @return boolean of connection status.
	 */
	boolean isConnectedTo(NGPDestination destination) throws UnknownNGPDestinationException {
		if (destination == null) {
			return false;
		}

		// A null destination gives false. An unknown server, an unknown type, or an entry removed
		// through invalidate throws instead. Only a known, valid entry reports its active flag.
		Map<NGPDestination.Type, NodeStatusInfo> nodes =  mNodeInfoMap.get(destination.getServerID());

		if (nodes == null) {
			throw new UnknownNGPDestinationException ("Unknown destination "+ destination.toCmdLineString());
		}
		NodeStatusInfo nodInfo = nodes.get(destination.getType());

		if (nodInfo == null || !nodInfo.isValid()) {
			throw new UnknownNGPDestinationException ("Unknown destination "+ destination.toCmdLineString());
		}

		return nodInfo.isActive();
	}

	/**
	 * add the leaf node to monitor the keep alive messages.
	 * this adds the JServer endpoint on that server, unless it is the current server.
	 *
	 * @param leafNode to monitor.
	 */
	void addLeafNodeDestinations (IComponentType leafNode) {
        if (leafNode == null) {
            return;
        }

		if (leafNode.getServerID() != mMyLocation.getServerID()) {
			//  nothing is added for the same server ID.
			addDestination(NGPDestination.getJServer(leafNode.getServerID()));
		}
	}

	/**
	 * Method to remove the leaf node destinations this leaf node is about to be deleted from local repository.
	 *
	 * @param serverId of the leaf node.
	 */
	void removeLeafNodeDestinations (int serverId) {
		// Removal only marks the entries invalid. They stay in the map and list, and the threads
		// skip them.
		removeDestination(NGPDestination.getAgentController(serverId));
		removeDestination(NGPDestination.getJServer(serverId));
	}

	/**
	 * add any consumers to get notified when ever a register destination is made available or
	 * not available.
	 *
	 * @param statusListener of destinations.
	 */
	void subscribeDestinationStatusListener (NGPDestinationStatusListener statusListener) {
		if (statusListener == null) {
			//  do nothing.
			return;
		}
		// There is no duplicate check, so a listener added twice is notified twice.
		mListeners.add(statusListener);
	}

	/**
	 * Method to add other destinations from local repository.
	 *
	 */
	private void addDestinations () {
		if (mMyLocation == null) {
			// everything is done.
			return;
		}
		if(mMyLocation.isTSServer()){
			List <IComponentType> leafServers = new ArrayList<>();

				for(IComponentType leafNode : leafServers) {
					addLeafNodeDestinations(leafNode);
				}
			}
		}

	/**
	 * note down a new node for keep alive messages.
	 *
	 * @param destination.
	 */
	private void addDestination (NGPDestination destination) {
		if (destination == null) {
			return;
		}
		// A destination is keyed by server ID and then by type, so a server holds at most one
		// entry per type.
		Map<NGPDestination.Type, NodeStatusInfo> nodes = mNodeInfoMap.get(destination.getServerID());

		if (nodes == null) {
			nodes = new HashMap <NGPDestination.Type,NodeStatusInfo>();
			mNodeInfoMap.put(destination.getServerID(), nodes);
		}

		NodeStatusInfo nodeInfo = new NodeStatusInfo(destination, mMyLocation);

		// Re-adding the same server and type replaces the map entry. The old object stays in
		// mNodeInfoList, marked invalid.
		NodeStatusInfo oldNodeInfo = nodes.put(destination.getType(), nodeInfo);

		if (oldNodeInfo != null) {
			//  this is an existing node need to be replaced.
			//  mark this as not valid. The keep alive thread skips invalid nodes.
			oldNodeInfo.invalidate();
		}
		//  add to the list
		mNodeInfoList.add(nodeInfo);
	}

	/**
	 * remove an existing node to no more send keep a live message.
	 *
	 * @param destination to be removed..
	 */
	private void removeDestination (NGPDestination destination) {
		if (destination == null) {
			return;
		}
		Map<NGPDestination.Type,NodeStatusInfo> nodes =  mNodeInfoMap.get(destination.getServerID());

		if (nodes != null) {
			NodeStatusInfo nodeInfo = nodes.get(destination.getType());
			if (nodeInfo != null) {
				nodeInfo.invalidate();
			}
		}
	}

	/**
	 * method to wait for the messaging service initialization.
	 */
	private void waitForMessagingServiceInitialization() {
		//  make sure that message service is working.
		while (!mStopped) {
			// This retries every 10 seconds until getInstance stops throwing. It also sleeps 10
			// seconds once after the first success, and it returns at once if stopped. Interrupts
			// only cut a sleep short.
			try {
				//  if this does not throw an exception then there is no more
				//  work for this thread.
				NGPMessageServiceImpl.getInstance();
				if (!mStopped) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						// do nothing
					}
				}
				break;
			} catch (Throwable t) {
				//  sleep for some time and try again
				if (!mStopped) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						// do nothing
					}
				}
			}
		}
	}

	/**
	 * fire the destination status event to all listeners.
	 *
	 * @param destination of the status change.
	 * @param available, true/false of availability.
	 */
	private void fireDestinationStatus (final NGPDestination destination, final boolean available) {
		LOGGER.debug(() ->  mClassName + " NGPMesssageService: " + destination.toCmdLineString() +
					(available? " Available": " Not Available"));

		// Listeners run on the heartbeat thread that saw the change, so a slow listener delays
		// that thread's next message or send.
		Iterator<NGPDestinationStatusListener> listListeners = mListeners.iterator();

		NGPDestinationStatusListener listener;

		while (listListeners.hasNext()) {
			listener = listListeners.next();
			if (available) {
				listener.destinationAvailable(destination);
			} else {
				listener.destinationUnavailable(destination);
			}
		}
	}

	/**
	 * utility method to find and return an integer property from the file, if the property is not found then returns
	 * the default value.
	 *
	 * @param propName property to check.
	 * @param defaultValue, default value to return if not found
	 * @return property value.
	 */
	private static int getIntProperty(String propName, int defaultValue) {
		return AppProperties.getInstance().getPropertyAsInt(propName, defaultValue);
	}

	/**
	 * class to maintain the state of the node and all related info.
	 */
	private class NodeStatusInfo {
		//  destination.
		private NGPDestination		mDestination;
		//  active status of the node.
		private boolean				mActive = false;
		//  true if valid and to be used, false to ignore.
		private boolean				mValid = true;
		//  last received message time.
		private long 				mLastReceivedMsgTime;
		//  keep a live message to be send out.
		private NGPTextMessage		mHBMessage;

		/**
		 * constructor.
		 *
		 * @param destination of this agent.
		 * @param myLocation, current location of this agent.
		 */
		NodeStatusInfo (final NGPDestination destination, final NGPDestination myLocation) {

			// Starting the last-received time at now gives a new entry the full wait time before
			// it can be judged. It starts inactive, so its first heartbeat fires an "available"
			// event.
			mLastReceivedMsgTime = System.currentTimeMillis();
			// now create the message with the destination.
			mDestination = destination;

			mHBMessage = new NGPTextMessage();
			mHBMessage.setType(NGPMS_HB_MSG);
			mHBMessage.setIsAckNeeded(false);
			// 9 is the highest JMS priority.
			mHBMessage.setPriority(9);
			// saved in the receiver end
			mHBMessage.setReplyTo(myLocation);
			//  destination of the message.
			mHBMessage.setDestination(destination);

			// The reply-to field set above is what the receiving watcher uses to look up the
			// sender's entry.
			mHBMessage.setText(myLocation.toCmdLineString() + " is alive");
		}

		/**
		 * return destination.
		 *
		 * @return destination.
		 */
		NGPDestination getDestination ()	 {
			return mDestination;
		}

		/**
		 * returns isActive.
		 *
		 * @return return true if active.
		 */
		boolean isActive () {
			return mActive;
		}
		/**
		 * returns the valid flag.
		 *
		 * @return return true if valid.
		 */
		boolean isValid () {
			return mValid;
		}

		/**
		 * update active status.
		 *
		 * @param bActive .
		 */
		synchronized void setActive (boolean bActive) {
			mActive = bActive;
		}

		/**
		 * mark this connectin as invalid.
		 */
		void invalidate () {
			mValid = false;
		}

		/**
		 * set last message received time.
		 *
		 * @param time in milli seconds.
		 */
		void setLastMessageTime (long time) {
			mLastReceivedMsgTime = time;
		}

		/**
		 * returns if the number of elapsed millis since last message on this destination.
		 *
		 * @return elapsed time in millis since last message.
		 */
		long timeElapsedSinceLastMessage () {
			return timeElapsedSinceLastMessage(System.currentTimeMillis());
		}

		/**
		 * returns if the number of elapsed millis since last message on this destination.
		 *
		 * @param time in millis.
		 * @return elapsed time in millis since last message.
		 */
		long timeElapsedSinceLastMessage (long time) {
			// This can be negative when a heartbeat arrives after the given time was taken. For
			// example, a time of 1,000 and a last message at 1,500 give -500.
			return time - mLastReceivedMsgTime ;
		}

		/**
		 * get the message to be sent to this destination.
		 *
		 * @return HB message.
		 */
		NGPMessage getHBMessage () {
			return mHBMessage;
		}
	}

	/**
	 * class to monitor the keep a live mesages coming back from the distinations.
	 */
	private class HBMsgProcessThread extends Thread {
		boolean mTStopped = false;
		/**
		 * constructor providing the thread name.
		 *
		 * @param name of the thread
		 */
		HBMsgProcessThread (String name) {
			super(name);
		}

		void setStopped (boolean stopped)  {
			mTStopped = stopped;
		}

		@Override
		public void run() {
			waitForMessagingServiceInitialization ();
			// The listener is created and registered only once. After a restart it still works,
			// because it reads the mHBMessages field and so fills the new queue.
			if (mHBMsgListener == null) {
				//  create the message listener.
				mHBMsgListener = new NGPMessageListener() {
					@Override
					public void onMessage(final NGPMessage message) {
						//  queue the message for the process thread.
						try {
							LOGGER.debug(() -> "HBMsgProcessThread: Recieved  HBMsg- " + message);
							// The queue holds 50 messages, so put blocks the delivering thread
							// while the queue is full.
							mHBMessages.put(message);
						} catch (InterruptedException e) {
							//  do nothings;
						}

					}
				};
				//  register the listener.
				NGPMessageServiceImpl.getInstance().addMessageListenerForType(NGPMS_HB_MSG, mHBMsgListener);
			}
			//  now process all the messages in the thread.
			BlockingQueue<NGPMessage> hbMessages = mHBMessages;
			// This loop reads the queue captured when the thread started, not any queue built by a
			// later start.
			while (!mTStopped) {
				try {
					// take the message and waits until somthing is available.
					NGPMessage msg = hbMessages.take();
					LOGGER.debug(() -> "HBMsgProcessThread: Processing next  HBMsg- " + msg);

					// The flag is checked after take so that the wake-up message queued by stop
					// ends the loop.
					if (mTStopped) {
						// if this is stooped jus exit this loop.
						LOGGER.debug(() -> "HBMsgProcessThread: Stopped");
						break;
					}

					if (msg == null) {
						//  ignore for now
						continue;
					}

					// The sender is known only by its reply-to destination. Its server ID and type
					// must match an added entry, or the heartbeat is ignored.
					NGPDestination from = msg.getReplyTo();
					if (from == null) {
						//  ignore this for now.
						continue;
					}

					int serverId =  from.getServerID();

					//  find if there are any active listener to process for this.
					Map<NGPDestination.Type, NodeStatusInfo> nodes =  mNodeInfoMap.get(serverId);
					if (nodes != null) {
						NodeStatusInfo nodeInfo = nodes.get(from.getType());
						if (nodeInfo != null) {
							//  update the message receivet time.
							nodeInfo.setLastMessageTime(System.currentTimeMillis());
							LOGGER.debug(() -> "HBMsgProcessThread: Node Status - " +  (nodeInfo.isValid() && !nodeInfo.isActive()));

							// Only a valid entry that was inactive changes state and fires. Later
							// heartbeats from an active node only refresh its time.
							if (!mTStopped) {
								// may be this node is not active.
								if (nodeInfo.isValid() && !nodeInfo.isActive()){
									//  this was not active make this active
									nodeInfo.setActive(true);
									//  if the listeners are already attached notify them
									fireDestinationStatus(nodeInfo.getDestination(), nodeInfo.isActive());
								}
							}
						}
					}


				} catch (InterruptedException e) {
				}
			}
			LOGGER.debug(() -> mClassName + " NGPMesssageService: Quit HBMsgProcessThread, may be re-init");
		}

	}

	/**
	 * class to send the keep a live messages to the destinations and to mark
	 * destinations as not available when their messages stop coming.
	 */
	private class HBMsgSendThread extends Thread {
		boolean mTStopped = false;
		/**
		 * constructor providing the thread name.
		 *
		 * @param name of the thread
		 */
		HBMsgSendThread (String name) {
			super(name);
		}

		void setStopped (boolean stopped)  {
			mTStopped = stopped;
		}

		@Override
		public void run() {
			waitForMessagingServiceInitialization ();
			while (!mTStopped) {
				//  iterate through all the loop and send messages.
				Iterator<NodeStatusInfo> nodeItr = mNodeInfoList.iterator();
				NodeStatusInfo nodeInfo;

				// One start time per pass is used for every node's elapsed-time check and for the
				// sleep that follows.
				long hbStartTime = System.currentTimeMillis();

				while (nodeItr.hasNext() &&  !mTStopped) {
					nodeInfo = nodeItr.next();
					if (!nodeInfo.isValid()) {
						//  ignore this node.
 						continue;
					}

					try {
						NGPMessage nodeHBMsg = nodeInfo.getHBMessage();
						LOGGER.debug(() -> nodeHBMsg.toString());
						// A failed send is logged, and the timeout check below still runs for this
						// node.
						NGPMessageServiceImpl.getInstance().send(nodeHBMsg);
					} catch (Exception e) {
						//  log this exception and continue
						LOGGER.error("BMC_TS-PL000044E", mClassName, nodeInfo.getDestination().toCmdLineString());
					}

					//  find if the last message tim is greather than maxwait time.
					if ((nodeInfo.timeElapsedSinceLastMessage(hbStartTime) +10000 >=
							(AppProperties.getInstance().getPropertyAsInt("message_service.hb.maxwait.time", DECLARE_INACTIVE_AFTER) *60 *1000))){
						// The wait time is read again on each pass and has a 10-second margin.
						// With the default of 3 minutes, a node is declared down once elapsed is
						// at least 170,000 ms. Only active nodes fire, so a node that never
						// answered never gets an "unavailable" event.
						if (nodeInfo.isActive() && !mTStopped) {
							nodeInfo.setActive(false);
							//  if the listeners are already attached notify them
							fireDestinationStatus(nodeInfo.getDestination(), nodeInfo.isActive());
						}
					}
				} // end of while (more destinations to process)

				//  wait for the rest of the heart beat interval.
				if (!mTStopped) {
					// With a 60,000 ms interval and a pass that took 2,500 ms, this sleeps 57,500
					// ms. A pass longer than the interval starts the next one at once.
					long waitTime = mHeartBeatInterval - (System.currentTimeMillis() -hbStartTime);
					if (waitTime > 0) {
						try {
							Thread.sleep(waitTime);
						} catch (InterruptedException e) {
							//  do nothings;
						}
					}
				}
			} // (end of while (!mTStopped)

			// This is logged on every exit from the loop, including a normal stop.
			LOGGER.error("BMC_TS-PL000045E", mClassName);
		}

	}



}
