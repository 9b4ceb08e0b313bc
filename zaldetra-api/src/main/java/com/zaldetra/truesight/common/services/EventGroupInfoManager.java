/*
 * Runs event-aggregation work for lists of group nodes on one shared thread pool, while a fair
 * semaphore caps how many caller requests use that pool at once. getInstance creates the single
 * manager and runs init before publishing it. init sizes the pool, the permit count and how many
 * threads each request may split its work across. getEventInformationForGroups takes a permit,
 * cuts the caller's list into slices, submits one EventsForGroupRetrieverTask per slice, waits for
 * all of them and returns the permit. The tasks write their results into the group objects
 * themselves, so callers read the outcome from their own list.
 */
package com.zaldetra.truesight.common.services;

import com.zaldetra.truesight.api.dto.EventGroupInfo;
import com.zaldetra.truesight.api.dto.im.core.domain.TSEventGroupInfoListSearchQueryContext;
import com.zaldetra.truesight.common.services.util.IEventWSConstants;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton class that owns the thread pool used to retrieve event information for group hierarchies.
 *
 */
public class EventGroupInfoManager {
	
	
	/**
	 * Max concurrent requests submitted
	 */
	private int concurrentRequests;
	
	/**
	 * Read by init as both the semaphore's permit count and the starting value of
	 * concurrentRequests.
	 */
	private int DEFAULT_CONCURRENT_REQUESTS=20;
	
	
	
	private Semaphore semaphore;
	
	/**
	 * Volatile so that a thread reading it outside the lock in getInstance sees the manager only
	 * after init has finished.
	 */
	static private volatile EventGroupInfoManager instance;
	
	public static final int DEFAULT_CORE_POOL_SIZE = 200;
	public static final int DEFAULT_MAX_POOL_SIZE = 200;
	public static final int DEFAULT_KEEP_ALIVE_TIME = 20;
	
	protected static int corePoolSize;
	protected static int maxPoolSize;
	protected static int keepAliveTime;
	
	public static final String INFRAAPP = "InfraApp";
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(INFRAAPP);
	
	private ThreadPoolExecutor executor;
	
	/**
	 * Filled by init, so both static lists and their getters stay null until getInstance has been
	 * called once.
	 */
	private static List<String> defaultOpenStatusValues;
	private static List<String> allStatusValues;
	
	private EventGroupInfoManager(){
		
	}
	
	private int threadsPerRequest;
	
	private void init(){

		// Fair mode hands out permits in arrival order, so waiting requests are served first come,
		// first served.
		semaphore=new Semaphore(DEFAULT_CONCURRENT_REQUESTS,true);
		
		corePoolSize=DEFAULT_CORE_POOL_SIZE;

		maxPoolSize = DEFAULT_MAX_POOL_SIZE;
		keepAliveTime = DEFAULT_KEEP_ALIVE_TIME;
		
		concurrentRequests=DEFAULT_CONCURRENT_REQUESTS;
		
		// Keeps concurrentRequests at most corePoolSize so threadsPerRequest is never zero; with
		// the defaults no clamp happens and 200 / 20 gives 10 threads per request.
		if (corePoolSize < concurrentRequests){
			concurrentRequests = corePoolSize;
		}
		
		// The queue is unbounded, so the executor never grows past corePoolSize threads, and extra
		// tasks wait in the queue instead of being rejected.
		executor = new ThreadPoolExecutor(
			corePoolSize, maxPoolSize,  keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),new EventGroupInfoThreadFactory());
		
		threadsPerRequest = corePoolSize / concurrentRequests;
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("No Of parallel requests " +concurrentRequests  + " threads per request " + threadsPerRequest);
		}
		
		defaultOpenStatusValues = new ArrayList<String>();
		defaultOpenStatusValues.add(IEventWSConstants.StatusType.OPEN.toString());
		defaultOpenStatusValues.add(IEventWSConstants.StatusType.ACK.toString());
		defaultOpenStatusValues.add(IEventWSConstants.StatusType.ASSIGNED.toString());
		
		allStatusValues = new ArrayList<String>();
		// The three open statuses are copied first, so allStatusValues holds the open set plus
		// BLACKOUT.
		allStatusValues.addAll(defaultOpenStatusValues);
		allStatusValues.add(IEventWSConstants.StatusType.BLACKOUT.toString());
		
	}
	
	public static EventGroupInfoManager getInstance(){
		// The manager goes into instance only after init returns, so no thread can get a
		// half-built one. The second null check under the lock stops two racing threads from each
		// building a pool.
		if (instance==null){
			synchronized(EventGroupInfoManager.class){
				if (instance==null){
					EventGroupInfoManager manager = new EventGroupInfoManager();
					manager.init();
					instance = manager;
				}
			}
		}
		return instance;
	}
	
	public void getPermitToExecuteRequest(){
		// Blocks until a permit is free and keeps waiting even if the thread is interrupted.
		semaphore.acquireUninterruptibly();
	}
	
	public void releasePermitAfterExecution(){
		semaphore.release();
	}
	
	/**
	 * Divide groups evenly into fixed tasks and assign one per thread.
	 * 
	 * @param groups
	 * @param searchCtx
	 */
	public void getEventInformationForGroups(List<EventGroupInfo> groups,TSEventGroupInfoListSearchQueryContext searchCtx){
		// Taken before the try, so the finally only releases a permit that this call actually
		// holds.
		getPermitToExecuteRequest();
		try{
			int noOfGroupsPerTask=0;
			long startTime=0;
			List<Future> futures = new ArrayList<Future>();
			
			// Example with threadsPerRequest 10: 7 groups give 1 per task and 7 tasks. 25 groups
			// give 25 / 10 = 2 per task, so slices start at 0, 2, ..., 24 and 13 tasks are
			// submitted, the last holding one group. An empty list submits nothing.
			if (groups.size() < threadsPerRequest){
				noOfGroupsPerTask=1;
			}else {
				noOfGroupsPerTask = (groups.size() / threadsPerRequest);
			}
			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("No Of groups per task " + noOfGroupsPerTask );
				startTime = System.currentTimeMillis();
				LOGGER.debug("start time of submitting requests "+ System.currentTimeMillis());
			}
			
			for (int i = 0; i < groups.size(); i = i + noOfGroupsPerTask){ 
				// The end index is capped at groups.size() so the final slice can be shorter. Each
				// slice is a subList view of the caller's list, not a copy.
				EventsForGroupRetrieverTask task = new EventsForGroupRetrieverTask(groups.subList(i,((i+noOfGroupsPerTask) > groups.size())? (groups.size()):(i+noOfGroupsPerTask)),searchCtx);
				Future<List<EventGroupInfo>> future =  executor.submit(task);
				futures.add(future);
			}
			// The returned lists are not used; waiting only ensures every task has finished before
			// the permit is released. A failure from one future is printed, and the loop moves on
			// to the next.
			for (Future f : futures){
				try {
					f.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			long endTime = System.currentTimeMillis();
			// startTime is set only when debug logging is on, which is also the only time this
			// difference is used.
			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("End time for all requests " + endTime + " Total time required " + (endTime-startTime) );
			}
		}finally{
			releasePermitAfterExecution();
		}
		
	}
	

	public static List<String> getDefaultOpenStatusValues() {
		return defaultOpenStatusValues;
	}
	
	public static List<String> getAllStatusValues(){
		return allStatusValues;
	}
	/**
	 * Names pool threads T-1,EventGroupInfoPool, T-2,EventGroupInfoPool and so on; the atomic
	 * counter keeps the numbers unique when threads are created concurrently.
	 */
	private static class EventGroupInfoThreadFactory implements ThreadFactory {

		   final AtomicInteger threadNumber = new AtomicInteger(1);

		   @Override
		   public Thread newThread(Runnable r) {
			  return new Thread(r, new StringBuilder().append("T-").append(threadNumber.getAndIncrement()).append(",").append("EventGroupInfoPool").toString());
		   }
		}
	
	
	
}
