/*
 * A queued task that applies one add, update or delete of a remote server's group to the shared
 * group cache and its dependents. It is built from either a full Group or a GroupDelta; with only
 * a delta it looks the group up in the cache. process first checks that the owning component
 * exists and is not being deleted, then acts on taskType: GROUP_ADD caches a new group, updates
 * ContainerLookupCache and fires listeners; GROUP_UPDATE has TSIMGroupDeltaHelper persist and
 * cache the delta, then refreshes the lookup; GROUP_DELETE removes the group, refreshes its
 * parents and fires listeners. The cache and the queue manager are static and shared by all tasks.
 */
package com.zaldetra.truesight.platform.etl.groupmo.task;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.im.GroupDelta;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.api.listener.GroupListener;
import com.zaldetra.truesight.api.listener.ListenersManager;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.tsim.TSIMGroupDeltaHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.infinispan.Cache;

public class TSIMGroupCRUDTask extends TSTask {
	private Group group;
	private GroupDelta groupDelta;
	private String taskType;
	private String key = null;
	/**
	 * Filled once by the static block below; every use in this class relies on GROUP_CACHE having
	 * been found.
	 */
	private static Cache<GroupKey, Group> groupCache;
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	/**
	 * The group queue, used to put a task back at its head once its group becomes known.
	 */
	private static TSQueueManager groupQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_GROUP);

	static {
		Optional<Cache<?, ?>> groupCacheOpt = CachesManager.getInstance().getCache("GROUP_CACHE");
		if (groupCacheOpt.isPresent()) {
			groupCache = (Cache<GroupKey, Group>) groupCacheOpt.get();
		} else {
			LOGGER.error("BMC_TS_PL000032E");
		}
	}

	/**
	 * Needs a group or a groupDelta; with both null, reading the delta's server id throws. The key
	 * is the server id as a string, e.g. server 42 gives "42". With only a delta, group stays null
	 * if it is not cached yet.
	 */
	public TSIMGroupCRUDTask(Group group, GroupDelta groupDelta, String taskType) {
		this.group = group;
		this.groupDelta = groupDelta;
		this.taskType = taskType;
		if (group != null) {
			key = group.getServerid() + "";
		} else {
			key = groupDelta.getServerID() + "";
			this.group = groupCache.get(new GroupKey(groupDelta.getServerID(), groupDelta.getGroupID()));
		}

	}

	/**
	 * Returns ERROR when the add step throws and RESCHEDULE when an update finds no cached group;
	 * every other path returns SUCCESS, including dropped and requeued tasks.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public RESULT process(Map<String, Object> queueDataMap) {

		if (LOGGER.isDebugEnabled()) {
			if (group != null) {
				LOGGER.debug("Group Key:" + group.getGroupKey() + "  Group:" + group + "  \t task:" + taskType);
			}
			else if ( groupDelta != null) {
				//Case when group is not existed into cache.
				GroupKey groupKey = new GroupKey(groupDelta.getServerID(), groupDelta.getGroupID());
				LOGGER.debug("Group Key:" + groupKey  + "  \t task:" + taskType);
			}
		}
		// Without a group or a task type, the task reloads the group from the cache and, once both
		// are known, goes back to the head of the queue. An update whose group is still missing is
		// rescheduled; any other such task is dropped.
		if (null != group && null != taskType) {
			GroupsDao.getInstance();
	         // An unknown server id drops the task, yet it still reports SUCCESS.
	         final Optional<IComponentType> dpOpt = ComponentsDAO.getComponentById(group.getServerid());
	         final GroupKey groupKey = new GroupKey(group.getServerid(), group.getGroupId());
            if(dpOpt.isPresent()){
            	IComponentType dp = dpOpt.get();
                // Deltas for components being deleted, or whose delete failed, are dropped.
                if(null != dp && !Component.ConnectionStatus.INITIALIZING_DELETE.equals(dp.getConnectionStatus()) && !Component.ConnectionStatus.DELETE_ERROR.equals(dp.getConnectionStatus())){           		
            		switch (taskType) {
                    case "GROUP_ADD":
                        // Adds happen only for keys not yet cached; a duplicate add is just
                        // logged.
                        if (null == groupCache.get(groupKey)) {
                            try {
                                List<GroupKey> childGroups = group.getChildGroups();
                                if (childGroups.size() > 0) {
                                }
                                List<GroupKey> parentGroups = group.getChildGroups();
                                if (parentGroups.size() > 0) {
                                }
                            } catch (Exception exception) {
                                // Returns ERROR before the cache is touched, so nothing is partly
                                // added.
                                LOGGER.error("Exception while saving group " + group.getGroupName() + "(" + group.getGroupKey() + ") to DB : ", exception);
                                return RESULT.ERROR;
                            }
                            // The group is cached before the lookup cache and listeners are told,
                            // so they run after it is present.
                            groupCache.put(groupKey, group);
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("Added group " + group.getGroupId() + " " + group.getGroupName() + " to the cache");
                            }                           
                            ContainerLookupCache.groupAdded(group);
                            final Optional<List<GroupListener>> groupListenerOpt = ListenersManager.getInstance().getGroupListeners();             
                            if (groupListenerOpt.isPresent()) {
                                // Listeners run in parallel with no fixed order; one listener's
                                // exception is logged and the others still run.
                                groupListenerOpt.get().parallelStream().forEach(listener -> {
									try {
										if (listener != null) {
											if (LOGGER.isDebugEnabled()) {
												LOGGER.debug("Firing add group :>[ " + groupKey + "] Listener:>[" + listener.getClass().getName() + "]");
											}
											listener.groupAdded(group);
										}										
									} catch (Exception ex) {
                                        LOGGER.error("BMC_TS-PL000074E", ex);                                                                         
									}
                                });
                            }                         
                        } else {
							LOGGER.debug(() -> "Group :" + (groupKey) + " already existed ");
						}
                        break;
                    case "GROUP_UPDATE":
                        // An update for a group not yet cached is rescheduled, so it can run after
                        // the matching add.
                        if (null != groupCache.get(groupKey)) {
                            // The helper reports whether anything changed; the lookup is refreshed
                            // only then, using the group read back from the cache after the helper
                            // stored it.
                            boolean isGroupModified = TSIMGroupDeltaHelper.getInstance().persistAndCacheGroupDelta(groupDelta);
                            if(isGroupModified){
                            	Group updatedGroup = groupCache.get(new GroupKey(groupDelta.getServerID(), groupDelta.getGroupID()));
	                            if(LOGGER.isDebugEnabled()){
	                            	LOGGER.debug("TSIM Group CRUD for group update : "+group.getGroupName());
	                            }
	                            ContainerLookupCache.groupUpdated(updatedGroup);
                            }                         
                        } else {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("process() - Group :"  + (groupKey) + " not existed ");
                            }
							return RESULT.RESCHEDULE;
                        }
                        break;
                    case "GROUP_DELETE":
                        if (null != groupCache.get(groupKey)) {
                            // Parent groups are collected before removal so their lookup entries
                            // can be refreshed; parents missing from the cache are skipped.
                            Group grpInCache = groupCache.get(groupKey);
                            Set<Group> parentGroups = new HashSet<>();
                            for (GroupKey grpKey : grpInCache.getParentGroups()) {
                                Group grp = groupCache.get(grpKey);
                                if (grp != null) {
                                    parentGroups.add(grp);
                                }
                            }
                            // Removal holds the lock of the cached Group instance, so it waits for
                            // any other code synchronized on that same object.
                            synchronized (groupCache.get(groupKey)) {
                                groupCache.remove(groupKey);
                            }
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("Deleted group " + group.getGroupId() + " " + group.getGroupName() + " to the cache");
                            }
                            ContainerLookupCache.groupDeleted(groupKey);
                            // Parents are refreshed because one of their child groups is gone.
                            ContainerLookupCache.groupsUpdated(parentGroups);
                            final Optional<List<GroupListener>> groupListenerOpt = ListenersManager.getInstance().getGroupListeners();
                            if (groupListenerOpt.isPresent()) {
                                groupListenerOpt.get().parallelStream().forEach(listener -> {
									try {
										if (listener != null) {
											if (LOGGER.isDebugEnabled()) {
												LOGGER.debug("Firing delete group :>[ " + groupKey + "] Listener:>[" + listener.getClass().getName() + "]");
											}
											// Listeners receive this task's group, which may be a
											// different instance from the one just removed from
											// the cache.
											listener.groupDeleted(group);
										} 										
									} catch (Exception ex) {
										LOGGER.error("BMC_TS-PL000076E", ex);
									}
                                });
                            }
                        } else {
							LOGGER.debug(() -> "Group :" + (groupKey) + " not existed ");
                        }
                        break;
	            	}                    
	                }else{	                	
	                    if (LOGGER.isDebugEnabled()) {
	                        LOGGER.debug("Data provider status is "+dp.getConnectionStatus()+" Dropping Group delta message for "+groupKey);
	                    }	              
	                }
            }else{
            	if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Data Provider is not existed with id "+group.getServerid());
                }
            }  
        } else {		
			if (null != groupDelta) {
				// The group may have been cached since this task was built, for example by an add
				// processed in between.
				group = groupCache.get(new GroupKey(groupDelta.getServerID(), groupDelta.getGroupID()));
			}
            if (null != group && null != taskType) {
                // Requeued at the head and reported as SUCCESS, so the next run takes the main
                // branch ahead of later tasks.
                groupQMgr.addTaskAtHead(this);
            } else if ("GROUP_UPDATE".equals(taskType)) {
                return RESULT.RESCHEDULE;
            } else if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Group not found or task type missing, dropping task " + taskType + " for server " + key);
            }
        }

		// important - assume success
		return RESULT.SUCCESS;
	}
	/**
	 * Shared by all tasks of one server, e.g. "42" for server 42, matching the key SyncTSIMGroups
	 * passes to startProcessingQueuedGroups.
	 */
	public String getTaskGroupKey() {
		return key;
	}

}
