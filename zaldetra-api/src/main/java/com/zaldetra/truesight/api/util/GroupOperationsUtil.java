/*
 * Keeps the shared GROUP_CACHE in step with group changes and tells each registered GroupListener
 * about them. The cache handle is looked up once, in the static initializer; the add, delete and
 * update methods each write the cache first and call listeners only after that write returns. Each
 * listener call has its own try block, so a failing listener is logged and the rest still run.
 * cloneGroup builds a new Group from an existing one, copying lists and strings and reparsing the
 * rules JSON.
 */
package com.zaldetra.truesight.api.util;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.TSSerializableJsonObject;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.appcontext.GroupContents;
import com.zaldetra.truesight.api.dto.im.GroupDelta;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.listener.GroupListener;
import com.zaldetra.truesight.api.listener.ListenersManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.infinispan.Cache;
import org.json.JSONException;

public class GroupOperationsUtil {
  
  /**
   * Set once by the static block below; all three cache methods use it.
   */
  private static Cache<GroupKey, Group> groupCache = null;
  
  private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
  
  static {
    // Optional.get throws if no GROUP_CACHE is registered, so class initialization fails instead
    // of leaving the cache null.
    Optional<Cache<?, ?>> groupCacheOpt = CachesManager.getInstance().getCache("GROUP_CACHE");
    groupCache = (Cache<GroupKey, Group>) groupCacheOpt.get();
  }
  
  /**
   * Adds or overwrites the entry under the group's key, then calls groupAdded on listeners one at
   * a time on the calling thread.
   */
  public static void populateTheCacheAndNotifyListener(Group group) {
    
    Optional<List<GroupListener>> groupListenerOpt = ListenersManager.getInstance().getGroupListeners();
    groupCache.put(group.getGroupKey(), group);
    LOGGER.info("Added group "+group.getGroupId()+" "+group.getGroupName()+" to the cache");
    if (groupListenerOpt.isPresent()) {
      
      groupListenerOpt.get().stream().forEach(listener -> {
        try {
          // Null entries in the listener list are skipped instead of stopping the loop.
          if (listener != null) {
            if (LOGGER.isDebugEnabled())
              LOGGER.debug("Firing add group :>[ " + group.getGroupKey() + "] Listener:>[" + listener.getClass().getName() + "]");
            listener.groupAdded(group);
          }
        } catch (Exception ex) {
          // The exception is passed with the message code so its stack trace is logged.
          LOGGER.error("BMC_TS-PL000074E", ex);
        }
      });
      
    }
    
  }
  
  /**
   * Removes the entry, then calls groupDeleted through a parallel stream, so calls may run at the
   * same time on pool threads in no fixed order, unlike the add path.
   */
  public static void deleteFromCacheAndNotifyListener(Group group) {
    // Locks on the cached Group for this key, not on the argument; the key must already be cached,
    // since a missing entry makes get return null and synchronized throws NullPointerException
    // before anything is removed.
    synchronized (groupCache.get(group.getGroupKey())) {
      groupCache.remove(group.getGroupKey());
    }
    
    Optional<List<GroupListener>> groupListenerOpt = ListenersManager.getInstance().getGroupListeners();
    if (groupListenerOpt.isPresent()) {
      
      groupListenerOpt.get().parallelStream().forEach(listener -> {
        try {
          if (listener != null) {
            if (LOGGER.isDebugEnabled())
              LOGGER.debug("Firing delete group :>[ " + group.getGroupKey() + "] Listener:>[" + listener.getClass().getName() + "]");
            listener.groupDeleted(group);
          }
        } catch (Exception ex) {
          LOGGER.error("BMC_TS-PL000076E", ex);
        }
      });
      
    }
    
  }
  
  /**
   * Replaces the cached value and passes both the new group and the delta to each listener's
   * groupUpdated, again through a parallel stream.
   */
  public static void updateCacheAndNotifyListener(Group group, GroupDelta groupDelta) {
    GroupKey groupKey = group.getGroupKey();
    // Same precondition as delete: an entry must exist for groupKey, and replace writes nothing
    // when the key is absent.
    synchronized (groupCache.get(groupKey)) {
      groupCache.replace(groupKey, group);
    }
    
    Optional<List<GroupListener>> groupListenerOpt = ListenersManager.getInstance().getGroupListeners();
    if (groupListenerOpt.isPresent()) {
      
      groupListenerOpt.get().parallelStream().forEach(listener -> {
        try {
          if (listener != null) {
            if (LOGGER.isDebugEnabled())
              LOGGER.debug("Firing update group :>[ " + groupKey + "] Listener:>[" + listener.getClass().getName() + "]");
            listener.groupUpdated(group, groupDelta);
          }
        } catch (Exception ex) {
          LOGGER.error("BMC_TS-PL000075E", ex);
        }
      });
      
    }
    
  }
  
  /**
   * Builds a new Group field by field; the group ID, child and parent lists and group contents
   * must be non-null, because each is copied without a null check.
   */
  public static Group cloneGroup(Group existingGroup) {
    Group clonedGroup = new Group();
    clonedGroup.setCategory(existingGroup.getCategory());
    // Copies the list, not its elements, so both groups share the same child entries.
    clonedGroup.setChildGroups(new ArrayList<>(existingGroup.getChildGroups()));
    clonedGroup.setCreateTime(existingGroup.getCreateTime());
    // A null description, discovered ID or name becomes an empty string in the clone.
    clonedGroup.setDesc(existingGroup.getDesc() != null ? new String(existingGroup.getDesc()) : "");
    clonedGroup.setDiscoveredId(existingGroup.getDiscoveredId() != null ? new String(existingGroup.getDiscoveredId()) : "");
    clonedGroup.setGroupid(new String(existingGroup.getGroupId()));
    clonedGroup.setGroupName(existingGroup.getGroupName() != null ? new String(existingGroup.getGroupName()) : "");
    clonedGroup.setLastModifiedTime(existingGroup.getLastModifiedTime());
    clonedGroup.setParentGroups(new ArrayList<>(existingGroup.getParentGroups()));
    
    try {
      TSSerializableJsonObject rule = existingGroup.getRules();
      // A null or blank rule becomes "{}", so the clone gets a rules object unless parsing throws;
      // on JSONException the error is logged and the clone keeps the rules a new Group starts
      // with.
      String jsonString = rule != null && rule.toString().trim().length() > 0 ? existingGroup.getRules().toString() : "{}";
      clonedGroup.setRules(new TSSerializableJsonObject(jsonString));
    } catch (JSONException jsonEx) {
      LOGGER.error("Exception while serializing Group rule JSON : " , jsonEx);
    }
    clonedGroup.setServerid(existingGroup.getServerid());
    clonedGroup.setTenantId(existingGroup.getTenantId());
    clonedGroup.setType(existingGroup.getType());
    
    // The new set holds the same GroupContents objects, and the loop points each one's group at
    // the clone, so the original group's contents point at the clone from then on.
    Set<GroupContents> groupContents = new HashSet<>(existingGroup.getGroupContents());
    
    if (groupContents != null) {
      for (GroupContents grpContent : groupContents) {
        grpContent.setGroup(clonedGroup);
      }
      clonedGroup.setGroupContents(groupContents);
      
    }
    
    return clonedGroup;
    
  }
    
}
