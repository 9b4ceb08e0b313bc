/*
 * Builds the group caches at startup. After waiting for Elasticsearch and loading the parent
 * lookup, it runs the application cache initializer, loads every Group row into GROUP_CACHE keyed
 * by server id and group id, and copies rule-based groups into RULE_BASED_GROUP_CACHE. It then
 * resolves the parent-child relationship rows against GROUP_CACHE, adds them as links to the
 * shared group collection, and reads those links back to fill each group's child and parent key
 * lists. Order matters: relationships resolve only once groups are cached, and the key lists fill
 * only once the links exist.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.api.advanced.event.cache.EsParentLookUp;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.TSSerializableJsonObject;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.appcontext.ParentChildGroupRelationship;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.dto.link.Link;
import com.zaldetra.truesight.api.dto.link.LinkCollection;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.advanced.event.cache.EsParentLookUpImpl;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.hibernate.Session;
import org.infinispan.Cache;

public class CPGroupCacheInitializer implements CPCacheInitializer {
    
    private static final Log LOGGER = LogManager.getInstance().getLogger(CPGroupCacheInitializer.class);

    @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public void initialize() {
    	
    	// Same wait, load and hand-off that ESCacheInitializer performs; the load runs only after
    	// waitForYellow returns.
    	ESClientConnection.waitForYellow();
    	LOGGER.info("Elastic is in YELLOW state. Ok to load parent details.");
    	EsParentLookUp plookup = EsParentLookUpImpl.getInstance();
    	plookup.load();
    	ContainerLookupCache.setPlookup(plookup);
    	
    	LOGGER.info("Finished EsParentLookUp Loading");
    	
        LOGGER.info("Started Group Cache initialization");
        // initializing the application cache first, followed by the group cache
        CPApplicationCacheInitializer applInit = new CPApplicationCacheInitializer();
        applInit.initialize();
        
        Optional<Cache<?,?>> groupCacheOptional = CachesManager.getInstance().getCache("GROUP_CACHE");
        if (groupCacheOptional.isPresent()) {
            Cache<GroupKey, Group> cache =  (Cache<GroupKey, Group>) groupCacheOptional.get();
            Cache<GroupKey, Group> ruleBasedGroupCache = getRuleBasedRuleCache();
            List<Group> groups = getAllGroups();

            for (Group group : groups) {
            	
            	String groupId = group.getGroupId();
            	// An id such as "3+abc" is cut to the part after the first '+', here "abc";
            	// "3+a+b" keeps only "a", and an id with no '+' stays as it is.
            	if(groupId.contains("+")){
            		group.setGroupid(groupId.split("\\+")[1]);
            	}
                // The key uses the group's own server id field, not the prefix just stripped from
                // the id.
                GroupKey grpKey = new GroupKey(group.getServerid(), group.getGroupId());
            	cache.put(grpKey, group);
            	
            	TSSerializableJsonObject rules = group.getRules();
            	// Only type 1 groups whose rules object and its JSON are non-null and whose JSON
            	// length is above zero also go into the rule-based cache, under the same key and
            	// the same Group instance.
            	if(group.getType() == 1 && rules!=null && rules.getJsonObject()!=null && rules.getJsonObject().length() > 0){
            		ruleBasedGroupCache.put(grpKey, group);
            	}
            }
            

            // Shared link collection obtained from ParentChildGroupRelationship; the links added
            // below are what the later loop reads back.
            LinkCollection<Group, Group> groupColl = ParentChildGroupRelationship.getGroupCollectionFromCache();

            List<ParentChildGroupRelationship<Group, Group>> groupRels = getAllGroupRels();

            for(ParentChildGroupRelationship<Group, Group> groupRel : groupRels){
                // A parent or child missing from the cache comes back null and the relationship is
                // skipped.
                Group parentGroup = cache.get(getGroupKey(groupRel.getParentGroupKey()));
                Group childGroup = cache.get(getGroupKey(groupRel.getChildGroupKey()));
                if(parentGroup == null || childGroup == null){
                    LOGGER.warn("Skipping group relationship with unknown parent or child group");
                    continue;
                }
                // The relationship is pointed at the cached instances, so the links refer to the
                // very Group objects whose key lists are set below.
                groupRel.setParent(parentGroup);
                groupRel.setChild(childGroup);

                groupColl.addLink(groupRel);
            }
            
            LOGGER.info("Completed Group Cache initialization");
            // Runs only after every resolvable relationship is linked. When a lookup returns null
            // for a direction, that setter is not called for the group.
            for(Group group : groups){


                // Fetch All groups associated groups, & populate them in the childGroups for the
                // particular parent
                Collection<Link<Group, Group>> childGroupLinks = groupColl.getLinksOfA(group);
                if(childGroupLinks != null){
                    List<GroupKey> childGroupKeyList = new ArrayList<>();
                    // The target of a link where this group is side A is taken as a child, and
                    // that child's key is collected.
                    childGroupLinks.stream().map(link -> link.getTargetObject()).forEach(child ->childGroupKeyList.add(child.getGroupKey()));
                    group.setChildGroups(childGroupKeyList);
                }

                // Fetch All groups associated groups, & populate them in the parentGroups for the
                // particular child
                Collection<Link<Group, Group>> parentGroupLinks = groupColl.getLinksOfB(group);
                if(parentGroupLinks != null){
                    List<GroupKey> parentGroupKeys = new ArrayList<>();
                    // The source of a link where this group is side B is taken as a parent, and
                    // that parent's key is collected.
                    parentGroupLinks.stream().map(link -> link.getSourceObject()).forEach(parent ->parentGroupKeys.add(parent.getGroupKey()));
                    group.setParentGroups(parentGroupKeys);
                }
            }
            LOGGER.info("Completed Parent and child group population for groups");
            
            // Finally passes the DAO's full group list to ContainerLookupCache.
            ContainerLookupCache.groupsAdded(GroupsDao.getInstance().getAllgroups());
        }
    }

    /**
     * Unwraps the Optional with get, which throws NoSuchElementException if the manager returns it
     * empty.
     */
    @SuppressWarnings("unchecked")
	private Cache<GroupKey, Group> getRuleBasedRuleCache(){
    	Optional<Cache<?,?>> ruleBasedroupCacheOptional = CachesManager.getInstance().getCache("RULE_BASED_GROUP_CACHE");
    	return (Cache<GroupKey, Group>) ruleBasedroupCacheOptional.get();
    }
    
    /**
     * Parses a relationship key: "3+abc" gives server id 3 and group id "abc", while "abc" gives
     * server id 0 and "abc", matching only groups stored under server 0. A non-numeric prefix
     * makes parseInt throw NumberFormatException.
     */
    private GroupKey getGroupKey(String groupKey){
    	int serverId = 0;
    	String groupId = groupKey;
    	if(groupKey.contains("+")){
    		String[] strArray = groupKey.split("\\+");
    		serverId = Integer.parseInt(strArray[0]);
    		groupId = strArray[1];
    	}
    	 
    	
    	return new GroupKey(serverId, groupId);
    }
    
    /**
     * Requests GROUP_CACHE and GROUP_COLL by name only; both returned Optionals are discarded.
     */
    public static void defineCache() {
        CachesManager.getInstance().getCache("GROUP_CACHE");
        CachesManager.getInstance().getCache("GROUP_COLL");
    }
    
    
    /**
     * Returns every Group row, read by HQL in a transaction on the current session and committed
     * before returning.
     */
    @SuppressWarnings({ "unchecked"})
    private List<Group> getAllGroups(){
    	List<Group> groupList = null;
    	Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		groupList = session.createQuery("from Group").list();
		session.getTransaction().commit();
		return groupList;
    }
    
    /**
     * Returns every relationship row the same way; the parent and child objects are set later from
     * GROUP_CACHE.
     */
    @SuppressWarnings({"unchecked"})
    private List<ParentChildGroupRelationship<Group, Group> > getAllGroupRels(){
    	List<ParentChildGroupRelationship<Group, Group> > groupRelList = null;
    	Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		groupRelList = session.createQuery("from ParentChildGroupRelationship").list();
		session.getTransaction().commit();
		return groupRelList;
    }
}
