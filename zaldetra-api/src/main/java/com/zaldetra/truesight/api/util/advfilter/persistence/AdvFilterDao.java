/*
 * Performs Hibernate reads and writes of AdvFilter rows and their AdvFilterCondition rows, each
 * method in its own transaction on the session factory's current session. Every method begins a
 * transaction and commits on success. On any exception it prints the trace, rolls back through
 * rollbackQuietly and rethrows the original exception. The code ties conditions to their filter by
 * setting advfilterid, so create saves them one by one after the filter and
 * getFilterWithConditions loads them with a second query.
 */
package com.zaldetra.truesight.api.util.advfilter.persistence;

import com.zaldetra.truesight.api.dto.AdvFilter;
import com.zaldetra.truesight.api.dto.AdvFilterCondition;
import com.zaldetra.truesight.api.persistence.PersistenceManager;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access object for AdvFilter
 * 
 */
public class AdvFilterDao {

    private static Logger logger = LoggerFactory.getLogger(AdvFilterDao.class);

    /**
     * Any rollback failure is caught and logged here, so the caller's rethrow carries the original
     * exception and not the rollback error.
     */
    private static void rollbackQuietly() {
        try {
            PersistenceManager.getInstance().getSessionFactory().getCurrentSession().getTransaction().rollback();
        } catch (Exception re) {
            logger.error("rollback failed", re);
        }
    }


    /**
     * The conditions are taken off the filter before it is saved and put back only after commit.
     * The filter is therefore saved on its own, and each condition is then saved with the
     * identifier that save assigned. For example, a filter given id 7 with two conditions commits
     * two condition rows, each with advfilterid 7.
     */
    public AdvFilter create(AdvFilter object) {

        try {
            Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();

            List<AdvFilterCondition> condList = object.getFilterConditions();
            // Until this list is restored after commit, an exception leaves the caller's object
            // with null conditions.
            object.setFilterConditions(null);
            session.save(object);
            logger.debug("found object withid as:" + object.getAdvFilterID());
            Integer filterid = object.getAdvFilterID();
            if (condList != null) {
                for (int i = 0; i < condList.size(); i++) {
                    AdvFilterCondition cond = condList.get(i);
                    cond.setAdvfilterid(filterid);
                    session.save(cond);
                }
            }
            session.getTransaction().commit();
            object.setFilterConditions(condList);
        } catch (Exception e) {
            e.printStackTrace();
            rollbackQuietly();
            throw e;
        }

        return object;
    }

    /**
     * Only the filter object is passed to session.update. Its conditions are stamped with the
     * filter's id first, but unlike in create they are not saved one by one here.
     */
    public AdvFilter update(AdvFilter object) {
        try {
            Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            Integer filterid = object.getAdvFilterID();
            List<AdvFilterCondition> condList = object.getFilterConditions();
            if (condList != null) {
                for (int i = 0; i < condList.size(); i++) {
                    AdvFilterCondition cond = condList.get(i);
                    cond.setAdvfilterid(filterid);
                }
            }

            session.update(object);
            logger.debug("updated the filter object");
            session.getTransaction().commit();

        } catch (Exception e) {
            e.printStackTrace();
            rollbackQuietly();
            throw e;
        }

        return object;
    }


    /**
     * The row is loaded before deleting, so an unknown id commits an empty transaction instead of
     * passing an absent entity to delete.
     */
    public void delete(Integer AdvFilterid) {
        try {
            Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            AdvFilter advf = (AdvFilter) session.get(AdvFilter.class, AdvFilterid);
            if (advf != null) {
                session.delete(advf);
            }
            session.getTransaction().commit();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackQuietly();
            throw e;
        }

    }

    /**
     * Returns the filters of the given type visible to the user in the tenant,
     * including the global ones.
     */
    public List<AdvFilter> getFiltersForUserTenant(String username, String tenantname, Integer type) {

        try
        {
            Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();

            // A row matches in two ways, and both require the filter type. A global row matches if
            // it belongs to GLOBAL_TENANT or to the given tenant. A non-global row matches if both
            // user and tenant equal the arguments. For example, user u1 in tenant t1 gets the
            // global rows of GLOBAL_TENANT and t1 plus u1's own rows in t1.
            String hql =
                    "FROM AdvFilter AF WHERE (AF.global_filter = 1 and (AF.tenant_name='GLOBAL_TENANT' or tenant_name = :tenantName) and AF.filter_type = :filtertype) or (AF.global_filter = 0 and AF.user_name=:userName and tenant_name=:tenantName and AF.filter_type = :filtertype)";
            logger.debug("query formulated as:" + hql);
            Query query = session.createQuery(hql);
            query.setParameter("tenantName", tenantname);
            query.setParameter("userName", username);
            query.setParameter("filtertype", type);

            // The raw list from query.list() is returned as List<AdvFilter> without checking
            // element types.
            List results = query.list();
            session.getTransaction().commit();

            return results;
        } catch (Exception e) {
            e.printStackTrace();
            rollbackQuietly();
            throw e;
        }
    }

    /**
     * Returns every AdvFilter row with no user, tenant or type restriction.
     */
    public List<AdvFilter> getAllFilters() {

        try
        {
            Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();

            String hql = "FROM AdvFilter AF ";

            Query query = session.createQuery(hql);


            List results = query.list();
            session.getTransaction().commit();

            return results;
        } catch (Exception e) {
            e.printStackTrace();
            rollbackQuietly();
            throw e;
        }
    }

    /**
     * Both reads share one transaction. The conditions query runs even when no filter row exists,
     * and its results are then discarded.
     */
    public AdvFilter getFilterWithConditions(Integer AdvFilterid) {
        try {
            Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
            session.beginTransaction();
            AdvFilter adf = (AdvFilter) session.get(AdvFilter.class, AdvFilterid);
            String hql = "FROM AdvFilterCondition AFC where AFC.advfilterid = :adfilterid";
            Query query = session.createQuery(hql);
            query.setParameter("adfilterid", AdvFilterid);
            List results = query.list();
            logger.debug("got condition results:" + results);
            session.getTransaction().commit();
            // an unknown id yields null
            if (adf != null) {
                // Replaces any conditions already on the loaded filter with those found by
                // advfilterid.
                adf.setFilterConditions(results);
            }
            return adf;
        } catch (Exception e) {
            e.printStackTrace();
            rollbackQuietly();
            throw e;
        }

    }
}
