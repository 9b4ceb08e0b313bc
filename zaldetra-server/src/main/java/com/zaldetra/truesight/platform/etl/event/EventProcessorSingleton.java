package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.truesight.api.dto.event.EventWrapperDTO;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.api.scheduler.TSSchedulerTask;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.event.task.BulkEventTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

/**
 * Gathers gateway events and get-all events in two bounded queues. A timer drains both and submits
 * BulkEventTask jobs per server, in chunks of at most eventChunkSize.
 */
public class EventProcessorSingleton{

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

	public static final String EVENT_SCHEDULE_PERIOD = "eventSchedulePeriod";	// waiting time for event scheduler task
	public static final String EVENT_QUEUE_SIZE =  "eventProcessQSize";
	public static final String GW_EVENT_QUEUE_SIZE = "gwEventProcessQSize";
	public static final String EVENT_CHUNK_SIZE = "eventChunkSize";
	
	private static int eventMaxQSize = AppProperties.getInstance().getPropertyAsInt(EVENT_QUEUE_SIZE,250000); 	// sets event queue size
	private static int gwEventMaxQSize = AppProperties.getInstance().getPropertyAsInt(GW_EVENT_QUEUE_SIZE,50000); 	// sets gw event queue size
	private static int eventChunkSize = AppProperties.getInstance().getPropertyAsInt(EVENT_CHUNK_SIZE,5000); 		// sets chunk size

	/**
	 * Both queues are bounded by configured sizes, so offer returns false once a queue is full.
	 */
	private static final BlockingQueue<EventWrapperDTO> gwQueue = new LinkedBlockingQueue<>(gwEventMaxQSize); // queue to collect optimized gw events 
	private static final BlockingQueue<EventWrapperDTO> getAllEventQueue = new LinkedBlockingQueue<>(eventMaxQSize); // queue to collect events from get all events
	/**
	 * The queues must be declared above this line, because static fields initialize in textual
	 * order and the task reads them.
	 */
	private static final EventSchedulerTask schedulerTask = new EventSchedulerTask();
	private static final EventProcessorSingleton SINGLETON = new EventProcessorSingleton();
	
	private static final String MAX_EVE_TASK_WORKER = "MAX_EVE_TASK_WORKER";
	private static int maxNotifTaskWorker = AppProperties.getInstance().getPropertyAsInt(MAX_EVE_TASK_WORKER,10);
	
	//private constructor.
	private EventProcessorSingleton() {}

    /**
     * The constructor starts nothing, so the scheduler runs only after init. Each call starts
     * another scheduler.
     */
    public void init(){
		    		
    		/**
    		 * Start the scheduler.
    		 * Initial delay = 0sec and default period is 5000ms
    		 */
    		TSTaskScheduler t = new TSTaskScheduler(schedulerTask, 0L, AppProperties.getInstance().getPropertyAsInt(EVENT_SCHEDULE_PERIOD,5000));
    		t.start();
	}
	
	public static EventProcessorSingleton getInstance(){
     return SINGLETON;
   }

	public void addEventObj(EventWrapperDTO ewdto){

		/*forcing scheduler run if queue size has reached predefined max queue size, could be beneficial 
		  if scheduler is waiting as part of other task execution thus data loss of gwQueue can be avoided*/
		while(!gwQueue.offer(ewdto))
			schedulerTask.run();

		LOGGER.debug("Is event object {"+ewdto.getEventID()+"} added? true");
	}

	public void addGetAllEventObj(EventWrapperDTO ewdto){
		
		/*forcing scheduler run if queue size has reached predefined max queue size, could be beneficial 
		  if scheduler is waiting as part of other task execution thus data loss of getAllEventQueue can be avoided*/
		
		while(!getAllEventQueue.offer(ewdto))
			schedulerTask.run();
		
		LOGGER.debug("GA: Is event object {"+ewdto.getEventID()+"} added? true");
	}

	private static class EventSchedulerTask extends TSSchedulerTask{

		private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
		private TSQueueManager eventQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_EVENTS);
		private TSQueueManager gwEventQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.GW_QMGR_EVENT);
		public EventSchedulerTask(){}

		@Override
		public void run() {

/********	Start - optimized gw events process flow **********/
			List<EventWrapperDTO> eveObjectL = new ArrayList<>();
			// Selects which BulkEventTask constructor processEvents uses.
			boolean isGWEvents = true;
			// Gateway events are submitted before get-all events in every run.
			if(gwQueue.size()>0){	
				gwQueue.drainTo(eveObjectL);	// empties the queue and collect the events into eveObjectL
				LOGGER.info("gwQueue: Number of events drained " + eveObjectL.size());
				processEvents(eveObjectL, isGWEvents);
			}
/********	End - optimized gw events proces flow **********/
			
/*-------------------------------------------------------------------------------------------------------*/			
			
/********	Start - event time forcing getallevent flow ****/	
			if(getAllEventQueue.size()>0){
				// The list is reused, so it is cleared first to keep the already submitted gateway
				// events from being sent twice.
				eveObjectL.clear();
				getAllEventQueue.drainTo(eveObjectL); // empties the queue and collect the events into eveObjectL
				LOGGER.info("getAllEventQueue: Number of events drained " + eveObjectL.size());
				isGWEvents = false;
				processEvents(eveObjectL, isGWEvents);
			}
/********	End - event time forcing flow **********/

		}	
 
		private void processEvents(List<EventWrapperDTO> eveObjectL, boolean isGWEvents){
			if(eveObjectL.size()>0){
				//splitting and grouping the each of received event for the respective server 
				Map<String,List<EventWrapperDTO>> eventMap = eveObjectL.stream().collect(Collectors.groupingBy(eventObject-> eventObject.getServerName()));

				if(eventMap != null && eventMap.size()>0){

					for(Map.Entry<String, List<EventWrapperDTO>> entry : eventMap.entrySet()){

						List<List<EventWrapperDTO>> lol = split(entry.getValue(), eventChunkSize);

						for(List<EventWrapperDTO> thisList : lol){
							
							if(isGWEvents){
								LOGGER.info("Creating bulk task (GW Task flow)" + thisList.size() + " - " + entry.getKey());
								// Gateway tasks are keyed by server name only.
								BulkEventTask bet = new BulkEventTask(thisList, entry.getKey());	// task constructor for gwQueue
								gwEventQMgr.addTask(bet);
							}else{
								LOGGER.info("Creating bulk task (Get all event flow)" + thisList.size() + " - " + entry.getKey());
								// rn is 0 to 9 modulo maxNotifTaskWorker, giving names such as
								// "host_3". A worker count of 0 throws ArithmeticException.
								Integer rn = (((int)(Math.random()*10))  % maxNotifTaskWorker);
								BulkEventTask bet = new BulkEventTask(thisList, entry.getKey(), entry.getKey()+"_" + rn);	// task constructor for getAllEventQueue
								eventQMgr.addTask(bet);
							}
								
						}
						if(LOGGER.isDebugEnabled())
							LOGGER.debug("Bulk task for "+entry.getKey()+" created and added to queue manager!!!");
					}
				}
			}
		}
		
		/**
		 * Same chunking as above. For example, 12000 events with length 5000 give 5000, 5000 and
		 * 2000. length must be positive.
		 */
		public static <T> List<List<T>> split(List<T> list, int length)
		{
            List<List<T>> parts = new ArrayList<>();
            final int N = list.size();
            for (int i = 0; i < N; i += length) {
                parts.add(new ArrayList<>(
                    list.subList(i, Math.min(N, i + length)))
                );
            }
            return parts;
		}
	}
}
