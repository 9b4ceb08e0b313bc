/*
 * Receives events from cell clients by acting as the listener and id generator of a GatewayServer.
 * initialize() starts the event processor, sets SSL system properties when tsps.cell.conntype is
 * "ssl", fetches the queue managers, then calls start(). start() looks up the server entry for
 * "ts_event_gateway", builds the GatewayServer, and hands it to init() to register this object and
 * start it. Events from a cell with a non-zero component id and a ready time tracker are counted
 * and passed to the event processor, with pruning and cell-start classes also queued as tasks.
 * Every event, forwarded or not, gets an ack queued on the cell ack queue manager.
 */
package com.zaldetra.truesight.platform.components.gateway;

import com.zaldetra.sas.domain.Event;
import com.zaldetra.sas.ngp.impl.CellServiceImpl;
import com.zaldetra.sms.cellcomm.gw.EventIdGenerator;
import com.zaldetra.sms.cellcomm.gw.EventListener;
import com.zaldetra.sms.cellcomm.gw.GatewayServer;
import com.zaldetra.sms.cellcomm.gw.ImpactEvent;
import com.zaldetra.sms.imapi.ServerDir;
import com.zaldetra.sms.imapi.ServerInfo;
import com.zaldetra.truesight.api.dto.event.EventWrapperDTO;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.event.EventProcessorSingleton;
import com.zaldetra.truesight.platform.etl.event.EventTimeTracker;
import com.zaldetra.truesight.platform.etl.event.task.CellAckTask;
import com.zaldetra.truesight.platform.etl.event.task.CellReloadTask;
import com.zaldetra.truesight.platform.etl.event.task.EventPrunerTask;

import java.io.File;
import java.util.Optional;

public class CellGatewayServer implements EventListener, EventIdGenerator, StartupTask {
	/**
	 * Stays null until start() finds a complete server entry; init() relies on it being set first.
	 */
	private GatewayServer _gwServer = null;
	/**
	 * Holds the last id handed out, so the first id returned is 1.
	 */
	private int _currentEventId = 0;
	private static ServerDir sd = null;
	/**
	 * Counts only events handed to the event processor; events that are only acked are not
	 * counted.
	 */
	public int eventRecievedCount = 0;
	/**
	 * Created during class initialization, before LOGGER and cellAckQMgr are assigned, because
	 * static initializers run in textual order; the constructor must not use those fields.
	 */
	private static CellGatewayServer INSTANCE = new CellGatewayServer();
	private String strGateWayName;
	private TSQueueManager eventQMgr;
	private TSQueueManager delEventQMgr;
	private TSQueueManager relEventQMgr;
	private static final Log LOGGER = LogManager.getInstance().getLogger(CellGatewayServer.class);
	
	private static TSQueueManager cellAckQMgr;
	public static final String MAX_THREAD_CNT_CELL_ACK = "maxThreadCntForCellAck";
	/**
	 * Falls back to 10 ack threads when the property is missing.
	 */
	private static int maxThreadCntForCellAck = AppProperties.getInstance().getPropertyAsInt(MAX_THREAD_CNT_CELL_ACK, 10);
	static {
		// Looked up with the same QMGR_EVENTS key that initialize() uses for eventQMgr.
		cellAckQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_EVENTS);
	}
	
	EventProcessorSingleton eventProcessor = EventProcessorSingleton.getInstance();

	private CellGatewayServer() {

	}
	/**
	 * Sets the system properties for cell communication in
	 * SSL mode. Specifically, it sets
	 * 1. tsps.server.cell.keystore.filename: File name of the cell ssl keystore.
	 * 2. tsps.server.cell.keystore.password: password to access the keystore
	 * 3. tsps.server.cell.enabledsuites: Comma separated strings of the SSL cipher
	 * suites. 
	 */
	private void setCellSystemProperties(){
		LOGGER.debug("Setting system properties for cell communication in SSL mode");
		AppProperties appProperties = AppProperties.getInstance();
		Optional<String> truststore = appProperties.getProperty("tsps.server.cell.keystore.filename");
		// The password and cipher suite properties are set only when the keystore file name
		// property exists; without it, not even the default suite is applied.
		if ( truststore.isPresent() ){
			String fileName = truststore.get();
			if ( isNonEmpty(fileName)  ){
				// The keystore path is the secure directory under the server home, then the
				// separator, then the configured file name.
				System.setProperty("ServerKeyStore",  
						AppProperties.getSecureDirectoryPath(appProperties.getServerHome())+File.separator +fileName);
			} else {
				LOGGER.warn("tsps.server.cell.keystore.filename is not set");
			}
			Optional<String> passwordProperty=appProperties.getProperty("tsps.server.cell.keystore.password");
			if ( passwordProperty.isPresent() ){
				String password = passwordProperty.get();
					// Copied as given, even when the value is empty.
					System.setProperty("ServerKeyStorePassword", password);
			} else {
				LOGGER.warn("tsps.server.cell.keystore.password is not set");


			}
			Optional<String> cellEnabledSuites = appProperties.getProperty("tsps.server.cell.enabledsuites");
			if ( cellEnabledSuites.isPresent() ){
				System.setProperty("enabledsuites", cellEnabledSuites.get());
			} else {
				//enabled suites is not present.
				System.setProperty("enabledsuites", "TLS_RSA_WITH_AES_128_CBC_SHA256");
			}
		} 
		LOGGER.info("CELL SERVER INITIALIZATION (SSL) COMPLETED");
	}
	
	/**
	 * A string with only whitespace, such as "  ", counts as empty.
	 */
	private boolean isNonEmpty(String string) {
		return (string != null && string.trim().length() > 0);		
	}
	public static CellGatewayServer getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean initialize() {
		LOGGER.info("Starting Event Gateway Server ");
		// The processor is initialized before the gateway starts, so it can take events as soon as
		// they arrive.
		eventProcessor.init();
		LOGGER.info("Finished starting timer for Event Processor");
		Optional<String> cellConnectionType = AppProperties.getInstance().getProperty("tsps.cell.conntype");
		if (cellConnectionType.isPresent()) {
			// The match is exact after trimming, so "SSL" or "tls" leaves the SSL properties
			// unset.
			if (cellConnectionType.get().trim().equals("ssl")) {
				setCellSystemProperties();
			}
		}
		boolean isSuccess = false;
		// The queue managers must be assigned before start(), because the event handlers use them
		// once the gateway runs.
		eventQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_EVENTS);
		delEventQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_DELETE_EVENT_TASK);
		relEventQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_CELL_RELOAD);
		strGateWayName = "ts_event_gateway";
		try {
			// Returns this same single instance, so start() runs against the fields that were just
			// assigned.
			CellGatewayServer cgs = CellGatewayServer.getInstance();
			isSuccess = cgs.start();
			LOGGER.info("Successfully started Event Gateway Server");
		} catch (Exception e) {
			LOGGER.error("BMC_TS-PL0000011F" , e );
		}
		return isSuccess;

	}

	/**
	 * Cell clients wait for an ack/nack response after publishing an event,
	 * so every incoming event is acknowledged, whether or not it is
	 * queued for further processing.
	 */
	public synchronized void processNewEvent(ImpactEvent newEvent) {

		String cellName = newEvent.getImpactMessageEvent().getConnection().getClientName();

		// Zero marks an unknown cell; when the lookup throws, the id stays 0 and the event is only
		// acked.
		int dataProviderID = 0;
		try {
			dataProviderID = Events.getInstance().getIdforComponentByCellName(cellName);
		} catch (ComponentManagementException e) {
			e.printStackTrace();
		}
		EventTimeTracker timeTracker = EventTimeTracker.getInstance();

		// The tracker is keyed by the id as a string, for example id 42 becomes "42".
		if (dataProviderID != 0 && timeTracker.isTrackerReady(dataProviderID + "")) {
			// The first gateway event time is stored in epoch seconds, and only while it is still
			// 0, so later events keep the first value.
			if (timeTracker.getFirstEventTimeFromGW(dataProviderID + "") == 0) {
				timeTracker.setFirstEventTimeFromGW(dataProviderID + "", System.currentTimeMillis() / 1000);
			}
			Event evt = newEvent.getEvent();
			// Class names match without regard to case. The pruning and reload checks are
			// independent of each other, and a matching event is still sent to the processor as
			// well.
			if ( null != evt &&  Events.EVENT_PRUNING_CLASS.equalsIgnoreCase(evt.getClassName())) {
				delEventQMgr.addTask(new EventPrunerTask(newEvent));
			}
			if ( null != evt &&  Events.CELL_START_CLASS.equalsIgnoreCase(evt.getClassName())){
				relEventQMgr.addTask(new CellReloadTask(newEvent));
			}
			eventRecievedCount++;
			
			// false marks a new event; processModEvent passes true for the same wrapper.
			EventWrapperDTO ewdto = new EventWrapperDTO(newEvent,false,10L);
			eventProcessor.addEventObj(ewdto);
			
			// The ack is queued only after the event has been handed to the processor.
			sendNotificationToCell(newEvent);

		} else {
			sendNotificationToCell(newEvent);
		}

	}

	/**
	 * Works like processNewEvent but never queues a cell reload task, and it wraps the event with
	 * the modified flag set to true.
	 */
	public synchronized void processModEvent(ImpactEvent modEvent) {

		String cellName = modEvent.getImpactMessageEvent().getConnection().getClientName();

		int dataProviderID = 0;
		try {
			dataProviderID = Events.getInstance().getIdforComponentByCellName(cellName);
		} catch (ComponentManagementException e) {
			e.printStackTrace();
		}
		EventTimeTracker timeTracker = EventTimeTracker.getInstance();

		if (dataProviderID != 0 && timeTracker.isTrackerReady(dataProviderID + "")) {
			if (timeTracker.getFirstEventTimeFromGW(dataProviderID + "") == 0) {
				timeTracker.setFirstEventTimeFromGW(dataProviderID + "", System.currentTimeMillis() / 1000);
			}

			Event evt = modEvent.getEvent();
			if (null != evt && Events.EVENT_PRUNING_CLASS.equalsIgnoreCase(evt.getClassName())) {
				delEventQMgr.addTask(new EventPrunerTask(modEvent));
			}

			eventRecievedCount++;
			
			EventWrapperDTO ewdto = new EventWrapperDTO(modEvent,true,10L);
			eventProcessor.addEventObj(ewdto);
			
			sendNotificationToCell(modEvent);

		} else {
			sendNotificationToCell(modEvent);
		}
	}

	// queues the acknowledgement on a randomly chosen cell ack thread
	private void sendNotificationToCell(ImpactEvent ie){
		// Math.random() scaled by the ack thread count picks a thread from 0 to one less than the
		// count, so every ack thread can receive work.
		cellAckQMgr.addTask(new CellAckTask(ie,(int)(Math.random()*CellGatewayServer.maxThreadCntForCellAck)));
	}
	
	/**
	 * The event argument is ignored. Because the method is synchronized, concurrent callers get
	 * distinct ids: 1, 2, 3 and so on. After Integer.MAX_VALUE the increment wraps to
	 * Integer.MIN_VALUE.
	 */
	public synchronized int getNewEventId(Event newEvent) {
		return ++_currentEventId;
	}

	/**
	 * The listener and id generator are registered before the gateway server starts, so every
	 * received event reaches them. Failures are logged and rethrown, so start() returns false.
	 */
	private void init() {
		try {
			LOGGER.info("Event gateway - Registering listeners for incoming events");
			_gwServer.addEventListener(this);
			_gwServer.setEventIdGenerator(this);
			_gwServer.start();
		} catch (Exception e) {
			LOGGER.error("BMC_TS-PL000012E" , e);
			throw new IllegalStateException(e);
		}
	}

	private boolean start() {
		try {
			// The server directory is read again on every start() and kept in the static field.
			sd = CellServiceImpl.getInstance().getConfReader().getServerDir();
			ServerInfo confInfo = null;

			if ( null == strGateWayName || strGateWayName.trim().length() <= 0) {
				LOGGER.error("BMC_TS-PL000013E");
				return false;
			}
			

			if (null != sd) {
				// The trimmed gateway name is the key for the server entry.
				confInfo = sd.getServerInfo(strGateWayName.trim());
			}
			if (confInfo == null) {
				LOGGER.error("BMC_TS-PL000014E" , strGateWayName );
				return false;
			}
			String host = confInfo.getHost();
			int port = confInfo.getPort();
			String encryptionkey = confInfo.getEncryptionKey();
			// Derives the gateway type. A value starting with "cell" is kept whole. "gateway.abc"
			// has its first dot at index 7, so the type becomes "abc". "gateway" with no dot, or
			// any other prefix, leaves the type empty.
			String rType = confInfo.getType();
			String type = "";
			if (null != rType) {
				if (rType.startsWith("cell")) {
					type = rType;
				} else if (rType.startsWith("gateway")) {
					if (rType.indexOf(".") > 0) {
						type = rType.substring(rType.indexOf(".") + 1);
					}
				}
				// Without a host, a key or a positive port, no GatewayServer is created, and
				// start() returns false.
				if (null != host && null != encryptionkey && port > 0) {
					_gwServer = new GatewayServer(strGateWayName.trim(), type.trim(), port, encryptionkey);
					init();
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			LOGGER.error("BMC_TS-PL000015E" , e );
			return false;
		}
		LOGGER.info("Successfully initialized Event Gateway");
		return true;
	}
	
	/**
	 * Returns null until initialize() has run.
	 */
	public TSQueueManager getEventQMgr() {
		return eventQMgr;
	}

}
