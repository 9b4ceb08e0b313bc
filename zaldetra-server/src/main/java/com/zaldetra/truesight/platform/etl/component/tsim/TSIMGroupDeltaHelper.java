/*
 * Works out and applies the differences between a server's incoming group definitions and the
 * groups held in the shared group cache: contents (MO instances and devices), names, and
 * parent/child group links. findPersistAndNotifyGroupsDelta sorts incoming groups into new ones
 * (absent from the cache) and possibly changed ones. It stores and caches the new ones and links
 * their relations, removes the server's stored groups that did not come in, and sends each
 * remaining group through findGroupDeltaUpdateDBAndCache. That method and
 * persistAndCacheGroupDelta diff through the buildContentForGroupUpdate and
 * buildParentChildGroupForGroupUpdate methods. Both then finish in groupParentChildUpdateDB, which
 * hands the changed group and its GroupDelta to GroupOperationsUtil. All methods share the single
 * instance's groupCache, keyed by GroupKey.
 */
package com.zaldetra.truesight.platform.etl.component.tsim;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.appcontext.GroupContents;
import com.zaldetra.truesight.api.dto.appcontext.ParentChildGroupRelationship;
import com.zaldetra.truesight.api.dto.im.GroupDelta;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.dto.link.Link;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.util.AppContextConstants.GroupContentOperations;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.api.util.GroupOperationsUtil;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.advanced.event.cache.EsParentLookUpImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.Cache;

/**
 * Lazily created process-wide singleton; obtain it only through getInstance, since the constructor
 * is private.
 */
public class TSIMGroupDeltaHelper {

  /**
   * Logs under the "TsimAudit" logger name rather than under the class name.
   */
  private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

  /**
   * volatile is required by the double-checked locking in getInstance, so another thread never
   * sees a reference to a half-built instance.
   */
  private static volatile TSIMGroupDeltaHelper groupDeltaHelper = null;
  /**
   * Stays null when the caches manager has no "GROUP_CACHE"; every public method reads it without
   * a check, so that cache must exist before first use.
   */
  private Cache<GroupKey, Group> groupCache = null;

  static {
    // Runs once at class initialization, so ContainerLookupCache has its parent lookup set before
    // any instance exists or any groupsUpdated/groupsDeleted call is made from here.
    ContainerLookupCache.setPlookup(EsParentLookUpImpl.getInstance());
  }

  private TSIMGroupDeltaHelper() {
    Optional<Cache<?, ?>> groupCacheOpt = CachesManager.getInstance().getCache("GROUP_CACHE");
    if (groupCacheOpt.isPresent()) {
      // Unchecked cast: the cache's key and value types are not verified at runtime, so a wrongly
      // typed cache fails only later, at a get.
      groupCache = (Cache<GroupKey, Group>) groupCacheOpt.get();
    } else {
      // Only an error code is logged and construction continues, leaving groupCache null.
      LOGGER.error("BMC_TS_PL000032E");
    }
  }

  /**
   * The first null check avoids locking once the instance exists; the second, inside the lock,
   * stops two racing threads from both constructing one.
   */
  public static TSIMGroupDeltaHelper getInstance() {
    if (groupDeltaHelper == null) {
      synchronized (TSIMGroupDeltaHelper.class) {
        if (groupDeltaHelper == null) {
          groupDeltaHelper = new TSIMGroupDeltaHelper();
        }
      }
    }
    return groupDeltaHelper;
  }

  /**
   * Applies an already computed GroupDelta directly to the cached Group instance, not a copy, and
   * returns true when contents or parent/child links changed. Precondition: the group for the
   * delta's server ID and group ID is cached, and all four content sets are non-null.
   */
  public boolean persistAndCacheGroupDelta(GroupDelta groupDelta) {
    // AtomicBoolean lets groupParentChildUpdateDB see and raise the same flag the content step
    // set.
    AtomicBoolean isGroupModified = new AtomicBoolean();

    Set<GroupContents> addGroupMO = groupDelta.getNewlyAddedGrpMOContents();
    Set<GroupContents> addGroupDev = groupDelta.getNewlyAddedGrpDevContents();
    Set<GroupContents> delGroupMOs = groupDelta.getDelGrpMOContents();
    Set<GroupContents> delGroupDev = groupDelta.getDelGrpDevContents();
    Group existingGroup =
        groupCache.get(new GroupKey(groupDelta.getServerID(), groupDelta.getGroupID()));

    // Contents are touched only when at least one of the four sets is non-empty.
    if ((delGroupMOs.size() > 0 || delGroupDev.size() > 0 || addGroupMO.size() > 0
        || addGroupDev.size() > 0)) {
      // Removals run before additions, so a content present in both a delete set and an add set
      // ends up in the group.
      existingGroup.removeGroupContents(delGroupMOs);
      existingGroup.removeGroupContents(delGroupDev);

      addGroupMO.stream().forEach(content -> {
        // Points each added content back at the cached group before attaching it.
        content.setGroup(existingGroup);
        existingGroup.addGroupContents(content);
      });

      addGroupDev.stream().forEach(content -> {
        content.setGroup(existingGroup);
        existingGroup.addGroupContents(content);
      });
      isGroupModified.compareAndSet(false, true);
    }

    // Diffs the delta's child/parent key lists against the cached group's current lists; the
    // result must be computed before groupParentChildUpdateDB edits those lists.
    Map<GroupContentOperations, Set<GroupKey>> parentChildGroupsDelta =
        buildParentChildGroupForGroupUpdate(groupDelta.getChildGroups(),
            groupDelta.getParentGroups(), existingGroup.getChildGroups(),
            existingGroup.getParentGroups());

     // Because existingGroup is the cached instance, its link lists are changed in place here
     // before the cache update and notification.
     groupParentChildUpdateDB(parentChildGroupsDelta, groupDelta, existingGroup, isGroupModified);
     // Clears the reverse side of each removed link, using the same delta map, so removed children
     // no longer list this group as a parent and vice versa.
     updateGroupForChildParentGroupDelete(parentChildGroupsDelta, existingGroup);

    return isGroupModified.get();
  }

  /**
   * For each deleted child, drops this group's key from that child's parent list, and for each
   * deleted parent, drops it from that parent's child list; groups the DAO cannot find are
   * skipped.
   */
  private void updateGroupForChildParentGroupDelete(
      Map<GroupContentOperations, Set<GroupKey>> parentChildGroupsDelta, Group existingGroup) {
    Set<GroupKey> deletdParentGroups =
        parentChildGroupsDelta.get(GroupContentOperations.DELETED_PARENT_GROUP);
    Set<GroupKey> deletdChildGroups =
        parentChildGroupsDelta.get(GroupContentOperations.DELETED_CHILD_GROUP);

    for (GroupKey childGrpKey : deletdChildGroups) {
      Group childGroup =  GroupsDao.getInstance().getGroup(childGrpKey);
      if (childGroup != null) {
        childGroup.getParentGroups().remove(existingGroup.getGroupKey());
      }
    }
    for (GroupKey parentGrpKey : deletdParentGroups) {

      Group parentGroup =  GroupsDao.getInstance().getGroup(parentGrpKey);
      if (parentGroup != null) {
        parentGroup.getChildGroups().remove(existingGroup.getGroupKey());
      }
    }

  }

  /**
   * Full sync for one server. Example: stored groups {A,B,C}, incoming {B,C,D} with D uncached
   * gives D added, B and C diffed as updates, and A deleted. Lookup caches are notified once at
   * the end.
   */
  public void findPersistAndNotifyGroupsDelta(Set<Group> syncGroups,
      @NonNull IComponentType component) {

    // Copied into a HashSet so the removals below do not alter whatever list the DAO returned.
    Set<Group> existingGroups =
        new HashSet<Group>(GroupsDao.getInstance().getAllGroups(component.getServerID()));


    Set<Group> updatedGroupsForLookupCache = new HashSet<>();
    Set<GroupKey> deletedGroupsForLookupCache = new HashSet<>();

    Set<Group> addedGroups = new HashSet<>();
    Set<GroupKey> addedGrpKeys = new HashSet<>();

    Set<Group> mayBeUpdatedGroups = new HashSet<>();

    // New versus existing is decided by presence in groupCache, while deletions are decided
    // against the DAO's list for this server.
    syncGroups.stream().forEach(group -> {
      Group cachedGroup = groupCache.get(group.getGroupKey());
      if (cachedGroup == null) {
        addedGroups.add(group);
      } else {
        mayBeUpdatedGroups.add(group);
      }
    });

    Set<Group> successfullyAdded =  new HashSet<>();

    addedGroups.stream().forEach(group -> {
      // Only groups whose store step reports success are cached, announced to listeners and
      // counted as added.
      if (persistTSIMGroup(group, component)) {
        GroupOperationsUtil.populateTheCacheAndNotifyListener(group);
        successfullyAdded.add(group);
        addedGrpKeys.add(group.getGroupKey());
      }
    });
    
    // Runs after the loop, so every group added in this sync is already cached and notified before
    // any links among them are built.
    populateAndPersistGrpRelations(successfullyAdded);  
    
    updatedGroupsForLookupCache.addAll(successfullyAdded);

    // Removal relies on Group equals/hashCode matching incoming groups to stored ones; whatever
    // stays in existingGroups is treated as deleted.
    mayBeUpdatedGroups.stream().forEach(group -> existingGroups.remove(group));

    // An alias, not a copy: deletedGroups is the same set as existingGroups.
    Set<Group> deletedGroups = existingGroups;
    deletedGroups.stream().forEach(group -> {
      GroupOperationsUtil.deleteFromCacheAndNotifyListener(group);
      deletedGroupsForLookupCache.add(group.getGroupKey());
    });


    // Each possibly changed group is diffed against its cached copy; only those really modified
    // add their updated clone to updatedGroupsForLookupCache, alongside the newly added groups.
    mayBeUpdatedGroups.stream().forEach(syncGroup -> findGroupDeltaUpdateDBAndCache(syncGroup,
        updatedGroupsForLookupCache));

    // Only keys of successfully added groups reach the reference-column update.
    ApplicationUtil.addedGroupsForRefColUpdate(addedGrpKeys);
    ContainerLookupCache.groupsUpdated(updatedGroupsForLookupCache);
    ContainerLookupCache.groupsDeleted(deletedGroupsForLookupCache);

  }

  /**
   * Builds a GroupDelta for one incoming group by diffing it against the cached version, applies
   * the changes to a clone so the cached instance is not edited directly, and adds the clone to
   * updatedGroups only when something changed and the update step returned true. Precondition: the
   * group is cached.
   */
  public void findGroupDeltaUpdateDBAndCache(Group updatedGroup, Set<Group> updatedGroups) {
    AtomicBoolean isGroupModified = new AtomicBoolean();

    GroupDelta groupDelta = new GroupDelta(updatedGroup.getServerid(), updatedGroup.getGroupId());
    Group existingGroup = this.groupCache.get(updatedGroup.getGroupKey());

    // Both diffs read the cached group before cloning, so they compare against the state held in
    // the cache.
    Map<GroupContentOperations, Set<GroupContents>> groupContents =
        buildContentForGroupUpdate(updatedGroup, existingGroup);

    Map<GroupContentOperations, Set<GroupKey>> parentChildGroupsDelta =
        buildParentChildGroupForGroupUpdate(updatedGroup, existingGroup);

    Group clonedGroup = GroupOperationsUtil.cloneGroup(existingGroup);

    // A rename is detected only when the cached name is non-null; a group cached with a null name
    // keeps it here.
    if ((existingGroup.getGroupName() != null)
        && !(existingGroup.getGroupName().equals(updatedGroup.getGroupName()))) {
      clonedGroup.setGroupName(updatedGroup.getGroupName());
      isGroupModified.compareAndSet(false, true);
      groupDelta.setUpdatedGroupName(updatedGroup.getGroupName());
    }

    Set<GroupContents> delGroupMOs =
        groupContents.get(GroupContentOperations.DELETED_GROUP_MO);
    Set<GroupContents> delGroupDev =
        groupContents.get(GroupContentOperations.DELETED_GROUP_DEVICE);
    Set<GroupContents> addGroupMO =
        groupContents.get(GroupContentOperations.ADDED_GROUP_MO);
    Set<GroupContents> addGroupDev =
        groupContents.get(GroupContentOperations.ADDED_GROUP_DEVICE);

    // Removals are applied to the clone before additions, and each set is also recorded in the
    // delta for listeners.
    if ((delGroupMOs.size() > 0 || delGroupDev.size() > 0 || addGroupMO.size() > 0
        || addGroupDev.size() > 0)) {
      clonedGroup.removeGroupContents(delGroupMOs);
      groupDelta.setDelGrpMOContents(delGroupMOs);
      clonedGroup.removeGroupContents(delGroupDev);
      groupDelta.setDelGrpDevContents(delGroupDev);
      addGroupMO.stream().forEach(content -> clonedGroup.addGroupContents(content));
      groupDelta.setNewlyAddedGrpMOContents(addGroupMO);
      addGroupDev.stream().forEach(content -> clonedGroup.addGroupContents(content));
      groupDelta.setNewlyAddedGrpDevContents(addGroupDev);
      isGroupModified.compareAndSet(false, true);
    }

    // The shared flag makes a rename or content change alone still reach the cache update, even
    // with no link changes.
    boolean updatedToDB =  groupParentChildUpdateDB(parentChildGroupsDelta, groupDelta,
        clonedGroup, isGroupModified);
    if (isGroupModified.get() && updatedToDB ) {
      updatedGroups.add(clonedGroup);
    }

  }

  /**
   * Applies parent/child key additions and removals to the given group, and when that or an
   * earlier caller step changed anything, fills the delta with the full link lists and pushes
   * group and delta to the cache and listeners. Returns true in that case and false when nothing
   * changed.
   */
  private boolean groupParentChildUpdateDB(
      Map<GroupContentOperations, Set<GroupKey>> parentChildGroupsDelta, GroupDelta groupDelta,
      Group clonedExistingGroup, AtomicBoolean isGroupModified) {
    Set<GroupKey> addedParentGroups =
        parentChildGroupsDelta.get(GroupContentOperations.ADDED_PARENT_GROUP);
    Set<GroupKey> addedChildGroups =
        parentChildGroupsDelta.get(GroupContentOperations.ADDED_CHILD_GROUP);
    Set<GroupKey> deletdParentGroups =
        parentChildGroupsDelta.get(GroupContentOperations.DELETED_PARENT_GROUP);
    Set<GroupKey> deletdChildGroups =
        parentChildGroupsDelta.get(GroupContentOperations.DELETED_CHILD_GROUP);


    if ((addedParentGroups.size() > 0 || deletdParentGroups.size() > 0
        || addedChildGroups.size() > 0 || deletdChildGroups.size() > 0)) {

      isGroupModified.compareAndSet(false, true);

      // Removals come before additions on each list; removeAll drops every occurrence of a removed
      // key.
      clonedExistingGroup.getParentGroups().removeAll(deletdParentGroups);
      clonedExistingGroup.getParentGroups().addAll(addedParentGroups);
      clonedExistingGroup.getChildGroups().removeAll(deletdChildGroups);
      clonedExistingGroup.getChildGroups().addAll(addedChildGroups);
    }

    if (isGroupModified.get()) {
      // The delta receives the complete parent and child lists after the change, not just the
      // added or removed keys.
      groupDelta.setParentGroups(clonedExistingGroup.getParentGroups());
      groupDelta.setChildGroups(clonedExistingGroup.getChildGroups());

      List<Link<Group, Group>> addedGroupRel = new ArrayList<>();
      List<Link<Group, Group>> deletedGroupRel = new ArrayList<>();

      // Builds parent-child link objects for added relations; the deleted variant also removes
      // each relation from the DAO link cache.
      populateAddedGroupRelationships(clonedExistingGroup, addedParentGroups, addedChildGroups,
          addedGroupRel);
      populateDeletedGroupRelationships(clonedExistingGroup, deletdParentGroups, deletdChildGroups,
          deletedGroupRel);

       boolean status = true;

      if (status) {
        // Hands the updated group and its delta to the shared utility that refreshes the cache and
        // notifies listeners.
        GroupOperationsUtil.updateCacheAndNotifyListener(clonedExistingGroup, groupDelta);
        return true;
      } 
    }
    return false;
  }

  /**
   * Each relationship is built parent first and child second, with this group on the side matching
   * the direction; the other side is whatever groupCache returns for the key.
   */
  private void populateAddedGroupRelationships(Group existingGroup, Set<GroupKey> addedParentGroups,
      Set<GroupKey> addedChildGroups, List<Link<Group, Group>> addedGroupRel) {

    addedChildGroups.stream()
        .forEach(childGroupKey -> addedGroupRel
            .add(new ParentChildGroupRelationship(existingGroup, groupCache.get(childGroupKey))));

    addedParentGroups.stream()
        .forEach(parentGroupKey -> addedGroupRel
            .add(new ParentChildGroupRelationship(groupCache.get(parentGroupKey), existingGroup)));
  }

  /**
   * Builds a link for each removed relation and removes it from the DAO link cache. Each removal
   * has its own try, so one failure is logged and the rest still run.
   */
  private void populateDeletedGroupRelationships(Group existingGroup,
      Set<GroupKey> deletedParentGroups, Set<GroupKey> deletedChildGroups,
      List<Link<Group, Group>> deletedGroupRel) {

    deletedChildGroups.stream().forEach(childGroupKey -> {
      deletedGroupRel
          .add(new ParentChildGroupRelationship(existingGroup, groupCache.get(childGroupKey)));
      try {
        GroupsDao.getInstance().removeChildGroupFromLinkCache(existingGroup,
            groupCache.get(childGroupKey));
      } catch (Exception ex) {
        LOGGER.error("Exception while deleting parent-child relationship "
            + existingGroup.getGroupKey() + " : " + childGroupKey, ex);
      }
    });

    deletedParentGroups.stream().forEach(parentGroupKey -> {
      deletedGroupRel
          .add(new ParentChildGroupRelationship(groupCache.get(parentGroupKey), existingGroup));
      try {
        // The argument order stays parent then child, so here the looked-up parent comes first and
        // this group second.
        GroupsDao.getInstance().removeChildGroupFromLinkCache(
            groupCache.get(parentGroupKey), existingGroup);
      } catch (Exception ex) {
        LOGGER.error("Exception while deleting parent-child relationship " + parentGroupKey + " : "
            + existingGroup.getGroupKey(), ex);
      }
    });
  }



  /**
   * Diffs key lists into four sets. Example: current children [B,C] and existing [A,B] give
   * ADDED_CHILD_GROUP {C} and DELETED_CHILD_GROUP {A}; parents work the same way. All four keys
   * are always present, empty sets included, so callers may call size() on each without a null
   * check. Duplicate keys collapse into the sets.
   */
  public Map<GroupContentOperations, Set<GroupKey>> buildParentChildGroupForGroupUpdate(
      List<GroupKey> currChildGroups, List<GroupKey> currParentGroups,
      List<GroupKey> existingChildGroups, List<GroupKey> existingParentGroups) {
    Map<GroupContentOperations, Set<GroupKey>> groupDeltaParentChildGroups = new HashMap<>();

    List<GroupKey> addedChildGroups = new ArrayList<>();
    List<GroupKey> deletedChildGroups = new ArrayList<>();

    List<GroupKey> addedParentGroups = new ArrayList<>();
    List<GroupKey> deletedParentGroups = new ArrayList<>();

    // children groups delta
    List<GroupKey> existinChildGroups = new ArrayList<>(existingChildGroups);
    // The existing lists are copied before editing; the current lists are only read, so callers'
    // lists are unchanged.
    List<GroupKey> currentChildGroups = currChildGroups;

    currentChildGroups.stream().forEach(groupKey -> {
      if (!existinChildGroups.contains(groupKey)) {
        addedChildGroups.add(groupKey);
      }
    });

    groupDeltaParentChildGroups.put(GroupContentOperations.ADDED_CHILD_GROUP,
        new HashSet<>(addedChildGroups));

    // What remains of the existing copy after removing every current key is the deleted set.
    existinChildGroups.removeAll(currentChildGroups);
    deletedChildGroups.addAll(existinChildGroups);
    groupDeltaParentChildGroups.put(GroupContentOperations.DELETED_CHILD_GROUP,
        new HashSet<>(deletedChildGroups));

    // parent groups delta
    List<GroupKey> existinParentGroups = new ArrayList<>(existingParentGroups);
    List<GroupKey> currentParentGroups = currParentGroups;

    currentParentGroups.stream().forEach(groupKey -> {
      if (!existinParentGroups.contains(groupKey)) {
        addedParentGroups.add(groupKey);
      }
    });

    groupDeltaParentChildGroups.put(GroupContentOperations.ADDED_PARENT_GROUP,
        new HashSet<>(addedParentGroups));

    existinParentGroups.removeAll(currentParentGroups);
    deletedParentGroups.addAll(existinParentGroups);
    groupDeltaParentChildGroups.put(GroupContentOperations.DELETED_PARENT_GROUP,
        new HashSet<>(deletedParentGroups));

    return groupDeltaParentChildGroups;
  }

  /**
   * Convenience overload taking both lists straight from the incoming and the cached group.
   */
  public Map<GroupContentOperations, Set<GroupKey>> buildParentChildGroupForGroupUpdate(
      Group syncGroup, Group existingGroup) {

      return buildParentChildGroupForGroupUpdate(syncGroup.getChildGroups(),
          syncGroup.getParentGroups(), existingGroup.getChildGroups(),
          existingGroup.getParentGroups());
  }

  /**
   * Splits content differences into added and deleted MO instances and devices, relying on
   * GroupContents equality. Contents of any other type are left out of all four sets, and all four
   * keys are always present, possibly empty.
   */
  public Map<GroupContentOperations, Set<GroupContents>> buildContentForGroupUpdate(
      Group syncGroup, Group existingGroup) {
    GroupDelta groupDelta = new GroupDelta(existingGroup.getServerid(), existingGroup.getGroupId());
    Map<GroupContentOperations, Set<GroupContents>> groupDelta_ =
        new HashMap<GroupContentOperations, Set<GroupContents>>();

    // content delta: gives the newly added instance and deleted instances for the given group
    Set<GroupContents> newlyAddedGrpMOContents = new HashSet<GroupContents>();
    Set<GroupContents> delGrpMOContents = new HashSet<GroupContents>();

    Set<GroupContents> newlyAddedGrpDevContents = new HashSet<GroupContents>();
    Set<GroupContents> delGrpDevContents = new HashSet<GroupContents>();

    Set<GroupContents> existingGroupContents = new HashSet<GroupContents>(
        existingGroup.getGroupContents());
    Set<GroupContents> currentGroupContents = syncGroup.getGroupContents();

    currentGroupContents.stream().forEach(groupContent -> {
      if (!existingGroupContents.contains(groupContent)) {
        // Newly found contents are stamped in seconds since the epoch on the incoming group's own
        // objects; the two clock reads can differ by a second at a boundary.
        groupContent.setCreateTime(System.currentTimeMillis() / 1000);
        groupContent.setLastModifiedTime(System.currentTimeMillis() / 1000);
        if (groupContent.getContentType() == AppContextEnums.GroupContentType.MOINSTANCE) {
          newlyAddedGrpMOContents.add(groupContent);
        } else if (groupContent.getContentType() == AppContextEnums.GroupContentType.DEVICE) {
          newlyAddedGrpDevContents.add(groupContent);
        }
      }
    });

    groupDelta_.put(GroupContentOperations.ADDED_GROUP_MO, newlyAddedGrpMOContents);
    groupDelta_.put(GroupContentOperations.ADDED_GROUP_DEVICE, newlyAddedGrpDevContents);


    // Removing current contents from the existing copy leaves the contents that disappeared.
    existingGroupContents.removeAll(currentGroupContents);

    Set<GroupContents> deletedGroupContents = existingGroupContents;

    deletedGroupContents.stream().forEach(groupContent -> {
      if (groupContent.getContentType() == AppContextEnums.GroupContentType.MOINSTANCE) {
        delGrpMOContents.add(groupContent);
      } else if (groupContent.getContentType() == AppContextEnums.GroupContentType.DEVICE) {
        delGrpDevContents.add(groupContent);
      }
    });

    groupDelta_.put(GroupContentOperations.DELETED_GROUP_MO, delGrpMOContents);
    groupDelta_.put(GroupContentOperations.DELETED_GROUP_DEVICE, delGrpDevContents);

    return groupDelta_;
  }

  /**
   * Sets the group's tenant from the component, and both timestamps to the same value in
   * milliseconds (contents above use seconds). Returns the flag the caller uses to decide whether
   * to cache the group.
   */
  private boolean persistTSIMGroup(Group group, @NonNull IComponentType component) {
    boolean success = false;
    long timeStamp = System.currentTimeMillis();
    group.setTenantId(component.getServerTenant());
    group.setCreateTime(timeStamp);
    group.setLastModifiedTime(timeStamp);
    
    group.getGroupContents();
    
    try {
      success = true;
    } catch (Exception exception) {
      success = false;
      LOGGER
          .error("Exception while saving group " + group.getGroupName() + "(" + group.getGroupKey()
              + ") to DB : ", exception);
    }
    return success;
  }

  /**
   * For each newly added group, loads its child and parent groups through the DAO and registers
   * them in the link cache. The try wraps the whole loop, so an exception logs once and skips the
   * remaining groups.
   */
  private void populateAndPersistGrpRelations(Set<Group> addedGroups) {
    GroupsDao groupDao = GroupsDao.getInstance();
    try {
      for (Group group : addedGroups) {
        List<GroupKey> childGrpKeys = group.getChildGroups();
        if (childGrpKeys != null && childGrpKeys.size() > 0) {
          List<Group> childGrpList = GroupsDao.getInstance().getGroups(childGrpKeys);
          groupDao.setChildgroupsToLinkCache(group, childGrpList); 
        }
        
        List<GroupKey> parentGrpKeys = group.getParentGroups();
        if (parentGrpKeys != null && parentGrpKeys.size() > 0) {
          List<Group> parentGrpList = GroupsDao.getInstance().getGroups(parentGrpKeys);
          groupDao.setParentgroupsToLinkCache(group, parentGrpList);
        }
  
      }
    } catch (Exception e) {
      LOGGER.error("BMC_TS_PL000034E", e);
    }
  }
  
  /**
   * Rebuilds link-cache entries for every group of a data provider, fetching each related group by
   * key and adding the results to the link lists as returned. Each group is appended to
   * successListGroups after its child links and before its parent links, so a failure on the
   * parent step still leaves that group listed.
   */
  private void populateAndPersistGrpRelations(int dataProviderId, List<Group> successListGroups) {
    GroupsDao groupDao = GroupsDao.getInstance();
    try {
      List<Group> groupList = groupDao.getAllGroups(dataProviderId);
      if (groupList != null && groupList.size() > 0) {
        for (Group group : groupList) {
          List<GroupKey> childGrpKeys = group.getChildGroups();
          if (childGrpKeys != null && childGrpKeys.size() > 0) {
            List<Group> childGrpList = new ArrayList<Group>();
            for (GroupKey childGrpKey : childGrpKeys) {
              Group childGroup = groupDao.getGroup(childGrpKey);
              childGrpList.add(childGroup);
            }
            groupDao.setChildgroupsToLinkCache(group, childGrpList);
          }
          successListGroups.add(group);
          
          List<GroupKey> parentGrpKeys = group.getParentGroups();
          if (parentGrpKeys != null && parentGrpKeys.size() > 0) {
            List<Group> parentGrpList = new ArrayList<Group>();
            for (GroupKey parentGrpKey : parentGrpKeys) {
              Group parentGroup = groupDao.getGroup(parentGrpKey);
              parentGrpList.add(parentGroup);
            }
            groupDao.setParentgroupsToLinkCache(group, parentGrpList);
          }
        }
      }
    } catch (Exception e) {
      LOGGER.error("BMC_TS_PL000034E", e);
    }

  }

  /**
   * Returns false only when createRelationships throws, after logging the exception; otherwise the
   * result is true.
   */
  private boolean persistRelationships(Group group, List<Group> childGrpList) {
    boolean success = false;
    try {
      success = GroupsDao.getInstance().createRelationships(group, childGrpList);
      success = true;
    } catch (Exception exception) {
      success = false;
      LOGGER.error("Exception while saving relationship to DB : ", exception);
    }
    return success;
  }

}
