/*
 * Keeps a process-wide static cache of two maps: group key to its recursive group contents, and
 * app db id to its application nodes. Both outer maps are ConcurrentHashMaps, but the inner sets
 * are guarded differently. App node sets are wrapped with Collections.synchronizedSet, while group
 * content sets are plain HashSets locked with synchronized blocks on the set itself. App node
 * entries are created only by addAppNodesForApp, so the single-node add and the removes do nothing
 * for an app not yet added.
 */
package com.zaldetra.truesight.api.lookup;

import com.zaldetra.truesight.api.dto.appcontext.ApplicationNode;
import com.zaldetra.truesight.api.dto.appcontext.GroupContents;
import com.zaldetra.truesight.api.dto.im.GroupKey;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContainerSnapshot {
    /**
     * Any new code touching these inner sets must synchronize on the set, as the methods here do,
     * since HashSet itself is not thread-safe.
     */
    static Map<GroupKey, Set<GroupContents>> groupRecursiveContents = new ConcurrentHashMap<GroupKey, Set<GroupContents>>();
    static Map<String, Set<ApplicationNode>> appToAppNodes = new ConcurrentHashMap<String, Set<ApplicationNode>>();

    public static void addAppNodesForApp(String appDbId, Set<ApplicationNode> appNodes) {
        Set<ApplicationNode> existingAppNodes = appToAppNodes.computeIfAbsent(appDbId,
                k -> Collections.synchronizedSet(new HashSet<ApplicationNode>()));
        existingAppNodes.addAll(appNodes);
    }

    public static void addAppNodeForApp(String appDbId, ApplicationNode appNode) {
        Set<ApplicationNode> existingAppNodes = appToAppNodes.get(appDbId);
        if (existingAppNodes != null)
            existingAppNodes.add(appNode);
    }

    public static void removeAppNodesForApp(String appDbId, Set<ApplicationNode> appNodes) {
        Set<ApplicationNode> existingAppNodes = appToAppNodes.get(appDbId);
        if (existingAppNodes != null)
            existingAppNodes.removeAll(appNodes);
    }

    public static void removeAppNodeForApp(String appDbId, ApplicationNode appNode) {
        Set<ApplicationNode> existingAppNodes = appToAppNodes.get(appDbId);
        if (existingAppNodes != null)
            existingAppNodes.remove(appNode);
    }

    /**
     * Returns the live synchronized set, or null; iterating it needs a lock on the set itself, as
     * Collections.synchronizedSet requires.
     */
    public static Set<ApplicationNode> getAppNodes(String appDbId) {
        return appToAppNodes.get(appDbId);
    }

    public static void addContentForAllGroups(GroupContents content, Set<GroupKey> groupKeys) {
        groupKeys.stream().forEach(groupKey -> {
            addContentForGroup(content, groupKey);
        });
    }

    public static void addContentForGroup(GroupContents content, GroupKey groupKey) {
        // computeIfAbsent makes creating the entry atomic, so two concurrent adders for a new key
        // share one set.
        Set<GroupContents> contents = groupRecursiveContents.computeIfAbsent(groupKey, k -> new HashSet<GroupContents>());
        synchronized (contents) {
            contents.add(content);
        }
    }

    public static void addContentsForAllGroups(Set<GroupContents> contents, Set<GroupKey> groupKeys) {
        groupKeys.stream().forEach(groupKey -> {
            addContentsForGroup(contents, groupKey);
        });
    }

    public static void addContentsForGroup(Set<GroupContents> contents, GroupKey groupKey) {
        Set<GroupContents> curContents = groupRecursiveContents.computeIfAbsent(groupKey, k -> new HashSet<GroupContents>());
        synchronized (curContents) {
            curContents.addAll(contents);
        }
    }

    public static void removeContentsFromGroup(Set<GroupContents> contents, GroupKey groupKey) {
        Set<GroupContents> curContents = groupRecursiveContents.get(groupKey);
        if (curContents == null) {
            return;
        }
        synchronized (curContents) {
            curContents.removeAll(contents);
        }
    }

    /**
     * Copies under the set's lock so the caller can iterate the copy freely; returns null, not an
     * empty set, for an unknown group key.
     */
    public static Set<GroupContents> getGroupContentsCopy(GroupKey groupKey) {
        Set<GroupContents> contentsOrg = groupRecursiveContents.get(groupKey);
        Set<GroupContents> contentscopy = null;
        if (contentsOrg != null) {
            synchronized (contentsOrg) {
                contentscopy = new HashSet<GroupContents>(contentsOrg);
            }
        }
        return contentscopy;
    }
}
