/*
 * Starts event pruning at server startup. It gets the delete-event queue manager, starts a
 * background thread that queues a self-health pruning task on a repeating period, and queues one
 * delete task for each component of type TSIM. The queue manager field must be set before either
 * step runs, because both add tasks to it. Any exception makes initialize return false.
 */
package com.zaldetra.truesight.platform.components.pruner;

import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.event.task.EventPrunerTask;
import com.zaldetra.truesight.platform.etl.event.task.TSIMEventDeleteTask;

import java.util.List;
import java.util.Optional;

public class TSIMEventsPrunerStartupTask implements StartupTask {

	/**
	 * Set in initialize and shared by the pruner thread and the per-component delete tasks.
	 */
	private TSQueueManager delEventQMgr;
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(
			TSIMEventsPrunerStartupTask.class);
	
	private static TSIMEventsPrunerStartupTask INSTANCE = new TSIMEventsPrunerStartupTask();

	private TSIMEventsPrunerStartupTask() {
	}


	public static TSIMEventsPrunerStartupTask getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean initialize() {
		try {
			LOGGER.info("Starting Events Pruning startup task ....");
			delEventQMgr = TSQueueManagerFactory
				.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_DELETE_EVENT_TASK);
			
			startEventsPrunerThread();
			startTsimEventDeleteTasks();
			
			LOGGER.info("Successfully started Events Pruning startup task");
			
			return true;
		} catch (Exception e) {
			LOGGER.error("BMC_TS-PL000124E", e);
			return false;
		}
	}
	
	/**
	 * Queues nothing when the lookup is empty, absent or null.
	 */
	private void startTsimEventDeleteTasks(){
		Optional<List<IComponentType>> optDps= ComponentsDAO.getComponentsByType("TSIM");
		if(optDps.isPresent()){
			List<IComponentType> dps = optDps.get();
			if(null!=dps && dps.size()>0){
				for (IComponentType dp : dps) {
					delEventQMgr.addTask(new TSIMEventDeleteTask(dp));
				}
			}
		}
	}
	
	private void startEventsPrunerThread(){
		// Queues a pruning task every EVENTS_PRUNING_PERIOD minutes
		final Runnable evnPrnThd =() -> {
			while(true){
				// The period is re-read on every cycle, so a changed property takes effect after
				// the current sleep. The default of 1440 minutes is one day.
				int evtsPrunerPeriod = AppProperties.getInstance().getPropertyAsInt("EVENTS_PRUNING_PERIOD", 1440);
				try {
					delEventQMgr.addTask(new EventPrunerTask(
							"SELF_HEALTH_EVENT"));
					// Multiplying by long constants keeps the result long. For example, 1440 × 60
					// × 1000 = 86,400,000 ms.
					Thread.sleep(evtsPrunerPeriod * 60L * 1000L);
				} catch (InterruptedException e) {
					// An interrupt is logged and the loop continues, queuing the next task at
					// once.
					LOGGER.error("BMC_TS-PL000125E", e);
				}
			}
		};
		
		Thread th = new Thread(evnPrnThd);
		th.start();
	}

}
