/*
 * Creates, updates, deletes and looks up AgentSelectionFilter rows through Hibernate, and is
 * called by the persistence service below. Each method opens its own session from the shared
 * session factory, runs one transaction in it and closes the session in a finally block, so no
 * session is kept between calls. Failures are printed and rethrown to the caller. Create and
 * update first roll back when a transaction was obtained. Objects returned are detached once their
 * session is closed.
 */
package com.zaldetra.truesight.api.util.agentSelectionFilter.persistence;

import com.zaldetra.truesight.api.dto.AgentSelectionFilter;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This class provides DB Operations performed on AgentSelectionFilter table
 */
public class AgentSelectionFilterDao {

	public static final String CMA_APP = "CMA";
	private static final Log logger = LogManager.getInstance().getLogger(
			"CMA");

	/**
	 * Message texts that callers can compare against exception messages; in this class only delete
	 * throws one, the _FOR_DELETE text, when the id has no row.
	 */
	public static String AGENT_SELECTION_FILTER_NOT_PRESENT = "Agent Selection Filter not present";
	public static String AGENT_SELECTION_FILTER_NOT_PRESENT_FOR_DELETE = "Agent Selection Filter not present for delete";
	public static String AGENT_SELECTION_FILTER_NOT_PRESENT_FOR_UPDATE = "Agent Selection Filter not present for update";
	public static String AGENT_SELECTION_FILTER_PARENT_NOT_PRESENT = "Parent Agent Selection Filter not present";
	public static String CANT_CREATE_NAME_ALREADY_PRESENT = "Cannot create because Agent Selection Filter Name already exist for same parent";

	/**
	 * This method saves the given AgentSelectionFilter object.
	 * 
	 * @param agentSelectionFilterObj
	 *            Object of type {@link AgentSelectionFilter}
	 * @return AgentSelectionFilter
	 */

	public AgentSelectionFilter create(
			AgentSelectionFilter agentSelectionFilterObj) throws Exception {
		Session session = null;
		Transaction tx = null;
		try {
			// A new session per call keeps each operation in its own unit of work, and the finally
			// block closes it whether the call succeeds or fails.
			session = (PersistenceManager.getInstance().getSessionFactory())
					.openSession();
			session.beginTransaction();
			// tx is set only after beginTransaction returns, so if opening or starting fails the
			// catch skips rollback and just rethrows.
			tx = session.getTransaction();
			// save assigns the identifier when the mapping generates one, so the id logged here
			// and the object returned carry the new key.
			session.save(agentSelectionFilterObj);
			logger.debug("created agent selection with id:"
					+ agentSelectionFilterObj.getAgentFilterId());
			tx.commit();

		} catch (Exception e) {
			if (null != tx) {
				// Rolling back undoes the pending insert when commit or save failed, before the
				// same exception is rethrown.
				tx.rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return agentSelectionFilterObj;
	}

	/**
	 * This method provides a service to update the AgentSelectionFilter object.
	 * 
	 * @param agentSelectionFilterObj
	 *            Object of type {@link AgentSelectionFilter}
	 * @return AgentSelectionFilter
	 */

	public AgentSelectionFilter update(
			AgentSelectionFilter agentSelectionFilterObj) {

		Session session = null;
		Transaction tx = null;
		try {
			session = (PersistenceManager.getInstance().getSessionFactory())
					.openSession();
			session.beginTransaction();
			tx = session.getTransaction();
			// update treats the given object as the existing row with the same id and writes its
			// state when the transaction commits.
			session.update(agentSelectionFilterObj);
			logger.debug("updated agent selection filter object with id:"
					+ agentSelectionFilterObj.getAgentFilterId());
			tx.commit();

		} catch (Exception e) {
			if (null != tx) {
				tx.rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return agentSelectionFilterObj;
	}

	/**
	 * This method fetches the details of an agent selection filter depending on
	 * the id passed .
	 * 
	 * @param agentFilterID
	 *            id of the agent selection filter
	 * @return AgentSelectionFilter
	 */

	public AgentSelectionFilter getAgentSelectionFilter(Integer agentFilterID)
			throws Exception {
		Session session = null;
		try {
			session = (PersistenceManager.getInstance().getSessionFactory())
					.openSession();
			session.beginTransaction();
			// get returns null when no row has this id, so callers receive null rather than an
			// exception for a missing filter.
			AgentSelectionFilter agentSelectfilter = (AgentSelectionFilter) session
					.get(AgentSelectionFilter.class, agentFilterID);
			if (agentSelectfilter != null) {
				logger.debug("got details of agent selection filter object with id:"
						+ agentSelectfilter.getAgentFilterId() + " name:"
						+ agentSelectfilter.getName());
			}
			return agentSelectfilter;
		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		} finally {

			if (session != null) {
				session.close();
			}
		}

	}

	/**
	 * This method deletes a agentSelectionFilterObj from agentSelectionFilter
	 * table
	 * 
	 * @param agentFilterID
	 *            id of the agent selection filter to delete
	 * @throws Exception
	 */
	public void delete(Integer agentFilterID) throws Exception {
		Session session = null;
		try {
			session = (PersistenceManager.getInstance().getSessionFactory())
					.openSession();
			session.beginTransaction();
			AgentSelectionFilter agentSelectfilter = (AgentSelectionFilter) session
					.get(AgentSelectionFilter.class, agentFilterID);
			// A missing row is reported by rolling back the open transaction and throwing the
			// _FOR_DELETE message, which the catch below prints and rethrows.
			if (agentSelectfilter == null) {
				session.getTransaction().rollback();
				throw new Exception(AGENT_SELECTION_FILTER_NOT_PRESENT_FOR_DELETE);
			}
			// The row is loaded first and that loaded instance is deleted, so the not-found case
			// is detected before any delete is issued.
			session.delete(agentSelectfilter);
			session.getTransaction().commit();
			logger.debug("got details of agent selection filter object with id:"
					+ agentSelectfilter.getAgentFilterId() + " name:"
					+ agentSelectfilter.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}

		}

	}

	/**
	 * This method fetches a list of agent selection filter for given user and
	 * tenant.
	 * 
	 * @param userName
	 *            String
	 * @param tenantName
	 *            String
	 * @return List<AgentSelectionFilter>
	 */
	@SuppressWarnings("unchecked")
	public List<AgentSelectionFilter> getAgentSelectionFiltersForUserTenant(
			String userName, String tenantName) {
		Session session = null;
		try {
			session = (PersistenceManager.getInstance().getSessionFactory())
					.openSession();
			session.beginTransaction();
			// The HQL uses the properties user_name and tenant_name, matching the getUser_name and
			// getTenant_name getters. Both parameters are bound by name, so the order of the two
			// setParameter calls does not matter.
			String hql = "FROM AgentSelectionFilter asf WHERE asf.user_name=:userName and asf.tenant_name=:tenantName";
			logger.debug("query formulated as:" + hql);
			Query query = session.createQuery(hql);
			query.setParameter("tenantName", tenantName);
			query.setParameter("userName", userName);
			// list gives an empty list, not null, when nothing matches; its elements are detached
			// once the session closes below.
			List<AgentSelectionFilter> allAgentSelectionFilters = query.list();
			session.getTransaction().commit();

			return allAgentSelectionFilters;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}

		}

	}

}
