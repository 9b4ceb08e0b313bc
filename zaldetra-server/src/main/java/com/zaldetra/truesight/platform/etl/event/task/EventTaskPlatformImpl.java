/*
 * Singleton that turns event-to-application association changes into EventApplAssociationTask
 * objects on the events-association queue manager; addApplications and removeApplications both
 * queue that same task type with the given association.
 */
package com.zaldetra.truesight.platform.etl.event.task;

import com.zaldetra.truesight.api.dto.event.EventToApplAssociation;
import com.zaldetra.truesight.api.extended.event.EventTaskPlatform;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;

public class EventTaskPlatformImpl implements EventTaskPlatform {

	/**
	 * Static initialization runs in declaration order, so the queue manager is obtained before
	 * INSTANCE is built.
	 */
	private static TSQueueManager eventApplQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_EVENTS_ASSOCIATION);
	private static EventTaskPlatformImpl INSTANCE = new EventTaskPlatformImpl();

	private EventTaskPlatformImpl() {
	}

	public static EventTaskPlatformImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public void addApplications(final EventToApplAssociation evtToAppls) {
		eventApplQMgr.addTask(new EventApplAssociationTask(evtToAppls));
	}

	@Override
	public void removeApplications(final EventToApplAssociation evtToAppls) {
		eventApplQMgr.addTask(new EventApplAssociationTask(evtToAppls));
	}
}
