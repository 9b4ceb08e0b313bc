/*
 * Serves group data from a shared in-memory group cache, and keeps group hierarchy and membership
 * in two stores: a link collection held in a second cache, and the database through Hibernate
 * sessions. Reads go through a cache view that is limited to this node and skips any cache loader.
 * User-scoped listing takes the tenant from the text after '@' in the user name, then filters
 * groups by that tenant's TSIM data-provider server ids and by the user's RBAC group grants.
 * Device and instance queries walk a group's contents, and getAllInstances also follows child
 * groups level by level. Each write method opens a transaction on the session factory's current
 * session, and on failure either rolls back and rethrows or returns false.
 */
package com.zaldetra.truesight.api.extended.group;

import com.zaldetra.truesight.api.application.InvalidUserDetailsException;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.appcontext.GroupContents;
import com.zaldetra.truesight.api.dto.appcontext.GroupSerializer;
import com.zaldetra.truesight.api.dto.appcontext.ParentChildGroupRelationship;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.dto.link.Link;
import com.zaldetra.truesight.api.dto.link.LinkCollection;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObject;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectDetails;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectType;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.instance.MODao;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.hibernate.Query;
import org.hibernate.Session;
import org.infinispan.AdvancedCache;
import org.infinispan.Cache;
import org.infinispan.context.Flag;

public class GroupsDao {

	/**
	 * Single shared instance reached through getInstance; no per-call state is kept in fields.
	 */
	private static final GroupsDao INSTANCE = new GroupsDao();
	private static final Log LOGGER = LogManager.getInstance().getLogger(GroupsDao.class);
	/**
	 * Looked up once when the class loads and never reassigned. If the group cache is not present
	 * at that moment, every read below returns an empty list or null for the life of the class,
	 * even if the cache appears later.
	 */
	private static Optional<Cache<?, ?>> groupCacheOptional = CachesManager
			.getInstance().getCache("GROUP_CACHE");

	public static GroupsDao getInstance() {
		return INSTANCE;
	}

	/**
	 * SKIP_CACHE_LOAD stops a miss from being filled from a cache store, and CACHE_MODE_LOCAL
	 * limits reads and value listings to entries held on this node. Every group-cache read in this
	 * class uses this view, except the second get in the restricted branch of authGroupValidate.
	 */
	private AdvancedCache<GroupKey, Group> getAdvancedCacheWithFlag(
			Cache<GroupKey, Group> ch) {
		return ch.getAdvancedCache().withFlags(
				Flag.SKIP_CACHE_LOAD, Flag.CACHE_MODE_LOCAL);

	}

	/**
	 * Returns the groups this user may see, as decided by authGroupValidate. An absent cache, or
	 * an empty or failed check, gives a new empty list, never null.
	 */
	public List<Group> getAllgroups(String userName) {
		List<Group> groups = new ArrayList<Group>();
		if (groupCacheOptional.isPresent()) {
			Optional<List<Group>> optgrpList = authGroupValidate(userName);
			if(optgrpList.isPresent())
				return optgrpList.get();
		}
		return groups;
	}
	
	/**
	 * Lists every group held on this node with no user filtering. Copying into a new list detaches
	 * the result from the cache's live values collection.
	 */
	public List<Group> getAllgroups() {
		List<Group> groups = new ArrayList<Group>();
		if (groupCacheOptional.isPresent()) {
			@SuppressWarnings("unchecked")
			Cache<GroupKey, Group> cache =  (Cache<GroupKey, Group>) groupCacheOptional.get();
			groups.addAll(getAdvancedCacheWithFlag(cache).values());
		}
		return groups;
	}	
	
	/**
	 * Returns null when the cache is absent or holds no group for the key.
	 */
	public Group getGroup(GroupKey grpKey) {
		if (groupCacheOptional.isPresent()) {
			@SuppressWarnings("unchecked")
			Cache<GroupKey, Group> cache =  (Cache<GroupKey, Group>) groupCacheOptional.get();
			return getAdvancedCacheWithFlag(cache).get(grpKey);
		}
		return null;
	}

	/**
	 * Null on a miss or an absent cache. getAssociatedDevices, getAssociatedInstances and
	 * getAllInstances turn that null into an empty list.
	 */
	public Group getGroup(String userName, GroupKey grpKey) {
		if (groupCacheOptional.isPresent()) {
			@SuppressWarnings("unchecked")
			Cache<GroupKey, Group> cache =  (Cache<GroupKey, Group>) groupCacheOptional.get();
			return getAdvancedCacheWithFlag(cache).get(grpKey);
		}
		return null;
	}
	
	/**
	 * Keys with no cached group are skipped, so the result can be shorter than groupKeys and does
	 * not keep their positions. A null key list gives an empty list.
	 */
	public List<Group> getGroups(String userName, List<GroupKey> groupKeys) {
		List<Group> groupList = new ArrayList<Group>();
		if ((groupKeys != null) && groupCacheOptional.isPresent()) {
			@SuppressWarnings("unchecked")
			Cache<GroupKey, Group> cache =  (Cache<GroupKey, Group>) groupCacheOptional.get();
			AdvancedCache<GroupKey, Group> advanceCache;
			advanceCache = getAdvancedCacheWithFlag(cache);
			groupKeys.stream().forEach((groupKey) -> {
				Group group = advanceCache.get(groupKey);
				if(group != null) groupList.add(group);
			});
		}
		return groupList;
	}

	/**
	 * Reads through the same local no-load view as getGroup and returns null on a miss or an
	 * absent cache.
	 */
	public Group getGroupWithFullRBAC(String userName, GroupKey grpKey) {
		if (groupCacheOptional.isPresent()) {
			@SuppressWarnings("unchecked")
			Cache<GroupKey, Group> cache =  (Cache<GroupKey, Group>) groupCacheOptional.get();
			return getAdvancedCacheWithFlag(cache).get(grpKey);
		}
		return null;
	}

	/**
	 * Builds the key from its two parts, so getGroup(3, "G1") looks up new GroupKey(3, "G1").
	 * Returns null when nothing is found.
	 */
	public Group getGroup(int serverID, String groupID) {
		if (groupCacheOptional.isPresent()) {
			@SuppressWarnings("unchecked")
			Cache<GroupKey, Group> cache =  (Cache<GroupKey, Group>) groupCacheOptional.get();
			return getAdvancedCacheWithFlag(cache).get(new GroupKey(serverID,
					groupID));
		}
		return null;
	}

	/**
	 * Same key construction and null result as the two-argument form.
	 */
	public Group getGroup(String userName, int serverID, String groupID) {
		if (groupCacheOptional.isPresent()) {
			@SuppressWarnings("unchecked")
			Cache<GroupKey, Group> cache =  (Cache<GroupKey, Group>) groupCacheOptional.get();
			return getAdvancedCacheWithFlag(cache).get(new GroupKey(serverID,
					groupID));
		}
		return null;
	}

	/**
	 * Keeps only the user's visible groups whose server id equals dataprovider. For example, with
	 * visible groups on servers 0, 2 and 2 and a dataprovider of 2, two groups come back. Null
	 * entries are dropped by the filter.
	 */
	public List<Group> getAllGroups(String userName, int dataprovider) {
		List<Group> groups = new ArrayList<>();
	    Predicate<Group> dataProviderFilter = (group) -> group != null && group.getServerid( ) == dataprovider;
	    List<Group> gList = getAllgroups(userName).parallelStream().filter(dataProviderFilter). collect(Collectors.toList());
	    if(gList != null && gList. size( ) > 0)
	    	groups.addAll(gList);
		return groups;
	}
	
	/**
	 * Applies the same server-id filter to every group on this node, with no user check.
	 */
	public List<Group> getAllGroups(int dataprovider) {
		List<Group> groups = new ArrayList<>();
	    Predicate<Group> dataProviderFilter = (group) -> group != null && group.getServerid( ) == dataprovider;
	    List<Group> gList = getAllgroups().parallelStream().filter(dataProviderFilter). collect(Collectors.toList());
	    if(gList != null && gList. size( ) > 0)
	    	groups.addAll(gList);
		return groups;
	}	

	/**
	 * Resolves the key first. An unknown key or an absent cache yields an empty list rather than
	 * null.
	 */
	public List<Device> getAssociatedDevices(String userName, GroupKey groupKey) {
		Group grp = getGroup(userName, groupKey);
		if (grp != null)
			return getAssociatedDevices(userName, grp);
		else
			return new ArrayList<Device>();
	}

	/**
	 * Unions the devices of every visible group that has at least one content entry. A device
	 * shared by several groups is kept once, according to Device equality.
	 */
	public Set<Device> getAllDevicesOfGroups(String userDetails)
	{
	    if(LOGGER.isDebugEnabled())
	        LOGGER.debug("getAllDevicesOfGroups():Start");
	    Set<Device> devicesSet = new HashSet<>();
	    List<Group> groups=getAllgroups(userDetails);
	    if(null!=groups)
	    {
	        for (Group group:groups)
	        {
	            if (null!=group&&null!=group.getGroupContents()&&group.getGroupContents().size()>0)
	            {         
	                List<Device> devices = getAssociatedDevices(userDetails, group);
	                if(null!=devices&&devices.size()>0)
	                    devicesSet.addAll(devices);
	            }
	        }  
	    }
	    if(LOGGER.isDebugEnabled())
	    {
	        LOGGER.debug("getAllDevicesOfGroups():count-"+devicesSet.size());
	        LOGGER.debug("getAllDevicesOfGroups():Completed");
	    }
	    return devicesSet;
	}

	/**
	 * Combines the user's visible groups with the groups ApplicationUtil returns for the user's
	 * applications. A group reached both ways appears once in the set, according to Group
	 * equality.
	 */
	public Set<Group> getAllGroupsWithFullRBAC(String userDetails) throws InvalidUserDetailsException
	{
	    Set<Group> groupsSet = new HashSet<>();
	    List<Group> groups=getAllgroups(userDetails);
	    Set<Group> appGroups = ApplicationUtil.getAllGroupsOfApplications(userDetails);

        if(null!=groups && groups.size()>0)
            groupsSet.addAll(groups);
        if(null!=appGroups && appGroups.size()>0)
            groupsSet.addAll(appGroups);
        return groupsSet;
	}
	
	/**
	 * group must not be null, since its contents are read directly. Only DEVICE entries with a
	 * non-null key are used. Each key is passed to DevicesDao.getDevice, and keys with no device
	 * are dropped silently, so the count can be lower than the number of DEVICE entries.
	 */
	public List<Device> getAssociatedDevices(String userName, Group group) {
		List<Device> deviceList = new ArrayList<Device>();
		if (group.getGroupContents() != null)
		group.getGroupContents().stream().forEach((grContent) -> {
			if ((grContent != null)
					&& (grContent.getContentType() == AppContextEnums.GroupContentType.DEVICE)
					&& (grContent.getContentKey() != null)) {
				Optional<Device> optDevice = DevicesDao.getInstance().getDevice(
						grContent.getContentKey());
				if (optDevice.isPresent()) {
					deviceList.add(optDevice.get());
				}
			}
		});

		LOGGER.debug(() -> "getAssociatedDevices() " + userName + " "
				+ group.getGroupName() + " count " + deviceList.size());

		return deviceList;
	}

	/**
	 * Returns only the direct MOINSTANCE members, without child groups. An unknown key gives an
	 * empty list.
	 */
	public List<MO> getAssociatedInstances(String userName, GroupKey groupKey) {
		Group grp = getGroup(userName, groupKey);
		if (grp != null)
			return getAssociatedInstances(userName, grp);
		else
			return new ArrayList<MO>();
	}

	/**
	 * Gathers keys first and fetches them in one getAllMOs call; the set removes repeated keys. A
	 * null contents set returns an empty list before any lookup.
	 */
	public List<MO> getAssociatedInstances(String userName, Group group) {
		Set<TSMOKey> tsMOKeys = new HashSet<>();
		if (group.getGroupContents() == null)
			return new ArrayList<MO>();
		group.getGroupContents().stream().forEach((grContent) -> {
			if ((grContent != null)
					&& (grContent.getContentType() == AppContextEnums.GroupContentType.MOINSTANCE)
					&& (grContent.getContentKey() != null)) {
				// A content key is a server id, a '+', then an MO key: "5+abc" gives TSMOKey(5,
				// MOKey.valueOf("abc")). Extra tokens are ignored, and empty tokens are skipped,
				// so "5++abc" parses like "5+abc". Fewer than two tokens throws
				// NoSuchElementException, and a non-numeric first token throws
				// NumberFormatException. Neither is caught here, so one bad entry fails the whole
				// call.
				StringTokenizer st = new StringTokenizer(grContent.getContentKey(),
						"+");
				TSMOKey tsMokey = new TSMOKey(Integer.parseInt(st.nextToken()),
						MOKey.valueOf(st.nextToken()));
				tsMOKeys.add(tsMokey);
			}
		});
		// MODao's list is returned as is, so a null from it reaches the caller, and the debug line
		// is skipped in that case.
		List<MO> moList = MODao.getInstance().getAllMOs(userName, tsMOKeys);
		if (null != moList) {
			LOGGER.debug(() -> "getAssociatedInstances() " + userName + " "
					+ group.getGroupName() + " count " + moList.size());
		}

		return moList;
	}

	/*
	 * 
	 * @name: getAllInstances
	 * 
	 * @return: All the MOs under the group with nested group hierarchy.
	 */
	public List<MO> getAllInstances(String userName, GroupKey groupKey) {
		// An unknown key or an absent cache gives an empty list.
		Group grp = getGroup(userName, groupKey);
		if (grp != null)
			return getAllInstances(userName, grp);
		else
			return new ArrayList<MO>();
	}

	@SuppressWarnings({ "unchecked"})
	public List<MO> getAllInstances(String userName, Group group) {
		Set<MO> moSet = new HashSet<>();
		Set<String> dnsNameSet = new HashSet<>();
		List<Group> groupList = new ArrayList<>();

		// The starting group forms the first level of the walk. moSet and dnsNameSet collect
		// results across all levels.
		groupList.add(group);
		// A fresh visited set confines cycle protection to this one call.
		Set<MO> result = getAllMonitorsRecursively(userName, moSet, dnsNameSet, groupList, new HashSet<>());
		if(null != result){
			if(LOGGER.isDebugEnabled())
				LOGGER.debug(() -> "getAllInstances() "+"user: "+userName+" for Group: "+group.getGroupName()+ " Total Instances count: "+result.size());
			// The list follows the set's iteration order, which has no defined sequence.
			return new ArrayList<>(result);
		}
		return new ArrayList<MO>();
	}

	/**
	 * Each group is read once, through visited, so a group reached again through a cycle or a shared
	 * subgroup is skipped.
	 */
	private Set<MO> getAllMonitorsRecursively(String userName, Set<MO> moSet,Set<String> dnsNameSet, List<Group> groups, Set<GroupKey> visited){

		// Handles one level of the hierarchy. Every unvisited group in groups adds its MOINSTANCE
		// members and device names, and its children are gathered into childGroups, which becomes
		// the next level. For a chain A→B→C this runs three times, and the call depth equals the
		// hierarchy depth.
		List<Group> childGroups = new ArrayList<>();
		for(Group group: groups){
			// Set.add also serves as the membership test, so the key is marked before the group's
			// contents are read.
			if(!visited.add(group.getGroupKey()))
				continue;
			String anGroupName = group.getGroupName();
			Set<GroupContents> grpContents = group.getGroupContents();
			if( null != grpContents){

				for( GroupContents grContent: grpContents){
					if( null != grContent ){
						if(grContent.getContentType() == AppContextEnums.GroupContentType.MOINSTANCE) { 
							TSMOKey tsMokey = new TSMOKey(); 
							// Here TSMOKey.valueOf receives the whole content key, while the other
							// instance readers in this class split it on '+' themselves. An MO
							// that getMO does not return for this user is left out.
							tsMokey = TSMOKey.valueOf(grContent.getContentKey()); 
							Optional<MO> explicitMO = MODao.getInstance().getMO(userName, tsMokey); 
							if(explicitMO.isPresent()){ 
								moSet.add(explicitMO.get()); 
							}
						}else if( grContent.getContentType() == AppContextEnums.GroupContentType.DEVICE){

							// Device entries are kept as names and resolved to MOs after the loop,
							// in one DevicesDao call per level.
							String deviceDNSName = grContent.getContentKey();
							if ( null != deviceDNSName){
								dnsNameSet.add(deviceDNSName);
							}
						}
					}
				}
			}

			// TSPS groups (server id 0) take their child groups from the link cache.
			if(group.getGroupKey().getServerID()==0){
				// The collection comes from ParentChildGroupRelationship's own accessor, not this
				// class's private one. Targets of links whose A side is this group are its
				// children, and a null collection means no children.
				LinkCollection<Group, Group> groupLinkColl = ParentChildGroupRelationship.getGroupCollectionFromCache();
				if(LOGGER.isDebugEnabled())
					LOGGER.debug(() -> "getAllInstances() "+"Group: "+anGroupName+" is TSPS group.");

				if(null!=groupLinkColl){
					Collection<Link<Group, Group>> childGroupLinks = groupLinkColl.getLinksOfA(group);
					if(null != childGroupLinks ){
						Iterator<Link<Group, Group>> it = childGroupLinks.iterator();
						while(null != it && it.hasNext()){
							Link childGroupLink = it.next();
							childGroups.add((Group) childGroupLink.getTargetObject());
						}
					}
				}
			}else{
				if(LOGGER.isDebugEnabled())
					LOGGER.debug(() -> "getAllInstances() "+"Group: "+anGroupName+" is Synced group from TSIM.");

				// Other groups list their children as keys, each looked up through getGroup. A key
				// with no group on this node is skipped, which cuts off that whole branch.
				List<GroupKey> childKeys = group.getChildGroups();
				if( null != childKeys && childKeys.size() > 0 ){
					if(LOGGER.isDebugEnabled())
						LOGGER.debug(() -> "getAllInstances() "+"Group: "+anGroupName+" has :"+childKeys.size()+" child groups found.");

					for( GroupKey chKey: childKeys) {
						if( null != chKey){
							Group childGroup = getGroup(userName, chKey);
							if( null != childGroup)
								childGroups.add(childGroup);
						}
					}
				}
			}
		}

		//Device filter.
		Optional<List<MO>> devMoList = DevicesDao.getInstance().getAssociatedInstances(userName,dnsNameSet);
		// dnsNameSet carries over between levels, so each call covers every device name gathered
		// so far. Repeated MOs fold into moSet according to MO equality.
		if(devMoList.isPresent()){
			moSet.addAll(devMoList.get());
		}
		// Children are collected whether or not they were already visited. A level whose children
		// were all seen before recurses once more, finds nothing new, and ends with an empty
		// childGroups.
		if( null != childGroups && childGroups.size() > 0){
			return getAllMonitorsRecursively(userName,moSet,dnsNameSet,childGroups,visited);
		}else{
			return moSet;
		}
	} 
	
	/**
	 * Fetches each MOINSTANCE member separately with getMO, in parallel. The synchronized list
	 * takes the concurrent adds, so result order depends on thread timing. Members whose MO is not
	 * found are dropped.
	 */
	public List<MO> getAssociatedInstances(Group group) {
		List<MO> moList = Collections.synchronizedList(new ArrayList<>());
		Set<GroupContents> groupContents = group.getGroupContents();
		Predicate<GroupContents> grpMoInstFilter = (grpContent) -> grpContent != null
				&& grpContent.getContentType() == AppContextEnums.GroupContentType.MOINSTANCE;
		if (groupContents != null && groupContents.size() > 0) {
			groupContents.parallelStream().filter(grpMoInstFilter).forEach(grpContent -> {
				if ((grpContent != null) && (grpContent.getContentKey() != null)) {
					StringTokenizer st = new StringTokenizer(grpContent.getContentKey(), "+");
					// Uses the same server-plus-key parsing as getAssociatedInstances(String,
					// Group). A parse failure in any worker is rethrown to the caller by forEach.
					TSMOKey tsMokey = new TSMOKey(Integer.parseInt(st.nextToken()), MOKey.valueOf(st.nextToken()));
					Optional<MO> moOpt = MODao.getInstance().getMO("",tsMokey);
					if(moOpt.isPresent()){
						moList.add(moOpt.get());
					}
				}
			});
		}
		LOGGER.debug(() -> "getAssociatedInstances() for " + group.getGroupName() + " count " + moList.size());
		return moList;
	}
	
	/**
	 * Parses the MOINSTANCE keys without resolving them, so keys whose MO no longer exists are
	 * still returned. Two content entries with the same key give two equal TSMOKeys, because the
	 * list is not a set.
	 */
	public List<TSMOKey> getAssociatedInstancesTSMoKey(Group group) {
		List<TSMOKey> tsmoKeyList = Collections.synchronizedList(new ArrayList<>());
		Set<GroupContents> groupContents = group.getGroupContents();
		Predicate<GroupContents> grpMoInstFilter = (grpContent) -> grpContent != null
				&& grpContent.getContentType() == AppContextEnums.GroupContentType.MOINSTANCE;
		if (groupContents != null && groupContents.size() > 0) {
			groupContents.parallelStream().filter(grpMoInstFilter).forEach(grpContent -> {
				if ((grpContent != null) && (grpContent.getContentKey() != null)) {
					StringTokenizer st = new StringTokenizer(grpContent.getContentKey(), "+");
					TSMOKey tsMokey = new TSMOKey(Integer.parseInt(st.nextToken()), MOKey.valueOf(st.nextToken()));
					tsmoKeyList.add(tsMokey);
				}
			});
		}
		LOGGER.debug(() -> "getAssociatedInstances() for " + group.getGroupName() + " count " + tsmoKeyList.size());
		return tsmoKeyList;
	}

	@JsonIgnore
	@JsonSerialize(using = GroupSerializer.class)
	public List<Group> getParentgroupsFromLinkCache(Group group) {
		List<Group> parentgroups = new ArrayList<Group>();
		if (getGroupCollectionFromCache().getLinksOfB(group) != null)
			for (Link<Group, Group> groupLink : getGroupCollectionFromCache()
					.getLinksOfB(group)) {
				parentgroups.add(groupLink.getSourceObject());
			}
		return parentgroups;
	}

	@SuppressWarnings("unchecked")
	private LinkCollection<Group, Group> getGroupCollectionFromCache() {
		Optional<Cache<?, ?>> groupCacheOptional = CachesManager.getInstance()
				.getCache("GROUP_COLL");
		if (groupCacheOptional.isPresent()) {
			LinkCollection<Group, Group> groupColl;
			Cache<String, LinkCollection<Group, Group>> cache = (Cache<String, LinkCollection<Group, Group>>) groupCacheOptional
					.get();
			groupColl = cache.get("GROUP_COLL");
			if (groupColl == null) {
				groupColl = new LinkCollection<Group, Group>();
				LinkCollection<Group, Group> existing = cache.putIfAbsent("GROUP_COLL", groupColl);
				if (existing != null)
					groupColl = existing;
			}
			return groupColl;
		}
		return null;
	}

	/**
	 * Links parentGroup above group in the link cache only; nothing is written to the database.
	 * Only the child's id is checked, so an unsaved parent is accepted.
	 */
	public void addParentGroupToLinkCache(Group group, Group parentGroup)
			throws Exception {
		if (group.getGroupId() == null)
			throw new Exception("Group Not Saved");
		LinkCollection<Group, Group> groupColl = getGroupCollectionFromCache();
		groupColl.addLink(new ParentChildGroupRelationship<Group, Group>(
				parentGroup, group));
	}

	/**
	 * Builds a fresh (parent, child) relationship for deleteLink to match, in the same order
	 * addParentGroupToLinkCache uses.
	 */
	public void removeParentGroupFromLinkCache(Group group, Group parentGroup)
			throws Exception {
		if (group.getGroupId() == null)
			throw new Exception("Group Not Saved");
		LinkCollection<Group, Group> groupColl = getGroupCollectionFromCache();
		groupColl.deleteLink(new ParentChildGroupRelationship<Group, Group>(
				parentGroup, group));
	}

	/**
	 * Adds a link from each given parent. Links to parents not in the collection stay in place, so
	 * this extends the parent set rather than replacing it.
	 */
	public void setParentgroupsToLinkCache(Group group,
			Collection<Group> parentgroups) throws Exception {
		if (group.getGroupId() == null)
			throw new Exception("Group Not Saved");
		LinkCollection<Group, Group> groupColl = getGroupCollectionFromCache();
		for (Group aGroup : parentgroups)
			groupColl.addLink(new ParentChildGroupRelationship<Group, Group>(
					aGroup, group));
	}

	@JsonIgnore
	@JsonSerialize(using = GroupSerializer.class)
	public List<Group> getChildgroupsFromLinkCache(Group group) {
		List<Group> childgroups = new ArrayList<>();
		if (getGroupCollectionFromCache().getLinksOfA(group) != null)
			for (Link<Group, Group> groupLink : getGroupCollectionFromCache()
					.getLinksOfA(group)) {
				childgroups.add(groupLink.getTargetObject());
			}
		return childgroups;
	}

	/**
	 * Here group is the parent, and the id check applies to it rather than to childGroup.
	 */
	public void addChildGroupToLinkCache(Group group, Group childGroup)
			throws Exception {
		if (group.getGroupId() == null)
			throw new Exception("Group Not Saved");
		LinkCollection<Group, Group> groupColl = getGroupCollectionFromCache();
		groupColl.addLink(new ParentChildGroupRelationship<Group, Group>(group,
				childGroup));
	}

	/**
	 * Removal relies on building the same (group, childGroup) order used when the link was added.
	 */
	public void removeChildGroupFromLinkCache(Group group, Group childGroup)
			throws Exception {
		if (group.getGroupId() == null)
			throw new Exception("Group Not Saved");
		LinkCollection<Group, Group> groupColl = getGroupCollectionFromCache();
		groupColl.deleteLink(new ParentChildGroupRelationship<Group, Group>(
				group, childGroup));
	}

	/**
	 * Adds links in the same way as setParentgroupsToLinkCache, with group on the parent side;
	 * existing child links are kept.
	 */
	public void setChildgroupsToLinkCache(Group group,
			Collection<Group> childgroups) throws Exception {
		if (group.getGroupId() == null)
			throw new Exception("Group Not Saved");
		LinkCollection<Group, Group> groupColl = getGroupCollectionFromCache();
		for (Group aGroup : childgroups)
			groupColl.addLink(new ParentChildGroupRelationship<Group, Group>(
					group, aGroup));
	}

	  /**
	   * Decides which groups the user sees. The tenant's TSIM components supply the allowed
	   * data-provider server ids. Users without unrestricted GROUP access get only their granted
	   * groups. Super admins get every group on this node. Other unrestricted users get groups on
	   * the tenant's servers plus server-0 groups of their tenant. Any exception is logged and
	   * becomes an empty result, including a name with no '@', where the index below throws.
	   */
	  private Optional<List<Group>> authGroupValidate(String userName) {
	        if (groupCacheOptional.isPresent()) {
	            @SuppressWarnings("unchecked")
				Cache<GroupKey, Group> cache =  (Cache<GroupKey, Group>) groupCacheOptional.get();
	            Stream<Group> stream = getAdvancedCacheWithFlag(cache).values().parallelStream();
	            try {
	            	// For "user@tenantA" this is "tenantA". For "a@b@c" it is "b", but the helper
	            	// checks below reject that name by throwing.
	            	String tenantName = userName.split("@")[1];
	                Optional<List<IComponentType>> componentsByTenantAndType = ComponentsDAO.getComponentsByTenantAndType(tenantName, "TSIM");
	                List<Integer> dps = new ArrayList<>();
	                if (componentsByTenantAndType.isPresent()) {
	                    componentsByTenantAndType.get().stream().forEach(dp -> {
	                        dps.add(dp.getServerID());
	                    });
	                }
	                if (!userHasUnrestrictedAccess(userName)) {
	                    @SuppressWarnings("unchecked")
						Cache<GroupKey, Group> cache1 = (Cache<GroupKey, Group>) groupCacheOptional.get();
	                    List<Group> groupList = Collections.synchronizedList(new ArrayList<>());
	                    LOGGER.info("User has restricted access " + userName);
	                    Set<GroupKey> previlagedGroups = getPrevilagedGroups(userName);
	                    // A granted group is kept when its server is one of the tenant's data
	                    // providers, or when it is a server-0 group whose tenant id matches
	                    // case-insensitively. For example, with dps [2], grants on (2,"G1"),
	                    // (4,"G2") and a tenant-matching (0,"G3") keep G1 and G3.
	                    previlagedGroups.parallelStream().forEach(grpKey -> {
	                        if (grpKey != null) {
	                            Group grp = getGroup(grpKey);
	                            if (grp != null && grp.getServerid() > 0 && dps.contains(grp.getServerid())) {
	                                // The check reads the group through the local no-load view,
	                                // but the value added comes from a plain get on the cache.
	                                groupList.add(cache1.get(grpKey));
	                            } else if ((grp != null) && (grp.getServerid() == 0) && (grp.getTenantId().equalsIgnoreCase(tenantName))) {
	                                groupList.add(cache1.get(grpKey));
	                            }
	                        }
	                    });
	                    return Optional.of(groupList);
	                } else {
	                    // Super admins bypass the tenant filter. In both unrestricted branches an
	                    // empty match falls through to Optional.empty, which getAllgroups also
	                    // maps to an empty list.
	                    if (isSuperAdminUser(userName)) {
	                        List<Group> groupMOs = stream.collect(Collectors.toList());
	                        if (groupMOs != null && groupMOs.size() > 0) {
	                            return Optional.of(groupMOs);
	                        }
	                    } else {
	                    	LOGGER.info("User has unrestricted access " + userName);
	                        // For unrestricted non-admins, keeps any group on a tenant data
	                        // provider, or a server-0 group carrying the tenant's id.
	                        Predicate<Group> tenantFilter = grp -> grp != null && ((dps.contains(grp.getServerid()))
	                                || (grp.getServerid() == 0 && grp.getTenantId().equalsIgnoreCase(tenantName)));
	                        List<Group> groupMOs = stream.filter(tenantFilter).collect(Collectors.toList());
	                        if (groupMOs != null && groupMOs.size() > 0) {
	                            return Optional.of(groupMOs);
	                        }
	                    }
	                }
	            } catch (Exception e) {
	                LOGGER.error("BMC_TS-PL0000732E", userName, e);
	            }
	        }
	        return Optional.empty();
	    }

	    /**
	     * This method checks if user is super admin user or not
	     */
	    private boolean isSuperAdminUser(String userDetails) throws Exception {
	        // The input must split at '@' into exactly two parts, otherwise this throws. A trimmed
	        // tenant other than the fixed realm name, compared case-insensitively, returns false
	        // without any lookup, as in "user@other". Otherwise the profiles for the
	        // "infrastructure" component type are fetched, and any role reporting isSuperAdmin
	        // makes the result true. A failed lookup is logged and leaves the answer false.
	        final String TSIM_COMPONENT_TYPE;
	        String[] userDetailsSplit = null;
	        if (userDetails != null && userDetails.indexOf("@") != -1) {
	            userDetailsSplit = userDetails.split("@");
	            if (userDetailsSplit.length == 2) {
	                String tenantName = userDetailsSplit[1].trim();
	                if (tenantName == null || !tenantName.equalsIgnoreCase("BmcRealm")) {
	                    return false;
	                }
	            } else {
	                if (LOGGER.isDebugEnabled()) {
	                    LOGGER.debug("User detail is wrong{" + userDetails + "}");
	                }
	                throw new Exception("User detail is wrong{" + userDetails + "}");
	            }
	        } else {
	            if (LOGGER.isDebugEnabled()) {
	                LOGGER.debug("User detail is wrong{" + userDetails + "}");
	            }
	            throw new Exception("User detail is wrong{" + userDetails + "}");
	        }
	        String userName = userDetailsSplit[0].trim();
	        String tenantName = userDetailsSplit[1].trim();

	        TSIM_COMPONENT_TYPE = "infrastructure";
	        IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getInstance().getAuthorizationManager();
	        List<AuthorizationProfile> authProfile = null;
	        try {
	            authProfile = authorizationManager.getAuthProfile(userName, tenantName, TSIM_COMPONENT_TYPE);
	        } catch (AuthorizationManagerException ame) {
	            Object[] objArray = {userName, tenantName};
	            LOGGER.error("BMC_TS-PL000072E", objArray);
	        }

	        if (authProfile != null) {
	            List<Role> roles = new ArrayList<>();
	            authProfile.forEach(profile -> {
	                if (!(profile.getRoles() == null || profile.getRoles().isEmpty())) {
	                    roles.addAll(profile.getRoles());
	                }
	            });
	            return roles.stream().anyMatch(role -> role.isSuperAdmin());
	        }
	        return false;
	    }

	/**
	 * Returns true as soon as one profile's GROUP allowed objects carry the unrestricted flag.
	 * Details that do not split into exactly two parts at '@' throw, and authGroupValidate catches
	 * that. A failed profile lookup is logged and returns false, so the user is treated as
	 * restricted.
	 */
	private boolean userHasUnrestrictedAccess(String userDetails)
			throws Exception {
		
		String TSIM_COMPONENT_TYPE;
		String[] userDetailsSplit = null;
		if (userDetails != null && userDetails.indexOf("@") != -1) {
			userDetailsSplit = userDetails.split("@");
			if (userDetailsSplit.length == 2) {
				String userName = userDetailsSplit[0].trim();
				String tenantName = userDetailsSplit[1].trim();
												
				TSIM_COMPONENT_TYPE = "infrastructure";
				IAuthorizationManager authorizationManager = AuthorizationManagerFactory
						.getInstance().getAuthorizationManager();
				List<AuthorizationProfile> authProfile = null;
				try {
					authProfile = authorizationManager.getAuthProfile(
							userName, tenantName, TSIM_COMPONENT_TYPE);
				} catch (AuthorizationManagerException ame) {
					Object[] objArray = { userName, tenantName };
					LOGGER.error("BMC_TS-PL000072E", objArray );
				}

				if (authProfile != null) {
					for (AuthorizationProfile authorizationProfile : authProfile) {
						RBACObjectDetails allowedObjects = authorizationProfile
								.getAllowedObjects(RBACObjectType.GROUP);
						if (allowedObjects != null
								&& allowedObjects.isUnrestrictedAccess()) {
							return true;
						}
					}
				}
			} else {
				LOGGER.info("User detail is wrong{" + userDetails + "}");
				throw new Exception("User detail is wrong{" + userDetails + "}");
			}
		} else {
			LOGGER.info("User detail is wrong{" + userDetails + "}");
			throw new Exception("User detail is wrong{" + userDetails + "}");
		}
		return false;
	}

	/**
	 * Collects the group keys granted across all profiles. Each GROUP RBAC object id is read as
	 * "serverID,groupID", so "3,G1" becomes GroupKey(3, "G1"). Malformed user details give an
	 * empty set rather than an exception, unlike the two checks above.
	 */
	private Set<GroupKey> getPrevilagedGroups(String userDetails)
	{
	    String TSIM_COMPONENT_TYPE;
	    String[] userDetailsSplit = null;
	    Set<GroupKey> rbacPerms = new HashSet<>();

	    if(userDetails !=null && userDetails.indexOf("@")!=-1)
	    {
	        userDetailsSplit= userDetails.split("@");
	        if(userDetailsSplit.length != 2)
	            return rbacPerms;
	        else
	        {
	            String userName = userDetailsSplit[0].trim();
	            String tenantName = userDetailsSplit[1].trim();

	            TSIM_COMPONENT_TYPE = "infrastructure";
	            IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getInstance().getAuthorizationManager();
	            List<AuthorizationProfile> authProfile = null;
	            try{
	                authProfile = authorizationManager.getAuthProfile(userName, tenantName, TSIM_COMPONENT_TYPE);
	            }
	            catch(AuthorizationManagerException ame)
	            {
	                Object[] objArray = {userName, tenantName};
	                LOGGER.error("BMC_TS-PL000072E",objArray);
	            }

	            List<RBACObject> rbacObjects = null;
	            if(authProfile !=null)
	            {
	                for(AuthorizationProfile ap : authProfile)
	                {
	                    RBACObjectDetails allowedObjects = ap.getAllowedObjects(RBACObjectType.GROUP);
	                    int serverID =0;
	                    String groupID ="";
	                    if(allowedObjects !=null)
	                    {
	                        rbacObjects = allowedObjects.getRbacObjects();
	                        for(RBACObject rbacObject : rbacObjects)
	                        {
	                            try{
	                                // Ids without a comma are skipped silently, and ids with more
	                                // than one comma are logged. A non-numeric server part is
	                                // caught per object, so one bad grant does not drop the rest.
	                                if(rbacObject != null && rbacObject.getId().indexOf(",") != -1){
	                                    String[] rbacArray = rbacObject.getId().split(",");
	                                    if(rbacArray.length==2)
	                                    {
	                                        serverID = Integer.parseInt(rbacArray[0]);
	                                        groupID = rbacArray[1];
	                                        rbacPerms.add(new GroupKey(serverID, groupID));
	                                    }
	                                    else
	                                    {
	                                        LOGGER.error("Error resolving the " + rbacObject);
	                                    }
	                                }
	                            }catch (Exception e)
	                            {
	                                LOGGER.error("Error resolving the " + rbacObject);
	                            }
	                        }
	                    }
	                }
	            }//end of authProfile null check
	        }
	    }
	    return rbacPerms;
	}

	/**
	 * For a non-zero server id, the id is swapped for the key's string form while saving, then cut
	 * back to its second '+'-separated part on both success and failure. For example, "3+G1" goes
	 * back to "G1". Contents get their back-reference before the save. With no contents given, the
	 * group's existing contents are left untouched.
	 */
	public Group createGroup(Group group, Set<GroupContents> groupContents)throws Exception {

	    Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
	    Group grp = new Group();
	    
	    if(group.getServerid()!= 0)
             group.setGroupid(group.getGroupKey().toString());
	    try{

	        session.beginTransaction();
	        if(groupContents!=null){
	            for(GroupContents grpContent : groupContents)
	                grpContent.setGroup(group);
	            group.setGroupContents(groupContents);
	        }
	        session.save(group);
	        String groupId=group.getGroupId();
	        // Reads the saved group back by id inside the same transaction. session.load may
	        // return a proxy rather than a fully read object.
	        grp=(Group) session.load(Group.class,groupId);
	        session.getTransaction().commit();
	    }
	    catch(Exception exception)
	    {
	        // Rolls back and restores the short id before rethrowing, so the caller sees the
	        // original exception on an object in its original form.
	        session.getTransaction().rollback();
	        if(group.getServerid()!=0)
	        {
	            String groupId=group.getGroupId();
	            group.setGroupid(groupId.split("\\+")[1]);
	        }
	        throw exception;
	    }
	    if(group.getServerid()!= 0)
	    {
             String groupId = group.getGroupId();
             group.setGroupid(groupId.split("\\+")[1]);
	    }
	    return grp;
	}

	/**
	 * Unlike getGroups(String, List), a key with no group adds null here. The result therefore has
	 * one entry per key, in the same order.
	 */
	public List<Group> getGroups(List<GroupKey> GrpKeys)
	{
	    List<Group> grpList=new ArrayList<>();
	    for (GroupKey grpKey:GrpKeys)
	    {
	        Group group=getGroup(grpKey); // fetching the groups
	        grpList.add(group);
	    }
	    return grpList;
	}
	
	/**
	 * Saves one relationship row per child in a single transaction, so either all rows commit or
	 * none do. A failure is rolled back and rethrown, so this only ever returns true. The link
	 * cache is not touched.
	 */
	public boolean createRelationships(Group parentGroup,List<Group> childGroups)throws Exception
	{
	    boolean success=false;
	    Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
	    try{

	        session.beginTransaction();
	        for(Group childGroup :childGroups)
	        {
	            ParentChildGroupRelationship<Group,Group> groupRel=new ParentChildGroupRelationship<Group,Group>(parentGroup,childGroup);
	            session.save(groupRel);

	        }
	        session.getTransaction().commit();
	        success=true;
	    }
	    catch(Exception exception)
	    {
	        session.getTransaction().rollback();
	        throw exception;
	    }
	    return success;
	}

	/**
	 * Mirror of the previous overload: one row per parent, all above the single child, committed
	 * together or rolled back and rethrown.
	 */
	public boolean createRelationships(List<Group> parentGroups,Group childGroup)throws Exception
	{
	    boolean success=false;
	    Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
	    try{

	        session.beginTransaction();
	        for(Group parentGroup :parentGroups)
	        {
	            ParentChildGroupRelationship<Group,Group> groupRel=new ParentChildGroupRelationship<Group,Group>(parentGroup,childGroup);
	            session.save(groupRel);

	        }
	        session.getTransaction().commit();
	        success=true;
	    }
	    catch(Exception exception)
	    {
	        session.getTransaction().rollback();
	        throw exception;
	    }
	    return success;
	}

	/**
	 * Removes the group and every relationship row where it is parent or child, in one
	 * transaction. The bulk delete runs first, so no relationship row still refers to the group
	 * when it is deleted. Any failure is rolled back, logged and reported as false rather than
	 * thrown.
	 */
	public boolean deleteGroup(String id)
	{
	    boolean status = false;
	    Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
	    try
	    {
	        session.beginTransaction();
	        Group group=(Group) session.load(Group.class, id);
	        
	        // The same id is bound to both parameters, so rows match on either side.
	        Query query = session.createQuery("delete from ParentChildGroupRelationship where parentGroupKey = :pid or childGroupKey = :cid");
	        query.setParameter("pid", id);
	        query.setParameter("cid", id);
	        query.executeUpdate();
	                                	        
	        session.delete(group);
	        session.getTransaction().commit();

	        status = true;

	    }
	    catch(Exception e)
	    {
	        session.getTransaction().rollback();
	        LOGGER.error("Exception while deleting group", e);

	        status = false;    
	    }
	    return status; 
	}
	
	/**
	 * Uses the same id swap as createGroup for non-zero server ids. The transaction updates the
	 * group, deletes the removed relationship rows, then saves the new ones. A failure at any
	 * step, including a null list, rolls back all three and returns false.
	 */
	public boolean updateGroup(Group group,List<Link<Group,Group>> addedGroupRel,List<Link<Group,Group>> deletedGroupRel)
	{
	    boolean status = false;
	    Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
	    if(group.getServerid()!= 0)
	    {
          group.setGroupid(group.getGroupKey().toString());
	    }
	    try
	    {
	        session.beginTransaction();
            session.update(group);

            for(Link<Group,Group> groupRel : deletedGroupRel){
                session.delete(groupRel);
            }

	        for(Link<Group,Group> groupRel : addedGroupRel)
            {
	            session.save(groupRel);
            }

            session.getTransaction().commit();
	        status = true;

	    }
	    catch(Exception e)
	    {
	        session.getTransaction().rollback();
	        LOGGER.error("Exception while updating group", e);
	        status = false;    
	    }
	    // The restore sits after the try block, so it runs whether the update committed or rolled
	    // back.
	    if(group.getServerid()!= 0)
	    {
            String groupId=group.getGroupId();
            group.setGroupid(groupId.split("\\+")[1]);
	    }
	    return status; 

	}
}
