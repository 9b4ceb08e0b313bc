/*
 * Queries the event store with a single Elasticsearch filter aggregation and turns the result into
 * severity summaries for devices, monitored instances, groups, applications and application nodes,
 * which the lookup getters then serve. The nested SummarySchedulerTask builds a new
 * AppEventSummary in prepareSummary. While it parses, it records each entry whose severity is new
 * or changed in the shared static modifiedSeveMap. computeDifference then adds the entries that
 * have disappeared since the previous summary, and the whole map is handed to
 * ApplicationStatusDeltaComputation. The static _appSummaryObject keeps the previous summary until
 * prepareSummary returns, which is what lets the parsers compare old values with new ones. The
 * first pass runs synchronously while the singleton is built during class initialization, and
 * startScheduler repeats it on a timer.
 */
package com.zaldetra.truesight.api.advanced.event.cache;

import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.GroupContentType;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.appcontext.GroupContents;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.api.extended.instance.MODao;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.lookup.ContainerSnapshot;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.scheduler.TSSchedulerTask;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.AndFilterBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.TermsFilterBuilder;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.filter.FilterAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.filter.InternalFilter;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms.Bucket;
import org.infinispan.Cache;

/**
 * All state lives in static fields. Because the constructor is private, getInstance returning
 * SINGLETON is the only way to reach the getters and startScheduler.
 */
@SuppressWarnings({ "deprecation", "rawtypes" })
public class ESAppSummaryScheduler {
	
	// Debug output goes to the logger name given here, not to one derived from the class.
	private static final Log mLogger = LogManager.getInstance().getLogger(
			"AppCntxtEventAnalyzer");
	// Event CLASS values that the top-level appFilter accepts. prepareSummary may replace the
	// whole list from a property, and that replacement stays in place for every later run, even if
	// the property is emptied afterwards.
	private static List<String> eventClassListForApp = new ArrayList<>();
    // Only events with one of these severities pass appFilter. As a result, every severity bucket
    // key parsed later has an entry in sevValue, and the rank comparisons always find a value to
    // unbox.
    private static List<String> severityList = new ArrayList<>();
    // Status values that appFilter accepts. Events in any other status do not count toward any
    // severity at any level.
    private static List<String> statusList = new ArrayList<>();
    // Rank used to pick the worst severity, where the higher number wins. For example, MAJOR (4)
    // beats MINOR (3), and CRITICAL (5) beats everything.
    private static Map<String, Integer> sevValue = new HashMap<String, Integer>();
    // Keyed by entity type (DEVICE, GROUP, APP_LEVEL, APP_AND_NODE, APP_NODE_ONLY). Each list
    // collects the entities whose severity changed in the current pass. The parsers and
    // computeDifference fill it, and run replaces it after handing it off.
    private static Map<String, List<Object>> modifiedSeveMap;
    // The last completed summary. The getters read it, and while prepareSummary runs the parsers
    // read it as the previous state. It is null until the first pass that finds events.
    private static AppEventSummary _appSummaryObject;
    private static final SummarySchedulerTask schedulerTask;
    private static final ESAppSummaryScheduler SINGLETON;
    // Guards startScheduler so that repeated calls do not create more than one timer.
    private static boolean schedulerStarted;

    static
    {
        // Default classes, used until the EVENT_CLASSES_IMPACTING_APPCONTEXT_APPL property
        // supplies a non-empty value.
        eventClassListForApp.add("ALARM");
        eventClassListForApp.add("ABNORMALITY");
        eventClassListForApp.add("EVENT");
        eventClassListForApp.add("PATROL_EV");
        eventClassListForApp.add("PPM_SM_EV");
        eventClassListForApp.add("ITDA_Event");
        eventClassListForApp.add("APM_Event_v2");

        severityList.add("CRITICAL");
        severityList.add("MAJOR");
        severityList.add("MINOR");
        severityList.add("WARNING");
        severityList.add("INFO");

        statusList.add("OPEN");
        statusList.add("ACK");
        statusList.add("ASSIGNED");
        
        // Ranks must cover every entry of severityList, because the comparisons unbox these
        // Integer values directly.
        sevValue.put("CRITICAL", 5);
        sevValue.put("MAJOR", 4);
        sevValue.put("MINOR", 3);
        sevValue.put("WARNING", 2);
        sevValue.put("INFO", 1);

        //the singleton runs the task in its constructor, so it is created after the lookup tables
        modifiedSeveMap = new HashMap<>();
        _appSummaryObject = null;
        schedulerTask = new SummarySchedulerTask();
        SINGLETON = new ESAppSummaryScheduler();
        // Set after SINGLETON is built. The constructor does not read this flag, so the timer is
        // started only by startScheduler.
        schedulerStarted = false;
    }

    // Returns the instance created in the static block. Its construction has already run one
    // summary pass.
    public static ESAppSummaryScheduler getInstance() {
        return SINGLETON;
    }

    // Runs one pass synchronously. The first use of the class therefore blocks on an event count
    // and, if any events exist, on the full aggregation query and all lookups.
    private ESAppSummaryScheduler() {
        schedulerTask.run();


    }

    // Starts repeating the same SummarySchedulerTask. The check outside the lock skips
    // synchronization once the timer is running, and the check inside the lock stops two racing
    // callers from each creating a scheduler.
    public void startScheduler()
    {
    	if(!schedulerStarted)
    	{
    		synchronized(SINGLETON)
    		{
    			if(!schedulerStarted)
    			{
    				// The period comes from the summaryperiod property and is 30000 when the
    				// property is absent. The task object is the one the constructor already ran,
    				// so its static latch carries over.
    				TSTaskScheduler t = new TSTaskScheduler(schedulerTask, 1L, AppProperties.getInstance().getPropertyAsInt("summaryperiod", 30000));
                    t.start();
                    schedulerStarted = true;
    			}
    		}
    	}
    }

	// Returns null before any summary exists or when the device had no qualifying event. The
	// lookup depends on Device equality, because the map is keyed by Device objects returned from
	// DevicesDao.
	public String getDeviceSeverity(Device device) {
		if(_appSummaryObject != null)
		{
			return _appSummaryObject.getAllDeviceToEventsMap().get(device);
		}
		return null;
	}
	
	// Returns null for groups without qualifying events. This includes groups that
	// parseGroupSummary stored with a null severity and groups with no contents, which get no
	// entry.
	public String getGroupSeverity(Group grp) {
		if(_appSummaryObject != null)
		{
			return _appSummaryObject.getGroupsToEventsMap().get(grp);
		}
		return null;
	}
	
	// Keys are either ITDA app_ID values or APM ids after translation by getAusyncAppDbId, as
	// stored by parseAppLevelAppId.
	public String getAppLevelSeverity(String appId) {
		if(_appSummaryObject != null)
		{
			return _appSummaryObject.getAppLevelToEventsMap().get(appId);
		}
		return null;
	}
	
	// Covers the APM events counted under apmNodeFilter, keyed by apm_nodeID alone, with no
	// application part.
	public String getAppNodeOnlySeverity(String appNodeId) {
		if(_appSummaryObject != null)
		{
			return _appSummaryObject.getAppNodeOnlyToEventsMap().get(appNodeId);
		}
		return null;
	}
		
	
	// Two-level lookup: application id first, then node id. Returns null if either level is
	// missing.
	public String getAllAppWithNodeSeverity(String appId, String nodeID) {
		if(_appSummaryObject != null)
		{
			Map<String, String> appLeveMap =  _appSummaryObject.getAppNodeLevelToEventsMap().get(appId);
			if(appLeveMap != null)
			{
				return appLeveMap.get(nodeID);
			}
		}
		return null;
	}
	
	// Instances are keyed by server id, MO type id and instance id, built in parseMotype from the
	// event fields.
	public String getInstanceSeverity(TSMOKey mokey) {
		if(_appSummaryObject != null)
		{
			return _appSummaryObject.getAllTSMOsToEventsMap().get(mokey);
		}
		return null;
	}
	


	// Task body that builds each summary and its delta. Every method reads or writes the outer
	// static fields, so two overlapping runs would mix their entries in modifiedSeveMap.
	private static class SummarySchedulerTask extends TSSchedulerTask
    {
		/**
		 * Becomes true once any event has been counted. After that, run never checks the count
		 * again, even if the store later empties.
		 */
		private static boolean isEventPresentInES = false;
		
		/**
		 * For each entity type, appends the keys present in the previous summary but absent from
		 * the current one. This way removed entries reach the delta alongside the new and changed
		 * ones the parsers already recorded.
		 */
		private void computeDifference(AppEventSummary prevAppSummaryObject,
				AppEventSummary _appSummaryObject,
				Map<String, List<Object>> modifiedSeveMapLoc) {
			
			//get the previous and current maps..
			Map<Device, String> prevdeviceMap = prevAppSummaryObject.getAllDeviceToEventsMap();
			Map<Device, String> currdeviceMap = _appSummaryObject.getAllDeviceToEventsMap();
			//compute the difference....
			populateUsingType(prevdeviceMap, currdeviceMap,modifiedSeveMapLoc, "DEVICE");
			
			//Group
			Map<Group, String> prevgroupMap = prevAppSummaryObject.getGroupsToEventsMap();
			Map<Group, String> currgroupMap = _appSummaryObject.getGroupsToEventsMap();
			//compute the difference....
			populateUsingType(prevgroupMap, currgroupMap,modifiedSeveMapLoc, "GROUP");
			
			//AppLevel
			Map<String, String> prevAppMap = prevAppSummaryObject.getAppLevelToEventsMap();
			Map<String, String> currAppMap = _appSummaryObject.getAppLevelToEventsMap();
			//compute the difference....
			populateUsingType(prevAppMap, currAppMap, modifiedSeveMapLoc, "APP_LEVEL");
			
			//AppNodeLevel
			Map<String, Map<String, String>> prevAppAndNodeMap = prevAppSummaryObject.getAppNodeLevelToEventsMap();
			Map<String, Map<String, String>> currAppAndNodeMap = _appSummaryObject.getAppNodeLevelToEventsMap();
			
			//convert the app and node to a String id....
			Set<String> prevAppandnodeset = new HashSet<>();
			// App-and-node keys are flattened to appId#nodeId strings, the same form
			// parseAppNodeLevelAppId records, so both sources of change share one format. For
			// example, previous {a1:{n1,n2}} and current {a1:{n1}} yield a1#n2.
			for(Map.Entry<String, Map<String, String>> pentry : prevAppAndNodeMap.entrySet())
			{
				String appID = pentry.getKey();
				Map<String, String> nodeLevel = pentry.getValue();
				Set<String> nodeKeySet = nodeLevel.keySet();
				for(String nodeid : nodeKeySet)
				{
					String result = appID+"#"+nodeid;
					prevAppandnodeset.add(result);
				}
			}
			Set<String> currAppandnodeset = new HashSet<>();
			for(Map.Entry<String, Map<String, String>> centry : currAppAndNodeMap.entrySet())
			{
				String appID = centry.getKey();
				Map<String, String> nodeLevel = centry.getValue();
				Set<String> nodeKeySet = nodeLevel.keySet();
				for(String nodeid : nodeKeySet)
				{
					String result = appID+"#"+nodeid;
					currAppandnodeset.add(result);
				}
			}
			//compute the difference....
			prevAppandnodeset.removeAll(currAppandnodeset);
			//add it to main map
			List<Object> modified = modifiedSeveMapLoc.get("APP_AND_NODE");
			// Creates the list when parsing recorded no changed app-node entry, so that addAll has
			// a target.
			if(modified == null)
			{
				modifiedSeveMapLoc.put("APP_AND_NODE", new ArrayList<Object>());
			}
			modifiedSeveMapLoc.get("APP_AND_NODE").addAll(prevAppandnodeset);
			
			//AppNodeOnly
			Map<String, String> prevNodeOnlyMap = prevAppSummaryObject.getAppNodeOnlyToEventsMap();
			Map<String, String> currNodeOnlyMap = _appSummaryObject.getAppNodeOnlyToEventsMap();
			//compute the difference....
			populateUsingType(prevNodeOnlyMap, currNodeOnlyMap, modifiedSeveMapLoc, "APP_NODE_ONLY");
			
		}

		/**
		 * Adds to the list under key every key of prevMap that has no entry in currMap, treating a
		 * null map as empty. For example, previous {d1,d2} and current {d2,d3} add only d1.
		 */
		private <T> void populateUsingType(Map<T,String> prevMap, Map<T, String> currMap,
				Map<String, List<Object>> modifiedSeveMapLoc,  String key) {
			//get the difference....
			Set<T> prevObjects = new HashSet<>();
			if(prevMap != null) {
				prevObjects =	prevMap.keySet();
			}
			Set<T> currObjects = new HashSet<>();
			if(currMap != null) {
				currObjects = currMap.keySet();
			}
			// Creating the list when it is missing means every type passed here ends up with an
			// entry in the delta, even if nothing was removed.
			List<Object> modified = modifiedSeveMapLoc.get(key);
			if(modified == null)
			{
				modifiedSeveMapLoc.put(key, new ArrayList<Object>());
			}
			prevObjects.removeAll(currObjects);
			modifiedSeveMapLoc.get(key).addAll(prevObjects);
		}

		/**
		 * True when Events reports a positive total count. Used only to gate the first real pass.
		 */
		private boolean isEventsPresent() {
			boolean isPresent = false;
			if(Events.getInstance().getAllEventCount() > 0)
			{
				isPresent = true;
			}
			return isPresent;
		}
        /**
         * One pass: wait for events to exist, rebuild the summary, append removals, publish the
         * delta, then begin a new delta map.
         */
        @Override
        public void run() {
        	if(!isEventPresentInES) {
        		if(!isEventsPresent()) {
        			return;
        		}
        		isEventPresentInES=true;
        	}
        	// On the first real pass an empty summary becomes the previous state. The parsers then
        	// record every entity they see as changed, and computeDifference finds nothing to
        	// remove.
        	if(_appSummaryObject == null)
        	{
        		_appSummaryObject = new AppEventSummary();
        	}
        	// Must be captured before the field is reassigned. While prepareSummary runs, the
        	// field still points at this previous summary, which the parsers compare against.
        	AppEventSummary prevAppSummaryObject = _appSummaryObject;
			_appSummaryObject = prepareSummary();
			if(mLogger.isDebugEnabled())
			{
				mLogger.debug("finished prepareSummary() " + _appSummaryObject);
			}
			// Runs after prepareSummary, so removals are appended to the changes already recorded
			// during parsing.
			computeDifference(prevAppSummaryObject,_appSummaryObject, modifiedSeveMap);
	        ApplicationStatusDeltaComputation.getInstance().addAppStatusDeltaObj(modifiedSeveMap);
            // A new map is assigned rather than clearing the old one, so the map just passed to
            // ApplicationStatusDeltaComputation is not emptied by this class.
            modifiedSeveMap = new HashMap<>();
        }

        /**
         * Builds one filter aggregation, runs it through Events, and parses each sub-aggregation
         * into its own map on a new summary. The sub-aggregation names set here must match the
         * names the parse methods read back.
         */
        private AppEventSummary prepareSummary() {


            
            // A non-empty property replaces the default class list with APM_Event_v2 followed by
            // its comma-separated entries. For example, ALARM,EVENT gives [APM_Event_v2, ALARM,
            // EVENT]. The pieces are not trimmed, so any spaces stay part of each class value.
            Optional<String> eciaapropertyValue=AppProperties.getInstance().getPropertyOrDefault("EVENT_CLASSES_IMPACTING_APPCONTEXT_APPL", "");
        	       
            if(eciaapropertyValue !=null && eciaapropertyValue.isPresent() && !eciaapropertyValue.get().isEmpty())
            {
            	eventClassListForApp =  new ArrayList<String>();
            	eventClassListForApp.add("APM_Event_v2");
            	String[] eventClassesArray=eciaapropertyValue.get().split(",");
            	
            	for(int numOfElments=0;numOfElments<eventClassesArray.length;numOfElments++ )
               	{
            		eventClassListForApp.add(eventClassesArray[numOfElments]);
               	}
            }
            
            // appFilter requires all three conditions together: a listed class, a listed status
            // and a listed severity. Every sub-aggregation below sees only events that pass it.
            TermsFilterBuilder classFilter =  new TermsFilterBuilder("CLASS", eventClassListForApp);

            TermsFilterBuilder statusFilter = new TermsFilterBuilder("status" ,statusList);

            TermsFilterBuilder severityFilter = new TermsFilterBuilder("severity" ,severityList);

            AndFilterBuilder afb = new AndFilterBuilder();
            afb.add(classFilter);
            afb.add(statusFilter);
            afb.add(severityFilter);

            AbstractAggregationBuilder appfilter  = AggregationBuilders.filter("appFilter").filter(afb);

            // Adds five sibling sub-aggregations: classFilter (per device DNS),
            // event_count_per_server (per instance), appLevelFilter, apmAppNodeFilter and
            // apmNodeFilter.
            appfilter = ((FilterAggregationBuilder) appfilter).subAggregation(buildDeviceAggOnStatusAndSeverity())
            		.subAggregation(getGroupInstAggregationBuilder1())
            	.subAggregation(getAppLevelEventAggregate())
            	.subAggregation(getAPMAppAndNodeAggregate())
            	.subAggregation(getAPMNodeOnlyAggregate())
            	;
            SearchResponse response = Events.getInstance().getAppEventDetails(appfilter);
            // Every parser reads its sub-aggregation by name from this single filter bucket.
            InternalFilter appLevelfilterTerms = (InternalFilter)response.getAggregations().get("appFilter");
            
            	AppEventSummary aes = new AppEventSummary();
            	//Device Level
                Map<Device,String> allDeviceToEventsMap = new HashMap<>();
                // Devices are parsed first into a Device-keyed map. Group parsing builds its own
                // map keyed by DNS string.
                parseResponseForAllDevice(appLevelfilterTerms, allDeviceToEventsMap);
                aes.setAllDeviceToEventsMap(allDeviceToEventsMap);
                
                Map<Group,String> groupsToEventsMap = new HashMap<>();
                //parse group level summary
                parseGroupSummary(appLevelfilterTerms, allDeviceToEventsMap, groupsToEventsMap, aes);
                //set the group to severity summary....
                aes.setGroupsToEventsMap(groupsToEventsMap);
                
                //parse application level summary...
                Map<String, String> appLevelToEventsMap = new HashMap<>();
                // Application-level severities are recorded in the APP_LEVEL change list as they
                // are parsed.
                parseAppLevelFilter(appLevelfilterTerms, appLevelToEventsMap);
                aes.setAppLevelToEventsMap(appLevelToEventsMap);
                
                Map<String, Map<String, String>> appNodeLevelToEventsMap = new HashMap<>();
                // The outer map is keyed by translated application id and the inner map by node
                // id.
                parseAppNodeLevelFilter(appLevelfilterTerms, appNodeLevelToEventsMap);
                aes.setAppNodeLevelToEventsMap(appNodeLevelToEventsMap);
                
                Map<String, String> appNodeOnlyToEventsMap = new HashMap<>();
                parseAppNodeOnlyFilter(appLevelfilterTerms, appNodeOnlyToEventsMap);
                aes.setAppNodeOnlyToEventsMap(appNodeOnlyToEventsMap);
            return aes;
            
        }
        
        /**
         * Device severities come from the classFilter branch, which limits events to the fixed
         * non-APM classes in buildDeviceAggOnStatusAndSeverity.
         */
        private void parseResponseForAllDevice(InternalFilter response, Map<Device, String> allDeviceToSeverityMap) {

            InternalFilter classLevelfilterTerms = (InternalFilter)response.getAggregations().get("classFilter");
            parseDeviceDNS(classLevelfilterTerms, allDeviceToSeverityMap);
        }

        private void parseDeviceDNS(InternalFilter response,
				Map<Device, String> allDeviceToSeverityMap) {
        	// Each bucket key is an mc_host value, looked up as a DNS name. Hosts that DevicesDao
        	// cannot resolve are left out of the map and never recorded as changed.
        	Terms deviceTerm = (Terms)response.getAggregations().get("event_count_per_device_dns");
            Collection<Terms.Bucket>  deviceDNSBuckets = deviceTerm.getBuckets();
            deviceDNSBuckets.stream().forEach(deviceIdBucket -> {
            	Device device = getTSPSDevice(null, deviceIdBucket.getKey(), true);
            	if(device != null) {
                parseSeverityForDevice(deviceIdBucket, device, allDeviceToSeverityMap);
            	}
            });

		}

        /**
         * Resolves a Device by server id and host id, or by DNS name when isDNS is true. Returns
         * null when DevicesDao has no match. Within this class it is called only in the DNS form.
         */
        private Device getTSPSDevice(String serverID, String hostID,boolean isDNS) {
        	Device device = null;
    		if(isDNS == false) {
    			// The numeric form parses both ids with Integer.parseInt, so a non-numeric id
    			// throws NumberFormatException.
    			MOKey mokey = new MOKey(1, (Integer.parseInt(hostID)));
    			TSMOKey tsMokey = new TSMOKey((Integer.parseInt(serverID)), mokey);
    			Optional<Device> devOP = DevicesDao.getInstance().getDevice(tsMokey);
    			if(devOP.isPresent()) {
    				device = devOP.get();
    			}
    		}else {
    			//host id is dnsname
    			Optional<Device> devOP = DevicesDao.getInstance().getDevice(hostID);
    			if(devOP.isPresent()) {
    				device = devOP.get();
    			}
    		}
    		return device;
        	
        }
        
		/**
		 * Keeps the highest-ranked severity across the host's buckets. For example, buckets MINOR
		 * then CRITICAL leave CRITICAL, since 3 < 5. The device is then listed under DEVICE if it
		 * had no previous severity or its severity differs from the last summary.
		 */
		private void parseSeverityForDevice(Bucket sevBucket, Device device, Map<Device, String> deviceSeverityMap) {
				Terms terms = (Terms)sevBucket.getAggregations().get("event_count_per_severity");

				Collection<Terms.Bucket>  severityBuckets = terms.getBuckets();
				severityBuckets.stream().forEach( severityBucket -> {

					String existingSev = deviceSeverityMap.get(device);
					String recdSev = severityBucket.getKey();
					if(existingSev == null) {
						deviceSeverityMap.put(device, recdSev);
					}else if(sevValue.get(existingSev) < sevValue.get(recdSev)) {
						deviceSeverityMap.put(device, recdSev);
					}
				});
				//add it for difference calculation
				if(_appSummaryObject != null)
				{
					String prevSev = _appSummaryObject.getAllDeviceToEventsMap().get(device);
					String currSev = deviceSeverityMap.get(device);
					if((prevSev != null && currSev == null) || 
							(prevSev == null && currSev != null) ||
							prevSev == null ||
							!prevSev.equals(currSev)
						)
					{
						List<Object> devObj = modifiedSeveMap.get("DEVICE");
						if(devObj == null)
						{
							devObj = new ArrayList<Object>();
							modifiedSeveMap.put("DEVICE", devObj);
						}
						devObj.add(device);
					}
				}
		}

		/**
		 * Applies the same worst-severity rule as for devices, keyed by instance. No change
		 * tracking is done for instances.
		 */
		private void parseSeverityForInst(Bucket sevBucket, TSMOKey mokey, Map<TSMOKey, String> deviceSeverityMap) {
			Terms terms = (Terms)sevBucket.getAggregations().get("event_count_per_severity");

			Collection<Terms.Bucket>  severityBuckets = terms.getBuckets();
			severityBuckets.stream().forEach( severityBucket -> {

				String existingSev = deviceSeverityMap.get(mokey);
				String recdSev = severityBucket.getKey();
				if(existingSev == null) {
					deviceSeverityMap.put(mokey, recdSev);
				}else if(sevValue.get(existingSev) < sevValue.get(recdSev)) {
					deviceSeverityMap.put(mokey, recdSev);
				}
			});
		}
		/**
		 * Shared by the application and node parsers. Because it merges into any value already
		 * present, calling it twice for one id keeps the worse of the two severities.
		 */
		private void parseSeverityForApp(Bucket sevBucket, String id,  Map<String, String> deviceSeverityMap) {
			Terms terms = (Terms)sevBucket.getAggregations().get("event_count_per_severity");

			Collection<Terms.Bucket>  severityBuckets = terms.getBuckets();
			severityBuckets.stream().forEach( severityBucket -> {

				String existingSev = deviceSeverityMap.get(id);
				String recdSev = severityBucket.getKey();
				if(existingSev == null) {
					deviceSeverityMap.put(id, recdSev);
				}else if(sevValue.get(existingSev) < sevValue.get(recdSev)) {
					deviceSeverityMap.put(id, recdSev);
				}
			});
		}
		
		/**
		 * DNS-keyed variant used by group parsing, so a host counts toward a group even when
		 * DevicesDao cannot resolve it.
		 */
		private void parseSeverityForDeviceInGrp(Bucket sevBucket, String device, Map<String, String> deviceSeverityMap) {
			Terms terms = (Terms)sevBucket.getAggregations().get("event_count_per_severity");

			Collection<Terms.Bucket>  severityBuckets = terms.getBuckets();
			severityBuckets.stream().forEach( severityBucket -> {

				String existingSev = deviceSeverityMap.get(device);
				String recdSev = severityBucket.getKey();
				if(existingSev == null) {
					deviceSeverityMap.put(device, recdSev);
				}else if(sevValue.get(existingSev) < sevValue.get(recdSev)) {
					deviceSeverityMap.put(device, recdSev);
				}
			});
		}
		
		/**
		 * For every group key in the groupToApps cache, takes the worst severity among the group's
		 * member devices and member instances, skipping instances owned by a member device. The
		 * group is recorded under GROUP when its severity changed. Device severities come from a
		 * DNS-keyed map built here.
		 */
		private void parseGroupSummary(InternalFilter response, Map<Device, String> allDeviceToEventsMap, 
				Map<Group, String> groupsToEventsMap, AppEventSummary aes)
		{
			try
			{
				Map<String, String> allDeviceToEventsMapByDNS = new HashMap<>();
				Map<TSMOKey, String> allTSMOsToEventsMap = new HashMap<>();
				// Both maps are built before the loop. If either throws, every group is skipped
				// and the instance map is not set on aes.
				parseResponseForAllDeviceGrp(response, allDeviceToEventsMapByDNS);
				parseResponseForAllMotypes(response, allTSMOsToEventsMap);
				aes.setAllTSMOsToEventsMap(allTSMOsToEventsMap);
				
				
	            Cache<GroupKey, Set<String>> grptoAppC = ContainerLookupCache.groupToApps;
	            if(grptoAppC != null && !grptoAppC.isEmpty())
	            {
	            	// Loops over a copy of the cache keys rather than the live key set.
	            	Set<GroupKey> grpKeyS = new HashSet<>(grptoAppC.keySet());
	            	for(GroupKey groupKey :  grpKeyS)
	            	{
	            		// Each group has its own try, so a failure in one group is printed and the
	            		// loop continues with the next.
	            		try
	            		{
	            			//get the group object....
	            			Group group = GroupsDao.getInstance().getGroup(groupKey);
	            			//bad data...
	            			if(group == null)
	            			{
	            				continue;
	            			}
	            			// Stays null when no member has a qualifying event, and the group is
	            			// then stored with a null severity.
	            			String finalSeverity = null;
	            			Set<String> deviceDNSList = new HashSet<>();
	            			Set<TSMOKey> instanceKeys = new HashSet<>();
	            			//get the group's contents.
	                    	Set<GroupContents> grpContents = ContainerSnapshot.getGroupContentsCopy(group.getGroupKey());
	                    	// Groups with null or empty contents get no map entry and no change
	                    	// record.
	                    	if(grpContents != null && !grpContents.isEmpty())
	        				{
	        					//split the contents into device dns names and instance keys
	                    		Map<String, String> idDnsMap = new HashMap<>();
	                    		for(GroupContents gcnt : grpContents)
	        					{
	        						GroupContentType contentType= gcnt.getContentType();
	        						String contentKey = gcnt.getContentKey();
	        						if(GroupContentType.DEVICE.equals(contentType))
	        						{
	        							deviceDNSList.add(contentKey);
	        						}else if(GroupContentType.MOINSTANCE.equals(contentType)){
	        							 
	        							// Instance keys are looked up in EsSummaryScheduler by
	        							// content key first. On a miss, the content key is parsed
	        							// with TSMOKey.valueOf and stored back there.
	        							TSMOKey tsMOkey = EsSummaryScheduler.getTSMOKey(contentKey);
	        								if(tsMOkey == null)
	        								{
	        									tsMOkey = TSMOKey.valueOf(contentKey);
	        									EsSummaryScheduler.setTSMOKey(contentKey, tsMOkey);
	        								}
	        							instanceKeys.add(tsMOkey);
	        						}
	        					}
	                    		
	                    		//check the associations for the device and remove instances which are associated to devices.....
	            				Optional<List<Device>> deviceassoOpt=DevicesDao.getInstance().getDevices(deviceDNSList);
	            				// Maps each associated device MO key, as a string, to the DNS name
	            				// of the member device that lists it.
	            				if(deviceassoOpt.isPresent()) {
	            				    List<Device> devRelDevL = deviceassoOpt.get();
	            				    for(Device devRelDev : devRelDevL){
	            					    	CopyOnWriteArrayList<TSMOKey> assodev =  devRelDev.getAssocDeviceMOKeys();
	            					    	for (TSMOKey devMoKey : assodev ){
	            					    	   idDnsMap.put(devMoKey.toString(), devRelDev.getDnsName());
	            				    		}
	            				     }
	            				    }
	            				
	            				    // For each member instance, builds its owning device key from
	            				    // the MO's server id and device id, then compares it by
	            				    // toString with idDnsMap. The instance is dropped when that
	            				    // key maps to a DNS name that is itself in the group's device
	            				    // list.
	            				    List<MO> instMOL = MODao.getInstance().getAllMOs("", instanceKeys);
	            				    for(MO instMo : instMOL)
	            				    {
	            				    	if(instMo != null) {
	            				    		  int deviceIdInMo = instMo.getDeviceID();
	    					    	          int  serverIdInMo = instMo.getTsmoKey().getServerID();
	    					    	          MOKey devMoK=new MOKey(1, deviceIdInMo);
	    					    	          TSMOKey tsdevmokey = new TSMOKey(serverIdInMo,devMoK);
	    					    	          String currDNS = idDnsMap.get(tsdevmokey.toString());
	    					    	          if(currDNS!= null && deviceDNSList.contains(currDNS))
	            								{
	            									//remove the instance from the group, it is already covered by device association...
	            									instanceKeys.remove(instMo.getTsmoKey());
	            								}
	            				    	}
	            				    }
	            				   
	            				    // Worst severity across member devices. For example, WARNING
	            				    // and MAJOR give MAJOR.
	            				    if(null != deviceDNSList && deviceDNSList.size() > 0) {
	            					    	for(String deviceDNSNname : deviceDNSList) {
	            					    		String devSeverity = allDeviceToEventsMapByDNS.get(deviceDNSNname);
	            					    	 if(devSeverity != null) {
	            					    		if(finalSeverity == null) {
	            					    			finalSeverity = devSeverity;
	            					    		}else {
	            					    				if(sevValue.get(finalSeverity) < sevValue.get(devSeverity))
	            					    				{
	            					    					finalSeverity = devSeverity;
	            					    				}
	            					    			}
	            					    		}
	            								
	            							}
	            				    	  }
	            				    // Remaining instances are checked next and can raise the
	            				    // result, but never lower it.
	            				    if(null != instanceKeys && instanceKeys.size() > 0) {
	            					    	for(TSMOKey tsmoKey : instanceKeys) {
	            					    	String instSeverity = allTSMOsToEventsMap.get(tsmoKey);
	            					    	if(null != instSeverity)
	            					    	{
	            					    		if(finalSeverity == null) {
	            					    			finalSeverity = instSeverity;
	            					    		}else {
	            					    				if(sevValue.get(finalSeverity) < sevValue.get(instSeverity))
	            					    				{
	            					    					finalSeverity = instSeverity;
	            					    				}
	            					    			}
	            					    	}
	            					    	}
	            								
            								
	            							}
	            				    	// Stored even when null. Groups with contents but no
	            				    	// qualifying events therefore stay in the key set, and
	            				    	// computeDifference does not report them as removed.
	            				    	groupsToEventsMap.put(group, finalSeverity);
	            				    	
	            	    				// The change test here is strictly null versus value, or
	            	    				// two differing values. A group that was null before and
	            	    				// is null now is not recorded.
	            	    				if(_appSummaryObject != null)
	            	    				{
	            	    					String prevSev = _appSummaryObject.getGroupsToEventsMap().get(group);
	            	    					String currSev = groupsToEventsMap.get(group);
	            	    					if((prevSev == null && currSev != null) ||
	            	    							(prevSev != null && currSev == null) ||
	            	    							(prevSev != null && !prevSev.equals(currSev))
	            	    						)
	            	    					{
	            	    						List<Object> grpObj = modifiedSeveMap.get("GROUP");
	            	    						if(grpObj == null)
	            	    						{
	            	    							grpObj = new ArrayList<Object>();
	            	    							modifiedSeveMap.put("GROUP", grpObj);
	            	    						}
	            	    						grpObj.add(group);
	            	    					}
	            	    				}
	                    	}
	            		}catch(Exception e)
	            		{
	            			e.printStackTrace();
	            		}
	            	}
	            }
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
			
        /**
         * Reads the same classFilter branch as parseResponseForAllDevice, but keys by the raw
         * mc_host string.
         */
        private void parseResponseForAllDeviceGrp(InternalFilter response, Map<String, String> allDeviceToEventsMap) {

            InternalFilter classLevelfilterTerms = (InternalFilter)response.getAggregations().get("classFilter");
            parseDeviceDNSGrp(classLevelfilterTerms, allDeviceToEventsMap);
        }

        private void parseDeviceDNSGrp(InternalFilter response,
				Map<String, String> allDeviceToEventsMap) {
        	Terms deviceTerm = (Terms)response.getAggregations().get("event_count_per_device_dns");
            Collection<Terms.Bucket>  deviceDNSBuckets = deviceTerm.getBuckets();
            deviceDNSBuckets.stream().forEach(deviceDNSBucket -> {
            parseSeverityForDeviceInGrp(deviceDNSBucket, deviceDNSBucket.getKey(), allDeviceToEventsMap);
            });

		}
        
        /**
         * Walks server, MO type and instance buckets in turn to build one key per instance. Bucket
         * keys go through Integer.valueOf, so a non-numeric key throws.
         */
        private void parseResponseForAllMotypes(InternalFilter response, Map<TSMOKey, String> allTSMOsToEventsMap) {
            Terms terms = (Terms)response.getAggregations().get("event_count_per_server");
            Collection<Terms.Bucket>  serverIdBuckets = terms.getBuckets();
            serverIdBuckets.stream().forEach(serverIdBucket -> {
                parseServerID(serverIdBucket, allTSMOsToEventsMap);
            });
        }

        private void parseServerID(Bucket serverIdBucket, Map<TSMOKey, String> allTSMOsToEventsMap) {
            Terms motypeTerm = (Terms)serverIdBucket.getAggregations().get("event_count_per_motypeid");
            Collection<Terms.Bucket>  motypeIdBuckets = motypeTerm.getBuckets();
            motypeIdBuckets.stream().forEach(motypeIdBucket -> {
            	int serverID = Integer.valueOf(serverIdBucket.getKey());
                parseMotype(motypeIdBucket, allTSMOsToEventsMap, serverID);
            });
        }

        private void parseMotype(Bucket motypeIdBucket, Map<TSMOKey, String> allTSMOsToEventsMap, int serverID) {
            Terms instTerm = (Terms)motypeIdBucket.getAggregations().get("event_count_per_inst");
            Collection<Terms.Bucket>  instIdBuckets = instTerm.getBuckets();
            instIdBuckets.stream().forEach(instIdBucket -> {
            	int motypeid = Integer.valueOf(motypeIdBucket.getKey());
                int instId = Integer.valueOf(instIdBucket.getKey());
                // The server id comes from the outer bucket, and the MO type and instance id come
                // from pn_object_class_id and pn_object_id.
                TSMOKey tsmoKey = new TSMOKey(serverID, new MOKey(motypeid, instId));
                parseSeverityForInst(instIdBucket, tsmoKey, allTSMOsToEventsMap);
            });
        }

        /**
         * Device branch: filters again on fixed non-APM classes, regardless of any configured
         * class list, so an event counts here only if its class is in both lists. It then buckets
         * by mc_host and severity, with size setting the bucket limit at each terms level.
         */
        private static AbstractAggregationBuilder buildDeviceAggOnStatusAndSeverity(){
            TermsFilterBuilder classFilter =  FilterBuilders.termsFilter("CLASS",  new String[] {"ALARM","ABNORMALITY","EVENT","PATROL_EV","PPM_SM_EV", "ITDA_Event"} );
            AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
            AbstractAggregationBuilder deviceDNSAggBuilder = AggregationBuilders.terms("event_count_per_device_dns").field("mc_host").size(200000000).subAggregation(severityAggBuilder);
            AbstractAggregationBuilder classfilter  = AggregationBuilders.filter("classFilter").filter(classFilter).subAggregation(deviceDNSAggBuilder);
        	
            return  classfilter;
        }
        
        /**
         * Instance branch, with no filter beyond appFilter: serverID, then pn_object_class_id,
         * then pn_object_id, then severity.
         */
        private static AbstractAggregationBuilder getGroupInstAggregationBuilder1() {
            AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
            AbstractAggregationBuilder instAggBuilder = AggregationBuilders.terms("event_count_per_inst").field("pn_object_id").size(200000000).subAggregation(severityAggBuilder);
            AbstractAggregationBuilder motypeAggBuilder = AggregationBuilders.terms("event_count_per_motypeid").field("pn_object_class_id").size(200000000).subAggregation(instAggBuilder);
            AbstractAggregationBuilder serverAggBuilder = AggregationBuilders.terms("event_count_per_server").field("serverID").size(200000000).subAggregation(motypeAggBuilder);
            return serverAggBuilder;
        }
        
        /**
         * Application branch with two filters: ITDA events that have app_ID, bucketed by app_ID,
         * and APM events that have apm_application_id with the apm_nodeID term "", bucketed by
         * apm_application_id. Both terms buckets are named app_id so that one parser reads either.
         */
        private static AbstractAggregationBuilder getAppLevelEventAggregate()
        {
        	// This single severity builder is attached under both app_id terms aggregations.
        	AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
        	
        	//itda
        	//get application id......
            AndFilterBuilder itdafb = new AndFilterBuilder();
            itdafb.add(FilterBuilders.termsFilter("CLASS", new String[] {"ITDA_Event"}));
            itdafb.add(FilterBuilders.existsFilter("app_ID"));
            AbstractAggregationBuilder itdaAppId = AggregationBuilders.terms("app_id").field("app_ID").size(200000000).subAggregation(severityAggBuilder);
            AbstractAggregationBuilder itdafilter = AggregationBuilders.filter("itdaFilter").filter(itdafb);
            ((FilterAggregationBuilder)itdafilter).subAggregation(itdaAppId);
            //apm
        	AndFilterBuilder apmLevelfb = new AndFilterBuilder();
            apmLevelfb.add(FilterBuilders.termsFilter("CLASS", new String[] {"APM_Event_v2"}));
            apmLevelfb.add(FilterBuilders.existsFilter("apm_application_id"));
            apmLevelfb.add(FilterBuilders.boolFilter().must(FilterBuilders.termsFilter("apm_nodeID", new String[] {""})));
            AbstractAggregationBuilder apmAppId = AggregationBuilders.terms("app_id").field("apm_application_id").size(200000000).subAggregation(severityAggBuilder);
            AbstractAggregationBuilder apmfilter = AggregationBuilders.filter("apmFilter").filter(apmLevelfb);
            ((FilterAggregationBuilder)apmfilter).subAggregation(apmAppId);
            
            // The outer filter narrows the branch to the two classes that the inner filters then
            // split.
            TermsFilterBuilder classfb =  FilterBuilders.termsFilter("CLASS", new String[] {"ITDA_Event", "APM_Event_v2"});
            AbstractAggregationBuilder appLevelfilter  = AggregationBuilders.filter("appLevelFilter").filter(classfb).subAggregation(itdafilter).subAggregation(apmfilter);
        	return appLevelfilter;
        }
        
        /**
         * App-and-node branch: APM events where neither apm_application_id nor apm_nodeID has the
         * term "", bucketed by application, then node, then severity.
         */
        private static AbstractAggregationBuilder getAPMAppAndNodeAggregate()
        {

            AndFilterBuilder apmNodeLevelfb = new AndFilterBuilder();
            apmNodeLevelfb.add(FilterBuilders.boolFilter().mustNot(FilterBuilders.termsFilter("apm_application_id", new String[] {""})));
            apmNodeLevelfb.add(FilterBuilders.boolFilter().mustNot(FilterBuilders.termsFilter("apm_nodeID", new String[] {""})));
            apmNodeLevelfb.add(FilterBuilders.termsFilter("CLASS", new String[] {"APM_Event_v2"}));
        	AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
            
            AbstractAggregationBuilder apmNodeAppId = AggregationBuilders.terms("app_node_id").field("apm_nodeID").size(200000000).subAggregation(severityAggBuilder);
            AbstractAggregationBuilder apmAppId = AggregationBuilders.terms("app_id").field("apm_application_id").size(200000000).subAggregation(apmNodeAppId);
            AbstractAggregationBuilder apmNodefilter = AggregationBuilders.filter("apmAppNodeFilter").filter(apmNodeLevelfb);
            ((FilterAggregationBuilder)apmNodefilter).subAggregation(apmAppId);
        	
        	return apmNodefilter;
        }
        
        /**
         * Node-only branch: APM events whose apm_application_id term is "", bucketed by apm_nodeID
         * and severity.
         */
        private static AbstractAggregationBuilder getAPMNodeOnlyAggregate()
        {
            AndFilterBuilder apmNodeOnlyfb = new AndFilterBuilder();
            apmNodeOnlyfb.add(FilterBuilders.boolFilter().must(FilterBuilders.termsFilter("apm_application_id", new String[] {""})));
            apmNodeOnlyfb.add(FilterBuilders.termsFilter("CLASS", new String[] {"APM_Event_v2"}));
            AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
            AbstractAggregationBuilder apmNodeAppId = AggregationBuilders.terms("app_node_id").field("apm_nodeID").size(200000000).subAggregation(severityAggBuilder);
            AbstractAggregationBuilder apmNodefilter = AggregationBuilders.filter("apmNodeFilter").filter(apmNodeOnlyfb);
            ((FilterAggregationBuilder)apmNodefilter).subAggregation(apmNodeAppId);
            return apmNodefilter;
        }
        
        private void parseAppLevelFilter(InternalFilter appfilterTerms, Map<String, String> appLevelToEventsMap)
        {
            InternalFilter appLevelfilterTerms = (InternalFilter)appfilterTerms.getAggregations().get("appLevelFilter");
        	parseAppLevel(appLevelfilterTerms, appLevelToEventsMap);
        }
        
		
        /**
         * ITDA ids are parsed before APM ids, and both write into the same map. An id present in
         * both ends with the worse severity and can be listed as changed from each source.
         */
        private void parseAppLevel(InternalFilter appLevelfilterTerms, Map<String, String> appLevelToEventsMap) {

            InternalFilter itdafilterTerms = (InternalFilter)appLevelfilterTerms.getAggregations().get("itdaFilter");
            InternalFilter apmfilterTerms = (InternalFilter)appLevelfilterTerms.getAggregations().get("apmFilter");
        	parseAppLevelAppId(itdafilterTerms, appLevelToEventsMap, false);
            parseAppLevelAppId(apmfilterTerms, appLevelToEventsMap, true);
            
		}

        /**
         * APM bucket keys are replaced by the result of ContainerLookupCache.getAusyncAppDbId
         * before use, while ITDA keys are used unchanged. The id is then listed under APP_LEVEL
         * when it had no previous severity or its severity differs.
         */
        private void parseAppLevelAppId(InternalFilter filterTerms, Map<String, String> appLevelToEventsMap, boolean isAPM) {

			Terms appIdTerm = (Terms)filterTerms.getAggregations().get("app_id");
			Collection<Bucket> buckets  = appIdTerm.getBuckets();
			buckets.stream().forEach(bucket ->
			{
				String appID = bucket.getKey();
				if(isAPM) {
					appID = ContainerLookupCache.getAusyncAppDbId("", appID);
					if(mLogger.isDebugEnabled()) {
						mLogger.debug("==App ID is "+ appID);
					}
				}
				parseSeverityForApp(bucket,appID, appLevelToEventsMap);
				if(_appSummaryObject != null)
				{
					String prevSev = _appSummaryObject.getAppLevelToEventsMap().get(appID);
					String currSev = appLevelToEventsMap.get(appID);
					if(mLogger.isDebugEnabled()) {
						mLogger.debug("==Prev, curr severity is "+ prevSev +" , "+currSev  );
					}
					if((prevSev != null && currSev == null) || 
							(prevSev == null && currSev != null) ||
							prevSev == null ||
							!prevSev.equals(currSev)
						)
					{
						List<Object> appLevelObj = modifiedSeveMap.get("APP_LEVEL");
						if(appLevelObj == null)
						{
							appLevelObj = new ArrayList<Object>();
							modifiedSeveMap.put("APP_LEVEL", appLevelObj);
						}
						appLevelObj.add(appID);
					}
				}
			});
			
		}
        
        private void parseAppNodeLevelFilter(InternalFilter appfilterTerms, Map<String, Map<String, String>> appNodeLevelToEventsMap)
        {
            InternalFilter appLevelfilterTerms = (InternalFilter)appfilterTerms.getAggregations().get("apmAppNodeFilter");
            parseApmAppIDLevel(appLevelfilterTerms, appNodeLevelToEventsMap);
            
        }
        
		/**
		 * Groups node severities under the translated application id, creating the inner map the
		 * first time that id is seen. Raw ids that translate to the same id share one inner map.
		 */
		private void parseApmAppIDLevel(InternalFilter appLevelfilterTerms,
				Map<String, Map<String, String>> appNodeLevelToEventsMap) {
			Terms appIdLevelfilterTerms = (Terms)appLevelfilterTerms.getAggregations().get("app_id");
			Collection<Bucket> buckets  = appIdLevelfilterTerms.getBuckets();
			buckets.stream().forEach(bucket ->
			{
				String appID = bucket.getKey();
				appID = ContainerLookupCache.getAusyncAppDbId("", appID);
				Map<String, String> appnodeidMap = appNodeLevelToEventsMap.get(appID);
				if(appnodeidMap == null)
				{
					appnodeidMap =  new HashMap<>();
					appNodeLevelToEventsMap.put(appID, appnodeidMap);
				}
				parseAppNodeLevelAppId(bucket, appID,appnodeidMap);
			});	
		}

		/**
		 * Each node is listed under APP_AND_NODE as appId#nodeId when the previous summary had no
		 * severity for it under that application, or when its severity differs.
		 */
		private void parseAppNodeLevelAppId(Bucket revbucket, String appID, Map<String, String> appnodeidMap) {
			Terms appIdTerm = (Terms)revbucket.getAggregations().get("app_node_id");
			Collection<Bucket> buckets  = appIdTerm.getBuckets();
			buckets.stream().forEach(bucket ->
			{
				String appnodeID = bucket.getKey();
				parseSeverityForApp(bucket,appnodeID, appnodeidMap);
				if(_appSummaryObject != null)
				{
					Map<String, String> appNodeLevel = _appSummaryObject.getAppNodeLevelToEventsMap().get(appID);
					String prevSev = null;
					if(appNodeLevel != null)
					{	
						prevSev = appNodeLevel.get(appnodeID);
					}
					String currSev = appnodeidMap.get(appnodeID);
					if((prevSev != null && currSev == null) || 
							(prevSev == null && currSev != null) ||
							prevSev == null ||
							!prevSev.equals(currSev)
						)
					{
						List<Object> appAndNodeLevelObj = modifiedSeveMap.get("APP_AND_NODE");
						if(appAndNodeLevelObj == null)
						{
							appAndNodeLevelObj = new ArrayList<Object>();
							modifiedSeveMap.put("APP_AND_NODE", appAndNodeLevelObj);
						}
						appAndNodeLevelObj.add(appID+"#"+appnodeID);
					}
				}
			});	
			
		}
		
        /**
         * Node-only severities are read from apmNodeFilter and keyed by apm_nodeID alone.
         */
        private void parseAppNodeOnlyFilter(InternalFilter appfilterTerms, Map<String, String> appNodeLevelToEventsMap) {
            InternalFilter appLevelfilterTerms = (InternalFilter)appfilterTerms.getAggregations().get("apmNodeFilter");
    		parseAppNodeOnlyAppNodeId(appLevelfilterTerms, appNodeLevelToEventsMap);
		}

		/**
		 * A node is listed under APP_NODE_ONLY when it had no previous node-only severity or its
		 * severity differs from the last summary.
		 */
		private void parseAppNodeOnlyAppNodeId(InternalFilter appLevelfilterTerms, Map<String, String> appnodeidMap) {
			Terms appIdTerm = (Terms)appLevelfilterTerms.getAggregations().get("app_node_id");
			Collection<Bucket> buckets  = appIdTerm.getBuckets();
			buckets.stream().forEach(bucket ->
			{
				String appnodeID = bucket.getKey();
				parseSeverityForApp(bucket,appnodeID, appnodeidMap);
				if(_appSummaryObject != null)
				{
					String prevSev = _appSummaryObject.getAppNodeOnlyToEventsMap().get(appnodeID);
					String currSev = appnodeidMap.get(appnodeID);
					if((prevSev != null && currSev == null) || 
							(prevSev == null && currSev != null) ||
							prevSev == null ||
							!prevSev.equals(currSev)
						)
					{
						List<Object> appNodeOnlyObj = modifiedSeveMap.get("APP_NODE_ONLY");
						if(appNodeOnlyObj == null)
						{
							appNodeOnlyObj = new ArrayList<Object>();
							modifiedSeveMap.put("APP_NODE_ONLY", appNodeOnlyObj);
						}
						appNodeOnlyObj.add(appnodeID);
					}
				}
			});	
			
		}

		
    }
}
