/*
 * Keeps a shared in-memory map of event-parent records keyed by parent ID, filled and written
 * through EsParentLookUpUtil, and keeps their group, application and service memberships current
 * as container lookup deltas arrive. Callers pass deltas to processLookupDelta, which only queues
 * them; a recurring scheduled task drains the queue, finds the affected devices, instances, CIs
 * and APM nodes, recomputes their memberships from ContainerLookupCache and rewrites each changed
 * parent with insertParent. Term add and remove requests are not applied here: they are wrapped in
 * a delayed CRUD DTO and handed to EventParentCRUDScheduler. The single instance is built during
 * class initialization, and building it starts the recurring task.
 */
package com.zaldetra.truesight.platform.advanced.event.cache;

import com.zaldetra.truesight.api.advanced.event.cache.EsParentLookUp;
import com.zaldetra.truesight.api.advanced.event.cache.dto.EsEventParentDTO;
import com.zaldetra.truesight.api.advanced.event.cache.dto.EventParentCRUDDTO;
import com.zaldetra.truesight.api.advanced.event.cache.util.AdvancedCoreEventUtil;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.instance.MODao;
import com.zaldetra.truesight.api.lookup.ContainerKeys;
import com.zaldetra.truesight.api.lookup.ContainerKeysDelta;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.lookup.ContainerLookupDelta;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.scheduler.TSSchedulerTask;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.platform.advanced.event.cache.util.AdvancedPfEventUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class EsParentLookUpImpl implements EsParentLookUp {

	/**
	 * Shared by the scheduler thread and every caller. ConcurrentHashMap lets run() iterate values
	 * while other threads insert or remove entries without a ConcurrentModificationException. The
	 * DTOs themselves are mutated in place, though, with no locking of their own.
	 */
	public static final Map<String, EsEventParentDTO> parentIdToEntityMap = new ConcurrentHashMap<String, EsEventParentDTO>();
	/**
	 * Unbounded, so offer in processLookupDelta never blocks and never rejects a delta.
	 */
	private static final BlockingQueue<ContainerLookupDelta> queue = new LinkedBlockingQueue<>();
	/**
	 * Static fields initialize in textual order. The queue and this task must come before impl,
	 * because the constructor hands schedulerTask to the scheduler; moving impl above them would
	 * schedule a null task.
	 */
	private static final GroupLookupDeltaProcessingTask schedulerTask = new GroupLookupDeltaProcessingTask(queue);
	private static final EsParentLookUpImpl impl = new EsParentLookUpImpl();
	/**
	 * Milliseconds added to the current time to set when a queued term CRUD request may start;
	 * read once at class load with a default of 2000.
	 */
	private static int delay = AppProperties.getInstance().getPropertyAsInt("eventparentcrudprocessdelay", 2000);

	/**
	 * Private so impl is the only instance; each construction starts its own TSTaskScheduler, so a
	 * second instance would run a second copy of the task on the same queue and map.
	 */
	private EsParentLookUpImpl() {
		// The repeat period comes from property eventparentcrudperiod with a default of 10 * 1000
		// ms.
		TSTaskScheduler t = new TSTaskScheduler(schedulerTask, 1000, AppProperties.getInstance().getPropertyAsInt("eventparentcrudperiod", 10 * 1000));// 1
																																							// sec
																																							// initial
																																							// delay
																																							// and
																																							// 10
																																							// sec
																																							// repeat
																																							// interval
		t.start();
	}

	public static EsParentLookUpImpl getInstance() {
		return impl;
	}

	@Override
	public void load() {
		// Populates the shared map in place.
		EsParentLookUpUtil.getParentDetailsFromEs(parentIdToEntityMap);
	}

	/**
	 * Answers from the in-memory map only, so it reflects whatever load and later inserts or
	 * clears have put there.
	 */
	public boolean isParentExist(String parentID) {
		return parentIdToEntityMap.containsKey(parentID);
	}

	@Override
	public void insertParent(EsEventParentDTO dto) {
		// Passes the map along so the utility can update the cached entry as well as the stored
		// record.
		EsParentLookUpUtil.insertParentIntoES(dto, parentIdToEntityMap);
	}

	/**
	 * With the default delay, a request made at time T is stamped to start at T + 2000 ms; the
	 * removal itself happens later in EventParentCRUDScheduler, not in this call.
	 */
	public void deleteAssociateTerm(ASSOCIATED_TERMS term, Set<String> termSet, Set<String> parentSet) {
		EventParentCRUDDTO pedto = new EventParentCRUDDTO();
		pedto.setAssociatedTerms(term);
		pedto.setMode(EventParentCRUDDTO.MODE.REMOVE_TERMS);
		pedto.setTermSet(termSet);
		pedto.setParentSet(parentSet);
		pedto.setStartTimeWithDelay(System.currentTimeMillis() + delay);
		EventParentCRUDScheduler.getInstance().addEventParentObj(pedto);
	}

	public void addAssociateTerm(ASSOCIATED_TERMS term, Set<String> termSet, Set<String> parentSet) {
		EventParentCRUDDTO pedto = new EventParentCRUDDTO();
		pedto.setAssociatedTerms(term);
		pedto.setMode(EventParentCRUDDTO.MODE.ADD_TERMS);
		pedto.setTermSet(termSet);
		pedto.setParentSet(parentSet);
		pedto.setStartTimeWithDelay(System.currentTimeMillis() + delay);
		EventParentCRUDScheduler.getInstance().addEventParentObj(pedto);
	}

	/**
	 * Nothing is applied here; the delta takes effect on the task's next run, up to one scheduler
	 * period later.
	 */
	public void processLookupDelta(ContainerLookupDelta lookupDelta) {
		queue.offer(lookupDelta);
	}

	/**
	 * Consumes queued lookup deltas and rewrites the parents they affect; runs on the scheduler
	 * thread created in the constructor.
	 */
	private static class GroupLookupDeltaProcessingTask extends TSSchedulerTask {

		BlockingQueue<ContainerLookupDelta> queue;

		public GroupLookupDeltaProcessingTask(BlockingQueue<ContainerLookupDelta> queue) {
			this.queue = queue;
		}

		/**
		 * First collects changed devices, instances and CIs across all drained deltas and handles
		 * auto-sync apps and APM nodes per delta, then recomputes device, instance and CI parents
		 * once each. Deduplicating through sets means a device changed in several deltas is
		 * rewritten once per run.
		 */
		public void run() {

			final Set<Device> deviceModified = new HashSet<Device>();
			final Set<MO> instModified = new HashSet<MO>();
			final Set<CIKey> cisModified = new HashSet<CIKey>();

			List<ContainerLookupDelta> containerDeltaArrived = new ArrayList<>();
			// Takes everything queued at this moment in one step; deltas offered while run() is
			// working wait for the next run.
			queue.drainTo(containerDeltaArrived);
			containerDeltaArrived.stream().forEach((ContainerLookupDelta lookupDelta) -> {

				Map<String, ContainerKeysDelta> devDelta = lookupDelta.getDevLookupDelta();
				// Only the device keys matter; the ContainerKeysDelta values are ignored, and DNS
				// names the DAO cannot resolve are skipped.
				devDelta.entrySet().stream().forEach((entry) -> {
					String devDNSName = entry.getKey();
					Optional<Device> deviceOpt = DevicesDao.getInstance().getDevice(devDNSName);
					if (deviceOpt.isPresent()) {
						Device device = deviceOpt.get();
						deviceModified.add(device);
					}
				});

				Map<String, ContainerKeysDelta> instDelta = lookupDelta.getInstLookupDelta();
				instDelta.entrySet().stream().forEach((Map.Entry<String, ContainerKeysDelta> entry) -> {
					String tsMoKeyStr = entry.getKey();
					// Each instance key string is parsed back to a TSMOKey; instances the DAO no
					// longer knows are dropped.
					TSMOKey instKey = TSMOKey.valueOf(tsMoKeyStr);
					Optional<MO> moOpt = MODao.getInstance().getMO("", instKey);
					if (moOpt.isPresent()) {
						MO mo = moOpt.get();
						instModified.add(mo);
					}
				});

				// ci
				cisModified.addAll(lookupDelta.getChangedCIs());
				// done for cis

				String eventDestSerId = lookupDelta.getEventDestinationServerId();
				// The auto-sync block needs a destination server ID because the parent key is that
				// ID followed by the app ID, for example "S1" and "A7" give "S1A7".
				if (eventDestSerId != null) {
					// auto sync apps
					lookupDelta.getAddedAutoSyncApps().stream().forEach((String appDBId) -> {
						Application app = ApplicationUtil.getApplicationForDBId(appDBId);
						String eventParentKey = eventDestSerId + app.getAppId();
						EsEventParentDTO eventParentDto = parentIdToEntityMap.get(eventParentKey);
						if (eventParentDto != null) {
							Set<String> apps = eventParentDto.getApplications();
							if (apps == null) {
								apps = new HashSet<String>();
								eventParentDto.setApplications(apps);
							}
							apps.add(appDBId);
							eventParentDto.setAppDBId(appDBId);
							getInstance().insertParent(eventParentDto);
						}
					});
				}
				// done for auto synch apps
				// APMNodes
				Map<String, ContainerKeysDelta> apmNodeDelta = lookupDelta.getApmNodeLookupDelta();
				apmNodeDelta.entrySet().stream().forEach((Map.Entry<String, ContainerKeysDelta> entry) -> {
					String apmNodeId = entry.getKey();
					ContainerKeysDelta conKeyDelta = entry.getValue();

					// Refresh the apps of the apmNode parent

					if (conKeyDelta != null && (conKeyDelta.getAddedAppKeys() != null || conKeyDelta.getRemovedAppKeys() != null)) {
						// APM node parents are keyed as destination server ID + "APMNODEID" + node
						// ID, e.g. "S1APMNODEID9".
						String apmNodeParentId = eventDestSerId + "APMNODEID" + apmNodeId;
						EsEventParentDTO eventParentDto = parentIdToEntityMap.get(apmNodeParentId);
						if (eventParentDto != null) {
							Set<String> appsDBId = eventParentDto.getApplications();
							if (appsDBId == null) {
								appsDBId = new HashSet<>();
								eventParentDto.setApplications(appsDBId);
							}
							// When the node ID is non-blank this replaces the application set with
							// the cache's current apps for the node, so the empty set created
							// above only survives for a blank ID.
							checkAndInsertParentForAPMNodes(apmNodeId, eventParentDto);

						}
					}

					// Add apps to associated devices with groups

					Map<String, Set<String>> devToAppsToUpdate = new HashMap<>();

					// Groups newly added apps by the device each one is associated with on this
					// APM node; apps with no device, or a blank device name, are left out.
					if (conKeyDelta != null && conKeyDelta.getAddedAppKeys() != null) {

						conKeyDelta.getAddedAppKeys().stream().forEach((app) -> {
							String deviceDnsName = ApplicationUtil.getDeviceAssociatedToAPMNode("", app, apmNodeId);
							if (deviceDnsName != null && deviceDnsName.trim().length() > 0) {
								Set<String> apps = devToAppsToUpdate.get(deviceDnsName);
								if (apps == null) {
									apps = new HashSet<>();
									devToAppsToUpdate.put(deviceDnsName, apps);
								}
								apps.add(app);
							}
						});

					}

					if (devToAppsToUpdate.keySet().size() > 0) {

						Set<String> devsAssocToAPMNodes = devToAppsToUpdate.keySet();
						// Scans every parent, but only device-level parents (no APM node ID) whose
						// device gained apps are changed, and only if they already have an
						// application set.
						parentIdToEntityMap.values().stream().forEach((EsEventParentDTO parentDto) -> {
							String devId = parentDto.getDeviceID();
							String apmNodeID = parentDto.getApmAppNodeId();
							if (devId != null && (apmNodeID == null || apmNodeID.trim().length() == 0)) {
								if (devsAssocToAPMNodes.contains(devId)) {
									if (parentDto.getApplications() != null) {
										if (devToAppsToUpdate.get(devId) != null) {
											parentDto.getApplications().addAll(devToAppsToUpdate.get(devId));
											getInstance().insertParent(parentDto);
										}
									}
								}
							}
						});
					}

					// Removed apps use the app ID from the delta's own map rather than
					// ApplicationUtil, giving key server ID + app ID + node ID, e.g. "S1" + "A7" +
					// "9" gives "S1A79".
					if (conKeyDelta != null && conKeyDelta.getRemovedAppKeys() != null) {
						Set<String> deletedApps = conKeyDelta.getRemovedAppKeys();
						deletedApps.stream().forEach((String appDBId) -> {
							String appId = lookupDelta.getAppDbIdToAppId().get(appDBId);
							String eventParentKey = eventDestSerId + appId + apmNodeId;
							EsEventParentDTO eventParentDto = parentIdToEntityMap.get(eventParentKey);
							if (eventParentDto != null) {
								if (eventParentDto.getApplications() != null) {
									eventParentDto.getApplications().remove(appDBId);
									getInstance().insertParent(eventParentDto);
								}

							}
						});
					}

					// Added apps use the same key format, resolved through ApplicationUtil.
					// Parents with a null application set are skipped by the outer check, so the
					// inner null branch never creates a set.
					if (conKeyDelta != null && conKeyDelta.getAddedAppKeys() != null) {
						Set<String> addedApps = conKeyDelta.getAddedAppKeys();
						addedApps.stream().forEach((String appDBId) -> {
							Application app = ApplicationUtil.getApplicationForDBId(appDBId);
							String eventParentKey = eventDestSerId + app.getAppId() + apmNodeId;
							EsEventParentDTO eventParentDto = parentIdToEntityMap.get(eventParentKey);
							if (eventParentDto != null) {
								if (eventParentDto.getApplications() != null) {
									Set<String> appsDBId = eventParentDto.getApplications();
									if (appsDBId == null) {
										appsDBId = new HashSet<>();
										eventParentDto.setApplications(appsDBId);
									}
									appsDBId.add(appDBId);
									getInstance().insertParent(eventParentDto);
								}
							}
						});
					}

				});
				// done for APM Nodes

			});

			// Device parents store the DNS name as their device ID, so names are what the parent
			// scan below matches on.
			Set<String> deviceModifiedNames = new HashSet<>();
			deviceModified.stream().forEach((Device device) -> {
				if (device != null) {
					deviceModifiedNames.add(device.getDnsName());
				}
			});
			// handle group to device and instance
			for (final EsEventParentDTO parentDto : parentIdToEntityMap.values()) {
				String pdtodns = parentDto.getDeviceID();
				if (deviceModifiedNames.contains(pdtodns)) {
					String motypeid = parentDto.getMotypeID();
					if (motypeid != null && !motypeid.isEmpty()) {// for instance
						checkAndInsertParentForInst("" + parentDto.getDpID(), "" + parentDto.getMotypeID(), "" + parentDto.getMoinstID(),
								parentDto.getDeviceID(), parentDto);
					} else {
						checkAndInsertParentForDevice("" + parentDto.getDpID(), parentDto.getDeviceID(), parentDto);
					}
				}
			}

			// handle group to instances : from instance to device
			instModified.stream().forEach((MO inst) -> {
				TSMOKey tsMOKey = inst.getTsmoKey();
				// Finds the instance's host device under the same server so the device's DNS name
				// can be used in the parent key.
				TSMOKey deviceKey = new TSMOKey(tsMOKey.getServerID(), new MOKey(1, inst.getDeviceID()));
				Optional<Device> deviceOpt = DevicesDao.getInstance().getDevice(deviceKey);
				if (deviceOpt.isPresent()) {
					Device device = deviceOpt.get();

					MOKey moKey = inst.getMoKey();
					// Instance parent key is server ID + DNS name + MO type ID + instance ID, e.g.
					// "S1" + "host" + "12" + "5" gives "S1host125".
					String parentID = tsMOKey.getServerID() + device.getDnsName() + moKey.getMOTypeId() + moKey.getMOInstId();
					EsEventParentDTO eventParentDto = parentIdToEntityMap.get(parentID);
					if (eventParentDto != null) {
						checkAndInsertParentForInst("" + tsMOKey.getServerID(), "" + moKey.getMOTypeId(), "" + moKey.getMOInstId(),
								device.getDnsName(), eventParentDto);
					}
				}

			});

			// handle group to ci's
			Set<CIKey> noDirectParentCis = new HashSet<>();
			Map<CIKey, CIKey> covCiKeyToCiKey = new HashMap<>();
			cisModified.stream().forEach((CIKey ciModified) -> {
				// Tries the direct key server ID + converted MC UDID first; misses are gathered
				// and matched against each parent's CI key in one later pass over the map.
				String mcUdid = AdvancedCoreEventUtil.convertMcudidToEsID(ciModified.getCiMcUdid());
				String probableParentId = ciModified.getCiServerId() + mcUdid;
				EsEventParentDTO eventParentDto = parentIdToEntityMap.get(probableParentId);
				if (eventParentDto != null) {
					checkAndInsertParentForCI(ciModified, eventParentDto);
				} else {
					CIKey ciKeyConv = new CIKey(mcUdid, ciModified.getCiServerId());
					// Maps the converted key back to the original so services are looked up by the
					// key ContainerLookupCache uses.
					covCiKeyToCiKey.put(ciKeyConv, ciModified);
					noDirectParentCis.add(ciKeyConv);
				}
			});
			if (!noDirectParentCis.isEmpty()) {
				parentIdToEntityMap.values().stream().forEach(parentDto -> {
					if (noDirectParentCis.contains(parentDto.getCiKey())) {
						checkAndInsertParentForCI(covCiKeyToCiKey.get(parentDto.getCiKey()), parentDto);
					}
				});
			}

		}

		/**
		 * A non-blank DNS name makes the host's groups and apps, plus auto-sync apps for the
		 * device, replace the parent's groups and applications. With a blank name the DTO is
		 * written back unchanged.
		 */
		private void checkAndInsertParentForDevice(String dataProviderID, String deviceDNSName, EsEventParentDTO eventParentDto) {
			if (deviceDNSName != null && deviceDNSName.trim().length() > 0) {
				ContainerKeys containerKey = ContainerLookupCache.getContainerKeysForHost(deviceDNSName);
				Set<GroupKey> grpKey = new HashSet<GroupKey>();
				Set<String> appKeyS = new HashSet<String>();
				if (containerKey != null) {
					grpKey = containerKey.getGroupKeys();
					appKeyS = containerKey.getAppKeys();
				}
				// static information of associated apps
				appKeyS.addAll(AdvancedPfEventUtil.getAutoSyncAppsAssocToDev(deviceDNSName));

				eventParentDto.setGroups(AdvancedCoreEventUtil.getGrpKeysForES(grpKey));
				eventParentDto.setApplications(appKeyS);
			}
			getInstance().insertParent(eventParentDto);
		}

		/**
		 * Replaces the applications with the cache's apps for the node; the DTO is written back
		 * either way.
		 */
		private void checkAndInsertParentForAPMNodes(String apmNodeId, EsEventParentDTO eventParentDto) {
			if (apmNodeId != null && apmNodeId.trim().length() > 0) {
				Set<String> apps = ContainerLookupCache.getAppsForAPMNode(apmNodeId);
				eventParentDto.setApplications(apps);
			}
			getInstance().insertParent(eventParentDto);
		}

		private void checkAndInsertParentForInst(String serverID, String motypeid, String moinstid, String deviceDNSName,
				EsEventParentDTO eventParentDto) {
			// The instance lookup key has the form serverID + "+" + typeID + " " + instanceID,
			// e.g. "S1+12 5".
			String tsmokey = serverID + "+" + motypeid + " " + moinstid;
			if (deviceDNSName != null && deviceDNSName.trim().length() > 0) {
				ContainerKeys containerDeviceKey = ContainerLookupCache.getContainerKeysForHost(deviceDNSName);
				Set<String> grpS = new HashSet<String>();
				Set<String> appKeyS = new HashSet<String>();
				if (containerDeviceKey != null) {
					Set<GroupKey> grpKey = containerDeviceKey.getGroupKeys();
					if (grpKey != null) {
						grpS.addAll(AdvancedCoreEventUtil.getGrpKeysForES(grpKey));
					}
					Set<String> appKeyInDevS = containerDeviceKey.getAppKeys();
					if (null != appKeyInDevS) {
						appKeyS.addAll(appKeyInDevS);
					}
				}
				ContainerKeys containerInstKey = ContainerLookupCache.getContainerKeysForInst(tsmokey);
				// groups ends up holding device plus instance groups, while groupdirect holds only
				// the instance's own groups, or an empty set if it has none.
				Set<String> instgrpset = null, grpDirectS = new HashSet<String>();
				if (containerInstKey != null) {
					Set<GroupKey> grpKey = containerInstKey.getGroupKeys();
					Set<String> appKeyInInstS = containerInstKey.getAppKeys();
					if (grpKey != null) {
						instgrpset = AdvancedCoreEventUtil.getGrpKeysForES(grpKey);
						grpS.addAll(instgrpset);
						grpDirectS = instgrpset;
					}
					if (null != appKeyInInstS) {
						appKeyS.addAll(appKeyInInstS);
					}
				}

				eventParentDto.setGroups(grpS);
				eventParentDto.setGroupdirect(grpDirectS);
				eventParentDto.setApplications(appKeyS);
			}
			getInstance().insertParent(eventParentDto);
		}

	}

	/**
	 * Sets the parent's services from the CI-to-services cache; a CI with no entry gets an empty
	 * set.
	 */
	private static void checkAndInsertParentForCI(CIKey cikey, EsEventParentDTO eventParentDto) {
		Set<String> serviceIds = null;
		List<CIKey> servicesCIKey = ContainerLookupCache.ciToServices.get(cikey);
		if (servicesCIKey != null && !servicesCIKey.isEmpty()) {
			serviceIds = AdvancedCoreEventUtil.getServiceKeysForES(servicesCIKey);
		} else {
			serviceIds = new HashSet<>();
		}
		Set<String> currentServices = eventParentDto.getServices();
		// Skips the write only when both sets are non-empty and equal: current {a,b} and new {b,a}
		// returns early. An empty new set is always written, even when the current one is already
		// empty.
		if (currentServices != null && currentServices.size() > 0 && serviceIds.size() > 0) {
			if (currentServices.size() == serviceIds.size() && currentServices.containsAll(serviceIds)) {
				return;
			}
		}
		eventParentDto.setServices(serviceIds);
		getInstance().insertParent(eventParentDto);
	}

	@Override
	public EsEventParentDTO getParentEntry(String parentID) {
		return parentIdToEntityMap.get(parentID);
	}

	public void clearParentForDevice(String dnsName, String serverID) {
		// Delegates the clearing of this device's parent data for the given server, handing over
		// the shared map.
		EsParentLookUpUtil.clearEsParentDetailsForDevice(dnsName, serverID, parentIdToEntityMap);
	}

	public void reAddDeviceOnRevisit(String dnsName, String serverID) {
		// Re-adds only when a device parent already exists under key server ID + DNS name, e.g.
		// "S1host".
		if (parentIdToEntityMap.containsKey(serverID + dnsName)) {
			EsParentLookUpUtil.reAddDeviceToParent(dnsName, serverID, parentIdToEntityMap);
		}
	}

}
