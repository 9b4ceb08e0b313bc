/*
 * Buffers event notification objects and hands them, in batches, to the notification queue
 * manager. addEventObj puts each object into a shared DelayQueue. A scheduled task drains the
 * objects whose delay has expired and groups them by server name. It cuts each group into chunks
 * of eventNotificationChunkSize and submits one BulkEventNotificationTask per chunk. The scheduler
 * is started once, when the singleton is built during class initialization, so the first use of
 * the class, such as getInstance, starts it.
 */
package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.truesight.api.dto.event.EventNotificationDTO;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.api.scheduler.TSSchedulerTask;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.event.task.BulkEventNotificationTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.stream.Collectors;

public class EventNotificationProcessor{
	
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	
	public static final String	EVENT_NOTIICATION_SCHEDULE_PERIOD = "eventNotificationSchedulePeriod",
			MAX_THREAD_CNT_NOTIF = "maxThreadCountForNotification",
			EVENT_NOTIF_CHUNK_SIZE = "eventNotificationChunkSize";
	private static int eventNotificationChunkSize = AppProperties.getInstance().getPropertyAsInt(EVENT_NOTIF_CHUNK_SIZE, 3000); 
	/**
	 * A DelayQueue has no capacity limit, so offer never fails for space. drainTo takes only
	 * elements whose delay has run out, and the rest wait for a later run.
	 */
	private static final BlockingQueue<EventNotificationDTO> queue = new DelayQueue<>();
	private static final EventNotificationSchedulerTask schedulerTask = new EventNotificationSchedulerTask(queue);
	private static final EventNotificationProcessor SINGLETON = new EventNotificationProcessor();
	private static int maxThreadCntForNotif = AppProperties.getInstance().getPropertyAsInt(MAX_THREAD_CNT_NOTIF, 10);
	
	private EventNotificationProcessor(){
		/**
		 * Start the scheduler in the constructor.
		 * Initial delay = 10sec and default period is 100ms
		 */
		TSTaskScheduler t = new TSTaskScheduler(schedulerTask, 10000L, AppProperties.getInstance().getPropertyAsInt(EVENT_NOTIICATION_SCHEDULE_PERIOD, 100));
		t.start();
	}
	
	public static EventNotificationProcessor getInstance(){
     return SINGLETON;
   }

	/**
	 * Returns at once without waiting for processing. The logged offer result is true for any
	 * non-null object in this unbounded queue.
	 */
	public void addEventObj(EventNotificationDTO endto){
		boolean success = queue.offer(endto);
		LOGGER.debug("Is event object {"+endto.getEventID()+"} added? "+success);
	}
	
	private static class EventNotificationSchedulerTask extends TSSchedulerTask{

		private static final Log LOGGER = LogManager.getInstance().getLogger(EventNotificationSchedulerTask.class);
		private BlockingQueue<EventNotificationDTO> queue = null;
		private TSQueueManager eventQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_EVENTS_NOTIFY);
		
		public EventNotificationSchedulerTask(BlockingQueue<EventNotificationDTO> queue){
			this.queue = queue;
		}

		@Override
		public void run() {

			List<EventNotificationDTO> eveNotifyObjectL = new ArrayList<>();
			// drainTo moves the ready objects into a fresh list on each run, so each object is
			// batched only once. A run with nothing ready does no work.
			queue.drainTo(eveNotifyObjectL);
			if(eveNotifyObjectL.size()>0){
				Map<String, List<EventNotificationDTO>> eventNotifyObjectMap = eveNotifyObjectL.stream().collect(Collectors.groupingBy(eventNotifyObject-> eventNotifyObject.getServerName()));
				
				if(eventNotifyObjectMap != null && eventNotifyObjectMap.size()>0){
					for(Map.Entry<String, List<EventNotificationDTO>> entry : eventNotifyObjectMap.entrySet()){

						/*Splitting the notification message list per server again into segments of eventNotificationChunkSize.*/
						List<List<EventNotificationDTO>> lol = split(entry.getValue(), eventNotificationChunkSize);

						for(List<EventNotificationDTO> thisList : lol){
							// The suffix is a random digit from 0 to 9 taken modulo
							// maxThreadCntForNotif. With the default of 10 it gives notiftask_0 to
							// notiftask_9; with 4, a draw of 7 gives notiftask_3.
							BulkEventNotificationTask bent = new BulkEventNotificationTask(thisList,"notiftask_"+(((int)(Math.random()*10))  % maxThreadCntForNotif));
							eventQMgr.addTask(bent);
						}
							
						if(LOGGER.isDebugEnabled())
							LOGGER.debug("Bulk event notification task for "+entry.getKey()+" created and added to queue manager!!!");
					}
				}
				
			}
		}
		
		/**
		 * Copies consecutive slices of at most length items, with the last slice possibly shorter.
		 * For example, 7000 items with length 3000 give parts of 3000, 3000 and 1000, and an empty
		 * list gives no parts. Copying keeps each chunk independent of the source list.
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
