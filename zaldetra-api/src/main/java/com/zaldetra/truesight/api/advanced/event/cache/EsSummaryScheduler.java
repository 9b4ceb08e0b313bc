/*
 * Keeps cached event counts per device and per group, broken down by status and then by severity,
 * rebuilt from Elasticsearch terms aggregations. Loading the class builds the singleton, whose
 * constructor starts a TSTaskScheduler that runs SummarySchedulerTask, plus a watcher thread that
 * polls every 200 ms for reload flags set by the public reload methods. A device reload stores its
 * raw response in recentDevResponseAvail, and the group reload reuses it alongside a per-instance
 * aggregation. Each reload builds fresh local maps and swaps them into volatile fields, while
 * AtomicBoolean guards stop two reloads of one kind from overlapping.
 */
package com.zaldetra.truesight.api.advanced.event.cache;

import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.appcontext.GroupContents;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.event.EventSeverityTO;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.api.extended.instance.MODao;
import com.zaldetra.truesight.api.lookup.ContainerSnapshot;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.scheduler.TSSchedulerTask;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;

public class EsSummaryScheduler {

    private static final Log LOGGER = LogManager.getInstance().getLogger(EsSummaryScheduler.class);

    /**
     * Maps each Device to status, then to a list of per-severity counts. The field is replaced
     * wholesale by reloadDeviceSummary with the HashMap it just built, so readers hold either the
     * previous complete map or the new one, never a half-filled one. Before the first successful
     * reload it is the empty ConcurrentHashMap created here.
     */
    private static volatile Map<Device, Map<String, List<EventSeverityTO>>> _allDeviceToEventsMap = new ConcurrentHashMap<>();
    /**
     * Maps each Group to status, then to summed per-severity counts of its member devices and
     * instances. Like the device map, it is swapped in whole at the end of a group reload. A group
     * whose contents are empty, or whose processing threw, is absent, so lookups for it return
     * null.
     */
    private static volatile Map<Group, Map<String, List<EventSeverityTO>>> _allGroupToEventsMap = new ConcurrentHashMap<>();
    /**
     * Last device-level SearchResponse, set before that response is parsed. It is null until a
     * device reload reaches that point, and the group reload parses it again keyed by DNS name, so
     * group summaries reflect device counts as of the latest device search.
     */
    private static SearchResponse recentDevResponseAvail = null;

    /**
     * Must be declared before SINGLETON: static initializers run in textual order, and the
     * constructor hands schedulerTask to the scheduler and the watcher, which would otherwise see
     * null.
     */
    private static final SummarySchedulerTask schedulerTask = new SummarySchedulerTask();
    /**
     * Created during class initialization, so any first static access, including getTSMOKey or
     * setTSMOKey, starts the scheduler and the watcher thread.
     */
    private static final EsSummaryScheduler SINGLETON = new EsSummaryScheduler();

    /**
     * Set once by startWatcherDog; the null check keeps a second watcher from being started.
     */
    private static Thread watcherDog = null;

    /**
     * Pending-reload requests. The public reload methods set them and the watcher thread consumes
     * them, so each is written from one side and cleared from the other; volatile makes the write
     * visible to the polling thread.
     */
    private static volatile boolean reloadDeviceSummary = false;
    private static volatile boolean reloadGoupSummary = false;

    /**
     * Cache from the string form of a key to its parsed TSMOKey. Because it is a WeakHashMap, an
     * entry may disappear once its String key is no longer strongly referenced elsewhere, so a
     * miss is normal and callers must be ready to parse again.
     */
    private static WeakHashMap<String, TSMOKey> strTsmokeyMap = new WeakHashMap<>();

    /**
     * Returns the instance built at class load; by the time it returns, the periodic task and the
     * watcher are already running.
     */
    public static EsSummaryScheduler getInstance() {
        return SINGLETON;
    }

    private EsSummaryScheduler() {
        // The period comes from the summaryperiod property, defaulting to 30 * 1000 = 30000, and
        // each tick calls SummarySchedulerTask.run.
        TSTaskScheduler t = new TSTaskScheduler(schedulerTask, 1, AppProperties.getInstance().getPropertyAsInt("summaryperiod", 30 * 1000));
        LOGGER.info(" Starting SummarySchedulerTask ");
        t.start();
        startWatcherDog();
    }

    /**
     * Returns null both when the string was never cached and when the weak entry has been cleared.
     */
    public static TSMOKey getTSMOKey(String strTSMOKey) {
        return strTsmokeyMap.get(strTSMOKey);
    }

    /**
     * Returns the previously cached key for that string, or null, as Map.put does.
     */
    public static TSMOKey setTSMOKey(String strTSMOKey, TSMOKey tsmokey) {
        return strTsmokeyMap.put(strTSMOKey, tsmokey);
    }

    /**
     * The watcher turns asynchronous reload requests into actual reloads off the caller's thread.
     * It loops forever, and an exception from a reload is printed while the loop carries on
     * polling.
     */
    private void startWatcherDog() {
        if (watcherDog == null) {
            Runnable watch = new Runnable() {

                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(200);
                            // The flag is cleared only when no reload of that kind is running. If
                            // one is in progress, the request stays pending and is served on a
                            // later 200 ms poll. Clearing before the call means a request that
                            // arrives during the run sets the flag again and triggers one more
                            // reload.
                            if (reloadDeviceSummary && !schedulerTask.isDeviceSummaryInProgress.get()) {
                                reloadDeviceSummary = false;
                                schedulerTask.reloadDeviceSummary();
                            }
                            // Same hand-off for groups. The group reload may itself run a device
                            // reload first when no device response exists yet.
                            if (reloadGoupSummary && !schedulerTask.isGroupSummaryInProgress.get()) {
                                reloadGoupSummary = false;
                                schedulerTask.reloadGroupSummary();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            watcherDog = new Thread(watch);
            watcherDog.start();
        }
    }

    /**
     * Returns the live status map for the device from the current snapshot, or null when the
     * device had no events in the last reload. The lookup depends on Device equality matching the
     * objects DevicesDao returned during parsing.
     */
    public Map<String, List<EventSeverityTO>> getDeviceSummary(Device device) {
        return this._allDeviceToEventsMap.get(device);
    }

    /**
     * Returns null for unknown groups and also for groups skipped during the last reload, such as
     * those with no contents.
     */
    public Map<String, List<EventSeverityTO>> getGroupSummary(Group grp) {
        return this._allGroupToEventsMap.get(grp);
    }

    /**
     * Returns the current snapshot reference. A later reload replaces the field rather than the
     * map, so a caller holding this reference keeps seeing the older data.
     */
    public Map<Device, Map<String, List<EventSeverityTO>>> getAllDeviceToEvents() {
        return _allDeviceToEventsMap;
    }

    public Map<Group, Map<String, List<EventSeverityTO>>> getAllGroupToEvents() {
        return _allGroupToEventsMap;
    }

    /**
     * Only raises the flag and returns at once. The watcher thread runs the reload within about
     * one poll interval, unless a device reload is already under way.
     */
    public void reloadDeviceSummary() {
        reloadDeviceSummary = true;
    }

    public void reloadGroupSummary() {
        reloadGoupSummary = true;
    }

    /**
     * Both flags are raised together, but the watcher handles them independently, device first
     * within each poll when neither is busy.
     */
    public void reloadAll() {
        reloadDeviceSummary = true;
        reloadGoupSummary = true;
    }

    /**
     * Holds the reload logic. Its run method is called by the periodic scheduler, and the reload
     * methods are also called directly by the watcher thread, so the two AtomicBoolean guards are
     * shared between those threads.
     */
    private static class SummarySchedulerTask extends TSSchedulerTask {

        /**
         * True while a reload of that kind is executing. compareAndSet(false, true) lets exactly
         * one caller in, and any concurrent caller simply skips instead of waiting.
         */
        private AtomicBoolean isDeviceSummaryInProgress = new AtomicBoolean();
        private AtomicBoolean isGroupSummaryInProgress = new AtomicBoolean();

        /**
         * Devices are reloaded before groups, so the group pass reuses the device response fetched
         * moments earlier rather than an older one.
         */
        @Override
        public void run() {
            try {
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug(" Start of Device/Group summary reloading ");
                }
                reloadDeviceSummary();
                reloadGroupSummary();
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug(" End of Device/Group summary reloading ");
                }
            } catch (Exception e) {
                LOGGER.error(" Exception while reloading Device/Group summary : ", e);
            }
        }

        /**
         * On any failure the previous _allDeviceToEventsMap stays published. The finally block
         * still clears the guard, so the next tick or request can try again.
         */
        private void reloadDeviceSummary() {
            if (isDeviceSummaryInProgress.compareAndSet(false, true)) {
                try {
                    AbstractAggregationBuilder aggBuilder = buildDeviceAggOnStatusAndSeverity();
                    // The aggregation built below supplies all counts. The search call's own
                    // argument meanings are defined by Events.
                    SearchResponse devResponse = Events.getInstance().getDevicesEventDetails(null, false, 0, 0, aggBuilder);
                    // Stored before parsing, so the group reload can reuse this response even if
                    // parsing it into Device keys fails afterwards.
                    recentDevResponseAvail = devResponse;
                    Map<Device, Map<String, List<EventSeverityTO>>> localMap = new HashMap<>();
                    parseResponseForAllDevice(devResponse, localMap);
                    _allDeviceToEventsMap = localMap;
                } catch (Exception e) {
                    LOGGER.error(" Exception while reloading Device summary : ", e);
                    return;
                } finally {
                    isDeviceSummaryInProgress.compareAndSet(true, false);
                }
            }
        }

        /**
         * Builds group summaries from two sources: device counts keyed by DNS from
         * recentDevResponseAvail, and instance counts keyed by TSMOKey from a second search. Each
         * group's DEVICE contents select device counts and its MOINSTANCE contents select instance
         * counts, and both are merged per status and severity.
         */
        private void reloadGroupSummary() {
            // Ensures a device response exists before the group pass. If that device reload fails
            // or is skipped because one is already running, the field can still be null, in which
            // case the parse below throws and the outer catch leaves the old group map published.
            if (recentDevResponseAvail == null) {
                reloadDeviceSummary();
            }
            if (isGroupSummaryInProgress.compareAndSet(false, true)) {
                try {
                    AbstractAggregationBuilder grpInstBuilder = getGroupInstAggregationBuilder();
                    SearchResponse instResponse = Events.getInstance().getEventDetailsForGrpInst(null, false, 0, 0, grpInstBuilder);
                    Map<Group, Map<String, List<EventSeverityTO>>> groupsToEventsMap = new HashMap<>();
                    // Keyed by DNS string rather than Device because group contents refer to
                    // devices by DNS name, so no DevicesDao lookup is needed for this map.
                    Map<String, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap = new HashMap<>();
                    // Keys are rebuilt from the server, class and object buckets, so matching a
                    // group member depends on TSMOKey equality with keys parsed from the group's
                    // content strings.
                    Map<TSMOKey, Map<String, List<EventSeverityTO>>> allTSMOsToEventsMap = new HashMap<>();
                    parseResponseForAllDeviceGrp(recentDevResponseAvail, allDeviceToEventsMap);
                    parseResponseForAllMotypes(instResponse, allTSMOsToEventsMap);
                    List<Group> groups = GroupsDao.getInstance().getAllgroups();
                    for (Group group : groups) {
                        // The per-group try means one failing group is printed and left out of the
                        // new map, while the remaining groups are still summarised.
                        try {
                            Set<String> deviceDNSList = new HashSet<>();
                            Set<TSMOKey> instanceKeys = new HashSet<>();
                            Set<GroupContents> grpContents = ContainerSnapshot.getGroupContentsCopy(group.getGroupKey());
                            // Groups with null or empty contents get no entry at all, because the
                            // put is inside this branch.
                            if (grpContents != null && !grpContents.isEmpty()) {
                                
                                // Reverse index from each device's associated MO key to that
                                // device's DNS name. It lets an instance's host key be mapped back
                                // to a DNS name that can be compared with the group's DEVICE
                                // members.
                                Map<TSMOKey, String> idDnsMap = new HashMap<>();
                                
                                // DEVICE content keys are DNS names. MOINSTANCE content keys are
                                // parsed into TSMOKey with TSMOKey.valueOf and cached through the
                                // weak map, so a repeated key string is parsed only while it
                                // remains cached. Other content types are ignored.
                                for (GroupContents gcnt : grpContents) {
                                    AppContextEnums.GroupContentType contentType = gcnt.getContentType();
                                    String contentKey = gcnt.getContentKey();
                                    if (AppContextEnums.GroupContentType.DEVICE.equals(contentType)) {
                                        deviceDNSList.add(contentKey);
                                    } else if (AppContextEnums.GroupContentType.MOINSTANCE.equals(contentType)) {
                                        TSMOKey tsMOkey = EsSummaryScheduler.getTSMOKey(contentKey);
                                        if (tsMOkey == null) {
                                            tsMOkey = TSMOKey.valueOf(contentKey);
                                            EsSummaryScheduler.setTSMOKey(contentKey, tsMOkey);
                                        }
                                        instanceKeys.add(tsMOkey);
                                    }
                                }
                                // Resolves only the group's own devices, so idDnsMap can only ever
                                // map to DNS names in deviceDNSList.
                                Optional<List<Device>> deviceassoOpt = DevicesDao.getInstance().getDevices(deviceDNSList);
                                if (deviceassoOpt.isPresent()) {
                                    List<Device> devRelDevL = deviceassoOpt.get();
                                    for (Device devRelDev : devRelDevL) {
                                        CopyOnWriteArrayList<TSMOKey> assodev = devRelDev.getAssocDeviceMOKeys();
                                        for(TSMOKey devMoKey : assodev) {
                                            idDnsMap.put(devMoKey, devRelDev.getDnsName());
                                        }                                        
                                    }
                                }

                                // Drop instances whose host device is already part of the group
                                List<MO> instMOL = MODao.getInstance().getAllMOs("", instanceKeys);
                                // Worked example: an instance on server 3 with device ID 7 yields
                                // the host key TSMOKey(3, MOKey(1, 7)). If idDnsMap maps that key
                                // to hostA and hostA is a DEVICE member, the instance key is
                                // removed. Removal targets instanceKeys, not instMOL, so the loop
                                // being iterated is not modified. Null entries in instMOL are
                                // skipped.
                                for (MO instMo : instMOL) {
                                    if (instMo != null) {
                                        int deviceIdInMo = instMo.getDeviceID();
                                        int serverIdInMo = instMo.getTsmoKey().getServerID();
                                        MOKey devMoK = new MOKey(1, deviceIdInMo);
                                        TSMOKey tsdevmokey = new TSMOKey(serverIdInMo, devMoK);
                                        String currDNS = idDnsMap.get(tsdevmokey);
                                        if (currDNS != null && deviceDNSList.contains(currDNS)) {
                                            instanceKeys.remove(instMo.getTsmoKey());
                                        }
                                    }
                                }

                                // Accumulates the group's result as status to severity counts,
                                // first from device members and then from the instances that
                                // remain.
                                Map<String, List<EventSeverityTO>> eventsMap = new HashMap<>();
                                if (null != deviceDNSList && deviceDNSList.size() > 0) {
                                    for (String deviceDNSNname : deviceDNSList) {
                                        Map<String, List<EventSeverityTO>> devEventsMap = allDeviceToEventsMap.get(deviceDNSNname);
                                        if (null != devEventsMap) {
                                            Iterator<String> statusItr = devEventsMap.keySet().iterator();

                                            while (statusItr.hasNext()) {
                                                String statusKey = statusItr.next();
                                                List<EventSeverityTO> eventSevList = eventsMap.get(statusKey);
                                                // The first time a status is seen, each severity
                                                // entry is copied into a new EventSeverityTO. The
                                                // copy is needed because later members add into
                                                // these objects in place. Without it, the counts
                                                // inside allDeviceToEventsMap would be altered, and
                                                // another group containing the same device would
                                                // start from inflated numbers.
                                                if (null == eventSevList) {
                                                    eventSevList = new ArrayList<EventSeverityTO>();
                                                    for (EventSeverityTO devEveSevTO : devEventsMap.get(statusKey)) {
                                                        EventSeverityTO eveSevTO = new EventSeverityTO();
                                                        eveSevTO.setSeverity(devEveSevTO.getSeverity());
                                                        eveSevTO.setCount(devEveSevTO.getCount());
                                                        eveSevTO.setAutomationId(devEveSevTO.getAutomationId());
                                                        eventSevList.add(eveSevTO);
                                                    }
                                                    eventsMap.put(statusKey, eventSevList);
                                                } else {
                                                    List<EventSeverityTO> devEvnSevTOList = devEventsMap.get(statusKey);
                                                    for (EventSeverityTO devEvnSevTO : devEvnSevTOList) {
                                                        EventSeverityTO eventSevTO = null;
                                                        for (EventSeverityTO grpEventSevTO : eventSevList) {
                                                            if (grpEventSevTO.getSeverity().equalsIgnoreCase(devEvnSevTO.getSeverity())) {
                                                                eventSevTO = grpEventSevTO;
                                                                break;
                                                            }
                                                        }
                                                        if (null != eventSevTO) {
                                                            eventSevTO.setCount(eventSevTO.getCount() + devEvnSevTO.getCount());
                                                        } else {
                                                            EventSeverityTO eveSevTO = new EventSeverityTO();
                                                            eveSevTO.setSeverity(devEvnSevTO.getSeverity());
                                                            eveSevTO.setCount(devEvnSevTO.getCount());
                                                            eveSevTO.setAutomationId(devEvnSevTO.getAutomationId());
                                                            eventSevList.add(eveSevTO);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Same merge for the instance keys that survived the host filter.
                                // Severities new to a status are appended after those contributed
                                // by devices.
                                if (null != instanceKeys && instanceKeys.size() > 0) {
                                    for (TSMOKey tsmoKey : instanceKeys) {
                                        Map<String, List<EventSeverityTO>> instEventsMap = allTSMOsToEventsMap.get(tsmoKey);
                                        if (null != instEventsMap) {
                                            Iterator<String> statusItr = instEventsMap.keySet().iterator();

                                            while (statusItr.hasNext()) {
                                                String statusKey = statusItr.next();
                                                List<EventSeverityTO> eventSevList = eventsMap.get(statusKey);
                                                if (null == eventSevList) {
                                                    eventSevList = new ArrayList<EventSeverityTO>();
                                                    for (EventSeverityTO devEveSevTO : instEventsMap.get(statusKey)) {
                                                        EventSeverityTO eveSevTO = new EventSeverityTO();
                                                        eveSevTO.setSeverity(devEveSevTO.getSeverity());
                                                        eveSevTO.setCount(devEveSevTO.getCount());
                                                        eveSevTO.setAutomationId(devEveSevTO.getAutomationId());
                                                        eventSevList.add(eveSevTO);
                                                    }
                                                    eventsMap.put(statusKey, eventSevList);
                                                } else {
                                                    List<EventSeverityTO> instEvnSevTOList = instEventsMap.get(statusKey);
                                                    for (EventSeverityTO instEvnSevTO : instEvnSevTOList) {
                                                        EventSeverityTO eventSevTO = null;
                                                        for (EventSeverityTO grpEventSevTO : eventSevList) {
                                                            if (grpEventSevTO.getSeverity().equalsIgnoreCase(instEvnSevTO.getSeverity())) {
                                                                eventSevTO = grpEventSevTO;
                                                                break;
                                                            }
                                                        }
                                                        if (null != eventSevTO) {
                                                            eventSevTO.setCount(eventSevTO.getCount() + instEvnSevTO.getCount());
                                                        } else {
                                                            EventSeverityTO eveSevTO = new EventSeverityTO();
                                                            eveSevTO.setSeverity(instEvnSevTO.getSeverity());
                                                            eveSevTO.setCount(instEvnSevTO.getCount());
                                                            eveSevTO.setAutomationId(instEvnSevTO.getAutomationId());
                                                            eventSevList.add(eveSevTO);

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Keyed by the Group object from GroupsDao, so later lookups
                                // depend on Group equality.
                                groupsToEventsMap.put(group, eventsMap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Published only after every group has been processed, replacing the previous
                    // map in a single assignment.
                    _allGroupToEventsMap = groupsToEventsMap;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isGroupSummaryInProgress.compareAndSet(true, false);
                }
            }

        }

        /**
         * Alternative group reload that resolves members through ApplicationUtil.getSubComponents
         * instead of the group-content snapshot. It filters instances by numeric host IDs per
         * server rather than by DNS name, then performs the same per-status and per-severity merge
         * as reloadGroupSummary.
         */
        private void reloadGroupSummary1() {
            if (recentDevResponseAvail == null) {
                reloadDeviceSummary();
            }
            // The guard is tested with get and raised with set as two separate steps, unlike the
            // compareAndSet used in reloadGroupSummary.
            if (!isGroupSummaryInProgress.get()) {
                try {
                    isGroupSummaryInProgress.set(true);
                //Group     --> MO Keys + Device DNS
                //MO Keys   --> server Id + MO Key
                //MO Key    --> MO Type ID + MO Instance ID
                    AbstractAggregationBuilder grpInstBuilder = getGroupInstAggregationBuilder();
                    SearchResponse instResponse = Events.getInstance().getEventDetailsForGrpInst(null, false, 0, 0, grpInstBuilder);
                    Map<Group, Map<String, List<EventSeverityTO>>> groupsToEventsMap = new HashMap<>();
                    Map<String, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap = new HashMap<>();
                    Map<TSMOKey, Map<String, List<EventSeverityTO>>> allTSMOsToEventsMap = new HashMap<>();
                    parseResponseForAllDeviceGrp(recentDevResponseAvail, allDeviceToEventsMap);
                    parseResponseForAllMotypes(instResponse, allTSMOsToEventsMap);
                    List<Group> groups = GroupsDao.getInstance().getAllgroups();

                    for (Group group : groups) {
                        // GetDevices contained in Group
                        // GetInstance IDs contained in Group
                        List<MO> moList = new ArrayList<>();
                        // Filled by getSubComponents with member objects grouped by their class.
                        // Only the Device and TSMOKey entries are read below, and the casts rely
                        // on that grouping.
                        Map<Class<?>, Set<Object>> mapSubComponents = new HashMap<Class<?>, Set<Object>>();
                        try {
                            ApplicationUtil.getSubComponents(group, mapSubComponents);
                        Set<Object> devObjects = mapSubComponents.get(Device.class);
                        Set<Object> tsmokeyObjects = mapSubComponents.get(TSMOKey.class);
                        if (tsmokeyObjects != null) {
                            MODao moDao = MODao.getInstance();
                            moList = moDao.getAllMOsForMoKeys("", tsmokeyObjects);
                        }

                        // Server ID to the instance IDs of the MO keys associated with the group's
                        // devices. Example: a device whose associated key is (server 3, instance
                        // 7) gives {3: [7]}.
                        Map<Integer, List<Integer>> deviceIDListMap = new HashMap<>();
                        List<String> deviceDNSList = new ArrayList<>();

                        if (null != devObjects && devObjects.size() > 0) {
                            for (Object obj : devObjects) {
                                Device device = (Device) obj;
                                List<TSMOKey> hodtIDList = device.getAssocDeviceMOKeys();
                                deviceDNSList.add(device.getDnsName());
                                for (TSMOKey tsmoKey : hodtIDList) {
                                    List<Integer> hostIDList = deviceIDListMap.get(tsmoKey.getServerID());
                                    if (hostIDList == null) {
                                        hostIDList = new ArrayList<>();
                                    }
                                    // The put runs on every pass, but it stores the same list it
                                    // fetched, so it only matters the first time a server ID
                                    // appears.
                                    deviceIDListMap.put(tsmoKey.getServerID(), hostIDList);
                                    hostIDList.add(tsmoKey.getMoKey().getMOInstId());
                                }
                            }
                        }

                        List<TSMOKey> instanceKeys = new ArrayList<>();
                        // Server ID, then the instance's device ID, then the instance keys on that
                        // host. It is built so that whole host buckets can be dropped at once.
                        Map<Integer, Map<Integer, Set<TSMOKey>>> instanceIDMap = new HashMap<>();

                        if (null != moList && moList.size() > 0) {
                            for (MO mo : moList) {
                                int assocDeviceID = mo.getDeviceID();
                                int serverID = mo.getTsmoKey().getServerID();

                                Map<Integer, Set<TSMOKey>> devIDToinstKeyMap = instanceIDMap.get(serverID);
                                // Instances without a host device are grouped under -2
                                if (assocDeviceID <= 0) {
                                    assocDeviceID = -2;
                                }

                                if (null != devIDToinstKeyMap) {
                                    Set<TSMOKey> instKeys = devIDToinstKeyMap.get(assocDeviceID);
                                    if (null != instKeys) {
                                        instKeys.add(mo.getTsmoKey());
                                    } else {
                                        instKeys = new HashSet<>();
                                        instKeys.add(mo.getTsmoKey());
                                        devIDToinstKeyMap.put(assocDeviceID, instKeys);
                                    }
                                }else {
                                    Set<TSMOKey> instKeys = new HashSet<>();
                                    instKeys.add(mo.getTsmoKey());
                                    devIDToinstKeyMap = new HashMap<>();
                                    devIDToinstKeyMap.put(assocDeviceID, instKeys);
                                    instanceIDMap.put(serverID, devIDToinstKeyMap);
                                }
                            }

                            // For each server, host IDs that belong to the group's devices are
                            // removed. Removing from keySet also removes those entries from the
                            // map, and the instance keys under the remaining hosts are collected.
                            // Example: {3: {7: {k1}, -2: {k2}}} with deviceIDListMap {3: [7]}
                            // keeps only k2.
                            Iterator<Integer> serverIDs = instanceIDMap.keySet().iterator();

                            while (serverIDs.hasNext()) {
                                int serverID = serverIDs.next();
                                Map<Integer, Set<TSMOKey>> devIDToinstKeyMap = instanceIDMap.get(serverID);

                                if (null != devIDToinstKeyMap) {
                                    Set<Integer> devIDSetFromInstMap = devIDToinstKeyMap.keySet();
                                    if (null != devIDSetFromInstMap && devIDSetFromInstMap.size() > 0) {
                                        List<Integer> devIDListFromDevMap = deviceIDListMap.get(serverID);
                                        if (null != devIDListFromDevMap && devIDListFromDevMap.size() > 0) {
                                            devIDSetFromInstMap.removeAll(devIDListFromDevMap);
                                        }
                                        for (int deviceID : devIDSetFromInstMap) {
                                            Set<TSMOKey> instKeysSet = devIDToinstKeyMap.get(deviceID);
                                            if (null != instKeysSet && instKeysSet.size() > 0) {
                                                instanceKeys.addAll(instKeysSet);
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        // Same merge as reloadGroupSummary: status entries are copied on first
                        // sight, then severities are matched case-insensitively and their counts
                        // summed.
                        Map<String, List<EventSeverityTO>> eventsMap = new HashMap<>();
                        if (null != deviceDNSList && deviceDNSList.size() > 0) {
                            for (String deviceDNSNname : deviceDNSList) {
                                Map<String, List<EventSeverityTO>> devEventsMap = allDeviceToEventsMap.get(deviceDNSNname);
                                if (null != devEventsMap) {
                                    Iterator<String> statusItr = devEventsMap.keySet().iterator();

                                    while (statusItr.hasNext()) {
                                        String statusKey = statusItr.next();
                                        List<EventSeverityTO> eventSevList = eventsMap.get(statusKey);
                                        if (null == eventSevList) {
                                            eventSevList = new ArrayList<EventSeverityTO>();
                                            for (EventSeverityTO devEveSevTO : devEventsMap.get(statusKey)) {
                                                EventSeverityTO eveSevTO = new EventSeverityTO();
                                                eveSevTO.setSeverity(devEveSevTO.getSeverity());
                                                eveSevTO.setCount(devEveSevTO.getCount());
                                                eveSevTO.setAutomationId(devEveSevTO.getAutomationId());
                                                eventSevList.add(eveSevTO);
                                            }
                                            eventsMap.put(statusKey, eventSevList);
                                        } else {
                                            List<EventSeverityTO> devEvnSevTOList = devEventsMap.get(statusKey);
                                            for (EventSeverityTO devEvnSevTO : devEvnSevTOList) {
                                                EventSeverityTO eventSevTO = null;
                                                for (EventSeverityTO grpEventSevTO : eventSevList) {
                                                    if (grpEventSevTO.getSeverity().equalsIgnoreCase(devEvnSevTO.getSeverity())) {
                                                        eventSevTO = grpEventSevTO;
                                                        break;
                                                    }
                                                }
                                                if (null != eventSevTO) {
                                                    eventSevTO.setCount(eventSevTO.getCount() + devEvnSevTO.getCount());
                                                } else {
                                                    EventSeverityTO eveSevTO = new EventSeverityTO();
                                                    eveSevTO.setSeverity(devEvnSevTO.getSeverity());
                                                    eveSevTO.setCount(devEvnSevTO.getCount());
                                                    eveSevTO.setAutomationId(devEvnSevTO.getAutomationId());
                                                    eventSevList.add(eveSevTO);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Instance keys are merged after devices here too, so device severities
                        // come first in each status list.
                        if (null != instanceKeys && instanceKeys.size() > 0) {
                            for (TSMOKey tsmoKey : instanceKeys) {
                                Map<String, List<EventSeverityTO>> instEventsMap = allTSMOsToEventsMap.get(tsmoKey);
                                if (null != instEventsMap) {
                                    Iterator<String> statusItr = instEventsMap.keySet().iterator();

                                    while (statusItr.hasNext()) {
                                        String statusKey = statusItr.next();
                                        List<EventSeverityTO> eventSevList = eventsMap.get(statusKey);
                                        if (null == eventSevList) {
                                            eventSevList = new ArrayList<EventSeverityTO>();
                                            for (EventSeverityTO devEveSevTO : instEventsMap.get(statusKey)) {
                                                EventSeverityTO eveSevTO = new EventSeverityTO();
                                                eveSevTO.setSeverity(devEveSevTO.getSeverity());
                                                eveSevTO.setCount(devEveSevTO.getCount());
                                                eveSevTO.setAutomationId(devEveSevTO.getAutomationId());
                                                eventSevList.add(eveSevTO);
                                            }
                                            eventsMap.put(statusKey, eventSevList);
                                        } else {
                                            List<EventSeverityTO> instEvnSevTOList = instEventsMap.get(statusKey);
                                            for (EventSeverityTO instEvnSevTO : instEvnSevTOList) {
                                                EventSeverityTO eventSevTO = null;
                                                for (EventSeverityTO grpEventSevTO : eventSevList) {
                                                    if (grpEventSevTO.getSeverity().equalsIgnoreCase(instEvnSevTO.getSeverity())) {
                                                        eventSevTO = grpEventSevTO;
                                                        break;
                                                    }
                                                }
                                                if (null != eventSevTO) {
                                                    eventSevTO.setCount(eventSevTO.getCount() + instEvnSevTO.getCount());
                                                } else {
                                                    EventSeverityTO eveSevTO = new EventSeverityTO();
                                                    eveSevTO.setSeverity(instEvnSevTO.getSeverity());
                                                    eveSevTO.setCount(instEvnSevTO.getCount());
                                                    eveSevTO.setAutomationId(instEvnSevTO.getAutomationId());
                                                    eventSevList.add(eveSevTO);

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        groupsToEventsMap.put(group, eventsMap);
                        }catch (Exception e) {
                            e.printStackTrace();
                    }
                    }
                    // The guard is cleared here and again in finally. An exception from the group
                    // list or the searches returns silently, leaving the previous group map
                    // published.
                    _allGroupToEventsMap = groupsToEventsMap;
                    isGroupSummaryInProgress.set(false);
                } catch (Exception e) {
                    return;
                } finally {
                    isGroupSummaryInProgress.compareAndSet(true, false);
                }
            }
        }

        /**
         * Nested terms aggregation: mc_host, then status, then severity, each with the same size
         * limit. The names event_count_per_device_dns, event_count_per_status and
         * event_count_per_severity are looked up by the parse methods, so renaming one here
         * without changing its reader makes get return null and parsing throw.
         */
        private static AbstractAggregationBuilder buildDeviceAggOnStatusAndSeverity() {
            AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
            AbstractAggregationBuilder statusAggBuilder = AggregationBuilders.terms("event_count_per_status").field("status").size(200000000).subAggregation(severityAggBuilder);
            AbstractAggregationBuilder deviceDNSAggBuilder = AggregationBuilders.terms("event_count_per_device_dns").field("mc_host").size(200000000).subAggregation(statusAggBuilder);
            return deviceDNSAggBuilder;
        }

        /**
         * Only delegates, so device parsing keeps the same entry shape as the group and instance
         * parsers.
         */
        private void parseResponseForAllDevice(SearchResponse response, Map<Device, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap) {
            parseDeviceDNS(response, allDeviceToEventsMap);
        }

        /**
         * Each mc_host bucket is resolved to a Device by DNS name. When no device matches, the key
         * is null, which HashMap accepts, so counts for all unmatched hosts accumulate under that
         * one null entry. Buckets resolving to the same Device also share one status map, because
         * parseStatus adds to existing lists.
         */
        private void parseDeviceDNS(SearchResponse response, Map<Device, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap) {
            Terms deviceTerm = response.getAggregations().get("event_count_per_device_dns");
            Collection<Terms.Bucket> deviceDNSBuckets = deviceTerm.getBuckets();
            deviceDNSBuckets.stream().forEach((deviceIdBucket) -> {
                Device device = this.getTSPSDevice(null, deviceIdBucket.getKey(), true);
                Map<String, List<EventSeverityTO>> statusMap = allDeviceToEventsMap.get(device);
                if (statusMap == null) {
                    statusMap = new HashMap<>();
                    allDeviceToEventsMap.put(device, statusMap);
                }
                parseStatus(deviceIdBucket, statusMap);
            });
        }

        /**
         * Within this class only the DNS path is called. The other path parses serverID and hostID
         * as ints, so non-numeric text throws NumberFormatException, and it builds a MOKey with 1
         * and the host ID before looking the device up by TSMOKey.
         */
        private Device getTSPSDevice(String serverID, String hostID, boolean isDNS) {
            Device device = null;
            if (!isDNS) {
                MOKey mokey = new MOKey(1, Integer.parseInt(hostID));
                TSMOKey tsMokey = new TSMOKey(Integer.parseInt(serverID), mokey);
                Optional<Device> devOP = DevicesDao.getInstance().getDevice(tsMokey);
                if (devOP.isPresent()) {
                    device = devOP.get();
                }
            } else {
                Optional<Device> devOP = DevicesDao.getInstance().getDevice(hostID);
                if (devOP.isPresent()) {
                    device = devOP.get();
                }
            }
            return device;
        }

        /**
         * Shared by the device, group-device and instance parsers. They all nest the same status
         * and severity aggregations under their own bucket, so one routine serves all three.
         */
        private void parseStatus(Terms.Bucket deviceIdBucket, Map<String, List<EventSeverityTO>> statusMap) {
            Terms terms = deviceIdBucket.getAggregations().get("event_count_per_status");
            Collection<Terms.Bucket> statusBuckets = terms.getBuckets();
            statusBuckets.stream().forEach((statusBucket) -> {
                List<EventSeverityTO> severityList = statusMap.get(statusBucket.getKey());
                if (severityList == null) {
                    severityList = new ArrayList<>();
                    statusMap.put(statusBucket.getKey(), severityList);
                }
                parseSeverity(statusBucket, severityList);
            });
        }

        /**
         * The count is added to any existing entry with the same severity.
         * getDocCount is a long, and the int cast keeps only the low 32 bits, so counts above
         * 2147483647 wrap.
         */
        private void parseSeverity(Terms.Bucket statusBucket, List<EventSeverityTO> severityList) {
            Terms terms = statusBucket.getAggregations().get("event_count_per_severity");
            Collection<Terms.Bucket> severityBuckets = terms.getBuckets();
            severityBuckets.stream().forEach((severityBucket) -> {
                EventSeverityTO targetdto = null;
                for (EventSeverityTO eto : severityList) {
                    // The severity match here is case-sensitive equals, whereas the group merges
                    // use equalsIgnoreCase.
                    if (eto.getSeverity().equals(severityBucket.getKey())) {
                        targetdto = eto;
                        break;
                    }
                }
                if (targetdto == null) {
                    targetdto = new EventSeverityTO(severityBucket.getKey(), (int) severityBucket.getDocCount());
                    severityList.add(targetdto);
                } else {
                    targetdto.setCount(targetdto.getCount() + (int) severityBucket.getDocCount());
                }
            });
        }

        /**
         * Five-level terms aggregation: serverID, then pn_object_class_id, then pn_object_id, then
         * status, then severity. The bottom two names match the device aggregation, which is why
         * parseStatus and parseSeverity work unchanged under the instance buckets.
         */
        private static AbstractAggregationBuilder getGroupInstAggregationBuilder() {
            AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
            AbstractAggregationBuilder statusAggBuilder = AggregationBuilders.terms("event_count_per_status").field("status").size(200000000).subAggregation(severityAggBuilder);
            AbstractAggregationBuilder instAggBuilder = AggregationBuilders.terms("event_count_per_inst").field("pn_object_id").size(200000000).subAggregation(statusAggBuilder);
            AbstractAggregationBuilder motypeAggBuilder = AggregationBuilders.terms("event_count_per_motypeid").field("pn_object_class_id").size(200000000).subAggregation(instAggBuilder);
            AbstractAggregationBuilder serverAggBuilder = AggregationBuilders.terms("event_count_per_server").field("serverID").size(200000000).subAggregation(motypeAggBuilder);
            return serverAggBuilder;
        }

        /**
         * Reads the same device response as parseResponseForAllDevice, but keys by the raw DNS
         * string, so hosts with no matching Device stay separate instead of merging under a null
         * key.
         */
        private void parseResponseForAllDeviceGrp(SearchResponse response, Map<String, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap) {
            parseDeviceDNSGrp(response, allDeviceToEventsMap);
        }

        private void parseDeviceDNSGrp(SearchResponse response, Map<String, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap) {
            Terms deviceTerm = response.getAggregations().get("event_count_per_device_dns");
            Collection<Terms.Bucket> deviceDNSBuckets = deviceTerm.getBuckets();
            deviceDNSBuckets.stream().forEach((deviceDNSBucket) -> {
                Map<String, List<EventSeverityTO>> statusMap = allDeviceToEventsMap.get(deviceDNSBucket.getKey());
                if (statusMap == null) {
                    statusMap = new HashMap<>();
                    allDeviceToEventsMap.put(deviceDNSBucket.getKey(), statusMap);
                }
                parseStatus(deviceDNSBucket, statusMap);
            });
        }

        /**
         * Walks the server buckets. Each one is handed to parseServerID, which descends through
         * the class and object levels into a single map keyed by TSMOKey.
         */
        private void parseResponseForAllMotypes(SearchResponse response, Map<TSMOKey, Map<String, List<EventSeverityTO>>> allTSMOsToEventsMap) {
            Terms terms = response.getAggregations().get("event_count_per_server");
            Collection<Terms.Bucket> serverIdBuckets = terms.getBuckets();
            serverIdBuckets.stream().forEach((serverIdBucket) -> {
                parseServerID(serverIdBucket, allTSMOsToEventsMap);
            });
        }

        private void parseServerID(Terms.Bucket serverIdBucket, Map<TSMOKey, Map<String, List<EventSeverityTO>>> allTSMOsToEventsMap) {
            Terms motypeTerm = serverIdBucket.getAggregations().get("event_count_per_motypeid");
            Collection<Terms.Bucket> motypeIdBuckets = motypeTerm.getBuckets();
            motypeIdBuckets.stream().forEach((motypeIdBucket) -> {
                // Bucket keys come back as strings, so Integer.valueOf parses them. A non-numeric
                // key throws and aborts the whole instance parse, so that group reload fails and
                // the previous group map stays.
                int serverID = Integer.valueOf(serverIdBucket.getKey());
                parseMotype(motypeIdBucket, allTSMOsToEventsMap, serverID);
            });
        }

        private void parseMotype(Terms.Bucket motypeIdBucket, Map<TSMOKey, Map<String, List<EventSeverityTO>>> allTSMOsToEventsMap, int serverID) {
            Terms instTerm = motypeIdBucket.getAggregations().get("event_count_per_inst");
            Collection<Terms.Bucket> instIdBuckets = instTerm.getBuckets();
            instIdBuckets.stream().forEach((instIdBucket) -> {
                int motypeid = Integer.valueOf(motypeIdBucket.getKey());
                int instId = Integer.valueOf(instIdBucket.getKey());
                // Example: server bucket "3", class bucket "12" and object bucket "45" give
                // TSMOKey(3, MOKey(12, 45)). That key must equal the TSMOKey parsed from a group's
                // MOINSTANCE content for the counts to be found.
                TSMOKey tsmoKey = new TSMOKey(serverID, new MOKey(motypeid, instId));
                Map<String, List<EventSeverityTO>> statusMap = allTSMOsToEventsMap.get(tsmoKey);
                if (statusMap == null) {
                    statusMap = new HashMap<>();

                    allTSMOsToEventsMap.put(tsmoKey, statusMap);
                }
                parseStatus(instIdBucket, statusMap);
            });
        }
    }

}
