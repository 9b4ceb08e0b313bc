/*
 * Startup task that plugs this server's implementations into the SDK registries: the graph data
 * provider, the alarm action result handler, the self-monitoring event action and a group
 * listener. Only one instance exists, reached through getInstance. initialize returns true every
 * time, since it has no failure branch of its own.
 */
package com.zaldetra.truesight.platform.etl.graph;

import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.graph.GraphDataDao;
import com.zaldetra.truesight.api.listener.ListenersManager;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.platform.etl.event.AlarmActionResultImpl;
import com.zaldetra.truesight.platform.monitoring.MonitoringUtil;
import com.zaldetra.truesight.usermgmt.notification.DeleteGroupListenerForAuthProfile;

public class SdkStartupTask implements StartupTask{

    private static final SdkStartupTask INSTANCE = new SdkStartupTask();

    private SdkStartupTask() {}

    public static SdkStartupTask getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean initialize() {
        //Register the SDK implementations and listeners
        GraphDataDao.setGraphData(new GraphDataImpl());
        Events.getInstance().setAlarmActionResult(new AlarmActionResultImpl());
        Events.getInstance().setSelfMonitoringEventAction(new MonitoringUtil());
        ListenersManager.getInstance().registerGroupListener(new DeleteGroupListenerForAuthProfile());
        return true;
    }

}
