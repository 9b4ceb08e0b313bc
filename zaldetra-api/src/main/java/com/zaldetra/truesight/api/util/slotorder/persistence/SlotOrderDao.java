/*
 * Stores and loads slot orders and their detail rows through Hibernate. Each public method opens
 * its own session from PersistenceManager and runs one transaction. On any exception it rolls back
 * and rethrows, and it closes the session in a finally block, so no loaded entity stays attached
 * to a session after a call returns. Details are handled apart from their order: they are written
 * under the order's id and fetched with a separate query instead of through the order object.
 */
package com.zaldetra.truesight.api.util.slotorder.persistence;

import com.zaldetra.truesight.api.dto.SlotOrder;
import com.zaldetra.truesight.api.dto.SlotOrderDetail;
import com.zaldetra.truesight.api.persistence.PersistenceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlotOrderDao {
	
	private static Logger logger = LoggerFactory.getLogger(SlotOrderDao.class);
	
	
	/**
	 * Saves the order, then each detail under the order's new id, all in one transaction, and
	 * returns the same object with its details put back.
	 */
	public SlotOrder create(SlotOrder object) {

		Session session = null;
		try {
			session = PersistenceManager.getInstance().getSessionFactory().openSession();
			session.beginTransaction();
			List<SlotOrderDetail> list = object.getSlotOrderDetails();
			// Details are taken off before save so the order row is inserted alone; their
			// slotOrderID is set only after save has assigned the order's id.
			object.setSlotOrderDetails(null);
			session.save(object);
			logger.debug("found object withid as:"  + object.getSlotOrderID());
			Integer id = object.getSlotOrderID();

			if (list != null){
				for (int i=0;i<list.size();i++){
					SlotOrderDetail detail = list.get(i);
					detail.setSlotOrderID(id);
					session.save(detail);
				}
			}

			session.getTransaction().commit();
			// Restored after commit, so the caller gets back its own detail list, now stamped with
			// the order id; a null list stays null.
			object.setSlotOrderDetails(list);
			return object;
		} catch (Exception e) {
			if (session != null) {
				session.getTransaction().rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}


	/**
	 * Stamps the order's id on each attached detail before updating; only the order itself is
	 * passed to update, so any change to the details rests on how SlotOrder maps them.
	 */
	public SlotOrder update(SlotOrder object) {
		Session session = null;
		try {
			session = PersistenceManager.getInstance().getSessionFactory()
					.openSession();
			session.beginTransaction();
			Integer orderid = object.getSlotOrderID();
			List<SlotOrderDetail> detailList = object.getSlotOrderDetails();
			if (detailList != null)
			{
				for (int i=0;i<detailList.size();i++)
				{
					SlotOrderDetail det = detailList.get(i);
					det.setSlotOrderID(orderid);
				}
				
			}
			session.update(object);
			logger.debug("updated the slotorder object");
			session.getTransaction().commit();
			return object;
		} catch (Exception e) {
			if (session != null) {
				session.getTransaction().rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}


	public void delete(Integer SlotOrderid) {

		Session session = null;
		try {
			session = PersistenceManager.getInstance().getSessionFactory()
					.openSession();
			session.beginTransaction();
			// The order is loaded first because delete takes an entity instance, not an id.
			SlotOrder so = (SlotOrder)session.get(SlotOrder.class, SlotOrderid);
			session.delete(so);
			session.getTransaction().commit();
		} catch (Exception e) {
			if (session != null) {
				session.getTransaction().rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}


	/**
	 * Returns true at once, without opening a session, when the pair has no orders; otherwise it
	 * either deletes everything and returns true or rethrows.
	 */
	public boolean deleteSlotOrdersForUserTenant(String username, String tenantname) {
		Session session = null;
		boolean success = true;
		try {
			List<SlotOrder> slotorderlist = getSlotOrdersForUserTenant(username, tenantname); 
			if (slotorderlist == null || slotorderlist.size() == 0)
				return true;
			// get all the detail objects first
			List slotDetailList = new ArrayList<>();
			// Each order is reloaded with its details in a session of its own, before the deleting
			// session is opened.
			for (int i=0;i<slotorderlist.size();i++)
			{
				SlotOrder so1 = slotorderlist.get(i);
				SlotOrder so = getSlotOrderWithDetails(so1.getSlotOrderID());
				slotDetailList.add(so);
			}
			
			// now open a session and delete all slot orders and their details.
			session = PersistenceManager.getInstance().getSessionFactory().openSession();
			session.beginTransaction();
			
			for (int i=0; i<slotDetailList.size();i++)
			{
				SlotOrder so = (SlotOrder) slotDetailList.get(i);
				List sodet = so.getSlotOrderDetails();
				if (sodet !=null && sodet.size()>0)
				{
					// delete the list as well, if it exists
					Iterator<SlotOrderDetail> sodetit = sodet.iterator();
                    // Details are deleted before their order, and every delete shares one
                    // transaction, so a failure part way through rolls back all of them.
                    while(sodetit.hasNext()){
                          SlotOrderDetail sode = sodetit.next();
						session.delete(sode);                          
                    }
				}
				session.delete(so);
			}
			
			
			session.getTransaction().commit();
		} catch (Exception e) {
			if (session != null) {
				session.getTransaction().rollback();
			}
			success = false;
			e.printStackTrace();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return success;
	}


	public List<SlotOrder> getSlotOrdersForUserTenant(String username, String tenantname) {
		Session session = null;
		try {
			session = PersistenceManager.getInstance().getSessionFactory().openSession();
			session.beginTransaction();
			// Both names are bound as named parameters and must match stored values exactly.
			String hql = "FROM SlotOrder SO WHERE SO.user_name=:userName and SO.tenant_name=:tenantName";
			logger.debug("query formulated as:" + hql);
			Query query = session.createQuery(hql);
			query.setParameter("tenantName", tenantname);
			query.setParameter("userName", username);
			logger.info("set tenant name and user name:" + hql);
			List results = query.list();
			logger.debug("got list:"  + results);
			session.getTransaction().commit();
			logger.debug("committed transaction:" + results);
			return results;
		} catch (Exception e) {
			logger.info("error while getting results:" + e.getMessage());
			if (session != null) {
				session.getTransaction().rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	public SlotOrder getSlotOrderWithDetails(Integer SlotOrderid) {
		Session session = null;
		try {
			session = PersistenceManager.getInstance().getSessionFactory().openSession();
			session.beginTransaction();
			// The details come from a separate query on slotOrderID and are attached after commit.
			// The session is closed when the order is returned, or null when no order has the id.
			SlotOrder so = (SlotOrder)session.get(SlotOrder.class, SlotOrderid);
			String hql = "FROM SlotOrderDetail SOD where SOD.slotOrderID = :soid";
			Query query = session.createQuery(hql);
			query.setParameter("soid", SlotOrderid);
			List results = query.list();
			logger.info("got detail results:" + results);
			session.getTransaction().commit();
			if (so != null)
				so.setSlotOrderDetails(results);
			return so;
		} catch (Exception e) {
			if (session != null) {
				session.getTransaction().rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}	}

}
