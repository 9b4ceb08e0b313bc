/*
 * Builds event-count summaries for devices, monitored instances and groups from a search index.
 * Each entry point builds a nested terms aggregation (server, then host name or object type and
 * instance, then status, then severity), runs it through Events, and walks the returned buckets.
 * The result is a map from status key to a list of per-severity counts. The parsing helpers share
 * one pattern: a status helper creates or reuses the list for each status key, and a severity
 * helper adds bucket doc counts into one EventSeverityTO per severity, so repeated buckets
 * accumulate instead of overwriting. Group summaries run a single query over the permitted servers
 * and then merge the per-device and per-instance maps into each group.
 */
package com.zaldetra.truesight.api.extended.event;

import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.api.extended.instance.MODao;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.AndFilterBuilder;
import org.elasticsearch.index.query.ExistsFilterBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.OrFilterBuilder;
import org.elasticsearch.index.query.TermsFilterBuilder;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.filter.FilterAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.filter.InternalFilter;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms.Bucket;
import org.elasticsearch.search.aggregations.bucket.terms.TermsBuilder;

/**
 * Has no instance fields; the only shared state is the singleton reference and the static cache of
 * aggregation builders further down, which every caller reuses.
 */
public class EventsExtendedUtil {
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	/**
	 * Starts null and is set by the first getInstance call; later calls return that same object.
	 */
	private static EventsExtendedUtil _evExtUtil = null;

	private EventsExtendedUtil() {

	}

	/**
	 * Creates the instance lazily on first use and returns the stored reference on every later
	 * call.
	 */
	public static EventsExtendedUtil getInstance() {
		if (_evExtUtil == null)
			_evExtUtil = new EventsExtendedUtil();
		return _evExtUtil;
	}

	/**
	 * Device summary
	 * 
	 * @param allDeviceToEventsMap
	 * @param allDevicesList
	 * @param isTimeFilterSelected
	 * @param epochStartTime
	 * @param epochEndTime
	 */
	public void prepareDeviceEventsCountOnStatusAndSeverity(Map<Device, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap,
			List<Device> allDevicesList, boolean isTimeFilterSelected, long epochStartTime, long epochEndTime) {
		// Fills allDeviceToEventsMap in place and returns nothing. The cached DEVICE tree buckets
		// events by serverID, then mc_host, then status, then severity. The parser keeps only host
		// names that the device DAO resolves to a member of allDevicesList, so devices without
		// matching events get no entry at all.
		Long totalExceStartTime = System.currentTimeMillis();
		Long exceStartTime = System.currentTimeMillis();
		// Reuses the cached builder, so every call sends the same aggregation tree; only the
		// time-filter arguments differ between calls.
		AbstractAggregationBuilder aggBuilder = getAggregationBuilder(AGGREGATOR_TYPE.DEVICE);
		SearchResponse response = Events.getInstance().getDevicesEventDetails(isTimeFilterSelected, epochStartTime, epochEndTime, aggBuilder);

		// Must run after the query, because it walks the top-level event_count_per_server buckets
		// that the DEVICE tree produces.
		parseResponseForAllDevice(response, allDeviceToEventsMap, allDevicesList);
		Long exceEndTime = System.currentTimeMillis();
		LOGGER.debug(() -> {
			return "Running ES query completed in " + (exceEndTime - exceStartTime) + " msec.";
		});
		Long totalExceEndTime = System.currentTimeMillis();
		LOGGER.debug(() -> {
			return "Total Execution completed in " + (totalExceEndTime - totalExceStartTime) + " msec.";
		});

	}

	/**
	 * Returns one entry for every key in moList, mapped to that instance's status-to-severity
	 * counts. The keys are first grouped by server, then one aggregation filtered to the requested
	 * instance IDs is run. The server, MO type and instance bucket keys are rebuilt into a TSMOKey
	 * to find the entry each bucket belongs to. The userName argument is not read in this method.
	 */
	public Map<TSMOKey, Map<String, List<EventSeverityTO>>> getInstanceSummaryDetails(String userName, List<TSMOKey> moList, boolean isTimeFilterSelected,
			long epochStartTime, long epochEndTime) {
		Map<TSMOKey, Map<String, List<EventSeverityTO>>> instanceToEventsMap = new HashMap<TSMOKey, Map<String, List<EventSeverityTO>>>();
		// Server ID to instance IDs, for example keys (7,(3,100)) and (7,(4,101)) give
		// {7:[100,101]}. It feeds the query filter and the per-server check on returned buckets.
		Map<Integer, List<Integer>> instanceServerMap = new HashMap<Integer, List<Integer>>();
		for (TSMOKey tsmoKey : moList) {
			List<Integer> instanceList = instanceServerMap.get(tsmoKey.getServerID());
			if (instanceList == null) {
				instanceList = new ArrayList<Integer>();
				instanceServerMap.put(tsmoKey.getServerID(), instanceList);
			}
			instanceList.add(tsmoKey.getMoKey().getMOInstId());
			// Seeds an empty status map per requested key, so instances with no events still
			// appear in the result and the lookup below finds a target map.
			instanceToEventsMap.put(tsmoKey, new HashMap<String, List<EventSeverityTO>>());
		}

		// The builder filters on the union of instance IDs from all servers, so buckets can come
		// back for an ID requested under a different server; the server check below removes those.
		AbstractAggregationBuilder aggBuilder = getInstanceAggregationBuilder(instanceServerMap);

		SearchResponse response = Events.getInstance().getEventDetails(isTimeFilterSelected, epochStartTime, epochEndTime, aggBuilder);

		// The tree has no filter wrapper at the top, so the server terms are read directly from
		// the response aggregations.
		Terms terms = response.getAggregations().get("event_count_per_server");

		Collection<Bucket> serverIdBuckets = terms.getBuckets();

		serverIdBuckets.stream().forEach(serverIdBucket -> {

			Terms motypeidterms = serverIdBucket.getAggregations().get("instance_count_per_motypeid");

			Collection<Bucket> motypeidsBuckets = motypeidterms.getBuckets();

			motypeidsBuckets.stream().forEach(motypeidBucket -> {
				// The instance filter sits below the MO-type terms, so each MO-type bucket counts
				// all of its events but its instance buckets contain only the requested IDs.
				InternalFilter filterTerms = motypeidBucket.getAggregations().get("instanceidFilter");
				Terms instanceTerms = filterTerms.getAggregations().get("event_count_per_inst");
				Collection<Bucket> instanceStatusBuckets = instanceTerms.getBuckets();

				instanceStatusBuckets.stream().forEach(instanceBucket -> {
					try {
						// Bucket keys are strings and are parsed back to int. A server that was
						// not requested yields a null list, and the exception is caught below.
						List<Integer> instanceList = instanceServerMap.get(Integer.parseInt(serverIdBucket.getKey()));
						if (instanceList.contains(Integer.parseInt(instanceBucket.getKey()))) {

							// Builds a key with the same server, MO type and instance ID as a
							// requested TSMOKey. If that combination was not requested, the map
							// returns null, and parseStatus either adds nothing or fails and is
							// caught.
							Map<String, List<EventSeverityTO>> statusSeverityMap = instanceToEventsMap.get(new TSMOKey(Integer.parseInt(serverIdBucket.getKey()),
									new MOKey(Integer.parseInt(motypeidBucket.getKey()), Integer.parseInt(instanceBucket.getKey()))));
							parseStatus(instanceBucket, statusSeverityMap);
						}

					} catch (Exception e) {
						LOGGER.debug("Error in parseInstanceData() for instance " + instanceBucket.getKey() + " for instance " + serverIdBucket.getKey() + "   "
								+ motypeidBucket.getKey() + "_" + instanceBucket.getKey());
					}

				});

			});
		});
		return instanceToEventsMap;
	}

	public Map<Group, Map<String, List<EventSeverityTO>>> getGroupEventSummaryDetails(String userName, List<Group> groups, boolean isTimeFilterSelected, long epochStartTime,
			long epochEndTime) {
		return getAllGroupEventSummaryDetails(userName, groups, isTimeFilterSelected, epochStartTime, epochEndTime);
	}

	/**
	 * Returns a map from each group that was processed without error to its merged
	 * status-to-severity counts. The server scope depends on the user: a super admin sees all
	 * components, and any other user sees the components of the tenant named after the '@' in
	 * userName. One query covers those servers. Each group is then expanded to its devices and
	 * instances, and their precomputed counts are summed into fresh objects for that group.
	 */
	public Map<Group, Map<String, List<EventSeverityTO>>> getAllGroupEventSummaryDetails(String userName, List<Group> groups, boolean isTimeFilterSelected,
			long epochStartTime, long epochEndTime) {

		Map<Group, Map<String, List<EventSeverityTO>>> groupsToEventsMap = new HashMap<Group, Map<String, List<EventSeverityTO>>>();

		Map<String, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap = new HashMap<String, Map<String, List<EventSeverityTO>>>();

		Map<TSMOKey, Map<String, List<EventSeverityTO>>> allTSMOsToEventsMap = new HashMap<TSMOKey, Map<String, List<EventSeverityTO>>>();

		Optional<List<IComponentType>> optDps = Optional.empty();
		List<Integer> dpIds = new ArrayList<Integer>();
		// Super-admin status is decided by isSuperAdminUser, which requires the 'user@tenant' form
		// and a role check against the authorization manager.
		if (isSuperAdminUser(userName)) {
			optDps = ComponentsDAO.getAllComponents();
		} else {
			// For users who are not super admins, the tenant is the trimmed text after the '@', so
			// a name like 'ops@acme' selects the components of tenant 'acme'.
			String[] userDetailsSplit = userName.split("@");
			String tenantName = userDetailsSplit[1].trim();
			optDps = ComponentsDAO.getComponentsByTenantAndType(tenantName, "TSIM");
		}

		if (optDps.isPresent()) {
			// Only the server IDs of the components are kept; they become the terms of the
			// top-level serverID filter.
			dpIds = optDps.get().stream().map(dp -> dp.getServerID()).collect(Collectors.toList());
		}

		// dpIds restricts the aggregation to the servers of the components found. It stays empty
		// when no component list is present, so no events match.
		AbstractAggregationBuilder aggBuilder = getGroupAggregationBuilder(dpIds);

		// A single search serves every group in the list, so per-group cost is only the in-memory
		// merging below.
		SearchResponse response = Events.getInstance().getEventDetails(isTimeFilterSelected, epochStartTime, epochEndTime, aggBuilder);

		// Builds a map from host DNS name to status counts, read from the
		// event_count_per_device_dns level under each server bucket.
		parseResponseForAllDevice(response, allDeviceToEventsMap);

		// Reads the same response a second time to build a map from TSMOKey (server, MO type,
		// instance) to status counts, read from the MO-type and instance levels.
		parseResponseForAllMotypes(response, allTSMOsToEventsMap);

		// Each group is handled on its own; an exception inside the try drops only that group from
		// the result.
		for (Iterator<Group> iterator = groups.iterator(); iterator.hasNext();) {
			Group group = iterator.next();
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("Group name:" + group.getGroupName());
			List<Device> devicesList = new ArrayList<Device>();
			List<MO> moList = new ArrayList<MO>();
			Map<Class<?>, Set<Object>> mapSubComponents = new HashMap<Class<?>, Set<Object>>();
			try {
				// Fills a map from component class to the sub-component objects of the group;
				// Device and TSMOKey entries are read next, and a missing class gives a null set.
				ApplicationUtil.getSubComponents(group, mapSubComponents);
				Set<Object> devObjects = mapSubComponents.get(Device.class);
				if (devObjects != null) {
					// The three-argument collect builds per-thread ArrayLists and merges them,
					// which keeps the parallel stream's result complete.
					devicesList = devObjects.parallelStream().map(obj -> (Device) obj).collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
				}
				Set<Object> tsmokeyObjects = mapSubComponents.get(TSMOKey.class);
				if (tsmokeyObjects != null) {
					MODao moDao = MODao.getInstance();
					// Resolves each TSMOKey to an MO through the DAO; keys with no MO produce an
					// empty Optional and are dropped.
					moList = tsmokeyObjects.parallelStream().map(obj -> moDao.getMO("", (TSMOKey) obj)).filter(optMO -> optMO.isPresent()).map(optMO -> optMO.get())
							.collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
				}
				// Server ID to the instance IDs of every MO key associated with the group's
				// devices; these IDs are matched against MO device IDs below.
				Map<Integer, List<Integer>> deviceIDListMap = new HashMap<Integer, List<Integer>>();
				List<String> deviceDNSList = new ArrayList<String>();
				if (null != devicesList && devicesList.size() > 0) {
					for (Device device : devicesList) {
						// Each device adds its DNS name once, and each of its associated MO keys
						// adds an instance ID under that key's server.
						List<TSMOKey> hodtIDList = device.getAssocDeviceMOKeys();
						deviceDNSList.add(device.getDnsName());
						for (TSMOKey tsmoKey : hodtIDList) {
							List<Integer> hostIDList = deviceIDListMap.get(tsmoKey.getServerID());
							if (hostIDList == null) {
								hostIDList = new ArrayList<Integer>();
							}
							deviceIDListMap.put(tsmoKey.getServerID(), hostIDList);
							hostIDList.add(tsmoKey.getMoKey().getMOInstId());
						}
					}
				}

				List<TSMOKey> instanceKeys = new ArrayList<TSMOKey>();
				// Server ID to associated device ID to the instance keys on that device. It is
				// used to decide which instances count separately from the group's devices.
				Map<Integer, Map<Integer, Set<TSMOKey>>> instanceIDMap = new HashMap<Integer, Map<Integer, Set<TSMOKey>>>();
				if (null != moList && moList.size() > 0) {
					for (MO mo : moList) {
						int assocDeviceID = mo.getDeviceID();
						int serverID = mo.getTsmoKey().getServerID();

						Map<Integer, Set<TSMOKey>> devIDToinstKeyMap = instanceIDMap.get(serverID);
						// All non-positive device IDs collapse into one key per server, so those
						// instances share a single set in instanceIDMap.
						if (assocDeviceID <= 0) {
							assocDeviceID = -2; // instance level event
						}
						if (null != devIDToinstKeyMap) {
							Set<TSMOKey> instKeys = devIDToinstKeyMap.get(assocDeviceID);
							if (null != instKeys) {
								instKeys.add(mo.getTsmoKey());
							} else {
								instKeys = new HashSet<TSMOKey>();
								instKeys.add(mo.getTsmoKey());
								devIDToinstKeyMap.put(assocDeviceID, instKeys);
							}
						} else {
							Set<TSMOKey> instKeys = new HashSet<TSMOKey>();
							instKeys.add(mo.getTsmoKey());
							devIDToinstKeyMap = new HashMap<Integer, Set<TSMOKey>>();
							devIDToinstKeyMap.put(assocDeviceID, instKeys);
							instanceIDMap.put(serverID, devIDToinstKeyMap);

						}

					}

					// For each server, drops the device IDs already covered by the group's devices
					// and collects the instance keys of the devices that remain.
					for (Iterator<Integer> serverIDs = instanceIDMap.keySet().iterator(); serverIDs.hasNext();) {
						int serverID = serverIDs.next();
						Map<Integer, Set<TSMOKey>> devIDToinstKeyMap = instanceIDMap.get(serverID);
						if (null != devIDToinstKeyMap) {
							Set<Integer> devIDSetFromInstMap = devIDToinstKeyMap.keySet();
							if (null != devIDSetFromInstMap && devIDSetFromInstMap.size() > 0) {
								List<Integer> devIDListFromDevMap = deviceIDListMap.get(serverID);
								if (null != devIDListFromDevMap && devIDListFromDevMap.size() > 0) {
									// devIDSetFromInstMap is the map's key-set view, so removeAll
									// also deletes those entries from devIDToinstKeyMap. For
									// example, keys {-2, 55} minus device list [55] leave only -2.
									devIDSetFromInstMap.removeAll(devIDListFromDevMap);
								}
								// Instance keys whose device ID survived the removal are the only
								// ones whose events are added to the group.
								for (Integer deviceID : devIDSetFromInstMap) {
									Set<TSMOKey> instKeysSet = devIDToinstKeyMap.get(deviceID);
									if (null != instKeysSet && instKeysSet.size() > 0) {
										instanceKeys.addAll(instKeysSet);
									}
								}
							}
						}
					}
				}

				// The group's own map is built from new EventSeverityTO objects and never holds
				// objects from the shared per-device or per-instance maps.
				Map<String, List<EventSeverityTO>> eventsMap = new HashMap<String, List<EventSeverityTO>>();
				if (null != deviceDNSList && deviceDNSList.size() > 0) {
					for (String deviceDNSNname : deviceDNSList) {
						Map<String, List<EventSeverityTO>> devEventsMap = allDeviceToEventsMap.get(deviceDNSNname);
						if (null != devEventsMap) {
							for (Iterator<String> statusItr = devEventsMap.keySet().iterator(); statusItr.hasNext();) {
								String statusKey = statusItr.next();
								// The first source that has a given status creates the group list
								// for that status; later sources merge into it.
								List<EventSeverityTO> eventSevList = eventsMap.get(statusKey);
								if (null == eventSevList) {
									eventSevList = new ArrayList<EventSeverityTO>();
									// Copies severity, count and automation ID into new objects
									// because allDeviceToEventsMap is reused for every group;
									// adding into the shared objects would carry counts into other
									// groups.
									for (EventSeverityTO devEveSevTO : devEventsMap.get(statusKey)) {
										EventSeverityTO eveSevTO = new EventSeverityTO();
										eveSevTO.setSeverity(devEveSevTO.getSeverity());
										eveSevTO.setCount(devEveSevTO.getCount());
										eveSevTO.setAutomationId(devEveSevTO.getAutomationId());
										eventSevList.add(eveSevTO);
									}
									eventsMap.put(statusKey, eventSevList);
								} else {
									// Merges by severity ignoring case: a matching entry's count
									// is increased, otherwise a copy is appended.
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
											// Example: device A has OPEN [CRITICAL 3] and device B
											// has OPEN [critical 2, MAJOR 1], so the group gets
											// OPEN [CRITICAL 5, MAJOR 1].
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
				// Merges instance counts with the same copy-or-sum rules as devices, into the same
				// eventsMap.
				if (null != instanceKeys && instanceKeys.size() > 0) {
					for (TSMOKey tsmoKey : instanceKeys) {
						// Instance keys that had no events in the response have no entry and are
						// skipped.
						Map<String, List<EventSeverityTO>> instEventsMap = allTSMOsToEventsMap.get(tsmoKey);
						if (null != instEventsMap) {
							for (Iterator<String> statusItr = instEventsMap.keySet().iterator(); statusItr.hasNext();) {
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
				// A group with no matching devices or instances is still stored, with an empty
				// map.
				groupsToEventsMap.put(group, eventsMap);

			} catch (Exception e) {

				// On any exception the group is logged at error level and left out of
				// groupsToEventsMap, and the loop moves on to the next group.
				LOGGER.error("BMC_TS-PL000127E", "Group Name:" + group.getGroupName(), e);

			}

		}

		return groupsToEventsMap;
	}

	/**
	 * For hosts
	 * 
	 * @param response
	 * @param allDeviceToEventsMap
	 */
	private void parseResponseForAllDevice(SearchResponse response, Map<String, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap) {
		// Expects the shape from getGroupAggregationBuilder(List): a filter named serverID that
		// wraps the event_count_per_server terms. A response with another shape yields a null
		// lookup here.
		InternalFilter filterTerms = response.getAggregations().get("serverID");
		Terms terms = filterTerms.getAggregations().get("event_count_per_server");
		Collection<Bucket> serverIdBuckets = terms.getBuckets();
		serverIdBuckets.stream().forEach(serverIdBucket -> {
			LOGGER.debug(() -> {
				return "Server details: " + serverIdBucket.getKey() + " : " + serverIdBucket.getDocCount();
			});
			// Each server's DNS buckets are merged into the same map, so one host name that
			// appears under two servers has its counts summed.
			parseDeviceDNS(serverIdBucket, allDeviceToEventsMap);

		});

	}

	/**
	 * For instances
	 * 
	 * @param response
	 * @param allTSMOsToEventsMap
	 */
	private void parseResponseForAllMotypes(SearchResponse response, Map<TSMOKey, Map<String, List<EventSeverityTO>>> allTSMOsToEventsMap) {
		// Reads the same serverID filter wrapper as the device parser, but descends into the
		// MO-type branch instead of the DNS branch.
		InternalFilter filterTerms = response.getAggregations().get("serverID");
		Terms terms = filterTerms.getAggregations().get("event_count_per_server");
		Collection<Bucket> serverIdBuckets = terms.getBuckets();
		serverIdBuckets.stream().forEach(serverIdBucket -> {
			LOGGER.debug(() -> {
				return "Server details: " + serverIdBucket.getKey() + " : " + serverIdBucket.getDocCount();
			});
			parseServerID(serverIdBucket, allTSMOsToEventsMap);

		});

	}

	/**
	 * Walks the MO-type buckets under one server bucket and hands each one to parseMotype along
	 * with the parsed server ID.
	 */
	private void parseServerID(Bucket serverIdBucket, Map<TSMOKey, Map<String, List<EventSeverityTO>>> allTSMOsToEventsMap) {
		Terms motypeTerm = serverIdBucket.getAggregations().get("event_count_per_motypeid");
		Collection<Bucket> motypeIdBuckets = motypeTerm.getBuckets();
		motypeIdBuckets.stream().forEach(motypeIdBucket -> {
			LOGGER.debug(() -> {
				return "->Motype id details: " + motypeIdBucket.getKey() + " : " + motypeIdBucket.getDocCount();
			});
			// The server bucket key is a string and is parsed to int for the TSMOKey; a
			// non-numeric key throws here.
			int serverID = Integer.valueOf(serverIdBucket.getKey());
			parseMotype(motypeIdBucket, allTSMOsToEventsMap, serverID);

		});

	}

	/**
	 * Builds a TSMOKey from the server ID and the MO-type and instance bucket keys, creates its
	 * status map if absent, and adds the status counts into it.
	 */
	private void parseMotype(Bucket motypeIdBucket, Map<TSMOKey, Map<String, List<EventSeverityTO>>> allTSMOsToEventsMap, int serverID) {
		Terms instTerm = motypeIdBucket.getAggregations().get("event_count_per_inst");
		Collection<Bucket> instIdBuckets = instTerm.getBuckets();
		instIdBuckets.stream().forEach(instIdBucket -> {
			LOGGER.debug(() -> {
				return "->Instance id details: " + instIdBucket.getKey() + " : " + instIdBucket.getDocCount();
			});
			int motypeid = Integer.valueOf(motypeIdBucket.getKey());
			int instId = Integer.valueOf(instIdBucket.getKey());
			// Uses the same (server, MO type, instance) triple that group members carry, so
			// lookups from instanceKeys match these entries.
			TSMOKey tsmoKey = new TSMOKey(serverID, new MOKey(motypeid, instId));

			Map<String, List<EventSeverityTO>> statusMap = allTSMOsToEventsMap.get(tsmoKey);
			if (statusMap == null) {
				statusMap = new HashMap<String, List<EventSeverityTO>>();
				allTSMOsToEventsMap.put(tsmoKey, statusMap);
			}
			parseStatus(instIdBucket, statusMap);

		});

	}

	/**
	 * Returns true only when userDetails has exactly one '@' split into two parts, the tenant
	 * matches the fixed realm name, and at least one role of the user's authorization profiles is
	 * a super-admin role. Every other path returns false.
	 */
	public boolean isSuperAdminUser(String userDetails) {

		String[] userDetailsSplit = null;
		// A null value or one without '@' is rejected at once and logged at debug level.
		if (userDetails != null && userDetails.indexOf("@") != -1) {
			userDetailsSplit = userDetails.split("@");
			// Splitting 'user@tenant' gives two parts. 'a@b@c' gives three and is rejected, and
			// 'user@' gives one part because trailing empty strings are removed.
			if (userDetailsSplit.length != 2) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("User detail is wrong{" + userDetails + "}");
				}
				return false;
			}
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("User detail is wrong{" + userDetails + "}");
			}
			return false;
		}

		// Read properties of caller
		String userName = userDetailsSplit[0].trim();
		String tenantName = userDetailsSplit[1].trim();

		// Get the authorization manager
		if (tenantName != null && tenantName.equalsIgnoreCase("BmcRealm")) {
			// Only the single fixed realm, compared ignoring case, is checked; any other tenant
			// returns false below without contacting the authorization manager.
			String TSIM_COMPONENT_TYPE = "infrastructure";
			IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getInstance().getAuthorizationManager();
			List<AuthorizationProfile> authProfile = null;
			try {
				authProfile = authorizationManager.getAuthProfile(userName, tenantName, TSIM_COMPONENT_TYPE);
			} catch (AuthorizationManagerException ame) {
				Object[] objArray = { userName, tenantName };
				LOGGER.error("BMC_TS-PL000072E", objArray);
			}

			if (authProfile != null) {
				// Collects the roles of every profile, skipping profiles with a null or empty role
				// list.
				List<Role> roles = new ArrayList<Role>();
				authProfile.forEach(profile -> {
					if (profile.getRoles() != null && !profile.getRoles().isEmpty()) {
						roles.addAll(profile.getRoles());
					}

				});

				// An empty role list gives false; one super-admin role among all the profiles is
				// enough for true.
				return roles.stream().anyMatch(role -> role.isSuperAdmin());
			}

		}

		return false;
	}

	/**
	 * Appends the devices and MOs associated with the group, then recurses depth-first into each
	 * child group using the same output lists. The lists are not de-duplicated, so a device
	 * reached through two child groups is added twice.
	 */
	private void getRecursiveDevicesAndInstances(String userName, Group group, List devicesList, List moList) {
		List<Device> tmpDevices = GroupsDao.getInstance().getAssociatedDevices(userName, group);
		if (tmpDevices != null && tmpDevices.size() > 0) {
			devicesList.addAll(tmpDevices);
		}

		List<MO> tmpMOs = GroupsDao.getInstance().getAssociatedInstances(userName, group);
		if (tmpMOs != null && tmpMOs.size() > 0) {
			moList.addAll(tmpMOs);
		}

		List<Group> childGroupsList = null;
		int serverId = group.getServerid();
		// A server ID of 0 takes the children from the link cache; otherwise each child key is
		// resolved with the user's access rights.
		if (serverId == 0) {
			childGroupsList = GroupsDao.getInstance().getChildgroupsFromLinkCache(group);
		} else {
			childGroupsList = new ArrayList<Group>();
			List<GroupKey> childGroupKeys = group.getChildGroups();
			if (childGroupKeys != null) {
				for (GroupKey childGroupKey : childGroupKeys) {
					// Child keys that resolve to null are skipped, so the recursion does not
					// descend into them.
					Group childGroup = GroupsDao.getInstance().getGroupWithFullRBAC(userName, childGroupKey);
					if (childGroup != null) {
						childGroupsList.add(childGroup);
					}
				}
			}
		}

		if (childGroupsList != null && childGroupsList.size() > 0) {
			for (Group childGroup : childGroupsList) {
				getRecursiveDevicesAndInstances(userName, childGroup, devicesList, moList);
			}
		}

	}

	/**
	 * For every group in the map, walks its descendants and adds their status counts into that
	 * group's own map. Ancestor maps therefore include the descendants' events, while descendant
	 * maps are left unchanged.
	 */
	private void updateEventsWithHierarchyGroupData(Map<Group, Map<String, List<EventSeverityTO>>> groupsToEventsMap) {

		Set<Group> grpSet = groupsToEventsMap.keySet();
		for (Group group : grpSet) {
			// Passes false so the starting group does not add its own counts into itself; only
			// descendants reached by recursion are merged.
			updateAllEvents(group, groupsToEventsMap, groupsToEventsMap.get(group), false);
		}
	}

	/**
	 * statusMap is the map of the top-level group and is passed unchanged down the recursion. Each
	 * descendant that has a non-empty entry in groupsToEventsMap merges its status entries into
	 * that map.
	 */
	private void updateAllEvents(Group group, Map<Group, Map<String, List<EventSeverityTO>>> groupsToEventsMap, Map<String, List<EventSeverityTO>> statusMap, boolean update) {
		if (group != null) {
			Map<String, List<EventSeverityTO>> groupCardDetails = groupsToEventsMap.get(group);

			if (groupCardDetails != null && groupCardDetails.size() > 0) {
				// The flag is false only at the top call; every recursive call passes true.
				if (update) {
					for (Map.Entry<String, List<EventSeverityTO>> entry : groupCardDetails.entrySet()) {
						updateGroupCard(entry, statusMap);
					}
				}

			}
			List<GroupKey> childGroups = group.getChildGroups();
			if (childGroups == null || childGroups.size() == 0) {
				return;
			} else {
				for (GroupKey groupKey : childGroups) {
					// Child groups are re-read through the DAO; a null result ends the recursion
					// on that branch.
					Group childGroup = GroupsDao.getInstance().getGroup(groupKey);
					updateAllEvents(childGroup, groupsToEventsMap, statusMap, true);
				}

			}
		}
	}

	/**
	 * Adds one child status entry into the parent map. If the parent already has a non-empty list
	 * for the status, each parent severity adds the count of the first child severity with the
	 * same name, ignoring case. Otherwise the child's severities become the parent list.
	 */
	private void updateGroupCard(Map.Entry<String, List<EventSeverityTO>> entry, Map<String, List<EventSeverityTO>> statusMap) {

		List<EventSeverityTO> parentSeverityList = statusMap.get(entry.getKey());
		if (null != parentSeverityList && parentSeverityList.size() > 0) {
			for (EventSeverityTO parentSeverityTO : parentSeverityList) {
				for (EventSeverityTO eventSeveritychild : entry.getValue()) {
					// Example: parent OPEN [CRITICAL 2] and child OPEN [critical 3, MAJOR 1] give
					// CRITICAL 5. A child severity with no parent entry of that name is not added
					// to the list in this branch.
					if (parentSeverityTO.getSeverity().equalsIgnoreCase(eventSeveritychild.getSeverity())) {
						parentSeverityTO.setCount(parentSeverityTO.getCount() + eventSeveritychild.getCount());
						break;
					}

				}
			}
		} else {
			// Covers both a missing status and an existing empty list; an empty list is filled in
			// place and put back under the same key.
			if (null == parentSeverityList)
				parentSeverityList = new ArrayList<EventSeverityTO>();
			for (EventSeverityTO eventSeveritychild : entry.getValue()) {
				// The child's EventSeverityTO objects are added by reference, so later sums into
				// this status change the same objects held by the child group.
				parentSeverityList.add(eventSeveritychild);
			}
			statusMap.put(entry.getKey(), parentSeverityList);
		}

	}

	/**
	 * Parses a response built by the three-argument getGroupAggregationBuilder into the group's
	 * status map. Host-ID buckets count only when the ID is listed for that server in
	 * deviceIDListMap, and instance buckets only when listed in instanceServerMap. All host-name
	 * buckets from the dnsFilter branch are counted.
	 */
	private void parseGroupData(Group group, SearchResponse response, Map<Integer, List<Integer>> deviceIDListMap, Map<Integer, List<Integer>> instanceServerMap,
			Map<Group, Map<String, List<EventSeverityTO>>> groupsToEventsMap) {

		Terms terms = response.getAggregations().get("event_count_per_server");
		Collection<Bucket> serverIdBuckets = terms.getBuckets();
		Map<String, List<EventSeverityTO>> groupMap = groupsToEventsMap.get(group);
		// The map is stored before the buckets are walked, so the groupsToEventsMap.get(group)
		// calls below return this same non-null map.
		if (groupMap == null) {
			groupMap = new HashMap<String, List<EventSeverityTO>>();

		}
		groupsToEventsMap.put(group, groupMap);
		serverIdBuckets.stream().forEach(serverIdBucket -> {
			InternalFilter filterTerms = serverIdBucket.getAggregations().get("hostidFilter");
			Terms deviceTerm = filterTerms.getAggregations().get("event_count_per_device_id");
			Collection<Bucket> deviceIdBuckets = deviceTerm.getBuckets();
			deviceIdBuckets.stream().forEach(deviceIdBucket -> {
				try {

					// A server with no listed host IDs gives a null list; the exception is caught
					// and only that bucket is skipped.
					List<Integer> hostIDBucket = deviceIDListMap.get(Integer.parseInt(serverIdBucket.getKey()));
					if (hostIDBucket.contains(Integer.parseInt(deviceIdBucket.getKey()))) {
						parseDeviceIDStatus(deviceIdBucket, group, groupsToEventsMap.get(group));
					} // if device ID's match

				} catch (Exception e) {
					LOGGER.debug("Error in parseGroupData() for device " + deviceIdBucket.getKey() + " for group " + group.getGroupName() + " server ID " + serverIdBucket.getKey());
				}
			});
			// Clears each bucket collection once it has been read; this changes the collections
			// held by the response.
			deviceIdBuckets.clear();
			filterTerms = serverIdBucket.getAggregations().get("dnsFilter");
			deviceTerm = filterTerms.getAggregations().get("event_count_per_device_dns");
			Collection<Bucket> deviceDnsBuckets = deviceTerm.getBuckets();
			// These buckets are counted without a list check; the group's DNS names are expected
			// to be restricted by the dnsFilter in the query.
			deviceDnsBuckets.stream().forEach(deviceDnsBucket -> {
				parseDNSStatus(deviceDnsBucket, group, groupsToEventsMap.get(group));
			});
			deviceDnsBuckets.clear();
			filterTerms = serverIdBucket.getAggregations().get("instanceidFilter");
			Terms instanceTerms = filterTerms.getAggregations().get("event_count_per_inst");
			Collection<Bucket> instanceStatusBuckets = instanceTerms.getBuckets();
			instanceStatusBuckets.stream().forEach(instanceBucket -> {
				try {
					List<Integer> instanceList = instanceServerMap.get(Integer.parseInt(serverIdBucket.getKey()));
					// Same per-server membership rule as the host-ID check, applied to instance
					// IDs.
					if (instanceList.contains(Integer.parseInt(instanceBucket.getKey()))) {
						parseInstanceCountStatus(instanceBucket, group, groupsToEventsMap.get(group));
					}
				} catch (Exception e) {
					LOGGER.debug("Error in parseGroupData() for instance " + instanceBucket.getKey() + " for group " + group.getGroupName() + " server ID " + serverIdBucket.getKey());
				}
			});
			instanceStatusBuckets.clear();
		});
		serverIdBuckets.clear();
	}

	/**
	 * Reads the event_count_per_status buckets of one instance bucket and adds their severity
	 * counts into eventStatusMap, creating each status list when it is absent.
	 */
	private void parseInstanceCountStatus(Bucket instanceBucket, Group group, Map<String, List<EventSeverityTO>> eventStatusMap) {
		Terms terms = instanceBucket.getAggregations().get("event_count_per_status");
		Collection<Bucket> statusBuckets = terms.getBuckets();
		statusBuckets.stream().forEach(statusBucket -> {

			List<EventSeverityTO> severityList = eventStatusMap.get(statusBucket.getKey());
			if (severityList == null) {
				severityList = new ArrayList<EventSeverityTO>();
				eventStatusMap.put(statusBucket.getKey(), severityList);
			}
			parseSeverity(severityList, statusBucket);

		});
		statusBuckets.clear();

	}

	/**
	 * Unlike the other overload, this one reads event_count_per_inst under the given bucket and
	 * uses each child bucket's key as the status key, passing that bucket on to parseSeverity.
	 */
	private void parseInstanceCountStatus(Bucket instanceBucket, Map<String, List<EventSeverityTO>> eventStatusMap) {
		Terms terms = instanceBucket.getAggregations().get("event_count_per_inst");
		Collection<Bucket> statusBuckets = terms.getBuckets();
		statusBuckets.stream().forEach(statusBucket -> {

			List<EventSeverityTO> severityList = eventStatusMap.get(statusBucket.getKey());
			if (severityList == null) {
				severityList = new ArrayList<EventSeverityTO>();
				eventStatusMap.put(statusBucket.getKey(), severityList);
			}
			parseSeverity(severityList, statusBucket);

		});
		statusBuckets.clear();

	}

	/**
	 * Uses the same status-then-severity merge as parseDeviceIDStatus, applied to a bucket from
	 * the event_count_per_device_dns branch.
	 */
	private void parseDNSStatus(Bucket deviceDnsBucket, Group group, Map<String, List<EventSeverityTO>> eventStatusMap) {

		Terms terms = deviceDnsBucket.getAggregations().get("event_count_per_status");
		Collection<Bucket> statusBuckets = terms.getBuckets();
		statusBuckets.stream().forEach(statusBucket -> {

			List<EventSeverityTO> severityList = eventStatusMap.get(statusBucket.getKey());
			if (severityList == null) {
				severityList = new ArrayList<EventSeverityTO>();
				eventStatusMap.put(statusBucket.getKey(), severityList);
			}
			parseSeverity(severityList, statusBucket);
		});
	}

	/**
	 * Adds the status and severity counts of one host-ID bucket into eventStatusMap, creating each
	 * status list on first sight.
	 */
	private void parseDeviceIDStatus(Bucket deviceIdBucket, Group group, Map<String, List<EventSeverityTO>> eventStatusMap) {
		Terms terms = deviceIdBucket.getAggregations().get("event_count_per_status");
		Collection<Bucket> statusBuckets = terms.getBuckets();
		statusBuckets.stream().forEach(statusBucket -> {

			List<EventSeverityTO> severityList = eventStatusMap.get(statusBucket.getKey());
			if (severityList == null) {
				severityList = new ArrayList<EventSeverityTO>();
				eventStatusMap.put(statusBucket.getKey(), severityList);
			}
			parseSeverity(severityList, statusBucket);
		});
	}

	/**
	 * Adds each severity bucket's doc count into severityList, matching severity names ignoring
	 * case, so 'critical' and 'CRITICAL' share one entry.
	 */
	private void parseSeverity(List<EventSeverityTO> severityList, Bucket statusBucket) {
		Terms terms = statusBucket.getAggregations().get("event_count_per_severity");
		Collection<Bucket> severityBuckets = terms.getBuckets();
		severityBuckets.stream().forEach(severityBucket -> {

			EventSeverityTO evSevTP = null;
			// The parallel stream only searches the list; the add or update happens afterwards on
			// the calling thread.
			Optional<EventSeverityTO> optEvSevTO = severityList.parallelStream().filter(evnSevto -> severityBucket.getKey().equalsIgnoreCase(evnSevto.getSeverity())).findFirst();
			if (!optEvSevTO.isPresent()) {
				evSevTP = new EventSeverityTO();
				evSevTP.setSeverity(severityBucket.getKey());
				// The doc count is a long and is cast to int before it is stored.
				evSevTP.setCount((int) severityBucket.getDocCount());
				severityList.add(evSevTP);
			} else {
				evSevTP = optEvSevTO.get();
				evSevTP.setCount(evSevTP.getCount() + (int) severityBucket.getDocCount());
			}

		});

	}

	/**
	 * Builds the tree server, MO type, instance filter, instance, status, severity. The filter is
	 * placed below the MO-type level so that only requested instance IDs produce instance buckets.
	 */
	private AbstractAggregationBuilder getInstanceAggregationBuilder(Map<Integer, List<Integer>> instanceServerMap) {

		Set<Integer> instanceIDList = new HashSet<Integer>();
		for (Entry<Integer, List<Integer>> entry : instanceServerMap.entrySet()) {
			instanceIDList.addAll(entry.getValue());
		}

		// Filters pn_object_id on the set of all requested IDs; the set removes duplicate IDs that
		// appear under several servers.
		TermsFilterBuilder selectedInstanceIdFilter = new TermsFilterBuilder("pn_object_id", instanceIDList);

		AndFilterBuilder instfb = new AndFilterBuilder();

		instfb.add(FilterBuilders.boolFilter().must(selectedInstanceIdFilter));

		AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
		AbstractAggregationBuilder statusAggBuilder = AggregationBuilders.terms("event_count_per_status").field("status").size(200000000)
				.subAggregation(severityAggBuilder);
		// The filter aggregation keeps its name instanceidFilter, which the parser in
		// getInstanceSummaryDetails looks up by that exact string.
		AbstractAggregationBuilder instanceidfilter = AggregationBuilders.filter("instanceidFilter").filter(instfb);
		AbstractAggregationBuilder instAggBuilder = AggregationBuilders.terms("event_count_per_inst").field("pn_object_id").size(200000000)
				.subAggregation(statusAggBuilder);
		((FilterAggregationBuilder) instanceidfilter).subAggregation(instAggBuilder);
		AbstractAggregationBuilder motypeidAggBuilder = AggregationBuilders.terms("instance_count_per_motypeid").field("pn_object_class_id").size(200000000)
				.subAggregation(instanceidfilter);
		AbstractAggregationBuilder serverAggBuilder = AggregationBuilders.terms("event_count_per_server").field("serverID").size(200000000)
				.subAggregation(motypeidAggBuilder);

		return serverAggBuilder;

	}

	/**
	 * Builds a per-server tree with three sibling filter branches (host ID, host name, instance
	 * ID), each ending in status and severity terms. These are the names parseGroupData reads:
	 * hostidFilter, dnsFilter and instanceidFilter.
	 */
	private AbstractAggregationBuilder getGroupAggregationBuilder(Map<Integer, List<Integer>> deviceIDListMap, List<String> deviceDNSList,
			Map<Integer, List<Integer>> instanceServerMap) {
		Set<Integer> instanceIDList = new HashSet<Integer>();
		for (Entry<Integer, List<Integer>> entry : instanceServerMap.entrySet()) {
			instanceIDList.addAll(entry.getValue());
		}
		Set<Integer> hostIDList = new HashSet<Integer>();
		for (Entry<Integer, List<Integer>> entry : deviceIDListMap.entrySet()) {
			hostIDList.addAll(entry.getValue());
		}
		// Matches events whose mc_host_id is the string '0'; together with the exists filter it
		// separates events that have a usable host ID from those that do not.
		TermsFilterBuilder hostIdZero = new TermsFilterBuilder("mc_host_id", "0");

		TermsFilterBuilder selectedHostIdFilter = new TermsFilterBuilder("mc_host_id", hostIDList);

		TermsFilterBuilder selectedHostDNSs = new TermsFilterBuilder("mc_host", deviceDNSList);

		ExistsFilterBuilder exists = new ExistsFilterBuilder("mc_host_id");

		TermsFilterBuilder selectedInstanceIdFilter = new TermsFilterBuilder("pn_object_id", instanceIDList);

		AndFilterBuilder instfb = new AndFilterBuilder();

		instfb.add(FilterBuilders.boolFilter().must(selectedInstanceIdFilter));

		OrFilterBuilder ofb = new OrFilterBuilder();

		ofb.add(FilterBuilders.boolFilter().mustNot(exists));
		ofb.add(hostIdZero);

		AndFilterBuilder oofb = new AndFilterBuilder();

		oofb.add(FilterBuilders.boolFilter().must(selectedHostDNSs));

		AndFilterBuilder afb = new AndFilterBuilder();

		// An event enters the host-ID branch only if mc_host_id exists, is not '0', and is one of
		// the group's host IDs.
		afb.add(exists);
		afb.add(FilterBuilders.boolFilter().mustNot(hostIdZero));
		afb.add(FilterBuilders.boolFilter().must(selectedHostIdFilter));

		AbstractAggregationBuilder dnsfilter = AggregationBuilders.filter("dnsFilter").filter(ofb).filter(oofb);
		AbstractAggregationBuilder hostidfilter = AggregationBuilders.filter("hostidFilter").filter(afb);
		// The instance branch matches any event whose pn_object_id is among the selected
		// instances, so one event can also be counted in a host branch.
		AbstractAggregationBuilder instanceidfilter = AggregationBuilders.filter("instanceidFilter").filter(instfb);

		AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
		AbstractAggregationBuilder statusAggBuilder = AggregationBuilders.terms("event_count_per_status").field("status").size(200000000)
				.subAggregation(severityAggBuilder);
		AbstractAggregationBuilder instAggBuilder = AggregationBuilders.terms("event_count_per_inst").field("pn_object_id").size(200000000)
				.subAggregation(statusAggBuilder);
		((FilterAggregationBuilder) instanceidfilter).subAggregation(instAggBuilder);

		// One status builder object is attached under the instance, host-ID and host-name levels,
		// so all three produce the same status and severity sub-tree.
		AbstractAggregationBuilder deviceIDAggBuilder = AggregationBuilders.terms("event_count_per_device_id").field("mc_host_id").size(200000000)
				.subAggregation(statusAggBuilder);
		((FilterAggregationBuilder) hostidfilter).subAggregation(deviceIDAggBuilder);
		AbstractAggregationBuilder deviceDNSAggBuilder = AggregationBuilders.terms("event_count_per_device_dns").field("mc_host").size(200000000)
				.subAggregation(statusAggBuilder);
		((FilterAggregationBuilder) dnsfilter).subAggregation(deviceDNSAggBuilder);
		// Attaches all three filter branches under each server bucket, which lets one query serve
		// the device and instance paths together.
		AbstractAggregationBuilder serverAggBuilder = AggregationBuilders.terms("event_count_per_server").field("serverID").size(200000000)
				.subAggregation(hostidfilter).subAggregation(dnsfilter).subAggregation(instanceidfilter);

		return serverAggBuilder;

	}

	/**
	 * Wraps the whole tree in a filter named serverID restricted to serverIDs. Under each server
	 * it builds two branches, host name then status then severity, and MO type then instance then
	 * status then severity. Both parsers in getAllGroupEventSummaryDetails read this shape.
	 */
	private AbstractAggregationBuilder getGroupAggregationBuilder(List<Integer> serverIDs) {

		TermsFilterBuilder selectedServerIdsFilter = new TermsFilterBuilder("serverID", serverIDs);

		AndFilterBuilder serverIdfb = new AndFilterBuilder();

		serverIdfb.add(FilterBuilders.boolFilter().must(selectedServerIdsFilter));

		// The outer filter carries the name serverID, which is the lookup key used by
		// parseResponseForAllDevice and parseResponseForAllMotypes.
		AbstractAggregationBuilder serverIdfilter = AggregationBuilders.filter("serverID").filter(serverIdfb);

		AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
		AbstractAggregationBuilder statusAggBuilder = AggregationBuilders.terms("event_count_per_status").field("status").size(200000000)
				.subAggregation(severityAggBuilder);
		AbstractAggregationBuilder instAggBuilder = AggregationBuilders.terms("event_count_per_inst").field("pn_object_id").size(200000000)
				.subAggregation(statusAggBuilder);
		AbstractAggregationBuilder motypeAggBuilder = AggregationBuilders.terms("event_count_per_motypeid").field("pn_object_class_id").size(200000000)
				.subAggregation(instAggBuilder);

		AbstractAggregationBuilder deviceDNSAggBuilder = AggregationBuilders.terms("event_count_per_device_dns").field("mc_host").size(200000000)
				.subAggregation(statusAggBuilder);
		// Both branches sit under the same server bucket, so a single response feeds both the
		// device-by-DNS map and the TSMOKey map.
		AbstractAggregationBuilder serverAggBuilder = AggregationBuilders.terms("event_count_per_server").field("serverID").size(200000000)
				.subAggregation(deviceDNSAggBuilder).subAggregation(motypeAggBuilder);
		((FilterAggregationBuilder) serverIdfilter).subAggregation(serverAggBuilder);
		return serverIdfilter;

	}

	/**
	 * Looks up a device by host ID (MO type 1) or, when isDNS is set, by DNS name.
	 */
	private Device getTSPSDevice(String serverID, String hostID, boolean isDNS) {
		// Returns null when the DAO has no such device. The host-ID path parses both strings as
		// int and throws NumberFormatException on text that is not numeric.
		Device device = null;
		if (!isDNS) {
			// Combines the server and host ID into a device key for the DAO lookup.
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
	 * Reads the DEVICE tree, where event_count_per_server is at the top level with no filter
	 * wrapper, and hands each server bucket to the DNS parser that resolves devices.
	 */
	private void parseResponseForAllDevice(SearchResponse response, Map<Device, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap, List<Device> allDevicesList) {
		Terms terms = response.getAggregations().get("event_count_per_server");
		Collection<Bucket> serverIdBuckets = terms.getBuckets();
		serverIdBuckets.stream().forEach(serverIdBucket -> {
			LOGGER.debug(() -> {
				return "Server details: " + serverIdBucket.getKey() + " : " + serverIdBucket.getDocCount();
			});
			parseDeviceDNS(serverIdBucket, allDeviceToEventsMap, allDevicesList);

		});

	}

	/**
	 * Reads the hostidFilter branch from buildGroupAggOnStatusAndSeverity, resolves each host ID
	 * to a Device, and counts only devices present in allDevicesList.
	 */
	private void parseDeviceIds(Bucket serverIdBucket, Map<Device, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap, List<Device> allDevicesList) {
		InternalFilter filterTerms = serverIdBucket.getAggregations().get("hostidFilter");
		Terms deviceTerm = filterTerms.getAggregations().get("event_count_per_device_id");
		Collection<Bucket> deviceIdBuckets = deviceTerm.getBuckets();
		deviceIdBuckets.stream().forEach(deviceIdBucket -> {
			LOGGER.debug(() -> {
				return "->Device id details: " + deviceIdBucket.getKey() + " : " + deviceIdBucket.getDocCount();
			});
			Device device = getTSPSDevice(serverIdBucket.getKey(), deviceIdBucket.getKey(), false);
			if (device != null) {
				// Membership depends on Device.equals, so the DAO's object must compare equal to
				// the caller's list entry.
				if (allDevicesList.contains(device)) {
					Map<String, List<EventSeverityTO>> statusMap = allDeviceToEventsMap.get(device);
					if (statusMap == null) {
						statusMap = new HashMap<String, List<EventSeverityTO>>();
						allDeviceToEventsMap.put(device, statusMap);
					}
					parseStatus(deviceIdBucket, statusMap);
				}

			}

		});

	}

	/**
	 * Resolves each host-name bucket to a Device by DNS name. Buckets whose name does not resolve,
	 * or whose device is not in allDevicesList, are ignored.
	 */
	private void parseDeviceDNS(Bucket serverIdBucket, Map<Device, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap, List<Device> allDevicesList) {
		Terms deviceTerm = serverIdBucket.getAggregations().get("event_count_per_device_dns");
		Collection<Bucket> deviceIdBuckets = deviceTerm.getBuckets();
		deviceIdBuckets.stream().forEach(deviceIdBucket -> {
			LOGGER.debug(() -> {
				return "->Device id details: " + deviceIdBucket.getKey() + " : " + deviceIdBucket.getDocCount();
			});
			// The DNS lookup does not use the server ID, so one host name seen under two servers
			// resolves to the same device and its counts are summed.
			Device device = getTSPSDevice(serverIdBucket.getKey(), deviceIdBucket.getKey(), true);
			if (device != null) {
				if (allDevicesList.contains(device)) {
					Map<String, List<EventSeverityTO>> statusMap = allDeviceToEventsMap.get(device);
					if (statusMap == null) {
						statusMap = new HashMap<String, List<EventSeverityTO>>();
						allDeviceToEventsMap.put(device, statusMap);
					}
					parseStatus(deviceIdBucket, statusMap);

				}

			}

		});

	}

	/**
	 * Keys results by the raw host-name string with no device lookup or list check;
	 * getAllGroupEventSummaryDetails later picks the names it needs.
	 */
	private void parseDeviceDNS(Bucket serverIdBucket, Map<String, Map<String, List<EventSeverityTO>>> allDeviceToEventsMap) {
		Terms deviceTerm = serverIdBucket.getAggregations().get("event_count_per_device_dns");
		Collection<Bucket> deviceDNSBuckets = deviceTerm.getBuckets();
		deviceDNSBuckets.stream().forEach(deviceDNSBucket -> {
			LOGGER.debug(() -> {
				return "->Device  details: " + deviceDNSBucket.getKey() + " : " + deviceDNSBucket.getDocCount();
			});

			Map<String, List<EventSeverityTO>> statusMap = allDeviceToEventsMap.get(deviceDNSBucket.getKey());
			if (statusMap == null) {
				statusMap = new HashMap<String, List<EventSeverityTO>>();
				allDeviceToEventsMap.put(deviceDNSBucket.getKey(), statusMap);
			}
			parseStatus(deviceDNSBucket, statusMap);

		});

	}

	/**
	 * For each status bucket, finds or creates the list for that status key, then adds the
	 * severity counts into it; calling it again for the same map accumulates counts.
	 */
	private void parseStatus(Bucket deviceIdBucket, Map<String, List<EventSeverityTO>> statusMap) {
		Terms terms = deviceIdBucket.getAggregations().get("event_count_per_status");
		Collection<Bucket> statusBuckets = terms.getBuckets();
		statusBuckets.stream().forEach(statusBucket -> {
			LOGGER.debug(() -> {
				return "--------->Status : " + statusBucket.getKey() + " : " + statusBucket.getDocCount();
			});
			List<EventSeverityTO> severityList = statusMap.get(statusBucket.getKey());
			if (severityList == null) {
				severityList = new ArrayList<EventSeverityTO>();
				statusMap.put(statusBucket.getKey(), severityList);
			}
			parseSeverity(statusBucket, severityList);

		});

	}

	/**
	 * Same accumulation as the other parseSeverity overload, except that severity names are
	 * matched with case-sensitive equals, so 'critical' and 'CRITICAL' stay as separate entries
	 * here.
	 */
	private void parseSeverity(Bucket statusBucket, List<EventSeverityTO> severityList) {
		Terms terms = statusBucket.getAggregations().get("event_count_per_severity");
		Collection<Bucket> severityBuckets = terms.getBuckets();
		severityBuckets.stream().forEach(severityBucket -> {
			EventSeverityTO targetdto = null;
			for (EventSeverityTO eto : severityList) {
				if (eto.getSeverity().equals(severityBucket.getKey())) {
					targetdto = eto;
					break;
				}
			}
			if (targetdto == null) {
				// A new entry starts with the bucket's doc count, cast from long to int.
				targetdto = new EventSeverityTO(severityBucket.getKey(), (int) severityBucket.getDocCount());
				severityList.add(targetdto);
			} else {
				// The sum is computed as a long and then cast back to int.
				targetdto.setCount((int) (targetdto.getCount() + severityBucket.getDocCount()));
			}

		});

	}

	/**
	 * Selects which cached aggregation tree getAggregationBuilder returns.
	 */
	static enum AGGREGATOR_TYPE {
		DEVICE, GROUP, INSTANCE
	}

	/**
	 * Static cache shared by every caller; each type's builder is created once and the same object
	 * is returned afterwards.
	 */
	private static Map<AGGREGATOR_TYPE, AbstractAggregationBuilder> aggregatorBuilderMap = new HashMap<AGGREGATOR_TYPE, AbstractAggregationBuilder>();

	/**
	 * Returns the cached aggregation builder for the given type, building it on first use.
	 */
	private static AbstractAggregationBuilder getAggregationBuilder(AGGREGATOR_TYPE aggType) {

		// Each case builds its tree only when the map has no value for that type and then returns
		// the stored entry.
		switch (aggType) {
		case DEVICE:
			if (aggregatorBuilderMap.get(aggType) == null) {
				aggregatorBuilderMap.put(aggType, buildDeviceAggOnStatusAndSeverity());
			}
			return aggregatorBuilderMap.get(aggType);
		case GROUP:
			if (aggregatorBuilderMap.get(aggType) == null) {
				aggregatorBuilderMap.put(aggType, buildGroupAggOnStatusAndSeverity());
			}
			return aggregatorBuilderMap.get(aggType);
		case INSTANCE:
			if (aggregatorBuilderMap.get(aggType) == null) {
				aggregatorBuilderMap.put(aggType, buildInstanceAggOnStatusAndSeverity());
			}
			return aggregatorBuilderMap.get(aggType);
		default:
			return null;

		}

	}

	private static AbstractAggregationBuilder buildInstanceAggOnStatusAndSeverity() {

		return null;
	}

	/**
	 * Builds a per-server tree where events with a usable mc_host_id are bucketed by host ID and
	 * the others by host name, each then by status and severity. Instance buckets sit alongside
	 * both host branches without a filter.
	 */
	private static AbstractAggregationBuilder buildGroupAggOnStatusAndSeverity() {

		TermsFilterBuilder hostIdZero = new TermsFilterBuilder("mc_host_id", "0");

		ExistsFilterBuilder exists = new ExistsFilterBuilder("mc_host_id");

		OrFilterBuilder ofb = new OrFilterBuilder();

		// The two filters are complementary: dnsFilter takes events where mc_host_id is missing or
		// '0', and hostidFilter takes events where it exists and is not '0', so each event lands
		// in exactly one host branch.
		ofb.add(FilterBuilders.boolFilter().mustNot(exists));
		ofb.add(hostIdZero);

		AndFilterBuilder afb = new AndFilterBuilder();

		afb.add(exists);

		afb.add(FilterBuilders.boolFilter().mustNot(hostIdZero));

		AbstractAggregationBuilder dnsfilter = AggregationBuilders.filter("dnsFilter").filter(ofb);
		AbstractAggregationBuilder hostidfilter = AggregationBuilders.filter("hostidFilter").filter(afb);

		AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
		AbstractAggregationBuilder statusAggBuilder = AggregationBuilders.terms("event_count_per_status").field("status").size(200000000)
				.subAggregation(severityAggBuilder);
		// The instance terms are not under a filter, so every event with a pn_object_id is also
		// counted here, in addition to its host branch.
		AbstractAggregationBuilder instAggBuilder = AggregationBuilders.terms("event_count_per_inst").field("pn_object_id").size(200000000)
				.subAggregation(statusAggBuilder);
		AbstractAggregationBuilder deviceIDAggBuilder = AggregationBuilders.terms("event_count_per_device_id").field("mc_host_id").size(200000000)
				.subAggregation(statusAggBuilder);
		((FilterAggregationBuilder) hostidfilter).subAggregation(deviceIDAggBuilder);
		AbstractAggregationBuilder deviceDNSAggBuilder = AggregationBuilders.terms("event_count_per_device_dns").field("mc_host").size(200000000)
				.subAggregation(statusAggBuilder);
		((FilterAggregationBuilder) dnsfilter).subAggregation(deviceDNSAggBuilder);
		AbstractAggregationBuilder serverAggBuilder = AggregationBuilders.terms("event_count_per_server").field("serverID").size(200000000)
				.subAggregation(hostidfilter).subAggregation(dnsfilter).subAggregation(instAggBuilder);

		return serverAggBuilder;

	}

	/**
	 * Builds the tree server, host name, status, severity with no filter.
	 * prepareDeviceEventsCountOnStatusAndSeverity and the three-argument parseResponseForAllDevice
	 * use this shape.
	 */
	private static AbstractAggregationBuilder buildDeviceAggOnStatusAndSeverity() {

		AbstractAggregationBuilder severityAggBuilder = AggregationBuilders.terms("event_count_per_severity").field("severity").size(200000000);
		AbstractAggregationBuilder statusAggBuilder = AggregationBuilders.terms("event_count_per_status").field("status").size(200000000)
				.subAggregation(severityAggBuilder);
		AbstractAggregationBuilder deviceDNSAggBuilder = AggregationBuilders.terms("event_count_per_device_dns").field("mc_host").size(200000000)
				.subAggregation(statusAggBuilder);
		AbstractAggregationBuilder serverAggBuilder = AggregationBuilders.terms("event_count_per_server").field("serverID").size(200000000)
				.subAggregation(deviceDNSAggBuilder);

		return serverAggBuilder;

	}

}
