/*
 * Stores and queries event groups, which form a tree through each group's parentId, together with
 * the conditions attached to each group, using Hibernate sessions from the PersistenceManager
 * singleton. Every public method takes the current session, begins a transaction, does its work
 * and commits; on failure it rolls back and rethrows. Some operations call others and so span
 * several transactions. Create validates through lookups that each commit before its own save
 * begins. The ancestor path issues one lookup per level, and the subtree query loads its starting
 * groups before it opens the transaction that walks down the levels.
 */
package com.zaldetra.truesight.api.util.eventGroup.persistence;

import com.zaldetra.truesight.api.dto.EventGroup;
import com.zaldetra.truesight.api.dto.EventGroupCondition;
import com.zaldetra.truesight.api.dto.exceptions.TSPSServiceException;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.api.util.eventGroup.EventGroupNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventGroupDao   {

    private static Logger logger =LoggerFactory.getLogger(EventGroupDao.class);
	public static String EVENT_GROUP_NOT_PRESENT="Event Group not present";
	public static String EVENT_GROUP_NOT_PRESENT_FOR_DELETE="Event Group not present for delete";
	public static String EVENT_GROUP_NOT_PRESENT_FOR_UPDATE="Event Group not present for update";
	public static String EVENT_GROUP_PARENT_NOT_PRESENT="Parent Event Group not present";
	public static String CANT_CREATE_NAME_ALREADY_PRESENT = "Cannot create because Event Group Name already exist for same parent";
	public static String ERROR_OCCURED_WHILE_FETCHING_SIBLINGS = "Error occured while getting sibling Event Groups";
    /**
     * Literal owner values that the user and tenant queries below treat as matching every user or
     * every tenant; they are written into the HQL text rather than bound as parameters.
     */
    private static final String GLOBAL_USER = "GLOBAL_USER";
    private static final String GLOBAL_TENANT = "GLOBAL_TENANT";

    // creates a new event group and saves its conditions
    @SuppressWarnings( "unused" )
    public EventGroup create(EventGroup eventGroupObj) throws Exception  {
        Session session = null;
        Transaction tx = null;
        try {
            // Validation runs before any session or transaction is opened here, so a missing
            // parent or a duplicate sibling name throws while tx is still null and there is
            // nothing to roll back.
            checkIfEventGroupExist(eventGroupObj.getParentId(), eventGroupObj.getName());
            session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            tx = session.getTransaction();
            List<EventGroupCondition> condList = eventGroupObj.getEventGroupConditions();
            // The conditions are detached before the group is saved, so the group row is written
            // first and its id can be read right after the save. That id is then copied into each
            // condition before the condition is saved, and the list is put back on the returned
            // object after commit.
            eventGroupObj.setEventGroupConditions(null);
            session.save(eventGroupObj);
            logger.debug("found object withid as:"+(eventGroupObj).getEventGroupID());

            Integer eventGroupid =  eventGroupObj.getEventGroupID();
            if (condList != null) {
                for (int i=0; i<condList.size(); i++) {
                    EventGroupCondition cond = condList.get(i);
                    cond.setEventGroupid(eventGroupid);
                    session.save(cond);
                }
            }

            tx.commit();
            eventGroupObj.setEventGroupConditions(condList);
            return eventGroupObj;
        } catch (Exception e) {
            if (null != tx) {
                tx.rollback();
            }
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Rejects a create unless the parent row exists and no existing child of that parent has the
     * same name, compared without regard to case. For example, creating "Disk" under a parent that
     * already holds "disk" throws CANT_CREATE_NAME_ALREADY_PRESENT. A parentId of 0 passes only if
     * a row with id 0 exists.
     */
    private void checkIfEventGroupExist(Integer parentId, String name) throws TSPSServiceException {
	    EventGroup parent = getEventGroupWithConditions(parentId);
	    if(null == parent || parent.getEventGroupID() == null)
	          throw new TSPSServiceException(EVENT_GROUP_PARENT_NOT_PRESENT);

	    List<EventGroup> childrensGrps = getChildrenEventGroups(parentId);
	    for(EventGroup eg: childrensGrps){
	    	if(eg.getName().toLowerCase().equalsIgnoreCase(name.toLowerCase()))
	    		throw new TSPSServiceException(CANT_CREATE_NAME_ALREADY_PRESENT);
	    }
    }
    
    
	/**
	 * Returns only the direct children of the given group, read in a transaction of its own that
	 * commits before returning.
	 */
	private List<EventGroup> getChildrenEventGroups(Integer eventGroupID) { 
		List<EventGroup> sisters = new ArrayList<>();
		Session session = null;
		Transaction tx = null;
		try{
			session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
			session.beginTransaction();
			tx = session.getTransaction();
			String hql ="FROM EventGroup EG WHERE EG.parentId = :motherId";
			
			logger.debug("query formulated as:"+hql);
			Query query = session.createQuery(hql);
			query.setParameter("motherId", eventGroupID);
			sisters = query.list();
			if ( tx != null)
				tx.commit();
			return sisters;
		}catch(HibernateException he){
			he.printStackTrace();
			if ( tx != null)
				tx.rollback();
			throw he;
		}

	}

	// updates an event group and links its conditions to it
    @SuppressWarnings( "unused" )
    public EventGroup update(EventGroup eventGroupObj) {
        Session session = null;
        Transaction tx = null;
        try {
            session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            tx = session.getTransaction();
            
            // Unlike create, this method does not save the conditions one by one. Each condition
            // only gets this group's id set, so that it points at the group when the group is
            // updated. No check is made that the group exists before the update.
            Integer eventGroupId =    eventGroupObj.getEventGroupID();
            List<EventGroupCondition> condList = eventGroupObj.getEventGroupConditions();
            if (condList != null) {
                for (int i=0; i<condList.size(); i++) {
                    EventGroupCondition cond = condList.get(i);
                    cond.setEventGroupid(eventGroupId);
                }
            }

            session.update(eventGroupObj);
            logger.debug("updated the filter object");
          
           tx.commit();
            return eventGroupObj;
        } catch (Exception e) {
            if (null != tx) {
                tx.rollback();
            }
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Loads and deletes one group inside the caller's session and transaction; it neither commits
     * nor rolls back, and leaves that to delete.
     */
    private void deleteSingleEventGroup(Integer eventGroupId, Session session) {
        try {
            EventGroup evGroup = (EventGroup) session.get(EventGroup.class, eventGroupId); 
            session.delete(evGroup);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Deletes the given group and then every group left without a parent. It returns the ids in
     * deletion order: the given id first, then each level below it.
     */
    public List<Integer> delete( Integer eventGroupId) {
        Session session = null;
        Transaction tx = null;
        int rowUpdated;
        List<Integer> deletedEvtGrpIds = new ArrayList<>();
        try{
            session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            tx = session.getTransaction();
            
            deleteSingleEventGroup(eventGroupId, session);
            deletedEvtGrpIds.add(eventGroupId);
            
            // repeatedly delete groups whose parent no longer exists
            do {
                // Each pass selects every group with a positive id whose parentId matches no
                // remaining row, so one pass removes one level of descendants; ids of 0 or below
                // are never picked. For example, deleting 5, which has children 7 and 8 and a
                // grandchild 9 under 7, takes three passes: 7 and 8, then 9, then none, which ends
                // the loop. The filter is not limited to descendants of eventGroupId, so any other
                // group already lacking a parent is also removed and reported.
                String hql ="FROM EventGroup EG WHERE ((EG.eventGroupID > 0) and (EG.parentId NOT IN" +
                       " (SELECT eventGroupID FROM EventGroup)))";
                logger.debug("query formulated as:"+hql);
                Query query = session.createQuery(hql);
                
                List<EventGroup> results = query.list();
                rowUpdated = results.size();
                
                for(Iterator<EventGroup> it = results.iterator(); it.hasNext(); ) {
                    EventGroup eg = it.next();
                    deletedEvtGrpIds.add(eg.getEventGroupID());
                    session.delete(eg);
                }
            } while (rowUpdated != 0); // while loop ends
            
            
            if ( tx != null)
                tx.commit();
            return deletedEvtGrpIds;
        }catch(RuntimeException he){
            he.printStackTrace();
            if ( tx != null)
                tx.rollback();
            throw he;
        }
            
    }
    
    /**
     * Builds a chain of nodes from the given group up through its ancestors. The returned node
     * holds the group itself, and each node's parentGroup holds the next ancestor, until a
     * parentId matches no row.
     */
    public EventGroupNode getEventGroupAncestorPath( Integer eventGroupId) {

        EventGroupNode egNode = new EventGroupNode();
        EventGroupNode firstNode = egNode;
        EventGroup eg = null;
        int id = eventGroupId;
        
        do {
            // Each level is a separate lookup, run in its own transaction.
            eg = getEventGroupWithConditions(id);

            if (eg != null) {
                // Only the first pass skips this step, because the starting node has no parent
                // yet. Later passes move onto the empty node created in the previous pass and fill
                // it.
                if (egNode.getParentGroup() != null)
                    egNode = egNode.getParentGroup();
            
                egNode.setEventGroup(eg);
                egNode.setParentGroup( new EventGroupNode());
                id = eg.getParentId();
            }
            else {
                // egNode is still the last filled node here, so clearing its parent drops the
                // trailing empty placeholder. For 9 with parent 7, whose parent 5 has a parentId
                // that matches no row, the chain is 9, 7, 5, with a null parent on 5. If the given
                // id itself matches no row, the returned node has no group and a null parent.
                egNode.setParentGroup(null);
            }
        } while (eg != null);
        
        return firstNode;

    }
    

    /**
     * Returns the given groups followed by all their descendants, added level by level.
     */
    public List<EventGroup> getEventGroupSubTrees (Set<Integer> eventGroupIDset){
       
        Session session =  null;
        Transaction tx =null;
        int rowToFetch  = 0;
        List<Integer> parentList = new ArrayList<> ();
        List<EventGroup> result = new ArrayList<>();
		// The walk starts from the requested ids themselves, whether or not a row was found for
		// each, so the children of an id that has no row are still returned.
		parentList.addAll(eventGroupIDset);
		
		List<EventGroup> egList = getEventGroupOfList(parentList);
		if(null == egList)
			return result;
		result.addAll(egList);
		try{
            session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            tx = session.getTransaction();
            
            do{
            	// get list of all children of these parent groups
                String hql ="FROM EventGroup EG WHERE EG.parentId IN (:parentList)";
                logger.debug("query formulated as:"+hql);
                Query query = session.createQuery(hql);
                query.setParameterList("parentList", parentList);
                
                List<EventGroup> childrensGrps = query.list();
                result.addAll(childrensGrps);
                Integer id;
                
                // The parents for the next level are exactly this level's children; an empty level
                // sets rowToFetch to 0 and ends the loop. For example, with 1 having child 2 and 2
                // having child 3, the passes add 2, then 3, then nothing.
                parentList.clear();
                for(Iterator<EventGroup> it = childrensGrps.iterator(); it.hasNext();) {
                	id = it.next().getEventGroupID();
                	parentList.add(id); // to be used for next level of children query
                }

                rowToFetch = parentList.size();
            }while (rowToFetch != 0);
            	
            if ( tx != null)
                tx.commit();
            return result;
        }catch(HibernateException he){
            he.printStackTrace();
            if ( tx != null)
                tx.rollback();
            throw he;
        }
    }
    
    // get event group for list of eventGroup ids
    public List<EventGroup> getEventGroupOfList(List<Integer> eventGrpIds) {
        
        Session session =  null;
        Transaction tx = null;
        
        try{
            session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            tx = session.getTransaction();

            // A single IN query fetches all the ids. An id without a row is simply absent from the
            // result, and the list follows the query's order rather than the order of eventGrpIds.
            String hql ="FROM EventGroup EG WHERE EG.eventGroupID IN (:eventGrpIds)"; 
            logger.debug("query formulated as:"+hql);
            Query query = session.createQuery(hql);
            query.setParameterList("eventGrpIds",eventGrpIds);
            List<EventGroup> results = query.list();
            
            tx.commit();
            return results;
        
        } catch(Exception e){
            if(null != tx)
                tx.rollback();
            e.printStackTrace();
            throw e;
        } 
    }
    
    // get event groups for user and tenant
    public List<EventGroup> getEventGroupForUserTenant(String username, String tenantname) {
        
        Session session =  null;
        Transaction tx = null;
        
        try{
            session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            tx = session.getTransaction();
            
            // Both the owner test and the tenant test must hold. For user u1 in tenant t1, a group
            // of GLOBAL_USER in t1 matches, and so does a group of u1 in GLOBAL_TENANT, while a
            // group of u1 in another tenant does not.
            String hql = "FROM EventGroup EG WHERE ((EG.user_name=:userName or EG.user_name='"+GLOBAL_USER+"') and" +
                         " (EG.tenant_name=:tenantName or EG.tenant_name='"+GLOBAL_TENANT+"'))";
            logger.debug("query formulated as:"+hql);
            Query query = session.createQuery(hql);
            query.setParameter("tenantName",tenantname);
            query.setParameter("userName",username);
            List<EventGroup> results = query.list();
            tx.commit();

            return results;
            
        } catch(Exception e){
            if(null != tx)
                tx.rollback();
            e.printStackTrace();
            throw e;
        } 
    }

    public List<EventGroup> getEventGroupForTenant(String tenantname)throws Exception {

	    Session session = null;
	    Transaction tx = null;
        String hql = null;
        
        try{
            session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            tx = session.getTransaction();
            
            // Matches the tenant's own groups plus those marked GLOBAL_TENANT, whatever their
            // user.
            hql = "FROM EventGroup EG WHERE (EG.tenant_name=:tenantName or EG.tenant_name='"+GLOBAL_TENANT+"')";
            logger.debug("query formulated as:"+hql);
            Query query = session.createQuery(hql);
            query.setParameter("tenantName",tenantname);
            List<EventGroup> results = query.list();
            tx.commit();

            return results;
            
        } catch(Exception e){
            if(null != tx)
                tx.rollback();
            // hql is declared outside the try so that the failing query can be logged here; it is
            // still null if the failure came before it was assigned.
            logger.error("Error "+e.getMessage()+" in executing SQL :" + hql);
            e.printStackTrace();
            throw e;
        } 
    }

    public List<EventGroup> getAllEventGroup()throws Exception {

        Session session = null;
        Transaction tx = null;
        String hql = null;
        
        try{
            session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            tx = session.getTransaction();
            
            // There is no filter, so every group row is returned, roots and children alike.
            hql = "FROM EventGroup EG ";
            Query query = session.createQuery(hql);
            List<EventGroup> results = query.list();
            tx.commit();

            return results;
            
        } catch(Exception e){
            if(null != tx)
                tx.rollback();
            logger.error("Error "+e.getMessage()+" in executing SQL :" + hql);
            e.printStackTrace();
            throw e;
        } 
    }

    
    public EventGroup getEventGroupWithConditions(Integer EventGroupId) {
        EventGroup eg;
        Session session =  null;
        Transaction tx = null;
        try{
            session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            tx = session.getTransaction();
			 	
            // Primary-key lookup that yields null when no row has this id.
            // getEventGroupAncestorPath relies on that null to stop climbing, and
            // checkIfEventGroupExist relies on it to reject a missing parent.
            eg = (EventGroup) session.get(EventGroup.class, EventGroupId);
            tx.commit();
            
            return eg;
        } catch(Exception e){
            if(tx !=null)
                tx.rollback();
            e.printStackTrace();
            throw e;
        }
    }
    
    public List<EventGroup> getEventGroupsOfScope(Integer scope) {
        Session session = null;
        Transaction tx = null;
        
        try{
            session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            tx = session.getTransaction();
            
            // egScope is matched exactly against the given value.
            String hql ="FROM EventGroup EG WHERE egScope = :egScope";
            Query query = session.createQuery(hql);
            query.setParameter("egScope",scope);
            List<EventGroup> results = query.list();
            tx.commit();

            return results;
            
        } catch(Exception e){
            if(null != tx)
                tx.rollback();
            e.printStackTrace();
            throw e;
        } 
    }
    
    /**
     * Collects the ids from the getTenantSuperParentEventGroups result into a set.
     */
    public Set<Integer> getIdsForTenantSuperParentEventGroups(String tenantName) {
        Set<Integer> resultSet = new HashSet<>();

            try {
                List<EventGroup> superParentList = getTenantSuperParentEventGroups(tenantName);
                for (EventGroup eg: superParentList) {
                    resultSet.add(eg.getEventGroupID());
                }
                return resultSet;
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        /*
         * This function returns super parent event group of all event Groups of a
         * tenant
         */
        public List<EventGroup> getTenantSuperParentEventGroups(String tenantName) {
            Session session = null;
            Transaction tx = null;

            try {
                session = PersistenceManager.getInstance().getSessionFactory()
                        .getCurrentSession();
                session.beginTransaction();
                tx = session.getTransaction();

                 // Top-level means parentId is 0. The tenant must match exactly, so GLOBAL_TENANT
                 // groups are not included here, unlike in getEventGroupForTenant.
                 String hql = "FROM EventGroup EG WHERE parentId = 0 and tenant_name = :tenantName";
                Query query = session.createQuery(hql);
                query.setParameter("tenantName", tenantName);

                List<EventGroup> results = query.list();

                tx.commit();

                return results;

            } catch (Exception e) {
                if (null != tx)
                    tx.rollback();
                e.printStackTrace();
                throw e;
            }
        }

}
