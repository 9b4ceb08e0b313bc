/*
 * Serves event groups to the API layer and keeps authorization profiles in step with them. Create,
 * read, update and delete calls go to one persistence service, and updates and deletes are then
 * copied into every profile that lists the group under the EVENTGROUP object type. The main read
 * path, getEventGroupsInfoList, works out which group ids the caller may see from admin role and
 * profiles, and loads their subtrees. It gives each group an ancestor hierarchy, optionally
 * filters by name, builds a parent-child tree for the info manager to fill with event data, then
 * flattens it, counts severities, strips internal fields and sorts. A single lazily created
 * instance holds the persistence service that every call shares.
 */
package com.zaldetra.truesight.api.util.eventGroup;

import com.zaldetra.sms.ws.im.query.context.IQueryContext;
import com.zaldetra.truesight.api.dto.EventGroup;
import com.zaldetra.truesight.api.dto.EventGroupInfo;
import com.zaldetra.truesight.api.dto.im.core.domain.TSEventGroupInfoListSearchQueryContext;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObject;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectDetails;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectType;
import com.zaldetra.truesight.api.util.eventGroup.persistence.EventGroupPersistenceService;
import com.zaldetra.truesight.api.util.eventGroup.persistence.EventGroupPersistenceServiceImpl;
import com.zaldetra.truesight.common.services.EventGroupInfoManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EventGroupService {

    /**
     * Stays null until the first getInstance call creates the one shared instance.
     */
    private static EventGroupService             instance = null;
    private EventGroupPersistenceService         service  = null;
    public final static String                   INFRAAPP = "InfraApp";
    private static final  Log                     LOGGER  =  LogManager.getInstance().getLogger(INFRAAPP);
    
    /**
     * Scope codes passed to the persistence layer; getAllGlobalEventGroups asks for groups whose
     * scope is GLOBAL_SCOPE.
     */
    public final static Integer                 GLOBAL_SCOPE = 0;
    public final static Integer                 LOCAL_SCOPE = 1;
    
    
    
    /**
     * Private so that getInstance is the only way to obtain the service and its persistence
     * implementation.
     */
    private EventGroupService(){
        service = new EventGroupPersistenceServiceImpl();
    }
    
    /**
     * Synchronized so two threads racing on the first call cannot each build an instance with its
     * own persistence service.
     */
    public static synchronized EventGroupService getInstance() {
        if(instance == null) {
            instance = new EventGroupService();
        }
        return     instance;
    }
    
    
    
    /**
     * create a new event group.
     * the object is created at data base and returned.
     * @param  eventGroupobj to be create
     * @return eventGroupobj saved at data base
     * @throws Exception
     */
    public EventGroup createEventGroup(EventGroup eventGroupobj) throws Exception {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("creating a new group with object:" + eventGroupobj);
        }
        EventGroup   eg =   service.createEventGroups(eventGroupobj);
        return     eg;
    }
    
    /**
     * get an existing event group with its conditions.
     * 
     * @param  eventGroupID to fetch
     * @return event group found.
     * @throws Exception
     */
    public EventGroup getEventGroup(Integer eventGroupID) throws Exception {
        EventGroup   groupobj =   service.getEventGroupsAndConditions(eventGroupID);
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("found group " + groupobj);
        }
        return groupobj;
    }
    
    /**
     * update an existing event group.
     * the object is updated in data base and also in authorization profiles.
     * @param  eventGroup to be updated
     * @return updated event group, saved at data base
     * @throws Exception
     */
    public EventGroup updateEventGroup(EventGroup eventGroup) throws Exception {
        // The database is written first; the profile rename below uses the id and name of the
        // argument passed in, not of the returned object.
        EventGroup   eventGroup1=   service.updateEventGroups(eventGroup);
        
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("updated group " + eventGroup1);
        }
        
        // If the profile update throws, the database change has already been made and the
        // exception reaches the caller.
        updateEventGroupInAuthProfile(eventGroup);
        
        return        eventGroup1;
        
    }
    
    /**
     * delete an existing event group due to event group id.
     * 
     * @param  eventGroupId id to delete
     * @return number of event groups deleted.
     * @throws Exception
     */
    public int deleteEventGroup(Integer eventGroupId) throws Exception {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("deleting group:" + eventGroupId);
        }
        
        // The ids the persistence layer reports as deleted are the same ones stripped from
        // profiles, and their count is the return value.
        List<Integer> deletedEvtGrps = service.deleteEventGroups(eventGroupId);
        deleteEventGroupFromAuthProfile(deletedEvtGrps);
       
        
        return deletedEvtGrps.size();
    }
    
    public List<EventGroup> getEventGroupsForUserTenant(String username, String tenantname) throws Exception {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("getting event groups for user and tenant provided.");
        }
        
        return service.getEventGroupsForUserTenant(username, tenantname);
                
        
    }
    
    
    /**
     * returns the event groups of the subtrees of the given event group ids.
     */
    public List<EventGroup> getEventGroupSubTree(Set<Integer> eventGroupIdset) throws Exception {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("getting all event group subtree for event group ids: " + eventGroupIdset); 
        }
        return service.getEventGroupSubTrees(eventGroupIdset);
       
    }
    
    
    
    public EventGroupNode getEventGroupAncestorPath(Integer eventGroupId) throws Exception {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("getting event groups linked list which is ancestor path for eventgroup id: " + eventGroupId); 
        }
        return service.getEventGroupAncestorPath(eventGroupId);
    }
    
    public List<EventGroup> getEventGroupsForAuth(String userName, String tenantName) throws Exception {
        LOGGER.info("getting event groups for User:" + userName + " Tenant: " + tenantName);
        IAuthorizationManager authMngr = AuthorizationManagerFactory.getInstance().getAuthorizationManager();
        // Super admin is checked first, so a user who is both super admin and tenant admin gets
        // every group, not just the tenant's.
        if(authMngr.isSuperAdmin(userName, tenantName)) {
            LOGGER.debug(userName + " is super admin");
            return service.getAllEventGroups();
        }
        if(authMngr.isTenantAdmin(userName, tenantName)) {
            LOGGER.debug(userName + " is tenant admin");
            return service.getEventGroupsForTenant(tenantName);
        }
        
        // A user with neither role gets an exception, not an empty list.
        throw new Exception(userName + " is not super admin or tenant admin"); 
    }
    
    public List<EventGroup> getAllGlobalEventGroups() throws Exception {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("getting all global event groups."); 
        }
        
        return service.getEventGroupsOfScope(GLOBAL_SCOPE);
    }



    public Map<String, Object> getEventGroupsInfoList(IQueryContext queryContext) throws Exception {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("getting event groups info list with criterias provided."); 
        }
        
        // This cast sits outside the try block, so a context of another type fails with
        // ClassCastException without the error log below.
        TSEventGroupInfoListSearchQueryContext evGrpInfoListQCtx   = (TSEventGroupInfoListSearchQueryContext) queryContext;
        String userName = evGrpInfoListQCtx.getUsername();
        String tenantName = evGrpInfoListQCtx.getTanentName();
        String searchString = evGrpInfoListQCtx.getRequest().getSearchString();
        
        Map<String,Object> result = new HashMap<>();
        Map<EventGroupInfo.SEVERITY, Long> eventSeverityCount = new HashMap<EventGroupInfo.SEVERITY, Long>();

        List<EventGroupInfo> evgrpInfoList = null;
        List<EventGroup> allAvailableEvGrpList = null;
        Long total_count = new Long(0);
        try{
            
            Set<Integer>    idSet       =   getAuthorisedEventGroups(userName,  tenantName);
            boolean rootAccess = false;
            
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("got list of event group ids authorised to me: " + idSet);
                LOGGER.debug("now call data base to get all its sub trees and there conditions.");
            }
            
            // With no authorised ids, the map holds only TOTAL_COUNT with value 0, with no
            // EVENT_GROUP_INFO_LIST or SEVERITY_COUNT keys.
            if( (null == idSet)     ||  (idSet.isEmpty())   ){
                
                result.put("TOTAL_COUNT",  total_count);
                return    result;
            }
            
            if(idSet.contains(0)){
                //ID 0 is the root: having it means access to the full tree of event groups.
                rootAccess = true;
            }
            
            allAvailableEvGrpList     =   service.getEventGroupSubTrees(idSet);
            
            
            evgrpInfoList   =   putCompleteConditionsInAllNodes(allAvailableEvGrpList, idSet);
            
            if(rootAccess){
                // The root only grants access to the whole tree; taking it out here keeps it out
                // of both the count and the returned list.
                removoeRootnodeIfAvailable(evgrpInfoList);
            }
         
            if(evgrpInfoList != null){
                total_count = new Long(evgrpInfoList.size());
            }
            // TOTAL_COUNT is set before search filtering and before unfiltered entries are
            // dropped, so it counts every authorised group, not the entries returned.
            result.put("TOTAL_COUNT",  total_count);
            
            if((null !=    searchString)   && (!searchString.equals(""))){
                
                if(LOGGER.isDebugEnabled()){
                    LOGGER.debug("Further Filtering on the basis of search string. search string: "     +   searchString  +  ". direct filter severity criteria will be ignored.");
                }
                
                evgrpInfoList   =   filterOnSearchString(evgrpInfoList, searchString);
                // The severity criterion is cleared on the shared request, so the info manager
                // called below sees no direct severity filter when a search string is given.
                evGrpInfoListQCtx.getRequest().setDirectFilterSeverityCriteria(null);
                
            }
            
            
            if(LOGGER.isDebugEnabled()) {
                
                LOGGER.debug("final list of authorized event group are ready with there full conditions. Now Call Elastic search to get there meta data."); 
            
            }
    
            // The flat list becomes a tree so the info manager gets roots with children attached;
            // it is flattened again straight after, in pre-order.
            evgrpInfoList   =   createEGListOfTreeOutOfEGList(evgrpInfoList);
            setEventGroupsInfo(evgrpInfoList, evGrpInfoListQCtx);
            
            evgrpInfoList   =   createEGListOutOfEGListOfTree(evgrpInfoList, new ArrayList<EventGroupInfo>());
            
            if(evGrpInfoListQCtx.isGetEventGroupResposeWithCount()){
                
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Result needed with severity counts, no need to call Elastic search again and get the count map for all severities."); 
                }       
                
                // Counts are taken before removeUnWantedDataFromResult, so they include entries
                // that the filtered flag later removes.
                eventSeverityCount      =   getSeverityCountForAllEventGroups(evgrpInfoList);
                result.put("SEVERITY_COUNT", eventSeverityCount);
            }
            
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("Remove unwanted data from info list like username, tenantname, conditions etc and set in result map."); 
            } 
            
            // After this call the list holds only entries whose isFiltered is true, with
            // hierarchies that start at the parent.
            removeUnWantedDataFromResult(evgrpInfoList);
            
            
            
            sortEventGroupInfoListBasedOnUserContext(evgrpInfoList, evGrpInfoListQCtx);
            
            result.put("EVENT_GROUP_INFO_LIST",     evgrpInfoList);
            
        }catch(Exception ex){
            
            // Only the message is logged; the same exception is rethrown unchanged.
            LOGGER.error("Error thrown while getting event group info list. Exception: "   +   ex.getMessage());
            throw ex;
        }
        return result;
    }
    
    
    /**
     * uses recursion to convert list of EventGroupInfo objects which is in tree forn to just list of EventGroupInfo.
     * Example: if E1 is child of E2, this will convert it into list<EventGroupInfo> of size 2 with elements E2, E1.
     * @param evgrpInfoList 
     * @param result
     * @return
     */
    
    private List<EventGroupInfo> createEGListOutOfEGListOfTree(List<EventGroupInfo> evgrpInfoList, List<EventGroupInfo> result) {
        
        // Depth-first pre-order: a node is added before its children, so E2 with child E1 gives
        // [E2, E1], and a grandchild follows E1.
        for(EventGroupInfo   egi :   evgrpInfoList){
            
            result.add(egi);
            
            
            if(egi.getChildren()    !=  null){
                createEGListOutOfEGListOfTree(egi.getChildren(), result);
                // Children are cleared only after the recursive call has copied them, so the
                // returned entries are flat and carry no nested lists.
                egi.setChildren(null);
            }
        }   
        return result;
    }

    /**
     * This creates list of event group info which is tree hierarchically. it accept list of EventGroupInfo already generated at flat level, 
     *  then using parent the tree is generated and as list of top parent event groups.
     * @param evgrpInfoList
     * @return
     * @throws Exception
     * 
     */
    
    private List<EventGroupInfo> createEGListOfTreeOutOfEGList(List<EventGroupInfo> evgrpInfoList) throws Exception {
        
        List<EventGroupInfo>    finalResultAsTree   = new ArrayList<EventGroupInfo>();
        
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("list of tree Creation out of list start");
        }
        
        // A node is a root when no entry in the list has its parent id; for ids 5 (parent 0) and 7
        // (parent 5) with the root already removed, only 5 is a root. This is a quadratic scan.
        for(EventGroupInfo egi  :   evgrpInfoList){
            boolean parentFound =   false;
            
            for(EventGroupInfo egj  :   evgrpInfoList){
                
                if(egi.getParentId()    ==  egj.getId())    {
                    parentFound =   true;
                }
                
            }
            if(!parentFound){
                
                finalResultAsTree.add(egi);
            }
        }   
        
        
        // Each node is attached to the first entry whose id equals its parent id; the break keeps
        // a node from being attached twice if ids repeat. Non-roots stay reachable only through
        // their parent's children.
        for(EventGroupInfo egi  :   evgrpInfoList){
            for(EventGroupInfo egj  :   evgrpInfoList){
                
                if(egi.getParentId()    ==  egj.getId())    {
                    
                    egj.addChild(egi);
                    break;
                }
                    
            }
            
        }
        
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("list of tree Creation out of list end");
        }
        
        
        return finalResultAsTree;
        
    }

    private void sortEventGroupInfoListBasedOnUserContext(List<EventGroupInfo> evgrpInfoList,   TSEventGroupInfoListSearchQueryContext evGrpInfoListQCtx) {
       
        Map<String,String>  userPref    =   evGrpInfoListQCtx.getRequest().getUserPref();
        
        // The collator for the user's locale is set only when the userLocale key is present.
        if(userPref.containsKey("userLocale")){
            EventGroupInfo.Comparators.setCollator(Collator.getInstance(new Locale(userPref.get("userLocale"))));
        }
     
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("user Locale provided: "  +   userPref.containsKey("userLocale"));
        }
            
        // The comparator is chosen from the request's sort criteria and sorts the list in place.
        Collections.sort(evgrpInfoList,     EventGroupInfo.Comparators.getComparator(evGrpInfoListQCtx.getRequest().getSortCriteria()));
    }

    /**
     * Filter the list of event group info on the basis of search String
     * 
     * @param evgrpInfoList
     * @param searchString
     * @return
     */
    
    private List<EventGroupInfo> filterOnSearchString(List<EventGroupInfo> evgrpInfoList, String searchString) {

        List<EventGroupInfo>    result  =   new ArrayList<>();
        Iterator<EventGroupInfo>    it  =   evgrpInfoList.iterator();
        // Both sides are uppercased so matching is a case-insensitive substring test: "cpu"
        // matches "High CPU Load". Because this runs before the tree is built, a match whose
        // parent did not match becomes a root.
        String      searchStringUpperCase   =   searchString.toUpperCase();
        
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("filtering based on search string: "  +   searchString);
        }
        
        
        while(it.hasNext()){
            EventGroupInfo  egi =   it.next();
            
            
            if(egi.getName().toUpperCase().contains(searchStringUpperCase)    ){
                
                result.add(egi);
            }
        }
        
     
        
        return  result;
    }
    
    /**
     * Remove all unWanted data from info list.
     * 
     * @param evgrpInfoList
     */
    private void removeUnWantedDataFromResult(List<EventGroupInfo> evgrpInfoList) {
        
       if(null    ==   evgrpInfoList){
           return;
       }
       
       List<Integer>    deleteList      =   new ArrayList<>();
       
       
       Iterator<EventGroupInfo> it  =   evgrpInfoList.iterator();
       int      i   =   0;
       while(it.hasNext()){
           
           
           EventGroupInfo   egi =   it.next();
           
           // Entries not flagged filtered are only recorded by index here and removed after the
           // loop, so the iterator is not disturbed.
           if(!egi.isFiltered()){
               deleteList.add(i);
           }else{
               EventGroupNode   egn =   egi.getHierarchy();
               
               // The first node of a hierarchy is the group itself, so the returned hierarchy
               // starts at the parent.
               egn  =   egn.getParentGroup();//removing own self from its hierarchy.
               
               egi.setHierarchy(egn);
               
               if(null  !=  egn){
                // Conditions, tenant, scope and user are cleared on every ancestor's group. The
                // hierarchies were linked to other entries' nodes, so these groups can be the same
                // objects other entries hold, and those are stripped too.
                do{
                   EventGroup   eg   =   egn.getEventGroup();
                   
                   eg.setEventGroupConditions(null);
                   eg.setTenant_name(null);
                   eg.setEgScope(null);
                   eg.setUser_name(null);
                   
                   egn  =   egn.getParentGroup();
                
                   
                }while(egn !=   null);
               }
               
               
           }
           i++;
       }
       
       for(int i1     =   0;   i1    <   deleteList.size();     i1++){
           
           // Each earlier removal shifts later elements down by one, so i1 is subtracted: recorded
           // indices 1 and 3 remove index 1, then index 3 - 1 = 2.
           evgrpInfoList.remove(deleteList.get(i1)  -   i1);
           
       }
       
    }

    private Map<EventGroupInfo.SEVERITY, Long> getSeverityCountForAllEventGroups(List<EventGroupInfo> evgrpInfoList) {
        
        Map<EventGroupInfo.SEVERITY,    Long>   result  =   new HashMap<EventGroupInfo.SEVERITY,    Long>();
        
        // Every severity is seeded with 0 so the map reports all severities, even those no group
        // has; two CRITICAL groups and one MINOR give CRITICAL 2, MINOR 1, others 0.
        for(EventGroupInfo.SEVERITY    sev    :   EventGroupInfo.SEVERITY.values()){
            result.put(sev, 0L);
        }
        
        for(EventGroupInfo   egi :   evgrpInfoList){
            
            EventGroupInfo.SEVERITY     sev  =   egi.getHighestSeverity();
            
            Long        count   =   result.get(sev);
            
            // The count is unboxed, incremented and boxed again before being put back under the
            // same key.
            result.put(sev, ++count);
            
        }
        return result;
    }

    private List<EventGroupInfo> putCompleteConditionsInAllNodes(List<EventGroup> allAvailableEvGrpList, Set<Integer> idSet) throws Exception  {

        //Builds the hierarchy of each event group and links it to the hierarchy of its parent.
        
        List<EventGroupInfo>     result      =   new ArrayList<EventGroupInfo>();
        
        for(EventGroup  eg  :   allAvailableEvGrpList){
            
            EventGroupNode      egn =   new EventGroupNode();
            EventGroupInfo      egi =   new EventGroupInfo(eg);
            
            // Groups the caller was granted directly get their full ancestor path from the
            // database, which can include ancestors outside the visible set. Groups reached only
            // as descendants get a single node with no parent.
            if(idSet.contains(eg.getEventGroupID()))    {
                egn     =   getEventGroupAncestorPath(eg.getEventGroupID());
            }else{
                egn.setEventGroup(eg);
                egn.setParentGroup(null);
            }
            
            
            egi.setHierarchy(egn);
            result.add(egi);
            
        }
    
        // The second pass sets each node's parent to the hierarchy node of the list entry with its
        // parent id, replacing the parent that the database path gave. This is a quadratic scan,
        // and the break takes the first match.
        for(int i=0;i<result.size();i++){
            EventGroupInfo  eventGroupInfoI =   result.get(i);
            for(int j=0;j<result.size();j++){
                EventGroupInfo  eventGroupInfoJ =   result.get(j);
                
                if(eventGroupInfoI.getParentId()   ==   eventGroupInfoJ.getId()){
                    
                    EventGroupNode  egnI    =   eventGroupInfoI.getHierarchy();
                    EventGroupNode  egnJ    =   eventGroupInfoJ.getHierarchy();
                    
                    egnI.setParentGroup(egnJ);
                    break;
                }
                            
            }
            
        }
    
        return result;
    }

   
    private void removoeRootnodeIfAvailable(List<EventGroupInfo>    eventGrpInfoList    ){
        
        for(int i   =   0;  i   <   eventGrpInfoList.size();    i++  ){
            EventGroupInfo  eventGroupInfoI =   eventGrpInfoList.get(i);
            
            // Only the first entry with id 0 is removed; the break also stops the loop from
            // carrying on over shifted indices.
            if(eventGroupInfoI.getId()  ==  0){
                eventGrpInfoList.remove(i);
                break;
            }
        }
        
        
    }
    
    
    
    private Set<Integer> getAuthorisedEventGroups(String userName, String tenantName) throws Exception {
        
        IAuthorizationManager   authMgr =   AuthorizationManagerFactory.getInstance().getAuthorizationManager();
        
        Set<Integer>        resultSet   =   new HashSet<Integer>();
        
        if(authMgr.isSuperAdmin(userName, tenantName)) {
            LOGGER.debug(userName + " is super admin");
            // A super admin gets {0} alone, meaning the whole tree, and their profiles are not
            // read.
            resultSet.add(0);
            return resultSet;
        }
        if(authMgr.isTenantAdmin(userName, tenantName)) {
            LOGGER.debug(userName + " is tenant admin");
            
            // A tenant admin starts from the tenant's top-level group ids, and profile grants are
            // then added to that set.
            resultSet   =   getIdsForTenantSuperParentEventGroups(tenantName);
        }
        
        List<AuthorizationProfile>  authProfiles    =   authMgr.getAuthProfile(userName, tenantName, null);
        
        if((null  ==  authProfiles)   ||  (authProfiles.isEmpty())){
            return  resultSet;
        }
        
        Iterator<AuthorizationProfile>  it  =   authProfiles.iterator();
        
        while(it.hasNext()){
            AuthorizationProfile    ap  =   it.next();
            
            Map<RBACObjectType, RBACObjectDetails>  rbacMap =   ap.getAllowedObjects();
            
            if(null  !=  rbacMap){
                RBACObjectDetails   evGrpRbacDetails    =   rbacMap.get(RBACObjectType.EVENTGROUP);
                if(null !=  evGrpRbacDetails){
                    List<RBACObject>    rbacObjects =   evGrpRbacDetails.getRbacObjects();
                    
                    for(RBACObject obj  :   rbacObjects){
                        // RBAC object ids are strings parsed to integers; a non-numeric id throws
                        // NumberFormatException. The set drops ids granted by more than one
                        // profile.
                        resultSet.add(  Integer.parseInt(obj.getId())    );
                    }
                }
            }
        }
        
        
        return resultSet;
    }


    /**
     * Scans every profile in the system, not only the caller's, removing EVENTGROUP objects whose
     * id is in the deleted list.
     */
    private void deleteEventGroupFromAuthProfile(List<Integer> deletedEvtGrpIds) throws Exception{
        
        IAuthorizationManager   authMgr =   AuthorizationManagerFactory.getInstance().getAuthorizationManager();
        List<AuthorizationProfile>  authProfiles    =    authMgr.getAuthProfiles();
        
         if((null != authProfiles) && (!authProfiles.isEmpty())){
             Iterator<AuthorizationProfile>  it  =   authProfiles.iterator();
             while(it.hasNext()){
                 AuthorizationProfile    ap  =   it.next();
                 Map<RBACObjectType, RBACObjectDetails>  rbacMap =   ap.getAllowedObjects();
                 boolean authProChanged = false;
                 if(null  !=  rbacMap){
                     RBACObjectDetails   evGrpRbacDetails    =   rbacMap.get(RBACObjectType.EVENTGROUP);
                     if(null !=  evGrpRbacDetails){
                         List<RBACObject>    rbacObjects =   evGrpRbacDetails.getRbacObjects();
                         // Matches are collected first and removed in a second loop, because
                         // removing from a list inside a for-each over it throws
                         // ConcurrentModificationException.
                         List<RBACObject>    evtGrpsToRemove =   new ArrayList<RBACObject>();
                         
                         for(RBACObject obj  :   rbacObjects){
                             Integer evtGrpID = Integer.parseInt(obj.getId());
                                 
                             if(deletedEvtGrpIds.contains(evtGrpID)){
                                 evtGrpsToRemove.add(obj);
                                 authProChanged = true;
                             }
                         }
                         for(RBACObject obj  :   evtGrpsToRemove){
                             rbacObjects.remove(obj);
                         }
                     }
                 }
                 // Only profiles that actually lost an object are saved.
                 if(authProChanged){
                     authMgr.updateAuthProfile(ap);
                 }
             }
         }
    }
    
    /**
     * Checks whether any authorization profile has the updated event group with an old name.
     * If yes, the event group name in that profile is updated and the profile is saved.
     * @param updatedEG
     * @throws Exception
     */
    private void updateEventGroupInAuthProfile(EventGroup updatedEG) throws Exception{
        
        IAuthorizationManager   authMgr =   AuthorizationManagerFactory.getInstance().getAuthorizationManager();
        List<AuthorizationProfile>  authProfiles    =    authMgr.getAuthProfiles();
        
         if((null != authProfiles) && (!authProfiles.isEmpty())){
             Iterator<AuthorizationProfile>  it  =   authProfiles.iterator();
             while(it.hasNext()){
                 AuthorizationProfile    ap  =   it.next();
                 Map<RBACObjectType, RBACObjectDetails>  rbacMap =   ap.getAllowedObjects();
                 boolean authProChanged = false;
                 if(null  !=  rbacMap){
                     RBACObjectDetails   evGrpRbacDetails    =   rbacMap.get(RBACObjectType.EVENTGROUP);
                     if(null !=  evGrpRbacDetails){
                         List<RBACObject>    rbacObjects =   evGrpRbacDetails.getRbacObjects();
                         
                         for(RBACObject obj  :   rbacObjects){
                             Integer evtGrpID = Integer.parseInt(obj.getId());
                             String evtGrpName = obj.getName();
                             
                             // A profile changes only when the id matches and the stored name
                             // differs, so an update that keeps the name saves no profile.
                             if((updatedEG.getEventGroupID().equals(evtGrpID)) && (!updatedEG.getName().equals(evtGrpName))){
                                 obj.setName(updatedEG.getName());
                                 authProChanged = true;
                             }
                         }
                     }
                 }
                 if(authProChanged){
                     authMgr.updateAuthProfile(ap);
                 }
             }
         }
    }
    
    private Set<Integer> getIdsForTenantSuperParentEventGroups(String tenantName) throws Exception {
        Set<Integer>        resultSet   =   new HashSet<Integer>();
        // The empty set made above is replaced by the persistence result.
        resultSet   =   service.getIdsForTenantSuperParentEventGroups(tenantName);
        return resultSet;
    }

    /**
     * Delegates to getEventGroupsInfo. Nothing is returned, so data from the info manager reaches
     * the caller only through the list and context passed in.
     */
    private void setEventGroupsInfo(List<EventGroupInfo> evgrpInfoList,   TSEventGroupInfoListSearchQueryContext  evGrpInfoListQCtx) throws Exception{
        getEventGroupsInfo(evgrpInfoList, evGrpInfoListQCtx);
    }

    private void getEventGroupsInfo(List<EventGroupInfo> evgrpInfoList,   TSEventGroupInfoListSearchQueryContext  evGrpInfoListQCtx) {
        EventGroupInfoManager.getInstance().getEventInformationForGroups(evgrpInfoList, evGrpInfoListQCtx);
    }
    
   
    
}
